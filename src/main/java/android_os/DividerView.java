package android_os;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

// divider view
public class DividerView extends View {

	// line thickness in dp
	private float lineWidth = 1;

	// color
	private int lineColorRes = android.R.color.darker_gray;

	// basic constructor
	public DividerView(Context context)
	{
		// call base
		super(context);
	}

	// set default line width
	public void setLineWidth(float lineWidth)
	{
		// The width is in dp. onMeasure multiplies it by pixels per dp and truncates, so 1.5 at
		// density 2 gives a 3 px line.
		this.lineWidth = lineWidth;
	}

	// get default line width
	public float getLineWidth()
	{
		// check line width
		return lineWidth;
	}

	// get line color
	public int getLineColorResource()
	{
		// check color
		return lineColorRes;
	}

	// set line color
	public void setLineColorResource(int res)
	{
		// check field
		this.lineColorRes = res;
	}

	// measure on screen
	public void onMeasure(int mSpc, int hSpc)
	{
		// base
		super.onMeasure(mSpc, hSpc);

		// set dimensions
		setMeasuredDimension(MeasureSpec.getSize(mSpc), (int) (lineWidth * CalcUtils.dpToPx(1)));
	}

	// draw on screen
	public void onDraw(Canvas canvas)
	{
		// get activity
		CalcUtils.getActivity();

		// system colors
		int color = getResources().getColor(lineColorRes);

		// create paint
		Paint paint = new Paint();
		// The color is resolved from the resource on every draw, so a new resource id shows on the
		// next redraw. The whole view area is filled.
		paint.setColor(color);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}
}
