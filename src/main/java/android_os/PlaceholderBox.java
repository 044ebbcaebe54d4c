/*
 * Draws an empty input slot. When isPlaceholder() holds, the slot is a blank one space wide.
 * Otherwise it is an outlined rectangle 1.2 times the width of a "0", and its stroke turns to the
 * error colour when isCursorHere() holds.
 */
package android_os;

import android.graphics.Canvas;
import android.graphics.Paint;

public class PlaceholderBox extends MathComponent {

	public PlaceholderBox(boolean scaled, boolean expressionStyle) {
		super(scaled, expressionStyle);
	}

	/**
	 * With no node this is always a placeholder. With a node, the node must be simple, and either
	 * the memory mode is EMPTY or the node is a sign prefix.
	 */
	public boolean isPlaceholder() {
		EmptyNode node = (EmptyNode)getNodes();
		return node != null ? node.isSimple() && (Calculator.getInstance().getState().getMemory().getMode() == Operator.EMPTY || node.isSignPrefix()) : true;
	}

	@Override
	public void layout() {
		updatePaint();

		baseline = ascent();
		size.y = baseline + descent();

		if (isPlaceholder()) {
			size.x = spaceWidth(paint);
		} else {
			float zero = paint.measureText("0");
			size.x = zero*1.2f;
		}
	}

	@Override
	public void draw(Canvas canvas, String colorKey) {
		if (!isPlaceholder()) {
			colorKey = colorKey(colorKey, isCursorHere(), false);
			float zero = paint.measureText("0");
			Paint rectPaint = tintPaint(paint, colorKey);
			rectPaint.setStrokeWidth(zero*0.1f);
			rectPaint.setStyle(Paint.Style.STROKE);
			float xinset = zero*0.15f;
			// Equals half the descent, so the rectangle is one ascent tall and sits halfway into
			// the descent area.
			float yinset = (size.y-baseline)/2.0f;
			canvas.drawRect(xinset, yinset, size.x-xinset, baseline+yinset, rectPaint);
		}
	}
}
