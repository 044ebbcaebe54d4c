package android_os;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hands the touch events of a view to its gesture listener (taps, scrolls, long presses, flings).
 */
public class GestureHandler {

	private final GestureDetector detector;

	public GestureHandler(Context context, GestureDetector.OnGestureListener listener) {
		detector = new GestureDetector(context, listener);
	}

	/**
	 * @return <code>true</code> if the listener consumed the event
	 */
	public boolean handleTouch(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
