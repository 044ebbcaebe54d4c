/*
 * Declares an item container that a subclass must implement: index-based Fragment access bounded
 * by getCount, range selection, clearing, a FragmentTransaction accessor, and a Listener for
 * change callbacks.
 */
package android_os;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Abstract collection of items.
 */
public abstract class ItemCollection {
  /**
   * Change listener.
   */
  public static interface Listener {
    /**
     * Called on a change.
     */
    void onChanged();
  }

  public abstract FragmentTransaction getModel();
  public abstract Fragment getItem(int index);
  public abstract int getCount();
  public abstract void setSelection(int from, int to);
  public abstract void clearItems();
}
