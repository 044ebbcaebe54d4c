/*
 * Checks what survives leaving the calculator: the value, memory, input mode and angle unit across
 * a restart, and the state saved by OFF before it exits. It also checks how start treats a state
 * file that is newer, older or has no body. The file tests write the state file with
 * writeStateFile before starting a new screen, so that start reads it.
 */
package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The state kept across a restart and by OFF; the state file's version and error rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StateKeepingTest {

  @Test
  public void valueMemoryModeAndAngleSurviveARestart() {
    CalculatorScreen screen = RpnModeTest.chooseMode(CalculatorScreen.start(), "RPN");
    // One DRG press leaves the angle unit at RAD, 8 M_IN stores 8, and 123 stays as the entry when
    // the restart happens.
    screen = screen.press("DRG DIGIT_8 M_IN DIGIT_1 DIGIT_2 DIGIT_3").restart();

    assertEquals("123", screen.display());
    assertEquals(InputMode.RPN, screen.calculator().getInputMode());
    assertEquals(AngleUnit.RAD, screen.calculator().getState().getAngleMode());
    // the M indicator
    assertNotNull(screen.calculator().getState().getMainRegister().expression);
    // Recalling memory after the restart gives the stored 8.
    assertEquals("8", screen.press("M_RECALL").display());
  }

  @SuppressWarnings("removal")
  @Test
  public void offSavesTheStateAndExits() {
    CalculatorScreen screen = CalculatorScreen.start().press("DIGIT_4 DIGIT_2");
    // The previous security manager is kept so that finally can put it back for the tests that
    // follow.
    SecurityManager previous = System.getSecurityManager();
    // Allows every permission check but turns System.exit into a SecurityException carrying the
    // status, so OFF's exit can be seen without ending the test JVM.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission permission) {
      }

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      screen.press("OFF");
      fail("OFF did not exit");
    } catch (SecurityException expected) {
      assertEquals("exit 0", expected.getMessage());
    } finally {
      System.setSecurityManager(previous);
    }
    // A new start shows 42, so OFF saved the state before exiting with status 0.
    assertEquals("42", CalculatorScreen.start().display());
  }

  @Test
  public void aFileOfANewerVersionIsRefusedWithItsErrorAnOlderOneSilently() throws IOException {
    // A major version of 99 is refused: start shows 0, and the dialog's message names the version
    // as 99.0.
    writeStateFile(99);
    assertEquals("0", CalculatorScreen.start().display());
    String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    assertTrue(message, message.contains(Messages.getMessage("io.newerStateVersionError", "99.0")));

    // Version 21 starts at 0 without any dialog; the reset clears the earlier dialog so that the
    // null check is meaningful.
    writeStateFile(21);
    ShadowAlertDialog.reset();
    assertEquals("0", CalculatorScreen.start().display());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void aBrokenFileFallsBackToTheStartStateWithItsError() throws IOException {
    // The current major version passes the check, but the file has no state after its header, so
    // start shows the restore error and keeps the start state, which still takes input.
    writeStateFile(Messages.version.major);
    CalculatorScreen screen = CalculatorScreen.start();
    assertEquals("0", screen.display());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertTrue(shadowOf(dialog).getMessage().toString().startsWith(Messages.getMessage("io.restoreError")));
    assertEquals("7", screen.press("DIGIT_7").display());
  }

  /** A state file that has its header and version but no state. */
  private static void writeStateFile(int major) throws IOException {
    // Through an ObjectOutputStream, writes to the private file a UTF header, then the major
    // version and two zero ints, and nothing more; MODE_PRIVATE replaces any earlier file.
    try (ObjectOutputStream out = new ObjectOutputStream(
        RuntimeEnvironment.getApplication().openFileOutput("SyreDex_state.cfg", Context.MODE_PRIVATE))) {
      out.writeUTF("SyreDex State File ");
      out.writeInt(major);
      out.writeInt(0);
      out.writeInt(0);
    }
  }
}
