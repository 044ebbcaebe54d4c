package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.syredex.view.memory.MemoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The memory keys M+, M-, X->M (M_IN) and MR on the main screen with the M indicator, and STO /
 * RCL, which open the memory screen to choose register 0-9.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MemoryKeysTest {

  @Test
  public void memoryKeysRegistersAndTheirIndicators() {
    CalculatorScreen screen = CalculatorScreen.start();
    assertFalse(screen.labels().contains("M"));
    assertEquals("8", screen.press("DIGIT_5 M_IN DIGIT_3 M_PLUS M_RECALL").display());
    assertTrue(screen.labels().contains("M"));
    pickRegister(screen.press("CLEAR DIGIT_4 DIGIT_2 STORE"), 3);
    // storing ends the entry, as X->M does
    assertEquals("1", screen.press("DIGIT_1").display());
    assertTrue(screen.labels().contains("3"));
    pickRegister(screen.press("CLEAR RECALL"), 3);
    assertEquals("42", screen.display());
  }

  @Test
  public void emptyMemoryCountsAsZeroAndMemoryTakesTheEntry() {
    CalculatorScreen screen = CalculatorScreen.start();
    assertEquals("0", screen.press("DIGIT_7 M_RECALL").display());
    assertEquals("-3", screen.press("DIGIT_3 M_MINUS M_RECALL").display());
    // within an operation the typed operand is added; MR then gives the next operand
    assertEquals("5", screen.press("CLEAR DIGIT_2 M_IN ADDITION DIGIT_3 M_PLUS M_RECALL").display());
    assertEquals("7", screen.press("RESULT").display());
  }

  @Test
  public void memoryKeysDoNothingWhileAnErrorIsShown() {
    CalculatorScreen screen = CalculatorScreen.start();
    assertNull(screen.press("DIGIT_5 M_IN DIGIT_1 DIVISION DIGIT_0 RESULT M_PLUS M_RECALL").display());
    assertEquals("5", screen.press("CLEAR M_RECALL").display());
  }

  /** The memory screen that the key opened: a tap on the row of register n (row 0 is M). */
  private static void pickRegister(CalculatorScreen screen, int register) {
    MemoryActivity memory = screen.started(MemoryActivity.class).get();
    CalculatorScreen.tapRow(memory.getWindow().getDecorView(), register + 1);
    assertTrue(memory.isFinishing());
  }
}
