/*
 * Builds and draws the calculator's display panel. updateLayout creates, reuses or removes child
 * views to match the current input mode (classic, expression or RPN) and the reset-on-enter
 * setting, then refreshes their contents through updateDisplay, updateResultList and
 * updateStackList. onMeasure calls setDisplayMetrics before each measure pass; that call sets the
 * padding, baselineY, displayHeight and linkBounds that onDraw and onSingleTapUp later read.
 * onDraw paints status flags, an operation indicator, scroll arrows and an upgrade message over
 * the children. All content comes from the Calculator and Settings singletons, so callers update
 * those first and then call the matching update method here.
 */
package android_os;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import cz.syredex.view.CalculatorView;

/**
 * Child views are created lazily and tracked in the fields below. A null field means that part is
 * not in the hierarchy for the current mode, and detachView clears the field whenever it removes
 * the view.
 */
public class CalculatorDisplay extends LinearLayout implements GestureDetector.OnGestureListener {

    /**
     * History list added directly to this layout. It exists only outside RPN mode while
     * reset-on-enter is on.
     */
    private HistoryListView resultList;
	/**
	 * Holds a single vertical LinearLayout that stacks the expression line or the RPN stack above
	 * the result line.
	 */
	private BottomScrollView scrollView;
	private ResultView resultLine;
	private ExpressionView expressionLine;
	private StackListView stackView;
	/**
	 * Null until onAttachedToWindow; onTouchEvent depends on it.
	 */
	private GestureHandler touchHandler;

	/**
	 * Tap area around the upgrade message, widened by 20 dp on each side. It is null whenever
	 * setDisplayMetrics decides no rating prompt is shown.
	 */
	private Rect linkBounds;
    /**
     * Both are recomputed by setDisplayMetrics. baselineY is the text baseline of the top flags
     * row, and displayHeight is the summed height of margins, flag rows and content lines.
     */
    private float displayHeight, baselineY;
	
	public CalculatorDisplay(Context context) {
		super(context);
		
		this.setOrientation(VERTICAL);
        // ViewGroups skip onDraw by default, and the indicators here are painted in onDraw.
        setWillNotDraw(false);
        setGravity(Gravity.BOTTOM);
        
        // Builds the initial children, so resultLine and scrollView are non-null from here on, as
        // the measure and draw code assumes.
        updateLayout();
	}

	public HistoryListView getResultList() {
		return resultList;
	}

	public ScrollView getScrollView() {
		return scrollView;
	}

	public ResultView getResultLine() {
		return resultLine;
	}

	public ExpressionView getExpressionLine() {
		return expressionLine;
	}
    
    /**
     * True only when reset-on-enter is off. onMeasure then gives the scroll view a fixed height
     * instead of wrapping its content.
     */
    public boolean isReady() {
        InputMode mode = Calculator.getInstance().getInputMode();
        return !Settings.getInstance().isResetOnEnter();
    }

    private boolean isClassicMode() {
        return Calculator.getInstance().getInputMode() == InputMode.CLASSIC;
    }

	/**
	 * Maps the operator to the CalculatorButton constant with the same name. Enum.valueOf throws
	 * IllegalArgumentException if no such button exists.
	 */
	private String getKeyLabel(Operator op) {
        return Messages.resolveButtonKey(CalculatorButton.valueOf(op.name()).getLabel());
    }

	/**
	 * Uses the same operator-to-button mapping as getKeyLabel, but returns the resolved message
	 * text drawn inside the operation indicator box.
	 */
	private String getKeyDescription(Operator op) {
        return Messages.resolveLabel(Messages.getMessage(CalculatorButton.valueOf(op.name()).getLabel()));
    }
	
	/**
	 * Removes the view from whatever parent holds it, which may be the inner LinearLayout or an
	 * RPN label row rather than this layout.
	 */
	private void detachView(View view) {
		if(view != null) {
			ViewParent parent = view.getParent();
			if(parent != null)
				((ViewGroup)parent).removeView(view);
			// View can be attached only to a single parent, we need to track it here.
			if(view == resultLine)
				resultLine = null;
			else if(view == resultList)
                resultList = null;
			else if(view == expressionLine)
				expressionLine = null;
			else if(view == stackView) {
				stackView = null;
			} else if(view == scrollView) {
				scrollView = null;
			}
		}
	}
	
	/**
	 * Safe to call repeatedly. Parts that already exist are kept and only invalidated, parts the
	 * mode does not need are detached, and missing parts are created. Finally the display, history
	 * and stack contents are reloaded.
	 */
	public void updateLayout() {
        Context context = getContext();
		Settings settings = Settings.getInstance();
		InputMode mode = Calculator.getInstance().getInputMode();
		
		// Rebuild the result line when switching into or out of the RPN mode
		if(((mode == InputMode.RPN) == (stackView == null))) {
			detachView(resultLine);
			// Dropping the scroll view also drops its inner container, so the RPN label row is
			// built or omitted cleanly below.
			detachView(scrollView);
		}
		
		// Setup the scrollable part
		if(scrollView == null) {
	        scrollView = new BottomScrollView(getContext());
	        scrollView.setHorizontalScrollBarEnabled(false);
		    LinearLayout linear = new LinearLayout(getContext());
			linear.setOrientation(VERTICAL);
		    scrollView.addView(linear);
		    // Inserted at index 0; a history list added later at index 0 goes above it.
		    addView(scrollView, 0);
		}
		scrollView.setVerticalScrollBarEnabled(mode == InputMode.RPN);
		// The single inner container created above, which receives the result, expression and
		// stack views.
		LinearLayout linear = (LinearLayout) scrollView.getChildAt(0);
		
		if(resultLine == null) {
			resultLine = new ResultView(getContext(), false);
			resultLine.setScrollable(true);
			resultLine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
			// Expression mode uses MAX_REAL_FIXED, RPN uses REAL, and classic mode falls through
			// to FIXED.
			resultLine.setHeightType(mode == InputMode.EXPRESSION ? ExpressionPointer.HeightType.MAX_REAL_FIXED : mode == InputMode.RPN ? ExpressionPointer.HeightType.REAL : ExpressionPointer.HeightType.FIXED);
			if(mode == InputMode.RPN) {
				// In RPN the result line is the bottom stack entry, so it gets the label for
				// position 0 in a horizontal row in front of it.
				TextView label = StackListView.createLabel(0);
				LinearLayout line = new LinearLayout(context);
				line.setOrientation(HORIZONTAL);
				line.addView(label);
				line.addView(resultLine);
				linear.addView(line);
			} else {
				linear.addView(resultLine);
			}
		}
		
		// Setup the history
		if(mode == InputMode.RPN) {
			// RPN shows the stack instead of the history list and the expression line.
			detachView(resultList);
			detachView(expressionLine);
			if(stackView == null) {
				// The view is bound to the calculator's live stack object; updateStackList later
				// pushes its entries in.
				stackView = new StackListView(context, Calculator.getInstance().getState().getStack());
				stackView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		        stackView.setScrollable(false);
		        // Index 0 of the inner container places the stack above the result row.
		        linear.addView(stackView, 0);
		    } else {
		        stackView.invalidate();
                stackView.requestLayout();
            }
	    } else {
            detachView(stackView);
	    	if(settings.isResetOnEnter()) {
                if(resultList == null) {
                    resultList = new HistoryListView(getContext());
                    // MATCH_PARENT with weight 1 lets the history take the space left above the
                    // scroll view.
                    resultList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
					resultList.setWidgetStyle(false);
	            	resultList.setStackFromBottom(true);
                    addView(resultList, 0);
                }
	        } else if(resultList != null) {
	            // When reset-on-enter is turned off, the list is removed from this layout and
	            // forgotten.
	            removeView(resultList);
	            resultList = null;
            }
			
			if(mode == InputMode.EXPRESSION) {
				if(expressionLine == null) {
					expressionLine = new ExpressionView(getContext(), false);
					expressionLine.setHeightType(ExpressionPointer.HeightType.MAX_REAL_FIXED);
                    expressionLine.setEditable(true);
					expressionLine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
					// Index 0 places the editable expression above the result line.
					linear.addView(expressionLine, 0);
                } else {
                    expressionLine.invalidate();
                    expressionLine.requestLayout();
                }
        	} else {
                if(expressionLine != null) {
                	// Leaving expression mode removes the line from the inner container directly
                	// rather than through detachView.
                	linear.removeView(expressionLine);
        			expressionLine = null;
        		}
			}
        }
        
        // Contents are reloaded after every rebuild because new views start empty.
        updateDisplay();
        updateResultList(false);
        updateStackList();
	}
	
	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    // A fresh handler is made on each attach. The content refresh that follows catches changes
	    // made while the view was detached.
	    touchHandler = new GestureHandler(getContext(), this);
        updateDisplay();
        updateResultList(false);
        updateStackList();
	}

	// === TOUCH HANDLING ===
	
	/** Determine if user can scroll display view in a given direction.
	 * @param up Direction to test, UP (true) or DOWN (false) 
	 * @return True if scrolling to selected direction is possible.
	 */
	public boolean canScroll(boolean up) {
		// The 1-pixel slack at both ends ignores rounding. With content 500 tall and a viewport
		// 200 tall, scrolling down is possible only while scrollY is below 299.
		if(up)
			return scrollView.getScrollY() > 1;
		else
			return scrollView.getScrollY() < scrollView.getChildAt(0).getHeight() - scrollView.getHeight() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// All touches go through the handler built on attach.
		return touchHandler.handleTouch(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture from its first event, so the later tap callbacks can
		// arrive.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// ignore
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// Checks targets in order: the upgrade link, then the strip left of the link's right edge,
		// then the expression area at the top, then everything else.
		int x = (int)event.getX();
		int y = (int)event.getY();
		if(linkBounds != null && linkBounds.contains(x, y)) {
			CalcUtils.openStorePage();
			return true;
		} else if(linkBounds != null && x < linkBounds.right) {
			return false;
		} else if(expressionLine != null && y <= getPaddingTop() + expressionLine.getHeight()) {
			// Converts the tap into the expression line's own coordinates so it can place its
			// cursor. The event is shared, so its location is restored afterwards.
			Point pt = CalcUtils.getOffsetOnScreen(this, expressionLine, x, y);
	    	event.setLocation(pt.x, pt.y);
	    	boolean result = expressionLine.onSingleTapUp(event);
	    	event.setLocation(x, y);
	    	return result;
		} else {
			// Any other tap refreshes the whole calculator view and is consumed.
			CalculatorView view = CalcUtils.getCalculatorView();
			view.refresh();
			return true;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press behaves exactly like a single tap.
		onSingleTapUp(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	// === DISPLAY ===
	
	public void clearHistory() {
        // Only scrolls the result line forward and repaints; no stored history is touched here.
        resultLine.scrollForward();
        invalidate();
	}
	
	public void resetResultLine() {
		resultLine.scrollBackward();
		invalidate();
	}
	
	public void finishResultLine() {
		resultLine.scrollToStart();
		invalidate();
	}
	
	public void recalculateResultLine() {
		resultLine.scrollToEnd();
		invalidate();
	}
	
	private String getUpgradeMessageStart() {
		Settings settings = Settings.getInstance();
		// The message key depends on whether rating is enabled, with the display-mode name as
		// suffix. getUpgradeMessageLink uses the same scheme, so both halves always come from the
		// same family.
		return Messages.getMessage(RatingPrompt.isRatingEnabled() ? "display.availableInProMessageStart." + settings.getDisplayMode().name() : "display.getMoreDigitsMessageStart." + settings.getDisplayMode().name());
	}
	
	private String getUpgradeMessageLink() {
		Settings settings = Settings.getInstance();
		return Messages.getMessage(RatingPrompt.isRatingEnabled() ? "display.availableInProMessageLink." + settings.getDisplayMode().name() : "display.getMoreDigitsMessageLink." + settings.getDisplayMode().name());
	}
	
	private String getErrorMessage() {
		ButtonLayout layout = ButtonLayout.forDevice(Settings.getInstance().getDisplayMode());
		Calculator calc = Calculator.getInstance();
		ErrorCode code = calc.getDisplayState().getError();
		// No message is shown for codes without text, or for an incomplete expression while memory
		// has no pending operator.
		if(code.getMessage() == null || (code == ErrorCode.INCOMPLETE_EXPRESSION && calc.getState().getMemory().getMode() == Operator.EMPTY))
			return null;
		// Extended button layouts have room for the full message; others use the short one.
		return Messages.getMessage("error") + ": " + (layout.isExtended() ? code.getMessage() : code.getShortMessage());
	}
	
	public float getDisplayHeight() {
		return displayHeight;
	}

    private float getMeasureRatio() {
        return CalcUtils.getRatioY();
    }
    
    private float getDisplayTextHeight() {
        SkinRenderer theme = CalcUtils.getDefaultTheme();
        Paint paint = theme.getPaint("FLAGS_DISPLAY_FONT", "DISPLAY_FONT_COLOR", Settings.getInstance().getDisplayMode());
        float textHeight = -paint.ascent() + paint.descent();
        // Arrow size is 70% of the flag font's line height. For example, ascent -20 and descent 5
        // give 25 × 0.7 = 17.5 px.
        return textHeight * 0.7F;
    }
    
    private float getDisplayBaseline() {
        SkinRenderer theme = CalcUtils.getDefaultTheme();
        Paint paint = theme.getPaint("FLAGS_DISPLAY_FONT", "DISPLAY_FONT_COLOR", Settings.getInstance().getDisplayMode());
        float displayBaselineY = theme.getInt("DISPLAY_MARGIN_Y") * getMeasureRatio();
        // This is the baseline for bottom-row labels: the view height minus the scaled vertical
        // margin and the flag font's descent.
        return getHeight() - displayBaselineY - paint.descent();
    }
    
    public PointF getIndicatorSize() {
        SkinRenderer theme = CalcUtils.getDefaultTheme();
		Operator op = Calculator.getInstance().getDisplayState().getOperator();
		String message = getKeyDescription(op);
        Paint paint = theme.getPaint("INDICATOR_DISPLAY_FONT", "DISPLAY_FONT_COLOR", Settings.getInstance().getDisplayMode());
        float size = (int) paint.getTextSize();
        // A skin can shrink the text for specific operator keys. The lookup is keyed by the button
        // label, and size is first truncated to whole pixels.
        Float reduction = theme.getFloatForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION", getKeyLabel(op));
        if(reduction != null)
        	size /= reduction;
        TextLayout l = new TextLayout(message, theme.getString("MAIN_BUTTON_NORMAL_FONT_NAME"),
            	theme.getString("MAIN_BUTTON_NARROW_FONT_NAME"), theme.getString("MAIN_BUTTON_VARIABLE_FONT_NAME"),
        		(int)size, theme.getInteger("DISPLAY_FONT_COLOR"), null, 0);
		l.measure();
		float width = l.getContentWidth();
        float displayBaselineY = theme.getInt("DISPLAY_MARGIN_Y") * getMeasureRatio();
		// The box fills the gap between the result line's bottom and the view's bottom, less two
		// margins. Height 300, result top 150, line height 80 and margin 20 give 300 − 230 − 40 =
		// 30.
		float operatorHeight = getHeight() - (CalcUtils.getOffsetOnScreen(resultLine, this, 0, 0).y + resultLine.getLineHeight()) - displayBaselineY - displayBaselineY;
		// The box is at least as wide as it is tall. With text 50 wide in the example above, it is
		// max(30, 70) = 70 wide.
		float operatorWidth = Math.max(operatorHeight, width + displayBaselineY);
		return new PointF(operatorWidth, operatorHeight);
    }
    
	public void setDisplayMetrics(boolean updateResultLine) {
        SkinRenderer theme = CalcUtils.getDefaultTheme();
		ScreenLayout layout = Settings.getInstance().getDisplayMode();
        Paint valuePaint = theme.getPaint("MAIN_DISPLAY_FONT", "DISPLAY_FONT_COLOR", layout);
        Paint flagsPaint = theme.getPaint("FLAGS_DISPLAY_FONT", "DISPLAY_FONT_COLOR", layout);
        // Header is the scaled top margin plus one flags-font line. Margin 10 at ratio 2 and
        // ascent -30 put baselineY at 20 + 30 = 50, and the header at 50 + descent.
        displayHeight = theme.getInt("DISPLAY_MARGIN_Y") * getMeasureRatio();
        baselineY = displayHeight + (-flagsPaint.ascent());
        displayHeight += (-flagsPaint.ascent()) + flagsPaint.descent();
        // Top margin together with the flags line
        float displayHeaderHeight = displayHeight;

        float stackViewHeight = 0;
        float expressionHeight = 0;
        if(expressionLine != null) {
        	expressionLine.setDisplayMetrics(updateResultLine);
            expressionHeight = expressionLine.getLineHeight();
            displayHeight += expressionHeight;
        }
        resultLine.setDisplayMetrics(updateResultLine);
        // The result line contributes the value its getViewportWidth returns, after its own
        // metrics are refreshed above.
        float resultHeight = resultLine.getViewportWidth();
        displayHeight += resultHeight;
        if(stackView != null) {
            // The stack area is reserved at exactly one result-line height.
            stackViewHeight = 1 * resultHeight;
            displayHeight += stackViewHeight;
        }
        displayHeight += (-flagsPaint.ascent()) + flagsPaint.descent();
        displayHeight += theme.getInt("DISPLAY_MARGIN_Y") * getMeasureRatio();
        // The footer is what remains after removing header and content: one more flags line plus
        // the bottom margin. It becomes the bottom padding so the bottom labels get their own
        // strip.
        float displayFooterHeight = displayHeight - resultHeight - expressionHeight - stackViewHeight - displayHeaderHeight;
        float displayPadding = theme.getInt("DISPLAY_MARGIN_X") * getMeasureRatio();
        int paddingLeft = (int) displayPadding;
        int paddingRight = (int) displayPadding;
 
        if (RatingPrompt.shouldShowRatingPrompt() ) {
        	Paint upgradePaint = new Paint(valuePaint);
            upgradePaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

            // The link text is measured underlined at the main display font, matching how
            // drawUpgradeMessage paints it.
            float width = upgradePaint.measureText(getUpgradeMessageStart() + getUpgradeMessageLink());
        	
        	int clickableMargin = (int) CalcUtils.dpToPx(20.0f);
        	
        	// The clickable box spans the full computed display height, from the top edge down.
        	linkBounds = new Rect(paddingLeft - clickableMargin, 0, paddingLeft + (int) width + clickableMargin, (int) displayHeight);
        	
        	if (resultLine != null) {
        		// Left padding pushes the result line's content past the message so the two do not
        		// overlap.
        		resultLine.setPadding((int) width, 0, 0, 0);
        	}

        } else {
        	linkBounds = null;
        }
        // The header and footer heights become top and bottom padding; the flag rows are drawn
        // into that padding in onDraw.
        setPadding(paddingLeft, (int) displayHeaderHeight, paddingRight, (int) displayFooterHeight);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Metrics are recomputed on every measure because fonts and child line heights can change
        // with mode or skin.
        setDisplayMetrics(true);
		LayoutParams scrollParam = new LayoutParams(scrollView.getLayoutParams());
		// Without reset-on-enter, the scroll view gets a fixed height. Expression mode uses result
		// plus expression height; RPN doubles the result height to show one stack row. One extra
		// pixel is added to avoid rounding clipping.
		if(isReady()) {
			float pixels = resultLine.getViewportWidth();
	    	if(expressionLine != null)
	            pixels += expressionLine.getLineHeight();
	    	if(stackView != null)
	            pixels *= 2;
	    	pixels += 1;
			scrollParam.height = (int) pixels;
        } else {
			// With reset-on-enter on, the scroll view wraps its content and the weighted history
			// list takes the rest.
			scrollParam.height = LayoutParams.WRAP_CONTENT;
        }
        scrollView.setLayoutParams(scrollParam);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// === DRAWING ===
	
    public void drawArrow(Canvas canvas, boolean above) {
		int color = CalcUtils.getDefaultTheme().getInteger("DISPLAY_FONT_COLOR");
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float arrowHeight = getDisplayTextHeight();
        float arrowWidth = arrowHeight * 1.7F;
        int offset = 2;
        // The arrow sits two arrow-widths in from the right edge. With height 17.5, width is 29.75
        // and left is width − 59.5.
        float left = getWidth() - offset * arrowWidth;
        // The up arrow rests on the top flags baseline and points up. The down arrow starts one
        // arrow-height above the bottom baseline and points down onto it.
        float buttonBaseline = above ? baselineY : getDisplayBaseline() - arrowHeight;
        Path path = new Path();
        path.moveTo(left, buttonBaseline);
        path.lineTo(left + arrowWidth, buttonBaseline);
        path.lineTo(left + arrowWidth / 2, buttonBaseline + (above ? -arrowHeight : arrowHeight));
        path.lineTo(left, buttonBaseline);
        canvas.drawPath(path, paint);
    }

	public void drawLabel(Canvas canvas, String text, int offset, float innerOffset, boolean operationIndicator) {
        Paint paint = CalcUtils.getDefaultTheme().getPaint("FLAGS_DISPLAY_FONT", "DISPLAY_FONT_COLOR", Settings.getInstance().getDisplayMode());
	    // Offsets are skin units scaled by the horizontal ratio; innerOffset is added unscaled in
	    // pixels.
	    float left = offset * CalcUtils.getRatioX() + innerOffset;
	    // Operation-indicator labels go on the bottom baseline; all others use the top flags row.
	    float textBaseline = operationIndicator ? getDisplayBaseline() : baselineY;
	    canvas.drawText(Messages.getMessage(text), left, textBaseline, paint);
	}

    public void drawLabel(Canvas canvas, String text, int offset, boolean operationIndicator) {
        drawLabel(canvas, text, offset, 0F, operationIndicator);
    }

    private void drawIndicators(Canvas canvas) {
    	Calculator calc = Calculator.getInstance();
    	DisplayState display = calc.getDisplayState();
    	CalculatorState state = calc.getState();
    	Settings settings = Settings.getInstance();
    	// Most flags appear only on extended button layouts; the memory, brace-count and repeat
    	// labels below are drawn in every layout.
    	boolean scrollingMode = ButtonLayout.forDevice(settings.getDisplayMode()).isExtended();
    	if(scrollingMode) {
            if(display.isEntryActive())
            	drawLabel(canvas, settings.isAutoScale() ? "display.shift" : "display.2ndf", 15, false);
			// Precision 1 shows the store flag and 2 the recall flag; other values show neither.
			if(display.getPrecision() == 1)
            	drawLabel(canvas, "display.store", 165, false);
			if(display.getPrecision() == 2)
            	drawLabel(canvas, "display.recall", 145, false);
            Paint p = CalcUtils.getDefaultTheme().getPaint("FLAGS_DISPLAY_FONT", "DISPLAY_FONT_COLOR", settings.getDisplayMode());
            // Register digits step by 1.5 widths of "0". If "0" is 10 px wide, register 2 is drawn
            // 30 px right of offset 190.
            float ratio = p.measureText("0") * 3f / 2f;
            for(int i = 0; i < CalculatorState.registerCount; ++i) {
                if(state.getRegister(i).expression != null)
                    drawLabel(canvas, String.valueOf((char)('0' + i)), 190, i * ratio, false);
            }
            if(calc.currentBase() == Radix.DEC) {
                int offset;
                String text;
                switch (state.getAngleMode()) {
                case DEG: offset = 70; text = "display.deg"; break;
                case RAD: offset = 85; text = "display.rad"; break;
                case GRAD: offset = 100; text = "display.grad"; break;
                default:
                    // Any angle mode other than the three handled fails the precondition check.
                    Preconditions.fail("Nezn\u00e1m\u00fd mod trigonometrick\u00fdch operac\u00ed.");
                    offset = 0;
                    text = null;
                    break;
                }
	    		// The angle flag appears only in decimal base; other bases show the base flag
	    		// instead.
	    		drawLabel(canvas, Messages.getMessage(text), offset, false);
            }
			if(display.isNegative())
                drawLabel(canvas, "display.hyp", 45, false);
            if(calc.currentBase() == Radix.DEC && display.getNotation() != DisplayFormat.NORM) {
                String notationName;
                switch(display.getNotation()) {
                    case FIX: notationName = "display.fix"; break;
                    case SCI: notationName = "display.sci"; break;
                    case ENG: notationName = "display.eng"; break;
                    case ENG_SI: notationName = "display.eng_si"; break;
                    default:
                        Preconditions.fail("Nezn\u00e1m\u00fd mod zobrazen\u00ed \u010d\u00edsla na displayi.");
                        notationName = null;
                        break;
                }
                // The notation flag shows only in decimal base with a notation other than NORM, on
                // the bottom row.
                drawLabel(canvas, Messages.getMessage(notationName), 50, true);
            }
            // The result-format flag requires expression mode, decimal base and a format other
            // than plain DECIMAL.
            if (calc.isExpressionMode() && calc.currentBase() == Radix.DEC && display.getNumberFormat() != InputMode2.DECIMAL) {
                String numberName;
                switch(display.getNumberFormat()) {
                case EXPRESSION: numberName = "display.standard"; break;
                case MIXED_NUMBER: numberName = "display.mixed"; break;
                case DMS: numberName = "display.dms"; break;
                case POLAR: numberName = "display.polar"; break;
                default:
                    Preconditions.fail("Nezn\u00e1m\u00fd mod zobrazen\u00ed form\u00e1tu v\u00fdsledku.");
                    numberName = null;
                    break;
                }
                drawLabel(canvas, Messages.getMessage(numberName), 15, true);
            }
			if(calc.currentBase() != Radix.DEC) {
                int offset;
                String message = null;
				switch (calc.currentBase()) {
				case BIN: message = "display.bin"; offset = 80; break;
		        case OCT: message = "display.oct"; offset = 95; break;
		        case HEX: message = "display.hex"; offset = 110; break;
		        default:
                    Preconditions.fail("Nezn\u00e1m\u00fd mod zobrazen\u00ed \u010d\u00edsla na displayi.");
                    offset = 0;
                    break;
		        }
		        // The base label goes on the bottom row at a base-specific offset.
		        drawLabel(canvas, Messages.getMessage(message), offset, true);
	    	}
        	if(CalcEngine2.getInstance().getResultFlag())
        		drawLabel(canvas, "display.complexNumbers", 125, true);
        }
    	if(state.getMainRegister().expression != null)
    		drawLabel(canvas, "display.M", 180, false);
        // The count of pending opening braces is drawn as "(n)" only when at least one is open.
        int parentCount = state.countOperator(Operator.OPENING_BRACE);
        if(parentCount > 0)
        	drawLabel(canvas, "(" + Integer.toString(parentCount) + ")", 130, false);
        if(state.isInverse())
        	drawLabel(canvas, "display.repeatOperation", ((int)(getWidth() / CalcUtils.getRatioX())) - 55, true);
    }	

    public void drawOperationIndicator(Canvas canvas) {
		DisplayState state = Calculator.getInstance().getDisplayState();
		// Nothing is drawn while no operator is pending.
		if (!state.hasOperator()) {
			return;
		}
		Operator op = state.getOperator();
        SkinRenderer theme = CalcUtils.getDefaultTheme();
        String message = getKeyDescription(op);
        Paint paint = theme.getPaint("INDICATOR_DISPLAY_FONT", "DISPLAY_FONT_COLOR", Settings.getInstance().getDisplayMode());
        float size = paint.getTextSize();
        // The same size and reduction rule as getIndicatorSize, so the measured text matches the
        // box size computed there.
        Float reduction = theme.getFloatForKey("DISPLAY_OPERATION_INDICATOR_REDUCTION", getKeyLabel(op));
        if(reduction != null)
        	size /= reduction;
        int color = theme.getInteger("DISPLAY_FONT_COLOR");
        TextLayout l = new TextLayout(message, theme.getString("MAIN_BUTTON_NORMAL_FONT_NAME"),
        		theme.getString("MAIN_BUTTON_NARROW_FONT_NAME"), theme.getString("MAIN_BUTTON_VARIABLE_FONT_NAME"),
        		size, color, null, 0);
        l.measure();
        float textWidth = l.getContentWidth();
        float ratio = getMeasureRatio();
        float interDigitSpacing = theme.getInt("DISPLAY_MARGIN_X") * getMeasureRatio();
        float operationPadding = theme.getInt("DISPLAY_MARGIN_Y") * getMeasureRatio();
        int width = getWidth(), height = getHeight();
        PointF p = getIndicatorSize();
        float operatorWidth = p.x, operatorHeight = p.y;
        // Compute operator offsets
        float innerX = width - operatorWidth - interDigitSpacing - ratio;
        float buttonResultLineEdge = getPaddingLeft() + resultLine.getX() + resultLine.getFractionRight();
        if(!Float.isNaN(buttonResultLineEdge))
            innerX = Math.max(innerX, buttonResultLineEdge + ratio);
        float innerY = height - operatorHeight - operationPadding;
        // If pushing right leaves no room before the right margin, the indicator is skipped.
        if(!(innerX < width - interDigitSpacing))
        	return;
        canvas.save();
        Paint paintHistoryText = new Paint(paint);
        paintHistoryText.setStyle(Paint.Style.STROKE);
        paintHistoryText.setStrokeWidth(ratio);
        paintHistoryText.setColor(color);
        // Prevent indicator from overdrawing borders
        canvas.clipRect(innerX - ratio, innerY - ratio, Math.min(innerX + operatorWidth + ratio, width - interDigitSpacing),
        		innerY + operatorHeight + ratio, Region.Op.INTERSECT);
        canvas.drawRoundRect(new RectF(innerX, innerY, innerX + operatorWidth, (innerY + operatorHeight)),
        		operationPadding / 2, operationPadding / 2, paintHistoryText);
        // Compute text offsets
        float innerTextX = innerX + (operatorWidth - textWidth) / 2;
        float baseline = l.getFirstLineAscent();
        float descent = l.getFirstLineDescent();
        // The text is centered vertically in the box at the bottom: the top of the first line is
        // offset by half the spare height above the bottom padding.
        float innerTextY = height - operationPadding - (operatorHeight - (baseline + descent)) / 2 - descent - baseline;
        l.draw(canvas, innerTextX, innerTextY);
        canvas.restore();
    }

    private void drawUpgradeMessage(Canvas canvas) {
    	SkinRenderer theme = CalcUtils.getDefaultTheme();
        // The message shares the result line's significand baseline, converted into this view's
        // coordinates.
        float textBaseline = resultLine.getSignificandBase() + resultLine.getY();
        Paint paint = theme.getPaint("MAIN_DISPLAY_FONT", "DISPLAY_FONT_COLOR", Settings.getInstance().getDisplayMode());
        String msgStart = getUpgradeMessageStart();
        float displayMargin = theme.getInt("DISPLAY_MARGIN_X") * getMeasureRatio();
        canvas.drawText(msgStart, displayMargin, textBaseline, paint);

        // The link starts after the start text plus one space, measured in the same font.
        float startWidth = paint.measureText(msgStart + " ");	
        String msgLink = getUpgradeMessageLink();
        Paint linkPaint = new Paint(paint);
        linkPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        linkPaint.setColor(theme.getInteger("HYPERLINK_COLOR"));
        canvas.drawText(msgLink, displayMargin + startWidth, textBaseline, linkPaint);
    }

	@Override
	public void onDraw(Canvas canvas) {
        // The skin draws its own display text first, so everything below paints on top of it.
        CalcUtils.getDefaultTheme().drawText(canvas, this);
        if (RatingPrompt.isRatingEnabled() ) {
            // With rating enabled, the result line is hidden and only the upgrade message is
            // shown; flags, indicator and arrows are skipped.
            resultLine.setWillNotDraw(true);
            drawUpgradeMessage(canvas);
            return;
        } else {
            resultLine.setWillNotDraw(false);
        }
        if (RatingPrompt.shouldShowRatingPrompt() ) {
        	drawUpgradeMessage(canvas);
        }
        drawIndicators(canvas);
		DisplayState display = Calculator.getInstance().getDisplayState();
        // The operator box appears only in classic mode and not while an error is displayed.
        if(isClassicMode() && !display.hasError())
            drawOperationIndicator(canvas);
        // Arrows show whichever directions the scroll view can still move.
        if(canScroll(true))
            drawArrow(canvas, true);
        if(canScroll(false))
            drawArrow(canvas, false);
	}

	// === EVENT HANDLING ===

    public void updateDisplay() {
	    Calculator calc = Calculator.getInstance();
        DisplayState displayState = calc.getDisplayState();
        CalculatorState state = calc.getState();
        // Returns before touching any view when there is no display state yet.
        if (displayState == null)
            return;
		Settings settings = Settings.getInstance();
		ScreenLayout layout = Settings.getInstance().getDisplayMode();
        CalcValue value = displayState.getValue() != null ? new CalcValue(displayState.getValue()) : null;
    	if(value != null && calc.isExpressionMode() && value.getKind() == CalcValue.Kind.NUMBER) {
    		try {
    			// The coach mark appears only in expression mode, for a number, with a non-empty
    			// entry and memory, and only on a keypad with the CHANGE_EXPR key it points at. A
    			// CalcException here only skips the mark.
    			if(value.getNumber() != null && !value.getNumber().isEmpty() && state.getMemory().getMode() != Operator.EMPTY) {
					if(CalcUtils.getCalculatorView().getButtonPanel().getChangeExprButton() != null)
    				{
						TutorialOverlay.showOnce(ResultCoachMark.getMarkId());
    				}
    			}
    		} catch(CalcException e) {
    		}
    	}

		// A dirty expression in expression mode switches the result line to the integer style.
		boolean integer = calc.isExpressionMode() && state.getMemory().getExpression().isDirty();
		boolean error = displayState.hasError();
		// An error over an empty expression is always shown in the integer style
		boolean integerStyle = (calc.isExpressionMode() && error && state.getMemory().getMode() == Operator.EMPTY) || integer;
    	
    	// The value is copied into a new CalcValue above, or is null when the display has none.
    	resultLine.setInput(value, integerStyle);
        resultLine.setNBase(state.getDecimalMode());
        resultLine.setErrorMessage(error ? getErrorMessage() : null, integerStyle);
        if(expressionLine != null) {
	        expressionLine.setExpression(state.getMemory());
	        expressionLine.setNBase(state.getDecimalMode());
            // After an expression change, each line is re-laid out because its height may depend
            // on the content.
            if(settings.isResetOnEnter() || calc.isExpressionMode()) {
            	resultLine.requestLayout();
                expressionLine.requestLayout();
                if(resultList != null)
                    resultList.requestLayout();
            }
        }
        // While an operator is pending, the scroll view jumps to the bottom so the current line
        // stays visible.
        if(state.getMemory().getMode() != Operator.EMPTY)
            scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
    	// Schedules a redraw through the view's message queue rather than drawing immediately.
    	postInvalidate();
    }

    public void updateResultList(boolean keepPosition) {
        if(resultList != null) {
			// Expressions are shown in the history only in expression mode on a paid
			// configuration.
			resultList.setShowExpression(Calculator.getInstance().isExpressionMode() && AppConfig.isPaid());
            List<HistoryEntry> history = Calculator.getInstance().getHistoryEntries(false, false);
            resultList.setResultListItems(history);
			// keepPosition true leaves the list where the user scrolled; otherwise it jumps to the
			// newest entry.
			if(!keepPosition)
				scrollToEnd();
        }
    }
	
    public void scrollToEnd() {
        if(resultList != null)
            resultList.scrollToBottom();
    }

    public void updateStackList() {
        if(stackView != null) {
            // Entries are taken fresh from the calculator's stack on every call, then the view
            // scrolls to its bottom.
            LinkedList<MixedValueList.Entry> stack = Calculator.getInstance().getState().getStack().getEntries();
            stackView.setStackListItems(stack);
            updateStackScroll();
        }
    }

    public void updateStackScroll() {
        if(stackView != null) {
            // Scrolls the outer scroll view, not the stack view, so the result row at the bottom
            // stays in sight.
            scrollView.scrollToBottom();
        }
    }

}
