/*
 * Contract for the object that runs the calculator: evaluation and result access, activity
 * lifecycle callbacks, keypad visibility and mode switching, history with undo and redo, and
 * saving or restoring state through file streams.
 */
package android_os;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.List;

public interface CalculatorController {
	void evaluate();

	ConstantItem getResult();

	void reset2();

	BigDecimal getValue();

	boolean hasValue();

	boolean isActive();

	boolean isControllerEnabled();

	void onDestroy();

	void onPause();

	void onResume();

	void restore();

	void save();

	void setActive(boolean active);

	void showKeypad();

	void hideKeypad();

	void toggleMode();

	void onStart();

	void onStop();

	boolean isControllerDirty();

	void clearHistory();

	void undo();

	void redo();

	void refresh();

	FileInputStream getStateFileInputStream();

	/**
	 * Only the output stream declares FileNotFoundException; getStateFileInputStream declares no
	 * checked exception.
	 */
	FileOutputStream getStateFileOutputStream() throws FileNotFoundException;

	int countEntries(List<HistoryEntry> entries);

	void logError(String message, Exception e);

	void setFlag(String code, boolean value);

	void clearInput();

	void update();

	void showClipboardDialog();
}
