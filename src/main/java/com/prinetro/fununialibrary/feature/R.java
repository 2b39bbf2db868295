package com.prinetro.fununialibrary.feature;

public final class R {
    private R(){}

    public static final class layout{
        private layout(){}

        public static int pdf_video_texture = -2146893813;

        public static int video_texture = -2146893812;
    }
}
