package com.velsavio.applinks;

public final class R {
    public static final class id {
        public static final int close_webpage_clickable = 0x7f0b0004;
        public static final int webview_with_webpage = 0x7f0b0011; 
        public static final int progressBar1 = 0x7f0b00ce;
    }

    public static final class drawable {
        public static final int close_webpage_big = 0x7f02005b;
        public static final int close_webpage_small = 0x7f02005c; 
    }
    
    public static final class layout {
        public static final int progress_view = 0x7f04003b; 
    }
}
