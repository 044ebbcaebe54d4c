/*
 * Lays out a mixed number: a whole part to the left of a FractionBox fraction, placed by calling
 * layoutFraction with a prefix of the whole part's width plus a gap. Children share this box's
 * colour because isInline is true, and no nested padding is added. The whole part is drawn after
 * the fraction.
 */
package android_os;

import android.graphics.Canvas;
import android.graphics.PointF;

public class MixedNumberBox extends FractionBox {

    private MathComponent wholePart;

    public MixedNumberBox(boolean mode, boolean enabled) {
        super(mode, enabled);
    }

    public MathComponent getWholePart() {
        return wholePart;
    }
    public void setWholePart(MathComponent box) {
        if (wholePart != null)
            wholePart.setParent(null);
        wholePart = box;
        if (wholePart != null)
            wholePart.setParent(this);
    }

    @Override
    public void moveCursor(PointF offset) {
        // Taps left of the whole part's width plus half the gap go to the whole part; all others
        // follow the fraction's rules.
        if (wholePart != null && offset.x < wholePart.getSize().x + mixedGap() * 0.5f) {
            PointF offset2 = new PointF(offset.x - wholePart.getPosition().x, offset.y - wholePart.getPosition().y);
            wholePart.moveCursor(offset2);
            return;
        }
        super.moveCursor(offset);
    }

    @Override
    protected float getNestedPadding() {
        return 0;
    }

    private float mixedGap() {
        // The gap is 0.8 of a space, multiplied by the scale only when the box is not already
        // scaled.
        return (isScaled() ? 1f : getScale()) * (paint.measureText(" ") * 0.8f);
    }

    @Override
    public void layout() {
        updatePaint();
        // Fraction layout
        float prefix = 0;
        if (wholePart != null) {
            wholePart.setScale(getScale());
            wholePart.layout();
            prefix = wholePart.getSize().x + mixedGap();
        }
        layoutFraction(prefix);
        // Positioned only after layoutFraction, because the baseline is known only then. Its text
        // baseline then lines up with the fraction's baseline.
        if (wholePart != null)
            wholePart.setPosition(0, baseline - (-paint.ascent()));
    }

    @Override
    protected boolean isInline() {
        return true;
    }

    @Override
    public void draw(Canvas canvas, String color) {
        color = colorKey(color, isCursorHere(), false);
        super.draw(canvas, color);
        // Draw whole part
        if (wholePart != null) {
            canvas.save();
            canvas.translate(wholePart.getPosition().x, wholePart.getPosition().y);
            wholePart.draw(canvas, color);
            canvas.restore();
        }
    }

}
