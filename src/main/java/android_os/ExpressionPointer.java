package android_os;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import io.monsterx.R;

/**
 * Horizontally scrollable display line. drawX is the content offset; after clamping it lies in
 * [viewportWidth - lineContentsWidth, 0].
 */
public abstract class ExpressionPointer extends View implements GestureDetector.OnGestureListener {

	/**
	 * How the height of the view is determined.
	 */
	public enum HeightType {

		FIXED,

		REAL,

		MAX_REAL_FIXED
	}

	public interface SingleTapListener {

		/**
		 * Called on a single tap.
		 * @param e last event of the touch gesture on the screen
		 * @return <code>true</code> if event was processed
		 * @see GestureDetector.OnGestureListener#onSingleTapUp
		 */
		public boolean onTap(MotionEvent e);
	}

	private GestureHandler gestureHandler;

	/**
	 * True if display can scroll.
	 */
	private boolean scrollable;
	private boolean darkTheme;
	private HeightType heightType;
	private float drawX;

	private SingleTapListener singleTapListener;

	private boolean itemScrolling;
	private boolean scrollDisabled;
	private PointF scrollOffset;

    public ExpressionPointer(Context context, boolean darkTheme) {
        super(context);

        init(context, darkTheme);
    }

    /**
     * Common initialization of all constructors.
     */
    private void init(Context context, boolean darkTheme) {
    	this.darkTheme = darkTheme;
    	this.scrollable = true;
    	this.heightType = HeightType.FIXED;
    	drawX = 0;
    	itemScrolling = false;
    	scrollDisabled = false; 
    	scrollOffset = new PointF();

		gestureHandler = new GestureHandler(context, this);
    }

    public boolean isScrollable() {
		return scrollable;
	}

    public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
		invalidate();
	}

	public boolean isDarkTheme() {
		return darkTheme;
	}

	public HeightType getHeightType() {
		return heightType;
	}

	public void setHeightType(HeightType heightType) {
		this.heightType = heightType;
	}

	/**
	 * This looks what theme should be used based on darkTheme.
	 * @return defined theme
	 */
   protected SkinRenderer getTheme() {
    	return CalcUtils.getTheme(darkTheme);
    }


    public SingleTapListener getSingleTapUpListener() {
		return singleTapListener;
	}

	public void setSingleTapUpListener(SingleTapListener tapListener) {
		singleTapListener = tapListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureHandler.handleTouch(event);
	}

	/**
	 * Clears the per-gesture state. It returns true so the down event counts as handled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		scrollOffset.set(0, 0);
		itemScrolling = false;
		scrollDisabled = false;
		setItemScrolling(false);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	public ListView getParentListView() {
		ViewParent parent = getParent();
		while (parent != null) {
			if (parent instanceof ListView) {
				return (ListView) parent;
			} else {
				parent = parent.getParent();
			}
		}
		return null;
	}

	/**
	 * Finds the nearest CalculatorDisplay among the parents.
	 * @return the CalculatorDisplay or <code>null</code>
	 */
	public CalculatorDisplay getParentDisplayPanel() {
		ViewParent parent = getParent();
		while (parent != null) {
			if (parent instanceof CalculatorDisplay) {
				return (CalculatorDisplay) parent;
			} else {
				parent = parent.getParent();
			}
		}
		return null;
	}

	private void setItemScrolling(boolean value) {
		ListView listView = getParentListView();
		if (listView != null && listView instanceof HistoryListView) {
			((HistoryListView) listView).setItemScrolling(value);
		}
	}

	/**
	 * A set tap listener takes every tap. Otherwise a tap that ends a horizontal item drag does
	 * nothing.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if (!this.isEnabled()) {
			return false;
		}
		setItemScrolling(false);
		boolean resultOk = false;
		scrollDisabled = false;
		if (singleTapListener != null) {
			itemScrolling = false;
			resultOk = singleTapListener.onTap(event);
		} else if (!itemScrolling) {
			// Removes the scroll offset so the position is in content coordinates.
			if (hitTest(new PointF(event.getX() - drawX, event.getY()))) {
				resultOk = true;
			} else {
				ListView rc = getParentListView();
				if (rc != null) {
					int pos = rc.getPositionForView(this);
					resultOk = rc.performItemClick(this, pos, -1L);
				} else if (!this.isDarkTheme()) {
					CalcUtils.getCalculatorView().refresh();
					resultOk = true;
				}
			}
			itemScrolling = false;
		} else {
			itemScrolling = false;
		}
		return resultOk;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * distanceX/Y are the previous minus the current position, so the sums grow when the finger
	 * moves left or up. The first 20dp run decides the gesture. Vertical travel locks horizontal
	 * scrolling off until the next down; leftward travel claims the drag for the item.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		scrollOffset.x += distanceX;
		scrollOffset.y += distanceY;

		if (!itemScrolling) {
			if (Math.abs(scrollOffset.y) >= CalcUtils.dpToPx(20)) {
				setItemScrolling(false);
				scrollDisabled = true;
			} else if (!scrollDisabled && scrollOffset.x >= CalcUtils.dpToPx(20)) {
				itemScrolling = true;
				setItemScrolling(true);
			}
		}
		if (!scrollDisabled) {
			drawX -= distanceX;
			invalidate();

			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	public void scrollForward() {
		// The result is not clamped here; onDraw clamps it.
		drawX += (4.0f * CalcUtils.getRatioX());
		invalidate();
	}

	public void scrollBackward() {
		drawX -= (4.0f * CalcUtils.getRatioX());
		invalidate();
	}

	public void scrollToStart() {
		drawX = 0;
		invalidate();
	}

	public void scrollToEnd() {
		// Deliberately far below any real range, so the clamp on the next draw moves the content
		// to its right end.
		drawX = -2147483648;
		invalidate();
	}

	/**
	 * Example: content 500, viewport 300 allows drawX from -200 to 0. When the content is narrower
	 * than the viewport, the first test gives a positive value and the second resets it to 0. A
	 * line that is not scrollable always stays at 0.
	 */
	public void clampScroll(float lineContentsWidth, float viewportWidth) {
		if (drawX < viewportWidth - lineContentsWidth) {
			drawX = viewportWidth - lineContentsWidth;
		}
		if (drawX > 0 || !scrollable) {
			drawX = 0;
		}
	}

	public float getDrawXPos() {
		return drawX;
	}

	public void setDrawXPos(float pos) {
		drawX = pos;
	}

	public boolean canScroll(boolean backward) {
		// backward: content is hidden on the left. Forward: content extends past the right edge.
		return backward ? drawX < 0 : drawX > getViewportWidth() - getLineContentsWidth();
	}

	protected float getPointerSpace() {
		// Pointer area including a gap, e.g. width 12 gives 16.
		return getPointerWidth() / 3 * 4;
	}

    private float getViewportWidth() {
    	return getMeasuredWidth() - 2.0f * getHorizontalPadding();
    }

    public void drawPointer(Canvas canvas, boolean forward, float x) {
		int pointerColor = getTheme().getInteger("DISPLAY_FONT_COLOR");

		Paint pathPaint = new Paint();
		pathPaint.setColor(pointerColor);
		pathPaint.setStyle(Paint.Style.FILL);

		float pointerWidth = (float) getPointerWidth();
		// A backward pointer is shifted back to the viewport's right edge, so its tip sits there
		// and the triangle points right. A forward pointer's tip sits at x and it points left.
		float xPosition = forward ? x : x + getPointerSpace();
		float yPosition = getExpressionBaseline() - pointerWidth;

		//the triangle path consists of 3 drawn lines
		Path path = new Path();
		path.moveTo(xPosition, yPosition);                  //beginning of line
		path.lineTo(forward ? xPosition + pointerWidth : xPosition - pointerWidth, yPosition - pointerWidth);
		path.lineTo(forward ? xPosition + pointerWidth : xPosition - pointerWidth, yPosition + pointerWidth);
		path.lineTo(xPosition, yPosition);                  //back to the beginning

		canvas.drawPath(path, pathPaint);
	}


	/**
	 * Entry point for display content including background.
	 * It tests also if draw content is bigger than viewport
	 * width so left/right pointers must be shown and test the
	 * vertical bounds.
	 */
    @Override
    public void onDraw(Canvas canvas) {
		drawBackground(canvas);

		float viewportWidth = getViewportWidth();
		// Clamping comes first so that canScroll and the pointers use the final offset.
		clampScroll(getLineContentsWidth(), viewportWidth);

		float verticalOffset = 0;
		float horizontalPadding = getHorizontalPadding();

		float leftInset = 0;
		float rightInset = 0;

		if (this.scrollable) {
			if (canScroll(true)) {
				float delta = this.getPointerSpace();
				drawPointer(canvas, true, horizontalPadding);
				leftInset = delta;
			}
	
			if (canScroll(false)) {
				float delta = this.getPointerSpace();
				drawPointer(canvas, false, horizontalPadding + viewportWidth - delta);
				rightInset = delta;
			}
		}

		canvas.save();
		// The insets keep content from being drawn under the pointers.
		float clipLeft    = horizontalPadding   + leftInset;
		float clipTop     = 0.0f                + verticalOffset;
		float clipRight   = horizontalPadding   + viewportWidth      - rightInset;
		float clipBottom  = getHeight() - 0.0f  - verticalOffset;
		
		canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.INTERSECT);
		
		canvas.translate( horizontalPadding + drawX, 0.0f + verticalOffset );
		drawContent(canvas);
		
        canvas.restore();
    }

	protected void drawBackground(Canvas canvas) {
		// Only the dark theme paints its own background.
		if (darkTheme) {
			Paint backgroundPaint = new Paint();
			if (this.isPressed()) {
				ColorStateList cs = getResources().getColorStateList(R.color.button_material_light);
				backgroundPaint.setColor(cs.getColorForState(PRESSED_FOCUSED_STATE_SET, 0));
			} else {
				backgroundPaint.setColor(ThemeRegistry.getDefaultTheme().getInteger("DISPLAY_BACKGROUND_COLOR"));
			}
			canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
		}
	}

	/**
	 * Standard display hit test.
	 * @return <code>true</code> if pos is over content of pointer
	 */
	public abstract boolean hitTest(PointF pos);

	/**
	 * Baseline for text to ensure the same vertical
	 * aligning of text as of pointers.
	 */
	protected abstract float getExpressionBaseline();
	/*
	 * Measured values of text or views.
	 */

	/**
	 * Content could be important to turn on/off scrolling pointers.
	 */
	protected abstract float getLineContentsWidth();

	/**
	 * Content could be important to turn on/off scrolling pointers.
	 */
	protected abstract float getHorizontalPadding();

	/**
	 * Size of the square filling where triangle pointer is drawn.
	 */
	protected abstract float getPointerWidth();

	/**
	 * Content drawing according to scroll offset but without pointers.
	 */
	protected abstract void drawContent(Canvas canvas);
}
