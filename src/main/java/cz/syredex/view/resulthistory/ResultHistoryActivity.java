/*
 * Shows the list of past results and lets the user clear it. onCreate registers this activity as
 * the CalcUtils fallback. On a fresh start it adds the history fragment and passes it the entries,
 * display format and number base carried by the launching intent. The reset menu item opens a
 * confirmation dialog. Its Yes handler resets the history part of the shared calculator state,
 * resets the calculator, then gives the fragment the list fetched back from the calculator.
 */
package cz.syredex.view.resulthistory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import android_os.BaseFragmentActivity;
import android_os.CalculatorState;
import android_os.Calculator;
import android_os.DisplayFormat;
import android_os.HistoryEntry;
import android_os.Radix;
import android_os.ResultHistoryFragment;
import android_os.CalcUtils;
import android_os.Messages;

import com.calculator.freeScientific.R;

import java.util.ArrayList;
import java.util.List;

/** Result history.
 */
public class ResultHistoryActivity extends BaseFragmentActivity {

    /**
     * The positive button has a null listener at build time; its real handler is attached once the
     * dialog is shown and the button exists.
     */
    private void confirmResultHistoryReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Messages.getMessage("title.confirmation"));
        builder.setMessage(Messages.getMessage("resultHistory.deleteConfirm"));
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
                        Calculator calculator = Calculator.getInstance();
                        CalculatorState calculatorState = calculator.getState();
                        dialog.dismiss();
                        // Only the third flag is true here, while the memory screen sets the
                        // second instead.
                        calculatorState.reset(false, false, true);
                        calculator.resetState(false, false, false);
                        // The returned List is cast to ArrayList for setResults, so
                        // getHistoryEntries must return an ArrayList or the cast throws
                        // ClassCastException.
                        List<HistoryEntry> emptyHistoryEntries = calculator.getHistoryEntries(false, true);
                        ResultHistoryFragment resultHistoryFragment =
                            (ResultHistoryFragment)getSupportFragmentManager().findFragmentById(R.id.resulthistory_fragment);
                        resultHistoryFragment.setResults((ArrayList<HistoryEntry>)emptyHistoryEntries);
                    }
                });
            }
        });
        dialog.show();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Id 0 is the value matched by the case in onOptionsItemSelected.
        menu.add(Menu.NONE, 0, Menu.NONE, Messages.getMessage("resultHistory.reset"));
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case 0:
                confirmResultHistoryReset();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    /**
     * The suppression covers the unchecked cast of the serializable intent extra to
     * ArrayList<HistoryEntry>.
     */
    @SuppressWarnings("unchecked")
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(io.monsterx.R.layout.notification_action);
        // The history list closes this screen once a picked entry is loaded.
        CalcUtils.setFallbackActivity(this);

        // Only a fresh start builds and fills the fragment; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            ResultHistoryFragment resultHistoryFragment = ResultHistoryFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.resulthistory_fragment, resultHistoryFragment);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.commit();

            Intent intent = getIntent();
            try {
                // The extra is read as a Serializable and cast without a check; when the intent
                // lacks rhd.resultHistory, setResults receives null.
                ArrayList<HistoryEntry> historyEntries = 
                    (ArrayList<HistoryEntry>)intent.getSerializableExtra("rhd.resultHistory");
                resultHistoryFragment.setResults(historyEntries);
            } catch (StackOverflowError ex) {
                // The history is left out when it can't be read
            }
            // Enum valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException when the extra is absent. The launching intent must therefore
            // carry rhd.fseMode and rhd.nBase holding exact constant names.
            DisplayFormat fseMode = DisplayFormat.valueOf(intent.getStringExtra("rhd.fseMode"));
            resultHistoryFragment.setFseMode(fseMode);
            Radix nBase = Radix.valueOf(intent.getStringExtra("rhd.nBase"));
            resultHistoryFragment.setNumberBase(nBase);

            CalcUtils.applyFullscreen(getWindow());
        }
    }

}
