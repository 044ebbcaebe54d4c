/*
 * Lays out a horizontal row of child boxes with an operator label between each neighbouring pair.
 * operators.get(i) sits between children i and i + 1, so layout() and draw() need at least one
 * fewer operator than children. layout() makes two passes. The first lays out every child and
 * takes the largest baseline. The second places each child on that shared baseline and adds
 * operator widths. Null children are skipped and take no width, but the operator after them is
 * still placed.
 */
package android_os;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SequenceBox extends MathComponent {
	private List<MathComponent> children = new ArrayList<MathComponent>();
	private List<LabelCache> operators = new ArrayList<LabelCache>();

	public SequenceBox(boolean scaled, boolean expressionStyle) {
		super(scaled, expressionStyle);
	}

	public MathComponent getChild(int index) {
		return children.get(index);
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * Detaches the replaced child before attaching the new one; a null child is allowed.
	 */
	public void setChild(int index, MathComponent child) {
		MathComponent previousChild = children.get(index);
		if (previousChild != null) {
			previousChild.setParent(null);
		}
		children.set(index, child);
		if (child != null) {
			child.setParent(this);
		}
	}

	public void insertChild(int index, MathComponent child) {
		children.add(index, child);
		if (child != null) {
			child.setParent(this);
		}
	}

	public void removeChild(int index) {
		children.remove(index);
	}

	public int getOperatorCount() {
		return operators.size();
	}

	public void setOperator(int index, Operator type) {
		LabelCache operator = operators.get(index);
		operator.type = type;
		operator.text = null;
	}

	/**
	 * New labels start with no text; the first width or draw request builds it.
	 */
	public void insertOperator(int index, Operator type) {
		LabelCache operator = new LabelCache();
		operator.type = type;
		operators.add(index, operator);
	}

	public void removeOperator(int index) {
		operators.remove(index);
	}

	@Override
	protected String operatorText(Operator type) {
		String operator = super.operatorText(type);
		return operator.isEmpty() ? " " : " " + operator + " ";
	}

	@Override
	public RectF getBounds() {
		return null;
	}

	@Override
	public void layout() {
		updatePaint();

		size.x = 0;
		size.y = 0;

		baseline = 0;

		int childCount = children.size();
		for (int i = 0; i < childCount; ++i) {
			MathComponent child = children.get(i);
			if (child != null) {
				child.setScale(getScale());
				child.layout();

				baseline = Math.max(baseline, child.getBaseline());
			}
		}

		// Even when every child is short, the row's baseline is at least the own font's ascent.
		baseline = Math.max(baseline, ascent());

		for (int i = 0; i < childCount; ++i) {
			MathComponent child = children.get(i);
			if (child != null) {
				// Each child's top is offset so that its baseline meets the row baseline. Example:
				// child widths 30 and 40 with an operator 10 wide put child 0 at x 0, the operator
				// at 30 and child 1 at 40, for a width of 80.
				child.setPosition(size.x, baseline - child.getBaseline());
				size.x += child.getSize().x;
				size.y = Math.max(size.y, child.getPosition().y + child.getSize().y);
			}

			if (i < childCount-1) {
				LabelCache operator = operators.get(i);
				size.x += cachedWidth(operator);
			}
		}

		size.y = Math.max(size.y, baseline + descent());
	}

	@Override
	public void draw(Canvas canvas, String colorKey) {
		// phase tracks the right edge of the last drawn child, which is where the next operator is
		// drawn.
		float phase = 0;

		boolean cursorHere = isCursorHere();
		int childCount = children.size();

		for (int i = 0; i < childCount; ++i) {
			MathComponent child = children.get(i);
			if (child != null) {
				canvas.save();
				canvas.translate(child.getPosition().x, child.getPosition().y);
				drawChild(canvas, child, null);
				canvas.restore();

				phase = child.getPosition().x + child.getSize().x;
			}

			if (i < childCount-1) {
				BinarySequenceNode nodes = (BinarySequenceNode)getNodes();
				// An operator takes the error colour only when isCursorHere() holds and the node
				// reports an error at that operator's index.
				String opColorKey = colorKey(colorKey, cursorHere && nodes.getError(i) != ErrorCode.NO_ERROR, false);
				LabelCache operator = operators.get(i);
				drawCached(canvas, phase, operator, opColorKey);
			}
		}
	}
}
