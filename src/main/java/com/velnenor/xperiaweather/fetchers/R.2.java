package com.velnenor.xperiaweather.fetchers;

public final class R {
    public static final class array {
        public static final int accuweather_supported_lang = 2130903040;
        public static final int accuweather_supported_lang_w_countries = 2130903041;
    }
    public static final class string {
        public static final int APIKEY_PART_A = 2131820544;
    }
}
