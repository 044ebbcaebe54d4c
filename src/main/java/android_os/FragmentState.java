/*
 * Captures a fragment's identity and flags as a Parcelable record and rebuilds a fragment from it
 * later. The Fragment constructor copies fields from a live fragment. writeToParcel and the Parcel
 * constructor move the same fields plus savedState in one fixed order. instantiate creates the
 * fragment once and caches it.
 */
package android_os;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

final class FragmentState implements Parcelable {
    final String className;
    final int index;
    final boolean fromLayout;
    final int fragmentId;
    final int containerId;
    final String tag;
    final boolean detached;
    final boolean hidden;
    final Bundle arguments;

    /**
     * Not copied from the fragment: it stays null after the Fragment-based constructor, while the
     * Parcel constructor reads it.
     */
    Bundle savedState;

    /**
     * Cache of the rebuilt fragment; once it is set, instantiate returns it without touching the
     * host or the bundles again.
     */
    Fragment fragment;

    public FragmentState(Fragment frag) {
        className = frag.getClass().getName();
        index = frag.index;
        fromLayout = frag.fromLayout;
        containerId = frag.containerId;
        fragmentId = frag.fragmentId;
        tag = frag.tag;
        detached = frag.detached;
        hidden = frag.hidden;
        arguments = frag.arguments;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans travel as ints, where
     * any nonzero value means true.
     */
    public FragmentState(Parcel in) {
        className = in.readString();
        index = in.readInt();
        fromLayout = in.readInt() != 0;
        fragmentId = in.readInt();
        containerId = in.readInt();
        tag = in.readString();
        detached = in.readInt() != 0;
        hidden = in.readInt() != 0;
        arguments = in.readBundle();
        savedState = in.readBundle();
    }

    public Fragment instantiate(FragmentHost host, Fragment parent) {
        if (fragment != null) {
            return fragment;
        }

        // Each bundle gets the host's class loader before the fragment reads it, so custom
        // Parcelable values inside can be unparcelled.
        if (arguments != null) {
            arguments.setClassLoader(host.getClassLoader());
        }

        fragment = Fragment.instantiate(host, className, arguments);

        if (savedState != null) {
            savedState.setClassLoader(host.getClassLoader());
            fragment.savedFragmentState = savedState;
        }
        // The rebuilt fragment is marked added and wired to the host's fragment manager, with its
        // index set relative to parent.
        fragment.setIndex(index, parent);
        fragment.fromLayout = fromLayout;
        fragment.added = true;
        fragment.containerId = containerId;
        fragment.fragmentId = fragmentId;
        fragment.tag = tag;
        fragment.detached = detached;
        fragment.hidden = hidden;
        fragment.fragmentManager = host.fragmentManager;

        if (FragmentManager.DEBUG) {
			Log.v("FragmentManager", "Instantiated fragment " + fragment);
        }

        return fragment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order or adding a field needs the same change in the Parcel constructor,
        // or every later field is misread.
        dest.writeString(className);
        dest.writeInt(index);
        dest.writeInt(fromLayout ? 1 : 0);
        dest.writeInt(fragmentId);
        dest.writeInt(containerId);
        dest.writeString(tag);
        dest.writeInt(detached ? 1 : 0);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeBundle(arguments);
        dest.writeBundle(savedState);
    }

    public static final Parcelable.Creator<FragmentState> CREATOR
            = new Parcelable.Creator<FragmentState>() {
        @Override
        public FragmentState createFromParcel(Parcel in) {
            return new FragmentState(in);
        }

        @Override
        public FragmentState[] newArray(int size) {
            return new FragmentState[size];
        }
    };
}
