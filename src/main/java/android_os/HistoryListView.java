/*
 * Shows past calculation results as a scrolling list and lets the user tap one to send it back
 * into the calculator. The inner adapter builds each row in one of two layouts, chosen by the
 * shared widgetStyle flag. Widget style gives a card with an optional day header. The other style
 * gives a compact block. Either layout can show the saved expression above the result when
 * showExpression is set. A row click restores the entry, refreshes the display and, in widget
 * style, closes the fallback activity. The touch listener swallows move events while itemScrolling
 * is set and clears that flag on every press.
 */
package android_os;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.CardView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calculator.freeScientific.R;

import cz.syredex.CalculatorActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class HistoryListView extends ListView {
    /**
     * Grey background of the expression box in card rows; the box's 1dp bottom padding lets this
     * color show as a thin line under the expression.
     */
    public static final int DIVIDER_COLOR = Color.rgb(196, 196, 196);

    /**
     * While true, the touch listener consumes ACTION_MOVE events, so the list does not scroll;
     * every ACTION_DOWN clears it again.
     */
    private boolean itemScrolling;
    private boolean showExpression;
    /**
     * Chooses card rows in the adapter, sets the list's bottom padding, and decides whether onDraw
     * paints the themed box.
     */
    private boolean widgetStyle;

    /**
     * Inner, non-static adapter, so row building reads the enclosing list's showExpression and
     * widgetStyle flags at the time each row is created.
     */
    public class ResultAdapter extends ArrayAdapter<HistoryEntry> {
        public ResultAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        public ResultAdapter(Context context, List<HistoryEntry> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        /**
         * Replaces the whole content rather than merging, so an entry present in both lists
         * appears once.
         */
        public void setItems(List<HistoryEntry> items) {
            clear();
            addAll(items);
        }

        /**
         * Returns a header only for the first entry of a calendar day, otherwise null. Index 0
         * with a timestamp always gets one. If entries 3 and 4 share a date, index 4 gets null. An
         * entry without a timestamp never gets a header, and an entry after one without a
         * timestamp always does.
         */
        private String formatDateHeader(int index) {
            HistoryEntry item = (HistoryEntry) getItem(index);
            String text = null;

            if (!(item.getTimestamp() == null)) {
                if (index > 0) {
                    HistoryEntry prevItem = (HistoryEntry) getItem(index - 1);

                    // Calendar.getInstance uses the default time zone and locale, so day
                    // boundaries follow the device settings.
                    Calendar calThis = Calendar.getInstance();
                    calThis.setTime(item.getTimestamp());

                    if (!(prevItem.getTimestamp() == null)) {
                        Calendar calPrev = Calendar.getInstance();
                        calPrev.setTime(prevItem.getTimestamp());

                        // Year, month and day must all match; day of month alone would treat the
                        // 5th of two different months as the same day.
                        if (calThis.get(Calendar.YEAR) == calPrev.get(Calendar.YEAR) &&
                                calThis.get(Calendar.MONTH) == calPrev.get(Calendar.MONTH) &&
                                calThis.get(Calendar.DAY_OF_MONTH) == calPrev.get(Calendar.DAY_OF_MONTH)) {
                            return null;
                        }
                    }
                }

                // FULL style in the default locale gives the longest date form, typically
                // including the weekday.
                text = DateFormat.getDateInstance(DateFormat.FULL).format(item.getTimestamp());

                // Uppercases only the first character; text shorter than two characters is left
                // unchanged.
                if (text.length() >= 2) {
                    text = text.substring(0, 1).toUpperCase() + text.substring(1);
                }
            }

            return text;
        }

        /**
         * Dropdown rows and list rows both go through createItemView, so they look the same.
         */
        @Override
        public View getDropDownView(int index, View view, ViewGroup parent) {
            return createItemView(index, view, parent);
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            return createItemView(index, view, parent);
        }

        /**
         * Builds a vertical layout with side and bottom margins of 10dp. It holds the optional
         * date header, then a card containing the optional expression and the result.
         */
        private View buildExpandedItemView(int index) {
            CalculatorActivity activity = CalcUtils.getActivity();
            CalculatorState state = Calculator.getInstance().getState();
            Settings.getInstance();
            HistoryEntry item = (HistoryEntry) getItem(index);
            float margin = CalcUtils.dpToPx(10);

            LinearLayout baseLayout = new LinearLayout(activity);
            baseLayout.setOrientation(LinearLayout.VERTICAL);
            baseLayout.setPadding((int) margin, 0, (int) margin, (int) margin);

            String dateHeader = formatDateHeader(index);

            if (!(dateHeader == null)) {
                TextView textViewDateHeader = new TextView(activity);
                textViewDateHeader.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Medium);
                textViewDateHeader.setText(dateHeader);
                textViewDateHeader.setPadding((int) margin, 0, 0, (int) margin);
                baseLayout.addView(textViewDateHeader);
            }

            CardView card = new CardView(activity);
            card.setCardElevation(CalcUtils.dpToPx(2));
            card.setRadius(0);
            // Compat padding reserves room inside the card for its elevation shadow, so the 2dp
            // shadow is not clipped.
            card.setUseCompatPadding(true);

            LinearLayout cardLayout = new LinearLayout(activity);
            cardLayout.setOrientation(LinearLayout.VERTICAL);

            // The expression appears only when enabled and the entry carries a Calculation;
            // otherwise the card holds just the result.
            if (showExpression && !(item.getState() == null)) {
                WidgetLayout expressionBox = new WidgetLayout(activity);
                expressionBox.setWidgetStyle(true);
                expressionBox.setOrientation(LinearLayout.VERTICAL);
                expressionBox.setPadding(0, 0, 0, (int) CalcUtils.dpToPx(1));
                expressionBox.setBackgroundColor(DIVIDER_COLOR);

                ExpressionView expressionView = new ExpressionView(activity, widgetStyle);
                // Takes its background from the display-line theme so the expression reads like
                // the calculator display.
                expressionView.setBackgroundColor(ThemeRegistry.getDisplayLineTheme().getInteger("DISPLAY_BACKGROUND_COLOR"));
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, with zero weight.
                LinearLayout.LayoutParams expressionViewParams = new LinearLayout.LayoutParams(-1, -2, 0f);
                expressionView.setLayoutParams(expressionViewParams);
                // Number base comes from the calculator's current decimal mode.
                expressionView.setNBase(state.getDecimalMode());

                Calculation calculation = item.getState();
                expressionView.setExpression(calculation);
                expressionView.setHeightType(ExpressionPointer.HeightType.REAL);
                expressionBox.addView(expressionView);
                cardLayout.addView(expressionBox);
            }

            ResultView outputView = new ResultView(activity, widgetStyle);
            LinearLayout.LayoutParams outputViewParams = new LinearLayout.LayoutParams(-1, -2, 0f);
            outputView.setLayoutParams(outputViewParams);

            // The result view gets a new NUMBER CalcValue filled from the entry's owner, not the
            // entry's own object.
            CalcValue output = new CalcValue(CalcValue.Kind.NUMBER);
            output.copyFrom(item.getOwner());
            outputView.setHeightType(ExpressionPointer.HeightType.REAL);
            outputView.setNBase(state.getDecimalMode());
            outputView.setInput(output, false);
            cardLayout.addView(outputView);

            card.addView(cardLayout);
            baseLayout.addView(card);
            return baseLayout;
        }

        /**
         * Compact row without a card or date header: a vertical WidgetLayout with the optional
         * expression and the result.
         */
        private View buildCompactItemView(int index) {
            CalculatorActivity activity = CalcUtils.getActivity();
            CalculatorState state = Calculator.getInstance().getState();
            Settings.getInstance();
            HistoryEntry item = (HistoryEntry) getItem(index);
            float margin = CalcUtils.dpToPx(10);

            WidgetLayout cardLayout = new WidgetLayout(activity);
            cardLayout.setOrientation(LinearLayout.VERTICAL);
            // Adds 10dp spacing below every row except the last; with 5 entries, indexes 0 to 3
            // get the margin and index 4 gets none.
            cardLayout.setPadding(0, 0, 0, index < getCount() - 1 ? (int) margin : 0);

            if (showExpression && !(item.getState() == null)) {
                ExpressionView expressionView = new ExpressionView(activity, widgetStyle);
                LinearLayout.LayoutParams expressionViewParams = new LinearLayout.LayoutParams(-1, -2, 0f);
                expressionView.setLayoutParams(expressionViewParams);
                expressionView.setNBase(state.getDecimalMode());

                Calculation calculation = item.getState();
                expressionView.setExpression(calculation);
                expressionView.setHeightType(ExpressionPointer.HeightType.MAX_REAL_FIXED);
                cardLayout.addView(expressionView);
            }

            ResultView outputView = new ResultView(activity, widgetStyle);
            LinearLayout.LayoutParams outputViewParams = new LinearLayout.LayoutParams(-1, -2, 0f);
            outputView.setLayoutParams(outputViewParams);

            CalcValue output = new CalcValue(CalcValue.Kind.NUMBER);
            output.copyFrom(item.getOwner());
            outputView.setHeightType(ExpressionPointer.HeightType.MAX_REAL_FIXED);
            outputView.setNBase(state.getDecimalMode());
            outputView.setInput(output, false);
            cardLayout.addView(outputView);

            return cardLayout;
        }

        /**
         * Picks the layout from the enclosing list's widget style on each call, so changing the
         * style affects rows built afterwards.
         */
        public View createItemView(int index, View recycleView, ViewGroup parent) {
            View view = null;

            if (isWidgetStyle()) {
                view = buildExpandedItemView(index);
            } else {
                view = buildCompactItemView(index);
            }

            return view;
        }
    }

    public HistoryListView(Context context) {
        super(context);
        setAdapter(new ResultAdapter(context));
        initListeners();
    }

    public HistoryListView(Context context, List<HistoryEntry> items) {
        super(context);
        setAdapter(new ResultAdapter(context, items));
        initListeners();
    }

    /**
     * Removes the list dividers because rows provide their own spacing, then installs the touch
     * and click handlers.
     */
    private void initListeners() {
        setDivider(null);
        setDividerHeight(0);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes the event on to normal ListView handling; only a move
                // during item scrolling is swallowed.
                boolean consumed = false;

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    consumed = itemScrolling;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setItemScrolling(false);
                }

                return consumed;
            }
        });

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(position, view);
            }
        });
    }

    /**
     * Restores one entry in one of three ways. In expression mode, when the clicked view is an
     * ExpressionView, it inserts the expression. Otherwise it pastes the owner value if there is
     * one. Failing both, it displays the stored value. The display is then redrawn.
     */
    public void handleItemClick(int position, View view) {
        Calculator states = Calculator.getInstance();
        HistoryEntry item = (HistoryEntry) getAdapter().getItem(position);
        boolean hfMode = states.isExpressionMode();

        if (hfMode && view instanceof ExpressionView) {
            Calculation calc = item.getState();
            states.getState();
            // Inserts the node returned by ExpressionNode.copyNode rather than the stored
            // expression itself; the cast requires the calculator instance to be a CalcController.
            ExpressionNode node = ExpressionNode.copyNode(calc.getExpression());
            ((CalcController) states).insertExpression(node);
        } else if (!(item.getOwner() == null)) {
            states.pasteValue(item.getOwner(), false);
        } else {
            states.displayResult(item.getValue(), false);
        }

        states.updateDisplay();
        CalcUtils.getCalculatorView().refresh();

        // In widget style the list lives in a separate activity; that activity is finished after
        // the pick, if one is registered.
        if (isWidgetStyle() && !(CalcUtils.getFallbackActivity() == null)) {
            CalcUtils.getFallbackActivity().finish();
        }
    }

    public void setScrollingEnabled(boolean value) {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setShowExpression(boolean value) {
        showExpression = value;
    }

    public boolean isWidgetStyle() {
        return widgetStyle;
    }

    /**
     * Widget style removes all padding and enables onDraw. Otherwise a 12dp bottom padding
     * reserves the strip that onDraw paints.
     */
    public void setWidgetStyle(boolean widgetStyle) {
        this.widgetStyle = widgetStyle;

        if (widgetStyle) {
            setPadding(0, 0, 0, 0);
            setWillNotDraw(false);
        } else {
            setPadding(0, 0, 0, (int) CalcUtils.dpToPx(12));
        }
    }

    /**
     * The cast holds because both constructors install a ResultAdapter.
     */
    public void setResultListItems(List<HistoryEntry> resultList) {
        ((ResultAdapter) getAdapter()).setItems(resultList);
    }

    public int getResultListSize() {
        return getAdapter().getCount();
    }

    /**
     * Stores the flag the touch listener reads on each move event.
     */
    public void setItemScrolling(boolean itemScrolling) {
        this.itemScrolling = itemScrolling;
        setScrollingEnabled(!itemScrolling);
    }

    /**
     * Posted to the view's queue so it runs after pending layout. Far from the end, it jumps first
     * so the smooth scroll covers about ten rows. With 50 items and last visible 20, it selects 40
     * and then scrolls to 49. With 8 items there is no jump.
     */
    public void scrollToBottom() {
        post(new Runnable() {
            @Override
            public void run() {
                int totalItemCount = getAdapter().getCount();

                if (totalItemCount > 10 && getLastVisiblePosition() < totalItemCount - 10) {
                    setSelection(totalItemCount - 10);
                }

                smoothScrollToPosition(totalItemCount - 1);
            }
        });
    }

    /**
     * Outside widget style, paints the theme's box over the bottom padding strip, from height
     * minus padding down to the full height.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!widgetStyle) {
            CalcUtils.getTheme(isWidgetStyle()).drawBox(
                    canvas,
                    getWidth(),
                    getHeight() - getPaddingBottom(),
                    getHeight(),
                    true
                    );
        }
    }
}
