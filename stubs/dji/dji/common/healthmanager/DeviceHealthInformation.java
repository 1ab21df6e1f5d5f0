// Stand-in for DeviceHealthInformation of the aircraft maker's Mobile SDK 4: a health-management
// entry (its alarm id and warning level).
package dji.common.healthmanager;

public class DeviceHealthInformation {
    private final long informationId;
    private final WarningLevel warningLevel;

    private DeviceHealthInformation(long informationId, WarningLevel warningLevel) {
        this.informationId = informationId;
        this.warningLevel = warningLevel;
    }

    public long informationId() {
        return informationId;
    }

    public WarningLevel getWarningLevel() {
        return warningLevel;
    }

    public static final class Builder {
        private long alarmId;
        private WarningLevel level = WarningLevel.UNKNOWN;

        public Builder alarmID(long alarmId) {
            this.alarmId = alarmId;
            return this;
        }

        public Builder faultLevel(WarningLevel level) {
            this.level = level;
            return this;
        }

        public DeviceHealthInformation build() {
            return new DeviceHealthInformation(alarmId, level);
        }
    }
}
