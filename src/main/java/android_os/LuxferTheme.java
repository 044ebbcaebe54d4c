/*
 * Defines a calculator skin: the constructor calls initDefaults and then stores colors, sizes and
 * a background image under string keys, with per-ButtonStyle and per-ScreenLayout overrides.
 * Buttons have transparent backgrounds and borders, so only the pressed and checked states draw a
 * grey tint. The background image is fitted to the view's height and cropped to its right-hand
 * part. keyForView returns both width and height, because the transform depends on both.
 */
package android_os;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import io.monsterx.R;

/**
 * The "Luxfer" theme.
 */
public class LuxferTheme extends ClassicSkinRenderer {

	public LuxferTheme() {
		super("luxfer", Messages.getMessage("theme.luxfer"), R.drawable.abc_text_select_handle_right_mtrl_light, false);
		// initDefaults runs first, so each customization below is stored after the defaults.
		initDefaults();

		// Customizations of colors.
		putValue("CALCULATOR_BORDER", 4);
		putValue("CALC_BACKGROUND_COLOR", Color.rgb(247, 246, 239));
		// The status bar gets a color distinct from the calculator background, unlike a theme that
		// shares one value.
		putValue("CALC_STATUS_BAR_COLOR", Color.rgb(168, 178, 121));
		putValue("CALC_LIGHT_BACKGROUND_COLOR", Color.argb(90, 196, 196, 196));
		putValue("CALC_BACKGROUND_IMAGE", R.drawable.abc_text_select_handle_right_mtrl_dark);

		putValue("BUTTON_BACKGROUND_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_BACKGROUND_COLOR2", Color.TRANSPARENT);
		putValue("BUTTON_TEXT_COLOR", Color.BLACK);
		putValue("BUTTON_CHECKED_TEXT_COLOR", Color.BLACK);
		putValue("BUTTON_PRESSED_TEXT_COLOR", Color.BLACK);
		// Pressed buttons get grey at alpha 60 and checked buttons get grey at alpha 40, both over
		// an otherwise transparent button.
		putValue("BUTTON_PRESSED_BACKGROUND_COLOR", Color.argb(60, 128, 128, 128));
		putValue("BUTTON_DISABLED_COLOR", Color.argb(120, 128, 128, 128));

		putValue("BUTTON_OUTER_BORDER_TL_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_OUTER_BORDER_BR_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_INNER_BORDER_TL_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_INNER_BORDER_BR_COLOR", Color.TRANSPARENT);

		int buttonCheckedColor = Color.argb(40, 128, 128, 128);
		putValue("BUTTON_CHECKED_BACKGROUND_COLOR", buttonCheckedColor);
		putValue("BUTTON_CHECKED_BACKGROUND_COLOR2", buttonCheckedColor);
		putValue("BUTTON_CHECKED_OUTER_BORDER_TL_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_CHECKED_OUTER_BORDER_BR_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_CHECKED_INNER_BORDER_TL_COLOR", Color.TRANSPARENT);
		putValue("BUTTON_CHECKED_INNER_BORDER_BR_COLOR", Color.TRANSPARENT);

		putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_AC, Color.rgb(196, 0, 0));
		putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_MEMORY, Color.rgb(0, 0, 128));
		int complexTextColors = Color.rgb(71, 48, 130);
		putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_COMPLEX, complexTextColors);
		putValueForSize("LABEL_TEXT_COLOR", ButtonStyle.CBS_COMPLEX, complexTextColors);

		putValue("BUTTON_BORDER_SEGMENT_WIDTH", 0.3f);

		// Customizations of dimensions.
		putValue("MAIN_BUTTON_WIDTH", 60);
		putValueForType("MAIN_BUTTON_WIDTH", ScreenLayout.POCKET, 59);
		putValue("MAIN_BUTTON_HEIGHT", 30);
		// Main button height is 30 in general, 35 for EXPANDED and 33 for POCKET.
		putValueForType("MAIN_BUTTON_HEIGHT", ScreenLayout.EXPANDED, 35);
		putValueForType("MAIN_BUTTON_HEIGHT", ScreenLayout.POCKET, 33);
		putValue("MAIN_BUTTON_RADIUS", 0);
		putValue("MAIN_GAP_X_SIZE", 0);
		// The vertical gap is 9 in general and 5 for both EXPANDED and POCKET.
		putValue("MAIN_GAP_Y_SIZE", 9);
		putValueForType("MAIN_GAP_Y_SIZE", ScreenLayout.EXPANDED, 5);
		putValueForType("MAIN_GAP_Y_SIZE", ScreenLayout.POCKET, 5);
		putValue("MAIN_BUTTON_FONT_SIZE", 20);

		putValue("EXT_BUTTON_WIDTH", 50);
		putValueForType("EXT_BUTTON_WIDTH", ScreenLayout.POCKET, 47);
		putValue("EXT_BUTTON_HEIGHT", 20);

		// Extended button height follows the same scheme: 20 in general, 24 for EXPANDED and 26
		// for POCKET.
		putValueForType("EXT_BUTTON_HEIGHT", ScreenLayout.EXPANDED, 24);
		putValueForType("EXT_BUTTON_HEIGHT", ScreenLayout.POCKET, 26);
		putValue("EXT_GAP_X_SIZE", 0);
		putValue("EXT_GAP_Y_SIZE", 8);
		putValueForType("EXT_GAP_Y_SIZE", ScreenLayout.EXPANDED, 4);
		putValueForType("EXT_GAP_Y_SIZE", ScreenLayout.POCKET, 4);
		putValue("EXT_BUTTON_FONT_SIZE", 14);
		putValueForType("EXT_BUTTON_FONT_SIZE", ScreenLayout.POCKET, 11);

		putValue("LABEL_TEXT_COLOR", Color.rgb(96, 96, 96));
		putValue("DISABLED_LABEL_TEXT_COLOR", Color.argb(120, 128, 128, 128));
		putValue("BUTTON_LABEL_HEIGHT", 14);
		putValue("LABEL_FONT_SIZE", 10);

		putValue("BUTTON_GROUP_TITLE_TEXT_COLOR", Color.rgb(96, 96, 96));
		putValue("BUTTON_GROUP_LINE_LENGTH", 7);
		putValue("BUTTON_GROUP_LINE_GAP", 5);

		// The display background uses the same grey at alpha 60 as the pressed button background.
		int displayBackgroundColor = Color.argb(60, 128, 128, 128);
		putValue("DISPLAY_BORDER_WIDTH", 0);
		putValue("DISPLAY_BACKGROUND_BRIGHTER_COLOR", displayBackgroundColor);
		putValue("DISPLAY_BACKGROUND_COLOR", displayBackgroundColor);
		putValue("DISPLAY_FONT_COLOR", Color.BLACK);
		putValue("DISPLAY_EMPHASIZED_FONT_COLOR", Color.rgb(102, 130, 255));
		putValue("DISPLAY_ERROR_FONT_COLOR", Color.rgb(255, 0, 0));
		putValue("DISPLAY_RESULT_ERROR_COLOR",Color.BLACK);
		putValue("DISPLAY_INVALID_CONTENT_FONT_COLOR", Color.rgb(128, 128, 128));

		putValue("DISPLAY_SEPARATOR_COLOR", Color.rgb(128, 128, 128));
		putValue("DISPLAY_SEPARATOR_COLOR2", Color.TRANSPARENT);
		putValue("DISPLAY_SEPARATOR_COLOR_THICK", Color.rgb(96, 96, 96));
		putValue("DISPLAY_SEPARATOR_COLOR2_THICK", Color.TRANSPARENT);
		putValue("HYPERLINK_COLOR", Color.rgb(0, 0, 128));
	}

	@Override
	protected Object keyForView(View view) {
		// Both dimensions form the key, since transformBitmap reads the view's width and its
		// height.
		return new Point(view.getWidth(), view.getHeight());
	}

	@Override
	protected Bitmap transformBitmap(View view, Bitmap bitmap) {

		// We scale for fitting the entire height of the source view, and we
		// only need the right part as wide as this view.
		int ww = view.getWidth();
		int hh = view.getHeight();
		// The scaled width keeps the image's aspect at the view height but never drops below the
		// view width; the multiplication comes before the division, so only one truncation occurs.
		// For example, a 1200x1200 image on a 1080x1920 view gives max(1920, 1080) = 1920, while a
		// 600x1200 image gives max(960, 1080) = 1080, a horizontal stretch.
		int wb = Math.max(bitmap.getWidth() * hh / bitmap.getHeight(), ww);
		Bitmap fittingBitmap = Bitmap.createScaledBitmap(bitmap, wb, hh, true);
		// The buffer holds exactly one view-sized image, written row by row with a stride of ww.
		int[] pixels = new int[ww * hh];
		// Copies the rightmost ww columns, starting at x = wb - ww; in the 1920-wide example that
		// is x = 840, and when wb equals ww the copy starts at 0.
		fittingBitmap.getPixels(pixels, 0, ww, wb - ww, 0, ww, hh);
		// The cropped pixels become a new ww x hh bitmap in the scaled bitmap's config.
		return Bitmap.createBitmap(pixels, 0, ww, ww, hh, fittingBitmap
				.getConfig());
	}
}
