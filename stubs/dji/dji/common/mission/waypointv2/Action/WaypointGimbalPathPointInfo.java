// Stand-in for WaypointGimbalPathPointInfo of the aircraft maker's Mobile SDK 4: one point of a gimbal path.
package dji.common.mission.waypointv2.Action;

public class WaypointGimbalPathPointInfo {
    private float runningTime;
    private float stayTime;
    private float eulerRoll;
    private float eulerPitch;
    private float eulerYaw;

    WaypointGimbalPathPointInfo(Builder builder) {
        runningTime = builder.runningTime;
        stayTime = builder.stayTime;
        eulerRoll = builder.eulerRoll;
        eulerPitch = builder.eulerPitch;
        eulerYaw = builder.eulerYaw;
    }

    public static final class Builder {
        private float runningTime;
        private float stayTime;
        private float eulerRoll;
        private float eulerPitch;
        private float eulerYaw;

        public Builder runningTime(float runningTime) {
            this.runningTime = runningTime;
            return this;
        }

        public Builder stayTime(float stayTime) {
            this.stayTime = stayTime;
            return this;
        }

        public Builder eulerRoll(float eulerRoll) {
            this.eulerRoll = eulerRoll;
            return this;
        }

        public Builder eulerPitch(float eulerPitch) {
            this.eulerPitch = eulerPitch;
            return this;
        }

        public Builder eulerYaw(float eulerYaw) {
            this.eulerYaw = eulerYaw;
            return this;
        }

        public WaypointGimbalPathPointInfo build() {
            return new WaypointGimbalPathPointInfo(this);
        }
    }
}
