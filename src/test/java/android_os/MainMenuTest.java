/*
 * Opens the main menu with the MENU key once per item, checks the popup's item count and each
 * title in order, and triggers the item. The arrays titles and opens must stay aligned index for
 * index. opened dismisses a matching dialog fragment and returns its tag, or else describes the
 * started activity's intent, and that string is compared with opens[i].
 */
package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.Menu;

import cz.syredex.view.help.HelpActivity;
import cz.syredex.view.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** The MENU key opens the main menu; each item opens its dialog or screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainMenuTest {

  @Test
  public void everyItemOpensItsDialogOrScreen() {
    CalculatorScreen screen = CalculatorScreen.start();
    String[] titles = {"menu.viewMode", "menu.layout", "menu.mode", "menu.settings", "menu.theme",
        "menu.clipboard", "menu.help", "menu.about", "menu.upgrade"};
    // Entries are dialog fragment tags, activity class names, or the market URI that the upgrade
    // item opens.
    String[] opens = {"viewModeDialog", "layoutDialog", "modeDialog", SettingsActivity.class.getName(),
        "themeDialog", "clipboardDialog", HelpActivity.class.getName(), "aboutDialog",
        "market://details?id=com.example.app"};
    for (int i = 0; i < titles.length; i++) {
      screen.press("MENU");
      Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
      // Every opening must list the same number of items as titles.
      assertEquals(titles.length, menu.size());
      assertEquals(Messages.getMessage(titles[i]), menu.getItem(i).getTitle().toString());
      menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
      // Idle runs the posted fragment transaction or activity start before the outcome is checked.
      CalculatorScreen.idle();
      assertEquals(titles[i], opens[i], opened(screen, opens[i]));
    }
  }

  /** The tag of the dialog that is showing (then closed), else what the started activity shows. */
  private static String opened(CalculatorScreen screen, String tag) {
    // A tag with no such fragment gives null, which falls through to the started-activity check.
    DialogFragment dialog = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag(tag);
    if (dialog != null) {
      assertTrue(tag, dialog.getDialog().isShowing());
      // Dismissing clears the screen for the next MENU press in the loop.
      dialog.dismiss();
      CalculatorScreen.idle();
      return tag;
    }
    Intent intent = shadowOf(screen.activity).getNextStartedActivity();
    // An explicit intent gives its component class; an intent without one, such as the upgrade
    // link, gives its data URI.
    return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
  }
}
