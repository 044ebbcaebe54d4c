/*
 * Builds the about dialog: a scrollable vertical layout with a bold centred app name, a version
 * line, a section divider and an HTML body rendered in a WebView, plus a "got it" button. In the
 * free edition it also adds an upgrade button that opens the store page. The body text comes from
 * one of two message keys set through the setters, chosen by edition. Both keys are written to the
 * instance state bundle and read back in onCreateDialog, so a recreated fragment shows the same
 * text.
 */
package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

public class AboutDialog2 extends BaseDialog {

	private String freeTextKey;
	private String proTextKey;

	public void setFreeTextKey(String key) {
		this.freeTextKey = key;
	}

	public void setProTextKey(String key) {
		this.proTextKey = key;
	}

	private void onUpgradeClicked() {
		CalcUtils.openStorePage();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Restoring comes first because the text keys are needed further down to pick the HTML
		// body; without it a recreated fragment would look up null keys.
		if(savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(CalcUtils.getActivity());

		final CalculatorActivity activity = CalcUtils.getActivity();

		// 15 dp in pixels, used for the side and top padding of the content and as the gap under
		// each heading; the bottom edge gets 0.
		final int padding = (int)CalcUtils.dpToPx(15.0f);

		final ScrollView scrollView = new ScrollView(activity);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, padding, padding, 0);
		LayoutParams contentLL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The app name depends on the edition, and the same string is passed again below as an
		// argument of the HTML body message.
		String appName = Messages.getMessage(AppConfig.isPro() ? "about.appName.pro" : "about.appName",
				new Object[] { "market://details?id=com.example.app" });
		TextView tvInfo = new TextView(activity);
		tvInfo.setText(appName);
		tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25.0f);
		tvInfo.setTypeface(tvInfo.getTypeface(), Typeface.BOLD);
		// One black colour serves both heading lines so they stay readable whatever the theme's
		// text colour.
		int color = getResources().getColor(android.R.color.black);
		tvInfo.setTextColor(color);
		tvInfo.setGravity(Gravity.CENTER_HORIZONTAL);
		tvInfo.setPadding(0, 0, 0, padding);
		content.addView(tvInfo, contentLL);
		TextView tvInfo2 = new TextView(activity);
		tvInfo2.setText(Messages.getMessage("about.appVersion", new Object[] { AppConfig.getCustomLabel() }));
		tvInfo2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		tvInfo2.setTextColor(color);
		tvInfo2.setGravity(Gravity.CENTER_HORIZONTAL);
		tvInfo2.setPadding(0, 0, 0, padding);
		content.addView(tvInfo2, contentLL);

		DialogLayouts.addSectionLabel(content, null);

		// The key set for the current edition picks the body; the number, address and app name are
		// the message's format arguments.
		String html = Messages.getMessage(AppConfig.isPro() ? proTextKey : freeTextKey, 21,
				"mailto:contact@mail.example", appName);
		WebView wView = new WebView(CalcUtils.getActivity());
		// Loaded with no base URL and an explicit UTF-8 charset so non-ASCII message text renders
		// correctly; the transparent background lets the dialog background show through.
		wView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "utf-8", null);
		wView.setBackgroundColor(Color.TRANSPARENT);
		content.addView(wView);

		scrollView.addView(content);

		builder.setView(scrollView);

		builder.setPositiveButton(Messages.getMessage("dialog.gotItButton"), null);

		if(!AppConfig.isPro()) {
			// The listener is null here; the real handler is attached in the show listener below.
			// Setting it directly on the button replaces the default handler that would dismiss
			// the dialog, so the dialog stays open after the store page opens.
			builder.setNeutralButton(Messages.getMessage("dialog.upgradeButton"), null);
		}

		final AlertDialog dialog = builder.create();
		
		if(!AppConfig.isPro()) {
			// Dialog buttons exist only once the dialog is shown, so the neutral button can be
			// wired only from onShow.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialogInterface) {
					Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
					button.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View view) {
							onUpgradeClicked();
					    }
					});
				}
			});
		}
		return dialog;
	}

	public void restoreState(Bundle savedInstanceState) {
		// Either key may come back null if the saved bundle lacks it.
		this.freeTextKey = savedInstanceState.getString("ad.textKeyFree");
		this.proTextKey = savedInstanceState.getString("ad.textKeyPro");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(outState != null) {
			outState.putString("ad.textKeyFree", this.freeTextKey);
			outState.putString("ad.textKeyPro", this.proTextKey);
		}
	}
}
