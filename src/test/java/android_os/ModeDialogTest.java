/*
 * Uses the Mode dialog from the main menu to switch the calculator class and number kind, then
 * proves each switch with a calculation. Options are found and confirmed with ViewModeTest's
 * option and ok helpers. The first test goes to Expression with complex numbers and then to RPN.
 * The second shows that complex is enabled only with Expression and that Cancel keeps Classic.
 */
package android_os;

import static android_os.ViewModeTest.ok;
import static android_os.ViewModeTest.option;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Mode dialog (main menu) chooses Classic / Expression / RPN and real / complex numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ModeDialogTest {

  @Test
  public void modeDialogSwitchesInputMethodAndNumbers() {
    CalculatorScreen screen = CalculatorScreen.start();
    AlertDialog dialog = screen.menu("menu.mode").dialog("modeDialog");
    option(dialog, "mode.expression").setChecked(true);
    option(dialog, "mode.complex").setChecked(true);
    ok(dialog);
    assertTrue(screen.calculator() instanceof CalcController);
    // Expression mode turns the settings cache on; RPN below turns it off again.
    assertTrue(Settings.getInstance().isCacheEnabled());
    assertEquals("5", screen.press("DIGIT_2 ADDITION DIGIT_3 RESULT").display());

    dialog = screen.menu("menu.mode").dialog("modeDialog");
    option(dialog, "mode.rpn").setChecked(true);
    ok(dialog);
    assertTrue(screen.calculator() instanceof RpnCalculator);
    assertFalse(Settings.getInstance().isCacheEnabled());
    assertEquals(InputMode.RPN, screen.activity.getAppSettings().getCalculatorMode());
    // In RPN, ENTER pushes 3, 4 is typed, and ADDITION adds them at once to 7 with no RESULT key.
    assertEquals("7", screen.press("DIGIT_3 ENTER DIGIT_4 ADDITION").display());
  }

  @Test
  public void complexIsOfferedOnlyWithExpressionsAndCancelKeepsTheMode() {
    CalculatorScreen screen = CalculatorScreen.start();
    AlertDialog dialog = screen.menu("menu.mode").dialog("modeDialog");
    assertTrue(option(dialog, "mode.classic").isChecked());
    CompoundButton complex = option(dialog, "mode.complex");
    // Complex starts disabled under Classic; checking Expression enables it, and choosing RPN
    // disables it again and falls back to real even though complex was checked.
    assertFalse(complex.isEnabled());
    option(dialog, "mode.expression").setChecked(true);
    complex.setChecked(true);
    option(dialog, "mode.rpn").setChecked(true);
    assertFalse(complex.isEnabled());
    assertTrue(option(dialog, "mode.real").isChecked());

    // Cancel closes the dialog and drops every choice made in it, leaving the Classic calculator
    // and the portrait display.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    CalculatorScreen.idle();
    assertFalse(dialog.isShowing());
    assertTrue(screen.calculator() instanceof ClassicCalculator);
    assertEquals(ScreenLayout.PORTRAIT, Settings.getInstance().getDisplayMode());
  }
}
