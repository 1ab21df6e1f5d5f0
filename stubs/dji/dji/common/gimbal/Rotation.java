// Stand-in for Rotation of the aircraft maker's Mobile SDK 4: a gimbal rotation (angles in
// degrees, how they are meant, and the time it takes).
package dji.common.gimbal;

public class Rotation {
    private RotationMode mode = RotationMode.ABSOLUTE_ANGLE;
    private float pitch;
    private float roll;
    private float yaw;
    private double time;

    private Rotation() {
    }

    public RotationMode getMode() {
        return mode;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getYaw() {
        return yaw;
    }

    public double getTime() {
        return time;
    }

    public static final class Builder {
        private final Rotation rotation = new Rotation();

        public Builder mode(RotationMode mode) {
            rotation.mode = mode;
            return this;
        }

        public Builder pitch(float pitch) {
            rotation.pitch = pitch;
            return this;
        }

        public Builder roll(float roll) {
            rotation.roll = roll;
            return this;
        }

        public Builder yaw(float yaw) {
            rotation.yaw = yaw;
            return this;
        }

        public Builder time(double time) {
            rotation.time = time;
            return this;
        }

        public Rotation build() {
            Rotation copy = new Rotation();
            copy.mode = rotation.mode;
            copy.pitch = rotation.pitch;
            copy.roll = rotation.roll;
            copy.yaw = rotation.yaw;
            copy.time = rotation.time;
            return copy;
        }
    }
}
