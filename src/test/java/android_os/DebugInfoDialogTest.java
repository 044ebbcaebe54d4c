/*
 * Drives the debug report by long presses: CHAR_LEFT, then CHAR_RIGHT, then CHANGE_EXPR or CLEAR
 * opens the debugInfo dialog, whose text lists the version, distribution and layout. The first
 * test also sends the report through the dialog's neutral button as a mailto intent. The second
 * shows that a wrong key breaks the sequence while repeated left presses do not. Both begin with a
 * BACKSPACE long press so each sequence starts from nothing.
 */
package android_os;

import static android_os.AboutDialogTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The debug report from its key sequence (long presses ◀, ▶, then C or EXPR) and its Send. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class DebugInfoDialogTest {

  @Test
  public void keySequenceShowsTheReportAndSendMailsIt() {
    // Any other key first ends a sequence that an earlier run left half done.
    CalculatorScreen screen = CalculatorScreen.start().longPress(Operator.BACKSPACE);
    screen.longPress(Operator.CHAR_LEFT).longPress(Operator.CHAR_RIGHT).longPress(Operator.CHANGE_EXPR);
    AlertDialog dialog = screen.dialog("debugInfo");
    String report = texts(dialog).toString();
    assertTrue(report, report.contains("Version: " + AppConfig.getVersion()));
    assertTrue(report, report.contains("Distribution: FREE"));
    assertTrue(report, report.contains("Layout: EXPANDED"));

    // The neutral button is Send; idle lets the posted work run before the started activity is
    // read.
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    CalculatorScreen.idle();
    Intent mail = shadowOf(screen.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto", mail.getData().getScheme());
    // The address comes from the debug.mailto message, and the mail body carries the same report
    // text.
    assertEquals(Messages.getMessage("debug.mailto"), mail.getData().getSchemeSpecificPart());
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Distribution: FREE"));
    // Exactly one activity is started, and sending also closes the dialog.
    assertNull(shadowOf(screen.activity).getNextStartedActivity());
    assertFalse(dialog.isShowing());
  }

  @Test
  public void aWrongKeyEndsTheSequenceAndRepeatedLeftKeysDoNot() {
    CalculatorScreen screen = CalculatorScreen.start().longPress(Operator.BACKSPACE);
    // BACKSPACE after the right arrow breaks the sequence, so the CHANGE_EXPR that follows opens
    // nothing.
    screen.longPress(Operator.CHAR_LEFT).longPress(Operator.CHAR_RIGHT).longPress(Operator.BACKSPACE);
    screen.longPress(Operator.CHANGE_EXPR);
    assertNull(screen.dialog("debugInfo"));
    // Two left presses in a row keep the sequence going, and CLEAR ends it just as CHANGE_EXPR
    // does.
    screen.longPress(Operator.CHAR_LEFT).longPress(Operator.CHAR_LEFT).longPress(Operator.CHAR_RIGHT);
    screen.longPress(Operator.CLEAR);
    assertTrue(screen.dialog("debugInfo").isShowing());
  }
}
