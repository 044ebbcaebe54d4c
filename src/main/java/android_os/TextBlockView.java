package android_os;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

// custom block title view
public class TextBlockView extends View {
	
	// inner text
	private TextLayout text;
	
	// skip max width even on exact width measure
	private boolean suppressMaxWidth;
	
	// constructor
	public TextBlockView(Context context) { super(context); }
	
	// get text
	public TextLayout getText()
	{
		// styled string
		return text;
	}
	
	// set text
	public void setText(TextLayout text)
	{
		// set field
		this.text = text;
	}
	
	// suppress max width settings
	public void setSuppressMaxWidth(boolean suppressMaxWidth)
	{
		// set field
		this.suppressMaxWidth = suppressMaxWidth;
	}
	
	// measure on canvas
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// call base
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// width parameters
		boolean calculatedWidth        = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY);
		
		// check size
		if (calculatedWidth && !suppressMaxWidth)
			text.setMaxWidth(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
		else
			text.clearMaxWidth();
		
		// measure text layout
		text.measure();
		
		// update dimensions
		int width = calculatedWidth
			? MeasureSpec.getSize(widthMeasureSpec)
			: getPaddingLeft() + (int) Math.ceil(text.getContentWidth()) + getPaddingRight();
		// text must be set before the first measure. An exact width spec is kept and the text
		// wraps to it unless suppressed. Otherwise the width wraps the unwrapped text plus
		// padding. onDraw reapplies a max width from the final width regardless of
		// suppressMaxWidth.
		int height = (int) text.getContentHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}

	// paint on canvas
	public void onDraw(Canvas canvas)
	{
		// limit to interior width
		text.setMaxWidth(getWidth() - getPaddingLeft() - getPaddingRight());
		
		// draw on canvas
		text.draw(canvas, getPaddingLeft(), getPaddingTop());
	}
}
