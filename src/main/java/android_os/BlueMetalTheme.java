/*
 * Defines a calculator skin: the constructor calls initDefaults and then stores colors, sizes and
 * a background image under string keys with putValue, putValueForSize (per ButtonStyle) and
 * putValueForType (per ScreenLayout). The background image is prepared through two overrides:
 * keyForView reduces a view to its width, and transformBitmap stretches the image to that same
 * width. Since width is the only view dimension the transform reads, views of equal width get
 * equal keys and equal output.
 */
package android_os;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import io.monsterx.R;

/**
 * The "BlueMetal" theme.
 */
public class BlueMetalTheme extends ClassicSkinRenderer {

	public BlueMetalTheme() {
		super("BlueMetal", Messages.getMessage("theme.blueMetal"), R.drawable.abc_text_select_handle_middle_mtrl_light, false);
		// initDefaults runs before any of the puts below, so each customization is stored after
		// the defaults.
		initDefaults();

		// Customizations of colors.
		putValue("CALCULATOR_BORDER", 4);
		// Opaque color held in a local because it is stored under two keys here and reused below
		// for the label text of CBS_NBASE buttons.
		int calcBackgroundColor = Color.rgb(12, 57, 99);
		putValue("CALC_BACKGROUND_COLOR", calcBackgroundColor);
		putValue("CALC_STATUS_BAR_COLOR", calcBackgroundColor);
		// Alpha 80 of 255 gives black at roughly 31 percent opacity.
		putValue("CALC_LIGHT_BACKGROUND_COLOR", Color.argb(80, 0, 0, 0));
		putValue("CALC_BACKGROUND_IMAGE", R.drawable.abc_text_select_handle_middle_mtrl_dark);

		// Alpha 140 of 255 makes the general button background black at about 55 percent opacity;
		// the pressed color below uses the same alpha with white.
		int basicButtonsColor = Color.argb(140, 0, 0, 0);
		putValue("BUTTON_TEXT_COLOR", Color.argb(255, 255, 255, 255));
		putValue("BUTTON_BACKGROUND_COLOR", basicButtonsColor);
		int basicButtonsPressedColor = Color.argb(140, 255, 255, 255);
		putValue("BUTTON_PRESSED_TEXT_COLOR", Color.rgb(65, 66, 62));
		putValue("BUTTON_PRESSED_BACKGROUND_COLOR", basicButtonsPressedColor);
		putValue("BUTTON_DISABLED_COLOR", Color.rgb(128, 128, 128));

		putValue("BUTTON_OUTER_BORDER_TL_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_OUTER_BORDER_BR_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_INNER_BORDER_TL_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_INNER_BORDER_BR_COLOR", Color.TRANSPARENT);

		int extendedBasicButtonsColor = Color.argb(140, 48, 48, 48);
		int extendedButtonTextColor = Color.argb(255, 255, 255, 255);
		// Entries for ButtonStyle.CBS_EXTENDED under the same keys as the general ones above; the
		// grey (48, 48, 48) at alpha 140 goes to both background keys, and its white text equals
		// the general text color.
		putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_EXTENDED, extendedButtonTextColor);
		putValueForSize("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_EXTENDED, extendedBasicButtonsColor);
		putValueForSize("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_EXTENDED, extendedBasicButtonsColor);
		putValueForSize("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_EXTENDED, Color.TRANSPARENT);
		putValueForSize("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_EXTENDED, Color.TRANSPARENT);

		// Alpha 100 of 255, about 39 percent opacity; the same color is stored under both checked
		// background keys.
		int extendedButtonCheckedColor = Color.argb(100, 240, 240, 240);
		putValue("BUTTON_CHECKED_TEXT_COLOR", Color.argb(255, 255, 255, 255));
		putValue("BUTTON_CHECKED_BACKGROUND_COLOR", extendedButtonCheckedColor);
		putValue("BUTTON_CHECKED_BACKGROUND_COLOR2", extendedButtonCheckedColor);
		putValue("BUTTON_CHECKED_OUTER_BORDER_TL_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_CHECKED_OUTER_BORDER_BR_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_CHECKED_INNER_BORDER_TL_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_CHECKED_INNER_BORDER_BR_COLOR", Color.TRANSPARENT);

		int acColor = Color.argb(255, 255, 96, 96);
		putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_AC, acColor);
		putValueForSize("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_AC, Color.TRANSPARENT);
		putValueForSize("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_AC, Color.TRANSPARENT);

		// Only the text color is stored for CBS_2NDF; the alpha-210 color is stored nowhere under
		// its own name but becomes the general label text color further down.
		int secondFunctionBackgroundColor = Color.argb(210, 198, 216, 175);
		int secondFunctionTextColor = Color.argb(255, 198, 216, 175);
		putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_2NDF, secondFunctionTextColor);
		putValueForSize("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_2NDF, Color.TRANSPARENT);
		putValueForSize("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_2NDF, Color.TRANSPARENT);

		int memoryTextColor = Color.argb(255, 0, 196, 255);
		putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_MEMORY, memoryTextColor);

		int complexTextColors = Color.rgb(196, 167, 209);
		putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_COMPLEX, complexTextColors);
		putValueForSize("LABEL_TEXT_COLOR", ButtonStyle.CBS_COMPLEX, complexTextColors);

		putValue("BUTTON_BORDER_SEGMENT_WIDTH", 1.1f);

		// Customizations of dimensions.
		putValue("MAIN_BUTTON_WIDTH", 55);
		// The POCKET layout gets 59 in place of the general 55; the other putValueForType calls
		// follow the same pattern for their keys.
		putValueForType("MAIN_BUTTON_WIDTH", ScreenLayout.POCKET, 59);
		putValue("MAIN_BUTTON_HEIGHT", 35);
		putValueForType("MAIN_BUTTON_HEIGHT", ScreenLayout.POCKET, 33);
		putValue("MAIN_BUTTON_RADIUS", 0);
		putValue("MAIN_GAP_X_SIZE", 5);
		// The vertical gap is 0 in general and 5 for both EXPANDED and POCKET, so any other
		// ScreenLayout keeps no vertical gap.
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

		int basicLabelTextColor = secondFunctionBackgroundColor;
		// The disabled label color is derived from the basic one through CalcUtils.darken, so
		// changing the basic color changes both.
		int disabledLabelTextColor = CalcUtils.darken(basicLabelTextColor);
		putValue("LABEL_TEXT_COLOR", basicLabelTextColor);
		putValue("DISABLED_LABEL_TEXT_COLOR", disabledLabelTextColor);
		putValue("BUTTON_LABEL_HEIGHT", 18);
		putValue("LABEL_FONT_SIZE", 12);

		// For CBS_NBASE the label colors are swapped: the text takes the calculator background
		// color and the background takes the label color, or its darkened form when disabled.
		putValueForSize("LABEL_TEXT_COLOR", ButtonStyle.CBS_NBASE, calcBackgroundColor);
		putValueForSize("LABEL_BACKGROUND_COLOR", ButtonStyle.CBS_NBASE, basicLabelTextColor);
		putValueForSize("DISABLED_LABEL_TEXT_COLOR", ButtonStyle.CBS_NBASE, calcBackgroundColor);
		putValueForSize("DISABLED_LABEL_BACKGROUND_COLOR", ButtonStyle.CBS_NBASE, disabledLabelTextColor);

		putValue("BUTTON_GROUP_TITLE_TEXT_COLOR", basicLabelTextColor);
		putValue("BUTTON_GROUP_LINE_LENGTH", 7);
		putValue("BUTTON_GROUP_LINE_GAP", 5);

		// Alpha 130 of 255, about 51 percent opaque black; it is stored under both display
		// background keys.
		int displayBackgroundColor = Color.argb(130, 0, 0, 0);
		int displayTextColor = Color.rgb(240, 255, 191);
		int displayTransparentColor = Color.TRANSPARENT;

		putValue("DISPLAY_BORDER_WIDTH", 0);
		putValue("DISPLAY_BACKGROUND_BRIGHTER_COLOR", displayBackgroundColor);
		putValue("DISPLAY_BACKGROUND_COLOR", displayBackgroundColor);
		putValue("DISPLAY_FONT_COLOR", displayTextColor);
		putValue("DISPLAY_EMPHASIZED_FONT_COLOR", Color.rgb(0, 255, 0));
		putValue("DISPLAY_ERROR_FONT_COLOR", Color.rgb(255, 0, 0));
		// A result error is shown in the ordinary display text color, not the red of the error
		// font key.
		putValue("DISPLAY_RESULT_ERROR_COLOR", displayTextColor);
		putValue("DISPLAY_INVALID_CONTENT_FONT_COLOR", Color.rgb(166, 175, 137));
		putValue("DISPLAY_SEPARATOR_COLOR", Color.argb(128, 240, 255, 191));
		putValue("DISPLAY_SEPARATOR_COLOR2", displayTransparentColor);
		putValue("DISPLAY_SEPARATOR_COLOR_THICK", Color.argb(160, 240, 255, 191));
		putValue("DISPLAY_SEPARATOR_COLOR2_THICK", displayTransparentColor);
		putValue("HYPERLINK_COLOR", Color.rgb(0, 0, 128));
	}

	@Override
	protected Object keyForView(View view) {
		// Only the width is returned, because transformBitmap depends on nothing else from the
		// view.
		return view.getWidth();
	}

	/**
	 * Scales the width alone and keeps the bitmap's own height, so the aspect ratio is not
	 * preserved; for example, a 400x800 image on a 1080-wide view becomes 1080x800.
	 */
	@Override
	protected Bitmap transformBitmap(View view, Bitmap bitmap) {
		// We scale for fitting the entire width of the source view.
		return Bitmap.createScaledBitmap(bitmap, view.getWidth(),
				bitmap.getHeight(), true);
	}
}
