/*
 * Drives the DRG key and its second function on the phone keypad. Results are read from the
 * display text, and the unit indicators from the labels the display draws. Most cases use a value
 * whose sine or inverse sine is exact in only one unit, so the result shows which unit is in
 * effect: sin 90 is 1 in DEG, sin(pi/2) in RAD and sin 100 in GRAD.
 */
package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The angle unit (DRG key) and its indicator; the angle-conversion menu (second function of DRG).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AngleUnitTest {

  @Test
  public void drgCyclesTheUnitAndItsIndicator() {
    CalculatorScreen screen = CalculatorScreen.start();
    // A fresh start works in degrees.
    assertEquals("1", screen.press("DIGIT_9 DIGIT_0 SIN").display());
    assertTrue(screen.labels().contains("DEG"));
    // Each DRG press moves on one unit: DEG to RAD here, then RAD to GRAD, then GRAD back to DEG
    // at the end of the test.
    screen.press("CLEAR DRG");
    assertTrue(screen.labels().contains("RAD"));
    assertFalse(screen.labels().contains("DEG"));
    assertEquals("1", screen.press("OPENING_BRACE PI DIVISION DIGIT_2 CLOSING_BRACE SIN").display());
    screen.press("CLEAR DRG");
    assertTrue(screen.labels().contains("GRAD"));
    // In GRAD a right angle is 100, so sin 100 is 1.
    assertEquals("1", screen.press("DIGIT_1 DIGIT_0 DIGIT_0 SIN").display());
    assertEquals(AngleUnit.DEG, screen.press("DRG").calculator().getState().getAngleMode());
  }

  @Test
  public void inverseFunctionsAnswerInTheUnitAndTan90IsAnError() {
    CalculatorScreen screen = CalculatorScreen.start();
    assertEquals("90", screen.press("DIGIT_1 ASIN").display());
    // In RAD, asin 1 is pi/2, shown as the display rounds it.
    assertEquals("1.5707963267949", screen.press("CLEAR DRG DIGIT_1 ASIN").display());
    // From RAD, two DRG presses lead through GRAD back to DEG, so this is tan 90 in degrees. The
    // null display text marks the error, and the error message appears among the drawn labels.
    assertNull(screen.press("CLEAR DRG DRG DIGIT_9 DIGIT_0 TAN").display());
    assertTrue(screen.labels().contains("Error: Argument out of range"));
  }

  @Test
  public void conversionMenuConvertsTheValueAndSwitchesTheUnit() throws Exception {
    CalculatorScreen screen = CalculatorScreen.start();
    // In DEG the menu's first option converts degrees to radians: 180 becomes pi, and the unit
    // switches to RAD.
    assertEquals(Messages.getMessage("auMenu.degToRad"), screen.press("DIGIT_1 DIGIT_8 DIGIT_0 TO_DRG").option(0));
    assertEquals("3.14159265358979", screen.display());
    assertTrue(screen.labels().contains("RAD"));
  }

  @Test
  public void conversionMenuListsTheCurrentUnitFirstAndKeepsThePendingOperation() throws Exception {
    CalculatorScreen screen = CalculatorScreen.start();
    // After DRG the unit is RAD, and the radian conversion comes first: pi becomes 180, and the
    // unit becomes DEG.
    assertEquals(Messages.getMessage("auMenu.radToDeg"), screen.press("DRG PI TO_DRG").option(0));
    assertEquals("180", screen.display());
    assertEquals(AngleUnit.DEG, screen.calculator().getState().getAngleMode());
    // Option 1 in DEG converts degrees to grads. 180 becomes 200 and replaces the entry while "2
    // +" stays pending, so RESULT gives 202.
    assertEquals(Messages.getMessage("auMenu.degToGrad"), screen.press("CLEAR DIGIT_2 ADDITION DIGIT_1 DIGIT_8 DIGIT_0 TO_DRG").option(1));
    assertEquals("202", screen.press("RESULT").display());
  }

  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
  public void expandedKeypadHasUnitKeysAndDirectConversions() {
    CalculatorScreen screen = CalculatorScreen.start();
    assertEquals("1", screen.press("RAD OPENING_BRACE PI DIVISION DIGIT_2 CLOSING_BRACE SIN").display());
    for (CalcButton key : screen.buttons()) {
      if (key.getCommand() == Operator.DEG || key.getCommand() == Operator.RAD) {
        // After the RAD key, the RAD key is checked and the DEG key is not.
        assertEquals(key.getCommand() == Operator.RAD, key.isChecked());
      }
    }
    // TO_GRAD turns pi radians into 200 grads and switches the unit to GRAD.
    assertEquals("200", screen.press("CLEAR PI TO_GRAD").display());
    assertEquals(AngleUnit.GRAD, screen.calculator().getState().getAngleMode());
  }
}
