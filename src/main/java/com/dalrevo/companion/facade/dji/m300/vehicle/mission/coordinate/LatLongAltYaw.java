/*
 * Adds a yaw value to a latitude, longitude and altitude point and makes the point Parcelable by
 * writing four doubles in a fixed order and reading them back in that same order. Copies go
 * through copyMe, which returns null for null input.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission.coordinate;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLongAltYaw extends LatLongAlt {
  /**
   * Stays 0.0 unless a constructor or setYaw supplies a value, so the no-argument constructor
   * gives a yaw of zero.
   */
  private double yaw = 0.0;

  public LatLongAltYaw() {}

  public LatLongAltYaw(double latitude, double longitude, double altitude, double yaw) {
    super(latitude, longitude, altitude);
    this.yaw = yaw;
  }

  public LatLongAltYaw(LatLong point, double altitude, double yaw) {
    super(point, altitude);
    this.yaw = yaw;
  }

  public LatLongAltYaw(LatLongAlt point, double yaw) {
    super(point);
    this.yaw = yaw;
  }

  /**
   * Must read in the order writeToParcel writes (latitude, longitude, altitude, yaw); changing
   * only one side swaps values silently.
   */
  private LatLongAltYaw(Parcel in) {
    latitude = in.readDouble();
    longitude = in.readDouble();
    altitude = in.readDouble();
    yaw = in.readDouble();
  }

  public double getYaw() {
    return yaw;
  }

  public void setYaw(double yaw) {
    this.yaw = yaw;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(latitude);
    dest.writeDouble(longitude);
    dest.writeDouble(altitude);
    dest.writeDouble(yaw);
  }

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<LatLongAltYaw> CREATOR =
      new Parcelable.Creator<LatLongAltYaw>() {
        @Override
        public LatLongAltYaw createFromParcel(Parcel in) {
          return new LatLongAltYaw(in);
        }

        @Override
        public LatLongAltYaw[] newArray(int size) {
          return new LatLongAltYaw[size];
        }
      };

  /**
   * Returns a new instance built from the four fields.
   */
  public static LatLongAltYaw copyMe(LatLongAltYaw original) {
    return original == null
        ? null
        : new LatLongAltYaw(
            original.latitude, original.longitude, original.altitude, original.yaw);
  }
}
