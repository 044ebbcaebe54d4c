/*
 * Abstract base for the boxes that lay out and draw a formula. Each subclass's layout() sets size
 * and baseline and places its children in its own coordinates. Each subclass's draw() paints with
 * the canvas already translated to the component's origin, and parents translate the canvas before
 * calling drawChild(). updatePaint() rebuilds the base paint from the theme font, the display mode
 * and fontScale(). paintFor() keeps a second paint resized for brackets, and LabelCache holds
 * operator text layouts that are rebuilt when the font scale changes. moveCursor() and
 * isCursorHere() link the boxes back to their expression nodes.
 */
package android_os;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.Serializable;

public abstract class MathComponent implements Serializable {
	/**
	 * When true, fontScale() leaves out CalcUtils.getRatioY(); it also selects which theme is
	 * used.
	 */
	private boolean scaled;
	private ExpressionNode nodes = null;
	private MathComponent parent;
	private boolean expressionStyle;

	protected float scale;
	protected PointF position;
	protected PointF size;
	protected float baseline;

	/**
	 * Set through setTopLevel(); when set, colorFor() falls back to the invalid-content colour
	 * before the default colour.
	 */
	private boolean invalid;

	protected Paint paint;
	/**
	 * Bracket paint shared between layout() and draw(); it is created on the first paintFor() call
	 * as a copy of the base paint.
	 */
	private Paint scaledPaint;

	/**
	 * updatePaint() runs here, so the theme and the settings must already be available when any
	 * box is constructed.
	 */
	public MathComponent(boolean scaled, boolean expressionStyle) {
		this.scaled = scaled;
		this.expressionStyle = expressionStyle;
		scale = 1.0f;
		position = new PointF(0, 0);
		size = new PointF(0, 0);
		updatePaint();
	}

	public abstract void layout();

	public abstract void draw(Canvas canvas, String colorKey);

	public MathComponent getParent() {
		return parent;
	}

	public void setParent(MathComponent parent) {
		this.parent = parent;
	}

	public ExpressionNode getNodes() {
		return nodes;
	}

	public void setNodes(ExpressionNode nodes) {
		this.nodes = nodes;
	}

	public boolean isScaled() {
		return scaled;
	}

	public void setScaled(boolean scaled) {
		this.scaled = scaled;
	}

	public void setExpressionStyle(boolean expressionStyle) {
		this.expressionStyle = expressionStyle;
	}

	public PointF getPosition() {
		return position;
	}

	public void setPosition(float x, float y) {
		this.position.x = x;
		this.position.y = y;
	}

	public PointF getSize() {
		return size;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Changing the scale immediately rebuilds the base paint's text size.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		updatePaint();
	}

	public float getBaseline() {
		return baseline;
	}

	public void setTopLevel(boolean invalid) {
		this.invalid = invalid;
	}

	/**
	 * Builds the message key from the enum name. DIVISION also gets a suffix chosen by the
	 * ignore-errors setting, e.g. "expression.DIVISION.slash" when errors are ignored, otherwise
	 * "expression.DIVISION.division".
	 */
	protected String operatorText(Operator type) {
		String base = type.name();
		if (type == Operator.DIVISION) {
			base += Settings.getInstance().isIgnoreErrors() ? ".slash" : ".division";
		}
		String key = "expression." + base;
		return Messages.getMessage(key);
	}

	/**
	 * Example: an unscaled box with ratio 1.5 and scale 0.75 gets 1.5 × 0.75 = 1.125; a scaled box
	 * at the same scale gets 0.75.
	 */
	protected float fontScale() {
		return (isScaled() ? 1.0f : CalcUtils.getRatioY()) * getScale();
	}

	protected FontSpec getFont() {
		SkinRenderer renderer = CalcUtils.getTheme(scaled);
		ScreenLayout mode = Settings.getInstance().getDisplayMode();
		return renderer.getStyleForType(expressionStyle ? "EXPRESSION_DISPLAY_FONT" : "MAIN_DISPLAY_FONT", mode);
	}

	/**
	 * Lookup order is the explicit theme key, then the invalid colour if the invalid flag is set,
	 * then the default display colour.
	 */
	protected int colorFor(String colorKey) {
		SkinRenderer theme = CalcUtils.getTheme(scaled);
		Integer colorValue = null;
		if (colorKey != null) {
			colorValue = theme.getInteger(colorKey);
		}
		if (colorValue == null && invalid) {
			colorValue = theme.getInteger("DISPLAY_INVALID_CONTENT_FONT_COLOR");
		}
		if (colorValue == null) {
			colorValue = theme.getInteger("DISPLAY_FONT_COLOR");
		}
		return colorValue;
	}

	/**
	 * The existing Paint object is reused rather than replaced, so callers holding this.paint see
	 * the new font, size and colour.
	 */
	protected void updatePaint() {
		FontSpec textStyle = getFont();
		int color = colorFor(null);
		Typeface typeface = Typeface.create(textStyle.getStandardFontName(), textStyle.getStyle());
		if (paint == null) {
			paint = new Paint();
		}
		paint.setTypeface(typeface);
		paint.setTextSize(textStyle.getSize() * fontScale());
		paint.setAntiAlias(true);
		paint.setColor(color);
	}

	/**
	 * Caches the rendered text of one operator; a null text forces a rebuild, and scale records
	 * the fontScale() it was built at.
	 */
	public class LabelCache {
		public Operator type;
		public TextLayout text;
		public float scale;

		protected LabelCache() {
		}
	}

	/**
	 * The bracket font is scaled so the base line height matches the child's height. Example: base
	 * size 20, base ascent plus descent 25 and child height 50 give 20 / 25 × 50 = 40. With update
	 * false and the paint already built, the size from the last update is returned unchanged.
	 * After creation, only the size and colour are refreshed.
	 */
	protected Paint paintFor(MathComponent child, boolean update) {
		if (update || scaledPaint == null) {
			float cardinalSize = getFont().getSize() * fontScale();
			float fontSize = child == null ? cardinalSize : cardinalSize / (-paint.ascent() + paint.descent()) * child.getSize().y;
			if (scaledPaint == null) {
				scaledPaint = new Paint(paint);
			}
			scaledPaint.setTextSize(fontSize);
			int color = colorFor(null);
			scaledPaint.setColor(color);
		}
		return scaledPaint;
	}

	/**
	 * Returns the opening bracket's width and the bracket paint's line height, using whatever size
	 * the last paintFor() update left.
	 */
	protected PointF braceSize(MathComponent child) {
		Paint paint = paintFor(child, false);
		float x = paint.measureText(Messages.getMessage("expression.OPENING_BRACE"));
		float y = -paint.ascent() + paint.descent();
		return new PointF(x, y);
	}

	/**
	 * Error colour takes priority over emphasis, which takes priority over the caller's key.
	 */
	protected String colorKey(String source, boolean possiblyError, boolean possiblyEmphasized) {
		return possiblyError ? "DISPLAY_ERROR_FONT_COLOR" : possiblyEmphasized ? "DISPLAY_EMPHASIZED_FONT_COLOR" : source;
	}

	/**
	 * Tints a copy, so the shared paint keeps its colour. The input paint is returned as is when
	 * the key is null or missing from the theme.
	 */
	protected Paint tintPaint(Paint paint, String colorKey) {
		if (colorKey != null) {
			Integer colorValue = CalcUtils.getTheme(isScaled()).getInteger(colorKey);
			if (colorValue != null) {
				paint = new Paint(paint);
				paint.setColor(colorValue);
			}
		}
		return paint;
	}

	protected float measureWidth(String text) {
		return paint.measureText(text);
	}

	/**
	 * Sets the colour on the shared base paint itself and draws on this component's baseline.
	 */
	protected void drawText(Canvas canvas, float x, String text, String colorKey) {
		int color = colorFor(colorKey);
		paint.setColor(color);
		canvas.drawText(text, x, baseline, paint);
	}

	protected void drawText(Canvas canvas, float x, String text) {
		drawText(canvas, x, text, null);
	}

	/**
	 * Rebuilds the layout when it is missing or was built at another font scale. The size is
	 * truncated to an int, and the black colour is overwritten in drawCached().
	 */
	private void ensureCache(LabelCache cache) {
		if (cache.text == null || cache.scale != fontScale()) {
			FontSpec textStyle = getFont();
			int textSize = (int) (textStyle.getSize() * fontScale());
			cache.text = new TextLayout(operatorText(cache.type), textStyle.getStandardFontName(), textStyle.getStandardFontName(), textStyle.getStandardFontName(), textSize, 0xff000000, null, textStyle.getStyle());
			cache.scale = fontScale();
		}
		// Measures lazily; a zero content width is taken to mean the layout has not been measured
		// yet.
		if (cache.text.getContentWidth() == 0) {
			cache.text.measure();
		}
	}

	protected float cachedWidth(LabelCache cache) {
		ensureCache(cache);
		return cache.text.getContentWidth();
	}

	protected void drawCached(Canvas canvas, float x, LabelCache cache, String colorKey) {
		ensureCache(cache);
		// Shifts by the first line's ascent so the label's text baseline lines up with this
		// component's baseline.
		float y = baseline - cache.text.getFirstLineAscent();
		Rect clip = canvas.getClipBounds();
		// Skips the drawing when the label's box lies wholly outside the canvas clip.
		if (x < clip.right && x + cache.text.getContentWidth() > clip.left &&
				y < clip.bottom && y + cache.text.getContentHeight() > clip.top) {
			int color = colorFor(colorKey);
			cache.text.setColor(color);
			cache.text.draw(canvas, x, y);
		}
	}

	protected float ascent() {
		return -paint.ascent();
	}

	protected float descent() {
		return paint.descent();
	}

	/**
	 * One space width of the given paint, scaled by the theme's shade amount.
	 */
	protected float spaceWidth(Paint paint) {
		return paint.measureText(" ")*ThemeConstants.shadeAmount;
	}

	public float getAdvance() {
		return spaceWidth(paint)*(1.0f+ThemeConstants.glowAmount);
	}

	/**
	 * Cursor index 0 gives a one-advance-wide strip just left of the box, and index 1 gives the
	 * same strip just right of it; any other index gives null. Both strips are offset by the glow
	 * amount.
	 */
	public RectF getBounds() {
		int cursor = getNodes().getCursorIndex();
		if (cursor == 0) {
			return new RectF(-spaceWidth(paint)*(1.0f+ThemeConstants.glowAmount), 0, -spaceWidth(paint)*ThemeConstants.glowAmount, size.y);
		} else if (cursor == 1) {
			return new RectF(size.x+spaceWidth(paint)*ThemeConstants.glowAmount, 0, size.x+spaceWidth(paint)*(1.0f+ThemeConstants.glowAmount), size.y);
		}
		return null;
	}

	// Assumes point is expressed relative to the origin of this component,
	// replace the nodes cursor position using found child.
	public void moveCursor(PointF point) {
		// Children own the half-open range [lower, upper), whose edges are the midpoints of the
		// gaps between neighbours. Example: child 0 at x 0 with width 10 and child 1 at x 14 share
		// the boundary (0 + 10 + 14) / 2 = 12. A point in a child's range is passed to it in that
		// child's coordinates.
		int count = nodes.getChildCount();
		float lower = Float.NEGATIVE_INFINITY;
		// On a left edge, points left of half the first child's x move the cursor to the start.
		// With no children, the cut is half the width on a right edge, and otherwise every point
		// counts as the start.
		if (nodes.isLeftEdge()) {
			if (count > 0) {
				lower = nodes.getChild(0).getData() == null ? Float.NEGATIVE_INFINITY : ((MathComponent)(nodes.getChild(0).getData())).getPosition().x/2;
			} else if (nodes.isRightEdge()) {
				lower = size.x/2;
			} else {
				lower = Float.POSITIVE_INFINITY;
			}
			if (point.x < lower) {
				nodes.markCursor();
				nodes.moveCursorToStart();
				return;
			}
		}
		for (int i = 0; i < count; ++i) {
			MathComponent child = (MathComponent)(nodes.getChild(i).getData());
			float upper;
			if (i < count-1) {
				MathComponent right = (MathComponent)(nodes.getChild(i+1).getData());
				upper = child == null || right == null ? lower : (child.getPosition().x+child.getSize().x+right.getPosition().x)/2;
			} else {
				if (child != null) {
					// The last child extends to the midpoint between its end and this box's width
					// on a right edge, and otherwise to infinity.
					upper = nodes.isRightEdge() ? (child.getPosition().x+child.getSize().x+size.x)/2 : Float.POSITIVE_INFINITY;
				} else {
					upper = lower;
				}
			}
			if (point.x >= lower && point.x < upper) {
				child.moveCursor(new PointF(point.x-child.getPosition().x, point.y-child.getPosition().y));
				return;
			}
			lower = upper;
		}
		// Points past the last boundary on a right edge move the cursor to the end.
		if (nodes.isRightEdge() && point.x >= lower) {
			nodes.markCursor();
			nodes.moveCursorToEnd();
		}
	}

	/**
	 * True only for a root node with no errors, while the memory mode is not EMPTY and the node's
	 * error type equals the memory expression's. Callers use it to choose the error colour.
	 */
	public boolean isCursorHere() {
		boolean result = false;
		if (nodes != null && nodes.isAtRoot()) {
			Calculation memory = Calculator.getInstance().getState().getMemory();
			result = nodes.hasNoErrors() && memory.getMode() != Operator.EMPTY && nodes.getErrorType() == memory.getExpression().getErrorType();
		}
		return result;
	}

	/**
	 * Expects the canvas already translated to the child's position, so the clip is compared
	 * against the child's box at the origin; children outside the clip are not drawn.
	 */
	public void drawChild(Canvas canvas, MathComponent child, String colorKey) {
		Rect clip = canvas.getClipBounds();
		if (clip.right > 0 && child.getSize().x > clip.left && clip.bottom > 0 && child.getSize().y > clip.top) {
			child.draw(canvas, colorKey);
		}
	}
}
