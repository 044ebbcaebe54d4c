/*
 * Robolectric tests start the calculator on phone, landscape and tablet screens, check that the
 * display and every key lie inside the window, then drive the main menu's View-mode and Layout
 * dialogs and check the resulting keypad class, orientation, display mode and input mode. Each
 * option is found by searching the dialog's view tree for the compound button labelled with the
 * translated message. After checking options, ok clicks the positive button and lets
 * CalculatorScreen go idle, so the assertions that follow read the state the dialog produced.
 */
package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cz.syredex.view.CalculatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The keypads fit the screen, and the View-mode and Layout dialogs (main menu) change the
 * keypad and the input mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewModeTest {

  /** The dialog's radio button or check box whose text has the message key. */
  static CompoundButton option(AlertDialog dialog, String key) {
    return option(dialog.getWindow().getDecorView(), Messages.getMessage(key));
  }

  /**
   * Depth-first search in child order that returns the first matching compound button, or null
   * when none matches, which one test relies on to show that an option is absent; contentEquals
   * compares the text against the button's CharSequence label.
   */
  private static CompoundButton option(View view, String text) {
    if (view instanceof CompoundButton && text.contentEquals(((CompoundButton) view).getText())) {
      return (CompoundButton) view;
    }
    // The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
    // through to null.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      CompoundButton found = option(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  static void ok(AlertDialog dialog) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling runs the pending work started by the click before the caller asserts on the keypad or
    // settings.
    CalculatorScreen.idle();
  }

  /** Every key and the display lie inside the window. */
  private static void assertAllOnScreen(CalculatorScreen screen) {
    View root = screen.activity.getWindow().getDecorView();
    View display = screen.activity.getCalculatorView().getDisplayPanel();
    // Reused for each view's x at index 0 and y at index 1 on screen.
    int[] at = new int[2];
    display.getLocationOnScreen(at);
    // The display is checked only vertically, against the decor view's height.
    assertTrue(at[1] >= 0 && at[1] + display.getHeight() <= root.getHeight());
    for (CalcButton key : screen.buttons()) {
      key.getLocationOnScreen(at);
      assertTrue(key.getCommand() + " off the screen", at[0] >= 0 && at[1] >= 0
          && at[0] + key.getWidth() <= root.getWidth() && at[1] + key.getHeight() <= root.getHeight());
    }
  }

  /** Detached and attached to the window again, the keypad keeps one set of keys. */
  private static void assertSameKeysWhenAttachedAgain(CalculatorScreen screen) {
    CalculatorView view = screen.activity.getCalculatorView();
    View keypad = view.getButtonPanel();
    int keys = screen.buttons().size();
    // Re-inserting at the same index keeps the child order unchanged, so only the key count can
    // differ after attaching again.
    int at = view.indexOfChild(keypad);
    view.removeView(keypad);
    view.addView(keypad, at);
    assertEquals(keys, screen.buttons().size());
  }

  @Test
  public void phoneKeypadsFitTheScreen() {
    CalculatorScreen screen = CalculatorScreen.start();
    assertTrue(screen.activity.getCalculatorView().getButtonPanel() instanceof SplitKeypadLayout);
    assertAllOnScreen(screen);
    assertSameKeysWhenAttachedAgain(screen);
    // The split keypad still computes: 2 + 3 gives 5 on the display.
    assertEquals("5", screen.press("DIGIT_2 ADDITION DIGIT_3 RESULT").display());

    AlertDialog dialog = screen.menu("menu.viewMode").dialog("viewModeDialog");
    option(dialog, "viewMode.pocket").setChecked(true);
    ok(dialog);
    assertTrue(screen.activity.getCalculatorView().getButtonPanel() instanceof KeypadPanel);
    assertAllOnScreen(screen);
    assertSameKeysWhenAttachedAgain(screen);
  }

  @Test
  @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
  public void landscapeKeypadFitsTheScreen() {
    CalculatorScreen screen = CalculatorScreen.start();
    // With the landscape qualifier, the display mode is set to LANDSCAPE without any dialog.
    assertEquals(ScreenLayout.LANDSCAPE, Settings.getInstance().getDisplayMode());
    assertAllOnScreen(screen);
  }

  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
  public void tabletKeypadsFitTheScreenAlsoBesideTheMultilineDisplay() {
    CalculatorScreen screen = CalculatorScreen.start();
    assertTrue(screen.activity.getCalculatorView().getButtonPanel() instanceof CalculatorKeypad);
    assertAllOnScreen(screen);
    assertSameKeysWhenAttachedAgain(screen);

    AlertDialog dialog = screen.menu("menu.viewMode").dialog("viewModeDialog");
    option(dialog, "viewMode.compact").setChecked(true);
    // The tablet screen offers the multiline-display option, which is absent on the phone screen.
    option(dialog, "viewMode.multilineDisplay").setChecked(true);
    ok(dialog);
    assertTrue(screen.activity.getCalculatorView().getButtonPanel() instanceof SplitKeypadLayout);
    // Horizontal orientation places the keypad beside the multiline display, and the keys must
    // still fit.
    assertEquals(LinearLayout.HORIZONTAL, screen.activity.getCalculatorView().getOrientation());
    assertAllOnScreen(screen);
  }

  @Test
  public void viewModeAndLayoutDialogsChangeTheKeypad() {
    CalculatorScreen screen = CalculatorScreen.start();
    AlertDialog dialog = screen.menu("menu.viewMode").dialog("viewModeDialog");
    option(dialog, "viewMode.pocket").setChecked(true);
    option(dialog, "viewMode.expressionView").setChecked(true);
    ok(dialog);
    assertFalse(dialog.isShowing());
    assertTrue(screen.activity.getCalculatorView().getButtonPanel() instanceof KeypadPanel);
    // Checking expression view switches the input mode from CLASSIC to EXPRESSION.
    assertEquals(InputMode.EXPRESSION, screen.calculator().getInputMode());
    assertEquals("5", screen.press("DIGIT_2 ADDITION DIGIT_3 RESULT").display());

    dialog = screen.menu("menu.layout").dialog("layoutDialog");
    option(dialog, "layout.compact").setChecked(true);
    ok(dialog);
    assertTrue(screen.activity.getCalculatorView().getButtonPanel() instanceof SplitKeypadLayout);
    assertEquals(ScreenLayout.PORTRAIT, Settings.getInstance().getDisplayMode());
    // Changing the layout leaves the input mode chosen in the View-mode dialog untouched.
    assertEquals(InputMode.EXPRESSION, screen.calculator().getInputMode());
  }

  @Test
  public void viewModeDialogOffersComplexOnlyWithExpressionsAndCancelKeepsAll() {
    CalculatorScreen screen = CalculatorScreen.start();
    AlertDialog dialog = screen.menu("menu.viewMode").dialog("viewModeDialog");
    assertNull(option(dialog, "viewMode.multilineDisplay"));
    CompoundButton complex = option(dialog, "viewMode.complexNumbers");
    // The complex-numbers option is enabled only while expression view is checked; checking pocket
    // afterwards disables it again.
    assertFalse(complex.isEnabled());
    option(dialog, "viewMode.expressionView").setChecked(true);
    assertTrue(complex.isEnabled());
    option(dialog, "viewMode.pocket").setChecked(true);
    assertFalse(complex.isEnabled());

    // Cancelling dismisses the dialog without applying the checked options, so the mode stays
    // PORTRAIT and the input stays CLASSIC.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    CalculatorScreen.idle();
    assertFalse(dialog.isShowing());
    assertEquals(ScreenLayout.PORTRAIT, Settings.getInstance().getDisplayMode());
    assertEquals(InputMode.CLASSIC, screen.calculator().getInputMode());
  }
}
