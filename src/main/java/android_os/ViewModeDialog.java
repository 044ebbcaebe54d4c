/*
 * Builds the dialog where the user picks the calculator's screen layout (pocket, compact or
 * expanded), a multiline display on tablets, expression input and complex numbers, then applies
 * the choice to the activity. onCreateDialog loads Settings, builds the controls through
 * buildContent, wires the OK and Cancel buttons once the dialog is shown, and then restores any
 * saved control state. Check-change listeners keep the "suitable for" text and the enabled state
 * of the complex-numbers checkbox in step with the current selection. onSaveInstanceState writes
 * the same bundle keys that onCreateDialog restores.
 */
package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;
import io.monsterx.R;

public class ViewModeDialog extends BaseDialog {

	/**
	 * Holds the three layout radios. Its checked radio id is saved and restored under
	 * "viewMode.mode".
	 */
	private RadioGroup		modeGroup;
	private RadioButton		pocketRadio;
	private RadioButton		compactRadio;
	private RadioButton		expandedRadio;
	/**
	 * Created only on tablets and null otherwise, so every use checks for null first.
	 */
	private CheckBox		multilineCheck;
	private CheckBox		complexCheck;
	private CheckBox		expressionCheck;
	private TextView		suitableForText;


	/**
	 * Assigned in onCreateDialog before buildContent runs, because buildModeControls reads the
	 * current display mode and checkbox states from it.
	 */
	private Settings		settings;

	/**
	 * Common test method whether tablet layout mode will be used.
	 * 
	 * @return <code>true</code> for tablets
	 */
	public static boolean isTablet() {
		// Both TABLET and SMALL_TABLET count as tablets, so both get the multiline checkbox.
		return AppConfig.getDeviceClass() == AppConfig.DeviceClass.TABLET || AppConfig.getDeviceClass() == AppConfig.DeviceClass.SMALL_TABLET;
	}

	/**
	 * A checked multiline box moves the suggestion one size up. For example, compact alone gives
	 * "viewMode.suitableFor.mobile", and compact with multiline gives
	 * "viewMode.suitableFor.tablet". If no radio is checked, Preconditions.fail is called, and
	 * null is returned if that call returns.
	 */
	private String getViewModeKey() {
		boolean multiLineDisplay = multilineCheck != null && multilineCheck.isChecked();
		String viewModeKey = null;
		if (pocketRadio.isChecked()) {
			if (multiLineDisplay) {
				viewModeKey = "viewMode.suitableFor.mobile";
			} else {
				viewModeKey = "viewMode.suitableFor.smallMobile";
			}
		} else if (compactRadio.isChecked()) {
			if (multiLineDisplay) {
				viewModeKey = "viewMode.suitableFor.tablet";
			} else {
				viewModeKey = "viewMode.suitableFor.mobile";
			}
		} else if (expandedRadio.isChecked()) {
			if (multiLineDisplay) {
				viewModeKey = "viewMode.suitableFor.bigTablet";
			} else {
				viewModeKey = "viewMode.suitableFor.tablet";
			}
		} else {
			Preconditions.fail("Není vybrán žádný typ zobrazení.");
		}
		return viewModeKey;
	}

	/**
	 * Compact resolves to PORTRAIT or LANDSCAPE from the current orientation. The fallback after
	 * Preconditions.fail assigns EXPANDED so that screenLayout is always assigned before use.
	 */
	private void applyViewMode() {
		ScreenLayout screenLayout;
		if (pocketRadio.isChecked()) {
			screenLayout = ScreenLayout.POCKET;
		} else if (compactRadio.isChecked()) {
			if (CalcUtils.isPortrait()) {
				screenLayout = ScreenLayout.PORTRAIT;
			} else {
				screenLayout = ScreenLayout.LANDSCAPE;
			}
		} else if (expandedRadio.isChecked()) {
			screenLayout = ScreenLayout.EXPANDED;
		} else {
			Preconditions.fail("Není vybrán žádný typ zobrazení.");
			screenLayout = ScreenLayout.EXPANDED;
		}

		CalcLog.appendText(">OK:" + screenLayout);

		boolean expressionView = expressionCheck.isChecked();
		boolean multiLineDisplay = multilineCheck != null && multilineCheck.isChecked();
		// The complex checkbox is stored with setCacheEnabled, the same setting that
		// buildModeControls reads with isCacheEnabled to set its initial state.
		settings.setCacheEnabled(complexCheck.isChecked());

		// A checked expression box selects InputMode.EXPRESSION, and an unchecked one selects
		// CLASSIC. The multiline flag is false when there is no multiline checkbox.
		CalcUtils.getActivity().applyLayout(screenLayout, expressionView ? InputMode.EXPRESSION : InputMode.CLASSIC, multiLineDisplay);

		closeDialog();
	}


	private void cancelViewMode() {
		CalcLog.appendText(">Cancel");
		closeDialog();
	}

	private void updateSuitableForText() {
		String viewModeKey = getViewModeKey();
		suitableForText.setText(Messages.getMessage(viewModeKey));
	}

	/**
	 * Complex numbers can be chosen only in expression mode outside the pocket layout. For
	 * example, expression checked with pocket selected leaves the checkbox disabled.
	 */
	private void updateComplexEnabled() {
		boolean enabled = expressionCheck.isChecked() && !pocketRadio.isChecked();
		complexCheck.setEnabled(enabled);
	}

	private void buildModeControls(ViewGroup parentView) {
		CalculatorActivity activity = CalcUtils.getActivity();

		DialogLayouts.addSectionLabel(parentView, "viewMode.layout");
		modeGroup = new RadioGroup(activity);

		pocketRadio = new RadioButton(activity);
		// Existing resource ids give each radio a distinct id, so getCheckedRadioButtonId can be
		// saved and restored.
		pocketRadio.setId(R.id.buttonPanel);
		pocketRadio.setText(Messages.getMessage("viewMode.pocket"));
		pocketRadio.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		modeGroup.addView(pocketRadio);

		compactRadio = new RadioButton(activity);
		compactRadio.setId(R.id.icon);
		compactRadio.setText(Messages.getMessage("viewMode.compact"));
		compactRadio.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		modeGroup.addView(compactRadio);

		expandedRadio = new RadioButton(activity);
		expandedRadio.setId(R.id.title);
		expandedRadio.setText(Messages.getMessage("viewMode.expanded"));
		expandedRadio.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		modeGroup.addView(expandedRadio);

		// PORTRAIT and LANDSCAPE both select compact, which mirrors applyViewMode. With no default
		// branch, any other mode leaves no radio checked.
		switch (settings.getDisplayMode()) {
		case POCKET:
			pocketRadio.setChecked(true);
			break;
		case PORTRAIT:
		case LANDSCAPE:
			compactRadio.setChecked(true);
			break;
		case EXPANDED:
			expandedRadio.setChecked(true);
		}

		parentView.addView(modeGroup);

		if (isTablet()) {
			// On tablets, a FrameLayout with 15dp top padding spaces the multiline checkbox from
			// the radio group.
			int machineMarginPadding = (int) CalcUtils.dpToPx(15);
			FrameLayout fl = new FrameLayout(activity);
			fl.setPadding(0, machineMarginPadding, 0, 0);
			parentView.addView(fl);

			multilineCheck = new CheckBox(activity);
			multilineCheck.setText(Messages.getMessage("viewMode.multilineDisplay"));
			multilineCheck.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			// nastavit dle stavu
			multilineCheck.setChecked(settings.isResetOnEnter());
			parentView.addView(multilineCheck);
		}

		DialogLayouts.addSectionLabel(parentView, "viewMode.mode");

		boolean expressionView = Calculator.getInstance().isExpressionMode();
		expressionCheck = new CheckBox(activity);
		expressionCheck.setText(Messages.getMessage("viewMode.expressionView"));
		expressionCheck.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		expressionCheck.setChecked(expressionView);
		expressionCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				updateComplexEnabled();
			}
		});
		// Unpaid builds show the expression checkbox wrapped in a pro-label row rather than
		// directly.
		if (AppConfig.isPaid()) {
			parentView.addView(expressionCheck);
		} else {
			parentView.addView(DialogLayouts.createProLabelRow(expressionCheck));
		}

		complexCheck = new CheckBox(activity);
		complexCheck.setText(Messages.getMessage("viewMode.complexNumbers"));
		complexCheck.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		// nastavit dle stavu
		complexCheck.setChecked(settings.isCacheEnabled());
		// This first enabled state uses only the expression mode. The call at the end of this
		// method also takes the pocket radio into account.
		complexCheck.setEnabled(expressionView);
		parentView.addView(complexCheck);

		// One listener is shared by the radios and the multiline box, since each of them affects
		// the suitability key and the complex-enabled rule.
		CompoundButton.OnCheckedChangeListener radioButtonListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				updateSuitableForText();
				updateComplexEnabled();
			}
		};

		pocketRadio.setOnCheckedChangeListener(radioButtonListener);
		compactRadio.setOnCheckedChangeListener(radioButtonListener);
		expandedRadio.setOnCheckedChangeListener(radioButtonListener);
		if (multilineCheck != null) {
			multilineCheck.setOnCheckedChangeListener(radioButtonListener);
		}
		// Applies the full enable rule once, so the complex checkbox starts disabled when pocket
		// is checked.
		updateComplexEnabled();
	}

	private void buildSuitableForView(ViewGroup parentView) {
		CalculatorActivity activity = CalcUtils.getActivity();

		DialogLayouts.addSectionLabel(parentView, "viewMode.suitableFor");
		suitableForText = new TextView(activity);
		suitableForText.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		parentView.addView(suitableForText);
	}

	/**
	 * The mode controls are built first, and suitableForText is created right after. Both exist
	 * before onCreateDialog restores state and refreshes the text.
	 */
	private View buildContent() {
		LinearLayout layout = DialogLayouts.createContentLayout();

		buildModeControls(layout);
		buildSuitableForView(layout);

		return layout;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CalcLog.appendText("ViewMode");

		CalculatorActivity activity = CalcUtils.getActivity();
		settings = Settings.getInstance();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Messages.getMessage("viewMode.title"));

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		ScrollView scrollContainer = new ScrollView(activity);
		scrollContainer.addView(buildContent());

		layout.addView(scrollContainer);

		LinearLayout buttonContainer = new LinearLayout(activity);
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		buttonContainer.setWeightSum(2);
		layout.addView(buttonContainer);

		builder.setView(layout);
		builder.setPositiveButton(Messages.getMessage("dialog.okButton"), null);
		builder.setNegativeButton(Messages.getMessage("dialog.cancelButton"), null);

		final AlertDialog dialog = builder.create();
		// The dialog's buttons are fetched only once it is shown. Replacing their click listeners
		// means a click runs applyViewMode or cancelViewMode, and each of those closes the dialog
		// itself.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				Button buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				buttonOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						applyViewMode();
					}
				});
				Button buttonCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				buttonCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelViewMode();
					}
				});
			}
		});

		// initialize on create
		// RadioButtons
		DialogLayouts.restoreRadioGroup(savedInstanceState, modeGroup, "viewMode.mode");
		// CheckBoxes
		if (multilineCheck != null) {
			// Restoring runs after buildContent, so all the controls exist. A restored value may
			// fire the listeners above.
			DialogLayouts.restoreCheckBox(savedInstanceState, multilineCheck, "viewMode.multilineDisplay");
		}
		// The key "viewMode.viewExpression" matches the one written in onSaveInstanceState.
		DialogLayouts.restoreCheckBox(savedInstanceState, expressionCheck, "viewMode.viewExpression");
		DialogLayouts.restoreCheckBox(savedInstanceState, complexCheck, "viewMode.complexNumbers");

		// Sets the text explicitly, because when the restore leaves the radios unchanged, no
		// listener fires to fill it.
		updateSuitableForText();

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The fields are saved and super is called only when a bundle is passed.
		if (savedInstanceState != null) {
			// RadioButtons
			savedInstanceState.putInt("viewMode.mode", modeGroup.getCheckedRadioButtonId());
			// Checkboxes
			savedInstanceState.putBoolean("viewMode.viewExpression", expressionCheck.isChecked());
			if (multilineCheck != null) {
				savedInstanceState.putBoolean("viewMode.multilineDisplay", multilineCheck.isChecked());
			}
			savedInstanceState.putBoolean("viewMode.complexNumbers", complexCheck.isChecked());

			super.onSaveInstanceState(savedInstanceState);
		}
	}
}
