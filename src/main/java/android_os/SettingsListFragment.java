/*
 * Lists the settings pages and opens the chosen page as a SettingsFragment. Page count, titles and
 * summaries all come from SettingsFragment static lookups, using the row position. In dual-pane
 * mode the page replaces the detail container. On a single pane it replaces the list itself with
 * slide animations and is pushed onto the back stack. The hosting activity must be a
 * SettingsActivity for onCreateView and a BaseFragmentActivity for showDetail, since both cast it.
 */
package android_os;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calculator.freeScientific.R;

import cz.syredex.view.settings.SettingsActivity;

public class SettingsListFragment extends Fragment {
    public static SettingsListFragment newInstance() {
        SettingsListFragment fragment = new SettingsListFragment();
        return fragment;
    }

    public SettingsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the page for the given key in the detail pane or in place of the list, depending on
     * the host's layout.
     */
    public void showDetail(String page) {
        SettingsFragment fragment = SettingsFragment.newInstance(page);
        FragmentTransaction trn = getActivity().getSupportFragmentManager().beginTransaction();

        if (((BaseFragmentActivity) getActivity()).isDualPane()) {
            trn.replace(R.id.detail_fragment, fragment);
        } else {

            // Four animations: enter and exit for the forward move, and the matching pair played
            // when Back pops the transaction.
            trn.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            trn.replace(R.id.master_fragment, fragment);
            // Going on the back stack lets Back return to the list instead of leaving the
            // activity.
            trn.addToBackStack(null);
        }
        trn.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingsActivity activity = (SettingsActivity) getActivity();

        // Only on a single pane does the list set the action bar title to the activity title.
        if (!activity.isDualPane()) {
            activity.getSupportActionBar().setTitle(activity.getTitle());
        }

        FragmentActivity context = getActivity();
        ListView listView = new ListView(context);
        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is mapped to a page key, so list order follows
                // SettingsFragment's page order.
                showDetail(SettingsFragment.getPageKey(position));
            }
        });
        return listView;
    }

    /**
     * Rows are indexed by position alone; getItem and getItemId both return the position itself.
     */
    public class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return SettingsFragment.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a two-line row: a medium-size title and a small summary for the page. Padding is
         * 12dp around it, with only 6dp between title and summary.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FragmentActivity context = getActivity();
            int dp12 = (int) CalcUtils.dpToPx(12);
            int dp6 = (int) CalcUtils.dpToPx(6);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            TextView textTitle = new TextView(context);
            textTitle.setText(SettingsFragment.getPageTitle(SettingsFragment.getPageKey(position)));
            textTitle.setTextAppearance(
                    context,
                    android.R.style.TextAppearance_Medium);
            textTitle.setPadding(dp12, dp12, dp12, dp6);
            linearLayout.addView(textTitle);

            TextView textDetail = new TextView(context);
            textDetail.setText(SettingsFragment.getPageSummary(SettingsFragment.getPageKey(position)));
            textDetail.setTextAppearance(
                    context,
                    android.R.style.TextAppearance_Small);
            textDetail.setPadding(dp12, 0, dp12, dp12);
            linearLayout.addView(textDetail);

            // ListView children need AbsListView.LayoutParams; -1 and -2 make the row full width
            // and as tall as its text.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
            linearLayout.setLayoutParams(layoutParams);
            return linearLayout;
        }
    }
}
