package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SI-prefix exponent entry (2ndF of EXP). Only the debug keypads carry EXPONENT_SI
 * (ScientificButtonLayout.complexLayout, AppConfig.isDebugEnabled()), so this runs a debug build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SiPrefixTest {

  @After
  public void releaseBuild() {
    AppConfig.setDebugEnabled(false);
  }

  @Test
  public void kiloMultipliesByAThousand() throws Exception {
    AppConfig.setDebugEnabled(true);
    CalculatorScreen screen = CalculatorScreen.start();
    assertTrue(screen.press("DIGIT_5 EXPONENT_SI").option(8).contains(Messages.getMessage("siPrefix.kilo.name")));
    assertEquals("5000", screen.press("RESULT").display());
  }

  @Test
  public void exponentKeyDropsThePrefixFromTheResult() throws Exception {
    AppConfig.setDebugEnabled(true);
    CalculatorScreen screen = ExpressionModeTest.expressionMode(false);
    screen.press("DIGIT_5 EXPONENT_SI").option(8); // 5k
    assertEquals("5", screen.press("EXPONENT RESULT").display()); // EXP replaces the prefix: 5 × 10^0
  }
}
