/*
 * Drives a started CalculatorScreen with space-separated key names and checks base switching,
 * digit entry in each base, AND and SHL, and the two's complement display of negatives. Presses in
 * one test build on the state left by the previous ones, so each assertion reads the display after
 * a chain of keys. keys gathers the commands of the buttons on screen, so the tests can see which
 * keys a base adds or enables.
 */
package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Number bases and bitwise logic on the phone's split keypad (bases as 2ndF of the operator
 * keys, the programmer pad with A-F and the logic keys in the other bases).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NumberBaseTest {

  @Test
  public void hexAndLogicAndShift() {
    CalculatorScreen screen = CalculatorScreen.start();
    // The decimal 255 is converted when the base changes: 15 × 16 + 15 gives FF.
    assertEquals("FF", screen.press("DIGIT_2 DIGIT_5 DIGIT_5 BASE_HEX").display());
    // F0 AND 3C is 11110000 & 00111100, which is 00110000, or 30 in hex.
    assertEquals("30", screen.press("CLEAR DIGIT_F DIGIT_0 AND DIGIT_3 DIGIT_C RESULT").display());
    // Binary 1011 (11) shifted left once is 10110 (22); SHL acts on the entry without RESULT.
    assertEquals("10110", screen.press("BASE_BIN CLEAR DIGIT_1 DIGIT_0 DIGIT_1 DIGIT_1 SHL").display());
  }

  @Test
  public void conversionsKeepTheValue() {
    CalculatorScreen screen = CalculatorScreen.start();
    // The decimal 100 is entered once and the following presses only change the base, so every
    // assertion sees the same value: 1·64 + 4·8 + 4 in octal, 64 + 32 + 4 in binary, and 6·16 + 4
    // in hex.
    screen.press("DIGIT_1 DIGIT_0 DIGIT_0");
    assertEquals("144", screen.press("BASE_OCT").display());
    assertEquals("1100100", screen.press("BASE_BIN").display());
    assertEquals("64", screen.press("BASE_HEX").display());
    assertEquals("100", screen.press("BASE_DEC").display());
  }

  @Test
  public void negativesAreTwosComplementsOfTheWordSize() {
    CalculatorScreen screen = CalculatorScreen.start();
    // BIN has 16 digits (16 bits), OCT 16 digits (48 bits), HEX 16 digits (64 bits) by default.
    assertEquals("1111111111111110", screen.press("BASE_BIN DIGIT_1 SUBTRACTION DIGIT_1 DIGIT_1 RESULT").display());
    // The -2 from the binary subtraction is kept; in 48 bits it is all ones but the last bit,
    // which gives fifteen 7s followed by a 6.
    assertEquals("7777777777777776", screen.press("BASE_OCT").display());
    assertEquals("FFFFFFFFFFFFFFFE", screen.press("BASE_HEX").display());
    // Back in decimal the signed value returns, so changing the base keeps the sign.
    assertEquals("-2", screen.press("BASE_DEC").display());
    // 1011 SHL gives 0000000000010110; NOT flips all 16 bits, which gives 1111111111101001.
    assertEquals("1111111111101001", screen.press("BASE_BIN CLEAR DIGIT_1 DIGIT_0 DIGIT_1 DIGIT_1 SHL NOT").display());
  }

  @Test
  public void eachBaseEnablesItsDigitsAndKeys() {
    CalculatorScreen screen = CalculatorScreen.start();
    // In the starting decimal base the A-F keys are not among the buttons, and AND is disabled.
    assertFalse(keys(screen).contains(Operator.DIGIT_A));
    assertFalse(screen.calculator().isEnabled(Operator.AND));

    screen.press("BASE_BIN");
    // Binary brings the programmer pad with A-F and the logic keys, but it accepts only its own
    // digits: of 1 2 9 A, only 1 is kept.
    assertTrue(keys(screen).contains(Operator.DIGIT_A) && keys(screen).contains(Operator.AND));
    assertEquals("1", screen.press("DIGIT_1 DIGIT_2 DIGIT_9 DIGIT_A").display());
    assertFalse(screen.calculator().isEnabled(Operator.SIN) || screen.calculator().isEnabled(Operator.DECIMAL_POINT));

    // Octal drops 8 and F and leaves 17; hex accepts both 9 and F.
    assertEquals("17", screen.press("BASE_OCT CLEAR DIGIT_1 DIGIT_7 DIGIT_8 DIGIT_F").display());
    assertEquals("9F", screen.press("BASE_HEX CLEAR DIGIT_9 DIGIT_F").display());
  }

  /**
   * Called again after each base switch because the set of buttons changes; the set only answers
   * membership.
   */
  private static Set<Operator> keys(CalculatorScreen screen) {
    Set<Operator> keys = new HashSet<>();
    for (CalcButton button : screen.buttons()) {
      keys.add(button.getCommand());
    }
    return keys;
  }
}
