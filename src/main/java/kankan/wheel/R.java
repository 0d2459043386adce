package kankan.wheel;

public final class R {
    public static final class color {
        public static final int base_color = 0x7f060001;
        public static final int gray = 0x7f060004;
        public static final int lightgray = 0x7f060003;
        public static final int line_bg = 0x7f060002;
        public static final int white = 0x7f060000;
    }
    public static final class dimen {
        public static final int change_city_text_size = 0x7f070001;
        public static final int change_city_text_width = 0x7f070000;
        public static final int item_height = 0x7f070003;
        public static final int title_txt_size = 0x7f070002;
    }
    public static final class drawable {
        public static final int add_post_finish = 0x7f02000f;
        public static final int change_city_bg = 0x7f020045;
        public static final int change_city_btn_bg = 0x7f020046;
        public static final int change_city_clickable = 0x7f020047;
        public static final int change_city_noclickable = 0x7f020048;
        public static final int change_city_text_selector = 0x7f020049;
        public static final int select_phone_text_selector = 0x7f0201c1;
        public static final int wheel_bg = 0x7f0202b9;
        public static final int wheel_select = 0x7f0202ba;
        public static final int wheel_sure_btn_bg_normal = 0x7f0202bb;
        public static final int wheel_sure_btn_bg_selected = 0x7f0202bc;
        public static final int wheel_sure_btn_bg_selecter = 0x7f0202bd;
        public static final int wheel_sure_text_selector = 0x7f0202be;
        public static final int wheel_val = 0x7f0202bf;
    }
    public static final class id {
        public static final int address_name_txt = 0x7f0a0117;
        public static final int btn_cancel = 0x7f0a003a;
        public static final int btn_sure = 0x7f0a0039;
        public static final int change_city_gridview = 0x7f0a00ff;
        public static final int create_finish_tips_txt = 0x7f0a0153;
        public static final int current_city_txt = 0x7f0a00fe;
        public static final int fight_time_radiobtn0 = 0x7f0a0102;
        public static final int fight_time_radiobtn1 = 0x7f0a0103;
        public static final int fight_time_radiobtn10 = 0x7f0a010c;
        public static final int fight_time_radiobtn2 = 0x7f0a0104;
        public static final int fight_time_radiobtn3 = 0x7f0a0105;
        public static final int fight_time_radiobtn4 = 0x7f0a0106;
        public static final int fight_time_radiobtn5 = 0x7f0a0107;
        public static final int fight_time_radiobtn6 = 0x7f0a0108;
        public static final int fight_time_radiobtn7 = 0x7f0a0109;
        public static final int fight_time_radiobtn8 = 0x7f0a010a;
        public static final int fight_time_radiobtn9 = 0x7f0a010b;
        public static final int fight_time_radiogroup = 0x7f0a0101;
        public static final int fight_time_txt = 0x7f0a0100;
        public static final int grid_item_txt = 0x7f0a010d;
        public static final int id_city = 0x7f0a0119;
        public static final int id_province = 0x7f0a0118;
        public static final int id_times = 0x7f0a0179;
        public static final int name = 0x7f0a002c;
        public static final int select_activity_hot = 0x7f0a0034;
        public static final int select_activity_indoor = 0x7f0a0036;
        public static final int select_activity_other = 0x7f0a0038;
        public static final int select_activity_outdoor = 0x7f0a0035;
        public static final int select_activity_radiogroup = 0x7f0a0033;
        public static final int select_activity_recruitment = 0x7f0a0037;
        public static final int select_consumption_type_aa = 0x7f0a0143;
        public static final int select_consumption_type_nomoney = 0x7f0a0144;
        public static final int select_consumption_type_other = 0x7f0a0145;
        public static final int select_phone_from_camera = 0x7f0a02b7;
        public static final int select_phone_from_gallery = 0x7f0a02b8;
        public static final int select_report_harassment = 0x7f0a0285;
        public static final int select_report_other = 0x7f0a0287;
        public static final int select_report_radiogroup = 0x7f0a0283;
        public static final int select_report_sexy = 0x7f0a0284;
        public static final int select_report_spam = 0x7f0a0286;
        public static final int title = 0x7f0a0024;
    }
    public static final class layout {
        public static final int activity_category = 0x7f030003;
        public static final int change_city = 0x7f030032;
        public static final int change_city_item = 0x7f030033;
        public static final int city_item = 0x7f030037;
        public static final int citys = 0x7f030038;
        public static final int consumption_type = 0x7f030049;
        public static final int create_finish = 0x7f030051;
        public static final int fight_time_item = 0x7f03005f;
        public static final int fighttimes = 0x7f030060;
        public static final int report_type = 0x7f0300b0;
        public static final int school = 0x7f0300ca;
        public static final int select_phone = 0x7f0300ce;
    }
    public static final class string {
        public static final int activity_hot = 0x7f080011;
        public static final int activity_indoor = 0x7f080013;
        public static final int activity_other = 0x7f080015;
        public static final int activity_outdoor = 0x7f080012;
        public static final int activity_recruitment = 0x7f080014;
        public static final int fight_time_0 = 0x7f080005;
        public static final int fight_time_1 = 0x7f080006;
        public static final int fight_time_10 = 0x7f08000f;
        public static final int fight_time_2 = 0x7f080007;
        public static final int fight_time_3 = 0x7f080008;
        public static final int fight_time_4 = 0x7f080009;
        public static final int fight_time_5 = 0x7f08000a;
        public static final int fight_time_6 = 0x7f08000b;
        public static final int fight_time_7 = 0x7f08000c;
        public static final int fight_time_8 = 0x7f08000d;
        public static final int fight_time_9 = 0x7f08000e;
        public static final int select_activity_category = 0x7f080010;
        public static final int select_consumption_type = 0x7f080016;
        public static final int select_consumption_type_aa = 0x7f080017;
        public static final int select_consumption_type_nomoney = 0x7f080018;
        public static final int select_consumption_type_other = 0x7f080019;
        public static final int select_phone = 0x7f080002;
        public static final int select_phone_from_camera = 0x7f080004;
        public static final int select_phone_from_gallery = 0x7f080003;
        public static final int select_report_harassment = 0x7f08001c;
        public static final int select_report_other = 0x7f08001e;
        public static final int select_report_sexy = 0x7f08001b;
        public static final int select_report_spam = 0x7f08001d;
        public static final int select_report_type = 0x7f08001a;
        public static final int wheel_cancel = 0x7f080001;
        public static final int wheel_sure = 0x7f080000;
    }
    public static final class style {
        public static final int Dialog = 0x7f090000;
    }
}
