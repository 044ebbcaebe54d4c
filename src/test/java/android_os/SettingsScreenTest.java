package android_os;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import cz.syredex.view.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main menu, Settings: a changed setting shows on the display; the menu's Default restores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsScreenTest {

  @Test
  public void decimalCommaAndPointGroupingThenDefault() {
    CalculatorScreen screen = CalculatorScreen.start();
    decimalCommaAndPointGrouping(screen);
    screen.press("DIGIT_1 DIGIT_2 DIGIT_3 DIGIT_4 DIGIT_5 DIGIT_6 DIGIT_7 DECIMAL_POINT DIGIT_5");
    assertEquals("1.234.567,5", shown(screen));

    SettingsActivity settings = formattingPage(screen);
    shadowOf(settings).clickMenuItem(0);
    CalculatorScreen.idle();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    CalculatorScreen.idle();
    assertEquals("1 234 567.5", shown(screen));
  }

  /** Leaving the settings page saves its changes with the calculator's state: a new run has them. */
  @Test
  public void settingSavedWithTheState() {
    CalculatorScreen screen = CalculatorScreen.start();
    decimalCommaAndPointGrouping(screen);
    screen.controller.pause().stop().destroy();
    screen = CalculatorScreen.start().press("DIGIT_1 DIGIT_2 DIGIT_3 DIGIT_4 DECIMAL_POINT DIGIT_5");
    assertEquals("1.234,5", shown(screen));
  }

  /** Formatting page: decimal comma, point as thousands separator; Back leaves the page. */
  private static void decimalCommaAndPointGrouping(CalculatorScreen screen) {
    SettingsActivity settings = formattingPage(screen);
    settings.findViewById(io.monsterx.R.id.listMode).performClick();
    settings.findViewById(io.monsterx.R.id.image).performClick();
    settings.onBackPressed();
    CalculatorScreen.idle();
  }

  /** The value as the display formats it (the clipboard's "copy the displayed value" text). */
  private static String shown(CalculatorScreen screen) {
    return screen.calculator().getExpressionText();
  }

  private static SettingsActivity formattingPage(CalculatorScreen screen) {
    SettingsActivity settings = screen.menu("menu.settings").started(SettingsActivity.class).get();
    CalculatorScreen.tapRow(settings.getWindow().getDecorView(), 1);
    return settings;
  }
}
