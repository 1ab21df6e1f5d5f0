package com.dalrevo.companion.dji.m300;

public final class R {
  private R() {}

  public static final class raw {
    public static final int hms = 0x7f120012;

    private raw() {}
  }
}
