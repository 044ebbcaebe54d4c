/*
 * Renders an editable calculation as a laid-out tree of math components, draws a blinking cursor
 * over it, and turns taps into cursor moves. Setting the expression or radix only marks the layout
 * stale and posts an invalidate. The tree is rebuilt later in setDisplayMetrics, which onMeasure
 * calls with fonts reloaded and drawBackground calls before painting. setDisplayMetrics places the
 * tree so its baseline sits where the height type requires, then restarts blinking and scrolls the
 * cursor into view. The inner CursorBlinker runnable toggles cursor visibility every 700 ms and
 * repaints the old and new cursor rectangles. Measuring, that relayout, expression drawing and
 * each blink step all run while holding the Calculator lock.
 */
package android_os;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ExpressionView extends ExpressionPointer {

    /**
     * Theme attribute converted by ExpressionModelBuilder.toDisplayPixels into the font scale used
     * in the dark theme.
     */
    private static int mediumTextAppearance = android.R.attr.textAppearanceMedium;
    private Calculation expression;
    private Radix nBase;
    /**
     * Laid-out component tree for the expression, null while the expression is null. Its position
     * is set in setDisplayMetrics and holds the left and top padding.
     */
    private MathComponent lineContents;
    private float fontScale;
    private Paint paint;
    /**
     * Set by markNeedsLayout and by hitTest, cleared at the end of setDisplayMetrics; while true,
     * setDisplayMetrics rebuilds lineContents and restarts the blink and scroll.
     */
    private boolean needsLayout;
    private GestureHandler touchHandler;
    /**
     * Y of the expression baseline in view coordinates, recomputed by every setDisplayMetrics
     * call; the upgrade message is drawn on it too.
     */
    private float expressionBaseline;
    private CursorBlinker cursorBlinker = new CursorBlinker();
    /**
     * Read by CursorBlinker.run to decide whether to post the next blink; updateCursorBlink sets
     * it.
     */
    private boolean cursorBlinkActive;
    /**
     * Returned by getViewportWidth, which gates tapping, blinking and scrolling.
     */
    private boolean editable;

    public ExpressionView(Context context, boolean darkTheme) {
        super(context, darkTheme);
        init();
    }

    /**
     * The gesture handler is created only when AppConfig.isFree() is true; otherwise touchHandler
     * stays null and touches go to the superclass.
     */
    private void init() {
        needsLayout = false;
        nBase = Radix.DEC;
        lineContents = null;
        if (AppConfig.isFree()) {
            setScrollable(false);
            touchHandler = new GestureHandler(getContext(), this);
        }
        cursorBlinkActive = false;
        loadFonts();
    }

    /**
     * Picks the display paint for the current layout; in the dark theme the tree is scaled by the
     * medium text appearance size, otherwise it is drawn at scale 1.
     */
    private void loadFonts() {
        SkinRenderer theme = getTheme();
        ScreenLayout layout = Settings.getInstance().getDisplayMode();
        paint = theme.getPaint("EXP_DISPLAY_FONT", "DISPLAY_FONT_COLOR", layout);
        if (isDarkTheme()) {
            fontScale = ExpressionModelBuilder.toDisplayPixels(mediumTextAppearance);
        } else {
            fontScale = 1.0f;
        }
    }

    // ---- public interface ----

    private void markNeedsLayout() {
        needsLayout = true;
        postInvalidate();
    }

    /**
     * The POCKET layout uses the short message key, since less width is available there.
     */
    private String getUpgradeMessage() {
        ScreenLayout layout = Settings.getInstance().getDisplayMode();
        return Messages.getMessage(layout == ScreenLayout.POCKET ? "viewMode.upgradeMessage.short" :
                        "viewMode.upgradeMessage", new Object[0]);
    }

    public Radix getNBase() {
        return nBase;
    }

    public void setNBase(Radix nBase) {
        this.nBase = nBase;
        markNeedsLayout();
    }

    public Calculation getExpression() {
        return expression;
    }

    public void setExpression(Calculation expression) {
        this.expression = expression;
        markNeedsLayout();
    }

    /**
     * Returns the editable flag from setEditable; hitTest, updateCursorBlink and
     * scrollCursorIntoView all check it before acting.
     */
    public boolean getViewportWidth() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    // ---- event handling ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchHandler exists only in the configuration set up in init.
        return (touchHandler != null ?
                        touchHandler.handleTouch(event) :
                        super.onTouchEvent(event)
        );
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        boolean result;
        if (touchHandler == null) {
            result = super.onSingleTapUp(event);
        } else {
            int x = (int) event.getX();
            if (AppConfig.isFree() && x >= (int) getUpgradeMessageLeft()) {
                CalcUtils.openStorePage();
                result = true;
            } else {
                result = super.onSingleTapUp(event);
            }
        }
        return result;
    }

    /**
     * Builds the cursor rectangle in view coordinates, or returns null when there is no current
     * program node, no component, or no bounds.
     */
    private RectF getCursorRect() {
        CalculatorState state = Calculator.getInstance().getState();
        ExpressionNode cursor = state.getCurrentProgram();
        RectF cursorRect;
        if (cursor == null) {
            cursorRect = null;
        } else {
            MathComponent cursorNode = (MathComponent) cursor.getData();
            if (cursorNode == null) {
                cursorRect = null;
            } else {
                // The bounds are relative to the node's parent, so the loop adds the position of
                // the node and of every ancestor below the root.
                cursorRect = cursorNode.getBounds();
                if (cursorRect != null) {
                    // include the whole hierarchy above the node
                    MathComponent branch = cursorNode;
                    // The root's own position is not added; left and top padding are added
                    // instead. Example: a node at x=10 in a parent at x=20 under the root, with
                    // bounds left 0 and padding 6, ends with left 36.
                    while (branch.getParent() != null) {
                        PointF pos = branch.getPosition();
                        cursorRect.left += pos.x;
                        cursorRect.right += pos.x;
                        cursorRect.top += pos.y;
                        cursorRect.bottom += pos.y;
                        branch = branch.getParent();
                    }
                    cursorRect.left += getPaddingLeft();
                    cursorRect.top += getLinePaddingTop();
                    cursorRect.right += getPaddingLeft();
                    cursorRect.bottom += getLinePaddingTop();
                }
            }
        }
        return cursorRect;
    }

    /**
     * Returns false when not editable; otherwise moves the cursor to the tapped point and returns
     * true.
     */
    @Override
    public boolean hitTest(PointF point) {
        boolean result;
        if (!getViewportWidth()) {
            result = false;
        } else {
            Calculator calculator = Calculator.getInstance();
            // While the calculator is busy with a pending memory mode, that mode is committed
            // first and the line relaid out at once, so the cursor moves inside the updated tree.
            if (calculator.isBusy() && calculator.getState().getMemory().getMode() != Operator.EMPTY) {
                ((CalcController) calculator).commitPendingMode();
                needsLayout = true;
                setDisplayMetrics(false);
                // A committed mode that leaves an error marks the result line invalid.
                if (calculator.getDisplayState().hasError()) {
                    getParentDisplayPanel().getResultLine().setValueInvalid(true);
                }
            }
            if (lineContents != null && lineContents.getNodes() != null) {
                lineContents.getNodes().clearCursor();
                lineContents.moveCursor(point);
            }
            requestLayout();
            CalculatorState state = Calculator.getInstance().getState();
            // When the tap left no current program node, the memory expression is taken out of the
            // program steps and the cursor goes to its end, so a cursor position always exists
            // afterwards.
            if (state.getCurrentProgram() == null) {
                ExpressionNode memoryElement = state.getMemory().getExpression();
                state.removeProgramStep(memoryElement);
                memoryElement.moveCursorToEnd();
            }
            updateCursorBlink();
            result = true;
        }
        return result;
    }

    private void updateCursorBlink() {
        // Any pending blink is removed first so that only one blink chain is ever queued.
        removeCallbacks(cursorBlinker);
        if (getViewportWidth()) {
            // Blinking runs only for a highlighted expression in EMPTY mode.
            cursorBlinkActive = expression != null &&
                    expression.getExpression().isHighlighted() && expression.getMode() == Operator.EMPTY;
            if (cursorBlinkActive) {
                if (getCursorRect() != null) {
                    // reset so that the first run shows the cursor
                    cursorBlinker.setVisible(false);
                    post(cursorBlinker);
                }
            }
        }
    }

    /**
     * Scrolls horizontally through drawXPos and vertically through the parent ScrollView until the
     * cursor rectangle is visible; this only happens when editable and in EMPTY mode.
     */
    public void scrollCursorIntoView() {
        if (getViewportWidth() && getExpression().getMode() == Operator.EMPTY) {
            // scroll cursor into view
            if (isScrollable()) {
                RectF cursorRect = getCursorRect();
                if (cursorRect != null) {
                    float drawXPos = getDrawXPos();
                    float viewportSize = getWidth();
                    float pointerSpace = getPointerSpace();
                    // Pointer space is reserved only on sides that can still scroll. Example:
                    // width 300, pointer space 20, both sides scrollable, cursor right 350 and
                    // drawXPos 0 gives setDrawXPos(280 - 350 = -70).
                    float leftLimit = canScroll(true) ? pointerSpace : 0f;
                    float rightLimit = viewportSize - (canScroll(false) ? pointerSpace : 0f);
                    if (cursorRect.left + drawXPos < leftLimit) {
                        setDrawXPos(-cursorRect.left + leftLimit);
                    }
                    else if (cursorRect.right + drawXPos > rightLimit) {
                        setDrawXPos(rightLimit - cursorRect.right);
                    }
                }
            }
            // move expression into view
            CalculatorDisplay parent = getParentDisplayPanel();
            if (parent != null) {
                RectF cursorRect = getCursorRect();
                if (cursorRect != null) {
                    ScrollView scrollView = parent.getScrollView();
                    int size = scrollView.getHeight();
                    int topLimit = scrollView.getScrollY();
                    // A cursor above the visible band scrolls up to its top; one at or below the
                    // band's bottom scrolls so its bottom meets the band's bottom.
                    if (cursorRect.top < topLimit) {
                        scrollView.scrollTo(0, (int) cursorRect.top);
                    } else if (cursorRect.bottom >= topLimit + size) {
                        scrollView.scrollTo(0, (int) cursorRect.bottom - size);
                    }
                }
            }
        }
    }

    private float getMeasureRatio() {
        return CalcUtils.getRatioY();
    }

    @Override
    protected float getHorizontalPadding() {
        float result;
        if (isDarkTheme()) {
            result = CalcUtils.dpToPx(8.0f);
        } else {
            result = 0f;
        }
        return result;
    }

    @Override
    protected float getPointerWidth() {
        // The pointer is 40% as wide as the font's ascent.
        return -paint.ascent() * 0.4f;
    }

    @Override
    protected float getExpressionBaseline() {
        return expressionBaseline;
    }

    @Override
    protected float getLineContentsWidth() {
        // The width includes the tree's left offset, so it measures from the view's left edge to
        // the content's right edge.
        return lineContents != null ? lineContents.getSize().x + lineContents.getPosition().x : 0;
    }

    public float getLinePaddingTop() {
        return isDarkTheme() ? CalcUtils.dpToPx(5f) : 0f;
    }

    /**
     * The fixed line is 2.4 times the font height (ascent plus descent).
     */
    public float getFixedHeight() {
        return 2.4f * (-paint.ascent() + paint.descent());
    }

    /**
     * REAL uses the content's bottom, FIXED the fixed height, and MAX_REAL_FIXED the larger of the
     * two; any other type yields only the top padding.
     */
    public float getLineHeight() {
        HeightType heightType = getHeightType();
        float contentHeight = 0;
        if (heightType == HeightType.REAL || heightType == HeightType.MAX_REAL_FIXED) {
            if (lineContents != null) {
                contentHeight = lineContents.getPosition().y + lineContents.getSize().y;
            }
        }
        if (heightType == HeightType.FIXED || heightType == HeightType.MAX_REAL_FIXED) {
            contentHeight = Math.max(contentHeight, getFixedHeight());
        }
        return contentHeight + getLinePaddingTop();
    }

    /**
     * The message is right-aligned against the right padding; its left edge is also where tapping
     * and the fade clip start.
     */
    public float getUpgradeMessageLeft() {
        String message = getUpgradeMessage();
        float textWidth = paint.measureText(message);
        return (float) getWidth() - getPaddingRight() - textWidth;
    }

    public void setDisplayMetrics(boolean reloadFonts) {
        if (reloadFonts) {
            loadFonts();
        }

        // The tree is rebuilt only when stale; layoutExpression receives the old tree so the
        // builder can use it.
        if (needsLayout) {
            lineContents = layoutExpression(lineContents);
        }

        float topPadding = getLinePaddingTop();
        if (lineContents != null) {
            lineContents.setScale(fontScale);
            lineContents.layout();
            // linePos is the baseline's distance below the top padding.
            float linePos = 0;
            HeightType heightType = getHeightType();
            if (heightType == HeightType.REAL || heightType == HeightType.MAX_REAL_FIXED) {
                linePos = lineContents.getBaseline();
            }
            if (heightType == HeightType.FIXED || heightType == HeightType.MAX_REAL_FIXED) {
                // For fixed heights the baseline sits at least 2.4 ascents down. If the part below
                // the baseline would pass the fixed height, the baseline moves up to fit it, but
                // never above the content's own baseline, so the top is not cut off.
                float minLinePos = -paint.ascent() * 2.4f;
                linePos = Math.max(minLinePos, linePos);
                float minHeight = getFixedHeight();
                if (lineContents.getSize().y - lineContents.getBaseline() > minHeight - minLinePos) {
                    // Example: ascent -10 and descent 3 give minLinePos 24 and a fixed height of
                    // 31.2; content 20 tall with baseline 8 has 12 below, which exceeds 7.2, so
                    // linePos = max(8, 19.2) = 19.2.
                    linePos = Math.max(lineContents.getBaseline(), minHeight - (lineContents.getSize().y - lineContents.getBaseline()));
                }
            }
            float padding = CalcUtils.dpToPx(3f);
            // The tree sits 3 dp from the left, shifted so its baseline lands at topPadding +
            // linePos.
            lineContents.setPosition(padding, topPadding + linePos - lineContents.getBaseline());
        }
        // Without contents the baseline falls back to the fixed-height baseline, so the upgrade
        // message still has a line to sit on.
        expressionBaseline = lineContents != null ? lineContents.getPosition().y + lineContents.getBaseline()
                : -paint.ascent() * 2.4f + topPadding;

        // Blinking and scrolling run after setPosition, so they see the final positions;
        // needsLayout is cleared last, which keeps the rebuild and these steps tied to one pass.
        if (needsLayout) {
            updateCursorBlink();
            if (expression != null && expression.getMode() == Operator.EMPTY) {
                scrollCursorIntoView();
            }
            needsLayout = false;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes straight from the spec; the height is the line height rounded up,
        // computed after the fonts are reloaded under the lock.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        synchronized (Calculator.getInstance().lock) {
            ExpressionView.this.setDisplayMetrics(true);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) Math.ceil(getLineHeight()));
        }
    }

    /**
     * Fills the cursor rectangle with a copy of the display paint, clipped to the visible part of
     * the line.
     */
    private void drawCursor(Canvas canvas) {
        RectF cursor = getCursorRect();
        if (cursor != null) {
            Paint cursorPaint = new Paint(paint);
            cursorPaint.setStyle(Paint.Style.FILL);
            canvas.save();
            ScrollView activeScrollView = getParentDisplayPanel().getScrollView();
            int cursorWidth = (int) (cursor.right - cursor.left);
            float padding = getPointerSpace();
            float viewportLeft = canScroll(true) ? padding : 0f;
            float viewportRight = canScroll(false) ? padding : 0f;

            // Horizontally the clip follows the viewport shifted by -drawXPos and widened by one
            // cursor width, minus pointer space on scrollable sides; vertically it is the
            // ScrollView's visible band.
            Rect lClip = new Rect(
                            // left
                            (int) viewportLeft - cursorWidth - (int) getDrawXPos(), activeScrollView.getScrollY(),
                            // right
                            (int) getWidth() - (int) getDrawXPos() + cursorWidth - (int) viewportRight, activeScrollView.getScrollY() + activeScrollView.getHeight()
            );
            // REPLACE discards earlier clips, such as the one from drawUpgradeMessage, so only
            // this band limits the cursor; save and restore undo it afterwards.
            canvas.clipRect(lClip, Region.Op.REPLACE);
            canvas.drawRect(cursor.left, cursor.top, cursor.right, cursor.bottom, cursorPaint);
            canvas.restore();
        }
    }

    /**
     * Draws the underlined message in the theme's link color at the right, then narrows the clip
     * to its left. The clip is not restored, so everything drawContent draws afterwards stays left
     * of the message.
     */
    private void drawUpgradeMessage(Canvas canvas) {
        SkinRenderer defaultTheme = CalcUtils.getDefaultTheme();

        String message = getUpgradeMessage();
        Paint linkPaint = new Paint(paint);
        linkPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        linkPaint.setColor(defaultTheme.getInteger("HYPERLINK_COLOR"));
        int leftPadding = (int) getUpgradeMessageLeft();
        canvas.drawText(message, leftPadding, expressionBaseline, linkPaint);
        canvas.clipRect(0, 0, leftPadding, getHeight(), Region.Op.INTERSECT);
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        // A stale layout is rebuilt under the lock before the superclass paints, so drawing never
        // uses an outdated tree.
        synchronized (Calculator.getInstance().lock) {
            if (needsLayout) {
                setDisplayMetrics(false);
            }
        }
        super.drawBackground(canvas);
    }

    /**
     * Callers check that lineContents is non-null; the cursor is drawn only in the blink's visible
     * phase.
     */
    protected void drawExpression(Canvas canvas) {
        lineContents.draw(canvas, null);
        if (cursorBlinker.isVisible()) {
            drawCursor(canvas);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // draw upgrade message
        if (AppConfig.isFree()) {
            drawUpgradeMessage(canvas);
        }

        synchronized (Calculator.getInstance().lock) {
            if (lineContents != null) {
                PointF position = lineContents.getPosition();
                // With AppConfig.isPaid() the tree is drawn directly at its position.
                if (AppConfig.isPaid()) {
                    canvas.save();
                    canvas.translate(position.x, position.y);
                    drawExpression(canvas);
                    canvas.restore();
                } else {
                    // compute the clipped area
                    int right = (int) getUpgradeMessageLeft();
                    if (right > 0) {
                        float advance = lineContents.getAdvance();
                        int clipWidth = (int) (right - position.x + 2 * advance);
                        int clipHeight = (int) (getHeight() - position.y);
                        // draw the content of the clipped area into the bitmap
                        Bitmap bmp = Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.ARGB_8888);
                        Canvas clip = new Canvas(bmp);
                        // Shifting by one advance keeps content up to one advance left of the
                        // position; drawing the bitmap at position.x - advance cancels the shift.
                        clip.translate(advance, 0);
                        drawExpression(clip);
                        // draw fader
                        float space = paint.measureText(" ");
                        // Example: a 5 px space and a clip 400 wide give a fade from x=50 to
                        // x=175.
                        int fadeStartX = (int) Math.min(clipWidth / 2, 10 * space);
                        int fadeEndX = (int) Math.min(clipWidth, 35 * space);
                        Paint fader = new Paint(Paint.ANTI_ALIAS_FLAG);
                        fader.setShader(null);
                        // DST_IN multiplies the bitmap's alpha by the gradient. CLAMP keeps alpha
                        // 192 left of the fade start and 0 right of its end, so content past the
                        // fade end vanishes.
                        fader.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                        LinearGradient gradient = new LinearGradient(fadeStartX, clipHeight / 2,
                                        fadeEndX, clipHeight / 2,
                                        Color.argb(192, 0, 0, 0),
                                        0x00000000,
                                        Shader.TileMode.CLAMP
                        );
                        fader.setShader(gradient);
                        clip.drawPaint(fader);
                        // draw the clipped part on the canvas
                        canvas.drawBitmap(bmp, position.x - advance, position.y, new Paint());
                    }
                }
            }
        }
    }

    // ---- layout ----

    private MathComponent layoutExpression(MathComponent oldContents) {
        // Builds a new tree from the expression in the current radix and theme, reusing the old
        // tree through the builder. Non-EMPTY modes scroll to the end; EMPTY mode scrolls to the
        // cursor.
        MathComponent newContents;
        if (expression == null) {
            newContents = null;
        } else {
            ExpressionModelBuilder builder = new ExpressionModelBuilder(nBase, isDarkTheme());
            newContents = builder.buildExpression(expression, oldContents);
            if (expression.getMode() != Operator.EMPTY) {
                scrollToEnd();
            } else {
                scrollCursorIntoView();
            }
        }
        return newContents;
    }

    /**
     * Runnable posted on the view; each run toggles visibility and, while blinking is active,
     * posts itself again after 700 ms.
     */
    class CursorBlinker implements Runnable {

        private boolean visible = false;

        /**
         * The rectangle repainted on the previous tick, kept so the old position is erased after
         * the cursor moves.
         */
        RectF lastCursorRect;

        private CursorBlinker() {}

        // ---- public methods ----

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }

        /**
         * Maps a cursor rectangle into view coordinates with the content position and drawXPos,
         * grown by 1 px on the right and bottom to cover int truncation. It repaints that area
         * here and in three ancestor levels, adding each view's left and top to move into its
         * parent's coordinates.
         */
        private void invalidateRect(RectF r) {
            RectF rect = new RectF(r);
            rect.left += lineContents.getPosition().x;
            rect.top += lineContents.getPosition().y;
            rect.right += lineContents.getPosition().x + 1f;
            rect.bottom += lineContents.getPosition().y + 1f;
            float xPos = getDrawXPos();
            rect.left += xPos;
            rect.right += xPos;
            ExpressionView.this.invalidate((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            View v = ExpressionView.this;
            int i = 0;
            while (i < 3) {
                rect.left += v.getLeft();
                rect.top += v.getTop();
                rect.right += v.getLeft();
                rect.bottom += v.getTop();
                v = (View) v.getParent();
                v.invalidate((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                i++;
            }
        }

        @Override
        public void run() {
            visible = !visible;
            // Once the view is detached nothing is repainted or reposted, so the blink chain
            // stops; updateCursorBlink starts it again.
            if (getParent() != null) {
                synchronized (Calculator.getInstance().lock) {
                    if (lastCursorRect != null) {
                        invalidateRect(lastCursorRect);
                    }
                    lastCursorRect = getCursorRect();
                    if (lastCursorRect != null) {
                        invalidateRect(lastCursorRect);
                    }
                    if (cursorBlinkActive) {
                        postDelayed(cursorBlinker, 700L);
                    }
                }
            }
        }
    }

}
