/*
 * Shows the demo-ended message as HTML in a WebView inside a scroll view, with a Got it button.
 * Outside the pro edition it also adds an Upgrade neutral button. Its click handler is attached in
 * onShow, once the dialog buttons exist, and calls exitApp to open the store page.
 */
package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cz.syredex.CalculatorActivity;

/**
 * Dialog that is shown when demo period has ended.
 */
public class DemoEndDialog extends BaseDialog {
	
	/**
	 * Handle the upgrade button - for demo users
	 */
	private void exitApp() {
		CalcUtils.openStorePage();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(CalcUtils.getActivity());
    	final CalculatorActivity activity = CalcUtils.getActivity();
    	int padding = (int)CalcUtils.dpToPx(15f);
    	builder.setTitle(Messages.getMessage("demoEnd.title"));
    	ScrollView scrollView = new ScrollView(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, 0);		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		String info = Messages.getMessage("demoEnd.info");
		WebView infoText = new WebView(CalcUtils.getActivity());
		// Null base URL; the message text is loaded as HTML in UTF-8.
		infoText.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
		// Color 0 is fully transparent, so the dialog background shows through the WebView.
		infoText.setBackgroundColor(0);
		layout.addView(infoText);

	    builder.setView(scrollView);
	    scrollView.addView(layout);
	    builder.setPositiveButton(Messages.getMessage("dialog.gotItButton"), null);
	    if (!AppConfig.isPro()) {
	    	builder.setNeutralButton(Messages.getMessage("dialog.upgradeButton"), null);
	    }
	    // The listener below uses the same isPro check as the button, so it is attached only when
	    // the Upgrade button was added.
	    final AlertDialog dialog = builder.create();
	    //show buy link only if needed
	    if (!AppConfig.isPro()) {
	    	//bind the upgrade action once the dialog buttons exist
	    	dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
				@Override
				public void onShow(DialogInterface arg0) {
					final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
					// Replacing the view listener keeps the dialog open after Upgrade is pressed,
					// where the builder's default click would dismiss it.
					positiveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
	    					exitApp();
						}
					});			
				}
	    	});
	    }
	    return dialog;
	}


}
