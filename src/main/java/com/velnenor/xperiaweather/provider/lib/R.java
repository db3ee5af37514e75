package com.velnenor.xperiaweather.provider.lib;

/**
 * Head file for resource IDs.
 */
public final class R {

    /**
     * Class for string resource IDs.
     */
    public static final class string {
        public static final int location_access_rational_meta = 0x7f110125;
        public static final int location_access_title_meta = 0x7f110126;
        public static final int location_access_icon_meta = 0x7f110124;
        public static final int settings = 0x7f11014f;
        public static final int must_allow_access = 0x7f11012b;
        public static final int must_allow_permission = 0x7f11012c;
        public static final int dialog_enable_permission_title = 0x7f110104;
        public static final int dialog_enable_location_service_title = 0x7f110102;
        public static final int status_bar_notification_info_overflow = 0x7f110170;
        public static final int app_name = 0x7f110025;
        public static final int dialog_location_permission_description = 0x7f110105;
        public static final int dialog_enable_permission_message = 0x7f110103;
        public static final int dialog_enable_location_service_message = 0x7f110101;
    }
}
