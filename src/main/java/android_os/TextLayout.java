package android_os;

import android.R;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for drawing formatted text
 */
public class TextLayout {

  // Character used as indicator before text
  private Character indicator;

  // Padding within paragraph
  private RectF padding;

  // Margin before paragraph
  private Float marginTop;

  // Margin after paragraph
  private Float marginBottom;

  // Current X position while typesetting text
  private float drawX;

  // Current text baseline position while typesetting text
  private float baseline;

  // Current X position while measuring text
  private float measuredX;

  // Current line top depending to line of formatted text
  private float lineTop;

  // X origin of drawing
  private float originX;

  // Y origin of drawing
  private float originY;

  // String for formatted text
  private String text;

  // Array of text lines with end index of line
  // and width of line
  List<LineInfo> lines;

  // Text space width
  private float spaceWidth;

  // Width of widest text line
  private float contentWidth;

  // Height of text block
  private float contentHeight;

  private String standardFontName;

  private String narrowFontName;

  private String variableFontName;

  private float baseTextSize;

  private int baseStyle;

  private float textSize;

  private String fontName;

  private int fontStyle;

  private Typeface typeface;

  private Paint paint;

  private Paint highlightPaint;

  private float ascent;

  private float descent;

  private boolean uppercase;

  private Canvas canvas;

  private int maxWidth;

  private Integer backgroundColor;

  private float indent;

  private ColorFilter colorFilter;

  private static Map<String, Bitmap> bitmapCache;

  private static Map<String, MathComponent> expressionCache;

  /**
   * Line information of formatted text:<br>
   * - Ending index of line while formatting text<br>
   * - Width of line<br>
   * - Font ascent, descent depending on block and font size<br>
   * - Top y coordinate since line height may vary<br>
   * Range of characters used in a line can be calculated using endIndex of previous LineInfo or 0
   * on first line
   */
  public static class LineInfo {

    /**
     * Exclusive end of the line's range in the text. The range starts at the previous line's
     * endIndex.
     */
    int endIndex;

    float width;

    float ascent;

    float descent;

    /**
     * Baseline of the line relative to the block, before padding and margins.
     */
    float top;

    /**
     * Create new text line information
     */
    public LineInfo() {
      endIndex = 0;
      width = 0.0f;
      ascent = 0.0f;
      descent = 0.0f;
      top = 0.0f;
    }

    /**
     * Return end index of line
     * 
     * @return End Index
     */
    public int getEndIndex() {
      return endIndex;
    }

    /**
     * Set end index of line. For measure method only
     * 
     * @param endIndex End Index
     */
    public void setEndIndex(int endIndex) {
      this.endIndex = endIndex;
    }

    /**
     * Set width of line. For measure method only
     * 
     * @param width line width
     */
    public void setWidth(float width) {
      this.width = width;
    }

    /**
     * Return line ascent
     * 
     * @return Ascent
     */
    public float getAscent() {
      return ascent;
    }

    /**
     * Set line ascent
     * 
     * @param ascent Line ascent
     */
    public void setAscent(float ascent) {
      this.ascent = ascent;
    }

    /**
     * Return line descent
     * 
     * @return Descent
     */
    public float getDescent() {
      return descent;
    }

    /**
     * Set line descent
     * 
     * @param descent Line descent
     */
    public void setDescent(float descent) {
      this.descent = descent;
    }

    /**
     * Return line top
     * 
     * @return Line top
     */
    public float getTop() {
      return top;
    }

    /**
     * Set line top
     * 
     * @param top Line top
     */
    public void setTop(float top) {
      this.top = top;
    }
  }

  /**
   * Create new TextLayout Object
   * 
   * @param text String with text to draw
   * @param standardFontName Standard font family name to use
   * @param narrowFontName Narrow font family name
   * @param variableFontName Font family name for variables
   * @param baseTextSize Text size for standard text in pixels
   * @param color ARGB color value
   * @param backgroundColor Background color ARGB value
   * @param baseStyle Base font style of text
   */
  public TextLayout(String text, String standardFontName, String narrowFontName,
      String variableFontName, float baseTextSize, int color, Integer backgroundColor, int baseStyle) {
    this.text = text;
    this.standardFontName = (standardFontName == null) ? "sans-serif" : standardFontName;
    this.narrowFontName = (narrowFontName == null) ? "sans-serif-condensed" : narrowFontName;
    this.variableFontName = (variableFontName == null) ? "Times New Roman" : variableFontName;
    this.baseTextSize = baseTextSize;
    this.baseStyle = baseStyle;

    if (backgroundColor != null) {
      highlightPaint = createPaint();
      highlightPaint.setColor(backgroundColor);
    }

    // A multiply of 0 plus an add of color gives every icon pixel the RGB of color while keeping
    // its alpha. setColor does not update this filter.
    colorFilter = new LightingColorFilter(0x00000000, color);

    paint = createPaint();
    paint.setColor(color);

    lines = new ArrayList<LineInfo>();

    contentWidth = 0.0f;
    contentHeight = 0.0f;

    clearMaxWidth();

    indent = 0;
  }

  // Set maximum width for text lines. Longer lines are wrapped at word boundaries.
  public void setMaxWidth(int width) {
    maxWidth = width;
  }

  // Clear maximum text line width
  public void clearMaxWidth() {
    maxWidth = -1;
  }

  // Return overall height of text block
  public float getContentHeight() {
    return contentHeight;
  }

  // Return width of widest text line
  public float getContentWidth() {
    return contentWidth;
  }

  // Set text drawing color
  public void setColor(int color) {
    paint.setColor(color);
  }

  // Return paint object to define text drawing attributes
  public Paint getPaint() {
    return paint;
  }

  // Clear math expression cache
  public static void clearExpressionCache() {
    if (expressionCache != null) {
      expressionCache.clear();
    }
  }

  // Return resource id for defined field and class
  private static int getResourceId(String name, Class<?> resourceClass) {
    // Stays -1 if the field is missing or unreadable. The stack trace is printed and no exception
    // is thrown.
    int fieldId = -1;

    try {
      Field resourceField = resourceClass.getDeclaredField(name);
      fieldId = resourceField.getInt(resourceField);
    } catch (Exception exc) {
      exc.printStackTrace();
    }

    return fieldId;
  }

  // Load bitmap from system drawable resources with caching
  private Bitmap loadBitmap(String name) {
    int resourceId = getResourceId(name, R.drawable.class);
    Bitmap bitmap = null;

    if (bitmapCache == null) {
      bitmapCache = new HashMap<String, Bitmap>();
    } else {
      bitmap = bitmapCache.get(name);
    }

    if (bitmap == null) {
      // A failed decode is cached as null and decoded again on the next call.
      bitmap = BitmapFactory.decodeResource(Resources.getSystem(), resourceId);

      bitmapCache.put(name, bitmap);
    }

    return bitmap;
  }

  // Create new text paint
  private Paint createPaint() {
    Paint newPaint = new Paint();

    newPaint.setFilterBitmap(true);
    newPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

    return newPaint;
  }

  private static Paint backgroundPaint;

  // Return paint for background in backstroked text
  private Paint getBackgroundPaint() {
    // The paint is static and its colour is read from the theme once. Later theme changes are not
    // picked up.
    if (backgroundPaint == null) {
      backgroundPaint = createPaint();

      SkinRenderer theme = ThemeRegistry.getDisplayLineTheme();

      backgroundPaint.setColor(theme.getInteger("DISPLAY_BACKGROUND_COLOR"));
    }

    return backgroundPaint;
  }

  // Parse number from string
  private EditableNumber parseNumber(String numberString) {
    int actPos;
    int start = 0;
    int end = numberString.length();
    int inc = 1;
    int field = 0;
    EditableNumber parsedNumber = new EditableNumber();

    // A leading parenthesis is taken to have a matching last character, and both are dropped. An
    // empty string throws here.
    if (numberString.charAt(0) == '(') {
      ++start;
      --end;
    }

    // Fields are comma separated in the order mantissa, exponent, mantissa point, exponent point,
    // base. After a field is read, inc jumps past the comma that follows it, and field is already
    // incremented. The comma branch is therefore reached only for empty fields, which skip a
    // position and leave that setter uncalled. Example: "12,,3" sets mantissa "12", then mantissa
    // point 3.
    for (int i = start; i < end; i += inc) {
      if (numberString.charAt(i) == ',') {
        ++field;
        inc = 1;
      } else {
        actPos = numberString.indexOf(',', i + 1);
        actPos = (actPos != -1) ? actPos : end;

        String fieldString = numberString.substring(i, actPos);

        switch (field) {
          case 0:
            // Mantissa
            parsedNumber.setMantissa(new StringBuffer(fieldString));
            break;
          case 1:
            // Exponent
            parsedNumber.setExponent(new StringBuffer(fieldString));
            break;
          case 2:
            // Base position
            parsedNumber.setMantissaPoint(Integer.valueOf(fieldString));
            break;
          case 3:
            // Exponent position
            parsedNumber.setExponentPoint(Integer.valueOf(fieldString));
            break;
          case 4:
            // Base
            parsedNumber.setBase(Radix.valueOf(fieldString));
            break;
          default:
            // More than five fields are rejected through Check.fail.
            Preconditions.fail("To many parameters in number definition: " + numberString);
        }

        inc = actPos - i + 1;
        ++field;
      }
    }

    return parsedNumber;
  }

  // Build math element to be used as inline element from expression string
  private MathComponent buildInlineExpression(String buildString) {
    MathComponent component = null;

    if (expressionCache == null) {
      expressionCache = new HashMap<String, MathComponent>();
    } else {
      component = expressionCache.get(buildString);
    }

    if (component == null) {
      // buildString has the form "<NumberBase name>,<expression>". The cache key is the whole
      // string, and the cache is static, so all instances share it. The scale comes from textSize
      // at the first build only, and a cached component keeps it later on.
      int startPos = buildString.indexOf(',');

      Radix base = Radix.valueOf(buildString.substring(0, startPos));

      ExpressionParser parser = new ExpressionParser();

      String expString = buildString.substring(startPos + 1);
      ExpressionNode parsedExpression = parser.parseNode(expString);

      ExpressionModelBuilder builder = new ExpressionModelBuilder(base, true);

      component = builder.buildNodeChecked(parsedExpression, null);

      Preconditions.checkWithMessage(component != null, "Expression build error: " + expString);

      component.setScaled(true);
      component.setScale(ExpressionModelBuilder.scaleToDisplay(textSize));


      expressionCache.put(buildString, component);
    }

    return component;
  }

  // Build math element from expression or number string
  private MathComponent buildDisplayExpression(String buildString) {
    MathComponent component = null;

    if (expressionCache == null) {
      expressionCache = new HashMap<String, MathComponent>();
    } else {
      component = expressionCache.get(buildString);
    }

    if (component == null) {
      int startPos = buildString.indexOf(',');

      Radix base = Radix.valueOf(buildString.substring(0, startPos));

      char ch = buildString.charAt(startPos + 1);

      // Check for number definition (digit, left brace or minus is sufficient)
      if ((Character.isDigit(ch)) || (ch == '(') || (ch == '-')) {
        EditableNumber number = parseNumber(buildString.substring(startPos + 1));

        component = new ExpressionModelBuilder(base, true).buildLiteral(number, null);
      } else {
        ExpressionParser parser = new ExpressionParser();

        ExpressionNode parsedExpression = parser.parse(buildString.substring(startPos + 1));

        component = new ExpressionModelBuilder(base, true).buildNodeChecked(parsedExpression, null);
      }

      Preconditions.checkWithMessage(component != null, "Error in expression: " + buildString);

      component.setScale(ExpressionModelBuilder.toDisplayPixels(R.attr.textAppearanceMedium));
      component.setScaled(true);

      expressionCache.put(buildString, component);
    }

    return component;
  }

  // Apply text size and font and measure space width
  private void applyFont() {
    if (fontName.endsWith(".ttf")) {
      typeface = Typeface.createFromAsset(CalcUtils.getAnyActivity().getAssets(), fontName);
    } else {
      typeface = Typeface.create(fontName, fontStyle);
    }

    paint.setTypeface(typeface);
    paint.setTextSize(textSize);

    spaceWidth = paint.measureText(" ");
  }

  // Reset active font parameters to base settings
  private void resetTextStyle() {
    fontName = standardFontName;
    fontStyle = baseStyle;
    textSize = baseTextSize;

    applyFont();
  }

  // Available width within max width when using padding options
  private float getAvailableWidth() {
    // With padding, the left and right padding and the bullet indent are taken off the line width.
    return (padding == null) ? maxWidth : maxWidth - padding.left - padding.right - indent;
  }

  // Skip spaces, word and following spaces, returns position after them
  private int skipWordAndSpaces(String text, int pos) {
    int textLength = text.length();

    // Leading spaces, one word and trailing spaces are all consumed. Example: "  ab  cd" from 0
    // returns 6. At the end of the text it returns the text length.
    while ((pos < textLength) && Character.isWhitespace(text.charAt(pos))) {
      ++pos;
    }

    while ((pos < textLength) && !Character.isWhitespace(text.charAt(pos))) {
      ++pos;
    }

    while ((pos < textLength) && Character.isWhitespace(text.charAt(pos))) {
      ++pos;
    }

    return pos;
  }

  // Check if character located at position is tag start
  private boolean isTagStart(String text, int pos) {
    return (text.charAt(pos) == '<');
  }

  // Return tag name of a tag
  private String getTagName(String text) {
    String tagName = null;

    if (text.startsWith("<")) {
      // The name ends at the first ':' anywhere in the token if there is one, otherwise at '>'.
      // Tokens not starting with '<' have no name, and null marks them as plain text.
      int endPos = text.indexOf(':');

      if (endPos != -1) {
        tagName = text.substring(1, endPos);
      } else {
        endPos = text.indexOf('>');

        if (endPos != -1) {
          tagName = text.substring(1, endPos);
        }
      }
    }
    return tagName;
  }

  // Return value part of <tag>:<value> substring
  private String getTagValue(String text) {
    int startPos = text.indexOf(':');
    int endPos = text.indexOf('>');

    return text.substring(startPos + 1, endPos);
  }

  // Apply in-line formatting
  private boolean applyTag(String text) {
    boolean handled = true;

    // Ignore case on tag
    text = text.toLowerCase();

    float fontAscent = -paint.ascent();

    for (int i = 0, c = MarkupTag.values().length; i < c; ++i) {
      MarkupTag fontTag = MarkupTag.values()[i];

      if (text.equals(fontTag.getTag())) {
        boolean applyFont = false;

        if (fontTag.getFontWidth() != null) {
          switch (fontTag.getFontWidth()) {
            case UNIVERSAL:
              fontName = "sans-serif";
              break;
            case STANDARD:
              fontName = standardFontName;
              break;
            case NARROW:
              fontName = narrowFontName;
              break;
            case VARIABLE:
              fontName = variableFontName;
              break;
          }

          applyFont = true;
        }

        if (fontTag.getSizeFactor() != null) {
          // The size is relative to baseTextSize, so nested size tags do not compound.
          textSize = baseTextSize * fontTag.getSizeFactor().floatValue();

          applyFont = true;
        }

        if (fontTag.getStyleFlag() != null) {
          // The flag is added to baseStyle, not to the current style, so style tags replace each
          // other and never accumulate.
          fontStyle = baseStyle | fontTag.getStyleFlag();

          applyFont = true;
        }

        if (applyFont) {
          applyFont();
        }

        if (fontTag.getBaseShift() != null) {
          Float shift = fontTag.getBaseShift();

          // Negative shift starts one font ascent above line top
          if (shift < 0) {
            // For a negative shift, the baseline is measured from one ascent of the previous font
            // above lineTop. It then moves down by the fraction of the new font's ascent,
            // truncated to whole pixels. Example: previous ascent 20, new ascent 14 and shift -0.5
            // give lineTop - 20 + 7.
            baseline = lineTop - fontAscent + (int) ((-shift) * -paint.ascent());
          } else {
            // Example: shift 0.3 with ascent 20 moves the baseline 6 pixels below lineTop.
            baseline = lineTop + (int) (shift * -paint.ascent());
          }
        }

        if (fontTag.isCapitalized() != null) {
          uppercase = fontTag.isCapitalized();
        }

        if (fontTag.getColor() != null) {
          backgroundColor = fontTag.getColor();
        }

        if (fontTag.getPadding() != null) {
          // Padding is converted to pixels
          padding = new RectF(fontTag.getPadding());
          padding.left = CalcUtils.dpToPx(padding.left);
          padding.top = CalcUtils.dpToPx(padding.top);
          padding.right = CalcUtils.dpToPx(padding.right);
          padding.bottom = CalcUtils.dpToPx(padding.bottom);
        }

        if (fontTag.getSpaceBefore() != null) {
          marginTop = CalcUtils.dpToPx((float) fontTag.getSpaceBefore().floatValue());
        }

        if (fontTag.getSpaceAfter() != null) {
          marginBottom = CalcUtils.dpToPx((float) fontTag.getSpaceAfter().floatValue());
        }

        if (fontTag.getBullet() != null) {
          indicator = fontTag.getBullet();
          // The indent is 1.7 times the indicator's width. A 10 pixel bullet gives a 17 pixel
          // indent.
          indent = paint.measureText(String.valueOf(indicator)) * 1.7f;
        }

        if ((fontTag.isBulletVisible() != null) && !fontTag.isBulletVisible()) {
          indicator = null;
        }

        return handled;
      }

    }

    // No font definition found, check for spaces
    String tagName = getTagName(text);

    if (tagName != null) {
      // These spacing tags move drawX and measuredX together, so they shift the pen the same way
      // in both the layout and the drawing pass.
      if (tagName.equals("bs")) {
        drawX -= spaceWidth;
        measuredX -= spaceWidth;
      } else if (tagName.equals("bs2")) {
        drawX -= spaceWidth / 2.0f;
        measuredX -= spaceWidth / 2.0f;
      } else if (tagName.equals("sp2")) {
        drawX += spaceWidth / 2.0f;
        measuredX += spaceWidth / 2.0f;
      } else {
        // Unrecognised tags return false. The callers then draw or measure them as tokens.
        handled = false;
      }
    } else {

      handled = false;
    }

    return handled;
  }

  // Skip to token end and return position in string after end
  private int findTagEnd(String text, int p, int limit) {
    // A token starting with '<' ends just after the next '>'. Any other token ends right before
    // the next '<'. Without a closing '>', the token runs to the limit or to the end of the text.
    boolean inBrackets = isTagStart(text, p);

    while ((p < text.length()) && ((limit == -1) || (p < limit))) {
      if (inBrackets) {
        if (text.charAt(p) == '>') {
          return p + 1;
        }
      } else {
        if (text.charAt(p) == '<') {
          return p;
        }
      }

      ++p;
    }

    return p;
  }

  /**
   * Wrap text tag indicator with spaces
   * 
   * @param s Indicator text
   */
  String wrapIndicator(String s) {
    // Indicators are measured and drawn through this same wrapper, so their measured and drawn
    // widths agree.
    return "<sub1> " + s + " <s>";
  }

  // Check if word width fits available line space
  private boolean fitsWidth(float wordWidth) {
    // An empty line (measuredX 0) accepts any element, so an element wider than maxWidth still
    // gets a line to itself instead of looping. On false the caller returns endPos 0, which breaks
    // the line in front of the tag.
    return ((maxWidth == -1) || (measuredX == 0) || (measuredX + wordWidth <= maxWidth - indent));
  }

  // Update ascent and descent of current line
  private void updateLineMetrics(float newAscent, float newDescent) {
    if (newAscent > ascent) {
      // A taller element pushes the baseline down by the extra ascent, so nothing already on the
      // line overlaps the line above. Example: ascent 18 and a new ascent of 25 move lineTop down
      // by 7. Descent only ever grows within a line.
      lineTop += newAscent - ascent;
      ascent = newAscent;
    }

    if (newDescent > descent) {
      descent = newDescent;
    }
  }

  // Draw indicator on first text line
  private void drawIndicator() {
    canvas.drawText(String.valueOf(indicator), originX + ((padding != null) ? padding.left : 0),
        baseline, paint);
  }

  // Draw directional arrow
  private void drawArrow(boolean dirRight) {
    float width = spaceWidth * 4;
    float border = spaceWidth * 0.5f;
    float centerY = lineTop - ascent / 3;

    // Arrow line
    paint.setStrokeWidth(spaceWidth * 0.3f);
    canvas.drawLine(drawX + border, centerY, drawX + width - border, centerY, paint);

    // Arrow tip
    float tipDelta = width / 5;
    if (dirRight) {
      canvas.drawLine(drawX + width - border, centerY, drawX + width - border - tipDelta, centerY
          - tipDelta, paint);

      canvas.drawLine(drawX + width - border, centerY, drawX + width - border - tipDelta, centerY
          + tipDelta, paint);

    } else {
      canvas.drawLine(drawX + border, centerY, drawX + border + tipDelta, centerY - tipDelta, paint);

      canvas.drawLine(drawX + border, centerY, drawX + border + tipDelta, centerY + tipDelta, paint);
    }

    drawX += width;
  }

  // Draw double direction arrow
  private void drawDoubleArrow() {
    float width = spaceWidth * 5;
    float border = spaceWidth * 0.8f;
    float centerY = lineTop - ascent / 3;

    // Arrow line
    paint.setStrokeWidth(spaceWidth * 0.3f);

    float lineBorder = width / 13;
    canvas.drawLine(drawX + border + lineBorder, centerY - lineBorder, drawX + width - lineBorder
        - border, centerY - lineBorder, paint);

    canvas.drawLine(drawX + border + lineBorder, centerY + lineBorder, drawX + width - lineBorder
        - border, centerY + lineBorder, paint);

    // Arrow tip
    float tipDelta = width / 5;
    canvas.drawLine(drawX + width - border, centerY, drawX + width - border - tipDelta, centerY
        - tipDelta, paint);

    canvas.drawLine(drawX + width - border, centerY, drawX + width - border - tipDelta, centerY
        + tipDelta, paint);

    canvas.drawLine(drawX + border, centerY, drawX + border + tipDelta, centerY - tipDelta, paint);

    canvas.drawLine(drawX + border, centerY, drawX + border + tipDelta, centerY + tipDelta, paint);

    drawX += width;
  }

  // Draw direction arrow for polar notation
  private void drawPolar() {
    float width = spaceWidth * 2;
    float border = spaceWidth * 0;
    float centerY = lineTop - ascent / 8;

    // Arrow line
    paint.setStrokeWidth(spaceWidth * 0.3f);
    canvas.drawLine(drawX + width - border, centerY, drawX + border, centerY, paint);

    // Arrow tip
    canvas.drawLine(drawX + border, centerY, drawX + width - border,
        centerY - (width - 2 * border), paint);

    drawX += width;
  }

  // Draw fraction slash
  private void drawFractionSlash() {
    paint.setStrokeWidth(spaceWidth * 0.3f);

    PointF size = getFractionSize();
    float startX = drawX - spaceWidth * 0.8f;
    float startY = lineTop - spaceWidth * 4.0f + size.y;

    canvas.drawLine(startX, startY, startX + size.y, startY - size.y, paint);

    drawX += size.x;
  }

  private void drawOverline() {
    canvas.drawText("\u203E", drawX, lineTop, paint);
  }

  // Draw direction triangle
  private void drawTriangle(boolean dirRight) {
    float width = spaceWidth * 5;
    float size = spaceWidth * 3;
    float border = spaceWidth * 0.5f;
    float centerY = lineTop - ascent / 3;

    Path drawPath = new Path();

    if (dirRight) {
      drawPath.moveTo(drawX + border, centerY - (size / 2));
      drawPath.lineTo(drawX + width - border, centerY);
      drawPath.lineTo(drawX + border, centerY + (size / 2));
      drawPath.lineTo(drawX + border, centerY - (size / 2));
    } else {
      drawPath.moveTo(drawX + border, centerY);
      drawPath.lineTo(drawX + width - border, centerY - (size / 2));
      drawPath.lineTo(drawX + width - border, centerY + (size / 2));
      drawPath.lineTo(drawX + border, centerY);
    }

    // Fill triangle
    Paint filledPaint = new Paint(paint);
    filledPaint.setStyle(Paint.Style.FILL);

    canvas.drawPath(drawPath, filledPaint);

    drawX += width;
  }

  // Draw root symbol
  private void drawRoot() {
    float lineWidth = 0.3f * spaceWidth;

    paint.setStrokeWidth(lineWidth);

    PointF size = getRootSize();
    canvas.drawLine(drawX, lineTop - size.y * 0.5f, drawX + size.x * 0.2f, lineTop - size.y * 0.55f,
        paint);

    canvas.drawLine(drawX + size.x * 0.2f, lineTop - size.y * 0.55f, drawX + size.x * 0.5f, lineTop
        - size.y * -0.1f, paint);

    canvas.drawLine(drawX + size.x * 0.5f, lineTop - size.y * -0.1f, drawX + size.x * 1.0f, lineTop
        - size.y * 1.0f, paint);

    canvas.drawLine(drawX + size.x * 1.0f, lineTop - size.y * 1.0f, originX + measuredX, lineTop
        - size.y * 1.0f, paint);

    drawX += size.x;
  }

  // Draw key around key name text label
  private void drawKey(String keyConstant) {
    final float strokeSize = 0.30f;
    final float startWidth = 0.5f;
    final float fontFactor = 0.7125f;

    float lineWidth = strokeSize * spaceWidth;
    float borderSpace = startWidth * spaceWidth;

    PointF size = getKeySize(Operator.valueOf(keyConstant));
    float roundSize = startWidth * spaceWidth;

    String keyName =
        Messages.getMessage(CalculatorButton.valueOf(keyConstant).getLabel(),
            new Object[0]);
    keyName = Messages.resolveLabel(keyName);

    // Font height before resizing for the key label
    float drawHeight = -paint.ascent() + paint.descent();

    // Save draw state
    float saveDrawX = drawX;
    float saveBaseline = baseline;

    // Save text layout state
    String saveFontName = fontName;
    int saveFontStyle = fontStyle;
    float saveTextSize = textSize;
    float saveBaseTextSize = baseTextSize;

    // Save line state
    float saveFontAscent = -paint.ascent();
    float saveLineTop = lineTop;
    float saveAscent = ascent;
    float saveDescent = descent;
    float saveMeasuredX = measuredX;

    // Set font for key rendering
    textSize *= fontFactor;
    // baseTextSize is reduced as well, so the size-relative tags inside the label ("<s><n>")
    // resolve against the smaller key font. Example: 20 pixels becomes 14.25. Every changed field
    // is restored below, followed by applyFont, so the text after the key continues in the
    // original font.
    baseTextSize = textSize;
    applyFont();

    // Draw key
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(lineWidth);

    float startBaseline = baseline - saveFontAscent;
    float keyY = (drawHeight - size.y) / 2 + startBaseline + lineWidth / 2;

    canvas.drawRoundRect(new RectF(drawX + lineWidth / 2, keyY, drawX + size.x - lineWidth / 2,
        keyY + size.y - lineWidth), roundSize, roundSize, paint);

    paint.setStyle(Paint.Style.FILL);

    // Draw label
    float keyWidth = measureString(keyName).x;

    // Center text in key
    borderSpace = (size.x - keyWidth) / 2;
    drawX += borderSpace;
    baseline = (size.y - -paint.ascent() - paint.descent()) / 2 + keyY + -paint.ascent();

    lineTop = baseline;
    ascent = -paint.ascent();
    descent = paint.descent();
    measuredX = drawX + keyWidth;

    drawSegment("<s><n>" + keyName);

    // Restore draw state
    drawX = saveDrawX + size.x;
    baseline = saveBaseline;

    // Restore line state
    fontName = saveFontName;
    fontStyle = saveFontStyle;
    textSize = saveTextSize;
    ascent = saveAscent;
    descent = saveDescent;
    measuredX = saveMeasuredX;
    lineTop = saveLineTop;

    // Restore text style
    baseTextSize = saveBaseTextSize;
    applyFont();
  }

  // Draw token at current draw position
  private void drawToken(String text) {
    String tagName = getTagName(text);

    if (tagName != null) {
      if (tagName.equals("br")) {
        // ignore line breaks
      } else if (tagName.equals("tab")) {
        int pos = Integer.valueOf(getTagValue(text));

        // The tab position counts in space widths from the block origin, not from the current pen.
        // Example: "<tab:4>" with a 6 pixel space goes to originX + 24.
        drawX = originX + ((pos) * spaceWidth);
      } else if (tagName.equals("icon")) {
        Bitmap bitmap = loadBitmap(getTagValue(text));
        BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bitmap);

        // The icon is 1.4 times the line height (ascent + descent) and extends 0.2 of it above and
        // below the line. Example: ascent 15 and descent 5 give a 28 pixel square reaching 4
        // pixels past each side. measureToken advances by the same width.
        bitmapDrawable.setBounds((int) drawX, (int) (baseline - ascent - (ascent + descent)
            / 2.0f * (1.4f - 1.0f)), (int) (drawX + (ascent + descent) * 1.4f), (int) (baseline
            + descent + (ascent + descent) / 2.0f * (1.4f - 1.0f)));

        bitmapDrawable.setColorFilter(colorFilter);

        bitmapDrawable.draw(canvas);

        drawX += (ascent + descent) * 1.4f;
      } else if (tagName.equals("key")) {
        drawKey(getTagValue(text));
      } else if (tagName.equals("ind")) {
        String indicator = wrapIndicator(getTagValue(text));

        // Draw text stroked
        Paint indicatorPaint = highlightPaint;

        // Swaps in the display background paint for the indicator text only, so each of its text
        // tokens gets a filled rectangle behind it. The previous highlight paint comes back
        // afterwards, including null.
        highlightPaint = getBackgroundPaint();
        drawSegment(indicator);
        highlightPaint = indicatorPaint;
      } else if (tagName.equals("expr")) {
        MathComponent mathElement = buildInlineExpression(getTagValue(text));

        canvas.save();
        canvas.translate(drawX, baseline - mathElement.getBaseline());

        mathElement.draw(canvas, null);

        canvas.restore();

        drawX += mathElement.getSize().x;
      } else if (tagName.equals("disp")) {
        MathComponent mathElement = buildDisplayExpression(getTagValue(text));

        float indent = 2 * spaceWidth;
        float border = 1.0f * spaceWidth;
        float shadow = 0.3f * spaceWidth;

        float yPos = baseline - mathElement.getBaseline() - border;
        float width = mathElement.getSize().x + indent * 2;
        float height = mathElement.getSize().y + border + shadow;

        // Draw background
        canvas.drawRect(drawX, yPos, drawX + width, yPos + height, getBackgroundPaint());

        canvas.save();

        canvas.translate(drawX + indent, yPos + border);
        mathElement.draw(canvas, null);

        canvas.restore();

        drawX += width;
      } else if (tagName.equals("al")) {
        drawArrow(false);
      } else if (tagName.equals("ar")) {
        drawArrow(true);
      } else if (tagName.equals("alr")) {
        drawDoubleArrow();
      } else if (tagName.equals("polar")) {
        drawPolar();
      } else if (tagName.equals("fs")) {
        drawFractionSlash();
      } else if (tagName.equals("over")) {
        drawOverline();
      } else if (tagName.equals("tl")) {
        drawTriangle(false);
      } else if (tagName.equals("tr")) {
        drawTriangle(true);
      } else if (tagName.equals("root")) {
        drawRoot();
      }
    } else {
      if (uppercase) {
        text = text.toUpperCase();
      }

      // Draw text itself
      float s = paint.measureText(text);

      if (highlightPaint != null) {
        canvas.drawRect(drawX, baseline - -paint.ascent(), drawX + s, baseline + paint.descent(),
            highlightPaint);
      }

      canvas.drawText(text, drawX, baseline, paint);

      drawX += s;
    }
  }

  // Draw segment token by token until end of string is reached
  private void drawSegment(String line) {
    int p = 0;

    while (p < line.length()) {
      int endPos = findTagEnd(line, p, line.length());

      String token = line.substring(p, endPos);
      boolean drawText = true;

      // Apply in-line formatting
      if (isTagStart(token, 0)) {
        if (applyTag(token)) {
          drawText = false;
        }
      }

      if (drawText) {
        // Text for current draw area as defined
        drawToken(token);
      }

      p = endPos;
    }
  }

  // Draw at defined position
  public void draw(Canvas canvas, float x, float y) {
    int startPos = 0;

    this.canvas = canvas;

    // Reset text style to initial state
    resetTextStyle();

    originX = x;
    originY = y;

    // Draw overall background if set
    if (backgroundColor != null) {
      Paint backgroundPaint = createPaint();
      backgroundPaint.setColor(backgroundColor.intValue());

      // Without a max width, the background covers the widest measured line. Its top and bottom
      // are inset by the margins.
      float width = (maxWidth != -1) ? maxWidth : contentWidth;
      float topMargin = (marginTop != null) ? marginTop : 0.0f;
      float bottomMargin = (marginBottom != null) ? marginBottom : 0.0f;

      canvas.drawRect(originX, originY + topMargin, originX + width, originY + contentHeight
          - bottomMargin, backgroundPaint);
    }

    int i = 0, c = lines.size();

    while (i < c) {
      LineInfo line = lines.get(i);

      ascent = line.getAscent();
      descent = line.getDescent();

      float paddingTop = (padding != null) ? padding.top : 0.0f;

      // line.getTop() is the baseline relative to the block. Padding and the top margin are
      // applied only here, and in the height added by measure().
      lineTop = y + paddingTop + ((marginTop != null) ? marginTop.floatValue() : 0.0f) + line.getTop();

      float paddingLeft = (padding != null) ? padding.left : 0.0f;

      drawX = x + paddingLeft + indent;
      baseline = lineTop;

      if ((i == 0) && (indicator != null)) {
        drawIndicator();
      }

      int endPos = line.getEndIndex();

      drawSegment(text.substring(startPos, endPos));

      startPos = endPos;
      ++i;
    }

    this.canvas = null;
  }

  // Return true if a calculator key belongs to a digit
  private boolean isDigitKey(Operator key) {
    return key.getGroup() == Operator.OperatorGroup.DIGIT || key == Operator.DECIMAL_POINT
        || key == Operator.NEGATION || key == Operator.OPENING_BRACE
        || key == Operator.CLOSING_BRACE || key == Operator.ADDITION
        || key == Operator.SUBTRACTION || key == Operator.MULTIPLICATION
        || key == Operator.DIVISION || key == Operator.PERCENTAGE
        || key == Operator.RESULT || key == Operator.E || key == Operator.PI;
  }

  // Return display size (width/height) in pixels of calculator key
  private PointF getKeySize(Operator key) {
    final float keyFactor = 1.0f;

    PointF size = new PointF();
    // The key height equals the current font's line height.
    float keyHeight = keyFactor * (-paint.ascent() + paint.descent());

    // Digit and operator keys are 7 spaces wide and all others 10. Example: a 6 pixel space gives
    // 42 or 60 pixels.
    size.x = (isDigitKey(key) ? 7.0f : 10.0f) * spaceWidth;
    size.y = keyHeight;

    return size;
  }

  // Return display size (width/height) in pixels of arrow drawn from drawToken
  private PointF getArrowSize() {
    float width = spaceWidth * 4;

    return new PointF(width, ascent + descent);
  }

  // Return display size (width/height) in pixels of double arrow drawn from drawToken
  private PointF getDoubleArrowSize() {
    float width = spaceWidth * 5;

    return new PointF(width, ascent + descent);
  }

  // Return display size of arrow for polar angle
  private PointF getPolarSize() {
    float width = spaceWidth * 2;

    return new PointF(width, ascent + descent);
  }

  // Dimension of fraction slash
  private PointF getFractionSize() {
    float fsX = 4.5f * spaceWidth;
    float fsY = 2.9f * spaceWidth;

    // x is 2.9 space widths and y is 4.5 space widths.
    return new PointF(fsY, fsX);
  }

  // Return display size (width/height) in pixels of direction triangle drawn from drawToken
  private PointF getTriangleSize() {
    float width = spaceWidth * 5;

    return new PointF(width, ascent + descent);
  }

  // Dimension of root symbol
  private PointF getRootSize() {
    float rootX = 2.0f * spaceWidth;
    // The root sign is 0.9 of the line ascent high, and measureToken raises the line ascent to at
    // least this.
    float rootY = ascent * 0.9f;

    return new PointF(rootX, rootY);
  }

  // Measure token and return number of its characters fitting into the current line
  private int measureToken(String text) {
    int endPos = 0;
    PointF size;

    // Check for special text tags
    String tagName = getTagName(text);

    if (tagName != null) {
      if (tagName.equals("br")) {
        // ignore line breaks
        endPos = text.length();
      } else if (tagName.equals("tab")) {
        endPos = text.length();

        int pos = Integer.valueOf(getTagValue(text));

        // Mirrors the tab in drawToken. The position is absolute within the line, so it can also
        // move measuredX backwards.
        measuredX = pos * spaceWidth;
      } else if (tagName.equals("icon")) {
        measuredX += (ascent + descent) * 1.4f;

        endPos = text.length();
      } else if (tagName.equals("key")) {
        size = getKeySize(Operator.valueOf(getTagValue(text)));

        if (fitsWidth(size.x)) {
          measuredX += size.x;
          endPos = text.length();
        }
      } else if (tagName.equals("ind")) {
        size = measureString(wrapIndicator(getTagValue(text)));

        if (fitsWidth(size.x)) {
          measuredX += size.x;
          endPos = text.length();
        }
      } else if (tagName.equals("expr")) {
        MathComponent mathElement = buildInlineExpression(getTagValue(text));

        mathElement.layout();

        if (fitsWidth(mathElement.getSize().x)) {
          measuredX += mathElement.getSize().x;

          updateLineMetrics(mathElement.getBaseline(), mathElement.getSize().y
              - mathElement.getBaseline());

          endPos = text.length();
        }
      } else if (tagName.equals("disp")) {
        MathComponent mathElement = buildDisplayExpression(getTagValue(text));

        mathElement.layout();

        float indent = 2 * spaceWidth;
        float border = 1.0f * spaceWidth;
        float shadow = 0.3f * spaceWidth;

        float width = mathElement.getSize().x + indent * 2;
        float height = mathElement.getSize().y + border + shadow;

        if (fitsWidth(width)) {
          measuredX += width;

          // The framed display expression adds its border above the baseline and its shadow below
          // the descent, matching the rectangle drawn in drawToken.
          updateLineMetrics(border + mathElement.getBaseline(), mathElement.getSize().y
              - mathElement.getBaseline() + shadow);

          endPos = text.length();
        }
      } else if (tagName.equals("al") || tagName.equals("ar")) {
        size = getArrowSize();

        if (fitsWidth((int) size.x)) {
          measuredX += (int) size.x;
          endPos = text.length();
        }
      } else if (tagName.equals("alr")) {
        size = getDoubleArrowSize();

        if (fitsWidth((int) size.x)) {
          measuredX += (int) size.x;
          endPos = text.length();
        }
      } else if (tagName.equals("polar")) {
        size = getPolarSize();

        if (fitsWidth((int) size.x)) {
          measuredX += (int) size.x;
          endPos = text.length();
        }
      } else if (tagName.equals("fs")) {
        size = getFractionSize();

        if (fitsWidth((int) size.x)) {
          measuredX += (int) size.x;
          endPos = text.length();
        }
      } else if (tagName.equals("over")) {
        float width = paint.measureText("\u203E");

        if (fitsWidth((int) width)) {
          endPos = text.length();
        }
      } else if (tagName.equals("tl") || tagName.equals("tr")) {
        size = getTriangleSize();

        if (fitsWidth((int) size.x)) {
          measuredX += (int) size.x;
          endPos = text.length();
        }
      } else if (tagName.equals("root")) {
        size = getRootSize();

        if (fitsWidth(size.x)) {
          measuredX += size.x;

          updateLineMetrics(size.y, 0);

          endPos = text.length();
        }
      } else {
        // Unknown tags are measured as plain text
        tagName = null;
      }
    }

    if (tagName == null) {
      if (uppercase) {
        text = text.toUpperCase();
      }

      // Check if standard characters needs more space
      updateLineMetrics(-paint.ascent(), paint.descent());

      float s = paint.measureText(text);

      // Simple case: Token does fit into line without wrapping
      if ((maxWidth == -1) || (measuredX + s <= getAvailableWidth())) {
        measuredX += s;

        endPos = text.length();
      } else {
        // Does not fit, wrap and handle line break as operator
        int posStart = 0;
        int prePosStart = 0;

        boolean fits = true;
        float partWidth = 0.0f;

        // Fits the token word by word. Each part is a word plus the spaces on both sides of it.
        // measuredX grows by a part's width only once that part is known to fit. endPos becomes
        // the start of the first part that does not fit, so the rest of the token is measured
        // again on the next line. partWidth starts at 0, so the first pass always fits.
        while (fits) {
          // Check if line parts fits into word space
          // If not, exit indicate a line wrap
          if (measuredX + partWidth <= getAvailableWidth()) {
            prePosStart = posStart;
            measuredX += partWidth;

            posStart = skipWordAndSpaces(text, posStart);
            partWidth = paint.measureText(text.substring(prePosStart, posStart));
          } else {
            fits = false;
            endPos = prePosStart;

            // If part does not fit and current line is empty, meaning has no width,
            // force part into line as width will become > 0 in next call of measureToken
            // a this will guarantee, that this part will be longer as max width
            if ((endPos == 0) && (measuredX == 0)) {
              endPos = posStart;
            }
          }
        }
      }
    }

    return endPos;
  }

  // Layout text block
  void layoutText(String text) {
    int p = 0; // Current position in string

    while (p < text.length()) {
      int endPos = findTagEnd(text, p, -1);

      String token = text.substring(p, endPos);
      boolean drawnToken = true;

      // Apply in-line formatting,
      if (isTagStart(token, 0)) {
        if (applyTag(token)) {
          // Style information do not count as text, so finish measuring here
          // with no length change
          drawnToken = false;
        }
      }

      if (drawnToken) {
        int length = measureToken(token);

        // Measurement of token could fill up a complete line, so move forward
        if ((length < token.length()) || ("br".equals(getTagName(token)))) {
          // Advance p
          p += length;

          // Create line information
          LineInfo lineInfo = new LineInfo();

          lineInfo.setAscent(ascent);
          lineInfo.setDescent(descent);
          lineInfo.setTop(lineTop);
          lineInfo.setWidth(measuredX);

          // endIndex is an absolute index into the string given to layoutText. draw() relies on
          // this being this.text, taking each line's text from the previous line's endIndex up to
          // this one.
          lineInfo.setEndIndex(p);

          lines.add(lineInfo);

          // Move to next line
          float nextLineOffset = lineTop + descent;

          // Make room for line
          contentWidth = (float) Math.max(contentWidth, measuredX);
          contentHeight = (float) (lineTop + descent);
          measuredX = 0.0f;
          ascent = -paint.ascent();
          descent = paint.descent();

          // canvas.drawText uses baseline as start point
          lineTop = nextLineOffset + ascent;
        } else {
          // Try again with yet unhandled text part in next line
          p = endPos;
        }
      } else { // <-- drawnToken
        // Advance to text part
        p = endPos;
      }
    }
  }

  // Return size of defined text segment used to calculate key and indicator size
  private PointF measureString(String text) {
    // Store layout settings
    float measuredPosX = measuredX;
    float measuredLineTop = lineTop;
    float measuredAscent = ascent;
    float measuredDescent = descent;
    int measuredMaxWidth = maxWidth;
    Typeface measuredTypeface = typeface;
    float measuredTextSize = textSize;
    String measuredFontName = fontName;
    int measuredFontStyle = fontStyle;
    float measuredDrawX = drawX;

    // This method cannot be used to measure text over more than
    // one line.
    maxWidth = -1;
    measuredX = 0;

    ascent = -paint.ascent();
    descent = paint.descent();

    layoutText(text);

    PointF measuredDimension = new PointF(measuredX, ascent + descent);

    // Restore layout settings
    fontStyle = measuredFontStyle;
    fontName = measuredFontName;
    textSize = measuredTextSize;
    typeface = measuredTypeface;
    maxWidth = measuredMaxWidth;
    descent = measuredDescent;
    ascent = measuredAscent;
    lineTop = measuredLineTop;
    measuredX = measuredPosX;
    drawX = measuredDrawX;

    return measuredDimension;
  }

  /**
   * Measure text. Must be called before using method draw
   */
  public void measure() {
    // Reset text style to initial state
    resetTextStyle();

    // Reset line information
    lines.clear();

    contentWidth = 0.0f;
    contentHeight = 0.0f;

    ascent = -paint.ascent();
    descent = paint.descent();
    lineTop = ascent;

    measuredX = 0.0f;

    layoutText(text);

    // Create last line data if not measured
    if ((measuredX > 0) || (lines.size() == 0)) {
      LineInfo lineInfo = new LineInfo();

      lineInfo.setAscent(ascent);
      lineInfo.setDescent(descent);
      lineInfo.setTop(lineTop);
      lineInfo.setWidth(measuredX);
      lineInfo.setEndIndex(text.length());

      lines.add(lineInfo);

      contentWidth = (float) Math.max(contentWidth, measuredX);
      // The content height reaches the last baseline plus its descent. Padding and margins are
      // added below.
      contentHeight = (float) (lineTop + descent);
    }

    // Add padding
    if (padding != null) {
      contentWidth += padding.left + padding.right;
      contentHeight += padding.top + padding.bottom;
    }

    // Add space before and after
    if (marginTop != null) {
      contentHeight += marginTop.floatValue();
    }

    if (marginBottom != null) {
      contentHeight += marginBottom.floatValue();
    }
  }

  /**
   * Return ascent of first line
   * 
   * @return Ascent
   */
  public float getFirstLineAscent() {
    // Throws if measure() has never run, because lines is empty until then.
    LineInfo line = lines.get(0);

    return line.getAscent();
  }

  /**
   * Return descent of first line
   * 
   * @return Descent
   */
  public float getFirstLineDescent() {
    LineInfo line = lines.get(0);

    return line.getDescent();
  }
}
