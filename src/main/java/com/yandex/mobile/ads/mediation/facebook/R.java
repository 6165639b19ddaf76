package com.yandex.mobile.ads.mediation.facebook;

@SuppressWarnings("all")
public final class R {
    public static final class attr {
        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
        public static final int buttonSize = 2130837582;
        public static final int circleCrop = 2130837597;
        public static final int colorScheme = 2130837614;
        public static final int imageAspectRatio = 2130837745;
        public static final int imageAspectRatioAdjust = 2130837746;
        public static final int scopeUris = 2130837914;

        private attr() {}
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130968656;
        public static final int common_google_signin_btn_text_dark_default = 2130968657;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968658;
        public static final int common_google_signin_btn_text_dark_focused = 2130968659;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968660;
        public static final int common_google_signin_btn_text_light = 2130968661;
        public static final int common_google_signin_btn_text_light_default = 2130968662;
        public static final int common_google_signin_btn_text_light_disabled = 2130968663;
        public static final int common_google_signin_btn_text_light_focused = 2130968664;
        public static final int common_google_signin_btn_text_light_pressed = 2130968665;
        public static final int common_google_signin_btn_tint = 2130968666;
        public static final int yandex_ads_internal_call_to_action_background_color = 2130968802;
        public static final int yandex_ads_internal_call_to_action_ripple_highlight_dark_color = 2130968803;
        public static final int yandex_ads_internal_call_to_action_ripple_highlight_light_color = 2130968804;
        public static final int yandex_ads_internal_call_to_action_text_color_black = 2130968805;
        public static final int yandex_ads_internal_call_to_action_text_color_white = 2130968806;

        private color() {}
    }

    public static final class dimen {
        public static final int yandex_ads_internal_button_elevation = 2131034332;
        public static final int yandex_ads_internal_button_min_height = 2131034333;
        public static final int yandex_ads_internal_button_min_width = 2131034334;
        public static final int yandex_ads_internal_button_padding_horizontal = 2131034335;
        public static final int yandex_ads_internal_button_padding_vertical = 2131034336;
        public static final int yandex_ads_internal_button_text_size = 2131034337;
        public static final int yandex_ads_internal_call_to_action_stroke_width = 2131034338;

        private dimen() {}
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131099811;
        public static final int common_google_signin_btn_icon_dark = 2131099812;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099813;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099814;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131099815;
        public static final int common_google_signin_btn_icon_disabled = 2131099816;
        public static final int common_google_signin_btn_icon_light = 2131099817;
        public static final int common_google_signin_btn_icon_light_focused = 2131099818;
        public static final int common_google_signin_btn_icon_light_normal = 2131099819;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131099820;
        public static final int common_google_signin_btn_text_dark = 2131099821;
        public static final int common_google_signin_btn_text_dark_focused = 2131099822;
        public static final int common_google_signin_btn_text_dark_normal = 2131099823;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131099824;
        public static final int common_google_signin_btn_text_disabled = 2131099825;
        public static final int common_google_signin_btn_text_light = 2131099826;
        public static final int common_google_signin_btn_text_light_focused = 2131099827;
        public static final int common_google_signin_btn_text_light_normal = 2131099828;
        public static final int common_google_signin_btn_text_light_normal_background = 2131099829;
        public static final int googleg_disabled_color_18 = 2131099831;
        public static final int googleg_standard_color_18 = 2131099832;
        public static final int yandex_ads_internal_call_to_action_background = 2131100035;
        public static final int yandex_ads_internal_call_to_action_background_dark = 2131100036;
        public static final int yandex_ads_internal_call_to_action_background_light = 2131100037;
        public static final int yandex_ads_internal_call_to_action_background_shape_dark = 2131100038;
        public static final int yandex_ads_internal_call_to_action_background_shape_light = 2131100039;
        public static final int yandex_ads_internal_close_light = 2131100040;
        public static final int yandex_ads_internal_ic_close_gray = 2131100041;
        public static final int yandex_ads_internal_rating_bar = 2131100042;
        public static final int yandex_ads_internal_star_black = 2131100043;
        public static final int yandex_ads_internal_star_black_16dp = 2131100044;
        public static final int yandex_ads_internal_star_half_black = 2131100045;
        public static final int yandex_ads_internal_star_half_black_16dp = 2131100046;
        public static final int yandex_ads_progress_view_background = 2131100047;
        public static final int yandex_ads_video_ic_replay = 2131100048;
        public static final int yandex_ads_video_ic_sound_off = 2131100049;
        public static final int yandex_ads_video_ic_sound_on = 2131100050;
        public static final int yandex_ads_video_progress_bar_background = 2131100051;

        private drawable() {}
    }

    public static final class id {
        public static final int adjust_height = 2131165257;
        public static final int adjust_width = 2131165258;
        public static final int auto = 2131165268;
        public static final int button = 2131165300;
        public static final int center = 2131165306;
        public static final int dark = 2131165336;
        public static final int icon_only = 2131165455;
        public static final int light = 2131165485;
        public static final int none = 2131165527;
        public static final int normal = 2131165528;
        public static final int progressBar = 2131165552;
        public static final int radio = 2131165556;
        public static final int standard = 2131165605;
        public static final int text = 2131165625;
        public static final int text2 = 2131165626;
        public static final int wide = 2131165821;
        public static final int wrap_content = 2131165824;
        public static final int yandex_ads_context = 2131165825;

        private id() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230725;

        private integer() {}
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131558457;
        public static final int common_google_play_services_enable_text = 2131558458;
        public static final int common_google_play_services_enable_title = 2131558459;
        public static final int common_google_play_services_install_button = 2131558460;
        public static final int common_google_play_services_install_text = 2131558461;
        public static final int common_google_play_services_install_title = 2131558462;
        public static final int common_google_play_services_notification_ticker = 2131558464;
        public static final int common_google_play_services_unknown_issue = 2131558465;
        public static final int common_google_play_services_unsupported_text = 2131558466;
        public static final int common_google_play_services_update_button = 2131558467;
        public static final int common_google_play_services_update_text = 2131558468;
        public static final int common_google_play_services_update_title = 2131558469;
        public static final int common_google_play_services_updating_text = 2131558470;
        public static final int common_google_play_services_wear_update_text = 2131558471;
        public static final int common_open_on_phone = 2131558472;
        public static final int common_signin_button_text = 2131558473;
        public static final int common_signin_button_text_long = 2131558474;
        public static final int fcm_fallback_notification_channel_label = 2131492951;
        public static final int s1 = 2131558547;
        public static final int s2 = 2131558548;
        public static final int s3 = 2131558549;
        public static final int s4 = 2131558550;
        public static final int s5 = 2131558551;
        public static final int s6 = 2131558552;
        public static final int yandex_ads_context = 2131558704;
        public static final int yandex_ads_context_allow_parsing = 2131558705;
        public static final int yandex_ads_context_do_not_parse = 2131558706;

        private string() {}
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131624233;
        public static final int YandexAdsInternal = 2131624322;
        public static final int YandexAdsInternal_BaseCallToAction = 2131624323;
        public static final int YandexAdsInternal_BaseCallToActionTextAppearance = 2131624324;
        public static final int YandexAdsInternal_CallToAction = 2131624325;
        public static final int YandexAdsInternal_CallToActionTextAppearance = 2131624326;
        public static final int YandexAdsInternal_RatingBar_Small = 2131624327;

        private style() {}
    }

    public static final class styleable {
        public static final int[] AdsAttrs = { 2130837538, 2130837539, 2130837540 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 2130837597, 2130837745, 2130837746 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = { 2130837582, 2130837614, 2130837914 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        private styleable() {}
    }

    private R() {}
}
