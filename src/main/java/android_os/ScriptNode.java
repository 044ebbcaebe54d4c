/*
 * Lays out and draws a base with a smaller script to its right. layout() scales the script to 0.75
 * and tops it at y 0, then lowers the base when the script's baseline reaches deeper than 65% of
 * the base's baseline. In inline mode the base is framed by brace glyphs like BracketNode's, and
 * their width is reserved on both sides. Both layout() and draw() use base directly, so it must be
 * set first, and draw() relies on the positions layout() stored.
 */
package android_os;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Horní a dolní index.
 * 
 */
public class ScriptNode extends MathComponent
{
	// základ
	private MathComponent base;
	// horní nebo dolní index
	private MathComponent exponent;

	public ScriptNode(boolean displayMode, boolean fraction)
	{
		super(displayMode, fraction);
	}

	public MathComponent getBase()
	{
		return base;
	}

	public void setBase(MathComponent n)
	{
		if (this.base != null)
			this.base.setParent((MathComponent) null);
		this.base = n;
		if (n != null)
			n.setParent(this);
	}

	public MathComponent getExponent()
	{
		return exponent;
	}

	public void setExponent(MathComponent n)
	{
		if (this.exponent != null)
			this.exponent.setParent((MathComponent) null);
		this.exponent = n;
		if (n != null)
			n.setParent(this);
	}

	public boolean isInlineMode()
	{
		return getNodes() == null ? false : ((FunctionNode) getNodes()).needsMultiplicationSign();
	}

	@Override
	public void layout()
	{
		updatePaint();
		final float ip = 0.65f; // poloha indexu
		float exw = 0; // odstup exponentu

		base.setScale(getScale());
		base.layout();
		float by = base.getBaseline();
		float bx = base.getSize().x;
		float bs = 0;
		// In inline mode, bs reserves room for an opening and a closing brace around the base.
		if (isInlineMode())
		{
			paintFor(base, true);
			bs = braceSize(base).x;
		}

		if (exponent != null)
		{
			exw = paint.measureText(" ") * 0.2f; // odstup od vedlejších znaků
			exponent.setScale(getScale() * 0.75f);
			exponent.layout();
			float ey = exponent.getBaseline();
			// Example: base baseline 20 gives 13; a script baseline of 10 leaves the base at 0,
			// while 16 lowers the base by 3 and makes the baseline 23.
			if (ip * by > ey)
			{
				base.setPosition(bs, 0);
				baseline = by;
				size.y = base.getSize().y;
			}
			else
			{
				base.setPosition(bs, ey - ip * by);
				baseline = by + ey - ip * by;
				size.y = base.getSize().y + ey - ip * by;
			}
			// The script follows the base and both braces after a gap of 0.2 space widths.
			exponent.setPosition(2 * bs + bx + exw, 0);
			size.x = 2 * bs + bx + exw + exponent.getSize().x;
		}
		else
		{
			base.setPosition(bs, 0);
			baseline = by;
			size.x = 2 * bs + bx;
			size.y = base.getSize().y;
		}
	}

	@Override
	public void draw(Canvas canvas, String parentColorKey)
	{
		canvas.save();
		canvas.translate(base.getPosition().x, base.getPosition().y);
		drawChild(canvas, base, null);
		canvas.restore();
		boolean inline = isInlineMode();
		// The base is drawn before this key exists and gets null; the editable flag only counts in
		// inline mode.
		parentColorKey = colorKey(parentColorKey, isCursorHere(), inline && getNodes().isEditableImplicit());
		if (inline)
		{
			Paint p = tintPaint(paintFor(base, false), parentColorKey);
			// The opening brace sits at x 0, before the base that starts at bs, and the closing
			// one at the base's right edge.
			canvas.drawText(Messages.getMessage("expression.OPENING_BRACE"), 0, base.getPosition().y + (-p.ascent()),
				p);
			canvas.drawText(Messages.getMessage("expression.CLOSING_BRACE"), base.getPosition().x
				+ base.getSize().x, base.getPosition().y + (-p.ascent()), p);
		}
		if (exponent != null)
		{
			canvas.save();
			canvas.translate(exponent.getPosition().x, exponent.getPosition().y);
			// Unlike the base, the script inherits the computed color key.
			drawChild(canvas, exponent, parentColorKey);
			canvas.restore();
		}
	}
}
