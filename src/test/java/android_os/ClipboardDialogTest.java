package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Main menu, Clipboard: copy formatted or raw, paste as decimal or in the current base. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClipboardDialogTest {

  @Test
  public void copyAndPaste() {
    CalculatorScreen screen = CalculatorScreen.start().press("DIGIT_2 DIVISION DIGIT_3 RESULT");
    assertEquals("0.(6)", option(screen, 0));
    assertEquals("0.6666666666666666666666666666666667", option(screen, 1));
    setClip(screen, "12.5");
    option(screen, 2);
    assertEquals("12.5", screen.display());
    setClip(screen, "FF");
    option(screen.press("BASE_HEX"), 3);
    assertEquals("FF", screen.display());
    assertEquals(255, screen.calculator().getCurrentResult().getConstant().intValue());
  }

  /** Text that is no number: the paste rows show the error, and a tap neither pastes nor closes. */
  @Test
  public void pasteErrorForTextThatIsNoNumber() {
    CalculatorScreen screen = CalculatorScreen.start().press("DIGIT_7");
    setClip(screen, "seven");
    option(screen, 2);
    assertNotNull(screen.dialog("clipboardDialog"));
    assertFalse(CalculatorScreen.list(screen.dialog("clipboardDialog").getWindow().getDecorView()).getAdapter().isEnabled(2));
    assertEquals("7", screen.display());
  }

  /** Opens the dialog from the main menu, taps the option's row; returns the clipboard's text. */
  private static String option(CalculatorScreen screen, int row) {
    View window = screen.menu("menu.clipboard").dialog("clipboardDialog").getWindow().getDecorView();
    CalculatorScreen.tapRow(window, row);
    ClipData clip = clipboard(screen).getPrimaryClip();
    return clip == null ? null : clip.getItemAt(0).getText().toString();
  }

  private static void setClip(CalculatorScreen screen, String text) {
    clipboard(screen).setPrimaryClip(ClipData.newPlainText("test", text));
  }

  private static ClipboardManager clipboard(CalculatorScreen screen) {
    return (ClipboardManager) screen.activity.getSystemService("clipboard");
  }
}
