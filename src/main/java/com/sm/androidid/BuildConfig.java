package com.sm.androidid;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
