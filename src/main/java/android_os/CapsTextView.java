package android_os;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.widget.TextView;

// text view drawn by the theme in small caps
public class CapsTextView extends TextView {
	
	// inner text
	private String text;
	
	// constructor
	public CapsTextView(Context context) { super(context); }
	
	// set text, marked for small caps
	public void setText(String text)
	{
		// wrap text with line styles
		this.text = (text != null) ? "<caps>" + text : null;
	}
	
	// get text
	public String getText()
	{
		// styled string
		return text;
	}
	
	// measure text
	public void onMeasure(int mSpc, int hSpc)
	{
		// get default theme
		SkinRenderer theme = CalcUtils.getDefaultTheme();
		
		// measure text layout
		PointF size = theme.measure(this,  false);
	    // The theme alone decides the size, and the parent's specs are ignored. Sizes are
	    // truncated to whole pixels. Text from setText carries a leading <caps> marker for the
	    // theme to read.
	    setMeasuredDimension((int) size.x, (int) size.y);
	}
	
	// paint on canvas
	public void onDraw(Canvas canvas)
	{
		// get default theme
		SkinRenderer theme = CalcUtils.getDefaultTheme();
		
		// draw with theme
		theme.drawOperator(canvas, this);
	}
}
