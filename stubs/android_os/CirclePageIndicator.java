// Stand-in for the circle page indicator of a page-indicator library that is not served here:
// a small replacement with only the members that ThemeDialog calls. It draws one dot per page of
// its ViewPager, outlined, with the current page's dot filled, and follows the pager's page.
package android_os;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CirclePageIndicator extends View {
	private ViewPager viewPager;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;

	public CirclePageIndicator(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xffffffff);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xffdddddd);
		strokePaint.setStrokeWidth(density);
	}

	/** Shows the pages of this pager and follows its current page. */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		requestLayout();
		invalidate();
	}

	/** Colour of the current page's dot. */
	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	/** Width of the dots' outline. */
	public void setStrokeWidth(float width) {
		strokePaint.setStrokeWidth(width);
		invalidate();
	}

	private int getPageCount() {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		float stroke = strokePaint.getStrokeWidth();
		// dots 2r wide with a gap of r between them
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + stroke) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + stroke) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float step = 3 * radius;
		float rowWidth = count * 2 * radius + (count - 1) * radius;
		int left = getPaddingLeft();
		float x = left + (getWidth() - left - getPaddingRight() - rowWidth) / 2f + radius;
		float y = getPaddingTop() + strokePaint.getStrokeWidth() / 2f + radius;
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < count; i++) {
			float cx = x + i * step;
			if (i == current) {
				canvas.drawCircle(cx, y, radius, fillPaint);
			}
			if (strokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(cx, y, radius, strokePaint);
			}
		}
	}
}
