package com.ixlador.Lyra;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
