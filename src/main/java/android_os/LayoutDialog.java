/*
 * Builds a dialog for picking one of three screen layouts and, on tablets only, a multiline
 * option, then applies the choice to the calculator activity. onCreateDialog() calls
 * buildContent(), which fills the fields for the radio buttons, the optional checkbox and the
 * summary text. These fields are null until then, so the state restore and updateSummary() must
 * follow the build. Every checked-state change runs updateSummary(), which turns the current
 * choice into a message key. OK and Cancel are wired in the show listener, and each of their
 * handlers closes the dialog itself.
 */
package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public class LayoutDialog extends BaseDialog {

	private RadioGroup layoutGroup;
	private RadioButton pocketButton;
	private RadioButton compactButton;
	private RadioButton expandedButton;
	private CheckBox multilineCheck;
	private TextView summaryView;

	/**
	 * Fetched in onCreateDialog() before the content is built; buildLayoutOptions() reads the
	 * starting layout and the checkbox state from it.
	 */
	private Settings settings;

	/**
	 * True for both tablet device classes. Only then does buildLayoutOptions() add the multiline
	 * checkbox, so multilineCheck stays null on other devices and every use of it checks for null.
	 */
	public static boolean isTablet() {
		return
				AppConfig.getDeviceClass() == AppConfig.DeviceClass.TABLET ||
				AppConfig.getDeviceClass() == AppConfig.DeviceClass.SMALL_TABLET;
	}

	/**
	 * Maps the checked layout button and the multiline flag to a message key that is one size step
	 * larger when multiline is on. For example, compact with multiline gives the tablet key, and
	 * compact without it gives the mobile key. A missing checkbox counts as unchecked.
	 */
	private String getSuitableForKey() {
		boolean multiline = false;
		if (multilineCheck != null && multilineCheck.isChecked()) {
			multiline = true;
		}

		String messageKey;
		if (pocketButton.isChecked()) {
			messageKey = (multiline) ? "layout.suitableFor.mobile" : "layout.suitableFor.smallMobile";
		}
		else if (compactButton.isChecked()) {
			messageKey = (multiline) ? "layout.suitableFor.tablet" : "layout.suitableFor.mobile";
		}
		else if (expandedButton.isChecked()) {
			messageKey = (multiline) ? "layout.suitableFor.bigTablet" : "layout.suitableFor.tablet";
		}
		else {
			// Reached only when no button is checked. If Preconditions.fail returns, the key stays
			// null and updateSummary() passes it on to Messages.getMessage as is.
			Preconditions.fail("Není vybrán žádný typ zobrazení.");
			messageKey = null;
		}

		return messageKey;
	}

	/**
	 * Turns the checked button into a ScreenLayout and passes it to the activity's applyLayout(),
	 * together with the calculator's current input mode and the multiline flag.
	 */
	private void onOkClicked() {
		ScreenLayout layout;
		if (pocketButton.isChecked()) {
			layout = ScreenLayout.POCKET;
		}
		else if (compactButton.isChecked()) {
			// Compact has no layout of its own: it becomes PORTRAIT or LANDSCAPE from the current
			// orientation, which is why buildLayoutOptions() maps both back to the compact button.
			layout = CalcUtils.isPortrait() ? ScreenLayout.PORTRAIT : ScreenLayout.LANDSCAPE;
		}
		else if (expandedButton.isChecked()) {
			layout = ScreenLayout.EXPANDED;
		}
		else {
			Preconditions.fail("Není vybrán žádný typ zobrazení.");
			// Falls back to EXPANDED so that applyLayout() still gets a layout if the precondition
			// check returns.
			layout = ScreenLayout.EXPANDED;
		}

		CalcLog.appendText(">OK:" + layout);

		boolean multiline = (multilineCheck != null && multilineCheck.isChecked());
		Calculator calculator = Calculator.getInstance();
		CalcUtils.getActivity().applyLayout(layout, calculator.getInputMode(), multiline);

		// The dialog closes only here or in onCancelClicked(), because the show listener replaced
		// the buttons' default dismissing behaviour.
		closeDialog();
	}

	private void onCancelClicked() {
		CalcLog.appendText(">Cancel");
		closeDialog();
	}

	/**
	 * Rewrites the summary from the current choice. summaryView must already exist, so this may
	 * run only after buildSummary().
	 */
	private void updateSummary() {
		String key = getSuitableForKey();
		summaryView.setText(Messages.getMessage(key));
	}

	// ----- Konstrukce obsahu dialogu -----

	private void buildLayoutOptions(ViewGroup layout) {
		CalculatorActivity activity = CalcUtils.getActivity();

		DialogLayouts.addSectionLabel(layout, "layout.layout");

		// Vyber možností zobrazení
		layoutGroup = new RadioGroup(activity);

		pocketButton = new RadioButton(activity);
		// Fixed ids let the id saved in onSaveInstanceState() and the restore in onCreateDialog()
		// point to the same button, so the three must stay distinct.
		pocketButton.setId(R.id.buttonPanel);
		pocketButton.setText(Messages.getMessage("layout.pocket"));
		pocketButton.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		layoutGroup.addView(pocketButton);

		compactButton = new RadioButton(activity);
		compactButton.setId(R.id.icon);
		compactButton.setText(Messages.getMessage("layout.compact"));
		compactButton.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		layoutGroup.addView(compactButton);

		expandedButton = new RadioButton(activity);
		expandedButton.setId(R.id.title);
		expandedButton.setText(Messages.getMessage("layout.expanded"));
		expandedButton.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		layoutGroup.addView(expandedButton);

		// Maps the stored display mode back to a button. PORTRAIT and LANDSCAPE both check
		// compact, which is the reverse of the mapping in onOkClicked().
		switch (settings.getDisplayMode()) {
			case POCKET:
				pocketButton.setChecked(true);
				break;
			case PORTRAIT:
			case LANDSCAPE:
				compactButton.setChecked(true);
				break;
			case EXPANDED:
				expandedButton.setChecked(true);
				break;
		}

		layout.addView(layoutGroup);

		// Volba vícesloupcového vs. víceřádkového zobrazení
		if (isTablet()) {
			// An empty frame with 15 dp of top padding puts a gap between the radio group and the
			// checkbox.
			int spacing = (int) CalcUtils.dpToPx(15);
			FrameLayout frame = new FrameLayout(activity);
			frame.setPadding(0, spacing, 0, 0);
			layout.addView(frame);

			multilineCheck = new CheckBox(activity);
			multilineCheck.setText(Messages.getMessage("viewMode.multilineDisplay"));
			multilineCheck.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			// Starts from settings.isResetOnEnter(), the same flag that ModeDialog passes to
			// applyLayout() as its multiline argument.
			multilineCheck.setChecked(settings.isResetOnEnter());
			layout.addView(multilineCheck);
		}

		// Události
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				updateSummary();
			}
		};
		// The listener is attached only after the initial setChecked calls above, while
		// summaryView is still null. Those calls therefore cannot reach updateSummary() before
		// buildSummary() has run.
		pocketButton.setOnCheckedChangeListener(listener);
		compactButton.setOnCheckedChangeListener(listener);
		expandedButton.setOnCheckedChangeListener(listener);
		if (multilineCheck != null) {
			multilineCheck.setOnCheckedChangeListener(listener);
		}
	}

	/**
	 * Adds the heading and an empty summary TextView; its first text comes from the
	 * updateSummary() call at the end of onCreateDialog().
	 */
	private void buildSummary(ViewGroup layout) {
		CalculatorActivity activity = CalcUtils.getActivity();

		DialogLayouts.addSectionLabel(layout, "viewMode.suitableFor");

		summaryView = new TextView(activity);
		summaryView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		layout.addView(summaryView);
	}

	/**
	 * The options come first so the summary sits below them. Both must exist before
	 * onCreateDialog() restores state and calls updateSummary().
	 */
	private View buildContent() {
		LinearLayout layout = DialogLayouts.createContentLayout();

		buildLayoutOptions(layout);
		buildSummary(layout);

		return layout;
	}

	// ----- Implementace BaseDialog -----

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CalcLog.appendText("Layout");

		CalculatorActivity activity = CalcUtils.getActivity();
		// Must be set before buildContent(), which reads the display mode and the multiline flag
		// from it.
		settings = Settings.getInstance();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Messages.getMessage("layout.title"));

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
		// The listeners here are null. The real click handlers are set in the show listener,
		// because getButton() returns the buttons only once the dialog is shown, and replacing
		// their click listener stops a click from dismissing the dialog.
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
		DialogLayouts.restoreRadioGroup(savedInstanceState, layoutGroup, "layout.layout");
		// The checkbox exists only on tablets, so its saved state is restored only there. The key
		// matches the one onSaveInstanceState() writes.
		if (multilineCheck != null) {
			DialogLayouts.restoreCheckBox(savedInstanceState, multilineCheck, "layout.multilineDisplay");
		}

		// Runs after the restores, so the first summary reflects the restored choice and not just
		// the stored settings.
		updateSummary();

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Keys must match the ones restoreRadioGroup and restoreCheckBox read in onCreateDialog().
			outState.putInt("layout.layout", layoutGroup.getCheckedRadioButtonId());
			// The boolean is written only when the checkbox exists, which matches the conditional
			// restore in onCreateDialog().
			if (multilineCheck != null) {
				outState.putBoolean("layout.multilineDisplay", multilineCheck.isChecked());
			}
			super.onSaveInstanceState(outState);
		}
	}
}
