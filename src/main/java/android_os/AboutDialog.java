package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;

public class AboutDialog extends BaseDialog {

    public AboutDialog() {
    }

    /**
     * Opens the store page through CalcUtils; only the upgrade button's click handler below calls
     * it.
     */
    private void openUpgradePage() {
        CalcUtils.openStorePage();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Records the opening in CalcLog, whose text ends the diagnostics report built by
        // CalcUtils.
        CalcLog.appendText("About");
        AlertDialog.Builder builder = new AlertDialog.Builder(CalcUtils.getActivity());
        CalculatorActivity activity = CalcUtils.getActivity();
        // Spacing of 15 dp converted to pixels, e.g. 30 px at density 2. It is the root padding
        // and the gap below most text rows.
        final int elementSpacing = (int) CalcUtils.dpToPx(15);

        // The side-by-side layout is used on any tablet-class device and on any device held in
        // landscape.
        boolean useTabletLayout = AppConfig.getDeviceClass() == AppConfig.DeviceClass.TABLET || !CalcUtils.isPortrait();

        ScrollView sv = new ScrollView(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(elementSpacing, elementSpacing, elementSpacing, elementSpacing);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // In tablet mode, left is the horizontal row of logo plus text column. prev is whichever
        // container the text rows below are added to.
        final LinearLayout left;
        LinearLayout prev;
        if (useTabletLayout) {
            left = new LinearLayout(activity);
            left.setOrientation(LinearLayout.HORIZONTAL);
            ImageView iv = new ImageView(activity);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), io.monsterx.R.drawable.abc_scrubber_track_mtrl_alpha);
            int logoHeight = (int) CalcUtils.dpToPx(120);
            // The width keeps the bitmap's aspect ratio at a fixed height of 120 dp. Multiplying
            // before dividing keeps integer precision: a 300x150 bitmap at density 2 gives height
            // 240 and width 300*240/150 = 480.
            int logoWidth = bm.getWidth() * logoHeight / bm.getHeight();
            bm = Bitmap.createScaledBitmap(bm, logoWidth, logoHeight, true);
            iv.setImageBitmap(bm);
            // Double padding on the left and single padding on the right separate the logo from
            // the edge and from the text column.
            iv.setPadding(elementSpacing * 2, 0, elementSpacing, 0);
            left.addView(iv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            LinearLayout right = new LinearLayout(activity);
            right.setOrientation(LinearLayout.VERTICAL);
            left.addView(right, lp);
            // Text rows go into the vertical column to the right of the logo.
            prev = right;
        } else {
            left = null;
            // Without the logo row, text rows go directly into the root column.
            prev = root;
        }

        { // in tablet mode, the following code adds to the right side, in mobile mode, it adds to the top
            // The message key depends on the edition; the store link is passed to
            // Messages.getMessage as an extra argument.
            final String appName
                    = Messages.getMessage(AppConfig.isPro() ? "about.appName.pro" : "about.appName",
                    "market://details?id=com.example.app");
            TextView appNameTv = new TextView(activity);
            appNameTv.setText(appName);
            appNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            appNameTv.setTypeface(appNameTv.getTypeface(), Typeface.BOLD);
            appNameTv.setTextColor(getResources().getColor(android.R.color.black));
            appNameTv.setGravity(Gravity.CENTER_HORIZONTAL);
            appNameTv.setPadding(0, 0, 0, elementSpacing);
            prev.addView(appNameTv, lp);

            TextView appNameDetailedTv = new TextView(activity);
            appNameDetailedTv.setText(Messages.getMessage("about.appNameDetailed"));
            appNameDetailedTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            appNameDetailedTv.setTextColor(getResources().getColor(android.R.color.black));
            appNameDetailedTv.setGravity(Gravity.CENTER_HORIZONTAL);
            appNameDetailedTv.setPadding(0, 0, 0, 0);
            prev.addView(appNameDetailedTv, lp);

            final TextView appVersionTv = new TextView(activity);
            appVersionTv.setText(Messages.getMessage("about.appVersion", AppConfig.getVersion()));
            appVersionTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            appVersionTv.setTextColor(getResources().getColor(android.R.color.black));
            appVersionTv.setGravity(Gravity.CENTER_HORIZONTAL);
            appVersionTv.setPadding(0, 0, 0, elementSpacing);
            prev.addView(appVersionTv, lp);

            final String copyright = Messages.getMessage("about.copyright");
            final TextView copyrightTv = new TextView(activity);
            copyrightTv.setText(copyright);
            copyrightTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            copyrightTv.setTextColor(getResources().getColor(android.R.color.black));
            copyrightTv.setGravity(Gravity.CENTER_HORIZONTAL);
            copyrightTv.setPadding(0, 0, 0, 0);
            prev.addView(copyrightTv, lp);

            final String company = Messages.getMessage("about.company");
            final TextView companyTv = new TextView(activity);
            companyTv.setText(company);
            companyTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            companyTv.setTextColor(getResources().getColor(android.R.color.black));
            companyTv.setGravity(Gravity.CENTER_HORIZONTAL);
            // Half spacing keeps the company line close to the thanks text that follows.
            companyTv.setPadding(0, 0, 0, elementSpacing / 2);
            companyTv.setTypeface(companyTv.getTypeface(), Typeface.BOLD);
            prev.addView(companyTv, lp);

            final String thanks = Messages.getMessage("about.thanks");
            final TextView thanksTv = new TextView(activity);
            thanksTv.setText(thanks);
            thanksTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            thanksTv.setTextColor(getResources().getColor(android.R.color.black));
            thanksTv.setGravity(Gravity.LEFT);
            thanksTv.setGravity(Gravity.CENTER_HORIZONTAL);
            thanksTv.setPadding(0, 0, 0, elementSpacing);
            prev.addView(thanksTv, lp);

            final String license
                    = Messages.getMessage("about.license");
            final TextView licenseTv = new TextView(activity);
            licenseTv.setText(license);
            licenseTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            licenseTv.setTextColor(getResources().getColor(android.R.color.black));
            licenseTv.setGravity(Gravity.CENTER_HORIZONTAL);
            licenseTv.setPadding(0, 0, 0, elementSpacing);
            prev.addView(licenseTv, lp);
        }

        if (useTabletLayout) {
            // The row is added only after its column is filled, but still before the info and
            // release-note sections added next. The root order is therefore logo row, info,
            // release notes.
            root.addView(left);
        }

        {
            // A section label with null text, placed between the header block and the info HTML.
            DialogLayouts.addSectionLabel(root, null);
            // Edition-specific HTML; four link arguments are handed to Messages.getMessage along
            // with the key.
            final String webSource
                    = Messages.getMessage(AppConfig.isPro() ? "about.info.pro" : "about.info",
                    "market://details?id=com.example.app",
                    "market://details?id=com.example.app",
                    "mailto:contact@mail.example",
                    "http://www.vendor.example/home");
            WebView webView = new WebView(CalcUtils.getActivity());
            // The HTML string is rendered directly with UTF-8 declared, so no page is fetched. The
            // transparent background set next lets it blend with the dialog.
            webView.loadData(webSource, "text/html; charset=utf-8", "utf-8");
            webView.setBackgroundColor(Color.TRANSPARENT);
            root.addView(webView);
        }

        { // Release notes
            // The release notes get their own labelled section and WebView, added last so they sit
            // at the bottom of the scroll.
            DialogLayouts.addSectionLabel(root, Messages.getMessage("about.releaseNotes.android"));
            WebView webView = new WebView(CalcUtils.getActivity());
            webView.loadData(Messages.getMessage("releaseNotes"), "text/html; charset=utf-8", "utf-8");
            webView.setBackgroundColor(Color.TRANSPARENT);
            root.addView(webView);
        }
        // A ScrollView takes a single direct child, so everything lives in root; long release
        // notes scroll inside the dialog.
        sv.addView(root);
        builder.setView(sv);
        // A null listener keeps AlertDialog's default, where a click dismisses the dialog. In Pro
        // builds this is the only button and nothing replaces that default.
        builder.setPositiveButton(Messages.getMessage("dialog.okButton"), null);
        // Only free builds get the neutral upgrade button.
        if (!AppConfig.isPro()) {
            builder.setNeutralButton(Messages.getMessage("dialog.upgradeButton"), null);
        }
        final AlertDialog dialog = builder.create();
        if (!AppConfig.isPro()) {
            // Buttons can be fetched only once the dialog is shown, so their handlers are set in
            // onShow. Setting a View click listener replaces AlertDialog's own handler, which
            // would otherwise dismiss the dialog on every button press.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialogInterface) {
                    // This is the neutral button. Pressing it logs and opens the store page but
                    // leaves the dialog showing.
                    Button okButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CalcLog.appendText(">Upgrade");
                            openUpgradePage();
                        }
                    });
                    // The positive button. Because its default handler is replaced, it must log
                    // and close the dialog itself through closeDialog.
                    Button negativeButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CalcLog.appendText(">OK");
                            closeDialog();
                        }
                    });
                }
            });
        }
        // In Pro builds the dialog is returned without a show listener, so OK keeps its default
        // dismiss behaviour.
        return dialog;
    }
}
