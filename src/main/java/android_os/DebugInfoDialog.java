/*
 * Offers a hidden diagnostics dialog that a key sequence opens. onKeyPressed moves the static
 * stepIndex through CHAR_LEFT, then CHAR_RIGHT, then CLEAR or CHANGE_EXPR, and on the last key
 * calls handleCommand("debugInfo") on a new instance. onCreateDialog shows the diagnostics report
 * in a scrolling text view with OK and Send buttons. Send is bound once the dialog is shown and
 * runs sendDebugEmail, which hands the same report to a mail app and closes the dialog.
 */
package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cz.syredex.CalculatorActivity;

/**
 * Debug dialog displays diagnostic information.
 * Hidden feature activated via key combination.
 */
public class DebugInfoDialog extends BaseDialog {
	
	/**
	 * Progress through the key sequence: 0 idle, 1 after CHAR_LEFT, 2 after CHAR_RIGHT; static, so
	 * it carries over between calls and dialog instances.
	 */
	private static int stepIndex = 0;

	/**
	 * Key handler. Checks for key combination to activate dialog
	 */
	public static void onKeyPressed(Operator key) {		
		// Trace: LEFT gives 1, a repeated LEFT keeps 1, RIGHT gives 2, then CLEAR or CHANGE_EXPR
		// opens the dialog; any other key at steps 0 or 1 returns to 0.
		switch(stepIndex) {
		case 1:
			if (key == Operator.CHAR_RIGHT) {
				++stepIndex;
			} else {
				if (key != Operator.CHAR_LEFT) {
					stepIndex = 0;
				}
			}
			break;
		case 2:
			// Reset before the check, so the sequence must be typed again after every attempt,
			// whether it opened the dialog or not.
			stepIndex = 0;
			if (key == Operator.CLEAR || key == Operator.CHANGE_EXPR) {
				new DebugInfoDialog().handleCommand("debugInfo");
			}
			break;
		default:
			if (key == Operator.CHAR_LEFT) {
				stepIndex = 1;
			} else {
				stepIndex = 0;
			}
		}
	}
	
	/**
	 * Build and send diagnostic email with debug information.
	 */
	private void sendDebugEmail() {	
		String info = CalcUtils.buildDiagnosticsReport();
		// ACTION_SENDTO with a mailto URI limits the choice to mail apps; the recipient is read
		// from messages.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",Messages.getMessage("debug.mailto"), null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, Messages.getMessage("debug.subject"));
		emailIntent.putExtra(Intent.EXTRA_TEXT, info);
		try {
		    startActivity(emailIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(CalcUtils.getActivity(), 
			    Messages.getMessage("debug.activityError"), Toast.LENGTH_LONG).show();
		}	
		// Runs on both paths, after the mail app starts or after the toast.
		dismiss();
	}
	
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	CalcLog.appendText("Debug");
    	AlertDialog.Builder builder = new AlertDialog.Builder(CalcUtils.getActivity());
    	final CalculatorActivity activity = CalcUtils.getActivity();
    	builder.setTitle(Messages.getMessage("debug.title"));

    	int padding = (int)CalcUtils.dpToPx(15f);
		ScrollView scrollView = new ScrollView(activity);
		
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		String info = CalcUtils.buildDiagnosticsReport();
		TextView infoText = new TextView(CalcUtils.getActivity());
		infoText.setText(info);
		infoText.setSingleLine(false);		
		layout.addView(infoText);
		scrollView.addView(layout);
	    builder.setView(scrollView);
	    builder.setPositiveButton(Messages.getMessage("dialog.okButton"), null);
	    builder.setNeutralButton(Messages.getMessage("dialog.sendButton"), null);	    	    
	    
	    final AlertDialog dialog = builder.create();
	    //bind the send action once the dialog buttons exist
	    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface arg0) {
				// The neutral button is the Send button; replacing its view click listener stops
				// AlertDialog from dismissing by itself, so sendDebugEmail decides when to close.
				final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendDebugEmail();
					}
				});			
			}
		});
	    return dialog;
	}

}
