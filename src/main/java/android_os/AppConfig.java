package android_os;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Application configuration.
 */
public class AppConfig {
  /**
   * Possible licensing types.
   */
  public enum License {
    FREE,
    DEMO,
    PRO;
  }

  /**
   * Indicates a device classification.
   */
  public enum DeviceClass {
    UNDEFINED,
    SMALL_SMART_PHONE,
    SMART_PHONE,
    SMALL_TABLET,
    TABLET,
    DESKTOP;
  }

  /**
   * Static state shared by the whole process, and nothing here synchronizes access.
   */
  private static boolean debugEnabled = false;
  private static DeviceClass deviceClass = DeviceClass.UNDEFINED;
  /**
   * Null until setLicense runs, so isFree, isDemo, isPro and isPaid all return false before then.
   */
  private static License license;
  /**
   * Stays -1 until setSelectedIndex is called, and the custom label stays null until it is set.
   */
  private static int selectedIndex = -1;
  private static String customLabel = null;

  /**
   * Determines whether debug mode is enabled.
   *
   * @param enabled True if debug mode is enabled, false otherwise.
   */
  public static void setDebugEnabled(boolean enabled) {
    debugEnabled = enabled;
  }

  /**
   * Determines whether debug mode is enabled.
   *
   * @return True if debug mode is enabled, false otherwise.
   */
  public static boolean isDebugEnabled() {
    return debugEnabled;
  }

  /**
   * Returns the device classification.
   *
   * @return The device classification.
   */
  public static DeviceClass getDeviceClass() {
    return deviceClass;
  }

  /**
   * Sets the device classification.
   *
   * @param deviceClass The device classification.
   */
  public static void setDeviceClass(DeviceClass deviceClass) {
    AppConfig.deviceClass = deviceClass;
  }

  /**
   * Returns the license.
   *
   * @return The license.
   */
  public static License getLicense() {
    return license;
  }

  /**
   * Sets the license.
   *
   * @param license The license.
   */
  public static void setLicense(License license) {
    AppConfig.license = license;
  }

  /**
   * Determines whether free version is used.
   *
   * @return Returns true if free version is used, false otherwise.
   */
  public static boolean isFree() {
    // The rating prompt is shown only when this returns true.
    return license == License.FREE;
  }

  /**
   * Determines whether demo version is used.
   *
   * @return Returns true if demo version is used, false otherwise.
   */
  public static boolean isDemo() {
    return license == License.DEMO;
  }

  /**
   * Determines whether pro version is used.
   *
   * @return Returns true if pro version is used, false otherwise.
   */
  public static boolean isPro() {
    return license == License.PRO;
  }

  /**
   * Determines whether paid version is used.
   *
   * @return Returns true if paid version is used, false otherwise.
   */
  public static boolean isPaid() {
    // DEMO counts as paid along with PRO, and FREE does not.
    return (license == License.DEMO) || (license == License.PRO);
  }

  /**
   * Returns the selected index.
   *
   * @return The selected index.
   */
  public static int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Sets the selected index.
   *
   * @param index The selected index.
   */
  public static void setSelectedIndex(int index) {
    selectedIndex = index;
  }

  /**
   * Returns the custom label.
   *
   * @return The custom label.
   */
  public static String getCustomLabel() {
    return customLabel;
  }

  /**
   * Sets the custom label.
   *
   * @param label The custom label.
   */
  public static void setCustomLabel(String label) {
    customLabel = label;
  }

  /**
   * Returns the version of the application, the one its state files carry.
   *
   * @return The version, for example "31.0".
   */
  public static String getVersion() {
    return Messages.version.getVersionString();
  }

  /**
   * Returns the build number, the version code of the installed package.
   *
   * @return The build number, or -1 if the package cannot be read.
   */
  public static int getBuildNumber() {
    Activity activity = CalcUtils.getAnyActivity();
    try {
      return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return -1;
    }
  }
}
