package com.yandex.mobile.ads.mediation.facebook;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
        public static final int buttonSize = 2130837582;
        public static final int circleCrop = 2130837597;
        public static final int colorScheme = 2130837614;
        public static final int imageAspectRatio = 2130837745;
        public static final int imageAspectRatioAdjust = 2130837746;
        public static final int scopeUris = 2130837910;

        private attr() {
        }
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
        public static final int yandex_ads_internal_call_to_action_background_color = 2130968726;
        public static final int yandex_ads_internal_call_to_action_ripple_highlight_dark_color = 2130968727;
        public static final int yandex_ads_internal_call_to_action_ripple_highlight_light_color = 2130968728;
        public static final int yandex_ads_internal_call_to_action_text_color_black = 2130968729;
        public static final int yandex_ads_internal_call_to_action_text_color_white = 2130968730;

        private color() {
        }
    }

    public static final class dimen {
        public static final int yandex_ads_internal_button_elevation = 2131034285;
        public static final int yandex_ads_internal_button_min_height = 2131034286;
        public static final int yandex_ads_internal_button_min_width = 2131034287;
        public static final int yandex_ads_internal_button_padding_horizontal = 2131034288;
        public static final int yandex_ads_internal_button_padding_vertical = 2131034289;
        public static final int yandex_ads_internal_button_text_size = 2131034290;
        public static final int yandex_ads_internal_call_to_action_stroke_width = 2131034291;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131099805;
        public static final int common_google_signin_btn_icon_dark = 2131099806;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099807;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099808;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131099809;
        public static final int common_google_signin_btn_icon_disabled = 2131099810;
        public static final int common_google_signin_btn_icon_light = 2131099811;
        public static final int common_google_signin_btn_icon_light_focused = 2131099812;
        public static final int common_google_signin_btn_icon_light_normal = 2131099813;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131099814;
        public static final int common_google_signin_btn_text_dark = 2131099815;
        public static final int common_google_signin_btn_text_dark_focused = 2131099816;
        public static final int common_google_signin_btn_text_dark_normal = 2131099817;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131099818;
        public static final int common_google_signin_btn_text_disabled = 2131099819;
        public static final int common_google_signin_btn_text_light = 2131099820;
        public static final int common_google_signin_btn_text_light_focused = 2131099821;
        public static final int common_google_signin_btn_text_light_normal = 2131099822;
        public static final int common_google_signin_btn_text_light_normal_background = 2131099823;
        public static final int googleg_disabled_color_18 = 2131099825;
        public static final int googleg_standard_color_18 = 2131099826;
        public static final int yandex_ads_internal_call_to_action_background = 2131099862;
        public static final int yandex_ads_internal_call_to_action_background_dark = 2131099863;
        public static final int yandex_ads_internal_call_to_action_background_light = 2131099864;
        public static final int yandex_ads_internal_call_to_action_background_shape_dark = 2131099865;
        public static final int yandex_ads_internal_call_to_action_background_shape_light = 2131099866;
        public static final int yandex_ads_internal_close_light = 2131099867;
        public static final int yandex_ads_internal_ic_close_gray = 2131099868;
        public static final int yandex_ads_internal_rating_bar = 2131099869;
        public static final int yandex_ads_internal_star_black = 2131099870;
        public static final int yandex_ads_internal_star_black_16dp = 2131099871;
        public static final int yandex_ads_internal_star_half_black = 2131099872;
        public static final int yandex_ads_internal_star_half_black_16dp = 2131099873;
        public static final int yandex_ads_progress_view_background = 2131099874;
        public static final int yandex_ads_video_ic_replay = 2131099875;
        public static final int yandex_ads_video_ic_sound_off = 2131099876;
        public static final int yandex_ads_video_ic_sound_on = 2131099877;
        public static final int yandex_ads_video_progress_bar_background = 2131099878;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131165253;
        public static final int adjust_width = 2131165254;
        public static final int auto = 2131165264;
        public static final int button = 2131165286;
        public static final int center = 2131165292;
        public static final int dark = 2131165320;
        public static final int icon_only = 2131165363;
        public static final int light = 2131165384;
        public static final int none = 2131165413;
        public static final int normal = 2131165414;
        public static final int progressBar = 2131165435;
        public static final int radio = 2131165439;
        public static final int standard = 2131165485;
        public static final int text = 2131165504;
        public static final int text2 = 2131165505;
        public static final int wide = 2131165525;
        public static final int wrap_content = 2131165528;
        public static final int yandex_ads_context = 2131165529;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230725;

        private integer() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131492920;
        public static final int common_google_play_services_enable_text = 2131492921;
        public static final int common_google_play_services_enable_title = 2131492922;
        public static final int common_google_play_services_install_button = 2131492923;
        public static final int common_google_play_services_install_text = 2131492924;
        public static final int common_google_play_services_install_title = 2131492925;
        public static final int common_google_play_services_notification_ticker = 2131492927;
        public static final int common_google_play_services_unknown_issue = 2131492928;
        public static final int common_google_play_services_unsupported_text = 2131492929;
        public static final int common_google_play_services_update_button = 2131492930;
        public static final int common_google_play_services_update_text = 2131492931;
        public static final int common_google_play_services_update_title = 2131492932;
        public static final int common_google_play_services_updating_text = 2131492933;
        public static final int common_google_play_services_wear_update_text = 2131492934;
        public static final int common_open_on_phone = 2131492935;
        public static final int common_signin_button_text = 2131492936;
        public static final int common_signin_button_text_long = 2131492937;
        public static final int fcm_fallback_notification_channel_label = 2131492951;
        public static final int s1 = 2131492976;
        public static final int s2 = 2131492977;
        public static final int s3 = 2131492978;
        public static final int s4 = 2131492979;
        public static final int s5 = 2131492980;
        public static final int s6 = 2131492981;
        public static final int yandex_ads_context = 2131493001;
        public static final int yandex_ads_context_allow_parsing = 2131493002;
        public static final int yandex_ads_context_do_not_parse = 2131493003;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131558692;
        public static final int YandexAdsInternal = 2131558781;
        public static final int YandexAdsInternal_BaseCallToAction = 2131558782;
        public static final int YandexAdsInternal_BaseCallToActionTextAppearance = 2131558783;
        public static final int YandexAdsInternal_CallToAction = 2131558784;
        public static final int YandexAdsInternal_CallToActionTextAppearance = 2131558785;
        public static final int YandexAdsInternal_RatingBar_Small = 2131558786;

        private style() {
        }
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};

        private styleable() {
        }
    }
}
