package android_os;

/**
 * The input mode of the calculator application
 */
public enum InputMode {
	/**
	 * Plain constants; none of them carries extra state.
	 */
	CLASSIC,
	EXPRESSION,
	RPN;
}
