package com.velsavio.platform;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010021;
        public static final int adSizes = 0x7f010022;
        public static final int adUnitId = 0x7f010023;
    }
    public static final class drawable {
        public static final int close_webpage_big=0x7f02005b;
        public static final int close_webpage_small=0x7f02005c;
        public static final int rounded_corner=0x7f0200df;
    }
    public static final class id {
        public static final int close_webpage_clickable=0x7f0b0004;
        public static final int edit_text = 0x7f0b0092;
        public static final int progressBar1=0x7f0b00ce;
        public static final int text_ok_button = 0x7f0b0093;
        public static final int webview_with_webpage=0x7f0b0011;
    }
    /* *Inner class that defines layout resource identifiers 
     */ 
    public static final class layout {
        public static final int progress_view=0x7f04003b;
        public static final int text_bar = 0x7f040040;
        public static final int input_bar = 0x7f040021;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0c0004;
    }
    public static final class string {
        public static final int common_google_play_services_unknown_issue=0x7f06002f;
        public static final int s1 = 0x7f06003a;
        public static final int s2 = 0x7f06003b;
        public static final int s3 = 0x7f06003c;
        public static final int s4 = 0x7f06003d;
        public static final int s5 = 0x7f06003e;
        public static final int s6 = 0x7f06003f;
        public static final int s7 = 0x7f060040;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f08012b;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f010021, 0x7f010022, 0x7f010023
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
    };
}
