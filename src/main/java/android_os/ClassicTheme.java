/*
 * Builds a fixed dark-grey theme entirely from data. The constructor passes an identifier, a
 * localized display name, a drawable and a flag to ClassicSkinRenderer, runs initDefaults, and
 * then stores settings through three kinds of keyed puts. putValue stores a setting for the whole
 * theme, putValueForSize stores one for a single ButtonStyle, and putValueForType stores one for a
 * single ScreenLayout. That lets one key, such as BUTTON_TEXT_COLOR, carry a general value plus
 * several style-specific ones.
 */
package android_os;

import android.graphics.Color;

import io.monsterx.R;

public class ClassicTheme extends ClassicSkinRenderer
{
  public ClassicTheme()
  {
    // The identifier is the literal classic and the visible name comes from the theme.classic
    // message key; the drawable and the boolean pass through unchanged.
    super("classic", Messages.getMessage("theme.classic"), R.drawable.abc_text_select_handle_left_mtrl_light, true);
    // initDefaults runs before any put, so every explicit value below is written after whatever
    // defaults it sets.
    initDefaults();
    putValue("CALCULATOR_BORDER", 4);
    // One mid grey feeds both the calculator background and the status bar, and its brightened
    // form becomes the light background.
    int backgroundColor = Color.rgb(80, 80, 80);
    putValue("CALC_BACKGROUND_COLOR", backgroundColor);
    putValue("CALC_STATUS_BAR_COLOR", backgroundColor);
    putValue("CALC_LIGHT_BACKGROUND_COLOR", CalcUtils.brighten(backgroundColor));
    // This near-black textColor becomes the default button fill here and later the CBS_NBASE label
    // text color, both normal and disabled.
    int textColor = Color.rgb(24, 24, 24);

    putValue("BUTTON_TEXT_COLOR", Color.WHITE);
    putValue("BUTTON_BACKGROUND_COLOR", textColor);
    putValue("BUTTON_CHECKED_TEXT_COLOR", Color.WHITE);
    // The second checked background is derived from the first by one darken step, so the two stay
    // related if the grey changes.
    int checkedBackgroundColor = Color.rgb(128, 128, 128);
    putValue("BUTTON_CHECKED_BACKGROUND_COLOR", checkedBackgroundColor);
    putValue("BUTTON_CHECKED_BACKGROUND_COLOR2", CalcUtils.darken(checkedBackgroundColor));
    putValue("BUTTON_PRESSED_TEXT_COLOR", Color.WHITE);
    putValue("BUTTON_PRESSED_BACKGROUND_COLOR", Color.rgb(128, 255, 128));
    putValue("BUTTON_DISABLED_COLOR", Color.rgb(128, 128, 128));
    int outerBorderColor = Color.rgb(20, 20, 20);
    int simpleButtonBrColor = Color.rgb(23, 23, 23);
    putValue("BUTTON_OUTER_BORDER_TL_COLOR", outerBorderColor);
    putValue("BUTTON_OUTER_BORDER_BR_COLOR", outerBorderColor);
    putValue("BUTTON_INNER_BORDER_TL_COLOR", Color.rgb(140, 140, 140));
    putValue("BUTTON_INNER_BORDER_BR_COLOR", simpleButtonBrColor);
    putValue("BUTTON_CHECKED_INNER_BORDER_TL_COLOR", Color.rgb(96, 96, 96));
    putValue("BUTTON_CHECKED_INNER_BORDER_BR_COLOR", Color.TRANSPARENT);
    
    // AC takes a red fill, a second fill brightened twice and an inner bottom-right border
    // darkened four times, all derived from one base value.
    int acBackgroundColor = Color.rgb(240, 100, 100);
    putValueForSize("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_AC, acBackgroundColor);
    putValueForSize("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_AC, CalcUtils.brightenRepeated(acBackgroundColor, 2));
    putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_AC, Color.BLACK);
    putValueForSize("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_AC, Color.WHITE);
    putValueForSize("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_AC, CalcUtils.darkenRepeated(acBackgroundColor, 4));

    putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_2NDF, Color.BLACK);
    // This amber is reused well beyond the 2NDF fill: it also colors CBS_NBASE button text, the
    // general label text and the CBS_NBASE label background, and its darkened form is the disabled
    // label color.
    int buttonBackgroundColor = Color.rgb(248, 194, 94); 
    putValueForSize("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_2NDF, buttonBackgroundColor);
    putValueForSize("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_2NDF, Color.WHITE);
    putValueForSize("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_2NDF, CalcUtils.darkenRepeated(buttonBackgroundColor, 4));

    putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_MEMORY, Color.rgb(143, 192, 209));
    
    int cmpButtonTextColor = Color.rgb(196, 167, 209);
    putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_COMPLEX, cmpButtonTextColor);
    putValueForSize("LABEL_TEXT_COLOR", ButtonStyle.CBS_COMPLEX, cmpButtonTextColor);

    putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_NBASE, buttonBackgroundColor);
    putValueForSize("BUTTON_CHECKED_TEXT_COLOR", ButtonStyle.CBS_NBASE, buttonBackgroundColor);
    
    putValue("BUTTON_BORDER_SEGMENT_WIDTH", 1.0f);

    putValue("MAIN_BUTTON_WIDTH", 55);
    // POCKET gets its own stored value beside the general one, e.g. main buttons are 55 by 35 in
    // general and 59 by 33 for POCKET.
    putValueForType("MAIN_BUTTON_WIDTH", ScreenLayout.POCKET, 59);
    putValue("MAIN_BUTTON_HEIGHT", 35);
    putValueForType("MAIN_BUTTON_HEIGHT", ScreenLayout.POCKET, 33);
    putValue("MAIN_BUTTON_RADIUS", 0);
    putValue("MAIN_GAP_X_SIZE", 5);
    // Vertical gaps are zero in general, with 5 stored for EXPANDED and for POCKET; extended
    // buttons follow the same pattern with 4.
    putValue("MAIN_GAP_Y_SIZE", 0);
    putValueForType("MAIN_GAP_Y_SIZE", ScreenLayout.EXPANDED, 5);
    putValueForType("MAIN_GAP_Y_SIZE", ScreenLayout.POCKET, 5);
    putValue("MAIN_BUTTON_FONT_SIZE", 18);
    
    putValue("EXT_BUTTON_WIDTH", 46);
    putValueForType("EXT_BUTTON_WIDTH", ScreenLayout.POCKET, 47);
    putValue("EXT_BUTTON_HEIGHT", 24);
    putValueForType("EXT_BUTTON_HEIGHT", ScreenLayout.POCKET, 26);
    putValue("EXT_GAP_X_SIZE", 4);
    putValue("EXT_GAP_Y_SIZE", 0);
    putValueForType("EXT_GAP_Y_SIZE", ScreenLayout.EXPANDED, 4);
    putValueForType("EXT_GAP_Y_SIZE", ScreenLayout.POCKET, 4);
    putValue("EXT_BUTTON_FONT_SIZE", 12);
    putValueForType("EXT_BUTTON_FONT_SIZE", ScreenLayout.POCKET, 11);

    int disabledLabelFontColor = CalcUtils.darken(buttonBackgroundColor);
    putValue("LABEL_TEXT_COLOR", buttonBackgroundColor);
    putValue("DISABLED_LABEL_TEXT_COLOR", disabledLabelFontColor);
    putValue("BUTTON_LABEL_HEIGHT", 18);
    putValue("LABEL_FONT_SIZE", 12);
    // CBS_NBASE labels invert the general scheme: near-black text on an amber background, and
    // near-black on the darkened amber when disabled.
    putValueForSize("LABEL_TEXT_COLOR", ButtonStyle.CBS_NBASE, textColor);
    putValueForSize("LABEL_BACKGROUND_COLOR", ButtonStyle.CBS_NBASE, buttonBackgroundColor);
    putValueForSize("DISABLED_LABEL_TEXT_COLOR", ButtonStyle.CBS_NBASE, textColor);
    putValueForSize("DISABLED_LABEL_BACKGROUND_COLOR", ButtonStyle.CBS_NBASE, disabledLabelFontColor);
    
    putValue("BUTTON_GROUP_TITLE_TEXT_COLOR", Color.rgb(196, 196, 196));
    putValue("BUTTON_GROUP_LINE_LENGTH", 7);
    putValue("BUTTON_GROUP_LINE_GAP", 5);    
    // The display uses two pale green backgrounds, one brighter than the other, with black text
    // and separate colors for emphasis, errors, invalid content and separators.
    putValue("DISPLAY_BORDER_WIDTH", 2);
    putValue("DISPLAY_BACKGROUND_BRIGHTER_COLOR", Color.rgb(220, 245, 220));
    putValue("DISPLAY_BACKGROUND_COLOR", Color.rgb(200, 225, 200));
    putValue("DISPLAY_FONT_COLOR", Color.BLACK);
    putValue("DISPLAY_EMPHASIZED_FONT_COLOR", Color.rgb(102, 130, 255));
    putValue("DISPLAY_ERROR_FONT_COLOR", Color.rgb(255, 0, 0));
    putValue("DISPLAY_RESULT_ERROR_COLOR", Color.BLACK);
    putValue("DISPLAY_INVALID_CONTENT_FONT_COLOR", Color.rgb(128, 128, 128));
    putValue("DISPLAY_SEPARATOR_COLOR", Color.rgb(160, 160, 160));
    putValue("DISPLAY_SEPARATOR_COLOR2", Color.TRANSPARENT);
    putValue("DISPLAY_SEPARATOR_COLOR_THICK", Color.rgb(96, 96, 96));
    putValue("DISPLAY_SEPARATOR_COLOR2_THICK", Color.TRANSPARENT);
    putValue("HYPERLINK_COLOR", Color.rgb(0, 0, 128));
  }
}
