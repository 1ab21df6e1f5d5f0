package com.dalrevo.companion.facade.dji.m300.vehicle.mission.coordinate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point on the ground: latitude and longitude, both 0.0 unless given.
 */
public class LatLong implements Parcelable {
  protected double latitude = 0.0;
  protected double longitude = 0.0;

  public LatLong() {}

  public LatLong(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public LatLong(LatLong point) {
    this(point.latitude, point.longitude);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Latitude first, then longitude; a subclass writes its own values after these two.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(latitude);
    dest.writeDouble(longitude);
  }
}
