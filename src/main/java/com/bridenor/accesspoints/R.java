package com.bridenor.accesspoints;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int mapoptions_array=0x7f0a0001;
        public static final int type_array=0x7f0a0000;
    }
    public static final class attr {
        /**  Specifies an ad size. May be one of the sizes defined in
 com.google.android.gms.ads.AdSize (e.g. "BANNER", "SMART_BANNER",
 "FULL_BANNER", and so on).
 @attr name android:adSize
         */
        public static final int adSize=0x7f010000;
        /**  Specifies one or more ad sizes. The value "SMART_BANNER"
 signifies a smart ad size. The list of valid ad sizes is the set of values
 defined in com.google.android.gms.ads.AdSize.
 @attr name android:adSizes
         */
        public static final int adSizes=0x7f010001;
        /**  The AdMob ad unit ID to use in an AdView. This should be in the format:
 "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY".
 @attr name android:adUnitId
         */
        public static final int adUnitId=0x7f010002;
        /**  Specifies the initial bearing for the camera. The bearing, or heading, is the compass direction
        that the camera is pointing, measured in degrees clockwise from north.
        @attr name android:cameraBearing
        */
        public static final int cameraBearing=0x7f010004;
        /**  Specifies the initial latitude and longitude hinting at the initial position of the camera.
        @attr name android:cameraTargetLat
        */
        public static final int cameraTargetLat=0x7f010005;
        /** 
        @attr name android:cameraTargetLng
        */
        public static final int cameraTargetLng=0x7f010006;
        /**  Specifies the angle of the camera from the nadir (directly below), in degrees. The allowed
        range of values is 0 to 90 degrees.
        @attr name android:cameraTilt
        */
        public static final int cameraTilt=0x7f010007;
        /**  Specifies the initial zoom level camera.
        @attr name android:cameraZoom
        */
        public static final int cameraZoom=0x7f010008;
        /**  Specifies the Google Maps API Android type of map to be used.
        @attr name android:mapType
        */
        public static final int mapType=0x7f010003;
        /**  Specifies whether the compass should be enabled. 
        @attr name android:uiCompass
        */
        public static final int uiCompass=0x7f010009;
        /**  Specifies whether rotate gestures should be enabled. Default is true.
        @attr name android:uiRotateGestures
        */
        public static final int uiRotateGestures=0x7f01000a;
        /**  Specifies whether scrolling gestures should be enabled. Default is true.
        @attr name android:uiScrollGestures
        */
        public static final int uiScrollGestures=0x7f01000b;
        /**  Specifies whether tilt gestures should be enabled. Default is true.
        @attr name android:uiTiltGestures
        */
        public static final int uiTiltGestures=0x7f01000c;
        /**  Specifies whether the zoom controls should be displayed.
        @attr name android:uiZoomControls
        */
        public static final int uiZoomControls=0x7f01000d;
        /**  Specifies whether zooming gestures should be enabled. Default is true.
        @attr name android:uiZoomGestures
        */
        public static final int uiZoomGestures=0x7f01000e;
        /**  Specifies whether view lifecycle should be used
        @attr name android:useViewLifecycle
        */
        public static final int useViewLifecycle=0x7f01000f;
        /**  Specifies whether the map should be placed on top of the view hierarchy
        @attr name android:zOrderOnTop
        */
        public static final int zOrderOnTop=0x7f010010;
    }
    public static final class color {
        public static final int backgroundDarkGrey=0x7f04000d;
        public static final int backgroundGrey=0x7f04000c;
        public static final int backgroundListGrey=0x7f04000e;
        public static final int black=0x7f040014;
        public static final int blue=0x7f040013;
        public static final int buttonSyncTextDarkGrey=0x7f040010;
        public static final int buttonTextGrey=0x7f04000f;
        public static final int common_action_bar_splitter=0x7f040009;
        public static final int common_signin_btn_dark_text_default=0x7f040000;
        public static final int common_signin_btn_dark_text_disabled=0x7f040002;
        public static final int common_signin_btn_dark_text_focused=0x7f040003;
        public static final int common_signin_btn_dark_text_pressed=0x7f040001;
        public static final int common_signin_btn_default_background=0x7f040008;
        public static final int common_signin_btn_light_text_default=0x7f040004;
        public static final int common_signin_btn_light_text_disabled=0x7f040006;
        public static final int common_signin_btn_light_text_focused=0x7f040007;
        public static final int common_signin_btn_light_text_pressed=0x7f040005;
        public static final int common_signin_btn_text_dark=0x7f04001a;
        public static final int common_signin_btn_text_light=0x7f04001b;
        public static final int findButtonTextLight=0x7f04000b;
        public static final int hintgrey=0x7f040015;
        public static final int ios_grey=0x7f040018;
        public static final int bridenor_orange=0x7f040019;
        public static final int red=0x7f040012;
        public static final int tabBackgroundGrey=0x7f040011;
        public static final int textGrey=0x7f04000a;
        public static final int textorange=0x7f040016;
        public static final int white=0x7f040017;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int account=0x7f020000;
        public static final int arrow=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int bg_blur=0x7f020003;
        public static final int bottombarbg=0x7f020004;
        public static final int button_background=0x7f020005;
        public static final int calculator=0x7f020006;
        public static final int calculatorselected=0x7f020007;
        public static final int common_signin_btn_icon_dark=0x7f020008;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020009;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02000a;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f02000b;
        public static final int common_signin_btn_icon_disabled_light=0x7f02000c;
        public static final int common_signin_btn_icon_focus_dark=0x7f02000d;
        public static final int common_signin_btn_icon_focus_light=0x7f02000e;
        public static final int common_signin_btn_icon_light=0x7f02000f;
        public static final int common_signin_btn_icon_normal_dark=0x7f020010;
        public static final int common_signin_btn_icon_normal_light=0x7f020011;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020012;
        public static final int common_signin_btn_icon_pressed_light=0x7f020013;
        public static final int common_signin_btn_text_dark=0x7f020014;
        public static final int common_signin_btn_text_disabled_dark=0x7f020015;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020016;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020017;
        public static final int common_signin_btn_text_disabled_light=0x7f020018;
        public static final int common_signin_btn_text_focus_dark=0x7f020019;
        public static final int common_signin_btn_text_focus_light=0x7f02001a;
        public static final int common_signin_btn_text_light=0x7f02001b;
        public static final int common_signin_btn_text_normal_dark=0x7f02001c;
        public static final int common_signin_btn_text_normal_light=0x7f02001d;
        public static final int common_signin_btn_text_pressed_dark=0x7f02001e;
        public static final int common_signin_btn_text_pressed_light=0x7f02001f;
        public static final int directionsarrow=0x7f020020;
        public static final int donebutton=0x7f020021;
        public static final int download_button_gradient=0x7f020022;
        public static final int findnearmebutton=0x7f020023;
        public static final int gear=0x7f020024;
        public static final int greenpolo=0x7f020025;
        public static final int greybutton=0x7f020026;
        public static final int ic_action_search=0x7f020027;
        public static final int ic_launcher=0x7f020028;
        public static final int ic_plusone_medium_off_client=0x7f020029;
        public static final int ic_plusone_small_off_client=0x7f02002a;
        public static final int ic_plusone_standard_off_client=0x7f02002b;
        public static final int ic_plusone_tall_off_client=0x7f02002c;
        public static final int icon=0x7f02002d;
        public static final int input=0x7f02002e;
        public static final int list_selector=0x7f02002f;
        public static final int logopic=0x7f020030;
        public static final int polo=0x7f020031;
        public static final int repeat_background=0x7f020032;
        public static final int save=0x7f020033;
        public static final int search=0x7f020034;
        public static final int searchicon=0x7f020035;
        public static final int searchselected=0x7f020036;
        public static final int seperator=0x7f020037;
        public static final int settings=0x7f020038;
        public static final int settingsselected=0x7f020039;
        public static final int syncbuttongreen=0x7f02003a;
        public static final int syncbuttongrey=0x7f02003b;
        public static final int tab_background_selector=0x7f02003c;
        public static final int tab_bg_selected=0x7f02003d;
        public static final int tab_bg_unselected=0x7f02003e;
        public static final int tab_button_calculator=0x7f02003f;
        public static final int tab_button_search=0x7f020040;
        public static final int tab_button_settings=0x7f020041;
        public static final int tab_gradient=0x7f020042;
        public static final int title_border_gradient=0x7f020043;
        public static final int title_listborder_gradient=0x7f020044;
        public static final int update_button_gradient=0x7f020045;
        public static final int wheel_bg=0x7f020046;
        public static final int wheel_val=0x7f020047;
    }
    public static final class id {
        public static final int TextView01=0x7f050044;
        public static final int TextView02=0x7f050045;
        public static final int TextView90=0x7f05003e;
        public static final int action_settings=0x7f050094;
        public static final int button1=0x7f05007e;
        public static final int button2=0x7f05007f;
        public static final int button_refine_searchButton=0x7f05001b;
        public static final int button_title_directions=0x7f050087;
        public static final int button_title_right=0x7f050086;
        public static final int calc_clear_button=0x7f05005a;
        public static final int calc_maximum_speed_textview=0x7f050054;
        public static final int calc_resultView=0x7f050051;
        public static final int calc_sighting_distance_textview=0x7f050058;
        public static final int calc_spinner_detail=0x7f050050;
        public static final int calc_spinner_main=0x7f05004f;
        public static final int calc_sum_button=0x7f050059;
        public static final int calc_super=0x7f050034;
        public static final int calc_textview_container=0x7f050052;
        public static final int calc_time_textview=0x7f050056;
        public static final int chainsEdit=0x7f05003f;
        public static final int clearButton=0x7f05004c;
        public static final int directions_expand=0x7f050023;
        public static final int directions_header=0x7f050024;
        public static final int directions_list=0x7f050025;
        public static final int directions_list_layout=0x7f050022;
        public static final int directions_map=0x7f050021;
        public static final int directions_save=0x7f050095;
        public static final int distanceText=0x7f05008e;
        public static final int downloadButton=0x7f05006b;
        public static final int downloadProgressLayout=0x7f050069;
        public static final int editText1=0x7f05001e;
        public static final int editText2=0x7f05001f;
        public static final int editTextComapnyPostCode=0x7f050077;
        public static final int editTextCompanyAddress=0x7f050075;
        public static final int editTextCompanyName=0x7f05007d;
        public static final int editTextEmailAddress=0x7f050079;
        public static final int editTextFName=0x7f05006d;
        public static final int editTextJob=0x7f050070;
        public static final int editTextPhoneNumber=0x7f05007b;
        public static final int editText_refine_endmiles=0x7f05001a;
        public static final int editText_refine_startmiles=0x7f050018;
        public static final int elrDist=0x7f05008a;
        public static final int elrLength=0x7f05008b;
        public static final int elrListView=0x7f050027;
        public static final int elrName=0x7f050089;
        public static final int elrTitle=0x7f050088;
        public static final int email=0x7f05002d;
        public static final int fCompany=0x7f050073;
        public static final int fCompanyDetail=0x7f050074;
        public static final int fCompanyPostCodeSeperator=0x7f050076;
        public static final int fCompanySeperator=0x7f050072;
        public static final int fEmailAddress=0x7f050078;
        public static final int fJob=0x7f05006f;
        public static final int fJobSeperator=0x7f050071;
        public static final int fName=0x7f05006c;
        public static final int fNameSeperator=0x7f05006e;
        public static final int fPhoneNumberSeperator=0x7f05007c;
        public static final int fTelephoneNumber=0x7f05007a;
        public static final int greenpoloView=0x7f050092;
        public static final int hybrid=0x7f050004;
        public static final int imageIcon=0x7f050082;
        public static final int linearBG1=0x7f05005e;
        public static final int linearBG2=0x7f05005f;
        public static final int linearBGCenter=0x7f050060;
        public static final int linearBGCenter2=0x7f050061;
        public static final int linearLayout=0x7f050080;
        public static final int linearLayout1=0x7f05004e;
        public static final int listRelativeView=0x7f05008f;
        public static final int listView1=0x7f05006a;
        public static final int location=0x7f05008d;
        public static final int login=0x7f05002f;
        public static final int login_form=0x7f05002b;
        public static final int login_logo_image=0x7f05002c;
        public static final int login_progress_spin=0x7f050029;
        public static final int login_status=0x7f050028;
        public static final int login_status_message=0x7f05002a;
        public static final int login_register_link=0x7f050031;
        public static final int logoimageView=0x7f050066;
        public static final int logoimageViewSplash=0x7f050081;
        public static final int logout_menu_option=0x7f050096;
        public static final int map=0x7f050005;
        public static final int mapDetails_ScrollView=0x7f050006;
        public static final int mapDetails_centerMarker=0x7f050008;
        public static final int mapDetails_imageView_arrow=0x7f050007;
        public static final int mapDetails_linearlayout=0x7f050009;
        public static final int mapDetails_textView=0x7f05000b;
        public static final int mapDetails_textView2=0x7f05000d;
        public static final int mapDetails_title_textView=0x7f05000a;
        public static final int mapDetails_title_textView2=0x7f05000c;
        public static final int mapLarge=0x7f050012;
        public static final int maximum_speed_layout=0x7f050053;
        public static final int menu_forgot_password=0x7f050093;
        public static final int new_calc=0x7f05004d;
        public static final int none=0x7f050000;
        public static final int normal=0x7f050001;
        public static final int password=0x7f05002e;
        public static final int pointTitle=0x7f05008c;
        public static final int pointsList=0x7f050010;
        public static final int poloView=0x7f050091;
        public static final int progressBar1=0x7f050032;
        public static final int rangeInput=0x7f050063;
        public static final int refineLayout=0x7f050014;
        public static final int satellite=0x7f050002;
        public static final int searchBox=0x7f050065;
        public static final int searchButton=0x7f050062;
        public static final int searchLayout=0x7f050026;
        public static final int sightingDistance=0x7f050049;
        public static final int sighting_distance_layout=0x7f050057;
        public static final int sign_in_button=0x7f050030;
        public static final int speedEdit=0x7f050047;
        public static final int spinner_refine_type=0x7f050016;
        public static final int spinner_title_right=0x7f050084;
        public static final int swap_calc=0x7f050085;
        public static final int tab1=0x7f050035;
        public static final int tab1_listmap=0x7f05000f;
        public static final int tab2=0x7f05005b;
        public static final int tab2_listmap=0x7f050011;
        public static final int tab3=0x7f050067;
        public static final int tab3_listrefine=0x7f050013;
        public static final int tabOneUpdatesAvailable=0x7f050036;
        public static final int tabOneUpdatesAvailableButton=0x7f050037;
        public static final int tabTwoUpdatesAvailable=0x7f05005c;
        public static final int tabTwoUpdatesAvailableButton=0x7f05005d;
        public static final int tabhost=0x7f050033;
        public static final int tabhost_listmap=0x7f05000e;
        public static final int tableLayout=0x7f05001c;
        public static final int tableRow1=0x7f05001d;
        public static final int tableRow2=0x7f050020;
        public static final int tableRow3=0x7f050038;
        public static final int tableRow4=0x7f050041;
        public static final int tableRow5=0x7f05003a;
        public static final int tableRow6=0x7f050043;
        public static final int tableRow7=0x7f050048;
        public static final int tableRow8=0x7f05004b;
        public static final int tableRowline1=0x7f050040;
        public static final int tableRowline2=0x7f05004a;
        public static final int tabthree_linearLayout=0x7f050068;
        public static final int terrain=0x7f050003;
        public static final int textView1=0x7f050064;
        public static final int textView2=0x7f050039;
        public static final int textView3=0x7f050042;
        public static final int textView4=0x7f05003b;
        public static final int textView5=0x7f05003c;
        public static final int textView_refine_endmiles=0x7f050019;
        public static final int textView_refine_startmiles=0x7f050017;
        public static final int textView_refine_type=0x7f050015;
        public static final int timeEdit=0x7f050046;
        public static final int time_layout=0x7f050055;
        public static final int titleView=0x7f050090;
        public static final int title_text=0x7f050083;
        public static final int yardsEdit=0x7f05003d;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f070000;
    }
    public static final class layout {
        public static final int activity_access_point_details=0x7f030000;
        public static final int activity_access_point_list=0x7f030001;
        public static final int activity_calculator=0x7f030002;
        public static final int activity_directions=0x7f030003;
        public static final int activity_elrsearch=0x7f030004;
        public static final int activity_login=0x7f030005;
        public static final int activity_main=0x7f030006;
        public static final int activity_register=0x7f030007;
        public static final int activity_settings=0x7f030008;
        public static final int activity_sighting_distance_calculator=0x7f030009;
        public static final int activity_splash_screen=0x7f03000a;
        public static final int activity_title=0x7f03000b;
        public static final int elr_cell=0x7f03000c;
        public static final int point_cell=0x7f03000d;
        public static final int region_cell=0x7f03000e;
        public static final int spinner_layout=0x7f03000f;
    }
    public static final class menu {
        public static final int activity_access_point_details=0x7f0b0000;
        public static final int activity_access_point_list=0x7f0b0001;
        public static final int activity_calculator=0x7f0b0002;
        public static final int activity_elrsearch=0x7f0b0003;
        public static final int activity_login=0x7f0b0004;
        public static final int activity_main=0x7f0b0005;
        public static final int activity_settings=0x7f0b0006;
        public static final int directions=0x7f0b0007;
        public static final int menu=0x7f0b0008;
        public static final int register=0x7f0b0009;
        public static final int sighting_distance_calculator=0x7f0b000a;
        public static final int splash_screen=0x7f0b000b;
    }
    public static final class string {
        public static final int action_settings=0x7f060039;
        public static final int action_sign_in_register=0x7f06003e;
        public static final int action_sign_in_short=0x7f06003f;
        public static final int app_name=0x7f06001b;
        public static final int auth_client_needs_enabling_title=0x7f060015;
        public static final int auth_client_needs_installation_title=0x7f060016;
        public static final int auth_client_needs_update_title=0x7f060017;
        public static final int auth_client_play_services_err_notification_msg=0x7f060018;
        public static final int auth_client_requested_by_msg=0x7f060019;
        public static final int auth_client_using_bad_version_title=0x7f060014;
        public static final int chains_distance_label=0x7f060023;
        public static final int clear_button_text=0x7f060030;
        public static final int common_google_play_services_enable_button=0x7f060006;
        public static final int common_google_play_services_enable_text=0x7f060005;
        public static final int common_google_play_services_enable_title=0x7f060004;
        public static final int common_google_play_services_install_button=0x7f060003;
        public static final int common_google_play_services_install_text_phone=0x7f060001;
        public static final int common_google_play_services_install_text_tablet=0x7f060002;
        public static final int common_google_play_services_install_title=0x7f060000;
        public static final int common_google_play_services_invalid_account_text=0x7f06000c;
        public static final int common_google_play_services_invalid_account_title=0x7f06000b;
        public static final int common_google_play_services_network_error_text=0x7f06000a;
        public static final int common_google_play_services_network_error_title=0x7f060009;
        public static final int common_google_play_services_unknown_issue=0x7f06000d;
        public static final int common_google_play_services_unsupported_date_text=0x7f060010;
        public static final int common_google_play_services_unsupported_text=0x7f06000f;
        public static final int common_google_play_services_unsupported_title=0x7f06000e;
        public static final int common_google_play_services_update_button=0x7f060011;
        public static final int common_google_play_services_update_text=0x7f060008;
        public static final int common_google_play_services_update_title=0x7f060007;
        public static final int common_signin_button_text=0x7f060012;
        public static final int common_signin_button_text_long=0x7f060013;
        public static final int default_0=0x7f06002f;
        public static final int default_00=0x7f06002e;
        public static final int distance_placeholder=0x7f060029;
        public static final int download_button_label=0x7f060024;
        public static final int downloading_text=0x7f060035;
        public static final int elr_placeholder=0x7f06001f;
        public static final int end_mileage=0x7f060032;
        public static final int error_field_required=0x7f060045;
        public static final int error_incorrect_password=0x7f060044;
        public static final int error_invalid_email=0x7f060042;
        public static final int error_invalid_password=0x7f060043;
        public static final int find_button_label=0x7f06001d;
        public static final int hello_world=0x7f06003a;
        public static final int location_client_powered_by_google=0x7f06001a;
        public static final int login_progress_signing_in=0x7f060041;
        public static final int measurement_title_label=0x7f060021;
        public static final int menu_forgot_password=0x7f060040;
        public static final int prompt_email=0x7f06003c;
        public static final int prompt_password=0x7f06003d;
        public static final int range_label=0x7f06001e;
        public static final int refine_search=0x7f060031;
        public static final int refine_type=0x7f060034;
        public static final int register_text=0x7f060037;
        public static final int required_distance=0x7f06002d;
        public static final int sighting_title_label=0x7f060020;
        public static final int start_mileage=0x7f060033;
        public static final int title_activity_access_point_details=0x7f060027;
        public static final int title_activity_access_point_details_all=0x7f060028;
        public static final int title_activity_access_point_list=0x7f060026;
        public static final int title_activity_elrsearch=0x7f060025;
        public static final int title_activity_login=0x7f06003b;
        public static final int title_activity_main=0x7f06001c;
        public static final int title_activity_splash_screen=0x7f060038;
        public static final int title_max_speed=0x7f06002b;
        public static final int title_warning_time=0x7f06002a;
        public static final int toast_speed_warning=0x7f06002c;
        public static final int upload_text=0x7f060036;
        public static final int yards_distance_label=0x7f060022;
    }
    public static final class style {
        public static final int CustomTheme=0x7f080000;
        public static final int AppBaseTheme=0x7f080001;
        public static final int AppTheme=0x7f080002;
        public static final int LoginFormContainer=0x7f080003;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #AdsAttrs_adSize com.bridenor.accesspoints:adSize}</code></td><td> Specifies an ad size.</td></tr>
       <tr><td><code>{@link #AdsAttrs_adSizes com.bridenor.accesspoints:adSizes}</code></td><td> Specifies one or more ad sizes.</td></tr>
       <tr><td><code>{@link #AdsAttrs_adUnitId com.bridenor.accesspoints:adUnitId}</code></td><td> The AdMob ad unit ID to use in an AdView.</td></tr>
       </table>
       @see #AdsAttrs_adSize
       @see #AdsAttrs_adSizes
       @see #AdsAttrs_adUnitId
     */
        public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001, 0x7f010002 };
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.


          <p>May be one of the ad sizes defined in com.google.android.gms.ads.AdSize (e.g.
          "BANNER", "SMART_BANNER", "FULL_BANNER", and so on).
        
          @attr name android:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.


          <p>"SMART_BANNER" signifies a smart ad size. The list of valid ad
          sizes are the values defined in com.google.android.gms.ads.AdSize (excluding 'INVALID').
        
          @attr name android:adSizes
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.


          <p>This should be in the format: "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY".
        
          @attr name android:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a MapAttrs.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #MapAttrs_cameraBearing com.bridenor.accesspoints:cameraBearing}</code></td><td> Specifies the initial bearing for the camera.</td></tr>
       <tr><td><code>{@link #MapAttrs_cameraTargetLat com.bridenor.accesspoints:cameraTargetLat}</code></td><td> Specifies the initial latitude and longitude hinting at the initial position of the camera.</td></tr>
       <tr><td><code>{@link #MapAttrs_cameraTargetLng com.bridenor.accesspoints:cameraTargetLng}</code></td><td></td></tr>
       <tr><td><code>{@link #MapAttrs_cameraTilt com.bridenor.accesspoints:cameraTilt}</code></td><td> Specifies the angle of the camera from the nadir (directly below), in degrees.</td></tr>
       <tr><td><code>{@link #MapAttrs_cameraZoom com.bridenor.accesspoints:cameraZoom}</code></td><td> Specifies the initial zoom level camera.</td></tr>
       <tr><td><code>{@link #MapAttrs_mapType com.bridenor.accesspoints:mapType}</code></td><td> Specifies the Google Maps API Android type of map to be used.</td></tr>
       <tr><td><code>{@link #MapAttrs_uiCompass com.bridenor.accesspoints:uiCompass}</code></td><td> Specifies whether the compass should be enabled.</td></tr>
       <tr><td><code>{@link #MapAttrs_uiRotateGestures com.bridenor.accesspoints:uiRotateGestures}</code></td><td> Specifies whether rotate gestures should be enabled.</td></tr>
       <tr><td><code>{@link #MapAttrs_uiScrollGestures com.bridenor.accesspoints:uiScrollGestures}</code></td><td> Specifies whether scrolling gestures should be enabled.</td></tr>
       <tr><td><code>{@link #MapAttrs_uiTiltGestures com.bridenor.accesspoints:uiTiltGestures}</code></td><td> Specifies whether tilt gestures should be enabled.</td></tr>
       <tr><td><code>{@link #MapAttrs_uiZoomControls com.bridenor.accesspoints:uiZoomControls}</code></td><td> Specifies whether the zoom controls should be displayed.</td></tr>
       <tr><td><code>{@link #MapAttrs_uiZoomGestures com.bridenor.accesspoints:uiZoomGestures}</code></td><td> Specifies whether zooming gestures should be enabled.</td></tr>
       <tr><td><code>{@link #MapAttrs_useViewLifecycle com.bridenor.accesspoints:useViewLifecycle}</code></td><td> Specifies whether view lifecycle should be used</td></tr>
       <tr><td><code>{@link #MapAttrs_zOrderOnTop com.bridenor.accesspoints:zOrderOnTop}</code></td><td> Specifies whether the map should be placed on top of the view hierarchy</td></tr>
       </table>
       @see #MapAttrs_cameraBearing
       @see #MapAttrs_cameraTargetLat
       @see #MapAttrs_cameraTargetLng
       @see #MapAttrs_cameraTilt
       @see #MapAttrs_cameraZoom
       @see #MapAttrs_mapType
       @see #MapAttrs_uiCompass
       @see #MapAttrs_uiRotateGestures
       @see #MapAttrs_uiScrollGestures
       @see #MapAttrs_uiTiltGestures
       @see #MapAttrs_uiZoomControls
       @see #MapAttrs_uiZoomGestures
       @see #MapAttrs_useViewLifecycle
       @see #MapAttrs_zOrderOnTop
     */
        public static final int[] MapAttrs = { 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010 };
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.



        
          @attr name android:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.



        
          @attr name android:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.

        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.



        
          @attr name android:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.



        
          @attr name android:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.

        
          @attr name android:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        
          @attr name android:uiCompass
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        
          @attr name android:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        
          @attr name android:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        
          @attr name android:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        
          @attr name android:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        
          @attr name android:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        
          @attr name android:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.bridenor.accesspoints.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        
          @attr name android:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
