/*
 * Lets the user pick a physical constant in two steps, first a group and then a constant in that
 * group, by swapping two prebuilt layouts inside one root layout. selectedGroup is -1 while the
 * group list shows and holds the group index while its constants show. The neutral Back button is
 * enabled only in the second step and returns to the group list. Picking a constant formats its
 * value in decimal, pastes it into the calculator, closes the dialog and refreshes the calculator
 * view. The selected group index is saved in the instance state and reopened on recreation.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ConstantsDialog extends BaseDialog {

	/**
	 * Sample text measured to get the minimum width of the alias column.
	 */
	private final String measureSample = "mm";
	
	private LinearLayout rootLayout;
	private LinearLayout groupLayout;
	private LinearLayout constantLayout;
	private ConstantAdapter constantAdapter;
	/**
	 * Pixel size of the theme's large text appearance, used both to measure and to draw alias
	 * labels.
	 */
	private int textSize;
	/**
	 * Width of the sample text at textSize; alias labels are never narrower than this, so names
	 * line up across rows.
	 */
	private int labelWidth;
	/**
	 * Section label above the constant list; showGroup sets it to the upper-cased group name.
	 */
	private TextView groupTitle;
	private int selectedGroup;

	/**
	 * Draws a constant's alias in the main display font through TextLayout, centred horizontally
	 * within its padding.
	 */
	public class LabelView extends View {
		String text;
		float ascent;

		public LabelView(Context context) {
			super(context);
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The parent's measurement is overridden by the setMeasuredDimension call below; only
			// the text decides the size.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			int width, height;

	        FontSpec fs = CalcUtils.getDefaultTheme().getFont("MAIN_DISPLAY_FONT");
	        TextLayout tl = new TextLayout(text, fs.getStandardFontName(), fs.getStandardFontName(),
	        		fs.getStandardFontName(), textSize, 0, null, 1);

	        tl.measure();

			// The width is the larger of labelWidth and the text width, plus horizontal padding.
			// Example: labelWidth 40, text 25, padding 5 and 10 gives 55.
			width = Math.max(labelWidth, (int)tl.getContentWidth()) + this.getPaddingLeft() + this.getPaddingRight();

			ascent = tl.getFirstLineAscent();
			// The height is the first line's ascent plus descent plus vertical padding, so the
			// label fits a single line.
			height = (int)(tl.getFirstLineDescent() + ascent)
				+ this.getPaddingTop() + this.getPaddingBottom();
		
			this.setMeasuredDimension(width, height);
		}

		@Override
		public void onDraw(Canvas canvas) {
	        FontSpec fs = CalcUtils.getDefaultTheme().getFont("MAIN_DISPLAY_FONT");
	        TextLayout tl = new TextLayout(text, fs.getStandardFontName(), fs.getStandardFontName(),
	        		fs.getStandardFontName(), textSize, this.getResources().getColor(android.R.color.black),
					null, 1);

	        tl.measure();
			
			// This local labelWidth is the text's own width and shadows the field.
			float labelWidth = tl.getContentWidth();

	        // The text is centred horizontally in the padded area. Example: view width 80, padding
	        // 5 and 10, text 25 gives x = (80 - 15 - 25) / 2 + 5 = 25; y is the top padding.
	        tl.draw(canvas,
					(this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() - labelWidth) / 2.0f + this.getPaddingLeft(),
					this.getPaddingTop());
		}
	}

	/**
	 * Starts empty; showGroup clears it and refills it with the chosen group's items.
	 */
	public class ConstantAdapter extends ArrayAdapter<ConstantItem> {
		public ConstantAdapter(Context context) {
			super(context, android.R.layout.simple_selectable_list_item, new ArrayList<ConstantItem>());

			// textSize may not be set yet at this point; onCreateDialog calls measureLabelWidth
			// again after reading it, and rows are built with that later value.
			measureLabelWidth();
		}

		private String toDisplayText(String text) {
			return text;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return buildRow(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return buildRow(position);
		}

		/**
		 * Builds a new row on every call: alias label and name on one line, then the value with
		 * its note as suffix below.
		 */
		public View buildRow(int position) {
			CalculatorActivity activity = CalcUtils.getActivity();
			
			ConstantItem constantItem = getItem(position);
			
			LinearLayout outerLayout = new LinearLayout(activity);
			outerLayout.setOrientation(LinearLayout.VERTICAL);
			int padding = (int)CalcUtils.dpToPx(5);
			outerLayout.setPadding(0, 0, 0, padding * 2);

			{ // alias label and name
				LinearLayout leftLayout = new LinearLayout(activity);
				leftLayout.setOrientation(LinearLayout.HORIZONTAL);
				leftLayout.setPadding(0, padding, 0, padding);
	
				{
					LabelView lview = new LabelView(activity);
					lview.setText(toDisplayText(constantItem.getAlias()));
					lview.setPadding(padding, padding, padding * 2, padding * 2);
					// The minimum width is labelWidth plus this view's padding, so every alias
					// column has the same minimum width.
					lview.setMinimumWidth(labelWidth + lview.getPaddingLeft() + lview.getPaddingRight());
	
					leftLayout.addView(lview);
				}
	
				{
					TextView tv = new TextView(activity);
					// Constant names are parsed as HTML, so they can carry markup.
					tv.setText(Html.fromHtml(constantItem.getName()));
					tv.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);

					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					ll.gravity = Gravity.CENTER_VERTICAL;
					leftLayout.addView(tv, ll);
				}
				outerLayout.addView(leftLayout);
			}
			
			{ // value and note
				LinearLayout valueLayout = new LinearLayout(activity);
				valueLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				{
					LinearLayout valueUnitLayout = new LinearLayout(activity);
					valueUnitLayout.setOrientation(LinearLayout.VERTICAL);
					
					{ // value
						ResultView vb = new ResultView(activity, true);

						EditableNumber db = new EditableNumber();
						// The value is formatted as a decimal expression in normal display format
						// for showing only; picking uses a separate formatting in
						// onConstantPicked.
						NumberFormatter.getInstance().formatNumber(constantItem.getValue(), db, Radix.DEC,
								InputMode2.EXPRESSION, DisplayFormat.NORM, true);
						vb.setInput(CalcValue.fromNumber(db), false);
						vb.setKeepEmptyExponentSpace(false);
						vb.setFSEMode(DisplayFormat.NORM);
						vb.setSuffix(constantItem.getNote(), false);
						vb.setHeightType(ExpressionPointer.HeightType.REAL);
						vb.setNBase(Radix.DEC);
						
						valueUnitLayout.addView(vb);
					}
					valueLayout.addView(valueUnitLayout);
				}
				outerLayout.addView(valueLayout);
			}

			return outerLayout;
		}
	}

	/**
	 * Wraps the constant group list directly, so a row position is the group index used by
	 * showGroup and selectedGroup.
	 */
	public class GroupAdapter extends ArrayAdapter<ConstantGroup> {
		public GroupAdapter(Context context) {
			super(context, android.R.layout.simple_selectable_list_item, PhysicalConstants.constantGroups);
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

		public View getRowView(int position, View convertView, ViewGroup parent) {
			CalculatorActivity activity = CalcUtils.getActivity();
			
			TextView tv = new TextView(activity);
			tv.setText(getItem(position).getName());
			tv.setTextAppearance(activity, android.R.style.TextAppearance_Large);
			int padLeftRight = (int)CalcUtils.dpToPx(5);
			int padTopBottom = (int)CalcUtils.dpToPx(10);
			tv.setPadding(padLeftRight, padTopBottom, padLeftRight, padTopBottom);

			return tv;
		}
	}

	/**
	 * The position indexes the selected group's items in the order showGroup added them to the
	 * adapter, so it maps straight to cg.getItems().
	 */
	public void onConstantPicked(int position) {
	    Calculator calculator = Calculator.getInstance();
	    Settings settings = Settings.getInstance();

		ConstantGroup cg = PhysicalConstants.constantGroups.get(selectedGroup);
		ConstantItem selectedConstant = cg.getItems().get(position);

		BigDecimal val = selectedConstant.getValue();

		EditableNumber db = new EditableNumber();
		// The device's button layout decides whether the pasted number is formatted in compact
		// form, unlike the fixed compact flag used for display.
		ButtonLayout buttonLayout = ButtonLayout.forDevice(settings.getDisplayMode());
		NumberFormatter.getInstance().formatNumber(val, db, Radix.DEC, InputMode2.DECIMAL,
				DisplayFormat.NORM, buttonLayout.isCompact());
		calculator.pasteValue(CalcValue.fromNumber(db), false);

		// The dialog closes before the calculator view is refreshed to show the pasted value.
		closeDialog();

		CalcUtils.getCalculatorView().refresh();
	}

	/**
	 * Fills the constant list, swaps it in if it isn't attached yet, enables Back, sets the title
	 * and records the group. When called from restoreState inside onCreateDialog no dialog exists
	 * yet, so the button step is skipped and onStart leaves Back enabled because selectedGroup is
	 * no longer -1.
	 */
	private void showGroup(int position) {
		constantAdapter.clear();
		ConstantGroup constantGroup = PhysicalConstants.constantGroups.get(position);
		constantAdapter.addAll(constantGroup.getItems());

		// show constants layout
		if(constantLayout.getParent() == null) {
			// constantLayout is removed from the root only when it has no parent, so picking
			// another group while it shows just refreshes the adapter.
			rootLayout.removeAllViews();
			rootLayout.addView(constantLayout);
		}
		
		AlertDialog dialog = (AlertDialog)getDialog();
		
		if(dialog != null) {
			Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			if(button != null) {
				button.setEnabled(true);
			}
		}
		
		groupTitle.setText(constantGroup.getName().toUpperCase());

		selectedGroup = position;
	}

	/**
	 * From a group's constants this switches back to the group list, disables Back and resets
	 * selectedGroup to -1; with no group selected it closes the dialog.
	 */
	private void showGroupList() {
		if(selectedGroup != -1) {
			// show groups layout
			rootLayout.removeAllViews();
			rootLayout.addView(groupLayout);
			
			AlertDialog dialog = (AlertDialog)getDialog();
			if(dialog != null) {
				Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
				if(button != null) {
					button.setEnabled(false);
				}
			}
			
			selectedGroup = -1;
		} else { // closing dialog
			closeDialog();
		}
	}

	private void buildGroupList() {
		CalculatorActivity activity = CalcUtils.getActivity();
		
		groupLayout = new LinearLayout(activity);
		groupLayout.setOrientation(LinearLayout.VERTICAL);

		DialogLayouts.addSectionLabel(groupLayout, "constantDialog.groupLabel");
		
        ListView groupList = new ListView(CalcUtils.getActivity());

        GroupAdapter adapter = new GroupAdapter(activity);
        groupList.setAdapter(adapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            showGroup(position);
			}
		});

        groupLayout.addView(groupList);
	}

	private void buildConstantList() {
		CalculatorActivity activity = CalcUtils.getActivity();
		
		constantLayout = new LinearLayout(activity);
		constantLayout.setOrientation(LinearLayout.VERTICAL);

		groupTitle = DialogLayouts.addSectionLabel(constantLayout, "");
        
        ListView constantList = new ListView(CalcUtils.getActivity());

        constantAdapter = new ConstantAdapter(activity);
        constantList.setAdapter(constantAdapter);
        constantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onConstantPicked(position);
			}
		});

        constantLayout.addView(constantList);
	}

	/**
	 * Measures the sample in the default bold italic typeface at textSize to give labelWidth.
	 */
	private void measureLabelWidth() {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
        labelWidth = (int)paint.measureText(measureSample);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CalculatorActivity activity = CalcUtils.getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Messages.getMessage("constantDialog.title"));

		// Both layouts are built up front and only swapped later; the group list is shown first.
		rootLayout = DialogLayouts.createContentLayout();
		builder.setView(rootLayout);

		buildGroupList();
		rootLayout.addView(groupLayout);	
		
		buildConstantList();

		// Set before restoreState so it stays -1 when no group was saved.
		selectedGroup = -1;

		textSize = CalcUtils.getThemeTextSizePx(android.R.attr.textAppearanceLarge);

		measureLabelWidth();

		// Restoring needs constantAdapter, the layouts and groupTitle, so it runs after both lists
		// are built.
		if(savedInstanceState != null) {
			restoreState(savedInstanceState);
		}

		builder.setNegativeButton(Messages.getMessage("dialog.cancelButton"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	closeDialog();
            }
        });

		// The empty listener only creates the button; onStart replaces its click handler so a
		// press goes back without dismissing the dialog.
		builder.setNeutralButton(Messages.getMessage("dialog.backButton"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
				// handled manually
            }
        });

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The dialog and its buttons exist once super.onStart has run, so the Back handler can be
		// attached here.
		AlertDialog dialog = (AlertDialog)getDialog();
		Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
					showGroupList();
	            }
	        });
		if(selectedGroup == -1) {
			button.setEnabled(false);
		}
	}

	public void restoreState(Bundle savedInstanceState) {
		// -1 is the default when no group was saved and also the value saved while the group list
		// shows; both leave the group list in place.
		int groupIndex = savedInstanceState.getInt("cd.constantGroupIndex", -1);
		if(groupIndex != -1) {
			showGroup(groupIndex);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(outState != null) {
			outState.putInt("cd.constantGroupIndex", selectedGroup);
		}
	}
}
