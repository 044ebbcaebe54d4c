package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The physical constants dialog (CONST key): group, then constant, then its value on the display. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConstantsDialogTest {

  @Test
  public void pickedConstantGoesToTheDisplay() {
    CalculatorScreen screen = CalculatorScreen.start().press("CONST");
    AlertDialog dialog = screen.dialog("constantDialog");
    View window = dialog.getWindow().getDecorView();
    Button back = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
    assertFalse(back.isEnabled());
    CalculatorScreen.tapRow(window, 1); // Electromagnetic constants; Back returns to the groups
    back.performClick();
    assertEquals(6, CalculatorScreen.list(window).getCount());
    CalculatorScreen.tapRow(window, 0); // Universal constants
    CalculatorScreen.tapRow(window, 9); // Speed of light in vacuum
    assertEquals("299792458", screen.display());
    assertNull(screen.dialog("constantDialog"));
  }
}
