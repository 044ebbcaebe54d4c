package cz.syredex;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import android_os.AdvancedSettings;
import android_os.AppConfig;
import android_os.AppSettings;
import android_os.CalcUtils;
import android_os.Calculator;
import android_os.InputMode;
import android_os.ModeFactory;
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

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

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
