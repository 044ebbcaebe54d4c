/*
 * Asks the user to rate the app, offering three buttons whose handlers update the stored
 * rating-prompt state in AppSettings and then dismiss the dialog. Rate opens a store page and
 * turns off further prompts. Later keeps prompts on and records the time. Never only turns prompts
 * off. The handlers are attached in the show listener, so each handler calls dismiss() itself.
 */
package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

public class RatingDialog extends BaseDialog {

	private void onRateClicked() {
		if (AppConfig.isPro()) {
			CalcUtils.openStorePage();
		}
		else {
			CalcUtils.openStorePageAlt();
		}

		AppSettings settings = CalcUtils.getActivity().getAppSettings();
		// Rate both turns the prompt off and stamps the current time in milliseconds.
		settings.setRatingDisabled(true);
		settings.setLastRateAppeal(System.currentTimeMillis());

		dismiss();
	}

	private void onRemindLaterClicked() {
		AppSettings settings = CalcUtils.getActivity().getAppSettings();
		// Later sets the flag to false explicitly and stamps the time; in settings, that flag is
		// its only difference from Rate.
		settings.setRatingDisabled(false);
		settings.setLastRateAppeal(System.currentTimeMillis());

		dismiss();
	}

	private void onNeverClicked() {
		AppSettings settings = CalcUtils.getActivity().getAppSettings();
		// Never sets the flag but leaves the last appeal time unchanged.
		settings.setRatingDisabled(true);

		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CalcUtils.getActivity());

		// ----- Tělo -----
		CalculatorActivity activity = CalcUtils.getActivity();
		int padding = (int) CalcUtils.dpToPx(15f);

		ScrollView scrollView = new ScrollView(activity);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

		// Both keys receive the same extra argument. The resulting name is then inserted into the
		// thanks message.
		String appName = (AppConfig.isPro())
				? Messages.getMessage("about.appName.pro", "market://details?id=com.example.app")
				: Messages.getMessage("about.appName", "market://details?id=com.example.app");

		TextView thanks = new TextView(activity);
		thanks.setText(Messages.getMessage("rating.thanks", appName));
		thanks.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Medium);
		thanks.setGravity(Gravity.CENTER_HORIZONTAL);
		// The bottom padding on the thanks text is the 15 dp gap before the rate line; the rate
		// line itself has no padding.
		thanks.setPadding(0, 0, 0, padding);
		layout.addView(thanks, params);

		TextView rate = new TextView(activity);
		rate.setText(Messages.getMessage("rating.rate"));
		rate.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Medium);
		rate.setGravity(Gravity.CENTER_HORIZONTAL);
		rate.setPadding(0, 0, 0, 0);
		layout.addView(rate, params);

		scrollView.addView(layout);
		builder.setView(scrollView);

		// ----- Tlačítka -----
		builder.setNegativeButton(Messages.getMessage("rating.rateButton"), null);
		builder.setNeutralButton(Messages.getMessage("rating.laterButton"), null);
		builder.setPositiveButton(Messages.getMessage("rating.neverButton"), null);

		final AlertDialog dialog = builder.create();

		// Kliknutí na tlačítka nezavřou dialog
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRateClicked();
					}
				});
				dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRemindLaterClicked();
					}
				});
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onNeverClicked();
					}
				});
			}
		});

		return dialog;
	}
}
