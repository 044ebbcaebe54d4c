package android_os;

/**
 * Possible result display formats.
 */
public enum DisplayFormat {
  /**
   * Declaration order fixes ordinal(), so add new formats at the end to keep it.
   */
  NORM,
  FIX,
  SCI,
  ENG,
  ENG_SI;
}
