package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Complex numbers (View mode: expression view + complex numbers) and the polar form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class ComplexNumberTest {

  @Test
  public void imaginaryUnitAndPolarForm() throws Exception {
    CalculatorScreen screen = ExpressionModeTest.expressionMode(true);
    assertEquals("-1", screen.press("I MULTIPLICATION I RESULT").display());
    assertEquals("1 + i", screen.press("CLEAR DIGIT_1 ADDITION I RESULT").display());
    // no DMS choice for a complex value: Decimal, Exact, Mixed number, Polar
    assertTrue(screen.press("CHANGE_EXPR").option(3).startsWith(Messages.getMessage("rfMenu.polar", 40, "")));
    assertEquals("1.4142135623731 \u2220 45", screen.shown());
    // a negative real in exact form (-\u221a2) lies at a half turn
    assertEquals("180", screen.press("CLEAR ARGUMENT SUBTRACTION ROOT2 DIGIT_2 RESULT").display());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void resultLineShowsTheRealPart() {
    CalculatorScreen screen = ExpressionModeTest.expressionMode(true);
    assertEquals("2 + 3i", screen.press("DIGIT_2 ADDITION DIGIT_3 MULTIPLICATION I RESULT").display());
    assertTrue(screen.labels().contains("2"));
  }
}
