package android_os;

/**
 * Indicates special keypad state.
 */
public enum ModifierKey {
  /**
   * Declaration order fixes ordinal(), so add new keys at the end to keep it.
   */
  NONE,
  SHIFT,
  CONTEXT_HELP;
}
