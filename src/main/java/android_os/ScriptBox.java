/*
 * Lays out an operator label with an optional superscript and an optional subscript, and draws the
 * subscript between brackets. Width builds up left to right: the label, then the superscript at
 * 75% scale, then the opening bracket, the subscript and a closing bracket. The baseline is the
 * larger of the box's own ascent and the subscript's baseline. setOperator() must be called before
 * layout() or draw(), because both read the cached label.
 */
package android_os;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class ScriptBox extends MathComponent {
	private LabelCache operator;
	private MathComponent superscript;
	private MathComponent subscript;

	public ScriptBox(boolean scaled, boolean expressionStyle) {
		super(scaled, expressionStyle);
	}

	/**
	 * Clears the cached text so the next width or draw request rebuilds it for the new type.
	 */
	public void setOperator(Operator type) {
		if (operator == null) {
			operator = new LabelCache();
		}
		operator.type = type;
		operator.text = null;
	}

	public MathComponent getSuperscript() {
		return superscript;
	}

	public void setSuperscript(MathComponent superscript) {
		if (this.superscript != null) {
			this.superscript.setParent(null);
		}
		this.superscript = superscript;
		if (superscript != null) {
			superscript.setParent(this);
		}
	}

	public MathComponent getSubscript() {
		return subscript;
	}

	public void setSubscript(MathComponent subscript) {
		if (this.subscript != null) {
			this.subscript.setParent(null);
		}
		this.subscript = subscript;
		if (subscript != null) {
			subscript.setParent(this);
		}
	}

	/**
	 * Reads the bracket paint without refreshing it, so it is only correct after
	 * paintFor(subscript, true) has run.
	 */
	public PointF measureOpeningBrace() {
		Paint paint = paintFor(subscript, false);
		float x = paint.measureText(Messages.getMessage("expression.OPENING_BRACE"));
		float y = -paint.ascent() + paint.descent();
		return new PointF(x, y);
	}

	@Override
	public void layout() {
		updatePaint();

		float topAscent = ascent();
		float middleDescent = 0;
		float bottomDescent = 0;
		float operatorX = 0;
		float superscriptY = 0;
		float subscriptX = 0;
		float subscriptY = 0;

		// Throws if setOperator() was never called, since the operator cache would be null.
		size.x = cachedWidth(operator);

		if (superscript != null) {
			superscript.setScale(getScale()*0.75f);
			superscript.layout();
			PointF superscriptSize = superscript.getSize();
			superscriptY = superscriptSize.y;

			operatorX = size.x;
			size.x += superscriptSize.x;
		}

		if (subscript != null) {
			subscript.setScale(getScale());
			subscript.layout();

			// refreshes the brace paint for the laid out subscript
			paintFor(subscript, true);
			// The bracket paint was just resized to the subscript's height, so this width and
			// height match the subscript.
			PointF openingBrace = measureOpeningBrace();

			PointF subscriptSize = subscript.getSize();
			middleDescent = subscript.getBaseline();
			bottomDescent = subscriptSize.y;

			size.x += openingBrace.x;
			// The subscript starts right after the opening bracket.
			subscriptX = size.x;
			// the subscript and its closing brace
			size.x += subscriptSize.x + openingBrace.x;
		}

		baseline = Math.max(topAscent, middleDescent);

		float totalDescent = baseline + descent();
		float totalSuperscript = 0;
		float totalSubscript = 0;

		if (superscript != null) {
			// The superscript is raised so its top sits 0.65 of its baseline above this box's
			// baseline. Example: baseline 20 and superscript baseline 12 give y = 20 − 7.8 = 12.2.
			totalSuperscript = baseline - superscript.getBaseline() * 0.65f + superscriptY;
			superscript.setPosition(operatorX, baseline - superscript.getBaseline() * 0.65f);
		}

		if (subscript != null) {
			subscriptY = baseline - subscript.getBaseline();
			subscript.setPosition(subscriptX, baseline - subscript.getBaseline());

			totalSubscript = subscriptY + bottomDescent;
		}

		// The height reaches whichever bottom is lowest: the own descent, the superscript or the
		// subscript.
		size.y = Math.max(totalDescent, Math.max(totalSuperscript, totalSubscript));
	}

	@Override
	public void draw(Canvas canvas, String colorKey) {
		// The node must be a FunctionNode; its editable-implicit flag selects the emphasized
		// colour.
		colorKey = colorKey(colorKey, isCursorHere(), ((FunctionNode)getNodes()).isEditableImplicit());

		float phase = cachedWidth(operator);

		drawCached(canvas, 0, operator, colorKey);
		if (superscript != null) {
			canvas.save();
			canvas.translate(superscript.getPosition().x, superscript.getPosition().y);
			drawChild(canvas, superscript, colorKey);
			canvas.restore();

			// The opening bracket follows the superscript when there is one, and otherwise the
			// label.
			phase = superscript.getPosition().x + superscript.getSize().x;
		}

		if (subscript != null) {
			Paint paint = paintFor(subscript, false);
			if (colorKey != null) {
				paint = tintPaint(paint, colorKey);
			}
			canvas.drawText(Messages.getMessage("expression.OPENING_BRACE"), phase, -paint.ascent(), paint);
			canvas.drawText(Messages.getMessage("expression.CLOSING_BRACE"), subscript.getPosition().x + subscript.getSize().x, -paint.ascent(), paint);
			canvas.save();
			canvas.translate(subscript.getPosition().x, subscript.getPosition().y);
			// The subscript is drawn with a null colour key, so the colour chosen here does not
			// reach it.
			drawChild(canvas, subscript, null);
			canvas.restore();
		}
	}
}
