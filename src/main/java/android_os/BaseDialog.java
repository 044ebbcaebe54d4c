/*
 * Base for the app's dialog fragments: handleCommand shows the dialog with the command as its
 * fragment tag, and closeDialog dismisses it, each only while the activity is active.
 */
package android_os;

import android.support.v4.app.DialogFragment;

import cz.syredex.CalculatorActivity;

public class BaseDialog extends DialogFragment {

	public boolean handleCommand(String command) {
		CalculatorActivity activity = CalcUtils.getActivity();
		if(!activity.isActive()) {
			return false;
		}

		this.show(activity.getSupportFragmentManager(), command);

		return true;
	}

	public void closeDialog() {
		CalculatorActivity activity = CalcUtils.getActivity();
		if(activity.isActive()) {
			this.dismiss();
		} else {
			// Dismissing while the activity is inactive is skipped and only logged.
			CalcLog.appendText("invalid_close_dialog");
		}
	}
}
