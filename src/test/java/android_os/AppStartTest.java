/*
 * Starts the activity on a phone-sized screen and checks three things: the keypad shows digit and
 * result keys, the display panel is shown with 0, and one sum gives its result.
 */
package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: the activity comes up with its keypad and display, and keys give results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

  @Test
  public void startsWithKeypadAndDisplayAndCalculates() {
    CalculatorScreen screen = CalculatorScreen.start();
    Set<Operator> keys = new HashSet<>();
    for (CalcButton button : screen.buttons()) {
      keys.add(button.getCommand());
    }
    // Keys are matched by command, not by position, so the check holds for any arrangement of the
    // phone keypad.
    assertTrue(keys.contains(Operator.DIGIT_0) && keys.contains(Operator.DIGIT_9) && keys.contains(Operator.RESULT));
    assertTrue(screen.activity.getCalculatorView().getDisplayPanel().isShown());
    assertEquals("0", screen.display());

    assertEquals("15", screen.press("DIGIT_1 DIGIT_2 ADDITION DIGIT_3 RESULT").display());
  }
}
