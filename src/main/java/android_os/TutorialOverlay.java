package android_os;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import cz.syredex.CalculatorActivity;

// overlay view
public class TutorialOverlay extends View {
	
	// dialog handle
	private Dialog dialog;
	
	// button dismiss bounds rectangle
	private RectF bounds;
	
	// time opened
	private long openedAt;
	
	// constructor
	public TutorialOverlay(Context context) {
		// The touch listener consumes only a touch-down that is inside the button and more than
		// one second after construction. Any other touch returns false. bounds is null until the
		// first onDraw, so touches before that are ignored.
		super(context);
		
		// dismiss on touch of the button
		setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// mouse down check
				if (event.getAction() == MotionEvent.ACTION_DOWN &&
				
				// verify time elapsed
				(System.currentTimeMillis() > openedAt + 1000) &&
				
				// inside button bounds
				bounds != null && bounds.contains(event.getX(), event.getY()))
				{
					// dismiss
					dialog.dismiss();
					
					// event
					return true;
				}
				else
					// no event
					return false;
			}
		});
		
		// init timeout
		openedAt = System.currentTimeMillis();
	}
	
	// set dialog handle
	public void setDialog(Dialog dialog)
	{
		// set field
		this.dialog = dialog;
	}
	
	// build bounding paint
	protected Paint createPaint()
	{
		// look
		Paint paint = new Paint();
		paint.setColor(ThemeConstants.shadowColor);
		
		return paint;
	}
	
	// adjust dismiss button bounds (hook for subclasses)
	protected RectF adjustBounds(RectF bounds)
	{
		// default function
		return bounds;
	}
	
	// add offsets of the view and its parents to a location
	protected PointF toRootOffset(PointF location, View view)
	{
		// return container helper
		PointF result = new PointF(location.x, location.y);
		
		// fetch top level
		while (view != null)
		{
			// add location
			result.x += view.getX();
			// Adds getX and getY of the view and of each View ancestor. It stops at the first
			// parent that is not a View.
			result.y += view.getY();
			
			// stop at top
			if (!(view.getParent() instanceof View))
				break;
			
			// fetch next
			view = (View) view.getParent();
		}
		
		// result
		return result;
	}
	
	// draw dialog surface
	public void onDraw(Canvas canvas)
	{
		// get millimeters
		int baseTextSize = CalcUtils.getThemeTextSizePx(android.R.attr.textAppearanceMedium);
		// There is a 25 dp margin between the button and the right and bottom edges, and 10 dp of
		// padding around the text on each side.
		float baseMillimeters = CalcUtils.dpToPx(25);
		float borderThickness = CalcUtils.dpToPx(1);
		float textPadding = CalcUtils.dpToPx(10);
		
		// format rich text
		String buttonText = Messages.getMessage("dialog.gotItButton").toUpperCase();
		TextLayout layout = new TextLayout(buttonText, "sans-serif", "sans-serif", "sans-serif", baseTextSize, Color.WHITE, null, 0);
		// The text must be measured before its content size is read for the bounds. Example: a
		// 1080x1920 view with 25 dp = 75 px, 10 dp = 30 px and text of 200x40 gives bounds
		// 745..1005 across and 1745..1845 down.
		layout.measure();
		
		// bounding rectangle
		bounds = new RectF(
			
			// left, top
			getWidth() - baseMillimeters - 2 * textPadding - layout.getContentWidth(),
			getHeight() - baseMillimeters - 2 * textPadding - layout.getContentHeight(),
			
			// right, bottom
			getWidth() - baseMillimeters,
			getHeight() - baseMillimeters);
		
		// adjust bounds
		bounds = adjustBounds(bounds);
		
		// content offsets
		float languageWidth = bounds.left + textPadding;
		// The text is offset from the adjusted bounds, so an adjustBounds override moves the text
		// and the box together.
		float languageTop = bounds.top + textPadding;
		
		// white outline
		Paint white = new Paint();
		white.setColor(Color.WHITE);
		white.setStrokeWidth(borderThickness);
		white.setStyle(Paint.Style.STROKE);
		
		// draw dismiss box
		canvas.drawRect(bounds, white);
		
		// render button text
		layout.draw(canvas, languageWidth, languageTop);
		
		// call base
		super.onDraw(canvas);
	}
	
	// create overlay
	public static TutorialOverlay createOverlay(String name)
	{
		// activity
		CalculatorActivity activity = CalcUtils.getActivity();
		
		// look up overlay view
		return
			
		// result coach mark
		(name.equals(ResultCoachMark.getMarkId())) ? new ResultCoachMark(activity) :
			
		// no coachmark
		null;
	}
	
	// show overlay once
	public static void showOnce(String name)
	{
		// settings
		AppSettings settings = CalcUtils.getActivity().getAppSettings();
		
		// check coach marks
		Boolean seen = (Boolean) settings.getCoachMarks().get(name);
		
		// check marks
		if (seen == null || !seen)
		{
			// mark
			settings.getCoachMarks().put(name, true);
			
			// create fullscreen dialog
			Dialog dialog = new Dialog(CalcUtils.getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			// The mark is recorded as seen before the dialog is built, so it stays recorded even
			// if building or showing the dialog throws.
			TutorialOverlay overlay = TutorialOverlay.createOverlay(name);
			// The overlay needs the dialog reference because its touch handler dismisses through
			// it.
			dialog.setContentView(overlay);
			
			// reference
			overlay.setDialog(dialog);
			
			// show
			dialog.show();
		}
	}
}
