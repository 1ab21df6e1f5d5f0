// Stand-in for RTKState of the aircraft maker's Mobile SDK 4: what the RTK module reports: its
// positioning solution, the receivers' satellites and the mobile and base station positions.
package dji.common.flightcontroller;

import dji.common.flightcontroller.rtk.LocationStandardDeviation;
import dji.common.model.LocationCoordinate2D;

public final class RTKState {
    private PositioningSolution positioningSolution = PositioningSolution.NONE;
    private ReceiverInfo msReceiver1GPSInfo;
    private ReceiverInfo msReceiver1BeiDouInfo;
    private ReceiverInfo msReceiver1GLONASSInfo;
    private ReceiverInfo msReceiver1GalileoInfo;
    private ReceiverInfo msReceiver2GPSInfo;
    private ReceiverInfo msReceiver2BeiDouInfo;
    private ReceiverInfo msReceiver2GLONASSInfo;
    private ReceiverInfo msReceiver2GalileoInfo;
    private ReceiverInfo bsReceiverGPSInfo;
    private ReceiverInfo bsReceiverBeiDouInfo;
    private ReceiverInfo bsReceiverGLONASSInfo;
    private ReceiverInfo bsReceiverGalileoInfo;
    private LocationCoordinate2D mobileStationLocation;
    private float mobileStationAltitude;
    private LocationCoordinate2D baseStationLocation;
    private float baseStationAltitude;
    private float fusionHeading;
    private boolean rtkBeingUsed;
    private int satelliteCount;
    private LocationStandardDeviation mobileStationStandardDeviation;

    public RTKState(Builder builder) {
        RTKState from = builder.state;
        positioningSolution = from.positioningSolution;
        msReceiver1GPSInfo = from.msReceiver1GPSInfo;
        msReceiver1BeiDouInfo = from.msReceiver1BeiDouInfo;
        msReceiver1GLONASSInfo = from.msReceiver1GLONASSInfo;
        msReceiver1GalileoInfo = from.msReceiver1GalileoInfo;
        msReceiver2GPSInfo = from.msReceiver2GPSInfo;
        msReceiver2BeiDouInfo = from.msReceiver2BeiDouInfo;
        msReceiver2GLONASSInfo = from.msReceiver2GLONASSInfo;
        msReceiver2GalileoInfo = from.msReceiver2GalileoInfo;
        bsReceiverGPSInfo = from.bsReceiverGPSInfo;
        bsReceiverBeiDouInfo = from.bsReceiverBeiDouInfo;
        bsReceiverGLONASSInfo = from.bsReceiverGLONASSInfo;
        bsReceiverGalileoInfo = from.bsReceiverGalileoInfo;
        mobileStationLocation = from.mobileStationLocation;
        mobileStationAltitude = from.mobileStationAltitude;
        baseStationLocation = from.baseStationLocation;
        baseStationAltitude = from.baseStationAltitude;
        fusionHeading = from.fusionHeading;
        rtkBeingUsed = from.rtkBeingUsed;
        satelliteCount = from.satelliteCount;
        mobileStationStandardDeviation = from.mobileStationStandardDeviation;
    }

    private RTKState() {
    }

    public PositioningSolution getPositioningSolution() {
        return positioningSolution;
    }

    public ReceiverInfo getMobileStationReceiver1GPSInfo() {
        return msReceiver1GPSInfo;
    }

    public ReceiverInfo getMobileStationReceiver1BeiDouInfo() {
        return msReceiver1BeiDouInfo;
    }

    public ReceiverInfo getMobileStationReceiver1GLONASSInfo() {
        return msReceiver1GLONASSInfo;
    }

    public ReceiverInfo getMobileStationReceiver1GalileoInfo() {
        return msReceiver1GalileoInfo;
    }

    public ReceiverInfo getMobileStationReceiver2GPSInfo() {
        return msReceiver2GPSInfo;
    }

    public ReceiverInfo getMobileStationReceiver2BeiDouInfo() {
        return msReceiver2BeiDouInfo;
    }

    public ReceiverInfo getMobileStationReceiver2GLONASSInfo() {
        return msReceiver2GLONASSInfo;
    }

    public ReceiverInfo getMobileStationReceiver2GalileoInfo() {
        return msReceiver2GalileoInfo;
    }

    public ReceiverInfo getBaseStationReceiverGPSInfo() {
        return bsReceiverGPSInfo;
    }

    public ReceiverInfo getBaseStationReceiverBeiDouInfo() {
        return bsReceiverBeiDouInfo;
    }

    public ReceiverInfo getBaseStationReceiverGLONASSInfo() {
        return bsReceiverGLONASSInfo;
    }

    public ReceiverInfo getBaseStationReceiverGalileoInfo() {
        return bsReceiverGalileoInfo;
    }

    public LocationCoordinate2D getMobileStationLocation() {
        return mobileStationLocation;
    }

    public float getMobileStationAltitude() {
        return mobileStationAltitude;
    }

    public LocationCoordinate2D getBaseStationLocation() {
        return baseStationLocation;
    }

    public float getBaseStationAltitude() {
        return baseStationAltitude;
    }

    public float getFusionHeading() {
        return fusionHeading;
    }

    public boolean isRTKBeingUsed() {
        return rtkBeingUsed;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public LocationStandardDeviation getMobileStationStandardDeviation() {
        return mobileStationStandardDeviation;
    }

    @Override
    public String toString() {
        return "RTKState{positioningSolution=" + positioningSolution + ", rtkBeingUsed=" + rtkBeingUsed
                + ", satelliteCount=" + satelliteCount + "}";
    }

    public static final class Builder {
        private final RTKState state = new RTKState();

        public Builder positioningSolution(PositioningSolution solution) {
            state.positioningSolution = solution;
            return this;
        }

        public Builder msReceiver1GPSInfo(ReceiverInfo info) {
            state.msReceiver1GPSInfo = info;
            return this;
        }

        public Builder msReceiver1BeiDouInfo(ReceiverInfo info) {
            state.msReceiver1BeiDouInfo = info;
            return this;
        }

        public Builder msReceiver1GLONASSInfo(ReceiverInfo info) {
            state.msReceiver1GLONASSInfo = info;
            return this;
        }

        public Builder msReceiver1GalileoInfo(ReceiverInfo info) {
            state.msReceiver1GalileoInfo = info;
            return this;
        }

        public Builder msReceiver2GPSInfo(ReceiverInfo info) {
            state.msReceiver2GPSInfo = info;
            return this;
        }

        public Builder msReceiver2BeiDouInfo(ReceiverInfo info) {
            state.msReceiver2BeiDouInfo = info;
            return this;
        }

        public Builder msReceiver2GLONASSInfo(ReceiverInfo info) {
            state.msReceiver2GLONASSInfo = info;
            return this;
        }

        public Builder msReceiver2GalileoInfo(ReceiverInfo info) {
            state.msReceiver2GalileoInfo = info;
            return this;
        }

        public Builder bsReceiverGPSInfo(ReceiverInfo info) {
            state.bsReceiverGPSInfo = info;
            return this;
        }

        public Builder bsReceiverBeiDouInfo(ReceiverInfo info) {
            state.bsReceiverBeiDouInfo = info;
            return this;
        }

        public Builder bsReceiverGLONASSInfo(ReceiverInfo info) {
            state.bsReceiverGLONASSInfo = info;
            return this;
        }

        public Builder bsReceiverGalileoInfo(ReceiverInfo info) {
            state.bsReceiverGalileoInfo = info;
            return this;
        }

        public Builder msAntenna1Location(LocationCoordinate2D location) {
            state.mobileStationLocation = location;
            return this;
        }

        public Builder msAntenna1Altitude(float altitude) {
            state.mobileStationAltitude = altitude;
            return this;
        }

        public Builder bsLocation(LocationCoordinate2D location) {
            state.baseStationLocation = location;
            return this;
        }

        public Builder bsAltitude(float altitude) {
            state.baseStationAltitude = altitude;
            return this;
        }

        public Builder msFusionHeading(float heading) {
            state.fusionHeading = heading;
            return this;
        }

        public Builder isRTKBeingUsed(boolean used) {
            state.rtkBeingUsed = used;
            return this;
        }

        public Builder gpsCount(int count) {
            state.satelliteCount = count;
            return this;
        }

        public Builder mobileStationStandardDeviation(LocationStandardDeviation deviation) {
            state.mobileStationStandardDeviation = deviation;
            return this;
        }

        public RTKState build() {
            return new RTKState(this);
        }
    }

    public interface Callback {
        void onUpdate(RTKState state);
    }
}
