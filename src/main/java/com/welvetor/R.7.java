package com.welvetor;

public final class R {

    public static final class string {
        public static final int sure = 2131230900;
        public static final int sure_to_delete = 2131231332;
        public static final int sure_to_delete_pushmessage = 2131231334;
        public static final int sure_to_empty_this = 2131231330;
        public static final int sure_to_save = 2131231333;
        public static final int tab_activity = 2131230867;
        public static final int tab_community = 2131230866;
        public static final int tab_home = 2131230865;
        public static final int tab_message = 2131230869;
        public static final int tab_mycenter = 2131230868;
        public static final int temporary_does_not = 2131231344;
        public static final int ten_match = 2131230926;
        public static final int text_ack_msg = 2131231190;
        public static final int text_delivered_msg = 2131231191;
        public static final int the_current_group = 2131231306;
        public static final int the_current_network = 2131231356;
        public static final int time = 2131231065;
        public static final int time_tips1 = 2131230860;
        public static final int time_tips2 = 2131230861;
        public static final int time_tips3 = 2131230862;
        public static final int title_user_profile = 2131231427;
        public static final int toast_nick_not_isnull = 2131231436;
        public static final int toast_no_support = 2131231432;
        public static final int toast_updatenick_fail = 2131231441;
        public static final int toast_updatenick_success = 2131231440;
        public static final int toast_updatephoto_fail = 2131231443;
        public static final int toast_updatephoto_success = 2131231442;
        public static final int type = 2131231068;
        public static final int unable_to_connect = 2131231275;
        public static final int unable_to_get_loaction = 2131231298;
        public static final int unfinished = 2131231469;
        public static final int update = 2131231447;
        public static final int update_black_list = 2131231406;
        public static final int update_black_list_failed = 2131231409;
        public static final int update_contact_list = 2131231405;
        public static final int update_contact_list_failed = 2131231408;
        public static final int update_groups = 2131231407;
        public static final int update_groups_failed = 2131231410;
        public static final int update_newfriends_remark_name = 2131230929;
        public static final int update_password_fail = 2131231132;
        public static final int update_password_success = 2131231131;
        public static final int update_userinfo_fail = 2131231148;
        public static final int update_userinfo_success = 2131231147;
        public static final int update_version_tip = 2131231446;
        public static final int updateing = 2131230894;
        public static final int user_birthday = 2131230911;
        public static final int user_card = 2131231194;
        public static final int user_fight_city = 2131230913;
        public static final int user_fight_time = 2131230914;
        public static final int user_fightcity_null = 2131231099;
        public static final int user_fighttime_null = 2131231100;
        public static final int user_name = 2131231267;
        public static final int user_name_cannot_be_empty = 2131231166;
        public static final int user_name_empty_tips = 2131230905;
        public static final int user_nick = 2131230912;
        public static final int user_school = 2131230915;
        public static final int user_school_null = 2131231102;
        public static final int user_tag_null = 2131231101;
        public static final int user_tag_tips = 2131230916;
        public static final int userbrithday_null = 2131231096;
        public static final int userdata_null = 2131230893;
        public static final int username_null = 2131231094;
        public static final int usersex_null = 2131231095;
        public static final int usersex_tips = 2131231098;
        public static final int video = 2131231185;
        public static final int voice = 2131231187;
        public static final int voice_call = 2131231188;
        public static final int vote_content_null = 2131231125;
        public static final int vote_detail = 2131231025;
        public static final int vote_failed = 2131231056;
        public static final int vote_item_null = 2131231126;
        public static final int waitting = 2131230892;
        public static final int wheel_cancel = 2131230721;
        public static final int wheel_sure = 2131230720;
        public static final int woman = 2131230910;
        public static final int xiaobi_name = 2131231481;
        public static final int yangshengqi = 2131231234;
        public static final int year = 2131231157;
        public static final int you_are_group = 2131231305;
        public static final int yuan = 2131231450;
        public static final int ssdk_instapager_login_html = 2131230764;
        public static final int ssdk_oks_cancel = 2131230765;
        public static final int ssdk_oks_finish = 2131230766;
        public static final int ssdk_oks_sharing = 2131230767;
        public static final int ssdk_oks_multi_share = 2131230770;
        public static final int ssdk_oks_share_completed = 2131230771;
        public static final int ssdk_oks_select_one_plat_at_least = 2131230773;
        public static final int ssdk_oks_list_friends = 2131230774;
        public static final int ssdk_oks_share_failed = 2131230775;
        public static final int ssdk_oks_pull_to_refresh = 2131230776;
        public static final int ssdk_oks_release_to_refresh = 2131230777;
        public static final int ssdk_oks_refreshing = 2131230778;
        public static final int ssdk_oks_shake2share = 2131230779;
        public static final int ssdk_oks_select_a_friend = 2131230780;
        public static final int ssdk_weibo_oauth_regiseter = 2131230781;
        public static final int ssdk_website = 2131230782;
        public static final int ssdk_weibo_upload_content = 2131230783;
        public static final int ssdk_wechat_client_inavailable = 2131230784;
        public static final int ssdk_google_plus_client_inavailable = 2131230785;
        public static final int ssdk_qq_client_inavailable = 2131230786;
        public static final int ssdk_pinterest_client_inavailable = 2131230787;
        public static final int ssdk_instagram_client_inavailable = 2131230788;
        public static final int ssdk_yixin_client_inavailable = 2131230789;
        public static final int ssdk_line_client_inavailable = 2131230790;
        public static final int ssdk_kakaotalk_client_inavailable = 2131230791;
        public static final int ssdk_kakaostory_client_inavailable = 2131230792;
        public static final int ssdk_whatsapp_client_inavailable = 2131230793;
        public static final int ssdk_baidutieba_client_inavailable = 2131230794;
        public static final int ssdk_laiwang_client_inavailable = 2131230795;
        public static final int ssdk_alipay_client_inavailable = 2131230796;
        public static final int ssdk_sinaweibo = 2131230797;
        public static final int ssdk_tencentweibo = 2131230798;
        public static final int ssdk_qzone = 2131230799;
        public static final int ssdk_wechat = 2131230800;
        public static final int ssdk_wechatmoments = 2131230801;
        public static final int ssdk_wechatfavorite = 2131230802;
        public static final int ssdk_facebook = 2131230803;
        public static final int ssdk_twitter = 2131230804;
        public static final int ssdk_renren = 2131230805;
        public static final int ssdk_kaixin = 2131230806;
        public static final int ssdk_email = 2131230807;
        public static final int ssdk_shortmessage = 2131230808;
        public static final int ssdk_sohumicroblog = 2131230809;
        public static final int ssdk_sohusuishenkan = 2131230810;
        public static final int ssdk_neteasemicroblog = 2131230811;
        public static final int ssdk_douban = 2131230812;
        public static final int ssdk_youdao = 2131230813;
        public static final int ssdk_evernote = 2131230814;
        public static final int ssdk_linkedin = 2131230815;
        public static final int ssdk_googleplus = 2131230816;
        public static final int ssdk_foursquare = 2131230817;
        public static final int ssdk_qq = 2131230818;
        public static final int ssdk_pinterest = 2131230819;
        public static final int ssdk_flickr = 2131230820;
        public static final int ssdk_tumblr = 2131230821;
        public static final int ssdk_dropbox = 2131230822;
        public static final int ssdk_vkontakte = 2131230823;
        public static final int ssdk_instagram = 2131230824;
        public static final int ssdk_yixin = 2131230825;
        public static final int ssdk_yixinmoments = 2131230826;
        public static final int ssdk_mingdao = 2131230827;
        public static final int ssdk_kakaotalk = 2131230828;
        public static final int ssdk_kakaostory = 2131230829;
        public static final int ssdk_line = 2131230830;
        public static final int ssdk_bluetooth = 2131230831;
        public static final int ssdk_whatsapp = 2131230832;
        public static final int ssdk_instapaper = 2131230834;
        public static final int ssdk_pocket = 2131230833;
        public static final int ssdk_instapaper_email = 2131230835;
        public static final int ssdk_instapaper_pwd = 2131230836;
        public static final int ssdk_instapaper_login = 2131230837;
        public static final int ssdk_instapaper_logining = 2131230838;
        public static final int ssdk_instapager_email_or_password_incorrect = 2131230839;
        public static final int ssdk_facebookmessenger = 2131230840;
        public static final int ssdk_baidutieba = 2131230841;
        public static final int ssdk_laiwang = 2131230842;
        public static final int ssdk_laiwangmoments = 2131230843;
        public static final int ssdk_oks_share_canceled = 2131230772;
        public static final int ssdk_oks_share = 2131230769;
        public static final int ssdk_oks_share_to = 2131230768;
        public static final int ssdk_share_to_baidutieba = 2131230845;
        public static final int ssdk_share_to_qzone = 2131230846;
        public static final int ssdk_share_to_qq = 2131230847;
        public static final int ssdk_mingdao_share_content = 2131230848;
        public static final int ssdk_share_to_mingdao = 2131230849;
        public static final int ssdk_share_to_qzone_default = 2131230850;
        public static final int ssdk_use_login_button = 2131230851;
    }

    public static final class style {

        public static final int AnimBottom = 2131296290;
        public static final int AnimFade = 2131296288;
        public static final int AnimFade2 = 2131296289;
        public static final int AnimHead = 2131296293;
        public static final int AnimTop = 2131296291;
        public static final int AnimTop2 = 2131296292;
        public static final int Anim_style = 2131296294;
        public static final int Anim_style2 = 2131296295;

        public static final int AppBaseTheme = 2131296281;
        public static final int AppTheme = 2131296282;

        public static final int Crop = 2131296275;
        public static final int Crop_ActionButton = 2131296277;
        public static final int Crop_ActionButtonText = 2131296278;
        public static final int Crop_ActionButtonText_Cancel = 2131296280;
        public static final int Crop_ActionButtonText_Done = 2131296279;
        public static final int Crop_DoneCancelBar = 2131296276;

        public static final int CustomDialog = 2131296283;
        public static final int CustomProgressDialog = 2131296284;
        public static final int Dialog = 2131296256;
        public static final int HeadScale = 2131296301;
        public static final int MyAlertDialog = 2131296298;
        public static final int MyDialogStyle = 2131296274;
        public static final int MyDialogStyleBottom = 2131296299;
        public static final int MyDialogStyleTop = 2131296300;

        public static final int NPWidget = 2131296270;
        public static final int NPWidget_Holo_Light_NumberPicker = 2131296273;
        public static final int NPWidget_Holo_NumberPicker = 2131296272;
        public static final int NPWidget_NumberPicker = 2131296271;

        public static final int SampleTheme = 2131296258;
        public static final int SampleTheme_Light = 2131296259;

        public static final int TextAppearance_Holo_CalendarViewWeekDayView = 2131296268;
        public static final int TextAppearance_Holo_Light_CalendarViewWeekDayView = 2131296269;
        public static final int TextAppearance_Small_CalendarViewWeekDayView = 2131296267;
        public static final int TextAppearance_TabPageIndicator = 2131296308;
        public static final int Theme_Dialog_Alert = 2131296257;
        public static final int Theme_PageIndicatorDefaults = 2131296306;

        public static final int Widget = 2131296263;
        public static final int Widget_CalendarView = 2131296264;
        public static final int Widget_DatePicker = 2131296260;
        public static final int Widget_Holo_CalendarView = 2131296265;
        public static final int Widget_Holo_DatePicker = 2131296261;
        public static final int Widget_Holo_Light_CalendarView = 2131296266;
        public static final int Widget_Holo_Light_DatePicker = 2131296262;
        public static final int Widget_IconPageIndicator = 2131296309;
        public static final int Widget_TabPageIndicator = 2131296307;

        public static final int bottom_line_edit_text_style = 2131296303;

        public static final int chat_content_date_style = 2131296285;
        public static final int chat_text_date_style = 2131296287;
        public static final int chat_text_name_style = 2131296286;

        public static final int devide_line_eee = 2131296302;
        public static final int dialog = 2131296304;

        public static final int horizontal_slide = 2131296296;
        public static final int nornal_style = 2131296297;
        public static final int wheelViewStyle = 2131296305;
    }

    public static final class styleable {
        public static final int[] CalendarView = {2130771977, 2130771978, 2130771979, 2130771980, 2130771981,
                2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989,
                2130771990};
        public static final int CalendarView_cv_firstDayOfWeek = 0;
        public static final int CalendarView_cv_showWeekNumber = 1;
        public static final int CalendarView_cv_minDate = 2;
        public static final int CalendarView_cv_maxDate = 3;
        public static final int CalendarView_cv_shownWeekCount = 4;
        public static final int CalendarView_cv_selectedWeekBackgroundColor = 5;
        public static final int CalendarView_cv_focusedMonthDateColor = 6;
        public static final int CalendarView_cv_unfocusedMonthDateColor = 7;
        public static final int CalendarView_cv_weekNumberColor = 8;
        public static final int CalendarView_cv_weekSeparatorLineColor = 9;
        public static final int CalendarView_cv_selectedDateVerticalBar = 10;
        public static final int CalendarView_cv_weekDayTextAppearance = 11;
        public static final int CalendarView_cv_dateTextAppearance = 12;
        public static final int CalendarView_cv_dividerHorizontal = 13;

        public static final int[] CirclePageIndicator = {16842948, 16842964, 2130772045, 2130772046, 2130772047,
                2130772048, 2130772049, 2130772058, 2130772060};
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_fillColor = 2;
        public static final int CirclePageIndicator_pageColor = 3;
        public static final int CirclePageIndicator_radius = 4;
        public static final int CirclePageIndicator_snap = 5;
        public static final int CirclePageIndicator_strokeColor = 6;
        public static final int CirclePageIndicator_centered = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;

        public static final int[] CropImageView = {2130772003, 2130772004, 2130772005};
        public static final int CropImageView_highlightColor = 0;
        public static final int CropImageView_showThirds = 1;
        public static final int CropImageView_showHandles = 2;

        public static final int[] DatePicker = {2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974,
                2130771975};
        @Deprecated
        public static final int DatePicker_dp_startYear = 0;
        @Deprecated
        public static final int DatePicker_dp_endYear = 1;
        public static final int DatePicker_dp_spinnersShown = 2;
        public static final int DatePicker_dp_calendarViewShown = 3;
        public static final int DatePicker_dp_minDate = 4;
        public static final int DatePicker_dp_maxDate = 5;
        public static final int DatePicker_dp_internalLayout = 6;

        public static final int[] Emojicon = {2130772006, 2130772007, 2130772008};
        public static final int Emojicon_emojiconSize = 0;
        public static final int Emojicon_emojiconTextStart = 1;
        public static final int Emojicon_emojiconTextLength = 2;

        public static final int[] JazzyViewPager = {2130772041, 2130772042, 2130772043, 2130772044};
        public static final int JazzyViewPager_style = 0;
        public static final int JazzyViewPager_fadeEnabled = 1;
        public static final int JazzyViewPager_outlineEnabled = 2;
        public static final int JazzyViewPager_outlineColor = 3;

        public static final int[] NumberPicker = {2130771992, 2130771993, 2130771994, 2130771995, 2130771996,
                2130771997, 2130771998, 2130771999, 2130772000, 2130772001};
        public static final int NumberPicker_solidColor = 0;
        public static final int NumberPicker_selectionDivider = 1;
        public static final int NumberPicker_selectionDividerHeight = 2;
        public static final int NumberPicker_selectionDividersDistance = 3;
        public static final int NumberPicker_internalMinHeight = 4;
        public static final int NumberPicker_internalMaxHeight = 5;
        public static final int NumberPicker_internalMinWidth = 6;
        public static final int NumberPicker_internalMaxWidth = 7;
        public static final int NumberPicker_internalLayout = 8;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;

        public static final int[] PullToRefresh = {2130772022, 2130772023, 2130772024, 2130772025, 2130772026,
                2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034,
                2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040};
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrDrawableBottom = 18;

        public static final int[] RoundedImageView = {2130772050, 2130772051};
        public static final int RoundedImageView_border_width = 0;
        public static final int RoundedImageView_border_color = 1;

        public static final int[] TextAppearanceCompatStyleable = {16842901};
        public static final int TextAppearanceCompatStyleable_android_textSize = 0;

        public static final int[] TitlePageIndicator = {16842901, 16842904, 16842964, 2130772059, 2130772062,
                2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070,
                2130772071, 2130772072};
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_selectedColor = 3;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;

        public static final int[] ViewPagerIndicator = {2130772052, 2130772053, 2130772054, 2130772055, 2130772056,
                2130772057};
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

        public static final int[] WheelView = {2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014,
                2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021};
        public static final int WheelView_normalTextColor = 0;
        public static final int WheelView_normalTextSize = 1;
        public static final int WheelView_selectedTextColor = 2;
        public static final int WheelView_selectedTextSize = 3;
        public static final int WheelView_unitHight = 4;
        public static final int WheelView_itemNumber = 5;
        public static final int WheelView_lineColor = 6;
        public static final int WheelView_bottomLineColor = 7;
        public static final int WheelView_lineHeight = 8;
        public static final int WheelView_firstLineAndSecondLineSpace = 9;
        public static final int WheelView_maskHight = 10;
        public static final int WheelView_noEmpty = 11;
        public static final int WheelView_isEnable = 12;
    }
}
