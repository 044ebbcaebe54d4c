package android_os;

/**
 * This enumeration contains all the possible angle units.
 */
public enum AngleUnit {
  /**
   * Declaration order fixes ordinal(), so add new units at the end to keep it.
   */
  DEG,
  RAD,
  GRAD;
}
