package com.landaren.sdk.hoyolink;

@SuppressWarnings("all")
public final class R {
  private R() {}

  public static final class drawable {
    public static final int hoyolink_arrow_back_round = 0x7f070093;

    private drawable() {}
  }
}
