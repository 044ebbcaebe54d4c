package android_os;

/**
 * This enumeration contains all the possible input modes.
 */
public enum InputMode2 {
  /**
   * Declaration order fixes ordinal(), so add new modes at the end to keep it.
   */
  DECIMAL,
  EXPRESSION,
  MIXED_NUMBER,
  DMS,
  POLAR;
}
