/*
 * Checks which dialog a start shows based on the run data in AppSettings: the rating request once
 * ten days have passed, the advert from the tenth free start, and news after a version change. The
 * demo-end dialog is not shown in this build. Each test edits AppSettings, calls restart so that a
 * new activity reads them, looks up the fragment tagged "startDialog" and presses its buttons.
 * AboutDialogTest supplies texts and assertStorePageOpened.
 */
package android_os;

import static android_os.AboutDialogTest.assertStorePageOpened;
import static android_os.AboutDialogTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The dialogs that a start shows from the run data of AppSettings (rating, advert, news
 * of a new version; the demo end only for a DEMO licence, so never in this free build).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDialogsTest {
  /**
   * One day in milliseconds; 11 * DAY puts a time 11 days back, past the ten-day wait.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  private static Fragment startDialog(CalculatorScreen screen) {
    // Pending fragment transactions are run first, so a dialog added during start can be found by
    // its tag.
    screen.activity.getSupportFragmentManager().executePendingTransactions();
    return screen.activity.getSupportFragmentManager().findFragmentByTag("startDialog");
  }

  private static void press(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // idle runs the main looper, so the click's effects (dismissal, a started activity, stored
    // flags) are in place before the asserts.
    CalculatorScreen.idle();
  }

  @Test
  public void ratingIsAskedTenDaysAfterTheFirstRun() {
    CalculatorScreen screen = CalculatorScreen.start();
    assertNull(startDialog(screen));
    // Moving the first run time 11 days back, then restarting, brings the rating dialog.
    screen.activity.getAppSettings().setFirstRunTime(System.currentTimeMillis() - 11 * DAY);
    screen = screen.restart();
    assertTrue(startDialog(screen) instanceof RatingDialog);
    AlertDialog dialog = screen.dialog("startDialog");
    assertTrue(texts(dialog).contains(Messages.getMessage("rating.rate")));
    // The negative button opens the store page, closes the dialog and disables rating, so the next
    // restart shows nothing.
    press(dialog, AlertDialog.BUTTON_NEGATIVE);
    assertStorePageOpened(screen);
    assertFalse(dialog.isShowing());
    assertTrue(screen.activity.getAppSettings().isRatingDisabled());
    assertNull(startDialog(screen.restart()));
  }

  @Test
  public void ratingLaterWaitsAndNeverEndsTheAppeals() {
    CalculatorScreen screen = CalculatorScreen.start();
    screen.activity.getAppSettings().setFirstRunTime(System.currentTimeMillis() - 11 * DAY);
    screen = screen.restart();
    // The neutral button keeps rating enabled but records the last appeal as recent, which alone
    // suppresses the dialog on the next restart.
    press(screen.dialog("startDialog"), AlertDialog.BUTTON_NEUTRAL);
    AppSettings settings = screen.activity.getAppSettings();
    assertFalse(settings.isRatingDisabled());
    assertTrue(System.currentTimeMillis() - settings.getLastRateAppeal() < DAY);
    screen = screen.restart();
    assertNull(startDialog(screen));

    // Moving the last appeal 11 days back brings the dialog again; this time the positive button
    // disables rating.
    screen.activity.getAppSettings().setLastRateAppeal(System.currentTimeMillis() - 11 * DAY);
    screen = screen.restart();
    press(screen.dialog("startDialog"), AlertDialog.BUTTON_POSITIVE);
    assertTrue(screen.activity.getAppSettings().isRatingDisabled());
    assertNull(startDialog(screen.restart()));
  }

  @Test
  public void advertFromTheTenthFreeStartThenNotRightAgain() {
    CalculatorScreen screen = CalculatorScreen.start();
    // The first start counts as free start 1. After setting 8, the next restart is start 9 with no
    // advert; the one after is start 10 and shows it.
    assertEquals(1, screen.activity.getAppSettings().getFreeStarts());
    screen.activity.getAppSettings().setFreeStarts(8);
    screen = screen.restart();
    assertNull(startDialog(screen));
    screen = screen.restart();
    assertTrue(startDialog(screen) instanceof AdvertDialog);
    AlertDialog dialog = screen.dialog("startDialog");
    // The positive button opens the store page but leaves the advert showing.
    press(dialog, AlertDialog.BUTTON_POSITIVE);
    assertStorePageOpened(screen);
    assertTrue(dialog.isShowing());

    screen = screen.restart();
    // The next restart makes 11 starts and shows no advert.
    assertEquals(11, screen.activity.getAppSettings().getFreeStarts());
    assertNull(startDialog(screen));
  }

  @Test
  public void newsOnceAfterAnUpdate() {
    CalculatorScreen screen = CalculatorScreen.start();
    assertNull(startDialog(screen));
    // A last-run version one above the current build counts as a change and brings the news
    // dialog.
    screen.activity.getAppSettings().setLastRunVersion(AppConfig.getBuildNumber() + 1);
    screen = screen.restart();
    assertTrue(startDialog(screen) instanceof AboutDialog2);
    AlertDialog dialog = screen.dialog("startDialog");
    assertTrue(texts(dialog).contains("Version " + AppConfig.getVersion()));
    assertTrue(texts(dialog).toString().contains(Messages.getMessage("about.appName") + " has been updated"));
    // Neutral opens the store page and keeps the dialog; positive then closes it, and a restart
    // shows no news.
    press(dialog, AlertDialog.BUTTON_NEUTRAL);
    assertStorePageOpened(screen);
    press(dialog, AlertDialog.BUTTON_POSITIVE);
    assertFalse(dialog.isShowing());
    assertNull(startDialog(screen.restart()));
  }

  @Test
  public void noDemoEndInTheFreeBuild() {
    CalculatorScreen screen = CalculatorScreen.start();
    // The demo code and start point are set for this build, yet no dialog appears and the run is
    // not flagged as demo.
    screen.activity.getAppSettings().setDemoVersionCode(AppConfig.getBuildNumber());
    screen.activity.getAppSettings().setDemoVersionStart(1);
    screen = screen.restart();
    assertNull(startDialog(screen));
    assertFalse(screen.activity.getAppSettings().isLastRunWasDemo());
  }
}
