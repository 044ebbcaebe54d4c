/*
 * Enumerates the calculation error kinds, each tied to a message key that getMessage and
 * getShortMessage resolve through Messages.
 */
package android_os;

/**
 * Possible errors that can occur during number processing
 */
public enum ErrorCode {
	NO_ERROR				("error.no_error"),
	INCOMPLETE_EXPRESSION	("error.incomplete_expression"),
	DIVISION_BY_ZERO		("error.division_by_zero"),
	RESULT_TOO_BIG			("error.result_too_big"),
	PARAMETERS_OUT_OF_RANGE	("error.parameters_out_of_range"),
	INVALID_MEMORY_REGISTER	("error.invalid_memory_register"),
	PARAMETERS_NOT_INTEGER	("error.parameters_not_integer"),
	INVALID_OPERATION		("error.invalid_operation"),
	DISPLAY_NUMBER_TOO_BIG	("error.display_number_too_big");
	
	private String messageKey;
	
	private ErrorCode(String messageKey) {
		this.messageKey = messageKey;
	}

	
	public String getMessage() {
		return Messages.getMessage(messageKey);
	}

	
	public String getShortMessage() {
		// Appends ".short" to the key, so DIVISION_BY_ZERO looks up error.division_by_zero.short,
		// and falls back to the full message when Messages has no such key.
		String shortKey = messageKey + ".short";
		return Messages.hasMessage(shortKey) ? Messages.getMessage(shortKey) : Messages.getMessage(messageKey);
	}

}
