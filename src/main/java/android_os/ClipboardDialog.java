/*
 * Shows a list of clipboard actions: copy the stored display output, copy the stored raw value,
 * paste the clipboard parsed as decimal and, when the current base isn't decimal, paste it parsed
 * with a null radix. loadOptions fills two parallel lists indexed by row position, one with option
 * ids and one with their values. The adapter renders each row from these lists and disables rows
 * whose value is null. List clicks and taps on a row's value view both call runOption with that
 * position. A successful option closes the dialog, while a failed one leaves it open.
 */
package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

import java.util.ArrayList;
import java.util.List;

public class ClipboardDialog extends BaseDialog {

	/**
	 * Parallel to optionValues: index i in both lists describes row i. Ids are 1 copy output, 2
	 * copy raw, 3 paste as decimal, 4 paste in the current base.
	 */
	private List<Integer> optionIds;
	private List<Object> optionValues;

	/**
	 * Stacks a caption over a ResultView that shows either the text as suffix, the parsed value,
	 * or the paste error message when isError is set.
	 */
	private LinearLayout buildSection(final int optionIndex, final String caption, final String outputText, CalcValue value, boolean isError) {
		CalculatorActivity activity = CalcUtils.getActivity();
		
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(activity);
		tv.setText(caption);
		tv.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		tv.setPadding(0, (int)CalcUtils.dpToPx(10), 0, (int)CalcUtils.dpToPx(5));
		content.addView(tv);

		ResultView vb = new ResultView(activity, true);
		if(!isError) {
			if(outputText != null) {
				vb.setSuffix(outputText, false);
			}
			
			if(value != null) {
				vb.setInput(value, false);
			}
		} else {
			vb.setErrorMessage(Messages.getMessage("clipboardDialog.pasteError"), false);
		}
		// Values are displayed in the calculator's current base.
		vb.setNBase(Calculator.getInstance().currentBase());
		vb.setScrollable(true);
		vb.setKeepEmptyExponentSpace(false);
		vb.setHeightType(ExpressionPointer.HeightType.REAL);
		// A tap on the value view runs the option only when it has a value, matching the adapter's
		// isEnabled rule.
		vb.setSingleTapUpListener(new ExpressionPointer.SingleTapListener() {
			@Override
			public boolean onTap(MotionEvent event) {
				if(optionValues.get(optionIndex) != null) {
					runOption(optionIndex);
				}
				return true;
			}
		});
		content.addView(vb);
		
		return content;
	}

	/**
	 * Looks up the id and value at the same index. A paste with a null value, or an unknown id,
	 * sets ok to false, so the dialog is not closed.
	 */
	private void runOption(int index) {
	    Calculator calculator = Calculator.getInstance();

		boolean ok = true;

		int optionId = optionIds.get(index);
		Object optionValue = optionValues.get(index);

		switch(optionId) {
		case 1:
			CalcLog.appendText(">OK:Copy");
			ClipboardUtil.copyToClipboard((String)optionValue);
			break;
		case 2:
			CalcLog.appendText(">OK:CopyRaw");
			ClipboardUtil.copyToClipboard((String)optionValue);
			break;
		case 3:
			CalcLog.appendText(">OK:Paste");
			if(optionValue == null) {
				ok = false;
			} else {
				calculator.pasteValue((CalcValue)optionValue, false);
			}
			break;
		case 4:
			CalcLog.appendText(">OK:PasteNBase");
			if(optionValue == null) {
				ok = false;
			} else {
				calculator.pasteValue((CalcValue)optionValue, false);
			}
			break;
		default:
			ok = false;
			break;
		}

		if(ok) {
			closeDialog();
		}
	}

	private void loadOptions() {
		// The base is read once up front to decide whether the fourth option is offered.
		Radix oldBase = Calculator.getInstance().currentBase();

		optionIds = new ArrayList<Integer>();
		optionValues = new ArrayList<Object>();

		optionIds.add(1);
		optionValues.add(ClipboardUtil.getStoredOutput());

		optionIds.add(2);
		optionValues.add(ClipboardUtil.getStoredValue());

		optionIds.add(3);
		CalcValue clipVal = ClipboardUtil.pasteFromClipboard(Radix.DEC);
		optionValues.add(clipVal);
		// Example: in decimal mode the list has three rows (ids 1 to 3); in any other base a
		// fourth row, id 4, is added.
		if(oldBase != Radix.DEC) {
			optionIds.add(4);
			clipVal = ClipboardUtil.pasteFromClipboard(null);
			optionValues.add(clipVal);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CalcLog.appendText("Clip");

		// Must run before the adapter is created, since the adapter's constructor takes the
		// optionIds list as its backing data.
		loadOptions();

		CalculatorActivity activity = CalcUtils.getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Messages.getMessage("clipboardDialog.title"));

		LinearLayout content = DialogLayouts.createContentLayout();
        builder.setView(content);

        ListView optionList = new ListView(CalcUtils.getActivity());

        final ClipboardAdapter adapter = new ClipboardAdapter(activity);
        optionList.setAdapter(adapter);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                runOption(position);
			}
		});
        content.addView(optionList);
        
        builder.setNegativeButton(Messages.getMessage("dialog.cancelButton"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	CalcLog.appendText(">Cancel");
            	closeDialog();
            }
        });

        AlertDialog dialog = builder.create();
        return dialog;
	}

	/**
	 * Backed directly by optionIds, so row count and positions match optionValues.
	 */
	public class ClipboardAdapter extends ArrayAdapter<Integer> {
		public ClipboardAdapter(Context context) {
			super(context, android.R.layout.simple_selectable_list_item, optionIds);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled per row, so rows with a null value
			// cannot be clicked.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return optionValues.get(position) != null;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getRowView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, convertView, parent);
		}

		/**
		 * Builds a fresh row on every call without reusing convertView, choosing caption and
		 * content by the row's option id.
		 */
		public View getRowView(final int index, View convertView, ViewGroup parent) {
			LinearLayout row = null;

			int optionId = optionIds.get(index);
			Object optionValue = optionValues.get(index);

			switch(optionId) {
			case 1: { // copy exact output
				row = buildSection(index, Messages.getMessage("clipboardDialog.copyDisplayValue"),
						(String)optionValue, null, optionValue == null);
				break;
			}
			case 2: { // copy raw value
				row = buildSection(index, Messages.getMessage("clipboardDialog.copyRawValue"),
						(String)optionValue, null, optionValue == null);
				break;
			}
			case 3: // paste decimal value
			case 4: { // paste with old base
				// The clipboard is parsed again here for display, using the same radix choice as
				// loadOptions for ids 3 and 4.
				CalcValue value = ClipboardUtil.pasteFromClipboard(optionId == 3 ?
						Radix.DEC : null);
				Radix oldNBase = Calculator.getInstance().currentBase();
				String caption;
				if(optionId == 3) {
					// In decimal mode option 3 uses the plain paste caption; in any other base it
					// reads "paste as" plus the decimal base name plus the suffix, to set it apart
					// from option 4.
					caption = (oldNBase == Radix.DEC ?
							Messages.getMessage("clipboardDialog.pasteClipboardValue") :
								Messages.getMessage("clipboardDialog.pasteAs") +
								Messages.getMessage("nBaseName.DEC") +
								Messages.getMessage("clipboardDialog.pasteAsSuffix"));
				} else {
					// The base-name message key is built from the current base's string form
					// appended to "nBaseName.".
					caption = Messages.getMessage("clipboardDialog.pasteAs")
							+ Messages.getMessage("nBaseName." + oldNBase)
							+ Messages.getMessage("clipboardDialog.pasteAsSuffix");
				}
				row = buildSection(index, caption, null, value, value == null);
				break;
			}}
			return row;
		}
	}
}
