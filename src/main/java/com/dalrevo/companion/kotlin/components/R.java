package com.dalrevo.companion.kotlin.components;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int disabled = 2131951987;

    public static final int enabled = 2131952411;

    private string() {
    }
  }

  public static final class drawable {
    public static final int baseline_image_24 = 2131230850;

    private drawable() {
    }
  }
}
