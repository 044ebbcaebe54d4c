package android_os;

import android.content.Context;
import android.graphics.Rect;
import android.widget.GridLayout;

// custom padding layout layout
public class PaddedLayout extends GridLayout {
	
	// custom padding
	Rect padding;
	
	// constructor
	public PaddedLayout(Context context)
	{
		// call base
		super(context);
	}
	
	// set padding definition, scaled on measure
	public void setRelPadding(Rect padding)
	{
		// set field
		this.padding = padding;
	}

	// measure on screen
	public void onMeasure(int mSpc, int hSpc)
	{
		// update draw rectangle
		if (padding != null)
		{
			// factor adjustments
			float xRatio = CalcUtils.getRatioX();
			// Padding is kept unscaled and converted on every measure: X ratio for left and right,
			// Y ratio for top and bottom, truncated to pixels.
			float yRatio = CalcUtils.getRatioY();
			
			// set padding rectangle
			setPadding(
				(int) (padding.left  * xRatio),
				(int) (padding.top   * yRatio),
				(int) (padding.right * xRatio),
				(int) (padding.bottom * yRatio));
		}
		
		// base
		super.onMeasure(mSpc, hSpc);
	}
}
