/*
 * Checks number notation through the FSE key's option list on the phone and through the separate
 * notation keys of the Expanded keypad. Each test computes a result first, then reads what the
 * display shows after each change of notation.
 */
package android_os;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Notation NORM / FIX / SCI / ENG / ENG-SI. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotationTest {

  @Test
  public void notationMenu() throws Exception {
    CalculatorScreen screen = CalculatorScreen.start();
    screen.press("DIGIT_1 DIGIT_2 DIGIT_3 DIGIT_4 DIGIT_5 RESULT FSE");
    // Option 2 is Scientific; its label holds a tab and a preview of 12345 as 1.2345 with exponent
    // 4.
    assertEquals("Scientific<tab:30><expr:DEC,Number(1.2345,4)>", screen.option(2));
    assertEquals("1.2345 x 10^4", screen.shown());
    // FIX with 6 digits rounds 2/3 = 0.6666… to 0.666667.
    screen.press("FSE").option(1); // FIX, 6 digits
    assertEquals("0.666667", screen.press("CLEAR DIGIT_2 DIVISION DIGIT_3 RESULT").display());
  }

  /** The Expanded keypad's notation keys: exponents of three, SI prefixes, back to plain. */
  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
  public void engineeringAndSiExponents() {
    CalculatorScreen screen = CalculatorScreen.start();
    screen.press("DECIMAL_POINT DIGIT_0 DIGIT_0 DIGIT_0 DIGIT_1 DIGIT_2 DIGIT_3 RESULT");
    // Engineering form keeps the exponent a multiple of three, so 0.000123 becomes 123 × 10^-6,
    // which the SI form writes as the prefix μ.
    assertEquals("123 x 10^-6", screen.press("FSE_ENG").shown());
    assertEquals("123 x 10^μ", screen.press("FSE_ENG_SI").shown());
    assertEquals("1.23 x 10^-4", screen.press("FSE_SCI").shown());
    assertEquals("0.000123", screen.press("FSE_NORM").shown());
  }
}
