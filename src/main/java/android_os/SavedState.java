/*
 * Parcelable holder for three arrays: fragment states, integer ids and extras. The constructor
 * reads them in the same order that writeToParcel() writes them, so any change to one order must
 * be made in the other.
 */
package android_os;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedState implements Parcelable {
	/**
	 * The Parcelable framework uses this creator to rebuild instances and arrays from a parcel.
	 */
	public static final Parcelable.Creator<SavedState> CREATOR
			= new Parcelable.Creator<SavedState>() {
		@Override
		public SavedState createFromParcel(Parcel in) {
			return new SavedState(in);
		}

		@Override
		public SavedState[] newArray(int size) {
			return new SavedState[size];
		}
	};

	FragmentState[] nodes;
	int[] ids;
	SavedExtra[] extras;

	public SavedState() {
	}

	public SavedState(Parcel in) {
		nodes = in.createTypedArray(FragmentState.CREATOR);
		ids = in.createIntArray();
		extras = in.createTypedArray(SavedExtra.CREATOR);
	}

	@Override
	public int describeContents() {
		// Zero declares no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedArray(nodes, flags);
		dest.writeIntArray(ids);
		dest.writeTypedArray(extras, flags);
	}
}
