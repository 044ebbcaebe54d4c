/*
 * Lists the calculator's memory: the main register M at position 0, then
 * CalculatorState.registerCount numbered registers. Positions map to slots the same way in
 * getSlotLabel, getMemory and setMemory: position 0 is M, and position n is register n - 1.
 * Tapping a row calls recallMemory(). When storeValue is true it stores the calculator's last
 * value in that slot; otherwise it shows the slot's content on the display. It then refreshes the
 * calculator and finishes the host activity. selectMode converts expressions not built only from
 * constants into normalized decimals, both in the row preview and on recall. storeValue survives
 * recreation through the instance state bundle.
 */
package android_os;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MemoryFragment extends Fragment
{
	/**
	 * Adapter zobrazení seznamu pamětí.
	 * 
	 * 
	 */
	public class MemoryAdapter extends ArrayAdapter<EquationSnapshot>
	{
		public MemoryAdapter(Context context, List<EquationSnapshot> items)
		{
			super(context, android.R.layout.simple_list_item_1, items);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			return buildView(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return buildView(position);
		}

		/**
		 * Vrátí popis paměti na daném indexu pro zobrazení v seznamu.
		 * 
		 * @param slot index do seznamu
		 * @return popisek
		 */
		private String getSlotLabel(int slot)
		{
			// Example: position 0 shows the localized "M", and position 3 shows "2".
			return (slot == 0) ? Messages.getMessage("memoryDialog.M") : Integer.toString(slot - 1);
		}

		/**
		 * Builds a new row on every call and ignores convertView. Besides the snapshot it reads
		 * the current radix, angle mode and display settings from the Calculator singleton.
		 */
		public View buildView(int position)
		{
			CalculatorActivity activity = CalcUtils.getActivity();
			CalculatorState state = Calculator.getInstance().getState();
			DisplayState ds = Calculator.getInstance().getDisplayState();

			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.HORIZONTAL);

			// číslo paměti
			TextView ridx = new TextView(activity);
			ridx.setText(getSlotLabel(position));
			ridx.setTextAppearance(activity, android.R.style.TextAppearance_Large);
			ridx.setMinimumWidth((int) CalcUtils.dpToPx(40));
			ridx.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.addView(ridx, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
			// panel s pamětí
			WidgetLayout widgetLayout = new WidgetLayout(activity);
			widgetLayout.setOrientation(LinearLayout.VERTICAL);
			// The 5dp bottom padding separates every row except the last; populateList sets the
			// list divider height to zero.
			if (position < getCount() - 1)
				widgetLayout.setPadding(0, 0, 0, (int) CalcUtils.dpToPx(5));
			widgetLayout.setWidgetStyle(true);
			widgetLayout.setBackgroundColor(ThemeRegistry.getDisplayLineTheme().getInteger(
				"DISPLAY_BACKGROUND_COLOR"));
			ButtonLayout buttonLayout = ButtonLayout.forDevice(Settings.getInstance().getDisplayMode());

			Radix decimalMode = state.getDecimalMode();
			EquationSnapshot s = (EquationSnapshot) getItem(position);
			Polynomial complex = s.expression;
			// An empty register is previewed as zero.
			if (complex == null)
			{
				complex = new Polynomial(BigDecimal.ZERO);
			}

			final CalcValue output = new CalcValue(CalcValue.Kind.NUMBER);
			NumberFormatter formatter = NumberFormatter.getInstance();
			// Uses the snapshot's own input mode if it has one; otherwise an empty register falls
			// back to DECIMAL and a filled one to the display's current number format.
			InputMode2 nfm = s.inputType != null ? s.inputType : (s.expression == null ? InputMode2.DECIMAL : ds
				.getNumberFormat());
			// Applies the same conversion as recallMemory, so the preview matches what recalling
			// the slot would show.
			if (nfm == InputMode2.EXPRESSION && MemoryFragment.this.isSelectMode())
			{
				if (!complex.allConstantTerms())
				{
					nfm = InputMode2.DECIMAL;
					complex = CalcEngine2.getInstance().normalize(complex);
				}
			}
			// The output format is chosen the same way: the snapshot's own, then NORM for an empty
			// register, then the display's current notation.
			DisplayFormat mode = s.outputType != null ? s.outputType : (s.expression == null ? DisplayFormat.NORM : ds.getNotation());
			formatter.formatValue(complex, output, decimalMode, nfm, mode, state.getAngleMode(),
				buttonLayout.isCompact());
			ResultView resultView = new ResultView(activity, true);
			resultView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				0.0f));
			resultView.setHeightType(ExpressionPointer.HeightType.REAL);
			resultView.setInput(output, false);
			resultView.setNBase(decimalMode);
			resultView.setHeightType(ExpressionPointer.HeightType.REAL);

			widgetLayout.addView(resultView);

			layout.addView(widgetLayout);

			return layout;
		}
	}

	/** true = ulož hodnotu do paměti, false = vyvolej hodnotu z paměti */
	private boolean storeValue;
	/** kontejner se seznamem pamětí */
	private LinearLayout container;
	/** true = výraz, který není složen jen z konstant, se převádí na desítkové číslo */
	private boolean selectMode;

	public static MemoryFragment newInstance()
	{
		MemoryFragment fragment = new MemoryFragment();
		return fragment;
	}

	public boolean isSelectMode()
	{
		return selectMode;
	}

	public void setSelectMode(boolean selectMode)
	{
		this.selectMode = selectMode;
	}

	private EquationSnapshot getMemory(int slot)
	{
		Calculator inst = Calculator.getInstance();
		// aktuální kalkulátorový stav
		return (slot == 0) ? inst.getState().getMainRegister() : inst.getState().getRegister(slot - 1);
	}

	private void setMemory(int slot, Polynomial value)
	{
		Calculator inst = Calculator.getInstance();
		// aktuální kalkulátorový stav
		InputMode2 mode = inst.getDisplayState().getNumberFormat();
		DisplayFormat fse = inst.getFseMode();
		if (slot == 0)
			inst.getState().setMainRegister(value, mode, fse);
		else
			inst.getState().setRegister(slot - 1, value, mode, fse);
	}

	/**
	 * Ulož poslední hodnotu do daného slotu nebo z něj hodnotu vyvolej a zavři okno.
	 * 
	 * @param slot slot nebo 0 (M)
	 */
	public void recallMemory(int slot)
	{
		Calculator stateManager = Calculator.getInstance();
		if (isStoreValue())
		{
			Polynomial value = stateManager.getLastValue();
			if (value == null)
			{
				// With no last value, zero is stored.
				value = new Polynomial(BigDecimal.ZERO);
			}
			setMemory(slot, value);
		}
		else
		{
			EquationSnapshot s = getMemory(slot);
			Polynomial expression = s.expression;
			if (expression == null)
			{
				expression = new Polynomial(BigDecimal.ZERO);
			}
			InputMode2 nfm = s.inputType;
			// v režimu výběru převeď výraz, který není složen jen z konstant, na desítkové číslo
			if (nfm == InputMode2.EXPRESSION && MemoryFragment.this.isSelectMode())
			{
				if (!expression.allConstantTerms())
				{
					nfm = InputMode2.DECIMAL;
					expression = CalcEngine2.getInstance().normalize(expression);
				}
			}
			// Shows the recalled expression using the input mode, possibly converted above, and
			// the snapshot's saved output format.
			stateManager.displayResult(expression, nfm, s.outputType, false);
		}
		// Runs after both store and recall; it refreshes the display and calculator view, then
		// closes the host activity, so each pick ends the memory screen.
		stateManager.updateDisplay();
		CalcUtils.getCalculatorView().refresh();
		getActivity().finish();
	}

	/**
	 * Naplň seznam pamětí.
	 */
	public void populateList()
	{
		// container is only set in onCreateView, so calling this earlier does nothing.
		if (container != null)
		{
			// Clears the previous list so that repeated calls do not stack several list views.
			if (container.getChildCount() > 0)
				container.removeAllViews();
			CalculatorState state = Calculator.getInstance().getState();
			List<EquationSnapshot> items = new ArrayList<EquationSnapshot>();
			// hlavní registr
			items.add(state.getMainRegister());
			for (int i = 0; i < CalculatorState.registerCount; i++)
			{
				items.add(state.getRegister(i));
			}
			ListView listView = new ListView(CalcUtils.getActivity());
			listView.setAdapter(new MemoryAdapter(getActivity(), items));
			listView.setDividerHeight(0);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					CalcLog.appendText(">OK");
					// index 0 = M (hlavní paměť)
					recallMemory(position);
				}
			});
			container.addView(listView);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		CalcLog.appendText("Memory");
		if (savedInstanceState != null)
			restoreState(savedInstanceState);
		this.container = new LinearLayout(getActivity());
		int pad = (int) CalcUtils.dpToPx(15);
		this.container.setPadding(0, pad, pad, 0);
		populateList();
		return this.container;
	}

	/**
	 * Obnov stav přerušeného dialogu uložený v parametru.
	 * 
	 * @param savedInstanceState uložený stav
	 */
	public void restoreState(Bundle savedInstanceState)
	{
		// getBoolean returns a primitive, so the boxed value is never null, and a missing key
		// gives false.
		Boolean value = savedInstanceState.getBoolean("md.storeValue");
		if (value != null)
			storeValue = value;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The value is saved as a Serializable Boolean, which getBoolean in restoreState reads
		// back.
		outState.putSerializable("md.storeValue", storeValue);
	}

	public boolean isStoreValue()
	{
		return storeValue;
	}

	public void setStoreValue(boolean storeValue)
	{
		this.storeValue = storeValue;
	}
}
