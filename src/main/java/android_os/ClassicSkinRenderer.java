/*
 * Paints the calculator's widgets in a classic bevelled style on an Android Canvas. The widgets
 * are buttons, group titles, labels, the display background and separators, the whole view and
 * plain panels. Colors, sizes and fonts come from the inherited skin tables by key, often resolved
 * per button command style, and are scaled by the screen ratios from CalcUtils. In most drawing
 * paths a color of 0 means that element is skipped. For buttons, drawFunctionLabel draws the
 * square or rounded border, and the rounded path also repaints the background inset inside it;
 * drawFunction paints the background alone, and drawFunctionBody draws the centered text.
 * initDefaults seeds default display metrics, fonts and per-command factors into the same tables
 * that the getters read.
 */
package android_os;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import cz.syredex.view.CalculatorView;

public class ClassicSkinRenderer extends SkinRenderer
{
	/**
	 * Uniform geometric scale for radii, border widths and stroke widths, taken from the vertical
	 * ratio only.
	 */
	private float getScale()
	{
		return CalcUtils.getRatioY();
	}

	/**
	 * Font scale that fits the tighter of the two axes.
	 */
	private float getFontScale()
	{
		float ratioX = CalcUtils.getRatioX();
		float ratioY = CalcUtils.getRatioY();
		// Both branches give the same value at the threshold, so the result equals min(ratioY,
		// ratioX / 0.87781674) * 0.95. For example, ratioX 0.8 and ratioY 1.0 give 0.8 < 0.8778,
		// so the second branch returns about 0.866 instead of 0.95.
		if(ratioX / ratioY >= 0.87781674f) return ratioY * 0.95f;
		else return ratioX / 0.87781674f * 0.95f;
	}

	/**
	 * Picks the label color key by priority: disabled beats pressed, pressed beats checked, and
	 * checked beats normal. A disabled button that is also pressed still uses
	 * BUTTON_DISABLED_COLOR.
	 */
	private Integer getTextColor(CalcButton button)
	{
		boolean enabled = Calculator.getInstance().isEnabled(button.getCommand());
		String resName;
		if(!enabled) resName = "BUTTON_DISABLED_COLOR";
		else if(button.isPressed()) resName = "BUTTON_PRESSED_TEXT_COLOR";
		else if (button.isChecked()) resName = "BUTTON_CHECKED_TEXT_COLOR";
		else resName = "BUTTON_TEXT_COLOR";
		return getIntegerForCommandStyle(resName, button);
	}

	/**
	 * The end flag selects the "2" variant of the key, which serves as the far stop of the
	 * gradient; pressed takes precedence over checked.
	 */
	private Integer getBackgroundColor(CalcButton button, boolean end)
	{
		String resName;
		if(button.isPressed()) resName = end ? "BUTTON_PRESSED_BACKGROUND_COLOR2" : "BUTTON_PRESSED_BACKGROUND_COLOR";
		else if(button.isChecked()) resName = end ? "BUTTON_CHECKED_BACKGROUND_COLOR2" : "BUTTON_CHECKED_BACKGROUND_COLOR";
		else resName = end ? "BUTTON_BACKGROUND_COLOR2" : "BUTTON_BACKGROUND_COLOR";
		return getIntegerForCommandStyle(resName, button);
	}

	private Integer getNormalBackgroundColor(CalcButton button)
	{
		return getBackgroundColor(button, false);
	}

	/**
	 * Gradient end color used by drawButtonBackground.
	 */
	private Integer getGradientEndColor(CalcButton button)
	{
		Integer c2 = getBackgroundColor(button, true);
		// When no end color is configured for the state, it is derived by brightening the start
		// color four times, so a skin may define one color and still get a gradient.
		if(c2 == null) return CalcUtils.brightenRepeated(getBackgroundColor(button, false), 4);
		return c2;
	}

	/**
	 * Fills the button interior inset by offset on every side. The corner radius shrinks by the
	 * same offset, so the fill stays concentric with a rounded border drawn outside it. For
	 * example, radius 8 at scale 1.5 is 12, and an offset of 4 leaves 8.
	 */
	private void drawButtonBackground(Canvas canvas, CalcButton button, float offset)
	{
		float left = button.getInteriorLeft()+offset;
		float top = button.getInteriorTop()+offset;
		float right = button.getInteriorRight()-offset;
		float bottom = button.getInteriorBottom()-offset;
		float radius = getInt("MAIN_BUTTON_RADIUS")*getScale()-offset;

		canvas.save();
		// REPLACE discards any clip the caller set; the surrounding save/restore puts it back
		// afterwards.
		canvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
		// Pressed buttons get a flat fill of the start color. Other states get a diagonal gradient
		// from the top-left to the bottom-right corner, clamped beyond its ends.
		if(button.isPressed())
		{
			int color;
			color = getNormalBackgroundColor(button);
			if(color != 0)
			{
				Paint paint = createPaint();
				paint.setColor(color);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
			}
		}
		else
		{
			int color1, color2;
			color1 = getNormalBackgroundColor(button);
			color2 = getGradientEndColor(button);
			// Both stops must be non-zero, otherwise no background is painted at all.
			if(color1 != 0 && color2 != 0)
			{
				Paint paint = createPaint();
				paint.setShader(new LinearGradient(left, top, right, bottom, new int[] { color1, color2}, null, Shader.TileMode.CLAMP));
				canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
			}
		}
		canvas.restore();
	}

	/**
	 * Plain background pass with no inset, covering the full interior.
	 */
	@Override
	public void drawFunction(Canvas canvas, CalcButton button)
	{
		drawButtonBackground(canvas, button, 0);
	}

	/**
	 * Fills an L-shaped strip of thickness width along the top and left edges. When bottomRight is
	 * set, the inner ends are cut diagonally so the strip meets the bottom-right strip without
	 * overlapping. For example, 0,0,100,50 with width 2 traces (0,0) (100,0) (98,2) (2,2) (2,48)
	 * (0,50).
	 */
	private void drawTopLeftBorder(Canvas canvas, float left, float top, float right, float bottom, int color, float width, boolean bottomRight)
	{
		Paint paint = createPaint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);

		Path path = new Path();
		path.moveTo(left, top);
		path.lineTo(right, top);
		path.lineTo(right-(bottomRight ? width : 0), top+width);
		path.lineTo(left+width, top+width);
		path.lineTo(left+width, bottom-(bottomRight ? width : 0));
		path.lineTo(left, bottom);
		path.lineTo(left, top);
		canvas.drawPath(path, paint);
	}

	/**
	 * Mirror of drawTopLeftBorder along the bottom and right edges. The diagonal cuts at the
	 * top-right and bottom-left ends are made only when a top-left strip is also drawn.
	 */
	private void drawBottomRightBorder(Canvas canvas, float left, float top, float right, float bottom, int color, float width, boolean topLeft)
	{
		Paint paint = createPaint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);

		Path path = new Path();
		path.moveTo(right, bottom);
		path.lineTo(left, bottom);
		path.lineTo(left+(topLeft ? width : 0), bottom-width);
		path.lineTo(right-width, bottom-width);
		path.lineTo(right-width, top+(topLeft ? width : 0));
		path.lineTo(right, top);
		path.lineTo(right, bottom);
		canvas.drawPath(path, paint);
	}

	/**
	 * Draws each strip only if its color is non-zero, and mitres each strip only when the opposite
	 * strip exists, so a lone strip runs square to the full length.
	 */
	private void drawBorderSegments(Canvas canvas, float left, float top, float right, float bottom, int topLeftColor, int bottomRightColor, float width)
	{
		boolean topLeft = topLeftColor != 0;
		boolean bottomRight = bottomRightColor != 0;
		if(topLeft)
		{
			drawTopLeftBorder(canvas, left, top, right, bottom, topLeftColor, width, bottomRight);
		}
		if(bottomRightColor != 0)
		{
			drawBottomRightBorder(canvas, left, top, right, bottom, bottomRightColor, width, topLeft);
		}
	}

	/**
	 * Square-cornered bevel with two rings: the outer ring sits on the interior edge and the inner
	 * ring is inset by one segment width.
	 */
	private void drawBorder(Canvas canvas, CalcButton button)
	{
		float left = button.getInteriorLeft();
		float right = button.getInteriorRight();
		float top = button.getInteriorTop();
		float bottom = button.getInteriorBottom();
		float width = getFloat("BUTTON_BORDER_SEGMENT_WIDTH")*getScale();
		int outerTopLeft, outerBottomRight, innerTopLeft, innerBottomRight;
		outerTopLeft = getIntegerForCommandStyle("BUTTON_OUTER_BORDER_TL_COLOR", button);
		outerBottomRight = getIntegerForCommandStyle("BUTTON_OUTER_BORDER_BR_COLOR", button);
		// The checked state swaps only the inner ring colors; the outer ring keeps the same keys
		// here, unlike drawRoundedBorder.
		String innerTopLeftKey = button.isChecked() ? "BUTTON_CHECKED_INNER_BORDER_TL_COLOR" : "BUTTON_INNER_BORDER_TL_COLOR";
		String innerBottomRightKey = button.isChecked() ? "BUTTON_CHECKED_INNER_BORDER_BR_COLOR" : "BUTTON_INNER_BORDER_BR_COLOR";
		innerTopLeft = getIntegerForCommandStyle(innerTopLeftKey, button);
		innerBottomRight = getIntegerForCommandStyle(innerBottomRightKey, button);
		boolean outerTopLeftExists = outerTopLeft != 0;
		boolean outerBottomRightExists = outerBottomRight != 0;
		boolean innerTopLeftExists = innerTopLeft != 0;
		boolean innerBottomRightExists = innerBottomRight != 0;
		// When the outer and inner colors of a side match and the opposite side's presence matches
		// too, one double-width strip replaces two, giving a single continuous mitre.
		if(outerTopLeftExists && innerTopLeftExists && (outerTopLeft == innerTopLeft) && outerBottomRightExists == innerBottomRightExists)
		{
			drawTopLeftBorder(canvas, left, top, right, bottom, outerTopLeft, width*2, outerBottomRightExists);
		}
		else
		{
			if(outerTopLeftExists)
			{
				drawTopLeftBorder(canvas, left, top, right, bottom, outerTopLeft, width, outerBottomRightExists);
			}
			if(innerTopLeftExists)
			{
				// The inner ring uses a rectangle shrunk by width on every side, so it sits just
				// inside the outer ring.
				drawTopLeftBorder(canvas, left+width, top+width, right-width, bottom-width, innerTopLeft, width, innerBottomRightExists);
			}
		}
		if(outerBottomRightExists && innerBottomRightExists && (outerBottomRight == innerBottomRight) && outerTopLeftExists == innerTopLeftExists)
		{
			drawBottomRightBorder(canvas, left, top, right, bottom, outerBottomRight, width*2, outerTopLeftExists);
		}
		else
		{
			if(outerBottomRightExists)
			{
				drawBottomRightBorder(canvas, left, top, right, bottom, outerBottomRight, width, outerTopLeftExists);
			}
			if(innerBottomRightExists)
			{
				drawBottomRightBorder(canvas, left+width, top+width, right-width, bottom-width, innerBottomRight, width, innerTopLeftExists);
			}
		}
	}

	/**
	 * Draws a rounded frame: top and left edges in color1, right and bottom edges in color2. The
	 * edge rectangles extend 1 pixel into each corner square so no seam shows between an edge and
	 * its corner.
	 */
	void drawRoundedFrame(Canvas canvas, int color1, int color2, float left, float top, float right, float bottom, float width, float radius)
	{
		Paint paint = createPaint();
		paint.setColor(color1);
		Paint paint2 = createPaint();
		paint2.setColor(color2);
		Paint cpaint = createPaint();
		// The top-right and bottom-left corners blend from color1 to color2 diagonally across
		// their corner squares; the top-left corner is pure color1 and the bottom-right corner
		// pure color2.
		cpaint.setShader(new LinearGradient(right-radius, top, right, top+radius, new int[]{color1, color2}, null, Shader.TileMode.MIRROR));
		Paint cspaint = createPaint();
		cspaint.setShader(new LinearGradient(left, bottom-radius, left+radius, bottom, new int[]{color1, color2}, null, Shader.TileMode.MIRROR));
		// top edge
		canvas.drawRect(left+radius-1, top, right-radius+1, top+width, paint);
		// right edge
		canvas.drawRect(right-width, top+radius-1, right, bottom-radius+1, paint2);
		// bottom edge
		canvas.drawRect(left+radius-1, bottom-width, right-radius+1, bottom, paint2);
		// left edge
		canvas.drawRect(left, top+radius-1, left+width, bottom-radius+1, paint);

		// Each corner is a full circle clipped to its radius-sized square, so it paints a filled
		// quarter disc rather than a ring. In drawRoundedBorder, the inner frame and background
		// drawn afterwards cover the inner part of the disc when they are drawn.
		canvas.save();
		// top, right corner
		canvas.clipRect(right-radius, top, right, top+radius, Region.Op.REPLACE);
		canvas.drawCircle(right-radius, top+radius, radius, cpaint);
		// bottom, right corner
		canvas.clipRect(right-radius, bottom-radius, right, bottom, Region.Op.REPLACE);
		canvas.drawCircle(right-radius, bottom-radius, radius, paint2);
		// bottom, left corner
		canvas.clipRect(left, bottom-radius, left+radius, bottom, Region.Op.REPLACE);
		canvas.drawCircle(left+radius, bottom-radius, radius, cspaint);
		// top, left corner
		canvas.clipRect(left, top, left+radius, top+radius, Region.Op.REPLACE);
		canvas.drawCircle(left+radius, top+radius, radius, paint);
		canvas.restore();
	}

	/**
	 * Rounded border in three layers: the outer frame on the interior edge, then the inner frame
	 * inset by width with its radius reduced by width. Last comes the background, inset by 2*width
	 * so it fills inside both frames.
	 */
	private void drawRoundedBorder(Canvas canvas, CalcButton button)
	{
		float left = button.getInteriorLeft();
		float right = button.getInteriorRight();
		float top = button.getInteriorTop();
		float bottom = button.getInteriorBottom();
		float width = getFloat("BUTTON_BORDER_SEGMENT_WIDTH")*getScale();
		float radius = getInt("MAIN_BUTTON_RADIUS")*getScale();
		Integer outerTopLeft;
		Integer outerBottomRight;
		// Unlike drawBorder, the checked state switches the outer colors as well as the inner
		// ones.
		if(button.isChecked())
		{
			outerTopLeft = getIntegerForCommandStyle("BUTTON_CHECKED_OUTER_BORDER_TL_COLOR", button);
			outerBottomRight = getIntegerForCommandStyle("BUTTON_CHECKED_OUTER_BORDER_BR_COLOR", button);
		}
		else
		{
			outerTopLeft = getIntegerForCommandStyle("BUTTON_OUTER_BORDER_TL_COLOR", button);
			outerBottomRight = getIntegerForCommandStyle("BUTTON_OUTER_BORDER_BR_COLOR", button);
		}
		// A frame is drawn only when both of its colors are present and non-zero; one missing
		// color suppresses the whole frame.
		if(outerTopLeft != null && outerTopLeft != 0 && outerBottomRight != null && outerBottomRight != 0)
		{
			drawRoundedFrame(canvas, outerTopLeft, outerBottomRight, left, top, right, bottom, width, radius);
		}
		Integer innerTopLeft;
		Integer innerBottomRight;
		if(button.isChecked())
		{
			innerTopLeft = getIntegerForCommandStyle("BUTTON_CHECKED_INNER_BORDER_TL_COLOR", button);
			innerBottomRight = getIntegerForCommandStyle("BUTTON_CHECKED_INNER_BORDER_BR_COLOR", button);
		}
		else
		{
			innerTopLeft = getIntegerForCommandStyle("BUTTON_INNER_BORDER_TL_COLOR", button);
			innerBottomRight = getIntegerForCommandStyle("BUTTON_INNER_BORDER_BR_COLOR", button);
		}
		if(innerTopLeft != null && innerTopLeft != 0 && innerBottomRight != null && innerBottomRight != 0)
		{
			drawRoundedFrame(canvas, innerTopLeft, innerBottomRight, left+width, top+width, right-width, bottom-width, width, radius-width);
		}
		drawButtonBackground(canvas, button, 2*width);
	}

	/**
	 * Draws the button border, clipped to the interior. The square bevel is used when
	 * MAIN_BUTTON_RADIUS is 0, otherwise the rounded frames, which also repaint the background.
	 */
	@Override
	public void drawFunctionLabel(Canvas canvas, CalcButton button)
	{
		canvas.save();
		canvas.clipRect(button.getInteriorLeft(), button.getInteriorTop(), button.getInteriorRight(), button.getInteriorBottom(), Region.Op.REPLACE);
		if(getInt("MAIN_BUTTON_RADIUS") == 0) drawBorder(canvas, button);
		else drawRoundedBorder(canvas, button);
		canvas.restore();
	}

	/**
	 * Draws the button caption centered in the interior, using main or extended font keys
	 * depending on the button kind.
	 */
	@Override
	public void drawFunctionBody(Canvas canvas, CalcButton button)
	{
		canvas.save();
		int left = button.getInteriorLeft();
		int right = button.getInteriorRight();
		int top = button.getInteriorTop();
		int bottom = button.getInteriorBottom();
		canvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
		ScreenLayout deviceClass = Settings.getInstance().getDisplayMode();
		int textColor = getTextColor(button);
		// Per-device-class size times the font scale, truncated to whole pixels; 20 at scale 0.866
		// gives 17.
		int textSize = (int)(getIntegerForType(button.isMainButton() ? "MAIN_BUTTON_FONT_SIZE" : "EXT_BUTTON_FONT_SIZE", deviceClass)*getFontScale());
		String primaryFont = button.isMainButton() ? getString("MAIN_BUTTON_NORMAL_FONT_NAME") : getString("EXT_BUTTON_NORMAL_FONT_NAME");
		String narrowFont = button.isMainButton() ? getString("MAIN_BUTTON_NARROW_FONT_NAME") : getString("EXT_BUTTON_NARROW_FONT_NAME");
		String variableFont = button.isMainButton() ? getString("MAIN_BUTTON_VARIABLE_FONT_NAME") : getString("EXT_BUTTON_VARIABLE_FONT_NAME");
		String text = Messages.resolveLabel(String.valueOf(button.getText()));
		TextLayout layout = new TextLayout(text, primaryFont, narrowFont, variableFont, textSize, textColor, null, 0);
		layout.measure();
		// Horizontal start stays fractional; the vertical start is truncated to a whole pixel. For
		// example, top 0, height 60, ascent 20 and descent 6 give (60 - 26) / 2 = 17.
		float startLeft = (right-left-layout.getContentWidth())/2.0f+left;
		float startTop = (int)((bottom-top-layout.getFirstLineAscent()-layout.getFirstLineDescent())/2.0f+top);
		layout.draw(canvas, startLeft, startTop);
		canvas.restore();
	}

	/**
	 * Preferred size of a group title. With sizing set, the font size and line lengths are not
	 * multiplied by the screen ratios.
	 */
	@Override
	public PointF measure(CapsTextView group, boolean sizing)
	{
		float scale = sizing ? 1 : getFontScale();
		float xScale = sizing ? 1 : CalcUtils.getRatioX();
		String primaryFont = getString("EXT_BUTTON_NORMAL_FONT_NAME");
		int fontSize = (int)(getInt("EXT_BUTTON_FONT_SIZE")*scale);
		String text = group != null ? group.getText() : null;
		// With no title, the width is just one line length, and the height is 1.1 times the
		// primary font's ascent-plus-descent, measured with a plain Paint.
		if(text == null || text.length() <= 0)
		{
			Typeface tf = Typeface.create(primaryFont, Typeface.NORMAL);
			Paint paint = new Paint();
			paint.setTypeface(tf);
			paint.setTextSize(fontSize);
			return new PointF(getInt("BUTTON_GROUP_LINE_LENGTH")*xScale, 1.1f*(-paint.ascent()+paint.descent()));
		}
		int textColor = getInteger("BUTTON_GROUP_TITLE_TEXT_COLOR");
		String narrowFont = getString("EXT_BUTTON_NARROW_FONT_NAME");
		String variableFont = getString("EXT_BUTTON_VARIABLE_FONT_NAME");
		TextLayout layout = new TextLayout(group.getText(), primaryFont, narrowFont, variableFont, fontSize, textColor, null, 0);
		layout.measure();
		float textWidth = layout.getContentWidth();
		// Ten percent of the ascent is reserved above and below the text.
		float topSpace = layout.getFirstLineAscent()*0.1f;
		float bottomSpace = topSpace;
		// The width counts the text, one leading line and one gap; drawOperator extends the
		// trailing line to whatever width the view gets.
		return new PointF(textWidth+(getInt("BUTTON_GROUP_LINE_LENGTH")+getInt("BUTTON_GROUP_LINE_GAP"))*xScale,
				topSpace+bottomSpace+layout.getFirstLineAscent()+layout.getFirstLineDescent());
	}

	/**
	 * Draws a group title as line, gap, text, gap, line across the view. Without text, a single
	 * line spans the full width.
	 */
	@Override
	public void drawOperator(Canvas canvas, CapsTextView group)
	{
		int textColor = getInteger("BUTTON_GROUP_TITLE_TEXT_COLOR");
		int fontSize = (int)(getInt("EXT_BUTTON_FONT_SIZE")*getFontScale());
		String primaryFont = getString("EXT_BUTTON_NORMAL_FONT_NAME");
		String narrowFont = getString("EXT_BUTTON_NARROW_FONT_NAME");
		String variableFont = getString("EXT_BUTTON_VARIABLE_FONT_NAME");
		String text = group.getText();
		int width = group.getWidth();
		int height = group.getHeight();
		Paint paint = createPaint();
		paint.setColor(getInteger("BUTTON_GROUP_TITLE_TEXT_COLOR"));
		paint.setStrokeWidth(1*getScale());
		// height/2 is integer division before the 1.1 factor; height 41 gives 20 * 1.1 = 22.
		float y = (height/2)*1.1f;
		if(text == null || text.length() <= 0)
		{
			canvas.drawLine(0, y, width, y, paint);
			return;
		}
		TextLayout layout = new TextLayout(text, primaryFont, narrowFont, variableFont, fontSize, textColor, null, 0);
		layout.measure();
		float fontAscent = layout.getFirstLineAscent();
		float fontDescent = layout.getFirstLineDescent();
		canvas.drawLine(0, y, getInt("BUTTON_GROUP_LINE_LENGTH")*CalcUtils.getRatioX(), y, paint);
		float left = (getInt("BUTTON_GROUP_LINE_LENGTH") + getInt("BUTTON_GROUP_LINE_GAP"))*CalcUtils.getRatioX();
		// The text is vertically centered on its first line's ascent plus descent, independently
		// of the line's y.
		layout.draw(canvas, left, (height-fontAscent-fontDescent)/2);
		canvas.drawLine(left + layout.getContentWidth()+(getInt("BUTTON_GROUP_LINE_GAP"))*CalcUtils.getRatioX(), y, width, y, paint);
	}

	/**
	 * Draws a label's text centered in its bounds. Text and background colors come from the label
	 * style and switch to the disabled keys when the command is not enabled.
	 */
	@Override
	public void drawSeries(Canvas canvas, LabelButton label)
	{
		int fontSize=(int)(getInt("LABEL_FONT_SIZE")*getFontScale());
		String primaryFont=getString("LABEL_NORMAL_FONT_NAME");
		String narrowFont=getString("LABEL_NARROW_FONT_NAME");
		String variableFont=getString("LABEL_VARIABLE_FONT_NAME");
		int w=label.getWidth(),h=label.getHeight();
		// The clip is replaced without save/restore, so it stays on the canvas after this method
		// returns.
		canvas.clipRect(0,0,w,h,Region.Op.REPLACE);
		Calculator cs=Calculator.getInstance();
		final Integer bgColor = cs.isEnabled(label.getCommand())
				? super.getIntegerForSize("LABEL_BACKGROUND_COLOR", label.getStyle(), false)
				: super.getIntegerForSize("DISABLED_LABEL_BACKGROUND_COLOR", label.getStyle(), false);
		final int textColor = cs.isEnabled(label.getCommand())
				? super.getIntegerForSize("LABEL_TEXT_COLOR", label.getStyle(), false)
				: super.getIntegerForSize("DISABLED_LABEL_TEXT_COLOR", label.getStyle(), false);
		String text=String.valueOf(label.getText());
		TextLayout layout=new TextLayout(text,primaryFont,narrowFont,variableFont,fontSize,textColor, bgColor, 0);
		layout.measure();
		float left=(w-layout.getContentWidth())/2.0f;
		float top=(h-layout.getFirstLineAscent()-layout.getFirstLineDescent())/2.0f;
		layout.draw(canvas,left,top);
	}

	/**
	 * Display background: a diagonal gradient from the brighter color to the base color. Around it
	 * runs a bevel whose top-left is the darkened and bottom-right the brightened calculator
	 * background, one border width thick.
	 */
	@Override
	public void drawText(Canvas canvas, CalculatorDisplay display)
	{
		int w=display.getWidth(),h=display.getHeight();
		Paint paint = createPaint();
		int c2=getInteger("DISPLAY_BACKGROUND_COLOR");
		paint.setShader(new LinearGradient(0, 0, w, h, new int[]
		{
			getInteger("DISPLAY_BACKGROUND_BRIGHTER_COLOR"),c2
		}, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, paint);
		paint=createPaint();
		paint.setColor(c2);
		int bw=getInt("DISPLAY_BORDER_WIDTH");
		int bc=getInteger("CALC_BACKGROUND_COLOR");
		drawBorderSegments(canvas, 0, 0, w, h, CalcUtils.darken(bc), CalcUtils.brighten(bc), bw*getScale());
	}

	/**
	 * Draws a horizontal separator between rows t and l across width w. It has a solid middle and
	 * end caps of length shade that fade from altColor at the outer edge to baseColor.
	 */
	@Override
	public void drawBox(Canvas canvas, int w, int t, int l, boolean thick)
	{
		int baseColor=getInteger(thick ? "DISPLAY_SEPARATOR_COLOR_THICK" : "DISPLAY_SEPARATOR_COLOR");
		int altColor=getInteger(thick ? "DISPLAY_SEPARATOR_COLOR2_THICK" : "DISPLAY_SEPARATOR_COLOR2");
		// The thickness is rounded up to whole pixels after scaling, so even 0.25 yields at least
		// 1.
		float width=thick ? (float) Math.ceil(getFloat("DISPLAY_SEPARATOR_WIDTH_THICK")*CalcUtils.getRatioX()) :
		           (float) Math.ceil(getFloat("DISPLAY_SEPARATOR_WIDTH")*CalcUtils.getRatioX());
		float padding=getFloat("DISPLAY_SEPARATOR_X_PADDING")*CalcUtils.getRatioX();
		float shade=getFloat("DISPLAY_SEPARATOR_SHADE_WIDTH")*CalcUtils.getRatioX();
		Paint paint=new Paint();
		paint.setColor(baseColor);
		// Centers the bar vertically between t and l; t = 10, l = 20 and width 1 give b = 14.5, so
		// the bar covers 14.5 to 15.5.
		float b=t+(l-t-width)/2;
		canvas.drawRect(padding+shade,b,w-padding-shade,b+width,paint);
		paint=new Paint();
		paint.setShader(new LinearGradient(padding, b, padding + shade, b,
									new int[] { altColor, baseColor}, null,
									Shader.TileMode.CLAMP));
		canvas.drawRect(padding, b, padding + shade, b + width, paint);
		paint.setShader(new LinearGradient(w-padding-shade, b, w-padding, b,
									new int[] { baseColor, altColor}, null,
									Shader.TileMode.CLAMP));
		canvas.drawRect(w-padding-shade, b, w-padding, b + width, paint);
	}

	/**
	 * Fills the whole view, either with a bitmap tiled in both directions or with the solid
	 * background color. The value -1 for CALC_BACKGROUND_IMAGE selects the solid color.
	 */
	@Override
	public void drawView(Canvas canvas, CalculatorView view)
	{
		if (getInt("CALC_BACKGROUND_IMAGE") != -1)
		{
			Bitmap bitmap = getBitmapByName("CALC_BACKGROUND_IMAGE", view);
			BitmapDrawable drawable = new BitmapDrawable(CalcUtils.getActivity().getResources(), bitmap);
			drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
			drawable.draw(canvas);
		}
		else
		{
			int color=getInteger("CALC_BACKGROUND_COLOR");
			Paint paint = createPaint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), paint);
		}
	}

	/**
	 * Fills the panel with the light background color; no border is drawn here.
	 */
	@Override
	public void drawSymbol(Canvas canvas, BorderedView panel)
	{
		Paint paint = createPaint();
		paint.setColor(getInteger("CALC_LIGHT_BACKGROUND_COLOR"));
		canvas.drawRect(0, 0, panel.getWidth(), panel.getHeight(), paint);
	}

	/**
	 * Passes all arguments unchanged to SkinRenderer.
	 */
	public ClassicSkinRenderer(String resDir, String prefix, int fontId, boolean phone)
	{
		super(resDir, prefix, fontId, phone);
	}

	/**
	 * Seeds default values: display spacings, fonts with larger POCKET overrides, separator
	 * metrics and DISPLAY_OPERATION_INDICATOR_REDUCTION factors stored per button command key.
	 */
	void initDefaults()
	{
		putValue("DISPLAY_MARGIN_X", 12);
		putValue("DISPLAY_MARGIN_Y", 4);
		putValue("DISPLAY_ABOVE_PERIOD_SPACE", 4);
		putValue("DISPLAY_BELOW_PERIOD_SPACE", 0);
		putValue("DISPLAY_ABOVE_FRAC_LINE", 4);
		putValue("DISPLAY_BELOW_FRAC_LINE", 2);
		putValue("DISPLAY_BELOW_NUMBER", 4);
		FontSpec fs=new FontSpec("Arial",Typeface.NORMAL,18);
		putValue("MAIN_DISPLAY_FONT",fs);
		putValueForType("MAIN_DISPLAY_FONT", ScreenLayout.POCKET, new FontSpec("Arial",Typeface.NORMAL,23));
		FontSpec mfs=new FontSpec("Arial",Typeface.NORMAL,16);
		putValue("INDICATOR_DISPLAY_FONT",mfs);
		putValueForType("INDICATOR_DISPLAY_FONT", ScreenLayout.POCKET, new FontSpec("Arial",Typeface.NORMAL,20));
		// The same FontSpec object stored for MAIN_DISPLAY_FONT is stored again for the error
		// font; fs is reassigned only afterwards.
		putValue("ERROR_DISPLAY_FONT",fs);
		putValue("POINTER_DISPLAY_FONT",new FontSpec("Arial",Typeface.NORMAL,14));
		putValue("EXP_DISPLAY_FONT",new FontSpec("Arial",Typeface.NORMAL,14));
		putValue("FRAC_DISPLAY_FONT",new FontSpec("Arial",Typeface.NORMAL,14));
		fs=new FontSpec("Arial",Typeface.NORMAL,8);
		putValue("FLAGS_DISPLAY_FONT",fs);
		fs=new FontSpec("Arial",Typeface.NORMAL,15);
		putValue("EXPRESSION_DISPLAY_FONT",fs);
		putValue("DISPLAY_SEPARATOR_WIDTH",0.25f);
		putValue("DISPLAY_SEPARATOR_WIDTH_THICK",1.0f);
		putValue("DISPLAY_SEPARATOR_X_PADDING",0.0f);
		putValue("DISPLAY_SEPARATOR_SHADE_WIDTH",3.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.plus",1.1f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.minus",1.1f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.multiply",1.1f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.divide.division",1.1f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.divide.slash",1.5f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.opening_brace",1.7f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.closing_brace",1.7f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.modulo",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.powy",1.5f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.rooty",1.5f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.logx",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.combination",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.partPerm",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.gcd",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.lcm",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.and",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.or",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.xor",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.nand",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.nor",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.xnor",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.shln",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.shrn",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.unsignedShrn",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.rln",2.0f);
		putValueForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION","button.rrn",2.0f);
    }
}
