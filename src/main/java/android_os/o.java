package android_os;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * A support-library fragment transaction under its obfuscated names: b = replace,
 * a(enter, exit, popEnter, popExit) = setCustomAnimations, a(name) = addToBackStack, a() = commit.
 */
public class o extends Builder {

	public o(FragmentTransaction transaction) {
		super(transaction);
	}

	public o b(int containerViewId, Fragment fragment) {
		replace(containerViewId, fragment);
		return this;
	}

	public o a(int enter, int exit, int popEnter, int popExit) {
		setCustomAnimations(enter, exit, popEnter, popExit);
		return this;
	}

	public o a(String name) {
		addToBackStack(name);
		return this;
	}

	public int a() {
		return commit();
	}
}
