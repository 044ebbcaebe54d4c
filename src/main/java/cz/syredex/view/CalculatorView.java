/*
 * Lays out the calculator display and a keypad chosen by the display mode, scales both to the
 * window, and acts as the calculator's controller for refreshing the display and opening menus,
 * dialogs and activities. setCalculator and setup must run before update, measuring or any dialog
 * method, because they assign calculator, settings, displayPanel and buttonPanel. update rebuilds
 * the keypad, padding, child order and window styling, while onMeasure refits the scale only when
 * the window size changes, and resetScale clears the stored size to force the next refit. Refresh
 * requests are coalesced: each kind posts a task to the main looper only while its pending flag is
 * clear, and both the task and onDraw clear that flag. Choices from the angle, result-format,
 * notation and SI-prefix dialogs all return through onOptionSelected as codes in separate numeric
 * ranges, while popup menu ids go through onMenuItemClick.
 */
package cz.syredex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import android_os.AngleUnit;
import android_os.AppConfig;
import android_os.ButtonLayout;
import android_os.CalcEngine2;
import android_os.CalcException;
import android_os.CalcLog;
import android_os.CalcUtils;
import android_os.Calculator;
import android_os.CalculatorController;
import android_os.CalculatorDisplay;
import android_os.CalculatorKeypad;
import android_os.ConstantItem;
import android_os.DialogHelper;
import android_os.DisplayFormat;
import android_os.DisplayState;
import android_os.HistoryEntry;
import android_os.InputMode;
import android_os.InputMode2;
import android_os.KeypadLayout;
import android_os.KeypadPanel;
import android_os.Messages;
import android_os.PolarPair;
import android_os.Polynomial;
import android_os.ResultFormatter;
import android_os.ScreenLayout;
import android_os.Settings;
import android_os.SkinRenderer;
import android_os.SplitKeypadLayout;
import android_os.ThemeRegistry;
import android_os.AboutDialog;
import android_os.ClipboardDialog;
import android_os.ConstantsDialog;
import android_os.UnitConverterDialog;
import android_os.LayoutDialog;
import android_os.ModeDialog;
import android_os.ThemeDialog;
import android_os.ViewModeDialog;

import cz.syredex.CalculatorActivity;
import cz.syredex.view.help.HelpActivity;
import cz.syredex.view.memory.MemoryActivity;
import cz.syredex.view.resulthistory.ResultHistoryActivity;
import cz.syredex.view.settings.SettingsActivity;

import io.monsterx.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * HiPER Calculator main view.
 */
public class CalculatorView extends LinearLayout implements PopupMenu.OnMenuItemClickListener, CalculatorController, DialogHelper.OptionCallback
{
	private Calculator calculator;
	private Settings settings;
	private DisplayState displayModel;
	private CalculatorDisplay displayPanel;
	private KeypadLayout buttonPanel;
	/**
	 * Window size used by the last fit in onMeasure; zero in both fields makes the next measure
	 * pass refit.
	 */
	private int lastScreenWidth;
	private int lastScreenHeight;
	/**
	 * Set while a display refresh task is queued, so that repeated clearInput calls post only one
	 * task.
	 */
	private boolean refreshPending;
	/**
	 * Same coalescing flag as refreshPending, for the result list task posted by setActive.
	 */
	private boolean scalePending;
	/**
	 * Same coalescing flag, for the RPN stack list task posted by evaluate.
	 */
	private boolean rpnStackPending;

	private void init()
	{
		setWillNotDraw(false);
	}

	public CalculatorView(Context context)
	{
		super(context);
		init();
	}

	public CalculatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public CalculatorView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	public Calculator getCalculator()
	{
		return calculator;
	}

	/**
	 * Caches the calculator's display state in displayModel; the argument must not be null, since
	 * getDisplayState is called on it immediately.
	 */
	public void setCalculator(Calculator calculator)
	{
		this.calculator = calculator;
		this.displayModel = calculator.getDisplayState();
	}

	public DisplayState getDisplayModel()
	{
		return displayModel;
	}

	public KeypadLayout getButtonPanel()
	{
		return buttonPanel;
	}

	public CalculatorDisplay getDisplayPanel()
	{
		return displayPanel;
	}

	/**
	 * Looks up the theme named by the settings profile and falls back to the registry default when
	 * no theme has that name.
	 */
	public Object getCurrentTheme()
	{
		SkinRenderer theme = ThemeRegistry.findTheme(settings.getProfileName());
		if (theme == null) theme = ThemeRegistry.getDefaultTheme();
		return theme;
	}

	/**
	 * Auto-scale is read from the isResetOnEnter setting, the same flag setActive checks before
	 * scheduling result list updates.
	 */
	public boolean isAutoScale()
	{
		return settings.isResetOnEnter();
	}

	/**
	 * Call to refresh display.
	 */
	@Override
	public void clearInput()
	{
		if (displayPanel != null)
		{
			// While the calculator reports busy, the display is updated at once instead of through
			// a posted task; otherwise a task is posted only if none is already pending.
			if (calculator.isBusy())
			{
				displayPanel.updateDisplay();
			}
			else if (!refreshPending)
			{
				final Runnable task = new Runnable()
				{
					@Override
					public void run()
					{
						// The flag is cleared under calculator.lock together with the update, so a
						// request arriving after this point posts a new task.
						synchronized(calculator.lock)
						{
							refreshPending = false;
							displayPanel.updateDisplay();
						}
					}
				};
				new Handler(Looper.getMainLooper()).post(task);
				refreshPending = true;
			}
		}
	}

	/**
	 * Schedules an update of the result list on the main thread.
	 *
	 * @param active passed on to the result list update
	 */
	@Override
	public void setActive(final boolean active)
	{
		// Nothing is scheduled when the isResetOnEnter setting is off or a result list task is
		// already queued.
		if (settings.isResetOnEnter() && !scalePending)
		{
			// updateDisplay and updateResultList should never run at the same time
			final Runnable task = new Runnable()
			{
				@Override
				public void run()
				{
					synchronized(calculator.lock)
					{
						scalePending = false;
						if (displayPanel != null)
						{
							displayPanel.updateResultList(active);
						}
					}
				}
			};
			new Handler(Looper.getMainLooper()).post(task);
			scalePending = true;
		}
	}

	/**
	 * Schedules an update of the RPN stack list on the main thread.
	 */
	@Override
	public void evaluate()
	{
		// Only RPN input mode has a stack list to refresh; the mode is read from the Calculator
		// singleton rather than the calculator field.
		final Calculator calc = Calculator.getInstance();
		if (calc.getInputMode() == InputMode.RPN && !rpnStackPending)
		{
			final Runnable task = new Runnable()
			{
				@Override
				public void run()
				{
					synchronized(calculator.lock)
					{
						rpnStackPending = false;
						if (displayPanel != null)
						{
							displayPanel.updateStackList();
						}
					}
				}
			};
			new Handler(Looper.getMainLooper()).post(task);
			rpnStackPending = true;
		}
	}

	@Override
	public void onStart()
	{
		CalcUtils.invalidateTree(this);
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onDestroy()
	{
	}



	/**
	 * Creates the display and button panels.
	 */
	public void setup()
	{
		// Order matters: settings is assigned here before rebuildButtonPanel reads the display
		// mode, and the display is added first so it starts as child 0 ahead of the keypad.
		resetScale();

		settings = Settings.getInstance();

		CalcUtils.applyFullscreen(CalcUtils.getActivity().getWindow());

		// add calculator displays to screen
		displayPanel = new CalculatorDisplay(getContext());
		addView(displayPanel);

		setHapticFeedbackEnabled(true);
		rebuildButtonPanel();
	}



	/**
	 * Reads the actual window flag, so update can compare it with the fullscreen setting and
	 * reapply it only when they differ.
	 */
	private boolean isFullscreen()
	{
		return (CalcUtils.getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/**
	 * Side-by-side means auto-scale is on and the device is not in portrait, in which case display
	 * and keypad sit in one horizontal row.
	 */
	private boolean isSideBySide()
	{
		return isAutoScale() && !CalcUtils.isPortrait();
	}

	/**
	 * Configure status bar color.
	 */
	private void applyStatusBarColor()
	{
		// Status bar colouring needs Lollipop or later; on older versions the method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			SkinRenderer theme = CalcUtils.getDefaultTheme();
			Window w = CalcUtils.getActivity().getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(theme.getInteger("CALC_STATUS_BAR_COLOR"));
		}
	}

	/**
	 * Reapplies the whole layout through update, then schedules a display refresh through
	 * clearInput.
	 */
	public void refresh2()
	{
		update();
		clearInput();
	}

	/**
	 * The theme border is scaled per axis by the current ratios; for example, a border of 8 with
	 * ratios 2 and 1.5 gives 16 px left and right and 12 px top and bottom. buttonPanel must
	 * already exist, because its layout params are replaced here with weight 0 and, side by side,
	 * a right margin equal to the horizontal padding.
	 */
	private void updateBorderPadding()
	{
		SkinRenderer theme = CalcUtils.getDefaultTheme();

		int padding = theme.getInt("CALCULATOR_BORDER");
		int paddingX = (int)(padding * CalcUtils.getRatioX());
		int paddingY = (int)(padding * CalcUtils.getRatioY());
		setPadding(paddingX, paddingY, paddingX, paddingY);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT,
			0f
		);
		if (isSideBySide()) layoutParams.setMargins(0, 0, paddingX, 0);
		buttonPanel.setLayoutParams(layoutParams);
	}

	/**
	 * Removes any previous keypad, requests a screen orientation from the layout's constraints,
	 * then adds a new keypad of the type for the display mode as the last child.
	 */
	public void rebuildButtonPanel()
	{
		CalculatorActivity activity = CalcUtils.getActivity();

		if (buttonPanel != null) removeView(buttonPanel);

		ButtonLayout bl = ButtonLayout.forDevice(settings.getDisplayMode());
		// A layout that allows any orientation leaves the choice to the system; a fixed one
		// requests landscape under auto-scale and portrait otherwise, and the remaining case
		// requests the reverse pairing.
		if (bl.hasFixedOrientation() && bl.allowsAnyOrientation())
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else if (bl.hasFixedOrientation())
		{
			activity.setRequestedOrientation(isAutoScale() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			activity.setRequestedOrientation(isAutoScale() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		switch(settings.getDisplayMode())
		{
			case POCKET:
				buttonPanel = new KeypadPanel(getContext());
				break;
			case PORTRAIT:
			case LANDSCAPE:
				buttonPanel = new SplitKeypadLayout(getContext());
				break;
			case EXPANDED:
				buttonPanel = new CalculatorKeypad(getContext());
				break;
		}

		addView(buttonPanel);
	}

	/**
	 * Decide if screen is vertical or horizontal and update orientation.
	 */
	public void updateOrientation()
	{
		// The display takes weight 1 under auto-scale so it fills the space the keypad, at weight
		// 0, leaves over.
		boolean g = isSideBySide();
		boolean b = settings.isRichText();
		setOrientation(g ? HORIZONTAL : VERTICAL);

		if (displayPanel != null)
		{
			displayPanel.setLayoutParams(new LinearLayout.LayoutParams(
				g ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT,
				g ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT,
				isAutoScale() ? 1f : 0f
			));
			int popPos = indexOfChild(displayPanel);
			// Side by side without rich text the display moves to index 1, after the keypad; in
			// every other case it goes to index 0. It is moved only when its current index
			// differs.
			int pushPos = g && !b ? 1 : 0;
			if (popPos != pushPos)
			{
				removeView(displayPanel);
				addView(displayPanel, pushPos);
			}
			displayPanel.forceLayout();
		}

		// Split-keypad modes must match the physical orientation, inverted under auto-scale. For
		// example, with auto-scale on and the device in landscape, c becomes true, so a LANDSCAPE
		// mode is switched to PORTRAIT and the calculator state is reset.
		if (settings.getDisplayMode() == ScreenLayout.PORTRAIT || settings.getDisplayMode() == ScreenLayout.LANDSCAPE)
		{
			boolean c = CalcUtils.isPortrait();
			if (isAutoScale()) c = !c;
			if (c != (settings.getDisplayMode() == ScreenLayout.PORTRAIT))
			{
				settings.setDisplayMode(c ? ScreenLayout.PORTRAIT : ScreenLayout.LANDSCAPE);
				calculator.resetState(true, false, false);
			}
		}
	}

	/**
	 * resetScale runs first so the next measure refits; the keypad is rebuilt before
	 * updateBorderPadding, which sets layout params on it, and updateOrientation then places the
	 * display relative to the new keypad.
	 */
	@Override
	public void update()
	{
		resetScale();

		// setup full screen
		boolean fullscreen = isFullscreen();
		if (fullscreen != CalcUtils.isFullscreenSetting())
		{
			CalcUtils.applyFullscreen(CalcUtils.getActivity().getWindow());
		}

		// select button panel
		rebuildButtonPanel();

		// setup screen layout
		if (displayPanel != null)
		{
			displayPanel.updateLayout();
			displayPanel.requestLayout();
		}

		// add space around screens and buttons
		updateBorderPadding();

		// configure button orientation
		updateOrientation();

		// configure status bar color
		applyStatusBarColor();

		// trigger layout update
		ViewParent parent = getParent();
		if (parent != null) parent.requestLayout();
		requestLayout();

		// disable sleep in strict mode
		setKeepScreenOn(settings.isStrictMode());
	}

	/**
	 * Reset scale and forget the last measured window size.
	 */
	public void resetScale()
	{
		// Zeroing the stored size makes the next onMeasure see a changed window and call
		// fitToWindow, unless the reported window size is itself zero by zero.
		CalcUtils.setRatio(this, 1f, 1f);
		lastScreenWidth = 0;
		lastScreenHeight = 0;
	}

	/**
	 * Auto-scale components to fit window.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// automatic scale, recompute only if window size has changed
		Point windowSize = CalcUtils.getDisplaySize(CalcUtils.isFullscreenSetting());

		// Fitting, padding and the keypad's layout refresh run only on a size change, so ordinary
		// measure passes reuse the previous ratios.
		if (windowSize.x != lastScreenWidth || windowSize.y != lastScreenHeight)
		{
			lastScreenWidth = windowSize.x;
			lastScreenHeight = windowSize.y;
			fitToWindow();
			updateBorderPadding();
			buttonPanel.refreshLayout();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Sets the horizontal and vertical ratios so the keypad plus twice the border, and, without
	 * auto-scale, also the display height, fills the window.
	 */
	private void fitToWindow()
	{
		SkinRenderer theme = CalcUtils.getDefaultTheme();

		// get screen size, ratio and required screen width
		Point wSize = CalcUtils.getDisplaySize(CalcUtils.isFullscreenSetting());
		// The ratio is reset to 1 before the keypad size is read, so the size is obtained at ratio
		// 1 rather than at whatever ratio was set before.
		CalcUtils.setRatio(this, 1f, 1f);
		Point bSize = buttonPanel.computeSize();
		PointF size = new PointF(bSize);
		int paddingXY = theme.getInt("CALCULATOR_BORDER");
		size.x += paddingXY * 2;
		size.y += paddingXY * 2;

		// Example with auto-scale in portrait: window width 1080 and keypad width 500 plus a
		// border of 10 on each side give 1080 / 520, about 2.08; in PORTRAIT or POCKET mode the
		// width ratio is capped at 540 / 520, about 1.04, so the keypad uses at most half the
		// width.
		if (isAutoScale())
		{
			// auto scale soft buttons to fill the screen
			float ratio = CalcUtils.isPortrait() ?
				wSize.x / size.x :
				wSize.y / size.y;
			// in portrait and pocket layouts use at most half of the window width
			float widthRatio = (settings.getDisplayMode() == ScreenLayout.PORTRAIT || settings.getDisplayMode() == ScreenLayout.POCKET) ?
				Math.min(ratio, wSize.x * 0.5f / size.x) :
				ratio;
			CalcUtils.setRatio(this, widthRatio, ratio);
		}
		else
		{
			// automatically fill window in both dimensions
			displayPanel.setDisplayMetrics(true);
			// Without auto-scale the display height joins the vertical size; for example, 800 + 20
			// + 400 = 1220 against a 1920 px window gives a vertical ratio of about 1.57.
			float ppd = displayPanel.getDisplayHeight();
			size.y += ppd;
			CalcUtils.setRatio(this, wSize.x / size.x, wSize.y / size.y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		SkinRenderer theme = CalcUtils.getDefaultTheme();
		theme.drawView(canvas, this);

		// Clearing all three flags after drawing lets the next request post a fresh task even if
		// an earlier one is still queued.
		refreshPending = false;
		scalePending = false;
		rpnStackPending = false;
	}

	/**
	 * Name of the private app file that holds the saved calculator state; it also appears in the
	 * text shown by logError.
	 */
	public final String stateFileName = "SyreDex_state.cfg";

	@Override
	public FileOutputStream getStateFileOutputStream() throws FileNotFoundException
	{
		return getContext().openFileOutput(stateFileName, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null instead of throwing when no state file exists yet, so callers must handle a
	 * null stream.
	 */
	@Override
	public FileInputStream getStateFileInputStream()
	{
		FileInputStream result = null;
		try
		{
			result = getContext().openFileInput(stateFileName);
		}
		catch(FileNotFoundException ex)
		{
		}
		return result;
	}

	public void showViewModeDialog()
	{
		new ViewModeDialog().handleCommand("viewModeDialog");
	}

	public void showLayoutDialog()
	{
		new LayoutDialog().handleCommand("layoutDialog");
	}

	public void showModeDialog()
	{
		new ModeDialog().handleCommand("modeDialog");
	}

	public void openSettings()
	{
		Activity activity = CalcUtils.getActivity();
		Intent intent = new Intent(activity, SettingsActivity.class);
		activity.startActivity(intent);
	}

	public void showThemeDialog()
	{
		new ThemeDialog().handleCommand("themeDialog");
	}

	/**
	 * The clipboard dialog is skipped only when the stack holds entries and the display shows an
	 * error at the same time.
	 */
	public void showClipboardDialog()
	{
		if (calculator.getState().isStackEmpty() || !calculator.getDisplayState().hasError())
		{
			new ClipboardDialog().handleCommand("clipboardDialog");
		}
	}

	public void openHelp()
	{
		Activity activity = CalcUtils.getActivity();
		Intent intent = new Intent(activity, HelpActivity.class);
		activity.startActivity(intent);
	}

	public void showAboutDialog()
	{
		new AboutDialog().handleCommand("aboutDialog");
	}

	/**
	 * Opens the result history activity.
	 *
	 * @return always {@code -1}
	 */
	@Override
	public int countEntries(List<HistoryEntry> history)
	{
		// Passes the history, the display notation and the decimal mode to the history activity;
		// history must be an ArrayList because it is cast for the extra, and the returned count is
		// always -1.
		Activity activity = CalcUtils.getActivity();
		Intent intent = new Intent(activity, ResultHistoryActivity.class);
		intent.putExtra("rhd.resultHistory", (ArrayList<HistoryEntry>)history);
		intent.putExtra("rhd.fseMode", calculator.getDisplayState().getNotation().name());
		intent.putExtra("rhd.nBase", calculator.getState().getDecimalMode().name());
		activity.startActivity(intent);
		return -1;
	}

	/**
	 * Opens the constants dialog and returns null instead of a constant.
	 */
	@Override
	public ConstantItem getResult()
	{
		new ConstantsDialog().handleCommand("constantDialog");
		return null;
	}

	/**
	 * Opens the unit converter dialog and returns null instead of a value.
	 */
	@Override
	public BigDecimal getValue()
	{
		new UnitConverterDialog().handleCommand("conversionDialog");
		return null;
	}

	@Override
	public boolean hasValue()
	{
		return true;
	}

	/**
	 * Opens the memory activity with md.storeValue set to true; hideKeypad opens the same activity
	 * with it set to false.
	 */
	@Override
	public void showKeypad()
	{
		Activity activity = CalcUtils.getActivity();
		Intent intent = new Intent(activity, MemoryActivity.class);
		intent.putExtra("md.storeValue", true);
		activity.startActivity(intent);
	}

	@Override
	public void hideKeypad()
	{
		Activity activity = CalcUtils.getActivity();
		Intent intent = new Intent(activity, MemoryActivity.class);
		intent.putExtra("md.storeValue", false);
		activity.startActivity(intent);
	}

	public void showErrorDialog(String errorMessage)
	{
		showErrorText(Messages.getMessage(errorMessage));
	}

	/**
	 * Builds a cancelable alert with a localized error title and a single OK button that has no
	 * listener, so pressing it only closes the dialog.
	 */
	private void showErrorText(String text)
	{
		AlertDialog.Builder bootDialog = new AlertDialog.Builder(getContext());
		bootDialog.setTitle(Messages.getMessage("title.error"));
		bootDialog.setMessage(text);
		bootDialog.setPositiveButton(Messages.getMessage("dialog.okButton"), null);
		bootDialog.setCancelable(true);
		bootDialog.create().show();
	}

	@Override
	public boolean isControllerEnabled()
	{
		return true;
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	/**
	 * Show error dialogue.
	 *
	 * @param key resource key
	 * @param ex exception whose message is shown
	 */
	@Override
	public void logError(String key, Exception ex)
	{
		// The shown text joins the message for key, the state file name and the exception text,
		// for example "<message> SyreDex_state.cfg: <exception message>".
		showErrorText(Messages.getMessage(key) + " " + stateFileName + ": " + ex.getMessage());
	}

	/**
	 * Shows the localized message as a toast, long when longMessage is true and short otherwise.
	 */
	@Override
	public void setFlag(String messageKey, boolean longMessage)
	{
		Toast.makeText(CalcUtils.getActivity(), Messages.getMessage(messageKey), longMessage ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * The item id doubles as its order, so items sort by id; an icon of -1 means a text-only item.
	 */
	private void addMenuItem(Menu menu, int item, String message, int icon)
	{
		// show text and icon
		MenuItem menuItem = menu.add(Menu.NONE, item, item, Messages.getMessage(message));
		if (icon != -1)
		{
			// One shared filter is created on first use; multiplying by 0 and adding the colour
			// sets every icon pixel's RGB to that grey while keeping its alpha.
			if (iconColorFilter == null)
			{
				int color = getContext().getResources().getColor(R.color.material_grey_900);
				iconColorFilter = new LightingColorFilter(0, color);
			}
			menuItem.setIcon(icon);
			menuItem.getIcon().setColorFilter(iconColorFilter);
		}
	}

	@Override
	public void reset2()
	{
	}

	@Override
	public boolean isControllerDirty()
	{
		return true;
	}



	// main menu commands
	private final int menuViewMode = 1;
	private final int menuLayout = 2;
	private final int menuMode = 3;
	private final int menuSettings = 4;
	private final int menuTheme = 5;
	private final int menuClipboard = 6;
	private final int menuHelp = 7;
	private final int menuAbout = 8;
	private final int menuUpgrade = 9;

	private ColorFilter iconColorFilter = null;

	@Override
	public void toggleMode()
	{
		if (CalcUtils.getActivity().canShowDialogs())
		{
			// Builds the main popup anchored to the keypad's menu button; nothing is shown while
			// the activity cannot show dialogs.
			PopupMenu popup = new PopupMenu(getContext(), buttonPanel.getMenuButton());
			popup.setOnMenuItemClickListener(this);
			Menu menu = popup.getMenu();
			addMenuItem(menu, menuViewMode, "menu.viewMode", R.drawable.abc_tab_indicator_mtrl_alpha);
			addMenuItem(menu, menuLayout, "menu.layout", -1);
			addMenuItem(menu, menuMode, "menu.mode", -1);
			addMenuItem(menu, menuSettings, "menu.settings", R.drawable.abc_spinner_textfield_background_material);
			addMenuItem(menu, menuTheme, "menu.theme", R.drawable.abc_switch_track_mtrl_alpha);
			addMenuItem(menu, menuClipboard, "menu.clipboard", R.drawable.abc_seekbar_tick_mark_material);
			addMenuItem(menu, menuHelp, "menu.help", R.drawable.abc_spinner_mtrl_am_alpha);
			addMenuItem(menu, menuAbout, "menu.about", -1);
			// The upgrade entry is added only in free or demo builds.
			if (AppConfig.isFree() || AppConfig.isDemo())
			{
				addMenuItem(menu, menuUpgrade, "menu.upgrade", R.drawable.abc_seekbar_track_material);
			}

			// force the popup to show icons
			try
			{
				// Looks up the popup's private mPopup helper by reflection and calls its
				// setForceShowIcon method with true; on any exception the trace is printed and the
				// popup is shown without forced icons.
				Field[] fields = popup.getClass().getDeclaredFields();
				for (Field field : fields)
				{
					if ("mPopup".equals(field.getName()))
					{
						field.setAccessible(true);
						Object menuPopupHelper = field.get(popup);
						Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
						Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
						setForceIcons.invoke(menuPopupHelper, true);
						break;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			popup.show();
		}
	}

	/**
	 * Dispatches the menu ids 1 to 9 to their dialogs or activities and returns false only for an
	 * unknown id.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		boolean result = true;

		switch (item.getItemId())
		{
			case menuViewMode:
				showViewModeDialog();
				break;

			case menuLayout:
				showLayoutDialog();
				break;

			case menuMode:
				showModeDialog();
				break;

			case menuSettings:
				openSettings();
				break;

			case menuTheme:
				showThemeDialog();
				break;

			case menuClipboard:
				showClipboardDialog();
				break;

			case menuHelp:
				openHelp();
				break;

			case menuUpgrade:
				CalcUtils.openStorePage();
				break;

			case menuAbout:
				showAboutDialog();
				break;

			default:
				result = false;
				break;
		}

		return result;
	}



	// angle unit dialog menu
	private final int angleDegToRad = 101;
	private final int angleDegToGrad = 102;

	private final int angleRadToDeg = 103;
	private final int angleRadToGrad = 104;

	private final int angleGradToDeg = 105;
	private final int angleGradToRad = 106;

	/**
	 * Adds the two conversions from degrees; the codes 101 to 106 used by these helpers come back
	 * through onOptionSelected.
	 */
	private void addDegreeItems(Dialog dialog)
	{
		DialogHelper.addOption(dialog, angleDegToRad, "auMenu.degToRad", this);
		DialogHelper.addOption(dialog, angleDegToGrad, "auMenu.degToGrad", this);
	}

	private void addRadianItems(Dialog dialog)
	{
		DialogHelper.addOption(dialog, angleRadToDeg, "auMenu.radToDeg", this);
		DialogHelper.addOption(dialog, angleRadToGrad, "auMenu.radToGrad", this);
	}

	private void addGradItems(Dialog dialog)
	{
		DialogHelper.addOption(dialog, angleGradToDeg, "auMenu.gradToDeg", this);
		DialogHelper.addOption(dialog, angleGradToRad, "auMenu.gradToRad", this);
	}

	@Override
	public void onPause()
	{
		if (CalcUtils.getActivity().canShowDialogs())
		{
			Dialog dialog = DialogHelper.createDialog();
			DialogHelper.addMessage(dialog, "auMenu.title");

			AngleUnit currentState = calculator.getState().getAngleMode();
			// The two conversions from the current angle unit are listed first, then a spacer,
			// then the four others.
			switch (currentState)
			{
				case DEG:
					addDegreeItems(dialog);
					DialogHelper.addSpacer(dialog, true);
					addRadianItems(dialog);
					addGradItems(dialog);
					break;

				case RAD:
					addRadianItems(dialog);
					DialogHelper.addSpacer(dialog, true);
					addDegreeItems(dialog);
					addGradItems(dialog);
					break;

				case GRAD:
					addGradItems(dialog);
					DialogHelper.addSpacer(dialog, true);
					addDegreeItems(dialog);
					addRadianItems(dialog);
					break;
			}

			DialogHelper.showAnchored(dialog, buttonPanel.getAngleUnitConversionButton());
		}
	}



	/**
	 * Result format option codes 201 to 205, handled by onOptionSelected.
	 */
	private final int formatDecimal = 201;
	private final int formatExpression = 202;
	private final int formatMixedNumber = 203;
	private final int formatDms = 204;
	private final int formatPolar = 205;

	/**
	 * Returns an empty preview when there is no value, or when the formatter throws a
	 * CalcException.
	 */
	private String formatPreview(Polynomial value, PolarPair polar, InputMode2 nFmt, DisplayFormat notation, int chWidth)
	{
		String result;

		if (value == null && polar == null)
		{
			result = "";
		}
		else
		{
			int displayWidth = getWidth();
			int textSize = CalcUtils.getThemeTextSizePx(android.R.attr.textAppearanceSmall);
			Paint p = new Paint();
			p.setTextSize(textSize);
			// The formatter's width limit is three quarters of the view width minus chWidth spaces
			// at the small text size; for example, 1080 * 0.75 - 40 * 10 px = 410.
			double maxWidth = displayWidth * 0.75d - chWidth * p.measureText(" ");
			try
			{
				result = ResultFormatter.format(value, polar, nFmt, notation, (int)maxWidth);
			}
			catch(CalcException ex)
			{
				result = "";
			}
		}
		return result;
	}

	/**
	 * Builds the result format dialog with a preview of the current result in each format and
	 * anchors it to the result format button.
	 */
	@Override
	public void onResume()
	{
		if (CalcUtils.getActivity().canShowDialogs())
		{
			Dialog dialog = DialogHelper.createDialog();
			DialogHelper.addMessage(dialog, "rfMenu.title");
			Polynomial value = calculator.getCurrentResult();
			DisplayFormat notation = displayModel.getNotation();
			// The same 40 is used as the space count in formatPreview and as an argument to each
			// option's message.
			int cl = 40;

			String decimal = formatPreview(value, null, InputMode2.DECIMAL, notation, cl);
			DialogHelper.addOption(dialog, formatDecimal, Messages.getMessage("rfMenu.decimal", cl, decimal), this);

			String expression = formatPreview(value, null, InputMode2.EXPRESSION, notation, cl);
			DialogHelper.addOption(dialog, formatExpression, Messages.getMessage("rfMenu.expression", cl, expression), this);

			String mixedNumber = formatPreview(value, null, InputMode2.MIXED_NUMBER, notation, cl);
			DialogHelper.addOption(dialog, formatMixedNumber, Messages.getMessage("rfMenu.mixedNumber", cl, mixedNumber), this);

			String dms = formatPreview(value, null, InputMode2.DMS, notation, cl);
			// The DMS option is left out when a value exists and all of its terms are negative.
			if (value == null || !value.allNegativeTerms())
			{
				DialogHelper.addOption(dialog, formatDms, Messages.getMessage("rfMenu.dms", cl, dms), this);
			}

			// The polar option appears only when the isCacheEnabled setting is on.
			if (settings.isCacheEnabled())
			{
				String polar = formatPreview(value, null, InputMode2.POLAR, notation, cl);
				DialogHelper.addOption(dialog, formatPolar, Messages.getMessage("rfMenu.polar", cl, polar), this);
			}

			DialogHelper.showAnchored(dialog, buttonPanel.getResultFormatButton());
		}
	}



	/**
	 * Notation option codes 301 to 305, handled by onOptionSelected through setFSEMode.
	 */
	private final int fseNormal = 301;
	private final int fseFixed = 302;
	private final int fseScientific = 303;
	private final int fseEngineering = 304;
	private final int fseEngineeringSi = 305;

	/**
	 * A notation change keeps POLAR when it is the current number format and otherwise falls back
	 * to DECIMAL; for example, choosing SCI while MIXED_NUMBER is active switches the format to
	 * DECIMAL.
	 */
	private InputMode2 getNDMOnFSEChange()
	{
		return displayModel.getNumberFormat() == InputMode2.POLAR ? InputMode2.POLAR : InputMode2.DECIMAL;
	}

	private void setFSEMode(DisplayFormat notation)
	{
		InputMode2 nextFormat = getNDMOnFSEChange();
		calculator.setNumberFormat(nextFormat, notation);
	}

	/**
	 * Builds the notation dialog with previews of the current result in each notation, using the
	 * format the result will have after the change, and anchors it to the FSE button.
	 */
	@Override
	public void save()
	{
		if (CalcUtils.getActivity().canShowDialogs())
		{
			CalcEngine2 engine = CalcEngine2.getInstance();
			InputMode2 nextFormat = getNDMOnFSEChange();
			Polynomial realNumber;
			PolarPair polarNumber;

			Polynomial value = calculator.getCurrentResult();
			if (value != null)
			{
				// In polar format the normalized value is converted to a polar pair using the
				// calculator's current angle unit.
				realNumber = engine.normalize(value);
				if (nextFormat == InputMode2.POLAR)
				{
					AngleUnit angleUnit = calculator.getState().getAngleMode();
					polarNumber = engine.toPolar(engine.normalize(realNumber), angleUnit);
					// the polar preview is formatted from the polar pair only
					realNumber = null;
				}
				else
				{
					polarNumber = null;
				}
			}
			else
			{
				realNumber = null;
				polarNumber = null;
			}

			Dialog dialog = DialogHelper.createDialog();
			DialogHelper.addMessage(dialog, "fseMenu.title");

			// Every preview uses a space count of 30, which is also passed to each option's
			// message.
			String normal = formatPreview(realNumber, polarNumber, nextFormat, DisplayFormat.NORM, 30);
			DialogHelper.addOption(dialog, fseNormal, Messages.getMessage("fseMenu.normal", 30, normal), this);

			String fixed = formatPreview(realNumber, polarNumber, nextFormat, DisplayFormat.FIX, 30);
			DialogHelper.addOption(dialog, fseFixed, Messages.getMessage("fseMenu.fixed", 30, fixed), this);

			String scientific = formatPreview(realNumber, polarNumber, nextFormat, DisplayFormat.SCI, 30);
			DialogHelper.addOption(dialog, fseScientific, Messages.getMessage("fseMenu.scientific", 30, scientific), this);

			String engineering = formatPreview(realNumber, polarNumber, nextFormat, DisplayFormat.ENG, 30);
			DialogHelper.addOption(dialog, fseEngineering, Messages.getMessage("fseMenu.engineering", 30, engineering), this);

			String engineeringSI = formatPreview(realNumber, polarNumber, nextFormat, DisplayFormat.ENG_SI, 30);
			DialogHelper.addOption(dialog, fseEngineeringSi, Messages.getMessage("fseMenu.engineeringSI", 30, engineeringSI), this);

			DialogHelper.showAnchored(dialog, buttonPanel.getFSEButton());
		}
	}



	/**
	 * Prefix option codes are siMenuOffset plus the exponent, from 426 for -24 to 474 for 24, all
	 * at or above siMenuBase, which onOptionSelected uses to recognise them.
	 */
	private final int siMenuBase = 400;
	private final int siMenuOffset = 450;

	/**
	 * The option label joins the prefix's reference and name messages with the exponent text,
	 * using inline formatting tags.
	 */
	public void addSiPrefixItem(Dialog dialog, String resourcePostfix, int exp)
	{
		DialogHelper.addOption(dialog, siMenuOffset + exp,
			"<b>" + Messages.getMessage("siPrefix." + resourcePostfix + ".reference") +
			"<n><tab:10><i>" + Messages.getMessage("siPrefix." + resourcePostfix + ".name") +
			"<n><tab:28>" + Messages.getMessage("expSIMenu.expPrefix") + exp,
			this);
	}

	/**
	 * Lists the sixteen SI prefixes with negative exponents first, then a spacer, then positive
	 * ones, anchored to the exponent SI button.
	 */
	@Override
	public void restore()
	{
		if (CalcUtils.getActivity().canShowDialogs())
		{
			Dialog dialog = DialogHelper.createDialog();
			DialogHelper.addMessage(dialog, "expSIMenu.title");

			addSiPrefixItem(dialog, "yocto", -24);
			addSiPrefixItem(dialog, "zepto", -21);
			addSiPrefixItem(dialog, "atto", -18);
			addSiPrefixItem(dialog, "femto", -15);
			addSiPrefixItem(dialog, "pico", -12);
			addSiPrefixItem(dialog, "nano", -9);
			addSiPrefixItem(dialog, "micro", -6);
			addSiPrefixItem(dialog, "mili", -3);
			DialogHelper.addSpacer(dialog, true);
			addSiPrefixItem(dialog, "kilo", 3);
			addSiPrefixItem(dialog, "mega", 6);
			addSiPrefixItem(dialog, "giga", 9);
			addSiPrefixItem(dialog, "tera", 12);
			addSiPrefixItem(dialog, "peta", 15);
			addSiPrefixItem(dialog, "exa", 18);
			addSiPrefixItem(dialog, "zetta", 21);
			addSiPrefixItem(dialog, "yotta", 24);

			DialogHelper.showAnchored(dialog, buttonPanel.getExpSIButton());
		}
	}

	/**
	 * Each of these four methods forwards directly to the display panel.
	 */
	@Override
	public void clearHistory()
	{
		displayPanel.clearHistory();
	}

	@Override
	public void undo()
	{
		displayPanel.resetResultLine();
	}

	@Override
	public void redo()
	{
		displayPanel.finishResultLine();
	}

	@Override
	public void refresh()
	{
		displayPanel.recalculateResultLine();
	}



	@Override
	public boolean onOptionSelected(int code)
	{
		boolean result = true;
		// Every selected code is logged before dispatch.
		CalcLog.appendText("MenuItem:" + code);
		switch (code)
		{
			case angleDegToRad:
				calculator.convertAngle(AngleUnit.DEG, AngleUnit.RAD);
				break;

			case angleDegToGrad:
				calculator.convertAngle(AngleUnit.DEG, AngleUnit.GRAD);
				break;

			case angleRadToDeg:
				calculator.convertAngle(AngleUnit.RAD, AngleUnit.DEG);
				break;

			case angleRadToGrad:
				calculator.convertAngle(AngleUnit.RAD, AngleUnit.GRAD);
				break;

			case angleGradToDeg:
				calculator.convertAngle(AngleUnit.GRAD, AngleUnit.DEG);
				break;

			case angleGradToRad:
				calculator.convertAngle(AngleUnit.GRAD, AngleUnit.RAD);
				break;

			case formatDecimal:
				calculator.setNumberFormat(InputMode2.DECIMAL, null);
				break;

			case formatExpression:
				calculator.setNumberFormat(InputMode2.EXPRESSION, null);
				break;

			case formatMixedNumber:
				calculator.setNumberFormat(InputMode2.MIXED_NUMBER, null);
				break;

			case formatDms:
				calculator.setNumberFormat(InputMode2.DMS, null);
				break;

			case formatPolar:
				calculator.setNumberFormat(InputMode2.POLAR, null);
				break;

			case fseNormal:
				setFSEMode(DisplayFormat.NORM);
				break;

			case fseFixed:
				setFSEMode(DisplayFormat.FIX);
				break;

			case fseScientific:
				setFSEMode(DisplayFormat.SCI);
				break;

			case fseEngineering:
				setFSEMode(DisplayFormat.ENG);
				break;

			case fseEngineeringSi:
				setFSEMode(DisplayFormat.ENG_SI);
				break;

			default:
				// Codes not matched above but at or above 400 are SI prefixes and the exponent is
				// recovered by subtracting the offset, for example 453 - 450 = 3 for kilo; other
				// codes return false.
				if (code >= siMenuBase) calculator.applySiPrefix(code - siMenuOffset);
				else result = false;
				break;
		}
		return result;
	}
}
