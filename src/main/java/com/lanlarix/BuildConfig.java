package com.lanlarix;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
