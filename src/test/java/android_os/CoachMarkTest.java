/*
 * Checks that the coach mark dialog appears at the first result in expression mode on the large
 * landscape keypad, appears only once, and never appears on the phone keypad. Both tests start the
 * app through ExpressionModeTest.expressionMode and judge the most recent dialog from ShadowDialog
 * through coachMarkShown.
 */
package android_os;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The coach mark that points at the result-format key (CHANGE_EXPR), shown once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoachMarkTest {

  /**
   * True only when the latest dialog is showing and the first child of its content view is a
   * ResultCoachMark; the View-mode dialog that expressionMode opens means a latest dialog already
   * exists before any result.
   */
  private static boolean coachMarkShown() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog.isShowing()
        && ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ResultCoachMark;
  }

  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
  public void shownOnceAtTheFirstResult() {
    CalculatorScreen screen = ExpressionModeTest.expressionMode(false);
    assertFalse(coachMarkShown());
    screen.press("DIGIT_2 ADDITION DIGIT_3 RESULT");
    assertTrue(coachMarkShown());
    Dialog coachMark = ShadowDialog.getLatestDialog();
    View overlay = coachMark.getWindow().getDecorView();
    // Draws the whole overlay into a bitmap of its own size, so its drawing code runs under native
    // graphics.
    overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
    coachMark.dismiss();
    screen.press("CLEAR DIGIT_4 MULTIPLICATION DIGIT_5 RESULT");
    // The second result creates no new dialog, so the latest one is still the dismissed coach
    // mark.
    assertSame(coachMark, ShadowDialog.getLatestDialog());
  }

  /** The phone's Compact keypad has no CHANGE_EXPR key to point at. */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void notShownWithoutTheKey() {
    // The phone layout has no CHANGE_EXPR key, so the same first result must show nothing.
    CalculatorScreen screen = ExpressionModeTest.expressionMode(false);
    screen.press("DIGIT_2 ADDITION DIGIT_3 RESULT");
    assertFalse(coachMarkShown());
  }
}
