/*
 * Provides static guards that throw the unchecked PreconditionException when a condition is false;
 * ExpressionBuilder calls check to reject values of the wrong kind.
 */
package android_os;

/**
 * Utility class for checking pre-conditions
 */
public class Preconditions {

	public static class PreconditionException extends RuntimeException {

		public PreconditionException() {
			super();
		}


		public PreconditionException(String message) {
			super(message);
		}

	}


	public static void check(boolean expression) {
		if (!expression) {
			throw new PreconditionException();
		}
	}


	public static void checkWithMessage(boolean expression, String message) {
		if (!expression) {
			throw new PreconditionException(message);
		}
	}

	
	/**
	 * Throws unconditionally with the given message.
	 */
	public static void fail(String message) {
		throw new PreconditionException(message);
	}

}
