package com.velnenor.xperiaweather;

public final class BuildConfig {
    // Placeholder for the third part of the weather API key
    public static final byte[] API_KEY_PART_C =
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
}
