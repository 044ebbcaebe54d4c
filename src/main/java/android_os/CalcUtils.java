/*
 * Static helper hub that keeps the current calculator activity, a fallback activity for when that
 * is unset, and two layout ratios. Screen, resource and intent helpers get their context through
 * getAnyActivity. Other members convert dp to pixels, measure the display and its diagonal,
 * classify the device, and brighten or darken ARGB colours by a fixed factor. They also show
 * simple dialogs, open URLs and the store page, set or clear the fullscreen window flag, and
 * assemble a plain-text diagnostics report. setActivity or setFallbackActivity must run before any
 * helper needing an activity, or that call fails with a NullPointerException.
 */
package android_os;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import cz.syredex.CalculatorActivity;
import cz.syredex.view.CalculatorView;

public class CalcUtils {
    /**
     * The main calculator activity. getCalculatorView and the report read it directly, with no
     * fallback.
     */
    private static CalculatorActivity activity;
    /**
     * Used by getAnyActivity only when activity is null.
     */
    private static Activity fallbackActivity;
    /**
     * Scale ratios stored by setRatio and returned as-is. Within this class, only the diagnostics
     * report reads them.
     */
    private static float ratioX = 1, ratioY = 1;

    public static CalculatorView getCalculatorView() {
        return activity.getCalculatorView();
    }

    public static SkinRenderer getTheme(boolean forDisplayLine) {
        // The display-line theme comes from ThemeRegistry. Otherwise the calculator view's current
        // theme is cast to SkinRenderer, which throws ClassCastException for any other type.
        return forDisplayLine ? ThemeRegistry.getDisplayLineTheme() : (SkinRenderer) getCalculatorView().getCurrentTheme();
    }

    public static SkinRenderer getDefaultTheme() {
        return getTheme(false);
    }

    public static void setRatio(View referenceView, float rx, float ry) {
        ratioX = rx;
        ratioY = ry;
    }

    public static float getRatioX() {
        return ratioX;
    }

    public static float getRatioY() {
        return ratioY;
    }

    public static void setActivity(CalculatorActivity activity) {
        CalcUtils.activity = activity;
    }

    public static CalculatorActivity getActivity() {
        return activity;
    }

    public static Activity getFallbackActivity() {
        return fallbackActivity;
    }

    public static void setFallbackActivity(Activity fallback) {
        CalcUtils.fallbackActivity = fallback;
    }

    /**
     * Prefers the calculator activity and falls back to the other one; returns null when neither
     * was set.
     */
    public static Activity getAnyActivity() {
        return activity != null ? activity : fallbackActivity;
    }

    public static boolean isPortrait() {
        return getAnyActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns the default display's pixel size. Unless fullScreen, the status bar height is
     * subtracted from the height, e.g. 1920 minus 63 gives 1857.
     */
    public static Point getDisplaySize(boolean fullScreen) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getAnyActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final Point displaySize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        if (!fullScreen) {
            // getIdentifier returns 0 when the platform has no such dimension, and the subtraction
            // is then skipped.
            int statusBarHeightId = getAnyActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                displaySize.y -= getAnyActivity().getResources().getDimensionPixelSize(statusBarHeightId);
            }
        }
        return displaySize;
    }

    /**
     * theme is an attribute id. It is resolved in the activity theme to a style resource, and that
     * style's textSize is read in pixels. Returns -1 when the style defines no text size.
     */
    public static int getThemeTextSizePx(int theme) {
        Activity ctx = CalcUtils.getAnyActivity();
        int indices[] = {android.R.attr.textSize};
        TypedValue value = new TypedValue();
        ctx.getTheme().resolveAttribute(theme, value, true);
        TypedArray typedArray = ctx.obtainStyledAttributes(value.data, indices);
        int fontSize = typedArray.getDimensionPixelSize(0, -1);
        // A TypedArray must be recycled once read.
        typedArray.recycle();

        return fontSize;
    }

    /**
     * Multiplies by display density, e.g. 15 dp at density 2.0 is 30 px. The result is a float, so
     * callers cast it.
     */
    public static float dpToPx(float dp) {
        return dp * getAnyActivity().getResources().getDisplayMetrics().density;
    }

    /**
     * Subtracts the two screen positions and adds the offset. A view at (100, 300), relativeView
     * at (0, 200) and offset (5, 5) give (105, 105).
     */
    public static Point getOffsetOnScreen(View view, View relativeView, int offsetX, int offsetY) {
        int[] location = new int[2];
        int[] relativeLocation = new int[2];
        view.getLocationOnScreen(location);
        relativeView.getLocationOnScreen(relativeLocation);

        return new Point(location[0] + offsetX - relativeLocation[0], location[1] + offsetY - relativeLocation[1]);
    }

    /**
     * Walks the view tree depth first, posting an invalidation for each view. postInvalidate may
     * be called off the UI thread.
     */
    public static void invalidateTree(View view) {
        view.postInvalidate();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                invalidateTree(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Raises each RGB channel by dividing by 0.7, about 43% higher, capped at 255; alpha is kept.
     */
    public static int brighten(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);

        final double FACTOR = 0.7; // 0 - 1 ... lower -> brighter
        int toReturn;
        if (red == 0 && green == 0 && blue == 0) {
            // pure black becomes a very dark grey so that further brightening has an effect
            toReturn = Color.argb(alpha, 3, 3, 3);
        } else {
            // A channel of 1 or 2 is first lifted to 3, because 1/0.7 and 2/0.7 truncate back to 1
            // and 2 and would never grow, while 3/0.7 gives 4. Zero channels stay zero unless the
            // whole colour is black. Example: (100, 2, 0) becomes (142, 4, 0).
            if (green > 0 && green < 3)
                green = 3;
            if (blue > 0 && blue < 3)
                blue = 3;
            red = (red > 0 && red < 3 ? 3 : red);
            toReturn = Color.argb(alpha, Math.min((int) (red / FACTOR), 255),
                    Math.min((int) (green / FACTOR), 255), Math.min((int) (blue / FACTOR), 255));
        }
        return toReturn;
    }

    /**
     * Applies brighten repeat times; zero or a negative repeat returns the colour unchanged.
     */
    public static int brightenRepeated(int color, int repeat) {
        int result = color;
        for (int i = 0; i < repeat; i++) {
            result = CalcUtils.brighten(result);
        }
        return result;
    }

    /**
     * Scales each RGB channel by 0.7 with truncation, keeping alpha, e.g. 200 becomes 140. A
     * channel of 1 drops to 0, so repeated calls reach black.
     */
    public static int darken(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);

        final double FACTOR = 0.7;
        return Color.argb(alpha,
                Math.max((int) (red * FACTOR), 0),
                Math.max((int) (green * FACTOR), 0),
                Math.max((int) (blue * FACTOR), 0));
    }

    /**
     * Applies darken repeat times; zero or a negative repeat returns the colour unchanged.
     */
    public static int darkenRepeated(int color, int repeat) {
        int result = color;
        for (int i = 0; i < repeat; i++) {
            result = CalcUtils.darken(result);
        }
        return result;
    }

    /**
     * The title goes through Messages.getMessage, while the message text is shown as given. The
     * empty OK listener leaves AlertDialog's default dismiss in place.
     */
    public static void showMessageDialog(String titleIdOrValue, String message) {
        new AlertDialog.Builder(getAnyActivity())
                .setTitle(Messages.getMessage(titleIdOrValue))
                .setMessage(message)
                .setPositiveButton(
                        Messages.getMessage("dialog.okButton"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }
                ).create().show();
    }

    /**
     * Starts an ACTION_VIEW intent for the URL from the current activity. startActivity throws
     * ActivityNotFoundException if no app handles the URL.
     */
    public static void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        getAnyActivity().startActivity(i);
    }

    public static void openStorePage() {
        openUrl("market://details?id=com.example.app");
    }

    public static void openStorePageAlt() {
        openUrl("market://details?id=com.example.app");
    }

    /**
     * Physical diagonal from pixel counts and per-axis dpi. For example, 1080x1920 at 440 dpi is
     * about 2.45 by 4.36 inches, giving roughly 5.0.
     */
    private static float getDiagonalInches() {
        DisplayMetrics dm = new DisplayMetrics();
        getAnyActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        return (float) Math.sqrt(xInches * xInches + yInches * yInches);
    }

    /**
     * Buckets by diagonal: below 4 inches small phone, below 7 phone, below 9 small tablet,
     * otherwise tablet. The 5.0 inch example lands in SMART_PHONE.
     */
    public static AppConfig.DeviceClass getDeviceType() {
        double diag = getDiagonalInches();
        return (diag < 4 ? AppConfig.DeviceClass.SMALL_SMART_PHONE : (diag < 7 ? AppConfig.DeviceClass.SMART_PHONE : (diag < 9 ? AppConfig.DeviceClass.SMALL_TABLET : AppConfig.DeviceClass.TABLET)));
    }

    /**
     * In portrait the fullscreen choice is read from isApplyDefaults, in landscape from
     * isShowGuide.
     */
    public static boolean isFullscreenSetting() {
        return (isPortrait() ?
                (Settings.getInstance().isApplyDefaults())
                : Settings.getInstance().isShowGuide());
    }

    public static void applyFullscreen(Window window) {
        if (isFullscreenSetting()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // A zero value under the FLAG_FULLSCREEN mask clears the flag, so turning the setting
            // off takes effect on the same window.
            window.setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * Appends the platform's line separator.
     */
    private static void newLine(StringBuffer result) {
        result.append(System.getProperty("line.separator"));
    }

    private static void newLine(StringBuffer result, String text) {
        result.append(text);
        newLine(result);
    }

    /**
     * Builds a plain-text report in blocks separated by blank lines. The blocks cover version and
     * distribution, device and display metrics, calculator settings, fullscreen state and view
     * sizes, and the CalcLog text comes last. The calculator activity and view must exist, since
     * they are read directly.
     */
    public static String buildDiagnosticsReport() {
        Settings s = Settings.getInstance();
        StringBuffer result = new StringBuffer();
        // license
        newLine(result, "Version: " + AppConfig.getVersion() + " (" + AppConfig.getBuildNumber() + ")");
        newLine(result, "Distribution: " + AppConfig.getLicense().name());
        // device info
        newLine(result);
        newLine(result, "Device type: " + AppConfig.getDeviceClass().name());
        // Rounded to two decimals, e.g. 5.0072 gives round(500.72) = 501 and then 5.01.
        newLine(result, "Device diagonal size: " + (Math.round(getDiagonalInches() * 100) / 100f) + "''");
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getAnyActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final Point displaySize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        newLine(result, "Device display width: " + displaySize.x);
        newLine(result, "Device display height: " + displaySize.y);
        int statusBarHeightId = getAnyActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The int and the 0f literal share one conditional, so the int is promoted to float. It
        // prints as e.g. "63.0", or "0.0" when there is no status bar dimension.
        newLine(result, "Status bar height: " + (statusBarHeightId > 0 ? getAnyActivity().getResources().getDimensionPixelSize(statusBarHeightId) : 0f));
        // calculator settings
        newLine(result);
        newLine(result, "Layout: " + s.getDisplayMode().name());
        boolean portrait = CalcUtils.isPortrait();
        newLine(result, "Orientation: " + (portrait ? "portrait" : "landscape"));
        newLine(result, "Multiline: " + s.isResetOnEnter());
        newLine(result, "Expression mode: " + Calculator.getInstance().isExpressionMode());
        // fullscreen
        newLine(result);
        // The setting is printed next to the window's actual flag so any mismatch between the two
        // shows up.
        newLine(result, "Fullscreen setting: " + CalcUtils.isFullscreenSetting());
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        newLine(result, "Fullscreen window: " + ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0));
        // sizes
        newLine(result);
        newLine(result, "Ratio X: " + CalcUtils.getRatioX());
        newLine(result, "Ratio Y: " + CalcUtils.getRatioY());
        Point baseSize = CalcUtils.getCalculatorView().getButtonPanel().computeSize();
        newLine(result, "Base width: " + baseSize.x);
        newLine(result, "Base height: " + baseSize.y);

        newLine(result);
        newLine(result, "Calculator width: " + CalcUtils.getCalculatorView().getWidth());
        newLine(result, "Calculator height: " + CalcUtils.getCalculatorView().getHeight());

        CalculatorDisplay displayPanel = CalcUtils.getCalculatorView().getDisplayPanel();
        newLine(result, "Display panel rect: " + new RectF(displayPanel.getX(), displayPanel.getY(), displayPanel.getWidth(), displayPanel.getHeight()));
        newLine(result, "Display panel padding: " + new RectF(displayPanel.getPaddingLeft(), displayPanel.getPaddingTop(), displayPanel.getPaddingRight(), displayPanel.getPaddingBottom()));
        HistoryListView historyList = displayPanel.getResultList();
        // The result list, scroll view, expression line and result line may be absent. Each is
        // checked, and a "not present" line is written in its place.
        if (historyList != null) {
            newLine(result, "Result list rect: " + new RectF(historyList.getX(), historyList.getY(), historyList.getWidth(), historyList.getHeight()));
            newLine(result, "Result list item size: " + historyList.getResultListSize());
        } else {
            newLine(result, "Result list not present");
        }
        ScrollView scrollView = displayPanel.getScrollView();
        if (scrollView != null) {
            newLine(result, "Scroll view rect: " + new RectF(scrollView.getX(), scrollView.getY(), scrollView.getWidth(), scrollView.getHeight()));
        } else {
            newLine(result, "Scroll view not present");
        }
        ExpressionView expressionLine = displayPanel.getExpressionLine();
        if (expressionLine != null) {
            newLine(result, "Expression line rect: " + new RectF(expressionLine.getX(), expressionLine.getY(), expressionLine.getWidth(), expressionLine.getHeight()));
        } else {
            newLine(result, "Expression line not present");
        }
        ResultView resultLine = displayPanel.getResultLine();
        if (resultLine != null) {
            newLine(result, "Result line rect: " + new RectF(resultLine.getX(), resultLine.getY(), resultLine.getWidth(), resultLine.getHeight()));
        } else {
            newLine(result, "Result line not present");
        }

        View buttonPanel = CalcUtils.getCalculatorView().getButtonPanel();
        newLine(result, "Button panel rect: " + new RectF(buttonPanel.getX(), buttonPanel.getY(), buttonPanel.getWidth(), buttonPanel.getHeight()));
        newLine(result, "Button panel padding: " + new RectF(buttonPanel.getPaddingLeft(), buttonPanel.getPaddingTop(), buttonPanel.getPaddingRight(), buttonPanel.getPaddingBottom()));

        // calc log
        newLine(result);
        // The activity log, including entries written by the dialogs, closes the report.
        newLine(result, CalcLog.getLog());
        return result.toString();
    }

}
