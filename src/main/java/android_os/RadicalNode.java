/*
 * Lays out and draws a square or n-th root. The children live in the ArgumentListBox item list:
 * for kind ROOT2 the radicand is item 0 and there is no index, while other kinds keep the index at
 * item 0 and the radicand at item 1. layout() places the radicand after room for the sign. It
 * scales the index to 0.75 and lifts it so its baseline sits 40% of the radicand height plus a
 * small gap below the top. draw() draws the index, then the sign as four line segments measured in
 * tenths of a space width, then the radicand.
 */
package android_os;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Zobrazení odmocniny nebo n-té odmocniny x^(1/n)
 * 
 */
public class RadicalNode extends ArgumentListBox
{
	public RadicalNode(boolean displayMode, boolean fraction)
	{
		super(displayMode, fraction);
	}

	public MathComponent getRadicand()
	{
		// The radicand slot depends on the kind; null is returned when the list does not reach
		// that slot yet.
		int index = (getKind() == Operator.ROOT2) ? 0 : 1;
		return (getItemCount() > index) ? getItem(index) : null;
	}

	public void setRadicand(MathComponent n)
	{
		int index = (getKind() == Operator.ROOT2) ? 0 : 1;
		// A list that is too short gets n inserted at the slot; otherwise the old child is
		// detached before being replaced.
		if (getItemCount() <= index)
			insertItem(index, n);
		else
		{
			if (getItem(index) != null)
				getItem(index).setParent((MathComponent) null);
			setItem(index, n);
		}
		if (n != null)
			n.setParent(this);
	}

	public MathComponent getIndex()
	{
		// ROOT2 never has an index, and an empty list has none either.
		return (getItemCount() > 0 && getKind() != Operator.ROOT2) ? getItem(0) : null;
	}

	public void setIndex(MathComponent n)
	{
		Preconditions.check(getKind() != Operator.ROOT2);
		if (getItemCount() == 0)
			insertItem(0, n);
		else
		{
			if (getItem(0) != null)
				getItem(0).setParent((MathComponent) null);
			setItem(0, n);
		}
		if (n != null)
			n.setParent(this);
	}

	private float getIndexSpacing()
	{
		// The gap above the radicand is 60% of a space width in the current paint.
		return paint.measureText(" ") * 0.6f;
	}

	private float getRadicandHeight()
	{
		// Without a radicand the height of one line of the current font is used.
		MathComponent radicand = getRadicand();
		if (radicand == null)
			return paint.descent() - paint.ascent();
		return radicand.getSize().y;
	}

	@Override
	public void layout()
	{
		final float spacing = getIndexSpacing();
		// delta is the horizontal room left for the root sign, 2.7 space widths.
		final float delta = paint.measureText(" ") * 2.7f;
		float swidth = 0;
		float rbase = 0;

		MathComponent radicand = getRadicand();
		if (radicand != null)
		{
			radicand.setScale(getScale());
			radicand.layout();
			rbase = radicand.getBaseline();
			swidth = radicand.getSize().x;
		}
		else
		{
			// With no radicand, the baseline falls back to the font ascent.
			rbase = -paint.ascent();
		}
		MathComponent index = getIndex();
		if (index != null)
		{
			index.setScale(getScale() * 0.75f);
			index.layout();
			PointF isize = index.getSize();
			float ibase = index.getBaseline();

			// d is where the index baseline should lie below the top. Example: radicand height 50
			// and spacing 3 give d = 23. An index baseline of 15 puts the index at y 8 and leaves
			// the radicand at 3. An index baseline of 30 puts the index at 0 and pushes the
			// radicand and baseline down by 10.
			float d = getRadicandHeight() * 0.4f + spacing;
			if (d > ibase)
			{
				index.setPosition(0, d - ibase);
				if (radicand != null)
					radicand.setPosition(isize.x + delta, spacing);
				baseline = rbase + spacing;
				size.y = getRadicandHeight() + spacing;
			}
			else
			{
				index.setPosition(0, 0);
				if (radicand != null)
					radicand.setPosition(isize.x + delta, ibase - d + spacing);
				baseline = rbase + ibase - d + spacing;
				size.y = getRadicandHeight() + ibase - d + spacing;
			}
			// přídavek k šířce úměrný výšce
			float pad = size.y * 0.1f;
			// Width is radicand plus sign room plus index width plus the 10% height pad; the
			// radicand itself starts at index width + delta.
			size.x = swidth + delta + index.getSize().x + pad;
		}
		else
		{
			if (radicand != null)
				radicand.setPosition(delta, spacing);
			baseline = rbase + spacing;
			size.y = getRadicandHeight() + spacing;
			// přídavek k šířce úměrný výšce
			float pad = size.y * 0.1f;
			size.x = swidth + delta + pad;
		}
	}

	@Override
	public void draw(Canvas canvas, String parentColorKey)
	{
		updatePaint();
		parentColorKey = colorKey(parentColorKey, isCursorHere(), false);
		Paint paint = tintPaint(this.paint, parentColorKey);
		MathComponent index = getIndex();
		if (index != null)
		{
			canvas.save();
			canvas.translate(index.getPosition().x, index.getPosition().y);
			index.draw(canvas, parentColorKey);
			canvas.restore();
		}
		MathComponent radicand = getRadicand();
		float height = getRadicandHeight();
		// k is one tenth of a space width; all sign coordinates are multiples of it.
		final float k = this.paint.measureText(" ") / 10;
		// The sign starts 3k before the index's right edge, so the tick tucks under the index.
		final float x0 = (index != null) ? index.getSize().x - 3 * k : 0;
		// The tick starts halfway down the radicand height, measured from the radicand's top
		// offset.
		final float y0 = height * 0.5f + (radicand != null ? radicand.getPosition().y : 0);

		// The stroke width follows fontScale; placing the top bar at half a stroke keeps its
		// thickness inside the node's top edge.
		final float zz = fontScale() * 0.9f;
		final float line = zz / 2;
		paint.setStrokeWidth(zz);
		// Segments: a short thin tick upward, a double-width stroke down to two thirds of the way
		// from baseline to bottom, a thin stroke up to the top, then the bar across to the full
		// width.
		canvas.drawLine(x0, y0, x0 + 5 * k, y0 - 2 * k, paint);
		paint.setStrokeWidth(zz * 2);
		float y = baseline + (size.y - baseline) / 3 * 2;
		canvas.drawLine(x0 + 5 * k, y0 - 2 * k, x0 + 12 * k, y, paint);
		paint.setStrokeWidth(zz);
		canvas.drawLine(x0 + 12 * k, y, x0 + 22 * k, line, paint);
		canvas.drawLine(x0 + 22 * k, line, size.x, line, paint);
		if (radicand != null)
		{
			canvas.save();
			canvas.translate(radicand.getPosition().x, radicand.getPosition().y);
			drawChild(canvas, radicand, null);
			canvas.restore();
		}
	}
}
