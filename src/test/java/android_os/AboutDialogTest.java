/*
 * Opens the About dialog from the main menu of a started CalculatorScreen and checks its texts,
 * then its buttons. The neutral button starts a store Intent while the dialog stays up, the
 * positive button closes it, and the upgrade menu item starts the same kind of Intent. Texts are
 * gathered by walking the dialog's whole view tree, so a text is found wherever it sits: in a text
 * view, or as the HTML that a web view was given.
 */
package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The About dialog and the store page (main menu: About, Upgrade). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutDialogTest {

  /** The texts that the dialog shows in its text views and web views (their HTML). */
  static List<String> texts(AlertDialog dialog) {
    List<String> texts = new ArrayList<>();
    collect(dialog.getWindow().getDecorView(), texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof WebView) {
      ShadowWebView web = shadowOf((WebView) view);
      // A web view's text is the data of its last loadData call, or else the data of its last
      // loadDataWithBaseURL call.
      texts.add(web.getLastLoadData() != null ? web.getLastLoadData().data : web.getLastLoadDataWithBaseURL().data);
    }
    // The instanceof test is part of the loop condition, so a view that is no group ends the
    // recursion before any cast.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      collect(((ViewGroup) view).getChildAt(i), texts);
    }
  }

  static void assertStorePageOpened(CalculatorScreen screen) {
    // getNextStartedActivity takes the Intent off the shadow's queue, so each call checks a start
    // made after the previous check.
    Intent store = shadowOf(screen.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market", store.getData().getScheme());
  }

  @Test
  public void aboutShowsTheVersionAndUpgradeOpensTheStore() {
    CalculatorScreen screen = CalculatorScreen.start();
    AlertDialog dialog = screen.menu("menu.about").dialog("aboutDialog");
    assertTrue(texts(dialog).contains(Messages.getMessage("about.appName")));
    assertTrue(texts(dialog).contains("Version " + AppConfig.getVersion()));

    // The neutral button starts the store page but leaves the dialog showing.
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    assertStorePageOpened(screen);
    assertTrue(dialog.isShowing());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The dismissal is run through the main looper, so the looper is idled before the dialog is
    // checked.
    CalculatorScreen.idle();
    assertFalse(dialog.isShowing());

    screen.menu("menu.upgrade");
    assertStorePageOpened(screen);
  }
}
