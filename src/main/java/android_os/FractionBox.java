/*
 * Lays out a stacked fraction: the numerator above a bar, the denominator below, each at 0.8 times
 * this box's scale and centred horizontally. layout stores barY and the child positions, which
 * moveCursor and draw then rely on. Subclasses can pass a prefix width to layoutFraction to
 * reserve space on the left, and can override getNestedPadding and isInline to change padding and
 * child colouring.
 */
package android_os;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class FractionBox extends MathComponent {

    private MathComponent numerator, denominator;
    /**
     * The y of the bar's top edge, measured from the box top.
     */
    private float barY;

    public FractionBox(boolean mode, boolean enabled) {
        super(mode, enabled);
    }

    public MathComponent getNumerator() {
        return numerator;
    }
    public void setNumerator(MathComponent box) {
        if (numerator != null)
            numerator.setParent(null);
        numerator = box;
        if (numerator != null)
            numerator.setParent(this);
    }

    public MathComponent getDenominator() {
        return denominator;
    }
    public void setDenominator(MathComponent box) {
        if (denominator != null)
            denominator.setParent(null);
        denominator = box;
        if (denominator != null)
            denominator.setParent(this);
    }

    /**
     * The width of x spaces in the current paint.
     */
    private float spaceWidth(float x) {
        return paint.measureText(" ") * x;
    }

    @Override
    public void moveCursor(PointF offset) {
        ExpressionNode nodes = getNodes();
        // A tap within highlightAmount spaces of either side moves the node cursor to its start or
        // end. Otherwise, a tap above the bar goes to the numerator and one below it to the
        // denominator, translated into that child's coordinates. Both parts must be non-null for
        // this path.
        float edge = spaceWidth(ThemeConstants.highlightAmount);
        if (offset.x < edge) {
            nodes.markCursor();
            nodes.moveCursorToStart();
        } else if (offset.x >= size.x - edge) {
            nodes.markCursor();
            nodes.moveCursorToEnd();
        } else if (offset.y < barY) {
            PointF offset2 = new PointF(offset.x - numerator.getPosition().x, offset.y - numerator.getPosition().y);
            numerator.moveCursor(offset2);
        } else {
            PointF offset2 = new PointF(offset.x - denominator.getPosition().x, offset.y - denominator.getPosition().y);
            denominator.moveCursor(offset2);
        }
    }

    protected float getNestedPadding() {
        // Adds one space on each side when either part is itself a fraction, so nested bars do not
        // touch.
        return ((numerator != null && numerator instanceof FractionBox) || (denominator != null && denominator instanceof FractionBox)) ? spaceWidth(1.0f) : 0f;
    }
    protected void layoutFraction(float prefix) {
        float nwidth = 0, nheight = 0, dwidth = 0, dheight = 0;
        if (numerator != null) {
            numerator.setScale(getScale() * 0.8f);
            numerator.layout();
            nwidth = numerator.getSize().x;
            nheight = numerator.getSize().y;
        }
        if (denominator != null) {
            denominator.setScale(getScale() * 0.8f);
            denominator.layout();
            dwidth = denominator.getSize().x;
            dheight = denominator.getSize().y;
        }
        size.x = prefix + Math.max(nwidth, dwidth) + getNestedPadding() * 2f;
        // Stacks the numerator, a 0.2-space gap, a 0.3-space bar, another 0.2-space gap, then the
        // denominator. With a space width of 10 and a numerator 30 high, barY is 32 and the
        // denominator starts at 37.
        size.y = nheight + spaceWidth(0.2f);
        barY = size.y;
        size.y += spaceWidth(0.3f) + spaceWidth(0.2f);
        float start2 = size.y;
        size.y += dheight;
        // Places the baseline 0.4 of the font ascent below the bar.
        baseline = barY + (-paint.ascent()) * 0.4f;
        if (numerator != null)
            numerator.setPosition(prefix + (size.x - prefix - numerator.getSize().x) / 2f, 0f);
        if (denominator != null)
            denominator.setPosition(prefix + (size.x - prefix - denominator.getSize().x) / 2f, start2);
    }

    @Override
    public void layout() {
        updatePaint();
        layoutFraction(0);
    }

    protected boolean isInline() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, String color) {
        color = colorKey(color, isCursorHere(), false);
        // Both stay null, so children use their own colours unless isInline makes them share this
        // box's colour.
        String ncolor = null, dcolor = null;
        float startX = 0;
        // Draw sub-boxes
        if (numerator != null) {
            canvas.save();
            canvas.translate(numerator.getPosition().x, numerator.getPosition().y);
            drawChild(canvas, numerator, isInline() ? color : ncolor);
            canvas.restore();
            // startX starts at 0 and only decreases, so the bar begins at the leftmost part, or at
            // 0 if the denominator is further right, minus the nested padding.
            startX = numerator.getPosition().x;
        }
        if (denominator != null) {
            canvas.save();
            canvas.translate(denominator.getPosition().x, denominator.getPosition().y);
            drawChild(canvas, denominator, isInline() ? color : dcolor);
            canvas.restore();
            startX = Math.min(startX, denominator.getPosition().x);
        }
        // Draw fraction bar
        float startX2 = startX - getNestedPadding();
        Paint lpaint = tintPaint(paint, color);
        canvas.drawRect(startX2, barY, size.x, barY + spaceWidth(0.3f), lpaint);
    }

}
