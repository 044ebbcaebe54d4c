package android_os;

/**
 * This enumeration contains all the possible styles of buttons.
 */
public enum ButtonStyle {
  /**
   * Buttons built with the two-argument constructor get CBS_DEFAULT.
   */
  CBS_DEFAULT,
  CBS_MAIN,
  CBS_EXTENDED,
  CBS_OPERATION,
  CBS_AC,
  CBS_2NDF,
  CBS_MEMORY,
  CBS_NBASE,
  CBS_COMPLEX;
}
