/*
 * Draws a single operator symbol, sized from its cached label width and the font ascent and
 * descent, and drawn at x 0.
 */
package android_os;

import android.graphics.Canvas;

public class SymbolBox extends MathComponent {

    private MathComponent.LabelCache kind;

    public SymbolBox(boolean mode, boolean enabled) {
        super(mode, enabled);
    }

    /**
     * Clears the cached text together with the type, so the label follows the new operator.
     */
    public void setKind(Operator type) {
        if (kind == null)
            kind = new MathComponent.LabelCache();
        kind.type = type;
        kind.text = null;
    }

    @Override
    public void layout() {
        updatePaint();
        baseline = ascent();
        size.x = cachedWidth(kind);
        size.y = baseline + descent();
    }

    @Override
    public void draw(Canvas canvas, String color) {
        color = colorKey(color, isCursorHere(), false);
        drawCached(canvas, 0, kind, color);
    }

}
