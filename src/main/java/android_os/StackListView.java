/*
 * Shows a calculator's stack as a vertical list. Entries appear in reverse order, with the list's
 * first entry left out, and each row is a label next to a ResultView that holds the formatted
 * value. The adapter reads stackItems for both its count and its lookups. The touch listener
 * consumes move gestures while the item-scrolling flag is set, and a new touch clears that flag.
 */
package android_os;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calculator.freeScientific.R;

import cz.syredex.CalculatorActivity;

import java.util.ArrayList;
import java.util.List;

public class StackListView extends ScrollableListView {
	private boolean widgetStyle;
	private boolean itemScrolling;

	public StackListView(Context context, MixedValueList items) {
		super(context);
		// The entries are copied into a new list, so the adapter does not share the caller's list.
		setAdapter(new StackAdapter(context, new ArrayList<MixedValueList.Entry>(items.getEntries())));
		configure();
	}

	private void configure() {
		setDivider(null);
		setDividerHeight(0);
		// move events are consumed while an item scrolls; a new touch resets item scrolling
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				boolean result = false;
				if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					result = itemScrolling;
				} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					setItemScrolling(false);
				}
				return result;
			}
		});
	}

	// installs a no-op scroll listener; the flag itself is not evaluated
	public void setScrollingEnabled(boolean enabled) {
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Only true changes the draw flag, letting onDraw run. The stored flag is also passed to each
	 * row's ResultView.
	 */
	public void setWidgetStyle(boolean widgetStyle) {
		this.widgetStyle = widgetStyle;
		if (widgetStyle) {
			setWillNotDraw(false);
		}
	}

	public void setStackListItems(List<MixedValueList.Entry> stackListItems) {
		((StackAdapter)getAdapter()).setItems(stackListItems);
	}

	/**
	 * Sets the flag that the touch listener reads when it decides whether to consume move events.
	 */
	public void setItemScrolling(boolean itemScrolling) {
		this.itemScrolling = itemScrolling;
		setScrollingEnabled(!itemScrolling);
	}

	/**
	 * Indexes 0 to 2 map to "X", "Y" and "Z", and larger indexes show index + 1. The 20 dp right
	 * padding separates the label from the value.
	 */
	public static TextView createLabel(int index) {
		Activity activity = CalcUtils.getAnyActivity();
		TextView text = new TextView(activity);
		int space = (int)CalcUtils.dpToPx(20);
		String label;
		switch (index) {
			case 0: label = "X"; break;
			case 1: label = "Y"; break;
			case 2: label = "Z"; break;
			default: label = String.valueOf(index + 1); break;
		}
		text.setText(label);
		text.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Medium);
		text.setPadding(0, 0, space, 0);
		return text;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public class StackAdapter extends ArrayAdapter {
		List<MixedValueList.Entry> stackItems;

		public StackAdapter(Context context, List<MixedValueList.Entry> items) {
			super(context, android.R.layout.simple_list_item_1, items);
			stackItems = items;
		}

		@Override
		public Object getItem(int position) {
			return itemAt(position);
		}

		/**
		 * Refills the adapter's own list and keeps the new list as stackItems for getCount() and
		 * itemAt().
		 */
		public void setItems(List<MixedValueList.Entry> stackItems) {
			clear();
			addAll(stackItems);
			this.stackItems = stackItems;
		}

		// the first entry of the list is not shown
		@Override
		public int getCount() {
			return stackItems.size()-1;
		}

		// entries are shown in reverse order
		public MixedValueList.Entry itemAt(int position) {
			// Example: with 4 entries, positions 0 to 2 read indexes 3, 2 and 1, and index 0 is
			// never shown.
			return stackItems.get(stackItems.size()-position-1);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return buildRow(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return buildRow(position, convertView, parent);
		}

		/**
		 * Builds a new row on every call without reusing convertView. With 4 entries the count is
		 * 3, so positions 0, 1 and 2 get labels "4", "Z" and "Y".
		 */
		public View buildRow(int position, View convertView, ViewGroup parent) {
			CalculatorActivity act = CalcUtils.getActivity();
			Calculator calc = Calculator.getInstance();
			CalculatorState state = calc.getState();
			DisplayState displayState = calc.getDisplayState();
			MixedValueList.Entry item = itemAt(position);
			int padding = (int)CalcUtils.dpToPx(15);

			WidgetLayout layout = new WidgetLayout(act);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(0, 0, 0, padding);
			layout.addView(createLabel(getCount()-position));

			ResultView result = new ResultView(act, widgetStyle);
			result.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));

			// The entry's quantity is formatted into a fresh number value using the current
			// decimal mode, number format, notation, angle mode and the compact flag for the
			// display mode.
			CalcValue iced = new CalcValue(CalcValue.Kind.NUMBER);
			InputMode2 numberFormat = displayState.getNumberFormat();
			DisplayFormat notation = displayState.getNotation();
			NumberFormatter.getInstance().formatValue(item.getQuantity(), iced, state.getDecimalMode(), numberFormat, notation, state.getAngleMode(), ButtonLayout.forDevice(Settings.getInstance().getDisplayMode()).isCompact());

			result.setHeightType(ExpressionPointer.HeightType.REAL);
			result.setNBase(state.getDecimalMode());
			result.setInput(iced, false);
			layout.addView(result);
			return layout;
		}
	}

}
