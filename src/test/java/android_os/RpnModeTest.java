/*
 * Switches the calculator to RPN input through the main menu's Mode dialog and checks its stack
 * rules. ENTER pushes the entry, a binary operator combines the stack value with the entry,
 * SWAP_XY and DROP_REG rearrange the stack, and an error disables keys until CLEAR. chooseMode and
 * find are static, so other test classes use them to reach a mode and to locate views.
 */
package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** RPN mode, reached through main menu -> Mode -> RPN; its stack rules and error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RpnModeTest {

  /** Opens the main menu, its Mode item, checks the radio button with the given text and presses OK. */
  static CalculatorScreen chooseMode(CalculatorScreen screen, String mode) {
    screen.press("MENU");
    // The menu item with id 3 is performed on the popup that Robolectric recorded last; idle then
    // lets the Mode dialog show.
    ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(3, 0);
    CalculatorScreen.idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // If no radio button has exactly this text, find returns null and this line throws.
    find(dialog.getWindow().getDecorView(), RadioButton.class, mode).setChecked(true);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    CalculatorScreen.idle();
    return screen;
  }

  /** The first view of the type (with the text, unless null) in the tree. */
  static <T extends View> T find(View view, Class<T> type, String text) {
    // The text is checked after the type, and the cast to TextView holds only when the requested
    // type is a TextView whenever text is non-null.
    if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
      return type.cast(view);
    }
    // The search is depth-first over children in index order, so the first match in pre-order
    // wins.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void eightEnterTwoMinusGivesSix() {
    CalculatorScreen screen = chooseMode(CalculatorScreen.start(), "RPN");
    assertEquals(InputMode.RPN, screen.calculator().getInputMode());

    screen.press("DIGIT_8 ENTER DIGIT_2");
    StackListView.StackAdapter list = (StackListView.StackAdapter)
        find(screen.activity.getWindow().getDecorView(), StackListView.class, null).getAdapter();
    // Only the 8 is on the stack; the 2 is still the entry and is not listed.
    assertEquals(1, list.getCount());
    assertEquals(0, list.itemAt(0).getQuantity().getConstant().compareTo(BigDecimal.valueOf(8)));

    // The operator takes 8 from the stack and the entry 2: 8 - 2 = 6.
    assertEquals("6", screen.press("SUBTRACTION").display());
  }

  @Test
  public void swapAndDropRearrangeTheStack() {
    CalculatorScreen screen = chooseMode(CalculatorScreen.start(), "RPN");
    assertEquals("5", screen.press("DIGIT_5 ENTER DIGIT_3 SWAP_XY").display());
    // After the swap, 3 is on the stack and 5 is the entry, so 3 - 5 = -2.
    assertEquals("-2", screen.press("SUBTRACTION").display());
    // DROP_REG discards the entry 4 and shows 9; the state then counts two stack values.
    assertEquals("9", screen.press("DIGIT_9 ENTER DIGIT_4 DROP_REG").display());
    assertEquals(2, screen.calculator().getState().stackSize());
  }

  @Test
  public void tooFewOperandsLeaveTheStackAndDivisionByZeroShowsItsError() {
    CalculatorScreen screen = chooseMode(CalculatorScreen.start(), "RPN");
    // With nothing on the stack, SUBTRACTION leaves the 5 shown, and the stack size reads 1.
    assertEquals("5", screen.press("DIGIT_5 SUBTRACTION").display());
    assertEquals(1, screen.calculator().getState().stackSize());

    // 5 ENTER 0 ÷ sets the error on the display state rather than changing the value.
    screen.press("ENTER DIGIT_0 DIVISION");
    assertEquals(ErrorCode.DIVISION_BY_ZERO, screen.calculator().getDisplayState().getError());
    // While the error is shown, digit keys are disabled and CLEAR stays enabled; after CLEAR, new
    // entry works again.
    assertTrue(!screen.calculator().isEnabled(Operator.DIGIT_1) && screen.calculator().isEnabled(Operator.CLEAR));
    assertEquals("7", screen.press("CLEAR DIGIT_7").display());
  }
}
