/*
 * Holds a list of history entries, a number base and a display format, and shows the list inside a
 * plain LinearLayout container. The container holds either a widget-style HistoryListView scrolled
 * to the newest entry or a centered empty-list message. onCreateView first restores the three
 * fields from a saved Bundle, then builds the container and fills it. Each setter replaces its
 * field and rebuilds the container's content; before onCreateView the container is null, so a
 * setter only stores the value.
 */
package android_os;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calculator.freeScientific.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultHistoryFragment extends Fragment {
    /**
     * Starts empty, so a fragment never given results shows the empty-list message.
     */
    private ArrayList<HistoryEntry> results = new ArrayList<HistoryEntry>();
    private Radix numberBase = Radix.DEC;
    private DisplayFormat fseMode = DisplayFormat.NORM;
    private LinearLayout resultList;

    public static ResultHistoryFragment newInstance() {
        ResultHistoryFragment fragment = new ResultHistoryFragment();
        return fragment;
    }

    public ResultHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Expressions are shown only when both the paid configuration and the calculator's expression
     * mode are on.
     */
    private boolean shouldShowExpression() {
        return AppConfig.isPaid() && Calculator.getInstance().isExpressionMode();
    }

    /**
     * Rebuilds the content from scratch each time, discarding the previous list view or message.
     */
    private void refreshList() {
        if (resultList != null) {
            int cc = resultList.getChildCount();

            if (cc > 0) {
                resultList.removeAllViews();
            }

            if (results.size() > 0) {
                HistoryListView lv = new HistoryListView(CalcUtils.getActivity(), results);
                lv.setShowExpression(shouldShowExpression());
                lv.setWidgetStyle(true);
                // Selects the last index so the newest entry is in view when the list first
                // appears.
                lv.setSelection(results.size() - 1);
                resultList.addView(lv);
            } else {
                TextView tv = new TextView(getActivity());
                tv.setTextAppearance(getActivity(), R.style.TextAppearance_AppCompat_Medium);
                tv.setText(Messages.getMessage("resultHistory.emptyList"));
                tv.setGravity(Gravity.CENTER);
                // -1 by -1 fills the container, so the center gravity places the message in the
                // middle of the whole area.
                tv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                resultList.addView(tv);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CalcLog.appendText("ResultHistory");

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        resultList = new LinearLayout(getActivity());
        resultList.setPadding(0, (int) CalcUtils.dpToPx(15), 0, 0);

        refreshList();

        return resultList;
    }

    /**
     * Keys must match those written in onSaveInstanceState; a missing key keeps the current value,
     * and an unknown enum name makes valueOf throw IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public void restoreState(Bundle state) {
        Serializable r = state.getSerializable("rhd.resultHistory");

        if (r != null) {
            results = (ArrayList<HistoryEntry>) r;
        }

        String str = state.getString("rhd.nBase");

        if (str != null) {
            numberBase = Radix.valueOf(str);
        }

        str = state.getString("rhd.fseMode");

        if (str != null) {
            fseMode = DisplayFormat.valueOf(str);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // The list is stored whole as a Serializable, so every entry must be serializable for
            // saving to succeed.
            outState.putSerializable("rhd.resultHistory", results);
            outState.putString("rhd.nBase", numberBase.name());
            outState.putString("rhd.fseMode", fseMode.name());
        }
    }

    public void setResults(ArrayList<HistoryEntry> results) {
        this.results = results;
        refreshList();
    }

    public void setFseMode(DisplayFormat fseMode) {
        this.fseMode = fseMode;
        refreshList();
    }

    public void setNumberBase(Radix nbase) {
        this.numberBase = nbase;
        refreshList();
    }
}
