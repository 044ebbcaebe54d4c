/*
 * Builds a dialog for choosing the input method (classic, expression or RPN) and the number range
 * (real or complex), then applies both on OK. buildContent() creates the two radio groups and
 * fills the fields, so it must run inside onCreateDialog() before the saved ids are restored into
 * the groups. A shared listener keeps the input methods mutually exclusive even when the
 * expression button sits outside its group, and updateComplexEnabled() lets complex be chosen only
 * with expression input. OK stores the range in settings and calls the activity's applyLayout()
 * with the stored display mode and the new input mode.
 */
package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import cz.syredex.CalculatorActivity;
import io.monsterx.R;

public class ModeDialog extends BaseDialog {

	private RadioGroup inputMethodGroup;
	private RadioButton classicButton;
	private RadioButton expressionButton;
	private RadioButton rpnButton;

	private RadioGroup dataRangeGroup;
	private RadioButton realButton;
	private RadioButton complexButton;

	/**
	 * Fetched in onCreateDialog() before buildContent(), which reads the stored complex flag from
	 * it.
	 */
	private Settings settings;

	/**
	 * Converts the checked input button into an InputMode; if no button is checked it falls back
	 * to CLASSIC after the failed precondition.
	 */
	private void onOkClicked() {
		InputMode inputMode;
		if (classicButton.isChecked()) {
			inputMode = InputMode.CLASSIC;
		}
		else if (expressionButton.isChecked()) {
			inputMode = InputMode.EXPRESSION;
		}
		else if (rpnButton.isChecked()) {
			inputMode = InputMode.RPN;
		}
		else {
			Preconditions.fail("Není vybrán žádný mod kalkulačky.");
			inputMode = InputMode.CLASSIC;
		}

		boolean complexMode = complexButton.isChecked();
		// The complex choice is stored through setCacheEnabled(), the same flag that
		// buildDataRangeOptions() reads to preselect complex.
		settings.setCacheEnabled(complexMode);

		// Only the input mode changes here; the display mode and the multiline flag are read back
		// from settings and passed on unchanged.
		CalcUtils.getActivity().applyLayout(settings.getDisplayMode(), inputMode, settings.isResetOnEnter());

		CalcLog.appendText(">OK:" + inputMode + "," + (complexMode ? "COMPLEX" : "REAL"));
		// The dialog closes only here or on Cancel, because the show listener replaced the
		// buttons' default dismissing behaviour.
		closeDialog();
	}

	private void onCancelClicked() {
		CalcLog.appendText(">Cancel");
		closeDialog();
	}

	// ----- Konstrukce obsahu dialogu -----

	private void updateComplexEnabled() {
		// Complex is allowed only with expression input. If another method is chosen while complex
		// is checked, the range drops back to real. For example, switching from expression to RPN
		// with complex checked leaves real checked and complex disabled.
		boolean enabled = expressionButton.isChecked();
		complexButton.setEnabled(enabled);
		if (!enabled && complexButton.isChecked()) {
			realButton.setChecked(true);
		}
	}

	private void buildInputMethodOptions(ViewGroup layout) {
		CalculatorActivity activity = CalcUtils.getActivity();

		DialogLayouts.addSectionLabel(layout, "mode.inputMethod");

		inputMethodGroup = new RadioGroup(activity);
		classicButton = new RadioButton(activity);
		// Fixed ids let onSaveInstanceState() save the checked button and restoreRadioGroup find it
		// again; they must be unique within each group.
		classicButton.setId(R.id.add);
		classicButton.setText(Messages.getMessage("mode.classic"));
		classicButton.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		inputMethodGroup.addView(classicButton);

		expressionButton = new RadioButton(activity);
		expressionButton.setId(R.id.multiply);
		expressionButton.setText(Messages.getMessage("mode.expression"));
		expressionButton.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		// In the paid version the button joins the group directly. Otherwise it is wrapped in a
		// pro label row, and the listener below makes up for it being outside the group.
		if (AppConfig.isPaid()) {
			inputMethodGroup.addView(expressionButton);
		}
		else {
			LinearLayout row = DialogLayouts.createProLabelRow(expressionButton);
			inputMethodGroup.addView(row);
		}

		rpnButton = new RadioButton(activity);
		rpnButton.setId(R.id.src_atop);
		rpnButton.setText(Messages.getMessage("mode.rpn"));
		rpnButton.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		inputMethodGroup.addView(rpnButton);

		layout.addView(inputMethodGroup);

		// Inicializace ovládacích prvků
		Calculator calculator = Calculator.getInstance();
		// The initial check happens before the listener is attached. Attaching it earlier would
		// call updateComplexEnabled() while complexButton does not yet exist.
		switch (calculator.getInputMode()) {
			case CLASSIC:
				classicButton.setChecked(true);
				break;
			case EXPRESSION:
				expressionButton.setChecked(true);
				break;
			case RPN:
				rpnButton.setChecked(true);
				break;
		}

		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Without the paid version the expression button sits in its pro label row, out of
				// the radio group's reach, so the one-choice rule between it and the group is kept
				// here.
				if (checked && button == expressionButton) {
					// Checking expression clears whatever the group holds. Checking any other
					// button unchecks expression, so only one input method stays selected.
					inputMethodGroup.clearCheck();
				}
				else if (checked) {
					expressionButton.setChecked(false);
				}
				// Runs on every change, whether a button is checked or unchecked, so the complex
				// button always follows the current input method.
				updateComplexEnabled();
			}
		};
		classicButton.setOnCheckedChangeListener(listener);
		expressionButton.setOnCheckedChangeListener(listener);
		rpnButton.setOnCheckedChangeListener(listener);
	}

	private void buildDataRangeOptions(ViewGroup layout) {
		CalculatorActivity activity = CalcUtils.getActivity();

		DialogLayouts.addSectionLabel(layout, "mode.dataRange");

		dataRangeGroup = new RadioGroup(activity);
		realButton = new RadioButton(activity);
		realButton.setId(R.id.fixed_height);
		realButton.setText(Messages.getMessage("mode.real"));
		realButton.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		dataRangeGroup.addView(realButton);

		complexButton = new RadioButton(activity);
		complexButton.setId(R.id.fit);
		complexButton.setText(Messages.getMessage("mode.complex"));
		complexButton.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		dataRangeGroup.addView(complexButton);

		layout.addView(dataRangeGroup);

		// Preselects from the stored flag; updateComplexEnabled() may then force real. For
		// example, a stored complex flag with RPN input opens with real checked.
		if (settings.isCacheEnabled()) {
			complexButton.setChecked(true);
		}
		else {
			realButton.setChecked(true);
		}

		updateComplexEnabled();
	}

	private View buildContent() {
		LinearLayout layout = DialogLayouts.createContentLayout();

		// Must run before buildDataRangeOptions(), whose updateComplexEnabled() call reads
		// expressionButton, which is created here.
		buildInputMethodOptions(layout);
		buildDataRangeOptions(layout);

		return layout;
	}

	// ----- Implementace BaseDialog -----

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CalcLog.appendText("Mode");

		CalculatorActivity activity = CalcUtils.getActivity();
		settings = Settings.getInstance();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Messages.getMessage("mode.title"));

		// Obsah dialogu je ve ScrollView
		LinearLayout main = new LinearLayout(activity);
		main.setOrientation(LinearLayout.VERTICAL);

		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(buildContent());
		main.addView(scrollView);

		// Prázdný vodorovný layout pod obsahem
		LinearLayout buttonLayout = new LinearLayout(activity);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setWeightSum(2);
		main.addView(buttonLayout);

		builder.setView(main);
		// The listeners are null here; the show listener below installs handlers that do not
		// dismiss the dialog.
		builder.setPositiveButton(Messages.getMessage("dialog.okButton"), null);
		builder.setNegativeButton(Messages.getMessage("dialog.cancelButton"), null);

		final AlertDialog dialog = builder.create();

		// Kliknutí na tlačítka nezavřou dialog
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onOkClicked();
					}
				});

				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCancelClicked();
					}
				});
			}
		});

		// Inicializace ovládacích prvků
		DialogLayouts.restoreRadioGroup(savedInstanceState, inputMethodGroup, "mode.inputMethod");
		// Runs after buildContent(), so both groups exist. Each key matches the one
		// onSaveInstanceState() writes.
		DialogLayouts.restoreRadioGroup(savedInstanceState, dataRangeGroup, "mode.dataRange");

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Keys match those passed to restoreRadioGroup in onCreateDialog().
			outState.putInt("mode.inputMethod", inputMethodGroup.getCheckedRadioButtonId());
			outState.putInt("mode.dataRange", dataRangeGroup.getCheckedRadioButtonId());
			super.onSaveInstanceState(outState);
		}
	}
}
