package cn.com.veltanix.mobile.hospital.ui;

public final class R {

	public static final class anim {
		public static final int autologin = 0x7f040000;

		public static final int fade = 0x7f040001;

		public static final int in_from_right = 0x7f040002;

		public static final int myprogress = 0x7f040003;

		public static final int out_to_left = 0x7f040004;

		public static final int slide_left_enter = 0x7f040005;

		public static final int slide_left_exit = 0x7f040006;

		public static final int slide_left_in = 0x7f040007;

		public static final int slide_left_out = 0x7f040008;

		public static final int slide_right_in = 0x7f040009;

		public static final int slide_right_out = 0x7f04000a;

		public static final int zoom_enter = 0x7f04000b;

		public static final int zoom_exit = 0x7f04000c;
	}

	public static final class attr {
	}

	public static final class color {
		public static final int business_desc = 0x7f060015;

		public static final int contents_text = 0x7f060017;

		public static final int encode_view = 0x7f060018;

		public static final int global_black = 0x7f060002;

		public static final int global_common_background = 0x7f060000;

		public static final int global_configs_corner_list_view_itemtitle_color = 0x7f060010;

		public static final int global_corner_list_view_background_color = 0x7f060009;

		public static final int global_corner_list_view_border_color = 0x7f060008;

		public static final int global_corner_list_view_select_end_color = 0x7f060007;

		public static final int global_corner_list_view_select_start_color = 0x7f060006;

		public static final int global_red = 0x7f060013;

		public static final int global_simple_doctorslist_bg_color = 0x7f06000f;

		public static final int global_simple_list_view_select_bg_end_color = 0x7f06000d;

		public static final int global_simple_list_view_select_bg_start_color = 0x7f06000c;

		public static final int global_simple_list_view_select_end_color = 0x7f06000b;

		public static final int global_simple_list_view_select_start_color = 0x7f06000a;

		public static final int global_simple_sectionslist_bg_color = 0x7f06000e;

		public static final int global_symptom_question_bg = 0x7f060011;

		public static final int global_tabDark = 0x7f060004;

		public static final int global_tabMedium = 0x7f060003;

		public static final int global_tabTransparent = 0x7f060005;

		public static final int global_title_unselect = 0x7f060012;

		public static final int global_transparent = 0x7f060014;

		public static final int global_white = 0x7f060001;

		public static final int help_button_view = 0x7f060019;

		public static final int help_view = 0x7f06001a;

		public static final int home_title = 0x7f060016;

		public static final int nav_floor_bg_color = 0x7f06002e;

		public static final int possible_result_points = 0x7f06001b;

		public static final int result_image_border = 0x7f06001c;

		public static final int result_minor_text = 0x7f06001d;

		public static final int result_points = 0x7f06001e;

		public static final int result_text = 0x7f06001f;

		public static final int result_view = 0x7f060020;

		public static final int sbc_header_text = 0x7f060021;

		public static final int sbc_header_view = 0x7f060022;

		public static final int sbc_layout_view = 0x7f060024;

		public static final int sbc_list_item = 0x7f060023;

		public static final int sbc_page_number_text = 0x7f060025;

		public static final int sbc_snippet_text = 0x7f060026;

		public static final int share_text = 0x7f060027;

		public static final int share_view = 0x7f060028;

		public static final int status_text = 0x7f06002a;

		public static final int status_view = 0x7f060029;

		public static final int user_accountNum_input_text = 0x7f060030;

		public static final int user_login_textcolor = 0x7f060032;

		public static final int user_password_input_text = 0x7f060031;

		public static final int user_regist_backcolor = 0x7f060034;

		public static final int user_regist_bg_color = 0x7f06002f;

		public static final int user_regist_textcolor = 0x7f060033;

		public static final int user_regist_tip = 0x7f060035;

		public static final int viewfinder_frame = 0x7f06002b;

		public static final int viewfinder_laser = 0x7f06002c;

		public static final int viewfinder_mask = 0x7f06002d;
	}

	public static final class dimen {
		public static final int ad_height = 0x7f070003;

		public static final int corner_radius = 0x7f070006;

		public static final int corner_radius_zero = 0x7f070007;

		public static final int menu_paddingTop = 0x7f070005;

		public static final int page_window_height = 0x7f070001;

		public static final int page_window_width = 0x7f070000;

		public static final int point_paddingTop = 0x7f070004;

		public static final int tab_space = 0x7f070009;

		public static final int tab_space_bottom_line = 0x7f07000b;

		public static final int tab_space_plus1 = 0x7f07000a;

		public static final int tab_space_top = 0x7f070008;

		public static final int tab_space_unselected_top = 0x7f07000c;

		public static final int yuhao = 0x7f070002;
	}

	public static final class drawable {
		public static final int alert_dialog_icon = 0x7f020000;

		public static final int alert_dialog_icon_aboutus = 0x7f020001;

		public static final int alert_dialog_icon_config = 0x7f020002;

		public static final int alert_dialog_icon_exit = 0x7f020003;

		public static final int alert_dialog_icon_goodat = 0x7f020004;

		public static final int alert_dialog_icon_login = 0x7f020005;

		public static final int autoloading = 0x7f020006;

		public static final int bt_back_select = 0x7f020007;

		public static final int bt_back_unselect = 0x7f020008;

		public static final int bt_home_page = 0x7f020009;

		public static final int bt_home_page_select = 0x7f02000a;

		public static final int bt_reflash = 0x7f02000b;

		public static final int bt_reflash_select = 0x7f02000c;

		public static final int btn_back_page = 0x7f02000d;

		public static final int btn_close = 0x7f02000e;

		public static final int btn_front_item = 0x7f02000f;

		public static final int btn_green = 0x7f020010;

		public static final int btn_guide_round = 0x7f020011;

		public static final int btn_home_page = 0x7f020012;

		public static final int btn_home_reflash = 0x7f020013;

		public static final int btn_home_regtype = 0x7f020014;

		public static final int btn_regcancel = 0x7f020015;

		public static final int btn_search_new = 0x7f020016;

		public static final int btn_sysmenu = 0x7f020017;

		public static final int btn_sysmenu_off = 0x7f020018;

		public static final int btn_sysmenu_on = 0x7f020019;

		public static final int btn_title_body = 0x7f02001a;

		public static final int btn_title_list = 0x7f02001b;

		public static final int btn_user = 0x7f02001c;

		public static final int center_tab_focus = 0x7f02001d;

		public static final int center_tab_indicator = 0x7f02001e;

		public static final int center_tab_press = 0x7f02001f;

		public static final int center_tab_selected = 0x7f020020;

		public static final int center_tab_unselected = 0x7f020021;

		public static final int choosetype_bg = 0x7f020022;

		public static final int comm_detail_dialog = 0x7f020023;

		public static final int comm_primg_gb = 0x7f020024;

		public static final int corner_list_view_round = 0x7f020025;

		public static final int corner_list_view_round_bottom = 0x7f020026;

		public static final int corner_list_view_round_top = 0x7f020027;

		public static final int corner_list_view_shape = 0x7f020028;

		public static final int corner_list_view_shape_bg_listview = 0x7f020029;

		public static final int default_text_color = 0x7f02002a;

		public static final int detail_type_bg = 0x7f02002b;

		public static final int detailhospital_addricon = 0x7f02002c;

		public static final int detailhospital_callicon = 0x7f02002d;

		public static final int detailhospital_lab_item_nor = 0x7f02002e;

		public static final int detailhospital_lab_item_press = 0x7f02002f;

		public static final int detailhospital_labitem_bg = 0x7f020030;

		public static final int dialog_body = 0x7f020031;

		public static final int dialog_button_pressed = 0x7f020032;

		public static final int dialog_button_selector = 0x7f020033;

		public static final int dialog_driver = 0x7f020034;

		public static final int divider = 0x7f020035;

		public static final int doctor_commend_bg = 0x7f020036;

		public static final int doctor_logo = 0x7f020037;

		public static final int doctordetail_hospital = 0x7f020038;

		public static final int edittext_search = 0x7f020039;

		public static final int gantanhao = 0x7f02003a;

		public static final int global_bg_guahao_list = 0x7f02003b;

		public static final int global_bg_guahao_used = 0x7f02003c;

		public static final int global_bg_list_buttom = 0x7f02003d;

		public static final int global_bg_list_center = 0x7f02003e;

		public static final int global_bg_list_top = 0x7f02003f;

		public static final int global_bg_menu_row = 0x7f020040;

		public static final int global_bg_search = 0x7f020041;

		public static final int global_bg_title = 0x7f020042;

		public static final int global_btn_close_off = 0x7f020043;

		public static final int global_btn_close_on = 0x7f020044;

		public static final int global_btn_expert_select = 0x7f020045;

		public static final int global_btn_expert_unselect = 0x7f020046;

		public static final int global_btn_login_press = 0x7f020047;

		public static final int global_btn_login_unpress = 0x7f020048;

		public static final int global_btn_search = 0x7f020049;

		public static final int global_checkoff = 0x7f02004a;

		public static final int global_checkon = 0x7f02004b;

		public static final int global_f_item_bg_select = 0x7f02004c;

		public static final int global_f_item_bg_unselect = 0x7f02004d;

		public static final int global_front_head = 0x7f02004e;

		public static final int global_guide_dot_black = 0x7f02004f;

		public static final int global_guide_dot_white = 0x7f020050;

		public static final int global_more = 0x7f020051;

		public static final int global_pulltorefresh_arrow = 0x7f020052;

		public static final int global_search_edit_bg = 0x7f020053;

		public static final int global_search_select = 0x7f020054;

		public static final int global_search_unselect = 0x7f020055;

		public static final int global_select_select = 0x7f020056;

		public static final int global_select_unselect = 0x7f020057;

		public static final int goodat_icon = 0x7f020058;

		public static final int hospital_photo = 0x7f020059;

		public static final int ic_launcher = 0x7f02005a;

		public static final int image_view_left_select = 0x7f02005b;

		public static final int image_view_left_unselect = 0x7f02005c;

		public static final int image_view_right_select = 0x7f02005d;

		public static final int image_view_right_unselect = 0x7f02005e;

		public static final int index_collection_logo = 0x7f02005f;

		public static final int index_collection_logo_pressed = 0x7f020060;

		public static final int index_collection_logo_unpressed = 0x7f020061;

		public static final int index_daozhen_jiantou = 0x7f020062;

		public static final int index_doctor_logo = 0x7f020063;

		public static final int index_doctor_logo_pressed = 0x7f020064;

		public static final int index_doctor_logo_unpressed = 0x7f020065;

		public static final int index_keshi_logo = 0x7f020066;

		public static final int index_keshi_logo_pressed = 0x7f020067;

		public static final int index_keshi_logo_unpressed = 0x7f020068;

		public static final int index_nearhos_logo = 0x7f020069;

		public static final int index_nearhos_logo_pressed = 0x7f02006a;

		public static final int index_nearhos_logo_unpressed = 0x7f02006b;

		public static final int index_personal_logo = 0x7f02006c;

		public static final int index_personal_logo_pressed = 0x7f02006d;

		public static final int index_personal_logo_unpressed = 0x7f02006e;

		public static final int index_reghistory_logo = 0x7f02006f;

		public static final int index_reghistory_logo_pressed = 0x7f020070;

		public static final int index_reghistory_logo_unpressed = 0x7f020071;

		public static final int main_ad1 = 0x7f020072;

		public static final int main_ad2 = 0x7f020073;

		public static final int main_front_hospital = 0x7f020074;

		public static final int memo_bg = 0x7f020075;

		public static final int menu_icon_aboutus = 0x7f020076;

		public static final int menu_icon_config = 0x7f020077;

		public static final int menu_icon_exit = 0x7f020078;

		public static final int nav_iconmarka = 0x7f020079;

		public static final int nav_iconmarka_big = 0x7f02007a;

		public static final int nav_map_ico_normal = 0x7f02007b;

		public static final int nav_map_ico_selected = 0x7f02007c;

		public static final int noinfo_backgroup = 0x7f02007d;

		public static final int paper = 0x7f02007e;

		public static final int popmenu_bg = 0x7f02007f;

		public static final int progress = 0x7f020080;

		public static final int progress_draw = 0x7f020081;

		public static final int pull_to_refresh_header_background = 0x7f020082;

		public static final int registered_driver = 0x7f020083;

		public static final int regtype = 0x7f020084;

		public static final int regtype_unpressed = 0x7f020085;

		public static final int repeat_line = 0x7f020086;

		public static final int report_checkfull_title = 0x7f020087;

		public static final int report_height = 0x7f020088;

		public static final int report_lower = 0x7f020089;

		public static final int report_moon = 0x7f02008a;

		public static final int report_sun = 0x7f02008b;

		public static final int report_two_code = 0x7f02008c;

		public static final int report_two_code_select = 0x7f02008d;

		public static final int report_two_code_unselect = 0x7f02008e;

		public static final int shadow = 0x7f02008f;

		public static final int shadow_right = 0x7f020090;

		public static final int simple_list_selector = 0x7f020091;

		public static final int simple_list_view_bg = 0x7f020092;

		public static final int simple_list_view_doctor_selector = 0x7f020093;

		public static final int simple_list_view_shape = 0x7f020094;

		public static final int soft_update = 0x7f020095;

		public static final int spinner_selector = 0x7f020096;

		public static final int splash = 0x7f020097;

		public static final int tab_focus = 0x7f020098;

		public static final int tab_indicator = 0x7f020099;

		public static final int tab_nav_map = 0x7f02009a;

		public static final int tab_press = 0x7f02009b;

		public static final int tab_selected = 0x7f02009c;

		public static final int tab_unselected = 0x7f02009d;

		public static final int total_bg = 0x7f02009e;

		public static final int user_info_all_bg = 0x7f02009f;

		public static final int user_info_bg_all = 0x7f0200a0;

		public static final int user_info_driver = 0x7f0200a1;

		public static final int user_info_photo = 0x7f0200a2;

		public static final int user_login_bg_select = 0x7f0200a3;

		public static final int user_login_bg_unselect = 0x7f0200a4;

		public static final int user_login_buttom_bg = 0x7f0200a5;

		public static final int user_login_in_button = 0x7f0200a6;

		public static final int user_login_input_bg = 0x7f0200a7;

		public static final int user_regesit_button = 0x7f0200a8;

		public static final int user_regesit_select = 0x7f0200a9;

		public static final int user_regesit_unselect = 0x7f0200aa;

		public static final int user_setting_select = 0x7f0200ab;

		public static final int user_setting_unselect = 0x7f0200ac;

		public static final int user_unlogin_bg = 0x7f0200ad;

		public static final int user_unlogin_bg_select = 0x7f0200ae;

		public static final int user_unlogin_selector = 0x7f0200af;

		public static final int yuyue_full_btn_nor = 0x7f0200b0;

		public static final int yuyue_quick_btn_nor = 0x7f0200b1;

		public static final int yuyue_tingzhen_btn_nor = 0x7f0200b2;

		public static final int press_blue = 0x7f0200b3;

		public static final int press_white = 0x7f0200b4;

		public static final int silver = 0x7f0200b5;
	}

	public static final class id {
		public static final int IdCardNo = 0x7f08004b;

		public static final int ScrollLayout = 0x7f080024;

		public static final int ScrollView = 0x7f08002a;

		public static final int addr_linly_hospitaldetail = 0x7f080035;

		public static final int address = 0x7f080043;

		public static final int addressinfo = 0x7f080067;

		public static final int alert_information = 0x7f080068;

		public static final int alert_password = 0x7f080069;

		public static final int auto_focus = 0x7f080000;

		public static final int autologin_probar_pro = 0x7f08002d;

		public static final int automaticLogin = 0x7f08005f;

		public static final int back = 0x7f08005b;

		public static final int bar = 0x7f080075;

		public static final int bottom_button2 = 0x7f080059;

		public static final int bottom_sep = 0x7f0800a8;

		public static final int cancel = 0x7f080082;

		public static final int checked_result = 0x7f08009a;

		public static final int choose_otherUserInfo = 0x7f08003f;

		public static final int confirm_password = 0x7f080058;

		public static final int content = 0x7f080047;

		public static final int content_sep = 0x7f0800a6;

		public static final int decode = 0x7f080001;

		public static final int decode_failed = 0x7f080002;

		public static final int decode_succeeded = 0x7f080003;

		public static final int detaildoc_goodat = 0x7f08001f;

		public static final int detaildoc_honor = 0x7f080020;

		public static final int detaildoc_intro = 0x7f08001e;

		public static final int detaildoctor_introduction_linly = 0x7f080012;

		public static final int detaildoctor_introduction_worktime = 0x7f08001d;

		public static final int detaildoctor_photo_img = 0x7f08000e;

		public static final int detailhospital_photo_img = 0x7f080032;

		public static final int detailhospital_totallab_fl = 0x7f080038;

		public static final int detailhospital_yuyue_fl = 0x7f08003b;

		public static final int doctor = 0x7f08004f;

		public static final int doctor_dec = 0x7f080092;

		public static final int doctor_goodat = 0x7f080016;

		public static final int doctor_hospital = 0x7f080014;

		public static final int doctor_name = 0x7f08000f;

		public static final int doctor_photo = 0x7f080091;

		public static final int doctor_photos = 0x7f080090;

		public static final int doctor_position = 0x7f080011;

		public static final int doctor_section = 0x7f080010;

		public static final int dong = 0x7f080019;

		public static final int dong2 = 0x7f08001a;

		public static final int dtitle = 0x7f0800a3;

		public static final int edit_commit = 0x7f08005a;

		public static final int encode_failed = 0x7f080004;

		public static final int encode_succeeded = 0x7f080005;

		public static final int floor_button = 0x7f080085;

		public static final int fontpage_buttom = 0x7f08002c;

		public static final int front_bar = 0x7f080023;

		public static final int gb = 0x7f08000c;

		public static final int getVCode = 0x7f080070;

		public static final int goodat_frame_detaildoctor = 0x7f080015;

		public static final int hospital = 0x7f08004d;

		public static final int hospital_address = 0x7f080036;

		public static final int hospital_detail_title = 0x7f08002f;

		public static final int hospital_frame_detaildoctor = 0x7f080013;

		public static final int hospital_grade = 0x7f080034;

		public static final int hospital_name = 0x7f080033;

		public static final int hospital_phone = 0x7f080037;

		public static final int hospital_totalintro = 0x7f08003a;

		public static final int hospital_totalintro_detail = 0x7f080039;

		public static final int icon = 0x7f0800b2;

		public static final int idCard = 0x7f08006e;

		public static final int id_card = 0x7f080042;

		public static final int idcardinfo = 0x7f080066;

		public static final int image_telephone1 = 0x7f080025;

		public static final int image_telephone2 = 0x7f080026;

		public static final int image_telephone3 = 0x7f080027;

		public static final int image_telephone4 = 0x7f080028;

		public static final int img = 0x7f08000d;

		public static final int info_reset = 0x7f080045;

		public static final int intro_tv_detailhospital = 0x7f080030;

		public static final int introduction_scro_detailhospital = 0x7f080031;

		public static final int item_name = 0x7f080099;

		public static final int item_rightimg = 0x7f08008f;

		public static final int item_title = 0x7f08008e;

		public static final int launch_product_query = 0x7f080006;

		public static final int leftmenu_titleLayout = 0x7f0800b3;

		public static final int llayout = 0x7f080029;

		public static final int loadmore_btn = 0x7f0800a2;

		public static final int loadmore_loadtip_tv = 0x7f0800a1;

		public static final int loadmore_probar_pro = 0x7f0800a0;

		public static final int loadmore_text = 0x7f08009f;

		public static final int login_name = 0x7f080040;

		public static final int manual_input = 0x7f080081;

		public static final int manual_open = 0x7f080080;

		public static final int message = 0x7f0800a5;

		public static final int mobileFhone = 0x7f08006f;

		public static final int myListView = 0x7f08003c;

		public static final int negativeButton = 0x7f0800a9;

		public static final int noinfo_linly = 0x7f080021;

		public static final int noinfotip_tv = 0x7f080022;

		public static final int nomorl = 0x7f08006b;

		public static final int old_password = 0x7f080054;

		public static final int openclose = 0x7f080018;

		public static final int password = 0x7f08005d;

		public static final int password_reset = 0x7f080062;

		public static final int phone = 0x7f080049;

		public static final int photo = 0x7f080063;

		public static final int positiveButton = 0x7f0800a7;

		public static final int preview_view = 0x7f08007e;

		public static final int probar_pb = 0x7f0800ab;

		public static final int progressBar2 = 0x7f08009e;

		public static final int progress_linely = 0x7f0800aa;

		public static final int pull_to_refresh_image = 0x7f0800ae;

		public static final int pull_to_refresh_progress = 0x7f0800ad;

		public static final int pull_to_refresh_text = 0x7f0800af;

		public static final int pull_to_refresh_updated_at = 0x7f0800b0;

		public static final int pwd = 0x7f08006c;

		public static final int quit = 0x7f080007;

		public static final int real = 0x7f080064;

		public static final int realName = 0x7f08006d;

		public static final int real_name = 0x7f080041;

		public static final int reference_value = 0x7f08009b;

		public static final int reflash = 0x7f080076;

		public static final int regLinear = 0x7f08008b;

		public static final int register = 0x7f080074;

		public static final int register_commit = 0x7f080046;

		public static final int register_doctor = 0x7f080095;

		public static final int register_hospital = 0x7f080093;

		public static final int register_no = 0x7f080097;

		public static final int register_section = 0x7f080094;

		public static final int register_state = 0x7f080098;

		public static final int register_time = 0x7f080096;

		public static final int registration = 0x7f080061;

		public static final int reglist = 0x7f08007a;

		public static final int regtip = 0x7f080078;

		public static final int regtype = 0x7f080077;

		public static final int relativeLayout1 = 0x7f08008d;

		public static final int rememberPD = 0x7f08005e;

		public static final int resent = 0x7f080073;

		public static final int reset_phoneNum = 0x7f08007c;

		public static final int reset_userName = 0x7f08007b;

		public static final int resetpassword_confirm = 0x7f08007d;

		public static final int restart_preview = 0x7f080008;

		public static final int return_scan_result = 0x7f080009;

		public static final int scrollview = 0x7f08002b;

		public static final int search = 0x7f080088;

		public static final int searchButton = 0x7f08008a;

		public static final int search_book_contents_failed = 0x7f08000a;

		public static final int search_book_contents_succeeded = 0x7f08000b;

		public static final int search_edit = 0x7f080089;

		public static final int section = 0x7f08004e;

		public static final int sendtip = 0x7f080071;

		public static final int set_password = 0x7f080056;

		public static final int set_password_text1 = 0x7f080053;

		public static final int set_password_text2 = 0x7f080055;

		public static final int set_password_text3 = 0x7f080057;

		public static final int sex = 0x7f08004a;

		public static final int sideBar = 0x7f08003e;

		public static final int sign_in = 0x7f080060;

		public static final int small_list = 0x7f08008c;

		public static final int sure = 0x7f080050;

		public static final int tback = 0x7f080084;

		public static final int tbar = 0x7f08003d;

		public static final int tel = 0x7f080044;

		public static final int telephone = 0x7f080065;

		public static final int textView = 0x7f08009d;

		public static final int time = 0x7f08004c;

		public static final int tip = 0x7f080079;

		public static final int tip_tv = 0x7f0800ac;

		public static final int title = 0x7f08005c;

		public static final int title_button1 = 0x7f080086;

		public static final int title_button2 = 0x7f080087;

		public static final int title_sep = 0x7f0800a4;

		public static final int txtResult = 0x7f080083;

		public static final int unit = 0x7f08009c;

		public static final int update = 0x7f080051;

		public static final int update_progress = 0x7f0800b1;

		public static final int userName = 0x7f080048;

		public static final int user_info_detail = 0x7f080052;

		public static final int user_order_number = 0x7f08006a;

		public static final int user_login = 0x7f08002e;

		public static final int vCode = 0x7f080072;

		public static final int viewfinder_view = 0x7f08007f;

		public static final int workS = 0x7f08001c;

		public static final int worktimeview_detaildoctor = 0x7f080017;

		public static final int worktimeview_detaildoctor30 = 0x7f08001b;
	}

	public static final class layout {
		public static final int activity_comm_imageviewer = 0x7f030000;

		public static final int activity_doctor_detail = 0x7f030001;

		public static final int activity_doctor_detail_new = 0x7f030002;

		public static final int activity_doctor_goodat = 0x7f030003;

		public static final int activity_doctor_list = 0x7f030004;

		public static final int activity_doctor_sectionslist = 0x7f030005;

		public static final int activity_home = 0x7f030006;

		public static final int activity_hospital_detail = 0x7f030007;

		public static final int activity_hospital_info = 0x7f030008;

		public static final int activity_hospital_list = 0x7f030009;

		public static final int activity_illness_sectionslist = 0x7f03000a;

		public static final int activity_registered = 0x7f03000b;

		public static final int activity_registered_sure = 0x7f03000c;

		public static final int activity_regselecttime = 0x7f03000d;

		public static final int activity_splash = 0x7f03000e;

		public static final int activity_sys_configs = 0x7f03000f;

		public static final int activity_user_alterpassword = 0x7f030010;

		public static final int activity_user_completeinformation = 0x7f030011;

		public static final int activity_user_login = 0x7f030012;

		public static final int activity_user_personalinformation = 0x7f030013;

		public static final int activity_user_reg = 0x7f030014;

		public static final int activity_user_reg_sure = 0x7f030015;

		public static final int activity_user_registeredhistory = 0x7f030016;

		public static final int activity_user_resetpassword = 0x7f030017;

		public static final int activity_zxing_capture = 0x7f030018;

		public static final int common_back_noreflashtitle = 0x7f030019;

		public static final int common_back_title = 0x7f03001a;

		public static final int common_body_list_title = 0x7f03001b;

		public static final int common_logined_title = 0x7f03001c;

		public static final int common_search = 0x7f03001d;

		public static final int common_title = 0x7f03001e;

		public static final int common_title_reghis = 0x7f03001f;

		public static final int list_view_style_body = 0x7f030020;

		public static final int list_view_style_doctors = 0x7f030021;

		public static final int list_view_style_myregister = 0x7f030022;

		public static final int list_view_style_regtime = 0x7f030023;

		public static final int list_view_style_report = 0x7f030024;

		public static final int list_view_style_sections = 0x7f030025;

		public static final int list_view_style_small = 0x7f030026;

		public static final int listview_row = 0x7f030027;

		public static final int load = 0x7f030028;

		public static final int loadingmore_listview = 0x7f030029;

		public static final int loadmore = 0x7f03002a;

		public static final int my_dialog = 0x7f03002b;

		public static final int popup_regtype = 0x7f03002c;

		public static final int progress_linely = 0x7f03002d;

		public static final int pull_to_refresh_header = 0x7f03002e;

		public static final int softupdate_progress = 0x7f03002f;

		public static final int tab_indicator = 0x7f030030;

		public static final int userinfohislist = 0x7f030031;

		public static final int view_leftmenu = 0x7f030032;
	}

	public static final class raw {
		public static final int beep = 0x7f050000;
	}

	public static final class string {
		public static final int app_name = 0x7f090000;

		public static final int app_title = 0x7f090001;

		public static final int configs_aboutus = 0x7f090009;

		public static final int configs_exitsystem = 0x7f09000a;

		public static final int configs_title = 0x7f090008;

		public static final int dialog_alert_dialog_cancel = 0x7f09000f;

		public static final int dialog_alert_dialog_ok = 0x7f09000e;

		public static final int dialog_dialog1_msg = 0x7f09000c;

		public static final int dialog_dialog1_title = 0x7f09000b;

		public static final int dialog_dialog2_title = 0x7f09000d;

		public static final int doctor_infor_title = 0x7f090012;

		public static final int doctor_list_title = 0x7f090011;

		public static final int doctor_sections_list_title = 0x7f090010;

		public static final int hospital_sections_list_title = 0x7f090013;

		public static final int illness_list_title = 0x7f090014;

		public static final int loadmore = 0x7f090041;

		public static final int more = 0x7f090015;

		public static final int ok_label = 0x7f090040;

		public static final int please_input = 0x7f090002;

		public static final int pull_to_refresh_pull_label = 0x7f090004;

		public static final int pull_to_refresh_refreshing_label = 0x7f090006;

		public static final int pull_to_refresh_release_label = 0x7f090005;

		public static final int pull_to_refresh_tap_label = 0x7f090007;

		public static final int registered_detail_title = 0x7f090017;

		public static final int registered_history_tip = 0x7f09001a;

		public static final int registered_surereginfo_title = 0x7f090018;

		public static final int registered_sureuserinfo_title = 0x7f090019;

		public static final int registered_title = 0x7f090016;

		public static final int report = 0x7f09003f;

		public static final int report_title = 0x7f09003e;

		public static final int soft_update_cancel = 0x7f09003d;

		public static final int soft_update_info = 0x7f090039;

		public static final int soft_update_later = 0x7f09003b;

		public static final int soft_update_no = 0x7f090037;

		public static final int soft_update_title = 0x7f090038;

		public static final int soft_update_updatebtn = 0x7f09003a;

		public static final int soft_updating = 0x7f09003c;

		public static final int user_CSNY = 0x7f09002b;

		public static final int user_DZ = 0x7f090030;

		public static final int user_DZYX = 0x7f090032;

		public static final int user_GDDH = 0x7f09002d;

		public static final int user_MM = 0x7f090024;

		public static final int user_NAN = 0x7f09002a;

		public static final int user_NV = 0x7f090029;

		public static final int user_SFZH = 0x7f090027;

		public static final int user_SJHM = 0x7f09002e;

		public static final int user_XB = 0x7f090028;

		public static final int user_XM = 0x7f090026;

		public static final int user_YB = 0x7f090031;

		public static final int user_YHM = 0x7f090025;

		public static final int user_YLKH = 0x7f09002c;

		public static final int user_accountNum = 0x7f09001e;

		public static final int user_alertPassword = 0x7f090035;

		public static final int user_automaticLogin = 0x7f09001d;

		public static final int user_completeInformation = 0x7f090034;

		public static final int user_error_nologin = 0x7f090003;

		public static final int user_forgetPassword = 0x7f090020;

		public static final int user_password = 0x7f09001f;

		public static final int user_personalInformation = 0x7f090033;

		public static final int user_registerLogin = 0x7f090022;

		public static final int user_registerName = 0x7f090023;

		public static final int user_registeredHistory = 0x7f090036;

		public static final int user_rememberPassword = 0x7f09001c;

		public static final int user_resetPassword = 0x7f090021;

		public static final int user_reset_SJHM = 0x7f09002f;
		public static final int user_usersLogin = 0x7f09001b;
	}

	public static final class style {
		public static final int DetailItem = 0x7f0a0007;

		public static final int Dialog = 0x7f0a0009;

		public static final int DialogLabel_Type1 = 0x7f0a0002;

		public static final int Theme_Translucent = 0x7f0a0001;

		public static final int Theme_app_theme = 0x7f0a0000;

		public static final int dialog_custome_title = 0x7f0a000c;

		public static final int layout_common_color = 0x7f0a0004;

		public static final int layout_full = 0x7f0a0003;

		public static final int letterNavStyle = 0x7f0a0008;

		public static final int text_black = 0x7f0a000a;

		public static final int text_black_big = 0x7f0a000d;

		public static final int text_black_mid = 0x7f0a000b;

		public static final int title = 0x7f0a0005;

		public static final int triangle = 0x7f0a0006;
	}
}
