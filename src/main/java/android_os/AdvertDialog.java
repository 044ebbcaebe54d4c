/*
 * Builds an upgrade advert dialog: a title, one scrollable WebView showing HTML text from
 * Messages, and a single upgrade button. The button's handler is replaced once the dialog is
 * shown, so pressing it opens the store page without dismissing the dialog.
 */
package android_os;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cz.syredex.CalculatorActivity;

public class AdvertDialog extends BaseDialog {

    public AdvertDialog() {
    }

    private void openUpgradePage() {
        CalcUtils.openStorePage();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CalcUtils.getActivity());
        CalculatorActivity activity = CalcUtils.getActivity();
        final int elementSpacing = (int) CalcUtils.dpToPx(15);

        builder.setTitle(Messages.getMessage("advert2.title"));

        ScrollView sv = new ScrollView(activity);
        LinearLayout root = new LinearLayout(activity);

        root.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding is zero, so the HTML runs down to the button bar.
        root.setPadding(elementSpacing, elementSpacing, elementSpacing, 0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        {
            final String webSource
                    = Messages.getMessage("advert2.info");
            WebView webView = new WebView(CalcUtils.getActivity());
            // The HTML string is rendered directly, with null for both the base URL and the
            // history URL.
            webView.loadDataWithBaseURL(null, webSource, "text/html; charset=utf-8", "utf-8", null);
            webView.setBackgroundColor(Color.TRANSPARENT);
            root.addView(webView);
        }
        sv.addView(root);
        builder.setView(sv);
        // The null listener is only a placeholder; onShow below replaces the button's click
        // handler.
        builder.setPositiveButton(Messages.getMessage("dialog.upgradeButton"), null);
        final AlertDialog dialog = builder.create();
        // getButton returns the button only once the dialog is shown. Replacing its View listener
        // bypasses AlertDialog's auto-dismiss, so the advert stays open after the store page is
        // launched.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUpgradePage();
                    }
                });
            }
        });
        return dialog;
    }
}
