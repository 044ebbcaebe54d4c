package android_os;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * A support-library fragment transaction (from BaseFragmentActivity's fragment manager), passed
 * on to the manager's own, with the names that the activities use: setItem = replace (adds the
 * fragment to an empty container), setPadding = setCustomAnimations, getColumnCount = commit.
 */
public class Builder extends FragmentTransaction {
	private final FragmentTransaction transaction;

	public Builder(FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	/** Puts the fragment into the container, in place of any fragment there. */
	public Builder setItem(int containerViewId, Fragment fragment) {
		return replace(containerViewId, fragment);
	}

	/** Animations of entering, exiting, pop-entering and pop-exiting fragments. */
	public Builder setPadding(int enter, int exit, int popEnter, int popExit) {
		return setCustomAnimations(enter, exit, popEnter, popExit);
	}

	/** Commits the transaction. */
	public int getColumnCount() {
		return commit();
	}

	@Override public Builder add(Fragment fragment, String tag) {
		transaction.add(fragment, tag);
		return this;
	}

	@Override public Builder add(int containerViewId, Fragment fragment) {
		transaction.add(containerViewId, fragment);
		return this;
	}

	@Override public Builder add(int containerViewId, Fragment fragment, String tag) {
		transaction.add(containerViewId, fragment, tag);
		return this;
	}

	@Override public Builder replace(int containerViewId, Fragment fragment) {
		transaction.replace(containerViewId, fragment);
		return this;
	}

	@Override public Builder replace(int containerViewId, Fragment fragment, String tag) {
		transaction.replace(containerViewId, fragment, tag);
		return this;
	}

	@Override public Builder remove(Fragment fragment) {
		transaction.remove(fragment);
		return this;
	}

	@Override public Builder hide(Fragment fragment) {
		transaction.hide(fragment);
		return this;
	}

	@Override public Builder show(Fragment fragment) {
		transaction.show(fragment);
		return this;
	}

	@Override public Builder detach(Fragment fragment) {
		transaction.detach(fragment);
		return this;
	}

	@Override public Builder attach(Fragment fragment) {
		transaction.attach(fragment);
		return this;
	}

	@Override public Builder setPrimaryNavigationFragment(Fragment fragment) {
		transaction.setPrimaryNavigationFragment(fragment);
		return this;
	}

	@Override public boolean isEmpty() {
		return transaction.isEmpty();
	}

	@Override public Builder setCustomAnimations(int enter, int exit) {
		transaction.setCustomAnimations(enter, exit);
		return this;
	}

	@Override public Builder setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
		transaction.setCustomAnimations(enter, exit, popEnter, popExit);
		return this;
	}

	@Override public Builder addSharedElement(View sharedElement, String name) {
		transaction.addSharedElement(sharedElement, name);
		return this;
	}

	@Override public Builder setTransition(int transit) {
		transaction.setTransition(transit);
		return this;
	}

	@Override public Builder setTransitionStyle(int styleRes) {
		transaction.setTransitionStyle(styleRes);
		return this;
	}

	@Override public Builder addToBackStack(String name) {
		transaction.addToBackStack(name);
		return this;
	}

	@Override public boolean isAddToBackStackAllowed() {
		return transaction.isAddToBackStackAllowed();
	}

	@Override public Builder disallowAddToBackStack() {
		transaction.disallowAddToBackStack();
		return this;
	}

	@Override public Builder setBreadCrumbTitle(int res) {
		transaction.setBreadCrumbTitle(res);
		return this;
	}

	@Override public Builder setBreadCrumbTitle(CharSequence text) {
		transaction.setBreadCrumbTitle(text);
		return this;
	}

	@Override public Builder setBreadCrumbShortTitle(int res) {
		transaction.setBreadCrumbShortTitle(res);
		return this;
	}

	@Override public Builder setBreadCrumbShortTitle(CharSequence text) {
		transaction.setBreadCrumbShortTitle(text);
		return this;
	}

	@Override public Builder setReorderingAllowed(boolean reorderingAllowed) {
		transaction.setReorderingAllowed(reorderingAllowed);
		return this;
	}

	@SuppressWarnings("deprecation")
	@Override public Builder setAllowOptimization(boolean allowOptimization) {
		transaction.setAllowOptimization(allowOptimization);
		return this;
	}

	@Override public Builder runOnCommit(Runnable runnable) {
		transaction.runOnCommit(runnable);
		return this;
	}

	@Override public int commit() {
		return transaction.commit();
	}

	@Override public int commitAllowingStateLoss() {
		return transaction.commitAllowingStateLoss();
	}

	@Override public void commitNow() {
		transaction.commitNow();
	}

	@Override public void commitNowAllowingStateLoss() {
		transaction.commitNowAllowingStateLoss();
	}
}
