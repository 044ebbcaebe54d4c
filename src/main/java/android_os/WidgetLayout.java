package android_os;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

// layout that draws a themed box in its bottom padding
public class WidgetLayout extends LinearLayout {
	
	// widget style display
	private boolean widgetStyle;
	
	// basic constructor
	public WidgetLayout(Context context)
	{
		// call base
		super(context);
		
		// enable drawing
		setWillNotDraw(false);
	}
	
	// check widget style
	public boolean isWidgetStyle()
	{
		// test widget field
		return widgetStyle;
	}
	
	// update widget style
	public void setWidgetStyle(boolean widgetStyle)
	{
		// update widget field
		this.widgetStyle = widgetStyle;
	}

	// paint on canvas
	public void onDraw(Canvas canvas)
	{
		// only draw bottom shape
		if (getPaddingBottom() > 0)
			CalcUtils.getTheme(isWidgetStyle()).drawBox(canvas, getWidth(), getHeight() - getPaddingBottom(), getHeight(), false);
	}
}
