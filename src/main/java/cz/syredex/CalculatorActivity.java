package cz.syredex;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import android_os.AboutDialog2;
import android_os.AdvancedSettings;
import android_os.AdvertDialog;
import android_os.AppConfig;
import android_os.AppSettings;
import android_os.BaseDialog;
import android_os.CalcUtils;
import android_os.Calculator;
import android_os.DemoEndDialog;
import android_os.InputMode;
import android_os.ModeFactory;
import android_os.RatingDialog;
import android_os.ScreenLayout;

import cz.syredex.view.CalculatorView;

/**
 * The calculator's main screen: it starts the calculator of the stored mode with its view, restores
 * the saved state and saves it again whenever the screen is left.
 */
public class CalculatorActivity extends FragmentActivity
{
	private AppSettings appSettings;
	private Calculator calculator;
	private CalculatorView calculatorView;
	private boolean active;
	/** The dialog that this start shows once the screen is active, or null. */
	private BaseDialog startDialog;

	/**
	 * When the start-up dialogs are due. The code gives no figures for them; these are plain
	 * choices: a rating appeal 10 days after the first run and after the last appeal, an advert
	 * from the 10th free start on, at most once a week, and a demo period of 14 days.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final long RATING_INTERVAL = 10 * DAY;
	private static final int ADVERT_FREE_STARTS = 10;
	private static final long ADVERT_INTERVAL = 7 * DAY;
	private static final long DEMO_PERIOD = 14 * DAY;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The keypad is sized to the whole window (CalculatorView.fitToWindow), so no title bar
		// may take a part of it; the MENU key opens the menu.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Everything below reaches the activity through CalcUtils, so it is registered first.
		CalcUtils.setActivity(this);

		// This is the free build. The device class must be known before the settings are created,
		// as their defaults depend on it.
		AppConfig.setLicense(AppConfig.License.FREE);
		AppConfig.setDeviceClass(CalcUtils.getDeviceType());
		AppConfig.setCustomLabel(AppConfig.getVersion());

		// Created before any Settings.getInstance(), so the one settings object is the one that
		// keeps the free build's limits.
		AdvancedSettings.getAdvancedInstance();

		appSettings = new AppSettings();
		appSettings.load();

		// Classic mode is used until another mode has been chosen.
		InputMode mode = appSettings.getCalculatorMode();
		calculator = ModeFactory.createMode(mode != null ? mode : InputMode.CLASSIC);

		calculatorView = new CalculatorView(this);
		calculatorView.setCalculator(calculator);
		calculator.setController(calculatorView);
		calculatorView.setup();
		setContentView(calculatorView);

		// restores the state saved by the last run
		calculator.apply(true);

		// Recorded after the restore, which asks whether this is the first launch.
		if (appSettings.getFirstRunTime() == -1)
		{
			appSettings.setFirstRunTime(System.currentTimeMillis());
		}

		// A start, not the same screen made again (e.g. after a rotation).
		if (savedInstanceState == null)
		{
			startDialog = chooseStartDialog(System.currentTimeMillis());
		}
	}

	/**
	 * Keeps the run counters of the AppSettings and picks the one dialog that this start shows,
	 * if any is due: the end of the demo (DEMO licence only), the news of a new version
	 * (AboutDialog2, not on the first run), the rating appeal (until rated or refused), the advert
	 * of the full version (FREE licence only).
	 */
	private BaseDialog chooseStartDialog(long now)
	{
		int version = AppConfig.getBuildNumber();
		boolean newVersion = appSettings.getLastRunVersion() != -1 && appSettings.getLastRunVersion() != version;
		appSettings.setLastRunVersion(version);
		appSettings.setLastRunWasDemo(AppConfig.isDemo());
		if (AppConfig.isFree())
		{
			appSettings.setFreeStarts(appSettings.getFreeStarts() + 1);
		}

		if (AppConfig.isDemo())
		{
			// Each new demo version starts its own demo period.
			if (appSettings.getDemoVersionCode() != version)
			{
				appSettings.setDemoVersionCode(version);
				appSettings.setDemoVersionStart(now);
			}
			if (now - appSettings.getDemoVersionStart() >= DEMO_PERIOD)
			{
				return new DemoEndDialog();
			}
		}
		if (newVersion)
		{
			AboutDialog2 news = new AboutDialog2();
			news.setFreeTextKey("news.info");
			news.setProTextKey("news.info.pro");
			return news;
		}
		// RatingDialog's buttons record the appeal (Rate, Later) or turn the rating off (Rate, Never).
		if (!appSettings.isRatingDisabled() && now - appSettings.getFirstRunTime() >= RATING_INTERVAL
				&& now - appSettings.getLastRateAppeal() >= RATING_INTERVAL)
		{
			return new RatingDialog();
		}
		if (AppConfig.isFree() && appSettings.getFreeStarts() >= ADVERT_FREE_STARTS
				&& now - appSettings.getLastAdvertAppeal() >= ADVERT_INTERVAL)
		{
			appSettings.setLastAdvertAppeal(now);
			return new AdvertDialog();
		}
		return null;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		calculatorView.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		active = true;
		if (startDialog != null)
		{
			startDialog.handleCommand("startDialog");
			startDialog = null;
		}
	}

	@Override
	protected void onPause()
	{
		active = false;
		calculator.saveState();
		appSettings.save();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		calculatorView.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		calculatorView.onDestroy();
		super.onDestroy();
	}

	public CalculatorView getCalculatorView()
	{
		return calculatorView;
	}

	public AppSettings getAppSettings()
	{
		return appSettings;
	}

	/**
	 * True from onResume to onPause: dialogs are shown and dismissed only then.
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * Menus and anchored dialogs open only while the screen is active and not closing.
	 */
	public boolean canShowDialogs()
	{
		return isActive() && !isFinishing();
	}

	/**
	 * Switches the screen layout, the calculator mode and the multiline display.
	 */
	public void applyLayout(ScreenLayout layout, InputMode mode, boolean multiline)
	{
		// The running calculator compares the new mode with its own, so it is told first and
		// resets what does not carry over to another mode.
		calculator.changeMode(layout, mode, multiline);

		if (calculator.getInputMode() != mode)
		{
			// Each mode is a calculator of its own; the state moves over to the new one.
			Calculator previous = calculator;
			calculator = ModeFactory.createMode(mode);
			calculator.getState().copyFrom(previous.getState());
			calculator.getDisplayState().copyFrom(previous.getDisplayState());
			calculatorView.setCalculator(calculator);
			calculator.setController(calculatorView);
			// sets up the new calculator's commands and display and updates the view
			calculator.resetState(false, false, false);
		}

		appSettings.setCalculatorMode(mode);
	}
}
