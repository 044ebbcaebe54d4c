/*
 * Walks one sequence: STORE opens MemoryActivity, where a tap stores 42 into a register; RECALL
 * brings it back; then the screen's first menu item, confirmed in an alert, resets the registers.
 * Each key press opens a new MemoryActivity, so it is fetched again through started.
 */
package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import cz.syredex.view.memory.MemoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** STO and RCL open the memory screen (M and registers 0-9); a row stores or recalls; Reset. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MemoryScreenTest {

  @Test
  public void storeRecallAndReset() {
    CalculatorScreen screen = CalculatorScreen.start().press("DIGIT_4 DIGIT_2 STORE");
    MemoryActivity memory = screen.started(MemoryActivity.class).get();
    View window = memory.getWindow().getDecorView();
    // Eleven rows, M and then registers 0-9, so row 4 is register 3.
    assertEquals(11, CalculatorScreen.list(window).getCount());
    CalculatorScreen.tapRow(window, 4);
    // Tapping a row finishes the memory screen after storing.
    assertTrue(memory.isFinishing());

    screen.press("CLEAR RECALL");
    memory = screen.started(MemoryActivity.class).get();
    CalculatorScreen.tapRow(memory.getWindow().getDecorView(), 4);
    assertEquals("42", screen.display());

    memory = screen.press("RECALL").started(MemoryActivity.class).get();
    // Menu item 0 asks for confirmation, and the alert's positive button performs the reset.
    shadowOf(memory).clickMenuItem(0);
    CalculatorScreen.idle();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    CalculatorScreen.idle();
    // After the reset, the same register recalls 0.
    CalculatorScreen.tapRow(memory.getWindow().getDecorView(), 4);
    assertEquals("0", screen.display());
  }
}
