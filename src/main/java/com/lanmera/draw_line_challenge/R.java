package com.lanmera.draw_line_challenge;

public final class R {


    private R() {}

    public static final class drawable {

        public static int loading = 2131165375;

        public static int loading_slogan = 2131165376;

        public static int splash = 2131165546;

        public static int splash_slogan = 2131165547;

        private drawable() {}
    }

    public static final class mipmap {

        public static int ic_launcher = 2131558400;

        private mipmap() {}
    }

    public static final class color {

        public static int splash_slogan_bg = 2131034289;

        private color() {}
    }

    public static final class string {

        public static int app_name = 2131689503;

        private string() {}
    }

    public static final class style {

        public static int SloganSplashStyle = 2131755199;


        private style() {}
    }

}
