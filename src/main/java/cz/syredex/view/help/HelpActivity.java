/*
 * Sets up the help screen with fragments when the inflated layout contains a view container. The
 * help list goes into the master pane. On a dual-pane layout the first help page also opens in the
 * detail pane. In single-pane mode the master pane is stretched to fill the container. Fragments
 * are added only on a fresh start, since after recreation the fragment manager restores them.
 */
package cz.syredex.view.help;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import android_os.BaseFragmentActivity;
import android_os.HelpFragment;
import android_os.HelpPageFragment;
import android_os.HelpPages;

import io.monsterx.R;

/** Help display.
 */
public class HelpActivity extends BaseFragmentActivity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exo_playback_control_view);

		// If the layout has no view container, all fragment setup is skipped.
		if (findViewById(com.calculator.freeScientific.R.id.view_container) != null) {
			View masterFragment = findViewById(com.calculator.freeScientific.R.id.master_fragment);
			if (masterFragment != null && !isDualPane()) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				masterFragment.setLayoutParams(params);
			}
			if (savedInstanceState == null) {
				HelpFragment helpFragment = HelpFragment.newInstance();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// Add animation
				transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_out);
				// Put the fragment in the container
				transaction.replace(com.calculator.freeScientific.R.id.master_fragment, helpFragment);
				transaction.commit();

				// Dual pane shows master detail
				if (isDualPane()) {
					// The detail pane opens on the first entry from HelpPages, so the page list
					// must hold at least one page or get(0) throws.
					String firstPageKey = HelpPages.getPages().get(0).getId();

					HelpPageFragment detailFragment = HelpPageFragment.newInstance(firstPageKey);
					transaction = getSupportFragmentManager().beginTransaction();
					transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_out);
					transaction.replace(com.calculator.freeScientific.R.id.detail_fragment, detailFragment);
					transaction.commit();
				}
			}

		}

	}

}
