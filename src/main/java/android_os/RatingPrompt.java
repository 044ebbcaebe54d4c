package android_os;

import java.util.Calendar;

/**
 * The rating prompt.
 */
public class RatingPrompt {
  /**
   * Determines whether rating prompt is enabled.
   *
   * @return True if rating prompt is enabled.
   */
  public static boolean isRatingEnabled() {
    return false;
  }

  /**
   * Determines whether rating prompt should be shown.
   *
   * @return True if prompt should be shown, false otherwise.
   */
  public static boolean shouldShowRatingPrompt() {
    ScreenLayout layout = Settings.getInstance().getDisplayMode();

    // Shown only for the free license, while the calculator is inactive, and in landscape or
    // expanded layout.
    if (AppConfig.isFree() && !Calculator.getInstance().getController().isActive()
        && (layout == ScreenLayout.LANDSCAPE || layout == ScreenLayout.EXPANDED)) {
      Calendar calendar = Calendar.getInstance();

      calendar.setTimeInMillis(System.currentTimeMillis());

      // Day of month in the default time zone, so the prompt days follow local time.
      int day = calendar.get(Calendar.DAY_OF_MONTH);

      // Only on the 5th, 15th and 25th day of the month.
      if (day == 5 || day == 15 || day == 25) {
        return true;
      }
    }

    return false;
  }
}
