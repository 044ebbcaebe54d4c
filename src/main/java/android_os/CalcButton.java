package android_os;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

// calculator button
public class CalcButton extends GridCell {
	
	// button face label
	private CalculatorButton buttonDefinition;
	
	// button shift label
	private CalculatorButton shiftDefinition;
	
	// inner pressed state
	private boolean internalPressed;
	
	// auto repeat handler
	private Handler repeatHandler;
	
	// auto repeat counter
	private int repeatCount;
	
	// checked state handler
	private CheckedHandler checkedHandler;
	
	// auto repeat runnable
	private Runnable repeatRunnable;
	
	// constructor
	public CalcButton(Context context)
	{
		// call base
		super(context);
		
		// initialize
		init();
	}
	
	/**
	 * A tap runs the command on release. A long press starts auto-repeat for definitions marked
	 * shifted; otherwise it runs the shift command once.
	 */
	private void init()
	{
		// disable focus crap
		setFocusable(false);
		setFocusableInTouchMode(false);
		setClickable(true);
		setBackgroundDrawable(null);
		
		// runnable
		repeatRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// disable pressed state
				setInternalPressed(false);
				
				// repeat action
				Calculator calculator = Calculator.getInstance();
				// The shift command runs while shift is active. getShiftCommand gives
				// Operator.EMPTY when no shift definition is set.
				calculator.executeCommand(calculator.getDisplayState().isEntryActive() ? getShiftCommand() : getCommand());
				
				// notify checked handler
				if (checkedHandler != null)
					checkedHandler.onCheckedAction();
				
				// keep repeating while held
				if (buttonDefinition.isShifted() && repeatHandler != null)
				{
					// vibrate a bit
					performHaptic();
					
					// increase counter
					repeatCount++;
					
					// repeat same action again, faster the longer it is held
					int delay = (repeatCount > 15) ? 50 : (repeatCount > 6) ? 100 : 200;
					// The delay shortens as the hold goes on: 200 ms for repeats 1-6, 100 ms for
					// 7-15 and 50 ms from 16 on. The loop ends once touch-up nulls repeatHandler.
					repeatHandler.postDelayed(repeatRunnable, delay);
				}
			}
		};
		
		// map touch events on down
		setOnTouchListener(new OnTouchListener()
		{
			// Returning false lets the view's own handling still see the event, which is what
			// triggers onLongClick. On release, the command runs only if the button is still
			// pressed. Both long-press paths clear that flag, so no extra run follows them.
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// mouse down
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// performance vibration
					performHaptic();
					
					// set state
					setInternalPressed(true);
				}
				
				// mouse up
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					// inner state
					if (event.getAction() == MotionEvent.ACTION_UP && isInternalPressed())
						repeatRunnable.run();
					
					// reset
					if (repeatHandler != null)
					{
						// reset handler
						repeatHandler.removeCallbacks(repeatRunnable);
						// The handler is cleared after removing callbacks because the runnable
						// reposts only while repeatHandler is non-null.
						repeatHandler = null;
					}
				}
				
				// repaint yourself
				invalidate();
				
				// next
				return false;
			}
		});
		
		// map long clicks
		setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// fire debug key press
				DebugInfoDialog.onKeyPressed(getCommand());
				
				// shift command repetition handler
				if (buttonDefinition.isShifted())
				{
					// init handler for repeating same action
					repeatHandler = new Handler();
					// The first repeat runs from the queue rather than inline, so repeatCount is
					// already reset to 0 when it runs.
					repeatHandler.post(repeatRunnable);
					
					// reset key counter
					repeatCount = 0;
				}
				else
				{
					// performance vibration
					performHaptic();
					
					// fetch long click action
					Calculator calculator = Calculator.getInstance();
					Operator command = getShiftCommand();
					// The shift command is skipped when there is none.
					if (command != null && command != Operator.EMPTY)
						calculator.executeCommand(command);
					
					// unset key state
					setInternalPressed(false);
					invalidate();
				}
				
				// Consuming the long click keeps an ordinary click from following it.
				return true;
			}
		});
	}
	
	// button style
	public ButtonStyle getStyle()
	{
		// use button definition style
		return buttonDefinition.getStyle();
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
	
	// set command
	public void setShiftDefinition(CalculatorButton definition)
	{
		// set field
		this.shiftDefinition = definition;
	}
	
	// get shift command
	public Operator getShiftCommand()
	{
		// use shift key
		return (shiftDefinition != null) ? shiftDefinition.getKind() : Operator.EMPTY;
	}
	
	// determine key pressed state
	public boolean isInternalPressed()
	{
		// test pressed state
		return internalPressed;
	}
	
	// set button internal states state
	public void setInternalPressed(boolean pressed)
	{
		// set flag
		this.internalPressed = pressed;
	}
	
	// haptic feedback event
	private void performHaptic()
	{
		// switch on configuration
		RotationPolicy setting = Settings.getInstance().getNumberFormat();
		// ALWAYS vibrates regardless of the system setting, and SYSTEM_SETTING follows it. Any
		// other value gives no feedback.
		switch (setting)
		{
			case ALWAYS :
				performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				break;
				
			case SYSTEM_SETTING :
				performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
				break;
		}
	}

	// paint on canvas
	public void onDraw(Canvas canvas)
	{
		// base
		canvas.save();
		
		// get default theme
		SkinRenderer theme = CalcUtils.getDefaultTheme();
		
		// draw button and label
		theme.drawFunction(canvas, this);
		theme.drawFunctionLabel(canvas, this);
		
		// draw body when enabled
		Calculator calculator = Calculator.getInstance();
		// The body is skipped only when the definition is repeatable and its command is currently
		// disabled.
		if (!buttonDefinition.isRepeatable() || calculator.isEnabled(getCommand()))
			theme.drawFunctionBody(canvas, this);
		
		// base
		canvas.restore();
	}
	
	// checked state callbacks
	public abstract class CheckedHandler {
		
		// on checked
		public abstract void onCheckedAction();
		
		// is a checked button
		public abstract boolean isChecked();
	}
	
	// set check state
	public void setCheckedHandler(CheckedHandler handler)
	{
		// set handler
		this.checkedHandler = handler;
	}
	
	// check if one touch button is checked
	public boolean isChecked()
	{
		// test handler
		return (checkedHandler != null) && checkedHandler.isChecked();
	}
}
