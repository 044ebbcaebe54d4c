/*
 * Runs a three-step unit conversion wizard inside one dialog container. The user picks a unit
 * group, then the source unit of the current calculator value, then a target unit from a list
 * whose rows each preview the converted value. selectedGroupIndex and selectedUnitIndex, with -1
 * meaning not chosen, record the step, drive the Back button and are saved and restored when the
 * dialog is recreated. onCreateDialog builds all three panels before restoring a step, and onStart
 * binds Back once the buttons exist. Choosing a target writes the converted value back to the
 * calculator and closes the dialog.
 */
package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for unit conversion between various physical units.
 * Features wizard UI with group selection, source unit selection,
 * and target unit selection with conversion preview.
 * Uses custom formula views to display unit symbols.
 */
public class UnitConverterDialog extends BaseDialog {
	
	/**
	 * The bold italic width of this sample sets the minimum formula column width, so short unit
	 * symbols still line up.
	 */
	public UnitConverterDialog() {
		super();
		sampleText = "par";
	}
	
	/** 
	 * Internal layouts for each step of the wizard
	 */
	private LinearLayout groupListLayout;
	/**
	 * Panels are swapped in and out of dialogContainer, and only one of them has a parent at a
	 * time.
	 */
	private LinearLayout fromLayout; 
	private LinearLayout toLayout;
	
	/**
	 * Adapters and components for each step of the wizard  
	 */
	private FromUnitAdapter fromAdapter;
	private ToUnitAdapter toAdapter;
	/**
	 * Preview of the value at the top of the target step; its suffix is set to the chosen source
	 * unit.
	 */
	private ResultView toValueView;
	
	/**
	 * Main dialog container for wizard steps.
	 */
	private LinearLayout dialogContainer;

	/**
	 * Last calculator result, or zero, taken when the dialog is created; shown at the top of the
	 * source and target steps.
	 */
	private Polynomial currentValue;
	/**
	 * Constant part of currentValue. It is normalized again before each conversion, and the
	 * normalized value is stored back here.
	 */
	private BigDecimal decimalValue;
	/**
	 * Display number format at open time. DMS suppresses the unit suffix in the target preview,
	 * and this mode is also the end mode when formatting currentValue.
	 */
	private InputMode2 angleMode;
	
	/**
	 * -1 until a group is chosen; otherwise an index into UnitRegistry.unitGroups.
	 */
	private int selectedGroupIndex;
	/**
	 * -1 until a source unit is chosen; counts visible items only, matching the rows of
	 * fromAdapter.
	 */
	private int selectedUnitIndex;
	
	/**
	 * Large theme text size in pixels, shared by computeMetrics and FormulaView.
	 */
	private int textSize;
	
	/** 
	 * Example unit abbreviation used for calculating minimum formula width
	 */
	private final String sampleText;
	

	
	/**
	 * Measured width of sampleText, used as a floor for every FormulaView width.
	 */
	private int minTextWidth;

	/**
	 * Get copy of the last result or create instance of zero value.
	 */
	private Polynomial copyCurrentValue() {
		Calculator currentState = Calculator.getInstance();
		Polynomial currentRawValue = currentState.getLastValue();
		// A null last value yields zero, so the wizard always has a number to convert.
		return currentRawValue == null ? new Polynomial(BigDecimal.ZERO) : new Polynomial(currentRawValue);
	}
		
	/**
	 * Formats a converted number in decimal with normal display, using the target unit's kind as
	 * end mode, for the preview rows.
	 */
	private CalcValue formatDecimal(BigDecimal value, InputMode2 endMode) {
		EditableNumber buffer = new EditableNumber();
		NumberFormatter.getInstance().formatNumber(value, buffer, Radix.DEC, endMode, DisplayFormat.NORM, true);
		return CalcValue.fromNumber(buffer);
	}
	
	/**
	 * Create description from the value.
	 */
	private CalcValue formatValue(Polynomial value, InputMode2 endMode) {
		// Builds an element list for a whole polynomial, using the calculator's angle unit.
		CalcValue displayValue = new CalcValue(CalcValue.Kind.ELEMENTS);
		AngleUnit angleMode = Calculator.getInstance().getState().getAngleMode();
		NumberFormatter.getInstance().formatValue(value, displayValue, Radix.DEC, endMode, DisplayFormat.NORM, angleMode, true);
		return displayValue;
	}
	
	/**
	 * Get unit, based on group index and item index.
	 * 
	 * @param groupIndex index in groups list.
	 * @param unitIndex index in items list.
	 * @param allItems whether the index counts hidden items too.
	 */
	private ListedItem getUnit(int groupIndex, int unitIndex, boolean allItems) {
		ListedItem unit;
		// Target rows list all items, so the position maps directly.
		if (allItems) {
			unit = UnitRegistry.unitGroups.get(groupIndex).getItems().get(unitIndex);
		} else {
			unit = null;
			// Source rows skip hidden items, so the position is counted among visible ones.
			// Example: items A, hidden B, C and index 1: A takes visible 0, B is skipped, C
			// matches visible 1. An index past the visible count leaves null.
			List<ListedItem> groupItems = UnitRegistry.unitGroups.get(groupIndex).getItems();
			int visibleUnitIndex = 0;
			for (int i = 0; i < groupItems.size(); i++) {
				ListedItem item = groupItems.get(i);
				if (!item.isHidden()) {
					if (visibleUnitIndex == unitIndex) {
						unit = item;
						break;
					}
					visibleUnitIndex++;
				}
			}
		}
		return unit;
	}
	
	/**
	 * Takes a target row position, which counts all items, while the source is looked up by
	 * visible index. On success the converted value becomes the calculator result, and a DMS
	 * target switches the display to DMS.
	 */
	public void selectUnit(int itemIndex) {
		Calculator commandState = Calculator.getInstance();
		ListedItem fromUnit = getUnit(selectedGroupIndex, selectedUnitIndex, false);
		ListedItem toUnit = getUnit(selectedGroupIndex, itemIndex, true);
		try {
			decimalValue = CalcEngine.getInstance().normalizeResult(decimalValue);
			BigDecimal convertedValue = CalcEngine.getInstance().convertFormula(decimalValue, fromUnit, toUnit);
			commandState.displayResult(new Polynomial(convertedValue), true);
			if (toUnit.getKind() == InputMode2.DMS) {
				commandState.switchToDms();
			}
		} catch (CalcException e) {
			// do nothing
		}
		// Closing and refreshing happen even when the conversion failed.
		closeDialog();
		CalcUtils.getCalculatorView().refresh();
	}
	
	private void showGroupList() {
		
		// Clear first, because a view can have only one parent and the shown panel must be
		// detached before another is added.
		dialogContainer.removeAllViews();
		dialogContainer.addView(groupListLayout);
		
		// getDialog can be null while the dialog is still being built, since restoreState runs
		// inside onCreateDialog; onStart then sets the button.
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			Button goBackButton = (Button) dialog.getButton(Dialog.BUTTON_NEUTRAL);
			if (goBackButton != null) {
				// Back is disabled on the first step, which has nothing to return to.
				goBackButton.setEnabled(false);
			}
		}
		// selectedUnitIndex is not reset here; onConfirmClick reaches this only when it is already
		// -1.
		selectedGroupIndex = -1;
		
	}
	
	private void showFromUnits(int groupIndex) {
		
		// Refills the list with the group's visible units only, so positions match getUnit with
		// allItems false.
		fromAdapter.clear();
		List<ListedItem> units = UnitRegistry.unitGroups.get(groupIndex).getItems();
		for (ListedItem unit: units) {
			if (!unit.isHidden()) {
				fromAdapter.add(unit);
			}
		}
	
		// Swaps panels only when fromLayout is not shown yet, so a view that already has a parent
		// is never added again.
		if (fromLayout.getParent() == null) {
			dialogContainer.removeAllViews();
			dialogContainer.addView(fromLayout);
		}
		
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			Button goBackButton = (Button) dialog.getButton(Dialog.BUTTON_NEUTRAL);
			if (goBackButton != null) {
				goBackButton.setEnabled(true);
			}
		}
		selectedGroupIndex = groupIndex;
		// Going back from the target step clears the source choice.
		selectedUnitIndex = -1;
	}

	/**
	 * Show last step of wizard: target unit selection.
	 * 
	 * @param itemIndex index of source unit.
	 */
	private void showToUnits(int itemIndex) {				
		toAdapter.clear();
		// Needs selectedGroupIndex to be set already; restoreState sets it before calling here.
		ItemGroup selectedGroup = UnitRegistry.unitGroups.get(selectedGroupIndex);
		toAdapter.addAll(selectedGroup.getItems());
		if (toLayout.getParent() == null) {
			dialogContainer.removeAllViews();
			dialogContainer.addView(toLayout);
		}
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			Button goBackButton = (Button) dialog.getButton(Dialog.BUTTON_NEUTRAL);
			if (goBackButton != null) {
				goBackButton.setEnabled(true);
			}
		}
		selectedUnitIndex = itemIndex;
		ListedItem fromUnit = getUnit(selectedGroupIndex, selectedUnitIndex, false);
		// The source unit description is appended to the preview value, except when the value is
		// shown in DMS.
		String suffix = angleMode != InputMode2.DMS ? fromUnit.getDescription() : null; 
		toValueView.setSuffix(suffix, false);
	}
	
	private void onConfirmClick() {
		// Back steps one level: target step to source step, source step to group list; on the
		// group list, where Back is disabled, it closes.
		if (selectedUnitIndex != -1) {
			showFromUnits(selectedGroupIndex);
		} else if (selectedGroupIndex != -1) {
			showGroupList();
		} else {
			closeDialog();
		}
	}

	/** 
	 * Measure size of sample text, which is used for all formulas
	 * so that their width can be set to minimum size.
	 */
	private void computeMetrics() {
		// Same text size and bold italic face on every call, so repeated calls, including those
		// from the adapter constructors, give the same width.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
		minTextWidth = (int) paint.measureText(sampleText);			
	}

	/**
	 * Build list of unit groups, together with translated message.
	 */
	private void buildGroupList() {
		CalculatorActivity activity = CalcUtils.getActivity();
		
		groupListLayout = new LinearLayout(activity);
		groupListLayout.setOrientation(LinearLayout.VERTICAL);
		
		DialogLayouts.addSectionLabel(groupListLayout, "unitDialog.groupLabel");
		
		ListView groupListView = new ListView(CalcUtils.getActivity());
		GroupAdapter adapter = new GroupAdapter(activity);
		groupListView.setAdapter(adapter);
		// The row position indexes unitGroups directly, since GroupAdapter is backed by that list.
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        		showFromUnits(arg2);
			}
			
		});
		groupListLayout.addView(groupListView);
	}
	
	/**
	 * Create top and bottom part of the source step: header and source unit selection.
	 */
	private void buildFromPanel() {
		CalculatorActivity activity = CalcUtils.getActivity();
		
		fromLayout = new LinearLayout(activity);
		fromLayout.setOrientation(LinearLayout.VERTICAL);
		
		DialogLayouts.addSectionLabel(fromLayout, "unitDialog.unitFromLabel1", false, false);
		
		// Read-only display of the value to be converted, or of the formatting error message.
		ResultView valueView = new ResultView(activity, true);
		try {
			CalcValue expr = formatValue(currentValue, angleMode);
			valueView.setInput(expr, false);
		} catch (CalcException e) {
			valueView.setErrorMessage(e.getError().getMessage(), false);
		}
		valueView.setKeepEmptyExponentSpace(false);
		valueView.setHeightType(ExpressionPointer.HeightType.REAL);
		fromLayout.addView(valueView);
		
		DialogLayouts.addSectionLabel(fromLayout, "unitDialog.unitFromLabel2", true, false);
		ListView fromListView = new ListView(CalcUtils.getActivity());

		fromAdapter = new FromUnitAdapter(activity);
		fromListView.setAdapter(fromAdapter);
		// Positions here count visible units, as fromAdapter holds no hidden ones.
		fromListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        		showToUnits(arg2);
			}
			
		});
		fromLayout.addView(fromListView);		
	}

	/**
	 * Create top and bottom part of the target step;
	 * header and target unit selection.
	 */
	private void buildToPanel() {
		CalculatorActivity activity = CalcUtils.getActivity();
		
		toLayout = new LinearLayout(activity);
		toLayout.setOrientation(LinearLayout.VERTICAL);
		
		DialogLayouts.addSectionLabel(toLayout, "unitDialog.unitToLabel1", false, false);
			
		toValueView = new ResultView(activity, true);
		try {
			CalcValue expr = formatValue(currentValue, angleMode);
			toValueView.setInput(expr, false);
		} catch (CalcException e) {			
			toValueView.setErrorMessage(e.getError().getMessage(), false);
		}
				
		toValueView.setKeepEmptyExponentSpace(false);
		toValueView.setHeightType(ExpressionPointer.HeightType.REAL);
		toLayout.addView(toValueView);
		
		DialogLayouts.addSectionLabel(toLayout, "unitDialog.unitToLabel2", true, false);
		ListView toViewList = new ListView(CalcUtils.getActivity());
		toAdapter = new ToUnitAdapter(activity);
		toViewList.setAdapter(toAdapter);
		// Rows whose conversion or formatting failed are disabled in getItemView, and this check
		// ignores clicks on them.
		toViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
				if (view.isEnabled()) {
					selectUnit(position);
				}
			}
		});
		toLayout.addView(toViewList);
	}

	/**
	 * Creates dialog layout and handles user interaction.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Reset so a fresh dialog starts at the group list; restoreState may advance it below.
		selectedGroupIndex = -1;
		selectedUnitIndex = -1;
		// textSize must be set before computeMetrics and before any FormulaView measures itself.
		textSize = CalcUtils.getThemeTextSizePx(android.R.attr.textAppearanceLarge);
		computeMetrics();
		
		Calculator currentState = Calculator.getInstance();
		currentValue = copyCurrentValue();
		// Only the constant part of the normalized value is converted.
		decimalValue = CalcEngine2.getInstance().normalize(currentValue).getConstant();
		
		DisplayState angleState = currentState.getDisplayState();
		angleMode = angleState.getNumberFormat();
		
		CalculatorActivity activity = CalcUtils.getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Messages.getMessage("unitDialog.title"));
		dialogContainer = DialogLayouts.createContentLayout();
		builder.setView(dialogContainer);	
		
		// All three panels are built now so restoreState can jump straight to any step; only the
		// group list is attached at first.
		buildGroupList();
		dialogContainer.addView(groupListLayout);
		
		buildFromPanel();
		buildToPanel();
		
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);	
		}
		
		builder.setNegativeButton(Messages.getMessage("dialog.cancelButton"), new DialogInterface.OnClickListener() {
		    	
    			@Override
				public void onClick(DialogInterface d, int arg) {
    				closeDialog();
				}
        	});
	    	
	    // The empty handler only creates the button; onStart replaces its click listener so Back
	    // navigates without closing the dialog.
	    builder.setNeutralButton(Messages.getMessage("dialog.backButton"), new DialogInterface.OnClickListener() {
		    	
				public void onClick(DialogInterface d, int which) {
						
				}
	    	});
	    
	    AlertDialog dialog = builder.create();
		return dialog;
	}
		
	/**
	 * Bind "Go Back" button click with view navigation.
	 */
	@Override
	public void onStart() {
		super.onStart();
		AlertDialog dialog = (AlertDialog) getDialog();
		// The buttons are available here because super.onStart shows the dialog.
		Button goBackButton = (Button) dialog.getButton(Dialog.BUTTON_NEUTRAL);
		goBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onConfirmClick();
			}
		});
		
		// Restored steps keep Back enabled; only the group list disables it.
		if (selectedGroupIndex == -1) {
			goBackButton.setEnabled(false);
		}
	}
	
	/**
	 * Restore the wizard step from saved group and unit indexes.
	 */
	public void restoreState(Bundle savedInstanceState) {
		
		// A saved source index restores the target step, otherwise a saved group restores the
		// source step; with neither, the group list stays.
		int unitIndex = savedInstanceState.getInt("cd.unitFromIndex", -1);
		int groupIndex = savedInstanceState.getInt("cd.unitGroupIndex", -1);
		if (unitIndex != -1) {
			selectedGroupIndex = groupIndex;
			showToUnits(unitIndex);
		} else {
			if (groupIndex != -1) {
				showFromUnits(groupIndex);
			}
		}
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
        	// Keys match those read in restoreState; a -1 value means that step was not reached.
        	savedInstanceState.putInt("cd.unitGroupIndex", selectedGroupIndex);
        	savedInstanceState.putInt("cd.unitFromIndex", selectedUnitIndex);        	
        }
    }
	
	
	/**
	 * View for dynamics text and formulas in list view with units.
	 * Computes its size dynamically.
	 */
	public class FormulaView extends View {

		String t;
		float baseline;

		public FormulaView(Context context) {
			super(context);
		}

		public String getText() {
			return t;
		}

		public void setText(String value) {
			t = value;
		}
		
		 /**
		  * Width is the measured text width, at least minTextWidth, plus horizontal padding;
		  * height is first-line ascent plus descent plus vertical padding.
		  */
		 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	
		    FontSpec fontSpec = CalcUtils.getDefaultTheme().getFont("MAIN_DISPLAY_FONT"); 
		    TextLayout layout = new TextLayout(t, fontSpec.getStandardFontName(), fontSpec.getStandardFontName(), fontSpec.getStandardFontName(), textSize, 0, null, 1);
		    layout.measure();
		    float textWidth = layout.getContentWidth();
		    textWidth = Math.max(minTextWidth, (int)textWidth);
		    int desiredWidth = (int) (getPaddingLeft() + textWidth + getPaddingRight());
		    baseline = layout.getFirstLineAscent();
		    int desiredHeight = (int) (baseline + layout.getFirstLineDescent()) + getPaddingTop() + getPaddingBottom();
		    setMeasuredDimension(
		      MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY),
		      MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY)
		    );
		 }
		

		public void onDraw(Canvas canvas) {
			FontSpec fontSpec = CalcUtils.getDefaultTheme().getFont("MAIN_DISPLAY_FONT"); 
		    TextLayout layout = new TextLayout(t, fontSpec.getStandardFontName(), fontSpec.getStandardFontName(), fontSpec.getStandardFontName(), textSize, getResources().getColor(android.R.color.black), null, 1);
		    layout.measure();
		    float textWidth = layout.getContentWidth();
		    // Centers the text in the padded area. Example: width 100, left padding 5, right
		    // padding 10, text 40 gives (100 - 15 - 40) / 2 + 5 = 27.5.
		    float offsetX = (getWidth() - getPaddingLeft() - getPaddingRight() - textWidth) / 2f + getPaddingLeft();
		    layout.draw(canvas, offsetX, getPaddingTop());
		}
	}
	
	/**
	 * Adapter for the last wizard step; displays available target units and
	 * conversion preview.
	 */
	public class ToUnitAdapter extends ArrayAdapter<ListedItem> {

		public ToUnitAdapter(Context context) {
			// Starts empty; showToUnits fills it with every item of the chosen group.
			super(context, android.R.layout.simple_selectable_list_item, new ArrayList<ListedItem>());
			computeMetrics();
		}
		
		private String passThrough(String value) {
			return value;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getItemView(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {						
			return getItemView(position);
		}
		
		
		/**
		 * Builds a fresh row on every call without reusing convertView and converts the value for
		 * this target each time, so the preview follows the current source selection.
		 */
		public View getItemView(int position) {			
			CalculatorActivity activity = CalcUtils.getActivity();
			BigDecimal bv = null;
			
			ListedItem fromUnit = getUnit(selectedGroupIndex, selectedUnitIndex, false);
			ListedItem toUnit = (ListedItem) getItem(position);
		
			CalcException e = null;
			try {
				// Also stores the normalized value back into decimalValue, which selectUnit
				// shares.
				decimalValue = CalcEngine.getInstance().normalizeResult(decimalValue);
				bv = CalcEngine.getInstance().convertFormula(decimalValue, fromUnit, toUnit);
			} catch (CalcException ex) {
				e = ex;
			}
			
			LinearLayout formulaRow;
			TextView label;
			
			float gapSize = CalcUtils.dpToPx(5f);
			
			LinearLayout listItemLayout = new LinearLayout(activity);
			listItemLayout.setOrientation(LinearLayout.VERTICAL);
			// gapSize is 5 dp in pixels; each item ends with a double gap before the next one.
			listItemLayout.setPadding(0, 0, 0, 2 * (int) gapSize);

			formulaRow = new LinearLayout(activity);
			formulaRow.setOrientation(LinearLayout.HORIZONTAL);
			formulaRow.setPadding(0, (int)gapSize, 0, (int)gapSize);	
			FormulaView formulaText = new FormulaView(activity);
			{				
				formulaText.setText(passThrough(toUnit.getDescription()));
				
				formulaText.setPadding((int)gapSize, (int)gapSize, 2 * (int)gapSize, 2 * (int)gapSize);
				
				// The minimum width is the sample width plus padding, which keeps the symbol
				// column aligned across rows.
				formulaText.setMinimumWidth(minTextWidth + formulaText.getPaddingLeft() + formulaText.getPaddingRight());
			}
			LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			formulaRow.addView(formulaText, layoutParams);
			
			label = new TextView(activity);
			String unitName = toUnit.getName();
			// The unit name is rendered as HTML.
			label.setText(Html.fromHtml(unitName));
			label.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			label.setGravity(Gravity.CENTER_HORIZONTAL);			
			layoutParams= new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			formulaRow.addView(label, layoutParams);
				
			listItemLayout.addView(formulaRow);
			
			LinearLayout resultRow = new LinearLayout(activity);
			resultRow.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout valueContainer = new LinearLayout(activity);
			valueContainer.setOrientation(LinearLayout.VERTICAL);
			
			CalcValue expr = null;
			ResultView resultField = new ResultView(activity, true);
			try {
				// bv stays null when the conversion threw, and that error is already held in e.
				if (bv != null) {
					expr= formatDecimal(bv, toUnit.getKind());
				}
			} catch (CalcException ex){
				e = ex;
			} 
			// Any error from converting or formatting shows its message and marks the row
			// disabled.
			boolean enabled;
			if (e == null) {
				resultField.setInput(expr, false);
				enabled = true;
			} else {
				resultField.setErrorMessage(e.getError().getMessage(), false);
				enabled = false;
			}
			resultField.setKeepEmptyExponentSpace(false);
			resultField.setHeightType(ExpressionPointer.HeightType.REAL);
			valueContainer.addView(resultField);
			resultRow.addView(valueContainer);
			listItemLayout.addView(resultRow);

			
			//restrict selection to valid target values
			listItemLayout.setEnabled(enabled);	
			return listItemLayout;
		}
	}
	
	
	/**
	 * Adapter for the source wizard step; displays available
	 * source units.
	 */
	public class FromUnitAdapter extends ArrayAdapter<ListedItem> {

		public FromUnitAdapter(Context context) {
			// Starts empty; showFromUnits fills it with the visible units of the group.
			super(context, android.R.layout.simple_selectable_list_item, new ArrayList<ListedItem>());
			computeMetrics();
		}
		
		private String passThrough(String value) {			
			return  value;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getItemView(position); 
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			return getItemView(position);
		}
		
		public View getItemView(int position) {
			CalculatorActivity activity = CalcUtils.getActivity();
			// Same layout as the header of a target row, without the value preview.
			ListedItem unit = (ListedItem) getItem(position);
			
			LinearLayout rowLayout;
			TextView label;
			
			float gapSize = CalcUtils.dpToPx(5f);
			
			rowLayout = new LinearLayout(activity);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setPadding(0, (int)gapSize, 0, (int)gapSize);	
			FormulaView formulaText = new FormulaView(activity);
			{				
				formulaText.setText(passThrough(unit.getDescription()));
				
				formulaText.setPadding((int)gapSize, (int)gapSize, 2 * (int)gapSize, 2 * (int)gapSize);
				
				formulaText.setMinimumWidth(minTextWidth + formulaText.getPaddingLeft() + formulaText.getPaddingRight());
			}
			LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			rowLayout.addView(formulaText, layoutParams);
			
			label = new TextView(activity);
			String unitName = unit.getName();
			label.setText(Html.fromHtml(unitName));
			label.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			label.setGravity(Gravity.CENTER_HORIZONTAL);			
			layoutParams= new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			rowLayout.addView(label, layoutParams);
				
			return rowLayout;
		}
	}
	
	/**
	 * Adapter for first wizard step: units group
	 * selection.
	 */
	public class GroupAdapter extends ArrayAdapter<ItemGroup> {

		public GroupAdapter(Context context) {
			// Backed directly by the registry list of groups, which this adapter never changes.
			super(context, android.R.layout.simple_selectable_list_item, UnitRegistry.unitGroups);
		}
				
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getGroupView(position, convertView, parent);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {						
			return getGroupView(position, convertView, parent);
		}
		
		/**
		 * Builds a new large-text label on each call, ignoring convertView.
		 */
		public View getGroupView(int position, View convertView, ViewGroup parent) {
			CalculatorActivity activity = CalcUtils.getActivity();
			TextView label = new TextView(activity);		
			ItemGroup group = getItem(position);
			// Group titles are message keys, translated here.
			label.setText(Messages.getMessage(group.getTitle()));
			label.setTextAppearance(activity, android.R.style.TextAppearance_Large);
			int padding = (int)CalcUtils.dpToPx(5f);
			int paddingVertical = (int)CalcUtils.dpToPx(10f);
			label.setPadding(padding, paddingVertical, padding, paddingVertical);
			return label;
		}
	}

}
