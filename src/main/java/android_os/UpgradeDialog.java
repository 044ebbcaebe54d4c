/*
 * Shows an upgrade prompt whose message the caller sets before the dialog is shown, and which is
 * kept across recreation through the saved state. The upgrade button opens the store page, and
 * Cancel only closes the dialog.
 */
package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class UpgradeDialog extends BaseDialog {

	private String message;

	public void setMessage(String message) {
		this.message = message;
	}

	private void onUpgradeClicked() {
		CalcUtils.openStorePage();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A saved message replaces the field only when it is present, so a message from
		// setMessage() survives a bundle that lacks the key.
		if (savedInstanceState != null) {
			String newMessage = savedInstanceState.getString("upgrade.message");
			if (newMessage != null) {
				message = newMessage;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(CalcUtils.getActivity());
		builder.setTitle(Messages.getMessage("upgrade.title"));
		builder.setMessage(message);
		builder.setNegativeButton(Messages.getMessage("dialog.cancelButton"), null);
		// The builder listeners are used directly here, so both buttons dismiss the dialog after
		// they run.
		builder.setPositiveButton(Messages.getMessage("dialog.upgradeButton"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onUpgradeClicked();
			}
		});

		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Saved under the key that onCreateDialog() reads back.
			outState.putString("upgrade.message", message);
			super.onSaveInstanceState(outState);
		}
	}
}
