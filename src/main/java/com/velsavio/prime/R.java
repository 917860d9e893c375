package com.velsavio.prime;

public final class R {
    public static final class drawable {
        public static final int close_webpage_big = 2130837595;
        public static final int close_webpage_small = 2130837596;
    }

    public static final class id {
        public static final int close_webpage_clickable = 2131427332;
        public static final int progressBar1 = 2131427534;
        public static final int webview_with_webpage = 2131427345;
    }

    public static final class layout {
        public static final int progress_view = 2130968635;
    }
}
