package com.common.lib.nav_bar;

public final class R {
    public static final class color {
        public static final int background_tab_pressed=2131427338;
        public static final int background_window=2131427339;
        public static final int black=2131427342;
        public static final int blue=2131427343;
        public static final int blue02=2131427344;
        public static final int blue_for_button=2131427349;
        public static final int blue_press=2131427352;
        public static final int color_black_10=2131427368;
        public static final int color_black_20=2131427369;
        public static final int color_black_40=2131427370;
        public static final int color_black_45=2131427371;
        public static final int color_black_50=2131427372;
        public static final int color_black_60=2131427373;
        public static final int color_black_70=2131427374;
        public static final int color_white_10=2131427375;
        public static final int color_white_100=2131427376;
        public static final int color_white_20=2131427377;
        public static final int color_white_30=2131427378;
        public static final int color_white_40=2131427379;
        public static final int color_white_50=2131427380;
        public static final int color_white_60=2131427381;
        public static final int color_white_70=2131427382;
        public static final int common_background_color=2131427383;
        public static final int common_background_white=2131427384;
        public static final int common_black_3=2131427385;
        public static final int common_gary_b2b2b2=2131427386;
        public static final int common_group_background_color=2131427387;
        public static final int common_show_score=2131427388;
        public static final int common_sub_title_color=2131427389;
        public static final int common_text_content_color=2131427390;
        public static final int common_text_disable=2131427391;
        public static final int common_text_sub_content_color=2131427392;
        public static final int common_text_white=2131427393;
        public static final int common_title_color=2131427394;
        public static final int dialog_listpressedcolor=2131427398;
        public static final int gray=2131427405;
        public static final int green=2131427408;
        public static final int grey_light=2131427409;
        public static final int lightgrey=2131427415;
        public static final int nav_bar_background_color=2131427430;
        public static final int navbar_blue_default=2131427431;
        public static final int navbar_blue_pressed=2131427432;
        public static final int navbar_grey_light=2131427433;
        public static final int navbar_theme_transparent_color=2131427434;
        public static final int navbar_transparent=2131427435;
        public static final int navbar_transparent_10=2131427436;
        public static final int navbar_transparent_20=2131427437;
        public static final int navbar_white=2131427438;
        public static final int red=2131427452;
        public static final int red_for_score=2131427455;
        public static final int selectable_item_background_pressed_color=2131427462;
        public static final int text_color_8f8f8f=2131427472;
        public static final int theme_title_transparent_color=2131427476;
        public static final int title_blue_default=2131427477;
        public static final int title_blue_pressed=2131427478;
        public static final int transparent=2131427480;
        public static final int transparent_10=2131427481;
        public static final int transparent_20=2131427482;
        public static final int transparent_30=2131427483;
        public static final int transparent_80=2131427486;
        public static final int transparent_half=2131427487;
        public static final int transparent_semi=2131427488;
        public static final int white=2131427497;
    }
    public static final class dimen {
        public static final int navbar_config_prefDialogWidth=2131165262;
        public static final int navbar_size=2131165263;
    }
    public static final class drawable {
        public static final int icon_navbar_arrow=2130837680;
        public static final int icon_navbar_back=2130837681;
        public static final int icon_navbar_more_menu=2130837682;
        public static final int line_gray=2130837693;
        public static final int lotted_line_horizontal=2130837694;
        public static final int lotted_line_horizontal_repeat=2130837695;
        public static final int lotted_line_vertical=2130837696;
        public static final int lotted_line_vertical_repeat=2130837697;
        public static final int nav_bar_item_background=2130837698;
        public static final int nav_bar_item_background_for_blue=2130837699;
        public static final int nav_bar_item_image_background=2130837700;
        public static final int navbar_background=2130837701;
        public static final int navbar_list_menu_background=2130837702;
        public static final int navbar_list_menu_item_pressed_holo_light=2130837703;
        public static final int selectable_item_background=2130837715;
    }
    public static final class id {
        public static final int checkbox=2131492959;
        public static final int icon=2131492946;
        public static final int layout_nav_bar_action=2131493133;
        public static final int layout_nav_bar_custom=2131493139;
        public static final int layout_nav_bar_home=2131493134;
        public static final int layout_nav_bar_title_area=2131493136;
        public static final int nav_bar_action_visiable_item=2131493140;
        public static final int nav_bar_action_visiable_item_text=2131493141;
        public static final int nav_bar_icon=2131493135;
        public static final int nav_bar_subtitle=2131493138;
        public static final int nav_bar_title=2131493137;
        public static final int navbar_more_id=2131492870;
        public static final int radio=2131492961;
        public static final int show_filter_auto_newline_layout=2131492878;
        public static final int show_filter_label_text=2131492879;
        public static final int title=2131492947;
    }
    public static final class integer {
        public static final int config_activity_animation_duration=2131361795;
    }
    public static final class layout {
        public static final int layout_navbar=2130968639;
        public static final int layout_navbar_active_item=2130968640;
        public static final int layout_navbar_list_menu_item_checkbox=2130968641;
        public static final int layout_navbar_list_menu_item_icon=2130968642;
        public static final int layout_navbar_list_menu_item_radio=2130968643;
        public static final int layout_navbar_popup_menu_item_layout=2130968644;
    }
    public static final class mipmap {
        public static final int ic_launcher=2130903044;
    }
}
