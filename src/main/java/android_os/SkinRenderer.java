/*
 * Forms the abstract base of a drawing skin. Subclasses fill one string-keyed value map through
 * the put methods and implement all measuring and drawing. Lookups build qualified keys as base
 * key, underscore, and the qualifier's string form. They fall back from most to least specific:
 * command, then button style, then main or extended style, then the plain key. Decoded bitmaps are
 * cached per resource id. When keyForView yields a key for a target view, a transformed copy is
 * also cached under that key.
 */
package android_os;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.View;

import cz.syredex.view.CalculatorView;

import java.util.HashMap;
import java.util.Map;

public abstract class SkinRenderer {
  private int previewImageId;
  /**
   * Decoded bitmaps per resource id; each resource is decoded at most once for the life of this
   * object.
   */
  private Map<Integer, Bitmap> bitmapsById;
  /**
   * Bitmaps produced by transformBitmap, cached under the key keyForView returns for a view.
   */
  private Map<Object, Bitmap> bitmapsByKey;
  private String familyName;
  private boolean italic;
  private String variant;
  /**
   * Holds colors, sizes, fonts, strings and resource ids; one entry may hold a plain key or a
   * qualified key.
   */
  private Map<String, Object> values;

  public SkinRenderer(String familyName, String variant, int previewImageId, boolean italic)
  {
    this.bitmapsById = new HashMap<>();
    this.bitmapsByKey = new HashMap<>();
    this.familyName = familyName;
    this.variant = variant;
    this.previewImageId = previewImageId;
    this.italic = italic;
    this.values = new HashMap<>();
  }

  public String getFamilyName() {
    return this.familyName;
  }

  public String getVariant() {
    return this.variant;
  }


  public int getPreviewImageId() {
    return previewImageId;
  }

  public boolean isItalic() {
    return this.italic;
  }

  protected Paint createPaint() {
    Paint paint = new Paint();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    return paint;
  }

  /**
   * Looks up the font for the device class and scales it by the screen ratio. The color is applied
   * only when one is stored under colorType, so otherwise the paint keeps its default. A missing
   * font entry ends in a NullPointerException.
   */
  public Paint getPaint(String fontType, String colorType, ScreenLayout deviceClass) {
    FontSpec font = getScaledStyle(fontType, deviceClass);
    Integer color = getInteger(colorType);
    Paint paint = createPaint();
    Typeface typeface = Typeface.create(font.getStandardFontName(), font.getStyle());
    paint.setTypeface(typeface);
    paint.setTextSize(font.getSize());

    if (color != null) {
      paint.setColor(color.intValue());
    }

    return paint;
  }

  private Object getRaw(String key) {
    return values.get(key);
  }

  /**
   * For a main button, tries key_CBS_MAIN, or key_CBS_EXTENDED otherwise, then the plain key.
   */
  private Object getValueForMode(String key, boolean primary) {
    ButtonStyle style = primary ? ButtonStyle.CBS_MAIN : ButtonStyle.CBS_EXTENDED;
    Object value = values.get(key + "_" + style);
    return value == null ? values.get(key) : value;
  }

  /**
   * Tries key plus the button style first, then falls back to the main-or-extended lookup.
   */
  public Object getValueForSize(String key, ButtonStyle buttonStyle, boolean primary) {
    Object value = values.get(key + "_" + buttonStyle);
    return value == null ? getValueForMode(key, primary) : value;
  }

  /**
   * The most specific level: key plus the button's command, before the size and mode fallbacks.
   */
  private Object getValueForCommand(String key, Operator constantKind, ButtonStyle buttonStyle, boolean primary) {
    Object value = values.get(key + "_" + constantKind);
    return value == null ? getValueForSize(key, buttonStyle, primary) : value;
  }

  /**
   * Resolves with all of the button's qualifiers. For a main button it checks key_command,
   * key_style, key_CBS_MAIN and then key, returning the first non-null value.
   */
  public Object getValueForCommandStyle(String key, CalcButton button) {
    return getValueForCommand(key, button.getCommand(), button.getStyle(), button.isMainButton());
  }

  /**
   * Only one level of fallback: the device-class key, then the plain key.
   */
  public Object getValueForType(String key, ScreenLayout deviceClass) {
    Object value = values.get(key + "_" + deviceClass); // checks for a device class specific value
    return value == null ? values.get(key) : value; // defaults to generic/default value for the key
  }

  protected void putValue(String key, Object value) {
    values.put(key, value);
  }

  protected void putValueForSize(String key, ButtonStyle buttonStyle, Object value) {
    values.put(key + "_" + buttonStyle, value);
  }

  protected void putValueForKey(String key, String customKey, Object value) {
    values.put(key + "_" + customKey, value);
  }


  /**
   * Builds the same key form that getValueForType reads, so values stored here are found by the
   * device-class lookups.
   */
  protected void putValueForType(String key, ScreenLayout deviceClass, Object value) {
    putValue(key + "_" + deviceClass.toString(), value);
  }

  /**
   * Returns -1 when the key is absent; a stored value of another type throws ClassCastException.
   */
  public int getInt(String key) {
    Object value = getRaw(key);
    return value != null ? ((Integer) value).intValue() : -1;
  }

  /**
   * Also returns -1 when nothing is found at either level, unlike getInteger, which returns null.
   */
  public Integer getIntegerForType(String key, ScreenLayout deviceClass) {
    Object value = getValueForType(key, deviceClass);
    return value != null ? ((Integer) value).intValue() : -1;
  }

  public Integer getInteger(String key) {
    return (Integer) getRaw(key);
  }

  public Integer getIntegerForSize(String key, ButtonStyle style, boolean primary) {
    return (Integer) getValueForSize(key, style, primary);
  }

  public Integer getIntegerForCommandStyle(String key, CalcButton button) {
    return (Integer) getValueForCommandStyle(key, button);
  }


  public FontSpec getStyleForType(String key, ScreenLayout deviceClass) {
    return (FontSpec) getValueForType(key, deviceClass);
  }


  public FontSpec getFont(String key) {
    return (FontSpec) getRaw(key);
  }


  /**
   * Returns a new FontSpec whose size is the stored size times CalcUtils.getRatioY, for example 20
   * at ratio 1.5 gives 30; the stored entry is not altered.
   */
  public FontSpec getScaledStyle(String key, ScreenLayout deviceClass) {
    FontSpec font = (FontSpec) getValueForType(key, deviceClass);
    float size = font.getSize() * CalcUtils.getRatioY();
    return new FontSpec(font.getStandardFontName(), font.getStyle(), size);
  }


  /**
   * An Integer is widened to Float so skins may store whole numbers; a missing key gives null.
   */
  public Float getFloat(String key) {
    Object value = getRaw(key);

    return (value instanceof Integer) ? Float.valueOf(((Integer) value).intValue()) : (Float) value;
  }


  public Float getFloatForKey(String key, String customKey) {
    Object value = getRaw(key + "_" + customKey);

    return (value instanceof Integer) ? Float.valueOf(((Integer) value).intValue()) : (Float) value;
  }


  public String getString(String key) {
    return (String) getRaw(key);
  }

  /**
   * A resourceId of -1 means no image and returns null. Otherwise the view-key cache is checked
   * first, or the id cache when there is no key. On a miss the resource is decoded or reused from
   * the id cache. If the view has a key, the bitmap is transformed and cached under that key.
   */
  public Bitmap getBitmap(int resourceId, View target) {
    Bitmap bitmap = null;

    if (resourceId != -1) {
      Activity activity = CalcUtils.getActivity();
      Object key = keyForView(target);

      if (key == null) {
        bitmap = (Bitmap) bitmapsById.get(resourceId);
      } else {
        bitmap = (Bitmap) bitmapsByKey.get(key);
      }

      if (bitmap == null) {
        bitmap = (Bitmap) bitmapsById.get(resourceId);

        if (bitmap == null) {
          bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId);
          bitmapsById.put(resourceId, bitmap);
        }

        // In the base class keyForView returns null, so this branch runs only in subclasses that
        // override it.
        if (key != null) {
          bitmap = transformBitmap(target, bitmap);
          bitmapsByKey.put(key, bitmap);
        }
      }
    }

    return bitmap;
  }


  /**
   * The value under key must be an Integer resource id; a missing key throws a
   * NullPointerException.
   */
  public Bitmap getBitmapByName(String key, View target) {
    return getBitmap(((Integer) getRaw(key)).intValue(), target);
  }


  /**
   * Hook for subclasses; a non-null key turns on per-view transformed bitmaps in getBitmap.
   */
  protected Object keyForView(View view) {
    return null;
  }


  /**
   * Hook that produces the per-view bitmap cached by getBitmap; only used when keyForView returns
   * a key.
   */
  protected Bitmap transformBitmap(View view, Bitmap bitmap) {
    return null;
  }


  /**
   * Measuring and every drawing step below are left to each concrete skin.
   */
  public abstract PointF measure(CapsTextView buttonGroup, boolean primary);


  public abstract void drawBox(Canvas canvas, int width, int height, int shadowHeight, boolean secondary);


  public abstract void drawSymbol(Canvas canvas, BorderedView panel);


  public abstract void drawOperator(Canvas canvas, CapsTextView buttonGroup);


  public abstract void drawFunction(Canvas canvas, CalcButton button);


  public abstract void drawSeries(Canvas canvas, LabelButton label);


  public abstract void drawText(Canvas canvas, CalculatorDisplay display);


  public abstract void drawView(Canvas canvas, CalculatorView calculatorView);


  public abstract void drawFunctionLabel(Canvas canvas, CalcButton button);


  public abstract void drawFunctionBody(Canvas canvas, CalcButton button);
}
