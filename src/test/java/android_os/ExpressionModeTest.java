package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Expression mode (editable formula, cursor keys, live result) and the rules of its core: the
 * expression tree's precedence, editing at the cursor, live recalculation, errors. On the Expanded
 * keypad (large landscape screen), which has the cursor keys and the result-format key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressionModeTest {

  /** Starts the app and turns the expression view (and complex numbers) on in the View-mode dialog. */
  static CalculatorScreen expressionMode(boolean complex) {
    CalculatorScreen screen = CalculatorScreen.start();
    AlertDialog dialog = screen.menu("menu.viewMode").dialog("viewModeDialog");
    ViewModeTest.option(dialog, "viewMode.expressionView").setChecked(true);
    ViewModeTest.option(dialog, "viewMode.complexNumbers").setChecked(complex);
    ViewModeTest.ok(dialog);
    assertEquals(InputMode.EXPRESSION, screen.calculator().getInputMode());
    return screen;
  }

  private static String expression(CalculatorScreen screen) {
    return screen.calculator().getState().getMemory().getExpression().toString();
  }

  @Test
  public void sumAndExactSineOfThirtyDegrees() throws Exception {
    CalculatorScreen screen = expressionMode(false);
    assertEquals("5", screen.press("DIGIT_2 ADDITION DIGIT_3 RESULT").display());
    assertEquals("0.5", screen.press("CLEAR SIN DIGIT_3 DIGIT_0 RESULT").display());
    assertTrue(screen.press("CHANGE_EXPR").option(1).startsWith(Messages.getMessage("rfMenu.expression", 40, "")));
    assertEquals("1 / 2", screen.shown());
  }

  @Test
  public void treeKeepsPrecedenceAndBrackets() {
    CalculatorScreen screen = expressionMode(false);
    assertEquals("18", screen.press("DIGIT_2 MULTIPLICATION DIGIT_3 POWY DIGIT_2 RESULT").display());
    assertEquals("BinarySequence(Number(2),MULTIPLICATION,Function(POWY,Number(3),Number(2)))", expression(screen));
    screen.press("CLEAR OPENING_BRACE DIGIT_2 ADDITION DIGIT_3 CLOSING_BRACE MULTIPLICATION DIGIT_4 RESULT");
    assertEquals("20", screen.display());
  }

  @Test
  public void cursorKeysAndBackspaceEditTheFormulaWithLiveResult() {
    CalculatorScreen screen = expressionMode(false);
    assertNull(screen.press("DIGIT_2 ADDITION").display()); // incomplete: no result yet
    assertEquals("14", screen.press("DIGIT_3 MULTIPLICATION DIGIT_4").display());
    screen.press("CHAR_LEFT CHAR_LEFT CHAR_LEFT"); // cursor before the 3
    assertEquals("92", screen.press("BACKSPACE").display()); // the + goes: 23 × 4
    assertEquals("-10", screen.press("SUBTRACTION").display()); // 2 − 3 × 4
    assertEquals("BinarySequence(Number(2),SUBTRACTION,Number(3),MULTIPLICATION,Number(4))",
        expression(screen.press("RESULT")));
    assertEquals(1, screen.calculator().getState().getHistory().size()); // stored at '=' only
    assertEquals("7", screen.press("DIGIT_7").display()); // a digit after = starts a new formula
  }

  @Test
  public void invalidFormulaAndDivisionByZeroShowTheirErrors() {
    CalculatorScreen screen = expressionMode(false);
    assertNull(screen.press("DIGIT_1 DIVISION DIGIT_0 RESULT").display());
    assertTrue(String.join(" ", screen.labels()).contains(Messages.getMessage("error.division_by_zero")));
    assertEquals("0", screen.press("CLEAR").display());
    assertNull(screen.press("OPENING_BRACE DIGIT_1 ADDITION RESULT").display());
    assertTrue(String.join(" ", screen.labels()).contains(Messages.getMessage("error.incomplete_expression")));
  }
}
