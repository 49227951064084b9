package com.calratix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int correct_answer = 0x7f010000;
        public static final int end_enter = 0x7f010001;
        public static final int end_exit = 0x7f010002;
        public static final int start_enter = 0x7f010003;
        public static final int start_exit = 0x7f010004;
        public static final int wrong_answer = 0x7f010005;
    }
    public static final class attr {
        /**  Custom attributes 
         */
        public static final int metaButtonBarButtonStyle=0x7f020000;
        public static final int metaButtonBarStyle=0x7f020001;
    }
    public static final class color {
        public static final int black_overlay=0x7f030000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
        public static final int textSize_11=0x7f040002;
        public static final int textSize_13=0x7f040003;
        public static final int textSize_15=0x7f040004;
        public static final int textSize_17=0x7f040005;
        public static final int textSize_19=0x7f040006;
        public static final int textSize_24=0x7f040007;
        public static final int textSize_28=0x7f040008;
        public static final int textSize_30=0x7f040009;
        public static final int textSize_34=0x7f04000a;
        public static final int textSize_43=0x7f04000b;
        public static final int textSize_5=0x7f04000c;
        public static final int width_0_5=0x7f04000d;
        public static final int width_100=0x7f04000e;
        public static final int width_119=0x7f04000f;
        public static final int width_12=0x7f040010;
        public static final int width_133=0x7f040011;
        public static final int width_16=0x7f040012;
        public static final int width_20=0x7f040013;
        public static final int width_21_5=0x7f040014;
        public static final int width_22_5=0x7f040015;
        public static final int width_23=0x7f040016;
        public static final int width_239=0x7f040017;
        public static final int width_243=0x7f040018;
        public static final int width_25=0x7f040019;
        public static final int width_251=0x7f04001a;
        public static final int width_29=0x7f04001b;
        public static final int width_31_5=0x7f04001c;
        public static final int width_32=0x7f04001d;
        public static final int width_338=0x7f04001e;
        public static final int width_34=0x7f04001f;
        public static final int width_35=0x7f040020;
        public static final int width_39=0x7f040021;
        public static final int width_40=0x7f040022;
        public static final int width_42=0x7f040023;
        public static final int width_42_5=0x7f040024;
        public static final int width_43_5=0x7f040025;
        public static final int width_44_5=0x7f040026;
        public static final int width_49_5=0x7f040027;
        public static final int width_5=0x7f040028;
        public static final int width_50=0x7f040029;
        public static final int width_60=0x7f04002a;
        public static final int width_60_5=0x7f04002b;
        public static final int width_7=0x7f04002c;
        public static final int width_71=0x7f04002d;
        public static final int width_73=0x7f04002e;
        public static final int width_73_5=0x7f04002f;
        public static final int width_75_5=0x7f040030;
        public static final int width_76_5=0x7f040031;
        public static final int width_80=0x7f040032;
        public static final int width_81=0x7f040033;
        public static final int width_84=0x7f040034;
        public static final int width_9=0x7f040035;
        public static final int width_minus_12=0x7f040036;
        public static final int width_minus_20=0x7f040037;
        public static final int width_minus_26=0x7f040038;
        public static final int width_minus_29=0x7f040039;
    }
    public static final class drawable {
        public static final int academy_txt=0x7f050000;
        public static final int auto_off_btn=0x7f050001;
        public static final int auto_on_btn=0x7f050002;
        public static final int baseline=0x7f050003;
        public static final int checkbox_selector=0x7f050004;
        public static final int checked=0x7f050005;
        public static final int close_btn=0x7f050006;
        public static final int closed_folder=0x7f050007;
        public static final int closed_folder2=0x7f050008;
        public static final int correct_answer_0=0x7f050009;
        public static final int correct_answer_1=0x7f05000a;
        public static final int correct_answer_2=0x7f05000b;
        public static final int correct_answer_3=0x7f05000c;
        public static final int correct_answer_4=0x7f05000d;
        public static final int correct_answer_5=0x7f05000e;
        public static final int eng_kor_btn=0x7f05000f;
        public static final int example_border=0x7f050010;
        public static final int example_border_padding=0x7f050011;
        public static final int header_title=0x7f050012;
        public static final int header_title2=0x7f050013;
        public static final int headphone_btn=0x7f050014;
        public static final int home_btn=0x7f050015;
        public static final int ic_launcher=0x7f050016;
        public static final int ic_launcher2=0x7f050017;
        public static final int id_txt=0x7f050018;
        public static final int list_bg=0x7f050019;
        public static final int list_header_animal=0x7f05001a;
        public static final int list_header_bg=0x7f05001b;
        public static final int list_header_border=0x7f05001c;
        public static final int list_middle=0x7f05001d;
        public static final int list_new=0x7f05001e;
        public static final int list_number=0x7f05001f;
        public static final int list_tail_bg=0x7f050020;
        public static final int login_bg=0x7f050021;
        public static final int login_bg_nologo=0x7f050022;
        public static final int login_btn=0x7f050023;
        public static final int login_txt=0x7f050024;
        /**  Top Header Logo 
         */
        public static final int logo=0x7f050025;
        public static final int menu_listen_btn=0x7f050026;
        public static final int menu_test_btn=0x7f050027;
        public static final int mytest_btn=0x7f050028;
        public static final int only_eng_btn=0x7f050029;
        public static final int opened_folder=0x7f05002a;
        public static final int other_test_btn=0x7f05002b;
        public static final int password_txt=0x7f05002c;
        public static final int pause_btn=0x7f05002d;
        public static final int question_count_bottom=0x7f05002e;
        public static final int question_count_top=0x7f05002f;
        public static final int repeat_btn=0x7f050030;
        public static final int restart_btn=0x7f050031;
        public static final int result_headphone_btn=0x7f050032;
        public static final int setting_btn=0x7f050033;
        public static final int stop_btn=0x7f050034;
        public static final int test_board_bg=0x7f050035;
        public static final int test_bottom_line=0x7f050036;
        public static final int test_menu_bg=0x7f050037;
        public static final int test_menu_bg_nologo=0x7f050038;
        /**  Finaltest Button 
         */
        public static final int test_result_btn=0x7f050039;
        public static final int test_skip_btn=0x7f05003a;
        public static final int test_skip_btn2=0x7f05003b;
        public static final int test_sub_btn1=0x7f05003c;
        public static final int test_sub_btn2=0x7f05003d;
        public static final int test_sub_btn3=0x7f05003e;
        public static final int test_sub_btn4=0x7f05003f;
        public static final int test_sub_btn5=0x7f050040;
        public static final int test_submenu_bg=0x7f050041;
        public static final int textfield=0x7f050042;
        /**  Writetest 
         */
        public static final int timer=0x7f050043;
        public static final int top_bg=0x7f050044;
        public static final int totaltest_btn=0x7f050045;
        public static final int unchecked=0x7f050046;
        public static final int wrong_answer_0=0x7f050047;
        public static final int wrong_answer_1=0x7f050048;
        public static final int wrong_answer_2=0x7f050049;
        public static final int wrong_answer_3=0x7f05004a;
        public static final int wrong_answer_4=0x7f05004b;
        public static final int wrong_answer_5=0x7f05004c;
        public static final int wrong_answer_6=0x7f05004d;
        public static final int wrong_answer_7=0x7f05004e;
        public static final int wrong_answer_8=0x7f05004f;
        public static final int wrong_word_test_btn=0x7f050050;
    }
    public static final class id {
        public static final int academy_txt=0x7f060000;
        public static final int action_settings=0x7f060001;
        public static final int answer=0x7f060002;
        public static final int answer_count=0x7f060003;
        public static final int answer_yn=0x7f060004;
        public static final int autoplay_off_btn=0x7f060005;
        public static final int autoplay_on_btn=0x7f060006;
        public static final int character=0x7f060007;
        public static final int checkBox=0x7f060008;
        public static final int check_answer=0x7f060009;
        public static final int choicelist1=0x7f06000a;
        public static final int choicelist2=0x7f06000b;
        public static final int choicelist3=0x7f06000c;
        public static final int choicelist4=0x7f06000d;
        public static final int choicelist5=0x7f06000e;
        public static final int close_btn=0x7f06000f;
        public static final int correct_answer=0x7f060010;
        public static final int date_textview=0x7f060011;
        public static final int eng_kor_btn=0x7f060012;
        public static final int example_index=0x7f060013;
        public static final int example_txt=0x7f060014;
        public static final int explain=0x7f060015;
        public static final int hangul_example=0x7f060016;
        public static final int help_text=0x7f060017;
        public static final int help_txt=0x7f060018;
        public static final int home_btn=0x7f060019;
        public static final int id_check=0x7f06001a;
        public static final int id_edit=0x7f06001b;
        public static final int id_txt=0x7f06001c;
        public static final int imageView=0x7f06001d;
        public static final int iv_image=0x7f06001e;
        public static final int list_header=0x7f06001f;
        public static final int list_name=0x7f060020;
        public static final int list_new=0x7f060021;
        public static final int list_number=0x7f060022;
        public static final int list_tail_bg=0x7f060023;
        public static final int login_btn=0x7f060024;
        public static final int login_txt=0x7f060025;
        public static final int logo_txt=0x7f060026;
        public static final int mark=0x7f060027;
        public static final int meanings=0x7f060028;
        public static final int menu_title=0x7f060029;
        public static final int mytest_btn=0x7f06002a;
        public static final int mytest_listview=0x7f06002b;
        public static final int mytest_title=0x7f06002c;
        public static final int other_test_btn=0x7f06002d;
        public static final int password_edit=0x7f06002e;
        public static final int password_txt=0x7f06002f;
        public static final int pause_btn=0x7f060030;
        public static final int phonics_chk=0x7f060031;
        public static final int progress_large=0x7f060032;
        public static final int pw_check=0x7f060033;
        public static final int question=0x7f060034;
        public static final int question_count=0x7f060035;
        public static final int question_count_textview=0x7f060036;
        public static final int question_date=0x7f060037;
        public static final int question_txt=0x7f060038;
        public static final int reg_dt=0x7f060039;
        public static final int repeat_times=0x7f06003a;
        public static final int replay_btn=0x7f06003b;
        public static final int reset_all=0x7f06003c;
        public static final int reset_one=0x7f06003d;
        public static final int restart_btn=0x7f06003e;
        public static final int result_btn=0x7f06003f;
        public static final int select_academy=0x7f060040;
        public static final int sequence_list=0x7f060041;
        public static final int setting_btn=0x7f060042;
        public static final int stop_btn=0x7f060043;
        public static final int submenu_btn1=0x7f060044;
        public static final int submenu_btn2=0x7f060045;
        public static final int submenu_btn3=0x7f060046;
        public static final int submenu_btn4=0x7f060047;
        public static final int submenu_btn5=0x7f060048;
        public static final int test_board=0x7f060049;
        public static final int test_name_textview=0x7f06004a;
        public static final int test_type=0x7f06004b;
        public static final int test_type_textview=0x7f06004c;
        public static final int test_type_txt=0x7f06004d;
        public static final int test_word1=0x7f06004e;
        public static final int test_word2=0x7f06004f;
        public static final int test_word3=0x7f060050;
        public static final int test_word4=0x7f060051;
        public static final int test_word5=0x7f060052;
        public static final int timer=0x7f060053;
        public static final int total_count=0x7f060054;
        public static final int total_count_txt=0x7f060055;
        public static final int totaltest_btn=0x7f060056;
        public static final int tv_child=0x7f060057;
        public static final int tv_group=0x7f060058;
        public static final int user_answer=0x7f060059;
        public static final int version=0x7f06005a;
        public static final int word=0x7f06005b;
        public static final int wordtest_title=0x7f06005c;
        public static final int worklisten_btn=0x7f06005d;
        public static final int worktest_btn=0x7f06005e;
        public static final int wrong_word_test_btn=0x7f06005f;
    }
    public static final class layout {
        public static final int activity_category=0x7f070000;
        public static final int activity_check_test=0x7f070001;
        public static final int activity_empty=0x7f070002;
        public static final int activity_englishtest=0x7f070003;
        public static final int activity_finaltest=0x7f070004;
        public static final int activity_listenrepeatly=0x7f070005;
        public static final int activity_loading=0x7f070006;
        public static final int activity_loading_nologo=0x7f070007;
        public static final int activity_login=0x7f070008;
        public static final int activity_login_nologo=0x7f070009;
        public static final int activity_main_app=0x7f07000a;
        public static final int activity_main_app_nologo=0x7f07000b;
        public static final int activity_main_web=0x7f07000c;
        public static final int activity_main_web_nologo=0x7f07000d;
        public static final int activity_multiplechoicetest=0x7f07000e;
        public static final int activity_mytest=0x7f07000f;
        public static final int activity_result=0x7f070010;
        public static final int activity_result_detail=0x7f070011;
        public static final int activity_sequencetest=0x7f070012;
        public static final int activity_submenu=0x7f070013;
        public static final int activity_wordtest=0x7f070014;
        public static final int activity_writetest=0x7f070015;
        public static final int category_list_row=0x7f070016;
        public static final int choice_row=0x7f070017;
        public static final int list_header=0x7f070018;
        public static final int list_header_category=0x7f070019;
        public static final int list_header_result=0x7f07001a;
        public static final int list_header_result_detail=0x7f07001b;
        public static final int list_middle=0x7f07001c;
        public static final int list_middle_result=0x7f07001d;
        public static final int list_middle_result_detail=0x7f07001e;
        public static final int menu_close=0x7f07001f;
        public static final int menu_other=0x7f070020;
        public static final int menu_play=0x7f070021;
        public static final int menu_top_test1=0x7f070022;
        public static final int menu_word=0x7f070023;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class raw {
        public static final int correct_answer=0x7f090000;
        public static final int fail=0x7f090001;
        public static final int success=0x7f090002;
        public static final int wrong_answer=0x7f090003;
    }
    public static final class string {
        public static final int academy_prom=0x7f0a0000;
        public static final int action_settings=0x7f0a0001;
        public static final int app_name=0x7f0a0002;
        public static final int choose_test_help=0x7f0a0003;
        public static final int choose_test_title=0x7f0a0004;
        public static final int dummy_button=0x7f0a0005;
        public static final int dummy_content=0x7f0a0006;
        public static final int find_means_help=0x7f0a0007;
        public static final int find_means_title=0x7f0a0008;
        public static final int find_word_help=0x7f0a0009;
        public static final int find_word_title=0x7f0a000a;
        public static final int hello_world=0x7f0a000b;
        public static final int no_academy_select=0x7f0a000c;
        public static final int puestion_count=0x7f0a000d;
        public static final int study_date=0x7f0a000e;
        public static final int test_name=0x7f0a000f;
        public static final int test_type=0x7f0a0010;
        public static final int title_activity_loading=0x7f0a0011;
    }
    public static final class style {
        /**  
        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    
            Theme customizations available in newer API levels can go in
            res/values-vXX/styles.xml, while customizations related to
            backward-compatibility can go here.
        
 Application theme. 
         */
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
        /**  vars for ButtonBar style theme 
 The base theme for the action bar button bar style. Styles that effect this will effect all views that are styled using metaButtonBarStyle and metaButtonBarButtonStyle (or buttonBarStyle and buttonBarButtonStyle if on API 11+) from the values-v11 folder. 
         */
        public static final int ButtonBar=0x7f0b0002;
        /**  The default button bar button style. 
         */
        public static final int ButtonBarButton=0x7f0b0003;
        /**  ActionBar styles 
         */
        public static final int FullscreenActionBarStyle=0x7f0b0004;
        public static final int FullscreenTheme=0x7f0b0005;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme={ 0x7f020000, 0x7f020001 };
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle=0;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle=1;
        public static final int[] FlowLayout={ 0x010100af };
        public static final int FlowLayout_android_gravity=0;
        public static final int[] FlowLayout_Layout={ 0x010100b3 };
        public static final int FlowLayout_Layout_android_layout_gravity=0;
    }
}
