package android_os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.View;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The unit converter (CONV key) and the conversion rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UnitConverterTest {

  /** The CONV key is on the debug keypad only (AppConfig.isDebugEnabled), nowhere else. */
  @Test
  public void convertsTheShownValue() {
    AppConfig.setDebugEnabled(true);
    try {
      CalculatorScreen screen = CalculatorScreen.start();
      convert(screen.press("DIGIT_1 CONV"), 0, 6, 5); // Distance: km to m
      assertEquals("1000", screen.display());
      convert(screen.press("CLEAR DIGIT_1 DIGIT_0 DIGIT_0 CONV"), 11, 0, 2); // Temperature: °C to °F
      assertEquals("212", screen.display());
    } finally {
      AppConfig.setDebugEnabled(false);
    }
  }

  /** Group, source unit, target unit: the three steps of the dialog. */
  private static void convert(CalculatorScreen screen, int group, int from, int to) {
    View window = screen.dialog("conversionDialog").getWindow().getDecorView();
    CalculatorScreen.tapRow(window, group);
    CalculatorScreen.tapRow(window, from);
    CalculatorScreen.tapRow(window, to);
  }

  /**
   * Temperatures convert through kelvin with their offsets, Delisle counting backwards; inverse
   * units (km/l) through the reciprocal, zero staying zero; past the range (1E1000) an error.
   * The engine is the one the started app sets up.
   */
  @Test
  public void offsetsAndReciprocals() {
    CalculatorScreen.start();
    List<ListedItem> units = UnitRegistry.unitGroups.get(11).getItems();
    ListedItem celsius = units.get(0);
    ListedItem kelvin = units.get(1);
    assertConverts("-40", "-40", celsius, UnitRegistry.degreesFahrenheit);
    assertConverts("0", "32", UnitRegistry.degreesFahrenheit, celsius);
    assertConverts("273.15", "0", celsius, kelvin);
    assertConverts("273.15", "150", UnitRegistry.degreesDelisle, kelvin);
    assertConverts("0", "100", celsius, UnitRegistry.degreesDelisle);
    assertConverts("100", "80", UnitRegistry.degreesReaumur, celsius);
    List<ListedItem> fuel = UnitRegistry.unitGroups.get(12).getItems();
    assertConverts("5", "20", fuel.get(2), fuel.get(0));
    assertConverts("0", "0", fuel.get(2), fuel.get(0));
    List<ListedItem> distance = UnitRegistry.unitGroups.get(0).getItems();
    assertThrows(CalcException.class, () -> assertConverts("0", "1e999", distance.get(18), distance.get(0)));
  }

  private static void assertConverts(String expected, String value, ListedItem from, ListedItem to) {
    BigDecimal result = CalcEngine.getInstance().convertFormula(new BigDecimal(value), from, to);
    assertEquals(value + " to " + expected, 0, result.compareTo(new BigDecimal(expected)));
  }
}
