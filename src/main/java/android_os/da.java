package android_os;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The support-library ViewPager under its obfuscated name.
 */
public class da extends ViewPager {

	public da(Context context) {
		super(context);
	}
}
