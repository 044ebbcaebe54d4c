/*
 * Hosts the settings screen as a master/detail pair. The master pane lists the settings pages, and
 * on a dual-pane layout the detail pane opens the first page. A menu item restores the default
 * settings after confirmation, resets the calculator and refreshes whichever SettingsFragment is
 * on screen. When the screen closes, finish reapplies fullscreen to the window of the activity
 * reported by CalcUtils.
 */
package cz.syredex.view.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import android_os.AppSettings;
import android_os.BaseFragmentActivity;
import android_os.Calculator;
import android.support.v4.app.Fragment;
import android_os.CalcUtils;
import android_os.SettingsFragment;
import android_os.SettingsListFragment;
import android_os.Settings;
import android_os.Messages;

import com.calculator.freeScientific.R;

/** Application settings.
 */
public class SettingsActivity extends BaseFragmentActivity {

    /**
     * Builds a yes/no dialog whose positive button gets its real handler from the show listener,
     * because the button exists only after show.
     */
    private void confirmSettingsReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Messages.getMessage("title.confirmation"));
        builder.setMessage(Messages.getMessage("settings.defaultConfirm"));
        builder.setPositiveButton(Messages.getMessage("dialog.yesButton"), null);
        builder.setNegativeButton(Messages.getMessage("dialog.noButton"), null);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialogInterface) {
                // Custom listener for "Yes", so the dialog doesn't get dismissed automatically...
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // Settings return to their defaults first and the calculator state is
                        // reset next. The visible page is refreshed only after the dialog is
                        // dismissed.
                        Settings.getInstance().resetDefaults();
                        Calculator.getInstance().resetState(false, false, false);
                        dialog.dismiss();
                        // In dual pane the page sits in the detail pane. In single pane the master
                        // pane holds either the list or a page, so the instanceof check keeps the
                        // list fragment from being cast.
                        SettingsFragment fragment = (SettingsFragment)
                            getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
                        if (fragment == null) {
                            // Single pane
                            Fragment tmpFragment = getSupportFragmentManager().findFragmentById(R.id.master_fragment);
                            if (tmpFragment != null && tmpFragment instanceof SettingsFragment) {
                                fragment = (SettingsFragment)tmpFragment;
                            }
                        }
                        // When no settings page is on screen, as when a single pane shows only the
                        // list, nothing is refreshed.
                        if (fragment != null) {
                            fragment.refresh();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Id 0 is the value matched by the case in onOptionsItemSelected; other ids fall through
        // to the superclass.
        menu.add(Menu.NONE, 0, Menu.NONE, Messages.getMessage("settings.default"));
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case 0:
                confirmSettingsReset();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(io.monsterx.R.layout.exo_playback_control_view);
        // Fragment setup runs only when the layout contains the view container.
        if (findViewById(R.id.view_container) != null) {
            View masterFragment = findViewById(R.id.master_fragment);
            // In single pane the master pane is given MATCH_PARENT in both directions, so the list
            // fills the container with no detail pane beside it.
            if (masterFragment != null && !isDualPane()) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                masterFragment.setLayoutParams(params);
            }

            // Fragments are added only on a fresh start, because after recreation the fragment
            // manager restores the panes.
            if (savedInstanceState == null) {
                SettingsListFragment listFragment = SettingsListFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Add animation
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                // Put the fragment in the container
                transaction.replace(R.id.master_fragment, listFragment);
                transaction.commit();

                // Dual pane shows master detail
                if (isDualPane()) {
                    // The detail pane opens on the page whose key sits at index 0.
                    String firstPageKey = SettingsFragment.getPageKey(0);

                    SettingsFragment detailFragment = SettingsFragment.newInstance(firstPageKey);
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.detail_fragment, detailFragment);
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_out);
                    transaction.commit();
                }
            }

        }
    }

    @Override public void finish() {
        // Fullscreen is applied to the window of CalcUtils.getActivity(), not to this activity,
        // before closing, so that call must return a live activity here.
        CalcUtils.applyFullscreen(CalcUtils.getActivity().getWindow());
        super.finish();
    }

}
