/*
 * Opens the theme dialog from the main menu and checks its pager of four themes in the free build.
 * Page 0 applies the classic theme; pages 1 to 3 only show an upgrade dialog whose positive button
 * opens a market link. ok, from ViewModeTest, confirms a dialog, and pager finds the ViewPager
 * inside it.
 */
package android_os;

import static android_os.ViewModeTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import io.monsterx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The theme dialog (main menu): a pager of the four themes; only Classic is free. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeDialogTest {

  private static ViewPager pager(AlertDialog dialog) {
    // The pager is looked up under the id R.id.dark in the dialog's layout.
    return (ViewPager) dialog.findViewById(R.id.dark);
  }

  @Test
  public void classicAppliesAndSilverAsksForTheUpgrade() {
    CalculatorScreen screen = CalculatorScreen.start();
    AlertDialog dialog = screen.menu("menu.theme").dialog("themeDialog");
    // Page 0 is current when the dialog opens; confirming it closes the dialog and sets the
    // profile name to classic along with a ClassicTheme.
    assertEquals(4, pager(dialog).getAdapter().getCount());
    assertEquals(0, pager(dialog).getCurrentItem());
    ok(dialog);
    assertFalse(dialog.isShowing());
    assertEquals("classic", Settings.getInstance().getProfileName());
    assertTrue(screen.activity.getCalculatorView().getCurrentTheme() instanceof ClassicTheme);

    dialog = screen.menu("menu.theme").dialog("themeDialog");
    // Page 1 closes the theme dialog and opens the upgrade dialog instead; its positive button
    // starts a VIEW intent with the market scheme.
    pager(dialog).setCurrentItem(1);
    ok(dialog);
    assertFalse(dialog.isShowing());
    AlertDialog upgrade = screen.dialog("theme.upgrade");
    assertTrue(upgrade.isShowing());
    upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    CalculatorScreen.idle();
    Intent store = shadowOf(screen.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market", store.getData().getScheme());
  }

  @Test
  public void noPaidThemeIsAppliedInTheFreeBuild() {
    CalculatorScreen screen = CalculatorScreen.start();
    // Pages 1 to 3 are declined in turn, and after each one the current theme is still
    // ClassicTheme.
    for (int page = 1; page < 4; page++) {
      AlertDialog dialog = screen.menu("menu.theme").dialog("themeDialog");
      pager(dialog).setCurrentItem(page);
      ok(dialog);
      AlertDialog upgrade = screen.dialog("theme.upgrade");
      assertTrue(upgrade.isShowing());
      upgrade.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      CalculatorScreen.idle();
      assertFalse(upgrade.isShowing());
      assertTrue(screen.activity.getCalculatorView().getCurrentTheme() instanceof ClassicTheme);
    }
    // Classic is never confirmed in this test, so the profile name stays default, and declining
    // the upgrade started no activity.
    assertEquals("default", Settings.getInstance().getProfileName());
    assertNull(shadowOf(screen.activity).getNextStartedActivity());
  }
}
