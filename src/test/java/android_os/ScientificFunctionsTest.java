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
 * Scientific functions on the phone's keypad, reached on the key face, by long press (second
 * function) or by SHIFT (2ndF) then the key, with HYP for the hyperbolic functions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScientificFunctionsTest {

  @Test
  public void functionsSecondFunctionsAndHyp() {
    CalculatorScreen screen = CalculatorScreen.start();
    assertEquals("120", screen.press("DIGIT_5 PERMUTATION").display());
    assertEquals("1024", screen.press("CLEAR DIGIT_2 POWY DIGIT_1 DIGIT_0 RESULT").display());
    screen.press("CLEAR DIGIT_1 HYP");
    assertTrue(screen.labels().contains("HYP"));
    assertEquals("1.1752011936438", screen.press("SIN").display());
    assertFalse(screen.labels().contains("HYP"));
  }

  @Test
  public void shiftKeySelectsTheSecondFunctionOnce() {
    CalculatorScreen screen = CalculatorScreen.start();
    screen.press("DIGIT_5 SECOND_FUNCTION");
    assertTrue(screen.calculator().getDisplayState().isEntryActive());
    assertEquals("120", screen.press("DIGIT_4").display());
    assertFalse(screen.calculator().getDisplayState().isEntryActive());
    // pressed twice it is off again: sin 1 (DEG), not asin 1
    assertEquals("0.01745240643728", screen.press("CLEAR DIGIT_1 SECOND_FUNCTION SECOND_FUNCTION SIN").display());
    // HYP with SHIFT gives the inverse hyperbolic function
    assertEquals("0.88137358701954", screen.press("CLEAR DIGIT_1 HYP SECOND_FUNCTION SIN").display());
    // a key other than a trigonometric one only cancels HYP
    assertEquals("0", screen.press("CLEAR HYP DIGIT_1 SIN").display());
  }

  @Test
  public void keysActByTheirArity() {
    CalculatorScreen screen = CalculatorScreen.start();
    // nullary: the constant replaces the entry
    assertEquals("3.14159265358979", screen.press("DIGIT_7 PI").display());
    // unary: applied to the entry at once
    assertEquals("2", screen.press("CLEAR DIGIT_1 DIGIT_0 DIGIT_0 LOG10").display());
    // binary: the first operand is the root's degree / the logarithm's base
    assertEquals("2", screen.press("CLEAR DIGIT_3 ROOTY DIGIT_8 RESULT").display());
    // an odd negative degree of a negative number is real: (-8)^(1/-3)
    assertEquals("-0.5", screen.press("CLEAR DIGIT_3 NEGATION ROOTY DIGIT_8 NEGATION RESULT").display());
    assertEquals("3", screen.press("CLEAR DIGIT_2 LOGX DIGIT_8 RESULT").display());
  }

  @Test
  public void argumentsOutOfRangeShowTheirError() {
    CalculatorScreen screen = CalculatorScreen.start();
    assertNull(screen.press("DIGIT_2 NEGATION PERMUTATION").display());
    assertTrue(screen.labels().contains("Error: Argument out of range"));
    assertNull(screen.press("CLEAR DIGIT_1 DIGIT_0 DIGIT_0 DIGIT_0 PERMUTATION").display());
    assertTrue(screen.labels().contains("Error: The result is too large"));
    assertNull(screen.press("CLEAR DIGIT_0 LN").display());
    assertEquals("0.5", screen.press("CLEAR DIGIT_2 RECIPROC").display());
  }
}
