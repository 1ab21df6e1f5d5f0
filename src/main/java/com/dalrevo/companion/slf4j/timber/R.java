package com.dalrevo.companion.slf4j.timber;

public final class R {
  private R() {
  }
}
