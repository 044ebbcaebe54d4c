package android_os;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

/**
 * Class contains common methods for building of dialog layouts.
 * 
 * Handles consistent creation of Android components.
 */
public class DialogLayouts {

	public static LinearLayout.LayoutParams createWeightedParams(int width, 
			int height, float linearWeigth) {
		return new LinearLayout.LayoutParams(width, height, linearWeigth);
	}
	
	/**
	 * Create main dialog layout. Handles padding
	 * settings.
	 * 
	 * @return configured layout.
	 */
    public static LinearLayout createContentLayout() {
		LinearLayout mainLayout = new LinearLayout(CalcUtils.getActivity());
		mainLayout.setOrientation(LinearLayout.VERTICAL); 
		int padding = (int)CalcUtils.dpToPx(15f);
		// No top padding, since a section label adds its own gap above.
		mainLayout.setPadding(padding, 0, padding, padding);
		return mainLayout;
	}

    /**
     * Get text component for section title.
     * 
     * @param layout
     * @param titleKey string resource key for the section title.
     */
	public static TextView addSectionLabel(ViewGroup layout, String titleKey) {
		// Defaults to a divider and the full gap above the title.
		return addSectionLabel(layout, titleKey, true, false);
	}
	
	/**
	 * Add a section title and optionally a divider line to the layout.
	 * 
	 * @param layout parent layout.
	 * @param titleKey string resource key for the title, or null for no title.
	 * @param addDivider whether a divider line follows the title.
	 * @param small whether the gap above the title is reduced.
	 * @return created title view, or null.
	 */
	public static TextView addSectionLabel(ViewGroup layout, String titleKey, 
			boolean addDivider, boolean small) {
		// A title gets 15 dp above, or 5 dp when small, and 5 dp below. A divider is followed by
		// an empty frame that adds another 5 dp. With a null titleKey only the divider is added
		// and null is returned.
		TextView tv = null;
		Context context = CalcUtils.getActivity();
		int gap = (int)CalcUtils.dpToPx(15f);
		if (titleKey != null) {
			TextView textView = new TextView(context);
			textView.setText(Messages.getMessage(titleKey).toUpperCase());
			
			textView.setTextAppearance(context, android.R.style.TextAppearance_Widget_TabWidget);
				
			textView.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
			textView.setPadding(0, small ? gap / 3 : gap, 0, gap / 3);
			layout.addView(textView);
			tv = textView;
		}
		if (addDivider) {
			DividerView dw = new DividerView(context);
			dw.setLineWidth(2.0F);
			layout.addView(dw);
			FrameLayout ff = new FrameLayout(context);
			ff.setPadding(0, gap / 3, 0, 0);
			layout.addView(ff);
		}
		return tv;
	}
	
	public static void restoreCheckBox(Bundle savedInstanceState, CheckBox cb, String id) {
    	// A missing key leaves the current state, so defaults set before the call remain.
    	if (savedInstanceState != null && savedInstanceState.containsKey(id)) {
    		cb.setChecked(savedInstanceState.getBoolean(id));
    	}
    }

    public static void restoreRadioGroup(Bundle savedInstanceState, RadioGroup radioGroup, String id) {
    	if (savedInstanceState != null && savedInstanceState.containsKey(id)) {
    		// The stored value is a view id and is checked as given.
    		radioGroup.check(savedInstanceState.getInt(id));
    	}
    }
	
	/**
	 * Does nothing.
	 * @param view
	 */
	public static void applyNoOp(View view) {
		//do nothing
	}
	
	/**
	 * Adds information that feature is not available in demo edition
	 * and returns appropriate layout that can be added to parent layout. 
	 * 
	 * @param cb
	 * @return
	 */
	public static LinearLayout createProLabelRow(View cb) {
		Activity activity = CalcUtils.getActivity();
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// cb must not already have a parent, or adding it throws.
		row.addView(cb);
		
		TextView pro = new TextView(activity);
		// The leading space separates the label from cb.
		pro.setText(" " + Messages.getMessage("dialog.pro"));
		pro.setTextColor(activity.getResources().getColor(android.R.color.holo_red_dark));
		pro.setTypeface(null, Typeface.BOLD);
		row.addView(pro);
		return row;
	}
	

	/**
	 * Create edit text component for value input.
	 * @return
	 */
	public static EditText createEditText() {
		CalculatorActivity activity = CalcUtils.getActivity();
		EditText editText = new EditText(activity);
		return editText;
	}


}
