package android_os;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * The support-library DialogFragment, with the obfuscated names that some dialogs use:
 * c(Bundle) = onCreateDialog, e(Bundle) = onSaveInstanceState, a() = dismiss, k() = getResources.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		return c(savedInstanceState);
	}

	public Dialog c(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		e(outState);
	}

	public void e(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void a() {
		dismiss();
	}

	public Resources k() {
		return getResources();
	}
}
