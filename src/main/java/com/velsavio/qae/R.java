package com.velsavio.qae;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772001;
        public static final int adSizes = 2130772002;
        public static final int adUnitId = 2130772003;
    }

    public static final class drawable {
        public static final int close_webpage_big = 2130837595;
        public static final int close_webpage_small = 2130837596;
        public static final int rounded_corner = 2130837727;
    }

    public static final class id {
        public static final int close_webpage_clickable = 2131427332;
        public static final int edit_text = 2131427474;
        public static final int progressBar1 = 2131427534;
        public static final int text_ok_button = 2131427475;
        public static final int webview_with_webpage = 2131427345;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492868;
    }

    public static final class layout {
        public static final int input_bar = 2130968609;
        public static final int progress_view = 2130968635;
        public static final int text_bar = 2130968640;
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131099695;
        public static final int s1 = 2131099706;
        public static final int s2 = 2131099707;
        public static final int s3 = 2131099708;
        public static final int s4 = 2131099709;
        public static final int s5 = 2131099710;
        public static final int s6 = 2131099711;
        public static final int s7 = 2131099712;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131231019;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130772001, 2130772002, 2130772003};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
    }
}
