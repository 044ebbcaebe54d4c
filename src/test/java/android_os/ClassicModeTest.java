/*
 * Each test starts a fresh screen in classic mode and presses key sequences by their command
 * names. Results are read from the display text; indicators are read from the drawn labels: the
 * bracket count, REPEAT and the error message. A null display text is how the error state shows.
 * Most sequences begin with CLEAR, so that the previous case's value or pending operation does not
 * carry into the next one.
 */
package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Classic mode (the default) on the phone's keypad, and the rules of its core: precedence,
 * brackets, constant mode, percentage, sign, backspace/clear and the error state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClassicModeTest {

  @Test
  public void classicArithmetic() {
    CalculatorScreen screen = CalculatorScreen.start();
    // Multiplication binds tighter than addition: 3 × 4 = 12 is reduced first, then 2 + 12 = 14.
    assertEquals("14", screen.press("DIGIT_2 ADDITION DIGIT_3 MULTIPLICATION DIGIT_4 RESULT").display());
    // Here the percentage is 10 % of 200, which is 20, so the sum gives 220.
    assertEquals("220", screen.press("CLEAR DIGIT_2 DIGIT_0 DIGIT_0 ADDITION DIGIT_1 DIGIT_0 PERCENTAGE RESULT").display());
    assertEquals("20", screen.press("CLEAR OPENING_BRACE DIGIT_2 ADDITION DIGIT_3 CLOSING_BRACE MULTIPLICATION DIGIT_4 RESULT").display());
    // Backspace drops the last digit of the entry 123.
    assertEquals("12", screen.press("CLEAR DIGIT_1 DIGIT_2 DIGIT_3 BACKSPACE").display());
  }

  @Test
  public void precedenceReducesHigherAndEqualOperatorsFirst() {
    CalculatorScreen screen = CalculatorScreen.start();
    // When + arrives, the higher 2 × 3 is reduced first, so 6 + 4 = 10.
    assertEquals("10", screen.press("DIGIT_2 MULTIPLICATION DIGIT_3 ADDITION DIGIT_4 RESULT").display());
    // Equal operators reduce from the left: (1 − 2) − 3 = −4, not 1 − (2 − 3) = 2.
    assertEquals("-4", screen.press("DIGIT_1 SUBTRACTION DIGIT_2 SUBTRACTION DIGIT_3 RESULT").display());
    // The power binds tightest: 2³ = 8, then 8 × 2 = 16, then 2 + 16 = 18.
    assertEquals("18", screen.press("DIGIT_2 ADDITION DIGIT_2 POWY DIGIT_3 MULTIPLICATION DIGIT_2 RESULT").display());
    // a second operator key replaces the first one
    assertEquals("6", screen.press("DIGIT_2 ADDITION MULTIPLICATION DIGIT_3 RESULT").display());
  }

  @Test
  public void bracketsNestShowTheirCountAndCloseAtResult() {
    CalculatorScreen screen = CalculatorScreen.start();
    // The inner brackets give 3 and 7, and their product is 21.
    assertEquals("21", screen.press("OPENING_BRACE OPENING_BRACE DIGIT_1 ADDITION DIGIT_2 CLOSING_BRACE MULTIPLICATION"
        + " OPENING_BRACE DIGIT_3 ADDITION DIGIT_4 CLOSING_BRACE CLOSING_BRACE RESULT").display());
    screen.press("DIGIT_2 MULTIPLICATION OPENING_BRACE DIGIT_3 ADDITION DIGIT_4");
    // "(1)" is the count of brackets still open.
    assertTrue(screen.labels().contains("(1)"));
    assertEquals("14", screen.press("RESULT").display());
    // RESULT closes the open bracket: 2 × 7 = 14, and the count label goes away.
    assertFalse(screen.labels().contains("(1)"));
    // a value before an opening bracket multiplies it; a closing bracket without an opening one
    // is ignored
    assertEquals("6", screen.press("CLEAR DIGIT_2 OPENING_BRACE DIGIT_3 CLOSING_BRACE RESULT").display());
    assertEquals("3", screen.press("CLEAR CLOSING_BRACE DIGIT_3 RESULT").display());
  }

  @Test
  public void repeatedResultNeedsConstantMode() {
    CalculatorScreen screen = CalculatorScreen.start();
    // Without constant mode, a second RESULT leaves 5 as it is.
    assertEquals("5", screen.press("DIGIT_2 ADDITION DIGIT_3 RESULT RESULT").display());
    // the operator pressed twice turns constant mode on: "+ 2" is applied again to each entry
    assertEquals("7", screen.press("CLEAR DIGIT_5 ADDITION ADDITION DIGIT_2 RESULT").display());
    assertTrue(screen.labels().contains("REPEAT"));
    // In constant mode, a new entry 10 gets "+ 2" and gives 12; a bare RESULT then adds 2 again
    // and gives 14.
    assertEquals("12", screen.press("DIGIT_1 DIGIT_0 RESULT").display());
    assertEquals("14", screen.press("RESULT").display());
    // a third press turns it off again
    assertEquals("6", screen.press("CLEAR DIGIT_2 MULTIPLICATION MULTIPLICATION MULTIPLICATION DIGIT_3 RESULT").display());
    assertFalse(screen.calculator().getState().isInverse());
  }

  @Test
  public void percentageDependsOnTheOperator() {
    CalculatorScreen screen = CalculatorScreen.start();
    // After − the percentage is taken off the first value: 200 − 20 = 180.
    assertEquals("180", screen.press("DIGIT_2 DIGIT_0 DIGIT_0 SUBTRACTION DIGIT_1 DIGIT_0 PERCENTAGE").display());
    // After × it gives the share itself: 10 % of 200 is 20.
    assertEquals("20", screen.press("CLEAR DIGIT_2 DIGIT_0 DIGIT_0 MULTIPLICATION DIGIT_1 DIGIT_0 PERCENTAGE").display());
    // After ÷ it gives the first value as a percentage of the second: 50 / 200 × 100 = 25.
    assertEquals("25", screen.press("CLEAR DIGIT_5 DIGIT_0 DIVISION DIGIT_2 DIGIT_0 DIGIT_0 PERCENTAGE").display());
    // With no operator, the percentage divides the entry by 100.
    assertEquals("0.5", screen.press("CLEAR DIGIT_5 DIGIT_0 PERCENTAGE").display());
  }

  @Test
  public void signKeyNegatesEntryResultOrExponent() {
    CalculatorScreen screen = CalculatorScreen.start();
    // Two sign presses cancel each other.
    assertEquals("5", screen.press("DIGIT_5 NEGATION NEGATION").display());
    // A sign on the entry stays on it while digits follow: −5, then 3, gives −53.
    assertEquals("-53", screen.press("CLEAR DIGIT_5 NEGATION DIGIT_3").display());
    assertEquals("-5", screen.press("CLEAR DIGIT_2 ADDITION DIGIT_3 RESULT NEGATION").display());
    // After EXPONENT, the sign applies to the exponent: 1 × 10⁻³.
    assertEquals("0.001", screen.press("CLEAR DIGIT_1 EXPONENT DIGIT_3 NEGATION").display());
  }

  @Test
  public void backspaceAndClear() {
    CalculatorScreen screen = CalculatorScreen.start();
    // Two digits take three backspaces; the 7 that follows is then the whole entry.
    assertEquals("7", screen.press("DIGIT_1 DIGIT_2 BACKSPACE BACKSPACE BACKSPACE DIGIT_7").display());
    // on a result, backspace drops the whole value
    assertEquals("0", screen.press("CLEAR DIGIT_2 ADDITION DIGIT_3 RESULT BACKSPACE").display());
    // clear drops the pending operation too
    assertEquals("4", screen.press("CLEAR DIGIT_2 ADDITION DIGIT_3 CLEAR DIGIT_4 RESULT").display());
  }

  @Test
  public void heldBackspaceStopsRepeatingWhenTheTouchIsCancelled() {
    // Six digits leave room for a held repeat to remove several, so a repeat that kept going would
    // show.
    CalculatorScreen screen = CalculatorScreen.start().press("DIGIT_1 DIGIT_2 DIGIT_3 DIGIT_4 DIGIT_5 DIGIT_6");
    CalcButton backspace = screen.key(Operator.BACKSPACE);
    // The key gets a down event and a long click, as a held key does, with no up event after them.
    backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    backspace.performLongClick();
    CalculatorScreen.idle();
    // the system takes the touch away (e.g. a system gesture) while the key is held
    backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
    // Five seconds of queued main-thread work run. Only one digit goes, so the repeat stopped at
    // the cancel.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals("12345", screen.display());
  }

  @Test
  public void divisionByZeroShowsItsErrorUntilClear() {
    CalculatorScreen screen = CalculatorScreen.start();
    // The division is reduced first and fails, so the display text is null.
    assertNull(screen.press("DIGIT_2 ADDITION DIGIT_1 DIVISION DIGIT_0 RESULT").display());
    assertTrue(screen.labels().contains("Error: Division by zero"));
    // Digits and operators pressed in the error state do not leave it.
    assertNull(screen.press("DIGIT_5 ADDITION").display());
    assertEquals("5", screen.press("CLEAR DIGIT_2 ADDITION DIGIT_3 RESULT").display());
    // an error inside brackets leaves none open after clear
    assertNull(screen.press("OPENING_BRACE DIGIT_1 DIVISION DIGIT_0 CLOSING_BRACE").display());
    assertEquals("2", screen.press("CLEAR DIGIT_2 RESULT").display());
    // After the error and CLEAR, no opening bracket is left among the state's operators.
    assertEquals(0, screen.calculator().getState().countOperator(Operator.OPENING_BRACE));
  }
}
