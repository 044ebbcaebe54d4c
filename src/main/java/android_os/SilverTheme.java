/*
 * Builds a light silver theme with rounded corners and paints two surfaces itself. The constructor
 * passes an identifier, a localized name, a drawable and a flag to ClassicSkinRenderer, runs
 * initDefaults, then stores settings with putValue, putValueForSize per ButtonStyle and
 * putValueForType per ScreenLayout. drawText and drawSymbol read some of those settings back by
 * key. That makes MAIN_BUTTON_RADIUS drive the display's corner rounding, the display background
 * keys its gradient, and CALC_BACKGROUND_COLOR and CALC_LIGHT_BACKGROUND_COLOR the frame and edge
 * shades.
 */
package android_os;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import io.monsterx.R;

public class SilverTheme extends ClassicSkinRenderer
{
  public SilverTheme()
  {
    // The identifier is silver and the name comes from the theme.silver key; the final flag here
    // is false.
    super("silver", Messages.getMessage("theme.silver"), R.drawable.abc_text_select_handle_left_mtrl_dark, false);
    initDefaults();
    putValue("CALCULATOR_BORDER", 4);
    int backgroundColor = Color.rgb(210, 210, 210);
    putValue("CALC_BACKGROUND_COLOR", backgroundColor);
    putValue("CALC_STATUS_BAR_COLOR", Color.rgb(160, 160, 160));
    putValue("CALC_LIGHT_BACKGROUND_COLOR", Color.rgb(245, 240, 240));
    putValue("CALC_BACKGROUND_IMAGE", R.drawable.abc_text_cursor_material);
    int textColor = Color.rgb(15, 15, 15);
    
    // The general button look is white text on near-black; CBS_EXTENDED, CBS_AC and CBS_2NDF
    // replace the fill below.
    putValue("BUTTON_TEXT_COLOR", Color.WHITE);
    putValue("BUTTON_BACKGROUND_COLOR", textColor);
    
    putValue("BUTTON_CHECKED_TEXT_COLOR", Color.WHITE);
    putValue("BUTTON_PRESSED_TEXT_COLOR", Color.WHITE);
    putValue("BUTTON_PRESSED_BACKGROUND_COLOR", Color.rgb(128, 255, 128));
    putValue("BUTTON_DISABLED_COLOR", Color.rgb(128, 128, 128));
    int outerBorderColor = Color.rgb(20, 20, 20);
    int simpleButtonBrColor = Color.rgb(23, 23, 23);
    putValue("BUTTON_OUTER_BORDER_TL_COLOR", outerBorderColor);
    putValue("BUTTON_OUTER_BORDER_BR_COLOR", outerBorderColor);
    putValue("BUTTON_INNER_BORDER_TL_COLOR", Color.rgb(128, 128, 128));
    putValue("BUTTON_INNER_BORDER_BR_COLOR", simpleButtonBrColor);
    
    // Extended buttons get a blue-grey pair, the second darker, as their first and second
    // background colors.
    int mainButtonFillColor1 = Color.rgb(87, 102, 119);
    int mainButtonFillColor2 = Color.rgb(67, 78, 91);
    putValueForSize("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_EXTENDED, mainButtonFillColor1);
    putValueForSize("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_EXTENDED, mainButtonFillColor2);
    // Checked colors step up from the extended fill: one brighten step gives
    // mainButtonCheckedBgColor, used as the second checked fill and the inner bottom-right border,
    // and a second step gives the first checked fill.
    int mainButtonCheckedBgColor = CalcUtils.brightenRepeated(mainButtonFillColor1, 1);
    putValue("BUTTON_CHECKED_BACKGROUND_COLOR", CalcUtils.brightenRepeated(mainButtonCheckedBgColor, 1));
    putValue("BUTTON_CHECKED_BACKGROUND_COLOR2", mainButtonCheckedBgColor);
    putValue("BUTTON_CHECKED_OUTER_BORDER_TL_COLOR", outerBorderColor);
    putValue("BUTTON_CHECKED_OUTER_BORDER_BR_COLOR", outerBorderColor);
    putValue("BUTTON_CHECKED_INNER_BORDER_TL_COLOR", Color.rgb(96, 96, 96));
    putValue("BUTTON_CHECKED_INNER_BORDER_BR_COLOR", mainButtonCheckedBgColor);
    
    putValueForSize("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_EXTENDED, CalcUtils.brightenRepeated(mainButtonFillColor1, 2));
    putValueForSize("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_EXTENDED, CalcUtils.darkenRepeated(mainButtonFillColor1, 2));
    
    // AC uses a deep red pair with white text, and inner borders two steps lighter and two steps
    // darker than the first red.
    int acButtonFillColor = Color.rgb(128, 0, 0);
    int acButtonFillColor2 = Color.rgb(110, 0, 0);
    putValueForSize("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_AC, acButtonFillColor);
    putValueForSize("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_AC, acButtonFillColor2);
    putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_AC, Color.WHITE);
    putValueForSize("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_AC, CalcUtils.brightenRepeated(acButtonFillColor, 2));
    putValueForSize("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_AC, CalcUtils.darkenRepeated(acButtonFillColor, 2));
    
    // The 2NDF top-left border comes from the first yellow and the bottom-right border from the
    // second, each moved two steps.
    int yellowButtonFillColor = Color.rgb(242, 227, 62);
    int yellowButtonFillColor2 = Color.rgb(229, 215, 59);
    putValueForSize("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_2NDF, yellowButtonFillColor);
    putValueForSize("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_2NDF, yellowButtonFillColor2);
    putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_2NDF, Color.BLACK);
    putValueForSize("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_2NDF, CalcUtils.brightenRepeated(yellowButtonFillColor, 2));
    putValueForSize("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_2NDF, CalcUtils.darkenRepeated(yellowButtonFillColor2, 2));
    
    // Complex buttons use a light violet for button text and a dark violet for label text.
    int cmpButtonTextColor = Color.rgb(202, 181, 255);
    putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_COMPLEX, cmpButtonTextColor);
    int cmpLabelTextColor = Color.rgb(71, 48, 130);
    putValueForSize("LABEL_TEXT_COLOR", ButtonStyle.CBS_COMPLEX, cmpLabelTextColor);
    
    putValueForSize("BUTTON_TEXT_COLOR", ButtonStyle.CBS_MEMORY, Color.rgb(143, 192, 209));
    
    putValue("BUTTON_BORDER_SEGMENT_WIDTH", 1.1f);

    putValue("MAIN_BUTTON_WIDTH", 55);
    putValueForType("MAIN_BUTTON_WIDTH", ScreenLayout.POCKET, 59);
    putValue("MAIN_BUTTON_HEIGHT", 35);
    putValueForType("MAIN_BUTTON_HEIGHT", ScreenLayout.POCKET, 33);
    // drawText multiplies this by three, so the display gets a corner radius of 12.
    putValue("MAIN_BUTTON_RADIUS", 4);
    putValue("MAIN_GAP_X_SIZE", 5);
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

    // Labels and group titles use a dark red. CBS_NBASE labels swap the roles: the silver
    // background color is drawn as text on dark red, or on the darkened red when disabled.
    int labelFontColor = Color.rgb(90, 0, 0);
    int disabledLabelFontColor = CalcUtils.darken(labelFontColor);
    putValue("LABEL_TEXT_COLOR", labelFontColor);
    putValue("DISABLED_LABEL_TEXT_COLOR", disabledLabelFontColor);
    putValue("BUTTON_LABEL_HEIGHT", 18);
    putValue("LABEL_FONT_SIZE", 12);
    putValueForSize("LABEL_TEXT_COLOR", ButtonStyle.CBS_NBASE, backgroundColor);
    putValueForSize("LABEL_BACKGROUND_COLOR", ButtonStyle.CBS_NBASE, labelFontColor);
    putValueForSize("DISABLED_LABEL_TEXT_COLOR", ButtonStyle.CBS_NBASE, backgroundColor);
    putValueForSize("DISABLED_LABEL_BACKGROUND_COLOR", ButtonStyle.CBS_NBASE, disabledLabelFontColor);

    putValue("BUTTON_GROUP_TITLE_TEXT_COLOR", labelFontColor);
    putValue("BUTTON_GROUP_LINE_LENGTH", 7);
    putValue("BUTTON_GROUP_LINE_GAP", 5);
    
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
  
  @Override
  public void drawText(Canvas canvas, CalculatorDisplay display)
  {
    int width = display.getWidth();
    int height = display.getHeight();
    int radius = getInt("MAIN_BUTTON_RADIUS") * 3;
    
    int backgroundColorC = getInteger("DISPLAY_BACKGROUND_COLOR");
    // The border scales with the horizontal screen ratio, e.g. width 2 with a ratio of 1.5 gives
    // 3.
    float borderSize = getInt("DISPLAY_BORDER_WIDTH") * CalcUtils.getRatioX();
    
    Paint paint = createPaint();
    // The gradient runs diagonally from the top-left to the bottom-right corner with the brighter
    // color first; CLAMP holds the end colors beyond those points.
    paint.setShader(new LinearGradient(0, 0, width, height, new int[] { getInteger("DISPLAY_BACKGROUND_BRIGHTER_COLOR"),
        backgroundColorC }, null, Shader.TileMode.CLAMP));
    RectF rect = new RectF(0, 0, width, height);
    // The whole display is filled first, then the frame is drawn over its edge and the interior is
    // refilled afterwards.
    canvas.drawRoundRect(rect, radius, radius, paint);
      
    // The frame colors come from the calculator background, not the display: one darken step and
    // one brighten step of it.
    backgroundColorC = getInteger("CALC_BACKGROUND_COLOR");
    int backgroundColorDark = CalcUtils.darken(backgroundColorC);
    int backgroundColorBright = CalcUtils.brighten(backgroundColorC);
    
    // The clip is saved before drawRoundedFrame and restored with REPLACE, so any clip the frame
    // drawing leaves does not limit the interior refill.
    Rect clip = canvas.getClipBounds();
    drawRoundedFrame(canvas, backgroundColorDark,
        backgroundColorBright, 0, 0, width, height, borderSize, radius);
    
    canvas.clipRect(clip, Region.Op.REPLACE);
    
    Paint fillColorPaint = new Paint();
    fillColorPaint.setColor(backgroundColorDark);
    
    // refill the inside of the frame with the gradient
    rect = new RectF(borderSize, borderSize, width - borderSize, height - borderSize);
    // Inner corners shrink by the border width so the refill follows the frame, e.g. radius 12
    // with border 2 gives an inner radius of 10.
    canvas.drawRoundRect(rect, radius - borderSize, radius - borderSize, paint);
  }
  
  @Override
  public void drawSymbol(Canvas canvas, BorderedView panel)
  {
	// The inherited drawing runs first, so the edge lines below are painted over it.
	super.drawSymbol(canvas, panel);

    // Edge thickness follows the vertical screen ratio and also sets how far the right and bottom
    // lines sit inside the view.
    float symbolSize = CalcUtils.getRatioY() * 1f;
    
    float besselSize = symbolSize;

    float w = panel.getWidth(), h = panel.getHeight();
    
    // The right and bottom lines are drawn one stroke width in from the far edges, while the left
    // and top lines sit on 0; e.g. width 100 with ratio 2 puts the right line at 98.
    float r = w - besselSize;
    float b = h - besselSize;
    
    // darker left/top edges, brighter right/bottom edges
    Paint symbolPaint = new Paint();
    symbolPaint.setStrokeWidth(symbolSize);
    // Both shades derive from CALC_LIGHT_BACKGROUND_COLOR, one step darker and one step brighter.
    int backgroundColor = getInteger("CALC_LIGHT_BACKGROUND_COLOR");
    symbolPaint.setColor(CalcUtils.darkenRepeated(backgroundColor, 1));
    // Each omit flag suppresses only its own edge; the paint color changes once between the
    // left/top pair and the right/bottom pair.
    if (!panel.isOmitLeftBorder())
    {
      canvas.drawLine(0, h, 0, 0, symbolPaint);
    }
    if (!panel.isOmitTopBorder())
    {
      canvas.drawLine(0, 0, w, 0, symbolPaint);
    }
    symbolPaint.setColor(CalcUtils.brightenRepeated(backgroundColor, 1));
    if (!panel.isOmitRightBorder())
    {
      canvas.drawLine(r, 0, r, h, symbolPaint);
    }
    if (!panel.isOmitBottomBorder())
    {
      canvas.drawLine(w, b, 0, b, symbolPaint);
    }
  }
}
