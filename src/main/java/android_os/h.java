package android_os;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A support-library fragment under its obfuscated names: a(Bundle) = onCreate,
 * a(LayoutInflater, ViewGroup, Bundle) = onCreateView, e(Bundle) = onSaveInstanceState,
 * g(Bundle) = setArguments, i() = getArguments, j() = getActivity (here always a
 * BaseFragmentActivity), k() = getResources.
 */
public class h extends Fragment {

	@Override public void onCreate(Bundle savedInstanceState) {
		a(savedInstanceState);
	}

	public void a(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		e(outState);
	}

	public void e(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void g(Bundle args) {
		setArguments(args);
	}

	public Bundle i() {
		return getArguments();
	}

	public BaseFragmentActivity j() {
		return (BaseFragmentActivity) getActivity();
	}

	public Resources k() {
		return getResources();
	}
}
