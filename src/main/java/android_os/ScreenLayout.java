package android_os;

/**
 * Possible device display modes.
 */
public enum ScreenLayout {
  /**
   * Pocket mode.
   */
  POCKET,

  /**
   * Portrait mode.
   */
  PORTRAIT,

  /**
   * Landscape mode.
   */
  LANDSCAPE,

  /**
   * Expanded mode.
   */
  EXPANDED;
}
