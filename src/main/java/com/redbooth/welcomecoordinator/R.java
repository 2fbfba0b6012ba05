package com.redbooth.welcomecoordinator;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] WelcomeCoordinatorLayout = {com.smart.one_ka_partner_app.R.attr.indicatorSelected, com.smart.one_ka_partner_app.R.attr.indicatorUnselected, com.smart.one_ka_partner_app.R.attr.scrollingEnabled, com.smart.one_ka_partner_app.R.attr.showIndicators};
        public static final int WelcomeCoordinatorLayout_indicatorSelected = 0;
        public static final int WelcomeCoordinatorLayout_indicatorUnselected = 1;
        public static final int WelcomeCoordinatorLayout_scrollingEnabled = 2;
        public static final int WelcomeCoordinatorLayout_showIndicators = 3;
        public static final int[] WelcomePageLayout_LayoutParams = {com.smart.one_ka_partner_app.R.attr.destiny, com.smart.one_ka_partner_app.R.attr.view_behavior};
        public static final int WelcomePageLayout_LayoutParams_destiny = 0;
        public static final int WelcomePageLayout_LayoutParams_view_behavior = 1;

        private styleable() {
        }
    }

    public static final class attr {
        public static final int destiny = 2130968890;
        public static final int indicatorSelected = 2130969021;
        public static final int indicatorUnselected = 2130969022;
        public static final int scrollingEnabled = 2130969300;
        public static final int showIndicators = 2130969319;
        public static final int view_behavior = 2130969474;

        private attr() {
        }
    }
}
