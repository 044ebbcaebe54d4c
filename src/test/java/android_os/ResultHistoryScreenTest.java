/*
 * Checks the result history: each RESULT records a value, ANSWER opens ResultHistoryActivity with
 * their list, and tapping a row puts that value back on the display and finishes the activity. The
 * activity's first menu item, once confirmed, empties the list. The second test sets the limit and
 * the duplicate handling in Settings and reads the stored values straight from the calculator
 * state through values.
 */
package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import cz.syredex.view.resulthistory.ResultHistoryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Results are recorded on evaluation; ANSWER opens their list; a tap puts one back; Reset. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResultHistoryScreenTest {

  @Test
  public void tapPutsAResultBackAndResetEmptiesTheList() {
    CalculatorScreen screen = CalculatorScreen.start()
        .press("DIGIT_2 ADDITION DIGIT_3 RESULT DIGIT_4 MULTIPLICATION DIGIT_5 RESULT ANSWER");
    ResultHistoryActivity history = screen.started(ResultHistoryActivity.class).get();
    View window = history.getWindow().getDecorView();
    // Two evaluations give two rows: 2 + 3 = 5 and 4 × 5 = 20.
    assertEquals(2, CalculatorScreen.list(window).getCount());
    // Row 0 holds the first result, 5.
    CalculatorScreen.tapRow(window, 0);
    assertEquals("5", screen.display());
    assertTrue(history.isFinishing());

    history = screen.press("ANSWER").started(ResultHistoryActivity.class).get();
    shadowOf(history).clickMenuItem(0);
    // idle lets the confirmation dialog appear before its button is clicked; the second idle lets
    // the reset reach the list.
    CalculatorScreen.idle();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    CalculatorScreen.idle();
    // After the reset the list view is gone and the state holds no entries.
    assertEquals(null, CalculatorScreen.list(history.getWindow().getDecorView()));
    assertEquals(0, screen.calculator().getState().getHistory().size());
  }

  /** "Remove duplicates" moves an equal result to the end; the limit drops the oldest. */
  @Test
  public void historyLimitAndDuplicates() {
    CalculatorScreen screen = CalculatorScreen.start();
    Settings.getInstance().setHistoryLimit(3);
    // The results are 5, 20 and 5; the equal 5 moves to the end instead of being kept twice, which
    // gives [20, 5].
    screen.press("DIGIT_2 ADDITION DIGIT_3 RESULT DIGIT_4 MULTIPLICATION DIGIT_5 RESULT DIGIT_1 ADDITION DIGIT_4 RESULT");
    assertEquals("[20, 5]", values(screen));
    Settings.getInstance().setWrapLines(false);
    // After setWrapLines(false), the 5 and 7 are kept beside the earlier 5, and the limit of 3
    // drops the oldest, 20.
    screen.press("DIGIT_5 RESULT DIGIT_7 RESULT");
    assertEquals("[5, 5, 7]", values(screen));
  }

  /**
   * Each stored constant is turned into plain text without an exponent, in stored order, so a
   * whole list compares as one string.
   */
  private static String values(CalculatorScreen screen) {
    List<String> values = new ArrayList<>();
    for (HistoryEntry entry : screen.calculator().getState().getHistory()) {
      values.add(entry.getValue().getConstant().toPlainString());
    }
    return values.toString();
  }
}
