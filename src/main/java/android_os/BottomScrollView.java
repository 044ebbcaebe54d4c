package android_os;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

// smart scrolling support
public class BottomScrollView extends ScrollView {

	// basic constructor
	public BottomScrollView(Context context)
	{
		// basic initialization
		super(context);
		
		// scroll smoothly
		initScrolling();
	}

	// enable smooth scrolling
	private void initScrolling()
	{
		// With smooth scrolling on, fullScroll in scrollToBottom animates instead of jumping.
		setSmoothScrollingEnabled(true);
	}

	// set layout with sticky user layout
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// adjust top margin
		if (getChildCount() > 0)
		{
			// get first child
			View userView = getChildAt(0);
			
			// calculate top margin
			int topMargin = Math.max(getHeight() - userView.getMeasuredHeight(), 0);
			
			// set bottom layout
			((FrameLayout.LayoutParams) userView.getLayoutParams()).setMargins(0, topMargin, 0, 0);
		}
		
		// base
		super.onLayout(changed,  left,  top, right, bottom);
	}
	
	// public hook for scrolling at bottom
	public void scrollToBottom()
	{
		// scroll once pending layout is done
		post(new Runnable() {
			// Posting defers the scroll past the pending layout, so fullScroll sees the new child
			// height.
			@Override
			public void run()
			{
				// scroll to last item immediately
				fullScroll(View.FOCUS_DOWN);
			}
		});
	}
}
