// Stand-in for Attitude of the aircraft maker's Mobile SDK 4: a gimbal's pitch, roll and yaw in
// degrees.
package dji.common.gimbal;

public class Attitude {
    private final float pitch;
    private final float roll;
    private final float yaw;

    public Attitude(float pitch, float roll, float yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Attitude)) return false;
        Attitude other = (Attitude) o;
        return Float.compare(pitch, other.pitch) == 0 && Float.compare(roll, other.roll) == 0 && Float.compare(yaw, other.yaw) == 0;
    }

    @Override
    public int hashCode() {
        return (Float.hashCode(pitch) * 31 + Float.hashCode(roll)) * 31 + Float.hashCode(yaw);
    }
}
