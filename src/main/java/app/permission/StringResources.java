package app.permission;

import androidx.annotation.StringRes;

/**
 * String resource ids held as plain ints. getString and getText throw Resources.NotFoundException
 * if the resources hold no string with that id.
 */
final public class StringResources {
    /**
     * Initialized in their declarations, these are compile-time constants, so users get the value
     * inlined and must be recompiled when it changes.
     */
    public static final @StringRes
    int abc_action_bar_home_description = 2131886102;
@StringRes
    public static final int abc_action_bar_up_description = 2131886103;
@StringRes
    public static final int abc_action_menu_overflow_description = 2131886104;
@StringRes
    public static final int abc_action_mode_done = 2131886105;
@StringRes
    public static final int abc_activity_chooser_view_see_all = 2131886106;
@StringRes
    public static final int abc_activitychooserview_choose_application = 2131886107;
@StringRes
    public static final int abc_capital_off = 2131886108;
@StringRes
    public static final int abc_capital_on = 2131886109;
@StringRes
    public static final int abc_menu_alt_shortcut_label = 2131886110;
@StringRes
    public static final int abc_menu_ctrl_shortcut_label = 2131886111;
@StringRes
    public static final int abc_menu_delete_shortcut_label = 2131886112;
@StringRes
    public static final int abc_menu_enter_shortcut_label = 2131886113;
@StringRes
    public static final int abc_menu_function_shortcut_label = 2131886114;
@StringRes
    public static final int abc_menu_meta_shortcut_label = 2131886115;
@StringRes
    public static final int abc_menu_shift_shortcut_label = 2131886116;
@StringRes
    public static final int abc_menu_space_shortcut_label = 2131886117;
@StringRes
    public static final int abc_menu_sym_shortcut_label = 2131886118;
@StringRes
    public static final int abc_prepend_shortcut_label = 2131886119;
@StringRes
    public static final int abc_search_hint = 2131886120;
@StringRes
    public static final int abc_searchview_description_clear = 2131886121;
@StringRes
    public static final int abc_searchview_description_query = 2131886122;
@StringRes
    public static final int abc_searchview_description_search = 2131886123;
@StringRes
    public static final int abc_searchview_description_submit = 2131886124;
@StringRes
    public static final int abc_searchview_description_voice = 2131886125;
@StringRes
    public static final int abc_shareactionprovider_share_with = 2131886126;
@StringRes
    public static final int abc_shareactionprovider_share_with_application = 2131886127;
@StringRes
    public static final int abc_toolbar_collapse_description = 2131886128;
@StringRes
    public static final int app_name = 2131886160;
@StringRes
    public static final int search_menu_title = 2131886852;
@StringRes
    public static final int status_bar_notification_info_overflow = 2131886911;
    /**
     * These blank finals are assigned in the static block, so they are not compile-time constants:
     * readers load them at run time, and they cannot be used as case labels.
     */
    public static final @StringRes
    int tedpermission_close;
    public static final @StringRes
    int tedpermission_confirm;
    public static final @StringRes
    int tedpermission_setting;

    static {
        // Each blank final above must be assigned exactly once here, or the class does not
        // compile.
        tedpermission_close = 2131886918;
        tedpermission_confirm = 2131886919;
        tedpermission_setting = 2131886920;
    }

}
