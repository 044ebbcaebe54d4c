package android_os;

/**
 * Possible rotation policies.
 */
public enum RotationPolicy {
  /**
   * No rotation.
   */
  NEVER,

  /**
   * Rotation based on the system setting.
   */
  SYSTEM_SETTING,

  /**
   * Automatic rotation.
   */
  ALWAYS
}
