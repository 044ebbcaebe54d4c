/*
 * Checks that a result can be shown as a fraction, a mixed number or degrees/minutes/seconds,
 * first through their own keys on the phone and then through the Expression-mode result-format
 * menu that CHANGE_EXPR opens on a tablet layout. shown() returns the formatted text, while
 * display() keeps the decimal value.
 */
package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Results as fraction, mixed number, degrees/minutes/seconds and exact value. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResultFormatTest {

  @Test
  public void fractionMixedNumberAndDmsKeys() {
    CalculatorScreen screen = CalculatorScreen.start();
    // .75 is entered without a leading zero and reduces to 3 / 4.
    assertEquals("3 / 4", screen.press("DECIMAL_POINT DIGIT_7 DIGIT_5 RESULT FRACTION").shown());
    assertEquals("1 + 1 / 2", screen.press("CLEAR DIGIT_1 DECIMAL_POINT DIGIT_5 RESULT MIXED_NUMBER").shown());
    // 30.5 degrees: 0.5 × 60 gives 30 minutes and 0 seconds.
    assertEquals("30°30´0´´", screen.press("CLEAR DIGIT_3 DIGIT_0 DECIMAL_POINT DIGIT_5 RESULT DMS").shown());
    // DMS changes only the shown text; the display still holds the decimal 30.5.
    assertEquals("30.5", screen.display());
  }

  /** The result-format menu of Expression mode: each choice shows the value as its preview did. */
  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
  public void resultFormatMenu() throws Exception {
    CalculatorScreen screen = ExpressionModeTest.expressionMode(false);
    screen.press("DIGIT_1 DIVISION DIGIT_3 RESULT CHANGE_EXPR");
    // Option 1 is the exact form; its text embeds the preview expression, FRACTION of 1 and 3 in
    // DEC.
    assertEquals("Exact<tab:40><expr:DEC,Function(FRACTION,Number(1),Number(3))>", screen.option(1));
    assertEquals("1 / 3", screen.shown());
    // 4 / 3 makes the mixed number (1 + 1 / 3) and the DMS form differ from the fraction: a third
    // of a degree is 20 minutes.
    assertEquals("4 / 3", screen.press("CLEAR DIGIT_4 DIVISION DIGIT_3 RESULT").shown());
    assertTrue(screen.press("CHANGE_EXPR").option(2).startsWith(Messages.getMessage("rfMenu.mixedNumber", 40, "")));
    assertEquals("1 + 1 / 3", screen.shown());
    assertTrue(screen.press("CHANGE_EXPR").option(3).startsWith(Messages.getMessage("rfMenu.dms", 40, "")));
    assertEquals("1°20´0´´", screen.shown());
    // Option 0 goes back to the decimal form, shown with all 34 decimal places.
    screen.press("CHANGE_EXPR").option(0);
    assertEquals("1.3333333333333333333333333333333333", screen.display());
  }
}
