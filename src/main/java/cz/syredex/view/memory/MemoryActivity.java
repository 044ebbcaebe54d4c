/*
 * Shows the calculator memory in a fragment and offers one options-menu item that clears it after
 * confirmation. On a fresh start, onCreate adds the memory fragment and sets its select mode from
 * the calculator singleton and its store mode from the launching intent. The reset path clears
 * part of the shared calculator state, resets the calculator and then asks the fragment to rebuild
 * its list from that state.
 */
package cz.syredex.view.memory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import android_os.BaseFragmentActivity;
import android_os.CalculatorState;
import android_os.Calculator;
import android_os.MemoryFragment;
import android_os.CalcUtils;
import android_os.Messages;

import com.calculator.freeScientific.R;

/** Calculator memory.
 */
public class MemoryActivity extends BaseFragmentActivity {

    /**
     * Both buttons are given null listeners so the positive one can be replaced later. The
     * dialog's buttons exist only once it is shown, so the real handler is attached in the show
     * listener.
     */
    private void confirmMemoryReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Messages.getMessage("title.confirmation"));
        builder.setMessage(Messages.getMessage("memoryDialog.deleteConfirm"));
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
                        // Of the three reset flags only the second is true here, while the result
                        // history screen sets the third. The state is reset before the calculator,
                        // and the list is repopulated afterwards. The cast assumes the layout
                        // holds a MemoryFragment under memory_fragment.
                        calculatorState.reset(false, true, false);
                        calculator.resetState(false, false, false);
                        ((MemoryFragment)getSupportFragmentManager().findFragmentById(R.id.memory_fragment)).populateList();
                    }
                });
            }
        });
        dialog.show();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the value onOptionsItemSelected matches; every other id goes to the
        // superclass.
        menu.add(Menu.NONE, 0, Menu.NONE, Messages.getMessage("memoryDialog.reset"));
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case 0:
                confirmMemoryReset();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(io.monsterx.R.layout.exo_simple_player_view);

        // Fragments are created only on a fresh start; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            MemoryFragment memoryFragment = MemoryFragment.newInstance();
            // Select mode is on exactly when the calculator is not in expression mode.
            memoryFragment.setSelectMode(!Calculator.getInstance().isExpressionMode());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.memory_fragment, memoryFragment);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.commit();
            // The store flag comes from the md.storeValue extra and is false when the intent lacks
            // it.
            memoryFragment.setStoreValue(getIntent().getBooleanExtra("md.storeValue", false));
            // Fullscreen is applied to this window only in the fresh-start branch, not after
            // recreation.
            CalcUtils.applyFullscreen(getWindow());
        }
    }

}
