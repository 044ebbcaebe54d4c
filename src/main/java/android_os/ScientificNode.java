package android_os;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A non-fraction number component representing a number 
 * that may have a scientific mantissa and exponent, followed by
 * an optional label.
 */
public class ScientificNode extends MathComponent {
	
	/** The scientific number of this node, or null */
	private EditableNumber value;
	
	/** An optional label following the number */
	private String label;
	
	/** Whether to reserve room for the longest negative exponent
	 * and right-justify the exponent digits */
	private boolean compact = false;
	
	/** True if this node directly displays a number being edited */
	private boolean editing = false;
	
	/** 
	 * The secondary paint to be used for drawing the exponent.
	 */ 
	private Paint exponentPaint;

	// Computed measurements
	private float valueWidth;
	private float exponentWidth;
	private float gapWidth;
	private float labelWidth;
	private float underlineY;
	private float top;
	private float bottom;
	private float exponentTop;
	private float exponentBaseline;
	private float exponentBottom;
	
	/** 
	 * Baseline as position from top
	 */
	private float baseline2;
	
	/**
	 * Constructor 
	 */ 
	public ScientificNode(boolean forExpression, boolean scaled) {
		super(forExpression, scaled);
	}
	
	/**
	 * Update currently active paint objects 
	 */
	@Override
	protected void updatePaint() {
		super.updatePaint();
		// The exponent paint is copied from the main paint after the superclass has refreshed it,
		// so it picks up the current font and color. Its size is 7/9 of the main text, so 18 px
		// text gives 14 px exponents.
		exponentPaint = new Paint(paint);
		exponentPaint.setTextSize(paint.getTextSize() * 0.7777778F);
	}
	
	/**
	 * Get the number value of this node.
	 * Note that the value may be null.
	 * @return The value, or null
	 */
	public EditableNumber getValue() {
		return value;
	}

	/**
	 * Set the number value of this node.
	 * @param value
	 */
	public void setValue(EditableNumber value) {
		this.value = value;
	}

	/**
	 * Set the label for this node.
	 * @param label The label text or null
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Set the flag indicating whether to use a compact form for the exponent.
	 * @param flag
	 */
	public void setCompact(boolean flag) {
		compact = flag;
	}

	/**
	 * Get the flag indicating whether this node displays a number being edited.
	 * @return
	 */
	public boolean isEditing() {
		return editing;
	}

	/**
	 * Set the flag indicating whether this node displays a number being edited.
	 * @param editing
	 */
	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	/**
	 * Width of the mantissa alone in the main paint. It is 0 when there is no value.
	 */
	private float measureValue() {
		float result = 0;
		if (value != null) {
			result = paint.measureText(value.getMantissa().toString());
		}
		return result;
	}
	
	/**
	 * A NumberNode from getNodes(), when present, decides this. Otherwise a non-empty exponent on
	 * the value counts. Any non-null getNodes() result must be a NumberNode.
	 */
	private boolean hasExponent() {
		boolean isExponent;
		if (getNodes() != null) {
			isExponent = ((NumberNode) getNodes()).getExponent();
		} else {
			isExponent = value != null && value.getExponent().length() > 0;
		}
		return isExponent;
	}
	
	/**
	 * A simple exponent is one that starts with a letter. It is drawn as plain text after a space,
	 * not as a raised number after " × 10 ".
	 */
	private boolean hasSimpleExponent() {
		boolean isSimple;
		if (getNodes() != null) {
			isSimple = ((NumberNode) getNodes()).hasExponentText();
		} else {
			isSimple = value != null && 
				Messages.startsWithLetter(value.getExponent().toString());
		}
		return isSimple;
	}

	/**
	 * Measure the needed space for the exponent prefix or the multiply sign.
	 * @return The needed space.
	 */
	public float measureExponentSlot() {
		// Width between the mantissa and the first exponent character. This is where the cursor
		// moves from mantissa to exponent.
		float result = 0;
		if (hasExponent()) {
			value.getExponent();
			if (hasSimpleExponent()) {
				result = paint.measureText(" ");
			} else {
				result = exponentPaint.measureText(" \u00D7 10 ");
			}
		}
		return result;
	}
	
	/**
	 * Measure the needed space for the multiply sign followed by a minus sign 
	 * and the longest exponent digits.
	 * @return The needed space
	 */
	public float measureNegativeExponent() {
		// Work with the secondary paint before we do anything
		if (exponentPaint == null) {
			// This can run before layout() has built the exponent paint.
			updatePaint();
		}
		
		// Generate the text
		StringBuffer digits = new StringBuffer(Messages.repeatChar(
				'0', 
				Settings.getInstance().getBaseMargin(Radix.DEC)));
		NumberFormatter.getInstance().insertGroupSeparators(digits, null);
		String number = " \u00D7 10 \u2212" + digits;
		
		// Get the size of the exponent prefix
		return exponentPaint.measureText(number);
	}

	/**
	 * Measure the needed space for the exponent.  This takes into account the 
	 * possible formatting of the exponent, i.e. " " or " \u00D7 10 " before it.
	 * @return The needed space.
	 */
	public float measureExponentPart() {
		float result = 0;
		// Compact nodes always reserve the widest negative exponent, even with no exponent, so
		// that stacked numbers line up.
		if (compact) {
			result = measureNegativeExponent();
		} else if (hasExponent()) {
			StringBuffer exponent = value.getExponent();
			if (hasSimpleExponent()) {
				result = paint.measureText(" " + exponent);
			} else {
				result = exponentPaint.measureText(" \u00D7 10 " + exponent.toString());
			}
		}
		return result;
	}

	/**
	 * Measure the space needed for a gap before the label.
	 * @return The needed space
	 */
	private float measureLabelGap() {
		float result = 0;
		if (label != null) {
			float space = paint.measureText(" ");
			result = space * 1.0F;
		}
		return result;
	}
	
	/**
	 * Measure the needed space for the label.
	 * @return The needed space.
	 */
	public float measureLabel() {
		float result = 0;
		if (label == null) {
			result = 0;
		} else {
			FontSpec fonts = getFont();
			TextLayout rich = new TextLayout(label, 
					fonts.getStandardFontName(), 
					fonts.getStandardFontName(), 
					fonts.getStandardFontName(), 
					(int) paint.getTextSize(), 
					0, null, 0);
			rich.measure();
			result = rich.getContentWidth();
		}
		return result;
	}

	// The raw version has group separators and an exponent character,
	// which need to be counted in the cursor index.
	private int toRawIndex(String mantissa, int displayIndex) {
		// Display indexes skip group separators and the exponent character, so each one met is
		// added back. With ',' as separator, display index 2 in "1,234" becomes raw index 3, which
		// covers "1,2". An index past the end gives -1.
		char groupSeparator = Settings.getInstance().getGroupSeparator();
		char exponentChar = Settings.getInstance().getExponentChar();
		int result = displayIndex;
		
		for (int i = 0; i < result; i++) {
			if (i >= mantissa.length()) {
				result = -1;
				break;
			}
			char ch = mantissa.charAt(i);
			if (ch == groupSeparator || ch == exponentChar) {
				result++;
			}
		}
		return result;
	}

	// The raw version has group separators and an exponent character,
	// which need to be counted in the cursor index.
	private int toDisplayIndex(String mantissa, int rawIndex) {
		// Inverse of toRawIndex: raw index 3 in "1,234" gives 3 − 1 = 2. rawIndex must not exceed
		// the string length.
		int result = 0;
		char groupSeparator = Settings.getInstance().getGroupSeparator();
		char exponentChar = Settings.getInstance().getExponentChar();

		for (int i = 0; i < rawIndex; i++) {
			char ch = mantissa.charAt(i);
			if (ch == groupSeparator || ch == exponentChar) {
				result++;
			}
		}
		result = rawIndex - result;
		return result;
	}
	
	@Override
	public RectF getBounds() {
		NumberNode number = (NumberNode) getNodes();
		RectF result = null;
		// An index of -1 means the cursor is not in this node, so there is nothing to outline.
		if (number.getCursorIndex() == -1) {
			result = null;
		} else {
			updatePaint();
			if (isEditing()) {
				// While editing, the caret sits either before the whole number (index 0) or after
				// it.
				float left = number.getCursorIndex() == 0 ? 0 : size.x;
				float width = spaceWidth(paint);
				result = new RectF(left, top, left + width, bottom); 
			} else if (number.isExponentMode()) {
				String exponent = getValue().getExponent().toString(); 
				// Exponent cursor positions are stored offset by 1000. Removing the offset gives
				// the index within the exponent.
				int cursorIndex = toRawIndex(exponent, 
						number.getCursorIndex() - 1000);
				if (cursorIndex == -1) {
					result = null;
				} else {
					exponent = exponent.substring(0, cursorIndex);
					float left;
					if (hasSimpleExponent()) {
						// A simple exponent sits on the main baseline in the main paint. A numeric
						// one uses the smaller paint and the raised exponent box.
						left = valueWidth + 
								paint.measureText(" " + exponent.toString());
						float width = spaceWidth(paint);
						result = new RectF(left, top, left + width, bottom);
					} else {
						left = valueWidth + 
								exponentPaint.measureText(" \u00D7 10 " + exponent.toString());
						float width = spaceWidth(exponentPaint);
						result = new RectF(left, exponentTop, left + width, exponentBottom);
					}
				}
			} else {
				int displayIndex = number.getCursorIndex();
				int cursorIndex = toRawIndex(getValue().getMantissa().toString(), displayIndex);
				if (cursorIndex == -1) {
					result = null;
				} else {
					String mantissa = getValue().getMantissa().substring(0, cursorIndex);
					float left = paint.measureText(mantissa);
					float width = spaceWidth(paint);
					result = new RectF(left, top, left + width, bottom);
				}
			}
		}
		return result;
	}

	@Override
	public void moveCursor(PointF pt) {
		// The cursor is marked before any move.
		getNodes().markCursor();
		if (isEditing()) {
			// While editing, the node is a single unit. A tap on the left half goes to the start
			// and a tap on the right half goes to the end.
			if (pt.x < size.x / 2f) {
				getNodes().moveCursorToStart();
			} else {
				getNodes().moveCursorToEnd();
			}
		} else {
			// Helper for getting active area
			NumberNode number = (NumberNode) getNodes();
			int degreeIndex = number.findDegree();
			int primeIndex = number.findPrime();
			int doublePrimeIndex = number.findDoublePrime();
			
			// Find mantissa string
			StringBuffer mantissa = value.getMantissa();
			
			// The active area of each character ends halfway between the
			// right edges of the previous and the current character.
			float sequenceWidth = 0;
			// The first active area has no left bound, so taps left of the text land on position
			// 0. With right edges 10 and 20, the areas end at 5 and 15.
			float result = Float.NEGATIVE_INFINITY;
			float previousEdge = 0;
			for (int i = 0; i <= mantissa.length(); i++) {
				// Skip here if we are in a degree symbol
				if (degreeIndex != -1 && i > degreeIndex && 
						i < degreeIndex + "\u00b0".length()) {
					continue;
				}
				
				// Skip here if we are in a prime symbol
				if (primeIndex != -1 && i > primeIndex && 
						i < primeIndex + "\u00b4".length()) {
					continue;
				}
				
				// Skip here if we are in a double prime symbol
				if (doublePrimeIndex != -1 && i > doublePrimeIndex && 
						i < doublePrimeIndex + "\u00b4\u00b4".length()) {
					continue;
				}

				// Determine the right edge and the end of the active area
				float edge;
				float limit;
				if (i == mantissa.length()) {
					// Add any exponent width
					if (hasExponent()) {
						// The slot after the last mantissa character reaches through the " " or "
						// × 10 " prefix. Without an exponent it extends to the full node width.
						sequenceWidth = measureWidth(mantissa.toString()) + 
								measureExponentSlot();
						limit = (previousEdge + sequenceWidth) / 2f;
						edge = sequenceWidth;
					} else {
						edge = size.x;
						limit = edge;
					}
				} else {
					edge = measureWidth(mantissa.substring(0, i + 1));
					limit = (previousEdge + edge) / 2f;
				}
				
				// If the point is in the active area for this digit, set the cursor
				if (pt.x >= result && pt.x < limit) {
					number.setCursor(toDisplayIndex(mantissa.toString(), i));
					return;
				}
				previousEdge = edge;
				result = limit;
			}
			
			// Handle pointing at the exponent
			if (hasExponent()) {
				StringBuffer exponent = value.getExponent();
				for (int i = 0; i <= exponent.length(); i++) {
					// Determine the end of the active area
					float limit;
					if (i == exponent.length()) {
						// The position after the last exponent character takes everything up to
						// the node's right edge.
						previousEdge = size.x;
						limit = previousEdge;
					} else {
						// sequenceWidth was set in the last mantissa step, which always runs when
						// hasExponent() is true. Exponent edges are measured from there.
						float edge = measureWidth(exponent.substring(0, i + 1)) + 
								sequenceWidth;
						limit = (previousEdge + edge) / 2f;
						previousEdge = edge;
					}
					
					// If the point is in the active area for this digit, set the cursor
					if (pt.x >= result && pt.x < limit) {
						int cursor = toDisplayIndex(exponent.toString(), i);
						if (cursor == 0 && hasSimpleExponent()) {
							number.setCursor(number.getInput().getMantissa().length());
						} else {
							number.setExponentCursor(cursor);
						}
						return;
					}
					result = limit;
				}
			} 
			
			// Point was not in any active area, so move to end
			getNodes().moveCursorToEnd();
		}
	}

	@Override
	public void layout() {
		updatePaint();
		float ascent = -paint.ascent();
		float descent = paint.descent();
		// The node's top is 0, so baseline2 equals the ascent and the height is ascent + descent.
		// underlineY works out to the top.
		top = 0;
		baseline2 = top + ascent;
		bottom = baseline2 + descent;
		float baseline = baseline2;
		float height = bottom - top;

		// Measure components
		underlineY = baseline2 - ascent;
		// Exponent metrics need the paint that updatePaint() has just rebuilt.
		float exponentAscent = -exponentPaint.ascent();
		float exponentDescent = exponentPaint.descent();
		// Raise the exponent baseline by 7/20 of the exponent height
		exponentBaseline = baseline2 - 
				(exponentAscent + exponentDescent) * 7f / 20f; 
		exponentTop = exponentBaseline - exponentAscent;
		exponentBottom = exponentBaseline + exponentDescent;
		float width = 0;
		valueWidth = 0;
		exponentWidth = 0;
		// The mantissa, exponent, gap and label are measured here. draw() places each part from
		// these stored widths.
		valueWidth = measureValue();
		exponentWidth = measureExponentPart();
		
		// Get the label parameters
		gapWidth = measureLabelGap();
		labelWidth = measureLabel();		
		width = valueWidth + exponentWidth + gapWidth + labelWidth;

		// Finish layout
		size.x = width;
		this.baseline = baseline;
		size.y = height;
	}
	
	/**
	 * Draw the exponent at the indicated x-position and color.
	 * @param canvas The Canvas for drawing
	 * @param x The x-position
	 * @param colorKey The color key used for this component for highlighting
	 */
	private void drawExponent(Canvas canvas, float x, String colorKey) {
		if (value == null) {
			return;
		}
		Paint exponentCursorPaint = tintPaint(exponentPaint, colorKey);
		StringBuffer exponentBuffer = value.getExponent(); 
		String exponent = exponentBuffer.toString();
		
		// Find the length of the exponent
		int len = exponent.length();
		
		// Draw the exponent according to whether it is empty or starts with 
		// a minus sign or digit, or with other characters
		float exponentStartX;
		// An empty exponent, or one starting with a minus sign or a digit, gets the " × 10 "
		// prefix. Any other exponent is drawn as plain text in the main paint.
		if (len == 0 || 
			(exponent.charAt(0) == '\u2212' || 
				Character.isDigit(exponent.charAt(0)))) {
			// Draw the exponent prefix
			canvas.drawText(" \u00D7 10 ", x, baseline2, exponentCursorPaint);
			
			// Draw the numeric exponent
			if (compact) {
				// Right justify
				exponentStartX = exponentWidth - 
						exponentCursorPaint.measureText(exponent) + x;
			} else {
				exponentStartX = x + exponentCursorPaint.measureText(" \u00D7 10 ");
			}
			// An empty exponent still shows the prefix, so the user sees where digits will go.
			if (len > 0) {
				canvas.drawText(exponent, 
						exponentStartX, exponentBaseline, exponentCursorPaint);
			}
		} else {
			Paint cursorPaint = tintPaint(paint, colorKey);
			exponentStartX = x;
			canvas.drawText(" " + exponent, exponentStartX, baseline2, cursorPaint);
		}
	}

	/**
	 * Draw the label at the indicated x-position and color.
	 * @param canvas The Canvas for drawing
	 * @param x The x-position
	 * @param colorKey The color key used for this component for highlighting
	 */
	private void drawLabel(Canvas canvas, float x, String colorKey) {
		if (label == null) {
			return;
		}
			SkinRenderer theme = CalcUtils.getTheme(isScaled());
			FontSpec fonts = getFont();
			// If there is no color key, or the theme has no entry for it, the display font color
			// is used.
			Integer color = colorKey != null ? theme.getInteger(colorKey) : null;
			if (color == null) {
				color = theme.getInteger("DISPLAY_FONT_COLOR");
			}
			TextLayout rich = new TextLayout(label, 
					fonts.getStandardFontName(), 
					fonts.getStandardFontName(), 
					fonts.getStandardFontName(), 
					(int) paint.getTextSize(), 
					color, null, 0);
			rich.measure();
			// Raising the layout by its first-line ascent puts the label's baseline on the
			// number's baseline.
			float offset = rich.getFirstLineAscent();
			rich.draw(canvas, x, baseline2 - offset);
	}
	
	@Override
	public void draw(Canvas canvas, String colorKey) {		
		// Calculate the colors for the value
		colorKey = colorKey(colorKey, isCursorHere(), false);
		Paint cursorPaint = tintPaint(paint, colorKey);
		float startX;
		if (value != null) {
			String mantissa = value.getMantissa().toString();
			
			// Draw the main body part
			canvas.drawText(mantissa, 0, baseline2, cursorPaint);
			startX = 0 + valueWidth;
			
			// Draw the underline, if present
			if (value.getMantissaPoint() != -1) {
				// The line runs from the mantissa point to the end of the mantissa.
				cursorPaint.setStrokeWidth(0.9f * fontScale());
				
				// Start the underline at the marked position of the mantissa
				float underlineX = 0 + paint.measureText(mantissa.substring(0, value.getMantissaPoint()));
				float y = underlineY;
				canvas.drawLine(underlineX, y, startX, y, cursorPaint);
			}
			
			// Draw the exponent, if present
			startX += 0;
			if (hasExponent()) {
				drawExponent(canvas, startX, colorKey);
				startX += exponentWidth;
			}
		} else {
			startX = 0;
		}
		
		// Draw the optional label
		if (label != null) {
			// Without a value, the label starts just after the gap at the left edge.
			drawLabel(canvas, startX + gapWidth, colorKey);
		}
	}
	
}
