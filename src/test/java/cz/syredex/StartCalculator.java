package cz.syredex;

import android_os.CalculatorScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a run (README): starts the calculator on a phone-sized screen, presses the
 * keys named by the system property "keys" (Operator names), prints what the display shows (the
 * texts it draws, and the value as text) and saves a picture of the screen to
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCalculator {

  @Test
  public void run() throws Exception {
    CalculatorScreen screen = CalculatorScreen.start().press(System.getProperty("keys", ""));
    System.out.println("Display: " + String.join(" ", screen.labels()));
    System.out.println("Value: " + screen.shown());
    System.out.println("Screen: " + screen.screenshot("target/screenshot.png").getAbsolutePath());
  }
}
