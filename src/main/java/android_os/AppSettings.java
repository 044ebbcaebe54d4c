/*
 * Holds the app's persistent settings in plain fields and copies them to and from the private
 * SharedPreferences of the activity that CalcUtils supplies. Callers change fields through the
 * setters and then call save, or call load to refill every field from the store. Most values map
 * one to one onto a preference key. The exception is the coach-mark map, which is flattened into a
 * single string by serializeCoachMarks and rebuilt by parseCoachMarks.
 */
package android_os;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class AppSettings {

	/**
	 * Preference key names under which each field is stored; renaming one makes load fall back to
	 * the default for a value saved under the old name.
	 */
	private static String firstRunKey = "FIRST_RUN";
	private static String demoVersionCodeKey = "LAST_DEMO_VERSION_CODE_KEY";
	private static String demoVersionStartKey = "LAST_DEMO_VERSION_START_KEY";
	private static String lastRunDemoKey = "LAST_RUN_DEMO_VERSION_KEY";
	private static String lastRunVersionKey = "LAST_RUN_VERSION_KEY";
	private static String calculatorModeKey = "CALCULATOR_MODE_KEY";
	private static String ratingDisabledKey = "RATING_WINDOW_DISABLED_KEY";
	private static String lastRateAppealKey = "LAST_RATE_APPEAL";
	private static String coachMarksKey = "COCH_MARKS";
	private static String freeStartsKey = "FREE_STARTS";
	private static String lastAdvertAppealKey = "LAST_ADVERT2_APPEAL";
	private static String orientationChangedKey = "ORIENTATION_CHANGED";
	
	/**
	 * Initial values match the defaults load uses for missing keys, so a fresh instance and one
	 * loaded from an empty store hold the same values.
	 */
	private long firstRunTime = -1;
	private int lastRunVersion = -1;
	private int demoVersionCode = 0;
	private long demoVersionStart = 0;
	private boolean lastRunWasDemo = false; 
	/**
	 * Null when no mode was stored; save then writes nothing for this key.
	 */
	private InputMode calculatorMode = null;
	private boolean ratingDisabled = false;
	private long lastRateAppeal = 0;
	/**
	 * Maps each coach-mark name to a flag; it is persisted as one string, not as separate keys.
	 */
	private HashMap<String, Boolean> coachMarks = new HashMap<String, Boolean>();
	private int freeStarts = 0;
	private long lastAdvertAppeal = 0;
	private boolean orientationChanged = false;
	
	public long getFirstRunTime() {
		return firstRunTime;
	}

	public void setFirstRunTime(long firstRunTime) {
		this.firstRunTime = firstRunTime;
	}

	public int getDemoVersionCode() {
		return demoVersionCode;
	}

	public void setDemoVersionCode(int demoVersionCode) {
		this.demoVersionCode = demoVersionCode;
	}

	public long getDemoVersionStart() {
		return demoVersionStart;
	}

	public void setDemoVersionStart(long demoVersionStart) {
		this.demoVersionStart = demoVersionStart;
	}

	public boolean isLastRunWasDemo() {
		return lastRunWasDemo;
	}

	public void setLastRunWasDemo(boolean lastRunWasDemo) {
		this.lastRunWasDemo = lastRunWasDemo;
	}

	public int getLastRunVersion() {
		return lastRunVersion;
	}

	public void setLastRunVersion(int lastRunVersion) {
		this.lastRunVersion = lastRunVersion;
	}

	public InputMode getCalculatorMode() {
		return calculatorMode;
	}

	public void setCalculatorMode(InputMode calculatorMode) {
		this.calculatorMode = calculatorMode;
	}

	public boolean isRatingDisabled() {
		return ratingDisabled;
	}

	public void setRatingDisabled(boolean ratingDisabled) {
		this.ratingDisabled = ratingDisabled;
	}

	public long getLastRateAppeal() {
		return lastRateAppeal;
	}

	public void setLastRateAppeal(long lastRateAppeal) {
		this.lastRateAppeal = lastRateAppeal;
	}

	/**
	 * Returns the live map rather than a copy, so entries a caller adds or changes are written by
	 * the next save.
	 */
	public HashMap<String, Boolean> getCoachMarks() {
		return coachMarks;
	}

	public int getFreeStarts() {
		return freeStarts;
	}

	public void setFreeStarts(int freeStarts) {
		this.freeStarts = freeStarts;
	}

	public long getLastAdvertAppeal() {
		return lastAdvertAppeal;
	}

	public void setLastAdvertAppeal(long lastAdvertAppeal) {
		this.lastAdvertAppeal = lastAdvertAppeal;
	}

	public boolean isOrientationChanged()
	{
		return orientationChanged;
	}
	public void setOrientationChanged(boolean orientationChanged) {
		this.orientationChanged = orientationChanged;
	}
	
	/**
	 * Writes each entry as key=1 or key=0 followed by ';', in HashMap iteration order. For
	 * example, {a=true, b=false} can give "a=1;b=0;". Keys containing '=' or ';' cannot be read
	 * back by parseCoachMarks, and a null value throws on unboxing.
	 */
	private String serializeCoachMarks()
	{
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, Boolean> entry : coachMarks.entrySet()) {
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(entry.getValue() == true ? "1" : "0");
			sb.append(";");
		}
		return sb.toString();
	}
	
	/**
	 * Replaces the map's contents with entries in the serializeCoachMarks format, and an empty
	 * string leaves the map empty. Every entry must end in ';' and contain '=', or indexOf returns
	 * -1 and substring throws.
	 */
	private void parseCoachMarks(String data)
	{
		coachMarks.clear();
		final int length = data.length();
		if (length != 0)
		{
			int keyStart = 0; 
			while (keyStart < length)
			{
				int valueStart = data.indexOf('=', keyStart);
				String key = data.substring(keyStart, valueStart);
				int itemStart = valueStart + 1;
				int nextKeyStart = data.indexOf(';', itemStart);
				String value = data.substring(itemStart, nextKeyStart);
				// Only the first character counts: "1" gives true, anything else false. For
				// "a=1;b=0;", key a is read at 0 and its value at 2, the next key starts at 4, and
				// the loop ends when keyStart reaches 8.
				boolean boolValue = value.charAt(0) == '1';
				coachMarks.put(key, boolValue);
				keyStart = nextKeyStart + 1;
			}
		}
	}
	
	public void save()
	{
		// Nothing is saved when the store is null.
		SharedPreferences store = CalcUtils.getAnyActivity().getPreferences(Context.MODE_PRIVATE);
		if (store != null)
		{
			SharedPreferences.Editor editor = store.edit();
			editor.putLong(firstRunKey, firstRunTime);
			editor.putInt(demoVersionCodeKey, demoVersionCode);
			editor.putLong(demoVersionStartKey, demoVersionStart);
			editor.putBoolean(lastRunDemoKey, lastRunWasDemo);
			editor.putInt(lastRunVersionKey, lastRunVersion);
			// When the mode is null the key is left untouched, so a mode stored earlier stays in
			// the store and returns on the next load.
			if (calculatorMode != null)
			{
				editor.putString(calculatorModeKey, calculatorMode.name());
			}
			editor.putBoolean(ratingDisabledKey, ratingDisabled);
			editor.putLong(lastRateAppealKey, lastRateAppeal);
			editor.putString(coachMarksKey, serializeCoachMarks());
			editor.putInt(freeStartsKey, freeStarts);
			editor.putLong(lastAdvertAppealKey, lastAdvertAppeal);
			editor.putBoolean(orientationChangedKey, orientationChanged);
			// apply writes asynchronously and reports no failure to the caller.
			editor.apply();
		}
	}
	
	/**
	 * Overwrites every field from the store, using the initialisers' defaults for missing keys; if
	 * the store is null all fields keep their current values.
	 */
	public void load()
	{
		InputMode defaultCalcutatorMode = null;
		SharedPreferences store = CalcUtils.getAnyActivity().getPreferences(Context.MODE_PRIVATE);
		if (store != null)
		{
			firstRunTime = store.getLong(firstRunKey, -1L);
			lastRunVersion = store.getInt(lastRunVersionKey, -1);
			demoVersionCode = store.getInt(demoVersionCodeKey, 0);
			demoVersionStart = store.getLong(demoVersionStartKey, 0);
			lastRunWasDemo = store.getBoolean(lastRunDemoKey, false);
			String mode = store.getString(calculatorModeKey, null);
			// A stored name that is not an InputMode constant makes valueOf throw
			// IllegalArgumentException.
			calculatorMode = mode != null ? InputMode.valueOf(mode) : defaultCalcutatorMode;
			ratingDisabled = store.getBoolean(ratingDisabledKey, false);
			lastRateAppeal = store.getLong(lastRateAppealKey, 0);
			String marks = store.getString(coachMarksKey, "");
			parseCoachMarks(marks);
			freeStarts = store.getInt(freeStartsKey, 0);
			lastAdvertAppeal = store.getLong(lastAdvertAppealKey, 0);
			orientationChanged = store.getBoolean(orientationChangedKey, false);
		}
	}
}
