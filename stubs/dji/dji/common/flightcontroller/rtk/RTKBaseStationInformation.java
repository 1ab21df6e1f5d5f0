// Stand-in for RTKBaseStationInformation of the aircraft maker's Mobile SDK 4: the base station the
// RTK module is connected to.
package dji.common.flightcontroller.rtk;

public class RTKBaseStationInformation {
    private final long baseStationId;
    private final String baseStationName;

    private RTKBaseStationInformation(long baseStationId, String baseStationName) {
        this.baseStationId = baseStationId;
        this.baseStationName = baseStationName;
    }

    public long getBaseStationID() {
        return baseStationId;
    }

    public String getBaseStationName() {
        return baseStationName;
    }

    @Override
    public String toString() {
        return "RTKBaseStationInformation{id=" + baseStationId + ", name=" + baseStationName + "}";
    }

    public static class Builder {
        private long id;
        private String name;

        public Builder baseStationID(long id) {
            this.id = id;
            return this;
        }

        public Builder baseStationName(String name) {
            this.name = name;
            return this;
        }

        public RTKBaseStationInformation build() {
            return new RTKBaseStationInformation(id, name);
        }
    }
}
