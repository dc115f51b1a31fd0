package android.support.compat;

public final class R
{
    public static final class styleable
    {
        public static final int[] FontFamily = new int[]{
                2130968859,
                2130968860,
                2130968861,
                2130968862,
                2130968863,
                2130968864
        };
        public static final int[] FontFamilyFont = new int[]{
                android.R.attr.font,
                android.R.attr.fontWeight,
                android.R.attr.fontStyle,
                2130968857,
                2130968865,
                2130968866
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    public static final class id
    {
        public static final int action_container = 2131296290;
        public static final int action_divider = 2131296292;
        public static final int action_image = 2131296293;
        public static final int action_text = 2131296299;
        public static final int actions = 2131296300;
        public static final int async = 2131296328;
        public static final int blocking = 2131296348;
        public static final int chronometer = 2131296395;
        public static final int forever = 2131296508;
        public static final int icon = 2131296531;
        public static final int icon_group = 2131296532;
        public static final int info = 2131296703;
        public static final int italic = 2131296707;
        public static final int line1 = 2131296742;
        public static final int line3 = 2131296743;
        public static final int normal = 2131296821;
        public static final int notification_background = 2131296822;
        public static final int notification_main_column = 2131296823;
        public static final int notification_main_column_container = 2131296824;
        public static final int right_icon = 2131296946;
        public static final int right_side = 2131296947;
        public static final int tag_transition_group = 2131297014;
        public static final int text = 2131297016;
        public static final int text2 = 2131297017;
        public static final int time = 2131297037;
        public static final int title = 2131297044;
    }
}
