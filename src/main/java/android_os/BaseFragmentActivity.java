package android_os;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the help, memory, result history and settings screens: a support-library
 * FragmentActivity. Its layout may hold a detail pane next to the master pane ("dual pane"); the
 * platform action bar serves as the support action bar.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * The platform action bar: this activity has no support one.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	/**
	 * Dual pane: the layout has a detail pane next to the master pane.
	 */
	public boolean isDualPane() {
		return findViewById(com.calculator.freeScientific.R.id.detail_fragment) != null;
	}

}
