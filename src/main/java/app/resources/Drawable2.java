/*
 * Provides a flat table of named int constants that other code refers to by name; there are no
 * methods and no state, and each field is a compile-time constant that javac copies into every
 * class that reads it, so changing a value here reaches those callers only after they are
 * recompiled too.
 */
package app.resources;

/**
 * Marked final, so it cannot be subclassed; it declares no constructor, so Java supplies a public
 * no-argument one, but every member is static and reading any of them needs no instance.
 */
public final class Drawable2 {
  /**
   * Fields are ordered by name, and their values rise strictly in that same order from this first
   * one, 0x7f080051, to the last, 0x7f0807d0; every value begins with 0x7f08. Because the values
   * never repeat, any two of these names can sit side by side as case labels in one switch without
   * a duplicate-label compile error.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080051;

  public static final int abc_action_bar_item_background_material = 0x7f080052;

  public static final int abc_btn_borderless_material = 0x7f080053;

  public static final int abc_btn_check_material = 0x7f080054;

  public static final int abc_btn_check_material_anim = 0x7f080055;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080056;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080057;

  public static final int abc_btn_colored_material = 0x7f080058;

  public static final int abc_btn_default_mtrl_shape = 0x7f080059;

  public static final int abc_btn_radio_material = 0x7f08005a;

  public static final int abc_btn_radio_material_anim = 0x7f08005b;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08005c;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08005d;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08005e;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08005f;

  public static final int abc_cab_background_internal_bg = 0x7f080060;

  public static final int abc_cab_background_top_material = 0x7f080061;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080062;

  public static final int abc_control_background_material = 0x7f080063;

  public static final int abc_dialog_material_background = 0x7f080064;

  public static final int abc_edit_text_material = 0x7f080065;

  public static final int abc_ic_ab_back_material = 0x7f080066;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080067;

  public static final int abc_ic_clear_material = 0x7f080068;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080069;

  public static final int abc_ic_go_search_api_material = 0x7f08006a;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08006b;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08006c;

  public static final int abc_ic_menu_overflow_material = 0x7f08006d;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08006e;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08006f;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080070;

  public static final int abc_ic_search_api_material = 0x7f080071;

  public static final int abc_ic_voice_search_api_material = 0x7f080072;

  public static final int abc_item_background_holo_dark = 0x7f080073;

  public static final int abc_item_background_holo_light = 0x7f080074;

  public static final int abc_list_divider_material = 0x7f080075;

  public static final int abc_list_divider_mtrl_alpha = 0x7f080076;

  public static final int abc_list_focused_holo = 0x7f080077;

  public static final int abc_list_longpressed_holo = 0x7f080078;

  public static final int abc_list_pressed_holo_dark = 0x7f080079;

  public static final int abc_list_pressed_holo_light = 0x7f08007a;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f08007b;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f08007c;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f08007d;

  public static final int abc_list_selector_disabled_holo_light = 0x7f08007e;

  public static final int abc_list_selector_holo_dark = 0x7f08007f;

  public static final int abc_list_selector_holo_light = 0x7f080080;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080081;

  public static final int abc_popup_background_mtrl_mult = 0x7f080082;

  public static final int abc_ratingbar_indicator_material = 0x7f080083;

  public static final int abc_ratingbar_material = 0x7f080084;

  public static final int abc_ratingbar_small_material = 0x7f080085;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080086;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080087;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080088;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080089;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f08008a;

  public static final int abc_seekbar_thumb_material = 0x7f08008b;

  public static final int abc_seekbar_tick_mark_material = 0x7f08008c;

  public static final int abc_seekbar_track_material = 0x7f08008d;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f08008e;

  public static final int abc_spinner_textfield_background_material = 0x7f08008f;

  public static final int abc_star_black_48dp = 0x7f080090;

  public static final int abc_star_half_black_48dp = 0x7f080091;

  public static final int abc_switch_thumb_material = 0x7f080092;

  public static final int abc_switch_track_mtrl_alpha = 0x7f080093;

  public static final int abc_tab_indicator_material = 0x7f080094;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080095;

  public static final int abc_text_cursor_material = 0x7f080096;

  public static final int abc_text_select_handle_left_mtrl = 0x7f080097;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f080098;

  public static final int abc_text_select_handle_right_mtrl = 0x7f080099;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f08009a;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f08009b;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08009c;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08009d;

  public static final int abc_textfield_search_material = 0x7f08009e;

  public static final int abc_vector_test = 0x7f08009f;

  public static final int action_button_bg = 0x7f0800a0;

  public static final int action_gray_button = 0x7f0800a1;

  /**
   * The run of consecutive values breaks here. The field above holds 0x7f0800a1 and this one holds
   * 0x7f0800a8, a step of 7 that skips six values. A constant therefore cannot be worked out by
   * adding an offset to its neighbour, so each one has to be read by its own name.
   */
  public static final int assist_background = 0x7f0800a8;

  public static final int baseline_remove_red_eye_black_18dp = 0x7f0800b5;

  public static final int bg_btn_saved_id = 0x7f0800bd;

  /**
   * Another break in the sequence: the field above holds 0x7f0800bd and this one holds 0x7f080122,
   * a step of 0x65 (101). None of the values in between is declared in this class.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f080122;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080123;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f080124;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080125;

  public static final int btn_radio_off_mtrl = 0x7f080127;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080128;

  public static final int btn_radio_on_mtrl = 0x7f080129;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08012a;

  public static final int btn_submit_otp = 0x7f08012c;

  public static final int button_brown = 0x7f080133;

  public static final int button_brown_disabled = 0x7f080134;

  public static final int button_grey = 0x7f080135;

  public static final int checked = 0x7f080137;

  public static final int checkmark_selected = 0x7f080138;

  public static final int custom_checkbox = 0x7f08016c;

  public static final int down_arrow_hide = 0x7f08017c;

  public static final int drop_shadow = 0x7f080180;

  /**
   * The largest jump in the table comes here, from 0x7f080180 on the field above to 0x7f080384, a
   * step of 0x204 (516). Code that compares these values should rely only on their order, not on
   * how far apart they are.
   */
  public static final int ic_arrow_down_24px = 0x7f080384;

  public static final int ic_arrow_up_24px = 0x7f080393;

  public static final int ic_assist_banner = 0x7f08039a;

  public static final int ic_checkbox_selected = 0x7f080421;

  public static final int ic_checkbox_unselected = 0x7f080422;

  public static final int ic_close_otp = 0x7f080432;

  public static final int ic_collapse_copy_2 = 0x7f08043c;

  public static final int ic_collapse_copy_3 = 0x7f08043d;

  public static final int ic_hide_passcode = 0x7f0804d8;

  public static final int ic_pause_black_24dp = 0x7f0805b2;

  public static final int ic_paytm_assist_revamp = 0x7f0805b4;

  public static final int ic_paytm_logo = 0x7f0805b5;

  public static final int ic_show_passcode = 0x7f080652;

  public static final int ic_slide_down_copy = 0x7f080655;

  public static final int ic_slide_up_copy = 0x7f080656;

  public static final int layout_progress_bg = 0x7f0806de;

  public static final int layout_shadow = 0x7f0806df;

  public static final int notification_action_background = 0x7f08073a;

  public static final int notification_bg = 0x7f08073b;

  public static final int notification_bg_low = 0x7f08073c;

  public static final int notification_bg_low_normal = 0x7f08073d;

  public static final int notification_bg_low_pressed = 0x7f08073e;

  public static final int notification_bg_normal = 0x7f08073f;

  public static final int notification_bg_normal_pressed = 0x7f080740;

  public static final int notification_icon_background = 0x7f080741;

  public static final int notification_template_icon_bg = 0x7f080743;

  public static final int notification_template_icon_low_bg = 0x7f080744;

  public static final int notification_tile_bg = 0x7f080745;

  public static final int notify_panel_notification_icon_bg = 0x7f080746;

  public static final int passcode_background = 0x7f08074a;

  public static final int paytm_assist = 0x7f08074c;

  public static final int paytm_assist_icon = 0x7f08074d;

  public static final int paytm_assist_logo = 0x7f08074e;

  public static final int progress_bar_states = 0x7f080751;

  public static final int tooltip_frame_dark = 0x7f0807c9;

  public static final int tooltip_frame_light = 0x7f0807ca;

  public static final int top_round_corner = 0x7f0807cb;

  public static final int unchecked = 0x7f0807ce;

  /**
   * Last and highest value in the table. A constant added after it keeps the rising order only if
   * its value is greater than 0x7f0807d0. Because callers hold copies of these values, they must
   * be rebuilt to see any change.
   */
  public static final int up_arrow_show = 0x7f0807d0;
}
