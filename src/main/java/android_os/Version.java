package android_os;

/**
 * Helper class to compare software version numbers.
 */
@SuppressWarnings("WeakerAccess")
public class Version {
  /** Major version. */
  public int major;

  /** Minor version. */
  public int minor;

  /** Patch level. */
  public int patch;

  /**
   * Empty constructor.
   */
  public Version() {
  }

  /**
   * Constructor.
   * @param major Major version.
   * @param minor Minor version.
   * @param patch Patch level.
   */
  public Version(int major, int minor, int patch) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
  }

  /**
   * Constructor.
   * @param major Major version.
   */
  public Version(int major) {
    this.major = major;
    this.minor = 0;
    this.patch = 0;
  }

  /**
   * Determines whether Version is at least as the specified version.
   * @param version Source Version object.
   * @return Boolean result of comparison.
   */
  public boolean isAtLeast(Version version) {
    // Compares major, then minor, then patch, and equal versions pass. For example 2.1.0 is at
    // least 2.0.5, but 2.1.3 is not at least 2.1.4.
    boolean result = true;

    if (major > version.major)
      ;
    else if (major < version.major)
      result = false;
    else if (minor > version.minor)
      ;
    else if (minor < version.minor)
      result = false;
    else if (patch >= version.patch)
      ;
    else
      result = false;

    return result;
  }

  /**
   * Determines whether Version is at least as the specified major version.
   * @param major Major version.
   * @return Boolean result
   */
  public boolean isAtLeastMajor(int major) {
    // Minor and patch are zero, so any version with at least this major passes.
    return isAtLeast(new Version(major));
  }

  /**
   * Returns Version object as string.
   * @return Version as string.
   */
  public String getVersionString() {
    String result = String.valueOf(major) + "." + String.valueOf(minor);

    // A zero patch is omitted, so 3.1.0 gives "3.1" and 3.1.2 gives "3.1.2".
    if (patch != 0) {
      result += "." + String.valueOf(patch);
    }

    return result;
  }
}
