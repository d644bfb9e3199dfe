/*
 * Holds compile-time int constants with no behavior. One nested class holds plain scalar values,
 * and the other pairs int arrays with small index constants that point into them. Every value is a
 * literal and nothing is computed, so other code can only read these as fixed keys.
 */
package android.support.v7.d;

public final class a
{
  /**
   * Plain named int constants, each an independent literal; none of them refers to another
   * constant or to the arrays in b.
   */
  public static final class a_2
  {
    public static final int compat_button_inset_horizontal_material = 2131230806;
    public static final int compat_button_inset_vertical_material = 2131230807;
    public static final int compat_button_padding_horizontal_material = 2131230808;
    public static final int compat_button_padding_vertical_material = 2131230809;
    public static final int compat_control_corner_material = 2131230810;
    public static final int fastscroll_default_thickness = 2131230843;
    public static final int fastscroll_margin = 2131230844;
    public static final int fastscroll_minimum_range = 2131230845;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131230853;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131230854;
    public static final int item_touch_helper_swipe_escape_velocity = 2131230855;
    public static final int notification_action_icon_size = 2131230856;
    public static final int notification_action_text_size = 2131230857;
    public static final int notification_big_circle_margin = 2131230858;
    public static final int notification_content_margin_start = 2131230746;
    public static final int notification_large_icon_height = 2131230859;
    public static final int notification_large_icon_width = 2131230860;
    public static final int notification_main_column_padding_top = 2131230747;
    public static final int notification_media_narrow_margin = 2131230748;
    public static final int notification_right_icon_size = 2131230861;
    public static final int notification_right_side_padding_top = 2131230744;
    public static final int notification_small_icon_background_padding = 2131230862;
    public static final int notification_small_icon_size_as_large = 2131230863;
    public static final int notification_subtext_size = 2131230864;
    public static final int notification_top_pad = 2131230865;
    public static final int notification_top_pad_large_text = 2131230866;
  }
  
  /**
   * Each int array here comes with constants named after it whose values are positions in that
   * array, so array[CONST] picks out a single entry.
   */
  public static final class b
  {
    /**
     * Six entries; the FontFamily_ index constants below cover positions 0 through 5, each exactly
     * once.
     */
    public static final int[] FontFamily = { 2130772238, 2130772239, 2130772240, 2130772241, 2130772242, 2130772243 };
    /**
     * These index FontFamilyFont, which is declared further down; fontStyle 0, font 1 and
     * fontWeight 2 cover its three entries.
     */
    public static final int FontFamilyFont_font = 1;
    public static final int FontFamilyFont_fontStyle = 0;
    public static final int FontFamilyFont_fontWeight = 2;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 3;
    public static final int FontFamily_fontProviderFetchStrategy = 4;
    public static final int FontFamily_fontProviderFetchTimeout = 5;
    public static final int FontFamily_fontProviderPackage = 1;
    public static final int FontFamily_fontProviderQuery = 2;
    /**
     * Three entries, indexed by the FontFamilyFont_ constants above it.
     */
    public static final int[] FontFamilyFont = { 2130772244, 2130772245, 2130772246 };
    /**
     * Eleven entries; the RecyclerView_ constants that follow use every index from 0 to 10 once,
     * so inserting or reordering an entry here means renumbering them.
     */
    public static final int[] RecyclerView = { 16842948, 16842993, 2130772276, 2130772277, 2130772278, 2130772279, 2130772280, 2130772281, 2130772282, 2130772283, 2130772284 };
    public static final int RecyclerView_android_descendantFocusability = 1;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 6;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
    public static final int RecyclerView_layoutManager = 2;
    public static final int RecyclerView_reverseLayout = 4;
    public static final int RecyclerView_spanCount = 3;
    public static final int RecyclerView_stackFromEnd = 5;
  }
}
