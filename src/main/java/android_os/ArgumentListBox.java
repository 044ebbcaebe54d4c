/*
 * Lays out and draws a function-call style box: the operator label, an opening parenthesis, the
 * child items separated by ", ", and a closing parenthesis. layout must run before draw, because
 * draw reuses the child positions and parenEndX that layout stores. When the kind is commutative
 * and the node is neither highlighted nor editable-implicit, both layout and draw leave out the
 * last item. setItem and insertItem set each new item's parent to this box.
 */
package android_os;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ArgumentListBox extends MathComponent {

    /**
     * Slots may hold null. Layout and draw skip a null slot but still emit its ", " separator.
     */
    private List<MathComponent> items = new ArrayList<MathComponent>();
    /**
     * Created by the first setKind call. While it is null, getKind reports Operator.EMPTY.
     */
    private MathComponent.LabelCache kind = null;
    /**
     * The x where the label ends and "(" starts. layout sets it and draw reads it.
     */
    private float parenEndX;

    public ArgumentListBox(boolean mode, boolean enabled) {
        super(mode, enabled);
    }

    public MathComponent getItem(int index) {
        return items.get(index);
    }
    public int getItemCount() {
        return items.size();
    }
    /**
     * Clears the replaced item's parent link before linking the new one. The index must already
     * exist in the list.
     */
    public void setItem(int index, MathComponent box) {
        MathComponent old = items.get(index);
        if (old != null)
            old.setParent(null);
        items.set(index, box);
        if (box != null)
            box.setParent(this);
    }
    public void insertItem(int index, MathComponent box) {
        items.add(index, box);
        if (box != null)
            box.setParent(this);
    }
    public void removeItem(int index) {
        items.remove(index);
    }

    public Operator getKind() {
        return (kind == null) ? Operator.EMPTY : kind.type;
    }
    /**
     * Clears the cached text along with the type, so the label is measured and drawn for the new
     * operator.
     */
    public void setKind(Operator type) {
        if (kind == null)
            kind = new MathComponent.LabelCache();
        kind.type = type;
        kind.text = null;
    }

    @Override
    protected String operatorText(Operator operator) {
        return super.operatorText(operator) + "<n><s>";
    }

    @Override
    public RectF getBounds() {
        // Cursor index 0 gives a one-space-wide rectangle left of the box, and index 1 gives one
        // right of it; any other index returns null. For example, with a space width of 10 and
        // glowAmount 0.5, index 0 spans x from -15 to -5.
        int cursor = getNodes().getCursorIndex();
        if (cursor == 0) {
            float w = spaceWidth(paint);
            return new RectF((-1 - ThemeConstants.glowAmount) * w, 0, -ThemeConstants.glowAmount * w, size.y);
        } else if (cursor == 1) {
            float w = spaceWidth(paint);
            return new RectF(size.x + ThemeConstants.glowAmount * w, 0, size.x + (1 + ThemeConstants.glowAmount) * w, size.y);
        }
        return null;
    }

    @Override
    public void layout() {
        updatePaint();
        size.x = 0;
        size.y = 0;
        baseline = 0;
        int count = items.size();
        // Hides the last argument of a commutative operator unless the node is highlighted or
        // editable-implicit. draw repeats this same test.
        if (getKind().isCommutative() && !getNodes().isHighlighted() && !getNodes().isEditableImplicit()) {
            count--;
        }
        for (int i = 0; i < count; ++i) {
            MathComponent item = items.get(i);
            if (item != null) {
                item.setScale(getScale());
                item.layout();
                baseline = Math.max(baseline, item.getBaseline());
            }
        }
        // The baseline is at least this box's own ascent, so the label and parentheses fit even
        // when the items are shorter.
        baseline = Math.max(baseline, ascent());
        size.x += cachedWidth(kind);
        parenEndX = size.x;
        // At least one item must be shown, because item 0 supplies the parenthesis paint. A
        // commutative kind with a single item fails here.
        Preconditions.check(count > 0);
        Paint lpaint = paintFor(items.get(0), true);
        size.x += lpaint.measureText("(");
        for (int i = 0; i < count; ++i) {
            MathComponent item = items.get(i);
            if (item != null) {
                // Aligns each item's baseline with the shared row baseline: an item with baseline
                // 12 on a row baseline of 20 is placed at y = 8.
                item.setPosition(size.x, baseline - item.getBaseline());
                size.x += item.getSize().x;
                size.y = Math.max(size.y, item.getPosition().y + item.getSize().y);
            }
            if (i < count - 1) {
                size.x += measureWidth(", ");
            }
        }
        size.x += lpaint.measureText(")");
        size.y = Math.max(size.y, baseline + descent());
    }

    @Override
    public void draw(Canvas canvas, String color) {
        // The node must be a FunctionNode, or this cast throws.
        FunctionNode nodes = (FunctionNode)getNodes();
        color = colorKey(color, isCursorHere(), nodes.isEditableImplicit());
        Paint lpaint = tintPaint(paintFor(this, false), color);
        drawCached(canvas, 0, kind, color);
        // Drawing at -ascent puts the top of "(" at y 0.
        canvas.drawText("(", parenEndX, -lpaint.ascent(), lpaint);
        // Tracks the right edge of the last drawn item. Separators and ")" are drawn there, or at
        // 0 if no item has been drawn yet.
        float startX = 0;
        int count = items.size();
        if (getKind().isCommutative() && !getNodes().isHighlighted() && !getNodes().isEditableImplicit()) {
            count--;
        }
        for (int i = 0; i < count; ++i) {
            MathComponent item = items.get(i);
            if (item != null) {
                canvas.save();
                canvas.translate(item.getPosition().x, item.getPosition().y);
                drawChild(canvas, item, null);
                canvas.restore();
                startX = item.getPosition().x + item.getSize().x;
            }
            if (i < count - 1) {
                drawText(canvas, startX, ", ");
            }
        }
        canvas.drawText(")", startX, -lpaint.ascent(), lpaint);
    }

}
