/*
 * Defines a fixed table of named int constants and nothing else: there are no methods, no mutable
 * state and no required call order. Every field is public, static and final with a literal
 * initializer, so it is a compile-time constant. The Java compiler copies such values into each
 * class that uses them instead of reading this class at run time. If a value here is edited,
 * callers compiled earlier keep the old number until they are rebuilt.
 */
package androidx.appcompat;

/**
 * The class is final and holds only static fields, so no subclass can add members and no instance
 * is needed to read a value. The values rise strictly from top to bottom. That keeps every value
 * in this class distinct, so no two names compare equal.
 */
public final class R$dimen {
    /**
     * This is the smallest value in the class. From here each field is exactly one more than the
     * field before it, up to 2131165263 at the end of this run, so the first 78 fields cover
     * 2131165186 through 2131165263 with no holes. Each value is a constant expression, so it can
     * serve as a switch case label. Two equal labels in one switch would not compile, which is one
     * concrete reason the values must stay distinct.
     */
    public static final int abc_action_bar_content_inset_material = 2131165186;
    public static final int abc_action_bar_content_inset_with_nav = 2131165187;
    public static final int abc_action_bar_default_height_material = 2131165188;
    public static final int abc_action_bar_default_padding_end_material = 2131165189;
    public static final int abc_action_bar_default_padding_start_material = 2131165190;
    public static final int abc_action_bar_elevation_material = 2131165191;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165192;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165193;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165194;
    public static final int abc_action_bar_stacked_max_height = 2131165195;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165196;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165197;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165198;
    public static final int abc_action_button_min_height_material = 2131165199;
    public static final int abc_action_button_min_width_material = 2131165200;
    public static final int abc_action_button_min_width_overflow_material = 2131165201;
    public static final int abc_alert_dialog_button_bar_height = 2131165202;
    public static final int abc_alert_dialog_button_dimen = 2131165203;
    public static final int abc_button_inset_horizontal_material = 2131165204;
    public static final int abc_button_inset_vertical_material = 2131165205;
    public static final int abc_button_padding_horizontal_material = 2131165206;
    public static final int abc_button_padding_vertical_material = 2131165207;
    public static final int abc_cascading_menus_min_smallest_width = 2131165208;
    public static final int abc_config_prefDialogWidth = 2131165209;
    public static final int abc_control_corner_material = 2131165210;
    public static final int abc_control_inset_material = 2131165211;
    public static final int abc_control_padding_material = 2131165212;
    public static final int abc_dialog_corner_radius_material = 2131165213;
    public static final int abc_dialog_fixed_height_major = 2131165214;
    public static final int abc_dialog_fixed_height_minor = 2131165215;
    public static final int abc_dialog_fixed_width_major = 2131165216;
    public static final int abc_dialog_fixed_width_minor = 2131165217;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165218;
    public static final int abc_dialog_list_padding_top_no_title = 2131165219;
    public static final int abc_dialog_min_width_major = 2131165220;
    public static final int abc_dialog_min_width_minor = 2131165221;
    public static final int abc_dialog_padding_material = 2131165222;
    public static final int abc_dialog_padding_top_material = 2131165223;
    public static final int abc_dialog_title_divider_material = 2131165224;
    /**
     * This field is an int like every other one here. Nothing in this class turns it into a
     * fraction. Code reading it gets exactly the literal below, whatever the name suggests.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165225;
    public static final int abc_disabled_alpha_material_light = 2131165226;
    public static final int abc_dropdownitem_icon_width = 2131165227;
    public static final int abc_dropdownitem_text_padding_left = 2131165228;
    public static final int abc_dropdownitem_text_padding_right = 2131165229;
    public static final int abc_edit_text_inset_bottom_material = 2131165230;
    public static final int abc_edit_text_inset_horizontal_material = 2131165231;
    public static final int abc_edit_text_inset_top_material = 2131165232;
    public static final int abc_floating_window_z = 2131165233;
    public static final int abc_list_item_height_large_material = 2131165234;
    public static final int abc_list_item_height_material = 2131165235;
    public static final int abc_list_item_height_small_material = 2131165236;
    public static final int abc_list_item_padding_horizontal_material = 2131165237;
    public static final int abc_panel_menu_list_width = 2131165238;
    public static final int abc_progress_bar_height_material = 2131165239;
    public static final int abc_search_view_preferred_height = 2131165240;
    public static final int abc_search_view_preferred_width = 2131165241;
    public static final int abc_seekbar_track_background_height_material = 2131165242;
    public static final int abc_seekbar_track_progress_height_material = 2131165243;
    public static final int abc_select_dialog_padding_start_material = 2131165244;
    public static final int abc_switch_padding = 2131165245;
    public static final int abc_text_size_body_1_material = 2131165246;
    public static final int abc_text_size_body_2_material = 2131165247;
    public static final int abc_text_size_button_material = 2131165248;
    public static final int abc_text_size_caption_material = 2131165249;
    public static final int abc_text_size_display_1_material = 2131165250;
    public static final int abc_text_size_display_2_material = 2131165251;
    public static final int abc_text_size_display_3_material = 2131165252;
    public static final int abc_text_size_display_4_material = 2131165253;
    public static final int abc_text_size_headline_material = 2131165254;
    public static final int abc_text_size_large_material = 2131165255;
    public static final int abc_text_size_medium_material = 2131165256;
    public static final int abc_text_size_menu_header_material = 2131165257;
    public static final int abc_text_size_menu_material = 2131165258;
    public static final int abc_text_size_small_material = 2131165259;
    public static final int abc_text_size_subhead_material = 2131165260;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165261;
    public static final int abc_text_size_title_material = 2131165262;
    public static final int abc_text_size_title_material_toolbar = 2131165263;
    /**
     * The run breaks here: the value jumps from 2131165263 to 2131165271. The seven values
     * 2131165264 through 2131165270 belong to no field in this class, so a lookup by value in that
     * range finds no name. The next seven fields then step by one again, up to 2131165277.
     */
    public static final int compat_button_inset_horizontal_material = 2131165271;
    public static final int compat_button_inset_vertical_material = 2131165272;
    public static final int compat_button_padding_horizontal_material = 2131165273;
    public static final int compat_button_padding_vertical_material = 2131165274;
    public static final int compat_control_corner_material = 2131165275;
    public static final int compat_notification_large_icon_max_height = 2131165276;
    public static final int compat_notification_large_icon_max_width = 2131165277;
    /**
     * This is the second break: the value jumps from 2131165277 to 2131165326, skipping 48 values.
     * Only this field and the next one, 2131165326 and 2131165327, sit in this short run.
     */
    public static final int disabled_alpha_material_dark = 2131165326;
    public static final int disabled_alpha_material_light = 2131165327;
    /**
     * This is the third break: the value jumps from 2131165327 to 2131165359, skipping 31 values.
     * The seven fields that follow run by one from 2131165359 to 2131165365.
     */
    public static final int highlight_alpha_material_colored = 2131165359;
    public static final int highlight_alpha_material_dark = 2131165360;
    public static final int highlight_alpha_material_light = 2131165361;
    public static final int hint_alpha_material_dark = 2131165362;
    public static final int hint_alpha_material_light = 2131165363;
    public static final int hint_pressed_alpha_material_dark = 2131165364;
    public static final int hint_pressed_alpha_material_light = 2131165365;
    /**
     * This is the largest break in the class: the value jumps from 2131165365 to 2131165540,
     * skipping 174 values. The fifteen fields from here step by one through 2131165554.
     */
    public static final int notification_action_icon_size = 2131165540;
    public static final int notification_action_text_size = 2131165541;
    public static final int notification_big_circle_margin = 2131165542;
    public static final int notification_content_margin_start = 2131165543;
    public static final int notification_large_icon_height = 2131165544;
    public static final int notification_large_icon_width = 2131165545;
    public static final int notification_main_column_padding_top = 2131165546;
    public static final int notification_media_narrow_margin = 2131165547;
    public static final int notification_right_icon_size = 2131165548;
    public static final int notification_right_side_padding_top = 2131165549;
    public static final int notification_small_icon_background_padding = 2131165550;
    public static final int notification_small_icon_size_as_large = 2131165551;
    public static final int notification_subtext_size = 2131165552;
    public static final int notification_top_pad = 2131165553;
    public static final int notification_top_pad_large_text = 2131165554;
    /**
     * This is the last break: the value jumps from 2131165554 to 2131165572, skipping 17 values.
     * The eight fields in this final run step by one.
     */
    public static final int tooltip_corner_radius = 2131165572;
    public static final int tooltip_horizontal_padding = 2131165573;
    public static final int tooltip_margin = 2131165574;
    public static final int tooltip_precise_anchor_extra_offset = 2131165575;
    public static final int tooltip_precise_anchor_threshold = 2131165576;
    public static final int tooltip_vertical_padding = 2131165577;
    public static final int tooltip_y_offset_non_touch = 2131165578;
    /**
     * This is the largest value in the class. The range from 2131165186 to 2131165579 spans 394
     * values, and 117 fields use them, leaving 277 unused across the five breaks. Since the whole
     * list ascends, a new field placed in order must take a value between its neighbours. Reusing
     * a value would break the distinctness rule.
     */
    public static final int tooltip_y_offset_touch = 2131165579;
}
