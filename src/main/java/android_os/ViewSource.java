/*
 * Yields a View for an int argument, plus a readiness check.
 */
package android_os;

import android.view.View;

interface ViewSource
{
	View getView(int x);
	boolean isReady();
}
