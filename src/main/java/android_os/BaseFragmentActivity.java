package android_os;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

/**
 * Base of the help, memory, result history and settings screens: a support-library
 * FragmentActivity whose fragment manager hands out {@link Builder} transactions. Its layout may
 * hold a detail pane next to the master pane ("dual pane"); the platform action bar serves as the
 * support action bar.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * The activity's support fragment manager, whose transactions are {@link Builder}s.
	 */
	public static class SupportFragmentManager extends FragmentManager {
		private final FragmentManager manager;

		public SupportFragmentManager(FragmentManager manager) {
			this.manager = manager;
		}

		@Override public Builder beginTransaction() {
			return new Builder(manager.beginTransaction());
		}

		@Override public boolean executePendingTransactions() {
			return manager.executePendingTransactions();
		}

		@Override public Fragment findFragmentById(int id) {
			return manager.findFragmentById(id);
		}

		@Override public Fragment findFragmentByTag(String tag) {
			return manager.findFragmentByTag(tag);
		}

		@Override public void popBackStack() {
			manager.popBackStack();
		}

		@Override public boolean popBackStackImmediate() {
			return manager.popBackStackImmediate();
		}

		@Override public void popBackStack(String name, int flags) {
			manager.popBackStack(name, flags);
		}

		@Override public boolean popBackStackImmediate(String name, int flags) {
			return manager.popBackStackImmediate(name, flags);
		}

		@Override public void popBackStack(int id, int flags) {
			manager.popBackStack(id, flags);
		}

		@Override public boolean popBackStackImmediate(int id, int flags) {
			return manager.popBackStackImmediate(id, flags);
		}

		@Override public int getBackStackEntryCount() {
			return manager.getBackStackEntryCount();
		}

		@Override public BackStackEntry getBackStackEntryAt(int index) {
			return manager.getBackStackEntryAt(index);
		}

		@Override public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
			manager.addOnBackStackChangedListener(listener);
		}

		@Override public void removeOnBackStackChangedListener(OnBackStackChangedListener listener) {
			manager.removeOnBackStackChangedListener(listener);
		}

		@Override public void putFragment(Bundle bundle, String key, Fragment fragment) {
			manager.putFragment(bundle, key, fragment);
		}

		@Override public Fragment getFragment(Bundle bundle, String key) {
			return manager.getFragment(bundle, key);
		}

		@Override public List<Fragment> getFragments() {
			return manager.getFragments();
		}

		@Override public Fragment.SavedState saveFragmentInstanceState(Fragment fragment) {
			return manager.saveFragmentInstanceState(fragment);
		}

		@Override public boolean isDestroyed() {
			return manager.isDestroyed();
		}

		@Override public void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks callbacks, boolean recursive) {
			manager.registerFragmentLifecycleCallbacks(callbacks, recursive);
		}

		@Override public void unregisterFragmentLifecycleCallbacks(FragmentLifecycleCallbacks callbacks) {
			manager.unregisterFragmentLifecycleCallbacks(callbacks);
		}

		@Override public Fragment getPrimaryNavigationFragment() {
			return manager.getPrimaryNavigationFragment();
		}

		@Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
			manager.dump(prefix, fd, writer, args);
		}

		@Override public boolean isStateSaved() {
			return manager.isStateSaved();
		}
	}

	private SupportFragmentManager supportFragmentManager;

	@Override public SupportFragmentManager getSupportFragmentManager() {
		if (supportFragmentManager == null) {
			supportFragmentManager = new SupportFragmentManager(super.getSupportFragmentManager());
		}
		return supportFragmentManager;
	}

	/** getSupportFragmentManager() under its obfuscated name. */
	public SupportFragmentManager f() {
		return getSupportFragmentManager();
	}

	/**
	 * The platform action bar: this activity has no support one.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	/**
	 * Dual pane: the layout has a detail pane next to the master pane.
	 */
	public boolean isDualPane() {
		return findViewById(com.calculator.freeScientific.R.id.detail_fragment) != null;
	}

}
