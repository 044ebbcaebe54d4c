package android_os;

import android.content.Context;
import android.widget.ListView;

// scrollable list view
public class ScrollableListView extends ListView {
	
	// scrollbar enabled
	boolean scrollable;
	
	// constructor
	public ScrollableListView(Context context)
	{
		super(context);
		this.scrollable = true;
	}
	
	// check if view is scrollable
	public boolean isScrollable()
	{
		// flag
		return scrollable;
	}
	
	// set view scrollable state
	public void setScrollable(boolean scrollable)
	{
		// set field
		this.scrollable = scrollable;
		
		// toggle scrollbar
		setVerticalScrollBarEnabled(scrollable);
	}
	
	// measure on screen
	public void onMeasure(int mSpc, int hSpc)
	{
		// test
		if (isScrollable())
			// base
			super.onMeasure(mSpc, hSpc);
		else
		{
			// make large constant specification
			super.onMeasure(mSpc, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			// When not scrollable, measuring with a huge AT_MOST height counts every row. That
			// height is written to the layout params, which must already be set.
			getLayoutParams().height = getMeasuredHeight();
		}
	}
}
