package com.dalrevo.companion.facade.dji.m300.vehicle.mission.coordinate;

import android.os.Parcel;

/**
 * A point with its altitude, which stays 0.0 unless given.
 */
public class LatLongAlt extends LatLong {
  protected double altitude = 0.0;

  public LatLongAlt() {}

  public LatLongAlt(double latitude, double longitude, double altitude) {
    super(latitude, longitude);
    this.altitude = altitude;
  }

  public LatLongAlt(LatLong point, double altitude) {
    super(point);
    this.altitude = altitude;
  }

  public LatLongAlt(LatLongAlt point) {
    this(point, point.altitude);
  }

  /**
   * Altitude goes after the two inherited coordinates.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeDouble(altitude);
  }
}
