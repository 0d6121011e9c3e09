package com.example.simplepedometer;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_steps = 2130968582;

        private drawable() {}
    }

    public static final class style {
        public static int AppTheme = 2131296256;

        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 2131427328;

        private xml() {}
    }
}
