/*
 * Lays out and draws an optional opening and closing bracket around an optional body component,
 * using absolute-value glyphs when the abs flag is set. layout() must run before draw(). layout()
 * lays out the body at this box's scale, resizes the shared bracket paint to the body's height,
 * and records closeX, where the closing bracket starts. draw() reuses that paint and closeX. It
 * draws the brackets at the paint's ascent and translates the canvas to the body's position before
 * drawing the body.
 */
package android_os;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BraceBox extends MathComponent {
	/**
	 * Child that the brackets enclose; null produces a box of brackets only, sized from the
	 * bracket font.
	 */
	private MathComponent body;
	private boolean abs;
	private boolean showOpen;
	private boolean showClose;
	/**
	 * x where the closing bracket is drawn, computed in layout() and read in draw().
	 */
	private float closeX;

	public BraceBox(boolean scaled, boolean expressionStyle) {
		super(scaled, expressionStyle);
	}

	public MathComponent getBody() {
		return body;
	}

	/**
	 * Detaches the previous body before attaching the new one, so a replaced child no longer
	 * reports this box as its parent.
	 */
	public void setBody(MathComponent body) {
		if (this.body != null) {
			this.body.setParent(null);
		}
		this.body = body;
		if (body != null) {
			body.setParent(this);
		}
	}

	public void setShowOpen(boolean showOpen) {
		this.showOpen = showOpen;
	}

	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
	}

	public void setAbs(boolean abs) {
		this.abs = abs;
	}

	private String openingText() {
		return Messages.getMessage(abs ? "expression.ABS_OPENING_BRACE" : "expression.OPENING_BRACE");
	}

	private String closingText() {
		return Messages.getMessage(abs ? "expression.ABS_CLOSING_BRACE" : "expression.CLOSING_BRACE");
	}

	/**
	 * The body must be laid out first, because the bracket font size and this box's height and
	 * baseline both come from the body's laid-out size.
	 */
	@Override
	public void layout() {
		updatePaint();

		if (body != null) {
			body.setScale(getScale());
			body.layout();
		}

		// Passing true resizes the shared bracket paint to the body's height; draw() calls
		// paintFor(body, false) and gets this same paint back.
		Paint paint = paintFor(body, true);
		// The gap comes from the base paint, not the bracket paint, so it does not grow with tall
		// bodies.
		float space = this.paint.measureText(" ")*0.3f;

		float openSize = showOpen ? paint.measureText(openingText()) : 0.0f;
		float closeSize = showClose ? paint.measureText(closingText()) : 0.0f;

		float inset = openSize + space;

		if (body != null) {
			body.setPosition(inset, 0);
			// Example: openSize 10, space 2, body width 50 and a visible closing bracket give
			// closeX = 10 + 2 + 50 + 2 = 64; size.x is then 64 plus the closing bracket's width.
			closeX = openSize + space + body.getSize().x + (showClose ? space : 0);
			size.x = closeX + closeSize;
			size.y = body.getSize().y;
			baseline = body.getBaseline();
		} else {
			closeX = openSize + (showClose ? space : 0f);
			size.x = closeX + closeSize;
			baseline = -paint.ascent();
			size.y = baseline + paint.descent();
		}
	}

	@Override
	public void draw(Canvas canvas, String colorKey) {
		Paint paint = paintFor(body, false);
		// The null check lets a box with no expression node still be drawn.
		boolean editableImplicit = getNodes() != null && getNodes().isEditableImplicit();
		paint = tintPaint(paint, colorKey(colorKey, isCursorHere(), editableImplicit));
		// Both brackets share this baseline, one ascent below the box's top.
		float ybase = -paint.ascent();

		if (showOpen) {
			canvas.drawText(openingText(), 0, ybase, paint);
		}
		if (body != null) {
			canvas.save();
			canvas.translate(body.getPosition().x, body.getPosition().y);
			drawChild(canvas, body, null);
			canvas.restore();
		}
		if (showClose) {
			canvas.drawText(closingText(), closeX, ybase, paint);
		}
	}
}
