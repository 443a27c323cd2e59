package com.mitaro.obra;

public final class R {

    private R() {}

    public static final class string {

        private string() {}

        public static int app_name = 2131296257;
        public static int sync_base_url = 2131296258;
    }

    public static final class style {

        private style() {}

        public static int Theme_A7 = 2131361800;
    }

    public static final class drawable {

        private drawable() {}

        public static int logo_a7 = 2130968604;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_background = 2131230721;
        public static int ic_launcher_foreground = 2131230722;
        public static int ic_launcher_round = 2131230723;
    }

    public static final class xml {

        private xml() {}

        public static int file_paths = 2131492864;
    }
}
