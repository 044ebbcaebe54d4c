/*
 * A math layout node that wraps one child, optionally surrounds it with brace glyphs, and attaches
 * a cached label drawn before or after it. layout() takes its width from the label and adds the
 * child and two brace widths. It places the child and sets the shared baseline and size. draw()
 * reads the child position and size that layout() stored, so layout() must run first. It draws the
 * braces and child, then the label at an offset chosen by the brackets flag.
 */
package android_os;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Uzávorkuj potomka.
 * 
 */
public class BracketNode extends MathComponent
{
	// potomek
	private MathComponent content;
	// styl se kreslí za potomkem
	private boolean brackets = false;
	// styl aplikovaný na potomka
	private MathComponent.LabelCache style;

	public BracketNode(boolean displayMode, boolean fraction)
	{
		super(displayMode, fraction);
	}

	public MathComponent getContent()
	{
		return content;
	}

	/**
	 * Clears the old child's parent link before adopting n, so a replaced child is not left
	 * pointing at this node; passing null just removes the child.
	 */
	public void setContent(MathComponent n)
	{
		if (this.content != null)
			this.content.setParent((MathComponent) null);
		this.content = n;
		if (n != null)
			n.setParent(this);
	}

	/**
	 * One LabelCache is reused; text is nulled so any label cached for the previous kind is not
	 * kept with the new type.
	 */
	public void setStyle(Operator kind)
	{
		if (this.style == null)
			this.style = new LabelCache();
		this.style.type = kind;
		this.style.text = null;
	}

	/**
	 * True draws the label after the child (and its braces); false draws it first and shifts the
	 * child right by the label width.
	 */
	public void setBrackets(boolean on)
	{
		brackets = on;
	}

	/**
	 * True only when getNodes() is set and reports needsMultiplicationSign; the cast assumes
	 * getNodes() is a FunctionNode.
	 */
	public boolean isInlineMode()
	{
		return getNodes() == null ? false : ((FunctionNode)getNodes()).needsMultiplicationSign();
	}

	@Override
	public void layout()
	{
		updatePaint();
		float delta = 0;
		float h = 0;
		float bs = 0;

		delta = cachedWidth(style);
		size.x = delta;
		float asc = ascent();
		float base = 0;
		if (content != null)
		{
			content.setScale(getScale());
			content.layout();
			if (isInlineMode())
			{
				paintFor(content, true);
				bs = braceSize(content).x;
			}
			size.x += content.getSize().x + 2 * bs;
			base = content.getBaseline();
			h = content.getSize().y;
		}
		// The baseline is the deeper of the child's baseline and the font ascent, e.g. child
		// baseline 20 and ascent 15 give 20.
		baseline = Math.max(base, asc);
		float dy = baseline + descent();
		if (content != null)
		{
			// x skips the opening brace width and, when the label comes first, the label width; y
			// lines the child's baseline up with this node's baseline.
			content.setPosition(bs + (brackets ? 0 : delta), baseline - content.getBaseline());
		}
		// Example: child height 30 and baseline 20 with ascent 25 give baseline 25, so the child
		// moves down 5 and the height is max(35, 25 + descent).
		size.y = Math.max(h + (baseline - base), dy);
	}

	@Override
	public void draw(Canvas canvas, String parentColorKey)
	{
		updatePaint();
		float delta = 0;
		if (content != null)
		{
			float bs = 0;
			if (isInlineMode())
			{
				parentColorKey = colorKey(parentColorKey, isCursorHere(), getNodes().isEditableImplicit());
				bs = braceSize(content).x;
				Paint p = tintPaint(paintFor(content, false), parentColorKey);
				// The opening brace sits bs left of the child and the closing one at its right
				// edge; adding the negated ascent to the child's top puts the text baseline inside
				// the child's box.
				canvas.drawText(Messages.getMessage("expression.OPENING_BRACE"), content.getPosition().x - bs,
					content.getPosition().y + (-p.ascent()), p);
				canvas.drawText(Messages.getMessage("expression.CLOSING_BRACE"), content.getPosition().x
					+ content.getSize().x, content.getPosition().y + (-p.ascent()), p);
			}
			// Translating into child coordinates and restoring afterwards keeps the label drawn
			// below in this node's own coordinates.
			canvas.save();
			canvas.translate(content.getPosition().x, content.getPosition().y);
			drawChild(canvas, content, null);
			canvas.restore();
			if (brackets)
			{
				// Matches layout(): the child starts at bs, so the label starts after the child
				// plus both braces.
				delta = content.getSize().x + 2 * bs;
			}
		}
		String key = colorKey(parentColorKey, isCursorHere(), false);
		drawCached(canvas, delta, style, key);
	}
}
