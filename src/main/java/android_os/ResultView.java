/*
 * Shows the current result value, a suffix label or an error message on one display line, sized
 * and baselined by the inherited height type. Setters store their state, build or update the
 * component tree through updateExpression, set needsRedraw and post an invalidate.
 * setDisplayMetrics then lays the tree out, computes the baseline, the line height and the content
 * width, and clears needsRedraw. onMeasure runs it with fonts reloaded, and drawBackground runs it
 * whenever needsRedraw is set. Drawing right-aligns the tree within the padded width, or draws the
 * error text at the left, under the Calculator lock.
 */
package android_os;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

/**
 * Display result line.
 */
public class ResultView extends ExpressionPointer {

    // ---- instance variables ----

    private Radix nBase;
    /**
     * The displayed value. A NUMBER value shown in an existing ScientificNode is updated in place;
     * any other value rebuilds the tree.
     */
    private CalcValue input;
    /**
     * When null, updateExpression falls back to the calculator's FSE mode.
     */
    private DisplayFormat fseMode;
    /**
     * Chooses invalidPaint for error text and is passed to the node builder and to setTopLevel.
     */
    private boolean valueInvalid;
    /**
     * When set, the error message also drives the line width and sets a minimum content height of
     * one font height.
     */
    private String errorMessage; // if non-null error message is shown instead of result value
    private float textSize;
    /**
     * Component tree for the value or suffix, null when neither exists.
     */
    private MathComponent contents;
    private boolean keepEmptyExponentSpace;
    private boolean keepFractionSpace;
    private String suffix;
    private Paint normalPaint;
    private Paint errorPaint;
    private Paint invalidPaint;
    /**
     * Set by every setter that changes the tree; setDisplayMetrics relays the tree out only while
     * it or a font reload is pending.
     */
    private boolean needsRedraw;
    /**
     * Line height including top and bottom padding, cached by setDisplayMetrics for onMeasure and
     * getLineHeight.
     */
    private float contentHeight;
    /**
     * Y of the result baseline, reset to 0 and recomputed on each setDisplayMetrics call.
     */
    private float significandBase;
    private float expressionBaseline;
    /**
     * Width used to right-align the contents and reported to the superclass.
     */
    private float lineContentsWidth;
    private float fontScale;
    /**
     * NaN outside elements mode; changes repaint the parent panel.
     */
    private float fractionRight;

    private static int mediumTextAppearance = android.R.style.TextAppearance_Medium;
    private static int largeTextAppearance = android.R.style.TextAppearance_Large;
    private static int linePadding = 4; // dp

    // ---- constructors ----

    public ResultView(Context context, boolean darkTheme) {
        super(context, darkTheme);
        init();
    }

    private void init() {
        keepEmptyExponentSpace = false;
        // The fraction space is kept by default only in the light theme.
        keepFractionSpace = !isDarkTheme();
        needsRedraw = false;
        nBase = Radix.DEC;
        loadFonts();
    }

    private boolean isMediumFont() {
        return true;
    }

    /**
     * In the dark theme the text size comes from the platform text appearance, read through a
     * temporary TextView. The tree and error font are scaled by its ratio to the portrait main
     * font size. Example: 36 px over a 24 px style gives scale 1.5, so a 20 px error font becomes
     * 30 px.
     */
    private void loadFonts() {
        SkinRenderer theme = getTheme();
        ScreenLayout layout = Settings.getInstance().getDisplayMode();
        float errorFontSize;
        if (isDarkTheme()) {
            CalculatorActivity context = CalcUtils.getActivity();
            TextView textView = new TextView(context);
            textView.setTextAppearance(context, isMediumFont() ? mediumTextAppearance : largeTextAppearance);
            textSize = textView.getTextSize();
            normalPaint = theme.getPaint("MAIN_DISPLAY_FONT", "DISPLAY_FONT_COLOR", layout);
            float normalFontSize = theme.getStyleForType("MAIN_DISPLAY_FONT", ScreenLayout.PORTRAIT).getSize();
            errorPaint = theme.getPaint("ERROR_DISPLAY_FONT", "DISPLAY_RESULT_ERROR_COLOR", layout);
            errorFontSize = theme.getStyleForType("ERROR_DISPLAY_FONT", ScreenLayout.PORTRAIT).getSize();
            fontScale = textSize / normalFontSize;
            errorFontSize *= fontScale;
            normalPaint.setTextSize(textSize);
            errorPaint.setTextSize(errorFontSize);
        } else {
            normalPaint = theme.getPaint("MAIN_DISPLAY_FONT", "DISPLAY_FONT_COLOR", layout);
            textSize = theme.getScaledStyle("MAIN_DISPLAY_FONT", ScreenLayout.PORTRAIT).getSize();
            errorPaint = theme.getPaint("ERROR_DISPLAY_FONT", "DISPLAY_RESULT_ERROR_COLOR", layout);
            fontScale = 1;
        }
        // invalidPaint copies errorPaint and takes the theme's invalid-content color only when the
        // theme defines one.
        invalidPaint = new Paint(errorPaint);
        Integer invalidColor = theme.getInteger("DISPLAY_INVALID_CONTENT_FONT_COLOR");
        if (invalidColor != null) {
            invalidPaint.setColor(invalidColor);
        }
    }

    // ---- public interface ----

    public Radix getNBase() {
        return nBase;
    }

    public void setNBase(Radix nBase) {
        this.nBase = nBase;
        needsRedraw = true;
        postInvalidate();
    }

    public void setInput(CalcValue input, boolean valueInvalid) {
        // A relayout is needed only when there was no earlier input or the divided-element state
        // changes, since only these can change the line height here.
        boolean needsLayout = this.input == null || this.input.hasDividedElement() != input.hasDividedElement();
        this.input = input;
        this.valueInvalid = valueInvalid;
        updateExpression();
        needsRedraw = true;
        postInvalidate();
        // requestLayout matters only for height types that follow the content.
        if ((getHeightType() == HeightType.REAL || getHeightType() == HeightType.MAX_REAL_FIXED)
                        && needsLayout) {
            requestLayout();
        }
    }

    public DisplayFormat getFSEMode() {
        return fseMode;
    }

    public void setFSEMode(DisplayFormat mode) {
        this.fseMode = mode;
        updateExpression();
        needsRedraw = true;
        postInvalidate();
    }

    public void setKeepEmptyExponentSpace(boolean keepEmptyExponentSpace) {
        this.keepEmptyExponentSpace = keepEmptyExponentSpace;
        needsRedraw = true;
        // An existing ScientificNode takes the new compactness at once, without a rebuild.
        if (contents != null && contents instanceof ScientificNode) {
            ((ScientificNode) contents).setCompact(keepEmptyExponentSpace);
        }
        postInvalidate();
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix, boolean valueInvalid) {
        this.suffix = suffix;
        this.valueInvalid = valueInvalid;
        updateExpression();
        needsRedraw = true;
        postInvalidate();
    }

    /**
     * Only repaints: the tree is not rebuilt, so the flag reaches the error paint at once and the
     * tree at the next updateExpression.
     */
    public void setValueInvalid(boolean valueInvalid) {
        this.valueInvalid = valueInvalid;
        postInvalidate();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage, boolean valueInvalid) {
        this.errorMessage = errorMessage;
        this.valueInvalid = valueInvalid;
        // While an error is shown the tree is left untouched, because the error text replaces it
        // on screen.
        if (errorMessage == null) {
            updateExpression();
        }
        needsRedraw = true;
        postInvalidate();
    }

    public void setKeepFractionSpace(boolean keep) {
        keepFractionSpace = keep;
    }

    private void updateExpression() {
        // The fast path reuses the ScientificNode: it formats a copy of the number and sets value,
        // label, top-level flag and, in the dark theme, scale. Every other case builds a new node.
        if (contents != null && contents instanceof ScientificNode
                        && input != null && input.getKind() == CalcValue.Kind.NUMBER) {
            ScientificNode sci = (ScientificNode) contents;
            EditableNumber value = new EditableNumber(input.getNumber());
            if (!value.isEmpty()) {
                try {
                    Calculator calculator = Calculator.getInstance();
                    // memoryOp holds whenever the calculator is idle; simple also needs exponent
                    // entry in the display state.
                    boolean memoryOp = !calculator.isBusy();
                    boolean simple = !calculator.isBusy() && calculator.getDisplayState().isExponentEntry();
                    DisplayFormat mode = fseMode != null ? fseMode : calculator.getFseMode();
                    NumberFormatter formatter = NumberFormatter.getInstance();
                    formatter.formatOutput(value, InputMode2.EXPRESSION, mode, simple, memoryOp,
                                    calculator.isEditing(), Settings.getInstance().isSortItems()
                    );
                } catch (StringIndexOutOfBoundsException e) {
                    // A formatting failure is rethrown as an Error carrying the number, so the
                    // failing input shows in the trace.
                    throw new Error("Adjusting number: "+input.getNumber(),  e);
                }
            }
            sci.setValue(value);
            sci.setLabel(suffix);
            sci.setTopLevel(valueInvalid);
            if (isDarkTheme()) {
                sci.setScale(fontScale);
            }
        } else {
            NodeBuilder builder = new NodeBuilder(getNBase(), isDarkTheme(), false, false, fontScale);
            if (input != null) {
                contents = builder.buildNode(input, valueInvalid);
            } else {
                contents = null;
            }
            if (suffix != null) {
                // A suffix without a value becomes a text node on its own; with a ScientificNode
                // it becomes that node's label.
                if (contents == null) {
                    contents = builder.buildText(suffix, valueInvalid);
                } else if (contents instanceof ScientificNode) {
                    ((ScientificNode) contents).setLabel(suffix);
                }
            }
            if (contents != null && contents instanceof ScientificNode) {
                ((ScientificNode) contents).setCompact(keepEmptyExponentSpace);
            }
        }
    }

    // ---- event handling ----

    @Override
    public boolean hitTest(PointF point) {
        // The result line never takes taps.
        return false;
    }

    private float getMeasureRatio() {
        return CalcUtils.getRatioY();
    }

    @Override
    protected float getHorizontalPadding() {
        return isDarkTheme() ? CalcUtils.dpToPx(8.0f) : 0f;
    }

    @Override
    protected float getLineContentsWidth() {
        return this.lineContentsWidth;
    }

    @Override
    protected float getPointerWidth() {
        return -normalPaint.ascent() * 0.4f;
    }

    @Override
    protected float getExpressionBaseline() {
        return expressionBaseline;
    }

    private float getContentWidth() {
        // Measured width less the horizontal padding on both sides.
        return getMeasuredWidth() - 2f * getHorizontalPadding();
    }

    // Baseline of the result contents
    public float getSignificandBase() {
        return significandBase;
    }

    public float getFractionRight() {
        return fractionRight;
    }

    private void setFractionRight(float value) {
        // Float.compare treats NaN as equal to NaN, so repeated NaN values do not repaint the
        // panel again.
        if (Float.compare(fractionRight, value) != 0) {
            fractionRight = value;
            CalculatorDisplay panel = getParentDisplayPanel();
            if (panel != null) {
                panel.postInvalidate();
            }
        }
    }

    private boolean isElementsMode() {
        // True only for an ELEMENTS value while the display state has an operator.
        return input != null && input.getKind() == CalcValue.Kind.ELEMENTS && Calculator.getInstance().getDisplayState().getOperator() != Operator.EMPTY;
    }

    /**
     * Only the light theme with a parent panel gets an offset: half the scaled margin, plus the
     * indicator width, plus two ratio units. Example: margin 10, ratio 1.5 and indicator 12 give
     * 7.5 + 12 + 3 = 22.5.
     */
    private float getMarginOffset() {
        float result = 0f;
        if (!isDarkTheme()) {
            float measureRatio = getMeasureRatio();
            CalculatorDisplay panel = getParentDisplayPanel();
            if (panel != null) {
                result = getTheme().getInt("DISPLAY_MARGIN_Y") * getMeasureRatio() / 2f + panel.getIndicatorSize().x
                                + measureRatio * 2f;
            }
        }
        return result;
    }

    public float getLinePaddingTop() {
        return isDarkTheme() ? CalcUtils.dpToPx((float) linePadding) : 0f;
    }

    public float getLinePaddingBotton() {
        return isDarkTheme() ? CalcUtils.dpToPx((float) linePadding) : 0f;
    }

    public float getViewportWidth() {
        // Two normal font heights, used as the fixed line height.
        return 2.0f * (-normalPaint.ascent() + normalPaint.descent());
    }

    /**
     * REAL uses the content's bottom, FIXED the two-line height, and MAX_REAL_FIXED the larger;
     * padding is added by the caller.
     */
    public float getContentHeight() {
        HeightType heightType = getHeightType();
        float contentHeight = 0;
        if (heightType == HeightType.REAL || heightType == HeightType.MAX_REAL_FIXED) {
            if (contents != null) {
                contentHeight = contents.getPosition().y + contents.getSize().y;
            }
            if (errorMessage != null) {
                contentHeight = Math.max(contentHeight, -normalPaint.ascent() + normalPaint.descent());
            }
        }
        if (heightType == HeightType.FIXED || heightType == HeightType.MAX_REAL_FIXED) {
            contentHeight = Math.max(contentHeight, getViewportWidth());
        }
        return contentHeight;
    }

    public float getLineHeight() {
        return contentHeight;
    }

    public float getTopPadding() {
        // The minimum baseline for fixed types: top padding plus 1.9 ascents.
        return getPaddingTop() + 1.9f * -normalPaint.ascent();
    }

    public void setDisplayMetrics(boolean reloadFonts) {
        if (reloadFonts) {
            loadFonts();
        }
        float topPadding = getLinePaddingTop();
        float bottomPadding = getLinePaddingBotton();
        significandBase = 0;
        // The tree is laid out again only after a change or a font reload.
        if ((needsRedraw || reloadFonts) && contents != null) {
            contents.setScale(fontScale);
            contents.layout();
        }
        float height = getViewportWidth();

        HeightType heightType = getHeightType();
        if (heightType == HeightType.REAL || heightType == HeightType.MAX_REAL_FIXED) {
            if (contents != null) {
                significandBase = contents.getBaseline() + topPadding;
            } else {
                significandBase = -normalPaint.ascent() + topPadding;
            }
            // For MAX_REAL_FIXED the baseline is at least getTopPadding. If the part below the
            // baseline doesn't fit the fixed height, the baseline moves up to fit, but never above
            // the content's own baseline. Example: ascent -20 and descent 5 give height 50 and a
            // minimum of 38; content 40 tall with baseline 25 has 15 below, which exceeds 12, so
            // the base is max(25, 35) = 35.
            if (heightType == HeightType.MAX_REAL_FIXED) {
                significandBase = Math.max(getTopPadding(), significandBase);
                if (contents != null && contents.getSize().y - contents.getBaseline() > height - significandBase) {
                    significandBase = Math.max(contents.getBaseline(), height - (contents.getSize().y - contents.getBaseline()));
                }
            }
        } else if (heightType == HeightType.FIXED || heightType == HeightType.MAX_REAL_FIXED) {
            // FIXED puts the baseline at the top-padding minimum, since significandBase is still 0
            // here.
            significandBase = Math.max(getTopPadding(), significandBase);
        }
        expressionBaseline = significandBase;

        contentHeight = topPadding + getContentHeight() + bottomPadding;

        System.out.print(String.valueOf(height));

        // The width is the error text's width when an error is set; otherwise it is the tree's
        // width, plus the margin offset in elements mode.
        lineContentsWidth = 0;
        if (errorMessage != null) {
            lineContentsWidth = errorPaint.measureText(errorMessage);
        } else if (contents != null) {
            lineContentsWidth = contents.getSize().x;
            if (isElementsMode() && input.getKind() == CalcValue.Kind.ELEMENTS) {
                lineContentsWidth += getMarginOffset();
            }
        }

        needsRedraw = false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Metrics run before super.onMeasure under the lock; the superclass's width is kept and
        // the height becomes the cached line height rounded up.
        synchronized (Calculator.getInstance().lock) {
            ResultView.this.setDisplayMetrics(true);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), (int) Math.ceil(contentHeight));
        }
    }

    // ---- drawing ----

    private void drawContents(Canvas canvas) {
        float areaWidth = getContentWidth();
        // The fraction edge is reported before drawing: NaN outside elements mode.
        setFractionRight(isElementsMode() ? getDrawXPos() + contents.getSize().x : Float.NaN);
        if (contents != null) {
            canvas.save();
            // Right-aligns the tree: an area 300 wide and content 120 wide give x = 180. Content
            // wider than the area starts at 0, and the y shift puts its baseline on
            // significandBase.
            canvas.translate(Math.max(areaWidth - lineContentsWidth, 0), significandBase - contents.getBaseline());
            contents.draw(canvas, null);
            canvas.restore();
        }
    }

    private void drawError(Canvas canvas) {
        // The error text starts at x = 0 on the result baseline.
        canvas.drawText(errorMessage, 0, significandBase, valueInvalid ? invalidPaint : errorPaint);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        synchronized (Calculator.getInstance().lock) {
            if (errorMessage != null) {
                drawError(canvas);
            } else {
                drawContents(canvas);
            }
        }
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        // A pending change is laid out before the superclass paints, so drawing uses current
        // metrics.
        if (needsRedraw) {
            setDisplayMetrics(false);
        }
        super.drawBackground(canvas);
    }
}
