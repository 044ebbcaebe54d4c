package android_os;

/**
 * Helper class for handling dimensions.
 */
public class IntSize {
  /**
   * Plain mutable holder with no validation, so negative sizes are accepted.
   */
  public int width, height;
}
