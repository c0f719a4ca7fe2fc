package com.renmevex.cashier;

public final class R {

    public static final class anim {
        public static final int anim_loading_dialog = 2130968576;
    }

    public static final class color {
        public static final int pay_center_background = 2131361810;
        public static final int pay_center_black = 2131361815;
        public static final int pay_center_dark_gray = 2131361805;
        public static final int pay_center_dark_gray_1 = 2131361811;
        public static final int pay_center_dark_gray_2 = 2131361812;
        public static final int pay_center_dark_red = 2131361807;
        public static final int pay_center_discount_color = 2131361817;
        public static final int pay_center_discount_price_color = 2131361818;
        public static final int pay_center_gray = 2131361804;
        public static final int pay_center_price_color = 2131361816;
        public static final int pay_center_red = 2131361803;
        public static final int pay_center_tel = 2131361819;
        public static final int pay_center_title_color = 2131361814;
        public static final int pay_center_title_end_color = 2131361809;
        public static final int pay_center_title_start_color = 2131361808;
        public static final int pay_center_white = 2131361806;
        public static final int navpage = 2131361813;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int size_app_name = 2131099671;
        public static final int size_discount = 2131099677;
        public static final int size_down_subtitle = 2131099676;
        public static final int size_down_subtitle_2 = 2131099675;
        public static final int size_goods = 2131099672;
        public static final int size_line_height = 2131099673;
        public static final int size_need_pay = 2131099678;
        public static final int size_pay = 2131099679;
        public static final int size_subtitle = 2131099674;
    }

    public static final class drawable {
        public static final int back_pay_center = 2130837517;
        public static final int btn_check = 2130837610;
        public static final int btn_check_click = 2130837612;
        public static final int btn_non_select_pay_center = 2130837695;
        public static final int btn_select_pay_center = 2130837725;
        public static final int dialog_pay_center = 2130837783;
        public static final int dotted_line_pay_center = 2130837785;
        public static final int goods_info_pay_center = 2130837866;
        public static final int ic_alipay = 2130837877;
        public static final int ic_crossed = 2130837886;
        public static final int ic_launcher = 2130837911;
        public static final int ic_paypal = 2130837922;
        public static final int ic_wechat = 2130837948;
        public static final int img_loading_frame = 2130837959;
        public static final int iv_loading = 2130837971;
        public static final int pay_center_gradient = 2130837986;
        public static final int payment_method_pay_center = 2130837987;
        public static final int selector_check_pay = 2130837993;
        public static final int selector_ways_pay_center = 2130837996;
        public static final int shape_pay_center = 2130837999;
    }

    public static final class id {
        public static final int btn_ok = 2131296486;
        public static final int buyItBtn = 2131296490;
        public static final int dialog_view = 2131296613;
        public static final int futurePaymentBtn = 2131296491;
        public static final int futurePaymentPurchaseBtn = 2131296492;
        public static final int ib_pay_back = 2131296469;
        public static final int img_loading = 2131296614;
        public static final int ll_check = 2131296485;
        public static final int ll_goods = 2131296470;
        public static final int llt_discount = 2131296472;
        public static final int profileSharingBtn = 2131296493;
        public static final int radio_alipay = 2131296481;
        public static final int radio_paypal = 2131296482;
        public static final int radio_wechat = 2131296480;
        public static final int rg_pay = 2131296479;
        public static final int rl_check = 2131296483;
        public static final int rl_head = 2131296468;
        public static final int rlt_no_discount = 2131296476;
        public static final int tv_call = 2131296611;
        public static final int tv_content = 2131296609;
        public static final int tv_discount_goods_price = 2131296473;
        public static final int tv_goods_discount = 2131296474;
        public static final int tv_goods_name = 2131296471;
        public static final int tv_goods_per_price = 2131296477;
        public static final int tv_goods_total_price = 2131296475;
        public static final int tv_loading = 2131296615;
        public static final int tv_method = 2131296478;
        public static final int tv_need_pay = 2131296487;
        public static final int tv_no = 2131296610;
        public static final int tv_ok = 2131296612;
        public static final int tv_tel = 2131296488;
        public static final int txtResult = 2131296494;
        public static final int v_line = 2131296484;
        public static final int wrapper = 2131296489;
    }

    public static final class layout {
        public static final int activity_main = 2130903064;
        public static final int activity_pay_center = 2130903069;
        public static final int activity_paypal = 2130903070;
        public static final int dialog_confirm_call = 2130903098;
        public static final int dialog_exit_pay = 2130903099;
        public static final int dialog_loading = 2130903100;
    }

    public static final class string {
        public static final int Tel = 2131165240;
        public static final int app_name = 2131165184;
        public static final int calberio_cashier_alipay = 2131165229;
        public static final int calberio_cashier_call = 2131165243;
        public static final int calberio_cashier_check_exit_pay = 2131165233;
        public static final int calberio_cashier_check_pay = 2131165232;
        public static final int calberio_cashier_choose_pay_method = 2131165234;
        public static final int calberio_cashier_choose_way = 2131165231;
        public static final int calberio_cashier_goods_name = 2131165225;
        public static final int calberio_cashier_goods_price = 2131165226;
        public static final int calberio_cashier_goods_totle_price = 2131165227;
        public static final int calberio_cashier_name = 2131165224;
        public static final int calberio_cashier_need_pay = 2131165242;
        public static final int calberio_cashier_no = 2131165236;
        public static final int calberio_cashier_ok = 2131165235;
        public static final int calberio_cashier_paying = 2131165238;
        public static final int calberio_cashier_paypal = 2131165230;
        public static final int calberio_cashier_searching = 2131165237;
        public static final int calberio_cashier_subtitle = 2131165241;
        public static final int calberio_cashier_wechat_not_exist = 2131165239;
        public static final int calberio_cashier_wehcat = 2131165228;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int Dialog = 2131230783;
        public static final int NavPage = 2131230782;
        public static final int loading_dialog = 2131230784;
    }
}
