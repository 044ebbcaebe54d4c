/*
 * Builds small popup menus as Android dialogs. createDialog makes a title-less dialog whose
 * content is an outer vertical layout holding a scroll view, which wraps an inner vertical list;
 * both layouts get ids so later calls can find them with findViewById. addMessage puts a rounded
 * header at the top of the outer layout, while addOption and addSpacer append rows to the inner
 * list, so createDialog must produce the dialog before any of them run. showAnchored places the
 * window just below an anchor view and shows it.
 */
package android_os;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import io.monsterx.R;

// native dialogs
public class DialogHelper {
	
	// create custom dialog
	public static Dialog createDialog()
	{
		// activity
		Activity activity = CalcUtils.getAnyActivity();
		
		// stretch views
		LinearLayout beginning = new LinearLayout(activity);
		beginning.setOrientation(LinearLayout.VERTICAL);
		// addOption and addSpacer find this list by this id; without it findViewById returns null
		// and their addView call throws.
		beginning.setId(R.id.beginning);
		ScrollView scroll = new ScrollView(activity);
		scroll.setHorizontalScrollBarEnabled(true);
		scroll.setVerticalScrollBarEnabled(true);
		scroll.addView(beginning);
		
		// wrap in surface layout
		LinearLayout end = new LinearLayout(activity);
		end.setOrientation(LinearLayout.VERTICAL);
		// addMessage finds the outer layout by this id to insert the header above the scroll view.
		end.setId(R.id.end);
		end.addView(scroll);
		
		// create dialog
		Dialog dialog = new Dialog(activity) {
			// Dialog.onTouchEvent only receives touches that no view in the window handled, such
			// as taps outside it, so any such touch closes the dialog; returning true marks the
			// event consumed.
			@Override
			public boolean onTouchEvent(MotionEvent event)
			{
				// call event handler
				super.onTouchEvent(event);
				
				// dismiss dialog
				dismiss();
				
				return true;
			}
		};
		
		// disable decoration
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(end);
		dialog.setCancelable(true);
		
		// rounded corners
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		// The eight values are x/y radius pairs for the four corners, so all corners are rounded
		// by 8 pixels.
		shape.setCornerRadii(new float[] { 8, 8, 8, 8, 8, 8, 8, 8});
		shape.setColor(Color.WHITE);
		scroll.setBackgroundDrawable(shape);
		
		return dialog;
	}
	
	// reference text layout
	public static TextLayout createText(String key)
	{
		// create dialog
		Context context = CalcUtils.getAnyActivity();
		int baseTextSizePixels = CalcUtils.getThemeTextSizePx(android.R.attr.textAppearanceSmall);
		int textColor = context.getResources().getColor(R.color.material_grey_900);
		
		// create rich text layout
		return new TextLayout(Messages.getMessage(key), "sans-serif", "sans-serif-condensed", "Times New Roman", baseTextSizePixels, textColor, null, 1);
	}
	
	// add message to dialog
	public static void addMessage(Dialog dialog, String key)
	{
		// create dialog
		Context context = CalcUtils.getAnyActivity();
		TextBlockView title = new TextBlockView(context);
		title.setText(createText(key));
		title.setSuppressMaxWidth(true);
		
		// get padding
		int surfaceHeight = (int) CalcUtils.dpToPx(20);
		int surfaceWidth = (int) CalcUtils.dpToPx(10);
		title.setPadding(surfaceHeight, surfaceWidth, surfaceHeight, surfaceWidth);
		
		// header color
		int headerColor = context.getResources().getColor(R.color.accent_material_light);
		
		// header wrapper
		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// rounded corners
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		// Only the first two corner pairs, top-left and top-right, are rounded, so the header's
		// bottom edge stays square where it meets the list.
		shape.setCornerRadii(new float[] { 8, 8, 8, 8, 0, 0, 0, 0});
		shape.setColor(headerColor);
		header.setBackgroundDrawable(shape);
		
		// use lollipop elevation
		header.addView(title);
		// Elevation and its shadow exist only from API 21 on; older devices get a flat header.
		if (Build.VERSION.SDK_INT >= 21)
			header.setElevation(CalcUtils.dpToPx(3));
		
		// wrap shadow
		LinearLayout headerWrapper = new LinearLayout(context);
		if (Build.VERSION.SDK_INT >= 21)
		{
			// The 3 dp bottom padding matches the header elevation, and turning off
			// clip-to-padding lets the shadow draw into that space.
			headerWrapper.setPadding(0, 0, 0, (int) CalcUtils.dpToPx(3));
			headerWrapper.setClipToPadding(false);
		}
		
		// wrap header view
		headerWrapper.addView(header);
		
		// add shaded header layout
		LinearLayout end = (LinearLayout) dialog.findViewById(R.id.end);
		// Index 0 puts the header above the scroll view; a second call would place the newer
		// header above the older one.
		end.addView(headerWrapper, 0);
	}
	
	// options callback
	public static interface OptionCallback {
		
		// handle option clicks
		public boolean onOptionSelected(int optionId);
	}
	
	// add option to dialog
	public static void addOption(final Dialog dialog, final int id, final String key, final OptionCallback callback)
	{
		// create dialog
		Context context = CalcUtils.getAnyActivity();
		final TextBlockView option = new TextBlockView(context);
		
		int baseTextSizePixels = CalcUtils.getThemeTextSizePx(android.R.attr.textAppearanceSmall);
		int textColor = context.getResources().getColor(R.color.material_grey_900);
		option.setText(new TextLayout(Messages.getMessage(key), "sans-serif", "sans-serif-condensed", "Times New Roman", baseTextSizePixels, textColor, null, 0));
		option.setSuppressMaxWidth(true);
		option.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		option.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// short delay
				option.postDelayed(new Runnable() {
					// The callback and dismiss run 350 ms after the click through the option's
					// message queue; the callback's boolean result is ignored and the dialog
					// always closes.
					public void run()
					{
						// listener action
						callback.onOptionSelected(id);
						
						// close dialog
						dialog.dismiss();
					}
				}, 350);
			}
		});
		
		// increase padding
		int surfaceHeight = (int) CalcUtils.dpToPx(20);
		int surfaceWidth = (int) CalcUtils.dpToPx(10);
		option.setPadding(surfaceHeight, surfaceWidth, surfaceHeight, surfaceWidth);
		
		// use ripple effect on lollipop
		if (Build.VERSION.SDK_INT >= 21)
			option.setBackground(new RippleDrawable(ColorStateList.valueOf(Color.LTGRAY), null, new ShapeDrawable()));
		
		// add option at end of flat list
		LinearLayout beginning = (LinearLayout) dialog.findViewById(R.id.beginning);
		beginning.addView(option);
	}
	
	// add delimiter to menu
	public static void addSpacer(Dialog dialog, boolean dark)
	{
		// create spacer layout
		Context context = CalcUtils.getAnyActivity();
		LinearLayout spacer = new LinearLayout(context);
		spacer.setBackgroundColor(context.getResources().getColor(R.color.material_grey_900));
		// The spacer has no children, so its top padding alone sets its height, which is thicker
		// when dark is true; the int cast drops any fraction of a pixel.
		spacer.setPadding(0, (int) CalcUtils.dpToPx(dark ? 0.8f : 0.4f), 0, 0);
		
		// add to dialog
		LinearLayout beginning = (LinearLayout) dialog.findViewById(R.id.beginning);
		beginning.addView(spacer);
	}
	
	// show dialog anchored with provided view
	public static void showAnchored(Dialog dialog, View anchor)
	{
		// fix pixels
		int fixPixels = (int) CalcUtils.dpToPx(1);
		
		// locate in top corner
		Window window = dialog.getWindow();
		int[] viewLocation = new int[2];
		anchor.getLocationOnScreen(viewLocation);
		
		// update dialog anchor
		WindowManager.LayoutParams params = window.getAttributes();
		View decorView = dialog.getWindow().getDecorView();
		// Subtracting the decor padding lines up the visible content with the anchor. For example,
		// with the anchor at screen position (40, 300), a height of 50, a fixPixels of 3 and no
		// decor padding, x is 40 and y is 3 + 300 + 50 = 353.
		params.x = viewLocation[0] - decorView.getPaddingLeft();
		params.y = fixPixels + viewLocation[1] + anchor.getHeight() - decorView.getPaddingTop();
		// Clearing this flag keeps the screen behind the popup from being dimmed.
		params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.verticalMargin = CalcUtils.dpToPx(0);
		params.horizontalMargin = CalcUtils.dpToPx(0);
		// START | TOP gravity makes x and y offsets from the top start corner; with the default
		// centre gravity they would shift the window away from the centre instead.
		params.gravity = Gravity.START | Gravity.TOP;
		window.setAttributes(params);
		
		// show anchored dialog
		dialog.show();
	}
}
