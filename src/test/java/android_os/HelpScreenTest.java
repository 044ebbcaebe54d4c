/*
 * Opens Help from the main menu, picks the complex numbers page, and checks which conditional
 * block of its contents text is shown in each input mode. The expected text is cut out of the
 * message between its markers by between. The visible paragraphs are gathered from TextBlockView
 * views by collect, which reads the private text field of TextLayout by reflection.
 */
package android_os;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import cz.syredex.view.help.HelpActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Main menu, Help: the page list, then a page's paragraphs with its #ife#/#else#/#end# block. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpScreenTest {

  @Test
  public void complexNumbersPageShowsTheBranchOfTheMode() throws Exception {
    String contents = Messages.getMessage("help.complexNumbers.contents");
    CalculatorScreen screen = CalculatorScreen.start();
    HelpActivity help = complexNumbersPage(screen);
    // The action bar title is split at ': ', and its second part must be the page title.
    assertEquals(Messages.getMessage("help.complexNumbers.title"), help.getActionBar().getTitle().toString().split(": ")[1]);
    // In the default mode only the part from #else# to #end# shows, as the one and only paragraph.
    assertEquals("[" + between(contents, "#else#", "#end#") + "]", paragraphs(help).toString());

    // After switching to Expression mode, the first paragraph is the #ife# branch, up to the next
    // ##.
    help = complexNumbersPage(RpnModeTest.chooseMode(screen, Messages.getMessage("mode.expression")));
    assertEquals(between(contents, "#ife#", "##"), paragraphs(help).get(0));
  }

  private static HelpActivity complexNumbersPage(CalculatorScreen screen) {
    HelpActivity help = screen.menu("menu.help").started(HelpActivity.class).get();
    // The page list has 11 rows; row 8 is the complex numbers page.
    assertEquals(11, CalculatorScreen.list(help.getWindow().getDecorView()).getCount());
    CalculatorScreen.tapRow(help.getWindow().getDecorView(), 8);
    return help;
  }

  private static String between(String text, String start, String end) {
    // Takes the text after the first start marker up to the next end marker, trimmed; for "a #x# b
    // #y#" with "#x#" and "#y#" it starts at 5, stops at 8 and gives "b".
    int from = text.indexOf(start) + start.length();
    return text.substring(from, text.indexOf(end, from)).trim();
  }

  /** The texts of the page's paragraphs, as their TextLayouts hold them. */
  private static List<String> paragraphs(HelpActivity help) throws Exception {
    List<String> texts = new ArrayList<>();
    collect(help.getWindow().getDecorView(), texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) throws Exception {
    // Only shown views count, so the hidden branch is left out; the depth-first walk lists
    // paragraphs in layout order.
    if (view instanceof TextBlockView && view.isShown()) {
      Field text = TextLayout.class.getDeclaredField("text");
      text.setAccessible(true);
      texts.add((String) text.get(((TextBlockView) view).getText()));
    }
    // The ViewGroup test sits in the loop condition, so a leaf view ends the recursion without a
    // separate branch.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      collect(((ViewGroup) view).getChildAt(i), texts);
    }
  }
}
