package android_os;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.TextView;

// label button
public class LabelButton extends TextView {
	
	// touch support
	private CalcButton owner;
	
	// button face label
	public CalculatorButton buttonDefinition;
	
	// displays in main or extended layout
	private boolean main;
	
	// constructor
	public LabelButton(Context context, CalcButton owner)
	{
		// call base
		super(context);
		
		// delegate touch handling to the button
		this.owner = owner;
	}
	
	// set label
	public void setButtonDefinition(CalculatorButton definition)
	{
		// set field
		this.buttonDefinition = definition;
	}
	
	// get command
	public Operator getCommand()
	{
		// kind field
		return buttonDefinition.getKind();
	}
	
	// button style
	public ButtonStyle getStyle()
	{
		// use button definition style
		return buttonDefinition.getStyle();
	}

	// main layout or scientific layout
	public void setMain(boolean main)
	{
		// set field
		this.main = main;
	}

	// pass touch events
	public boolean onTouchEvent(MotionEvent e)
	{
		// delegate all events to button handler
		return owner.onTouchEvent(e);
	}
	
	// measure text
	public void onMeasure(int mSpc, int hSpc)
	{
		// get default theme
		SkinRenderer theme = CalcUtils.getDefaultTheme();
		
		// button characteristics
		int buttonWidth = theme.getInt(main ? "MAIN_BUTTON_WIDTH" : "EXT_BUTTON_WIDTH");
		// The width is one button plus one gap, without the width ratio, span or display mode that
		// GridCell uses. Touches are forwarded to the owning CalcButton.
		int labelHeight = theme.getInt("BUTTON_LABEL_HEIGHT");
		
		// set dimensions
		int xSize = (int) ((buttonWidth + theme.getInt(main ? "MAIN_GAP_X_SIZE" : "EXT_GAP_X_SIZE")) * CalcUtils.getRatioX());
		// Scaled sizes are truncated to whole pixels, and the parent's specs are ignored.
		int ySize = (int) (labelHeight * CalcUtils.getRatioY());
		setMeasuredDimension(
			MeasureSpec.makeMeasureSpec(xSize, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(ySize, MeasureSpec.EXACTLY));
	}
	
	// paint on canvas
	public void onDraw(Canvas canvas)
	{
		// get default theme
		SkinRenderer theme = CalcUtils.getDefaultTheme();
		
		// draw only when enabled
		Calculator calculator = Calculator.getInstance();
		// The label is hidden under the same rule CalcButton uses for its body: repeatable with
		// the command disabled.
		if (!buttonDefinition.isRepeatable() || calculator.isEnabled(getCommand()))
			theme.drawSeries(canvas, this);
	}
}
