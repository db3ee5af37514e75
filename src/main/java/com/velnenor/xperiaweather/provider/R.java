package com.velnenor.xperiaweather.provider;

/**
 * Wrapper class for accessing resources in the com.velnenor.xperiaweather.provider package.
 */
public final class R {

    /**
     * Wrapper class for the resource type 'string'.
     */
    public static final class string {

        public static final int APIKEY_PART_A = 2131820544;
        public static final int app_key_main = 2131820580;
        public static final int location_access_title_meta = 2131820838;
        public static final int location_access_rational_meta = 2131820837;
        public static final int location_access_icon_meta = 2131820836;
        public static final int not_supported = 2131820851;
        public static final int weather_access_title = 2131820937;
        public static final int app_name = 2131820581;
        public static final int skip = 2131820903;
        public static final int apply = 2131820585;
        public static final int settings = 2131820879;
        public static final int must_allow_access = 2131820843;
        public static final int allow_all = 2131820579;
        public static final int dialog_location_permission_description = 2131820805;
        public static final int dialog_enable_location_service_title = 2131820802;
        public static final int dialog_enable_location_service_message = 2131820801;
        public static final int dialog_enable_permission_title = 2131820804;
        public static final int dialog_enable_permission_message = 2131820803;
        public static final int must_allow_permission = 2131820844;
        public static final int abc_action_bar_home_description = 2131820545;
        public static final int abc_action_bar_up_description = 2131820546;
        public static final int abc_action_menu_overflow_description = 2131820547;
        public static final int abc_action_mode_done = 2131820548;
        public static final int abc_activity_chooser_view_see_all = 2131820549;
        public static final int abc_activitychooserview_choose_application = 2131820550;
        public static final int abc_capital_off = 2131820551;
        public static final int abc_capital_on = 2131820552;
        public static final int abc_font_family_body_1_material = 2131820553;
        public static final int abc_font_family_body_2_material = 2131820554;
        public static final int abc_font_family_button_material = 2131820555;
        public static final int abc_font_family_caption_material = 2131820556;
        public static final int abc_font_family_display_1_material = 2131820557;
        public static final int abc_font_family_display_2_material = 2131820558;
        public static final int abc_font_family_display_3_material = 2131820559;
        public static final int abc_font_family_display_4_material = 2131820560;
        public static final int abc_font_family_headline_material = 2131820561;
        public static final int abc_font_family_menu_material = 2131820562;
        public static final int abc_font_family_subhead_material = 2131820563;
        public static final int abc_font_family_title_material = 2131820564;
        public static final int abc_search_hint = 2131820565;
        public static final int abc_searchview_description_clear = 2131820566;
        public static final int abc_searchview_description_query = 2131820567;
        public static final int abc_searchview_description_search = 2131820568;
        public static final int abc_searchview_description_submit = 2131820569;
        public static final int abc_searchview_description_voice = 2131820570;
        public static final int abc_shareactionprovider_share_with = 2131820571;
        public static final int abc_shareactionprovider_share_with_application = 2131820572;
        public static final int abc_toolbar_collapse_description = 2131820573;
        public static final int search_menu_title = 2131820873;
        public static final int status_bar_notification_info_overflow = 2131820912;
        public static final int common_google_play_services_enable_button = 2131820758;
        public static final int common_google_play_services_enable_text = 2131820759;
        public static final int common_google_play_services_enable_title = 2131820760;
        public static final int common_google_play_services_install_button = 2131820761;
        public static final int common_google_play_services_install_text = 2131820762;
        public static final int common_google_play_services_install_title = 2131820763;
        public static final int common_google_play_services_notification_ticker = 2131820764;
        public static final int common_google_play_services_unsupported_text = 2131820766;
        public static final int common_google_play_services_update_button = 2131820767;
        public static final int common_google_play_services_update_text = 2131820768;
        public static final int common_google_play_services_update_title = 2131820769;
        public static final int common_google_play_services_updating_text = 2131820770;
        public static final int common_google_play_services_wear_update_text = 2131820771;
        public static final int common_open_on_phone = 2131820772;
        public static final int common_signin_button_text = 2131820773;
        public static final int common_signin_button_text_long = 2131820774;
        public static final int common_google_play_services_unknown_issue = 2131820765;
        public static final int summary_collapsed_preference_list = 2131820913;
        public static final int expand_button_title = 2131820812;
        public static final int v7_preference_off = 2131820935;
        public static final int v7_preference_on = 2131820936;
    }

    /**
     * Wrapper class for the resource type 'raw'.
     */
    public static final class raw {

        public static final int alerts = 2131755008;
        public static final int cities = 2131755009;
        public static final int conditions = 2131755010;
        public static final int forecasts = 2131755011;
    }

    /**
     * Wrapper class for the resource type 'layout'.
     */
    public static final class layout {

        public static final int abc_action_bar_title_item = 2131492864;
        public static final int abc_action_bar_up_container = 2131492865;
        public static final int abc_action_menu_item_layout = 2131492866;
        public static final int abc_action_menu_layout = 2131492867;
        public static final int abc_action_mode_bar = 2131492868;
        public static final int abc_action_mode_close_item_material = 2131492869;
        public static final int abc_activity_chooser_view = 2131492870;
        public static final int abc_activity_chooser_view_list_item = 2131492871;
        public static final int abc_alert_dialog_button_bar_material = 2131492872;
        public static final int abc_alert_dialog_material = 2131492873;
        public static final int abc_alert_dialog_title_material = 2131492874;
        public static final int abc_dialog_title_material = 2131492875;
        public static final int abc_expanded_menu_layout = 2131492876;
        public static final int abc_list_menu_item_checkbox = 2131492877;
        public static final int abc_list_menu_item_icon = 2131492878;
        public static final int abc_list_menu_item_layout = 2131492879;
        public static final int abc_list_menu_item_radio = 2131492880;
        public static final int abc_popup_menu_header_item_layout = 2131492881;
        public static final int abc_popup_menu_item_layout = 2131492882;
        public static final int abc_screen_content_include = 2131492883;
        public static final int abc_screen_simple = 2131492884;
        public static final int abc_screen_simple_overlay_action_mode = 2131492885;
        public static final int abc_screen_toolbar = 2131492886;
        public static final int abc_search_dropdown_item_icons_2line = 2131492887;
        public static final int abc_search_view = 2131492888;
        public static final int abc_select_dialog_material = 2131492889;
        public static final int abc_tooltip = 2131492890;
        public static final int notification_media_action = 2131492933;
        public static final int notification_media_cancel_action = 2131492934;
        public static final int notification_template_big_media = 2131492935;
        public static final int notification_template_big_media_narrow = 2131492937;
        public static final int notification_template_lines_media = 2131492941;
        public static final int notification_template_media = 2131492942;
        public static final int notification_template_part_time = 2131492945;
        public static final int expand_button = 2131492919;
        public static final int notification_action = 2131492929;
        public static final int notification_action_tombstone = 2131492930;
        public static final int notification_template_custom_big = 2131492939;
        public static final int notification_template_icon_group = 2131492940;
        public static final int notification_template_big_media_custom = 2131492936;
        public static final int notification_template_big_media_narrow_custom = 2131492938;
        public static final int notification_template_media_custom = 2131492943;
        public static final int notification_template_part_chronometer = 2131492944;
        public static final int select_dialog_item_material = 2131492964;
        public static final int select_dialog_multichoice_material = 2131492965;
        public static final int select_dialog_singlechoice_material = 2131492966;
        public static final int support_simple_spinner_dropdown_item = 2131492967;
        public static final int location_activity = 2131492926;
        public static final int preference = 2131492946;
        public static final int preference_category = 2131492947;
        public static final int preference_category_material = 2131492948;
        public static final int preference_dialog_edittext = 2131492949;
        public static final int preference_dropdown = 2131492950;
        public static final int preference_dropdown_material = 2131492951;
        public static final int preference_information = 2131492952;
        public static final int preference_information_material = 2131492953;
        public static final int preference_list_fragment = 2131492954;
        public static final int preference_material = 2131492955;
        public static final int preference_recyclerview = 2131492956;
        public static final int preference_widget_checkbox = 2131492957;
        public static final int preference_widget_seekbar = 2131492958;
        public static final int preference_widget_seekbar_material = 2131492959;
        public static final int preference_widget_switch = 2131492960;
        public static final int preference_widget_switch_compat = 2131492961;
    }

    /**
     * Wrapper class for the resource type 'integer'.
     */
    public static final class integer {

        public static final int database_clean_up_job_interval = 2131361798;
        public static final int stats_clean_up_job_interval = 2131361809;
        public static final int status_bar_notification_info_maxnum = 2131361810;
        public static final int google_play_services_version = 2131361801;
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int abc_config_activityShortDur = 2131361793;
        public static final int abc_config_activityDefaultDur = 2131361792;
        public static final int config_tooltipAnimTime = 2131361797;
    }

    /**
     * Wrapper class for the resource type 'id'.
     */
    public static final class id {
        public static final int buttonApply = 2131296308;
        public static final int preferences_container = 2131296460;

        public static final int action0 = 2131296264;
        public static final int action_bar = 2131296265;
        public static final int action_bar_activity_content = 2131296266;
        public static final int action_bar_container = 2131296267;
        public static final int action_bar_root = 2131296269;
        public static final int action_bar_spinner = 2131296270;
        public static final int action_bar_subtitle = 2131296271;
        public static final int action_bar_title = 2131296272;
        public static final int action_container = 2131296273;
        public static final int action_context_bar = 2131296274;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296276;
        public static final int action_menu_divider = 2131296277;
        public static final int action_menu_presenter = 2131296278;
        public static final int action_mode_bar = 2131296279;
        public static final int action_mode_bar_stub = 2131296280;
        public static final int action_mode_close_button = 2131296281;
        public static final int action_text = 2131296282;
        public static final int actions = 2131296283;
        public static final int activity_chooser_view_content = 2131296284;
        public static final int add = 2131296287;
        public static final int adjust_height = 2131296289;
        public static final int adjust_width = 2131296290;
        public static final int alertTitle = 2131296292;
        public static final int all = 2131296293;
        public static final int async = 2131296295;
        public static final int auto = 2131296296;
        public static final int basic = 2131296299;
        public static final int blocking = 2131296301;
        public static final int bottom = 2131296302;
        public static final int buttonCancel = 2131296309;
        public static final int buttonPanel = 2131296310;
        public static final int cancel_action = 2131296311;
        public static final int center = 2131296313;
        public static final int chains = 2131296317;
        public static final int checkbox = 2131296318;
        public static final int chronometer = 2131296320;
        public static final int container = 2131296329;
        public static final int content = 2131296330;
        public static final int contentPanel = 2131296331;
        public static final int custom = 2131296344;
        public static final int customPanel = 2131296345;
        public static final int dark = 2131296346;
        public static final int date = 2131296348;
        public static final int decor_content_parent = 2131296361;
        public static final int default_activity_button = 2131296362;
        public static final int divider1 = 2131296373;
        public static final int divider2 = 2131296374;
        public static final int edit_query = 2131296383;
        public static final int end = 2131296384;
        public static final int end_padder = 2131296385;
        public static final int expand_activities_button = 2131296389;
        public static final int expanded_menu = 2131296390;
        public static final int forever = 2131296401;
        public static final int group_divider = 2131296403;
        public static final int home = 2131296404;
        public static final int icon = 2131296407;
        public static final int iconImage = 2131296408;
        public static final int icon_frame = 2131296409;
        public static final int icon_group = 2131296410;
        public static final int icon_only = 2131296411;
        public static final int image = 2131296413;
        public static final int info = 2131296416;
        public static final int italic = 2131296417;
        public static final int item_touch_helper_previous_elevation = 2131296418;
        public static final int left = 2131296422;
        public static final int light = 2131296423;
        public static final int line1 = 2131296424;
        public static final int line3 = 2131296425;
        public static final int list = 2131296426;
        public static final int listMode = 2131296427;
        public static final int list_item = 2131296428;
        public static final int media_actions = 2131296430;
        public static final int title_template = 2131296539;
        public static final int message = 2131296433;
        public static final int multiply = 2131296438;
        public static final int none = 2131296442;
        public static final int normal = 2131296443;
        public static final int notification_background = 2131296444;
        public static final int notification_main_column = 2131296448;
        public static final int notification_main_column_container = 2131296449;
        public static final int packed = 2131296453;
        public static final int parent = 2131296455;
        public static final int parentPanel = 2131296456;
        public static final int progress_circular = 2131296462;
        public static final int progress_horizontal = 2131296463;
        public static final int radio = 2131296464;
        public static final int right = 2131296465;
        public static final int right_icon = 2131296466;
        public static final int right_side = 2131296467;
        public static final int rootView = 2131296468;
        public static final int screen = 2131296472;
        public static final int scrollIndicatorDown = 2131296475;
        public static final int scrollIndicatorUp = 2131296476;
        public static final int scrollView = 2131296477;
        public static final int search_badge = 2131296479;
        public static final int search_bar = 2131296480;
        public static final int search_button = 2131296481;
        public static final int search_close_btn = 2131296482;
        public static final int search_edit_frame = 2131296483;
        public static final int search_go_btn = 2131296484;
        public static final int search_mag_icon = 2131296485;
        public static final int search_plate = 2131296486;
        public static final int search_src_text = 2131296487;
        public static final int search_voice_btn = 2131296488;
        public static final int seekbar = 2131296489;
        public static final int seekbar_value = 2131296490;
        public static final int select_dialog_listview = 2131296491;
        public static final int shortcut = 2131296495;
        public static final int spacer = 2131296503;
        public static final int spinner = 2131296504;
        public static final int split_action_bar = 2131296505;
        public static final int spread = 2131296506;
        public static final int spread_inside = 2131296507;
        public static final int src_atop = 2131296508;
        public static final int src_in = 2131296509;
        public static final int src_over = 2131296510;
        public static final int standard = 2131296511;
        public static final int start = 2131296512;
        public static final int status_bar_latest_event_content = 2131296513;
        public static final int submenuarrow = 2131296515;
        public static final int submit_area = 2131296516;
        public static final int switchWidget = 2131296518;
        public static final int tabMode = 2131296521;
        public static final int tag_transition_group = 2131296522;
        public static final int text = 2131296525;
        public static final int text2 = 2131296526;
        public static final int textSpacerNoButtons = 2131296527;
        public static final int textSpacerNoTitle = 2131296528;
        public static final int time = 2131296534;
        public static final int title = 2131296536;
        public static final int titleDividerNoCustom = 2131296537;
        public static final int titleText = 2131296538;
        public static final int toolbar = 2131296540;
        public static final int top = 2131296541;
        public static final int topPanel = 2131296542;
        public static final int uniform = 2131296549;
        public static final int up = 2131296551;
        public static final int wide = 2131296565;
        public static final int wrap = 2131296601;
        public static final int wrap_content = 2131296602;
        public static final int wrapper = 2131296603;
    }
}
