package android_os;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support-library PagerAdapter under its obfuscated names: a() = getCount,
 * a(View, Object) = isViewFromObject, a(ViewGroup, int) = instantiateItem,
 * a(ViewGroup, int, Object) = destroyItem.
 */
public abstract class ci extends PagerAdapter {

	@Override public int getCount() {
		return a();
	}

	public abstract int a();

	@Override public boolean isViewFromObject(View view, Object object) {
		return a(view, object);
	}

	public abstract boolean a(View view, Object object);

	@Override public Object instantiateItem(ViewGroup container, int position) {
		return a(container, position);
	}

	public Object a(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override public void destroyItem(ViewGroup container, int position, Object object) {
		a(container, position, object);
	}

	public void a(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
}
