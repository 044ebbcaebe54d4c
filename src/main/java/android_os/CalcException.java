package android_os;

/**
 * Exception thrown when an error occurs during a calculation
 */
public class CalcException extends RuntimeException {
	
	/**
	 * No text is passed to the superclass, so getMessage() is null and this code is the only
	 * detail.
	 */
	ErrorCode error;


	public CalcException(ErrorCode error) {
		this.error = error;
	}


	public ErrorCode getError() {
		return error;
	}

}
