package com.hc2.mainactivity;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
