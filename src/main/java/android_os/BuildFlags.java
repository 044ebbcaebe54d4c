/*
 * isEnabled always returns false, so any feature gated on it stays off.
 */
package android_os;

public class BuildFlags {

	public static boolean isEnabled() {
		return false;
	}

}
