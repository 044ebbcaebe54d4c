package android_os;

import android.content.ClipData;
import android.content.ClipboardManager;

/**
 * Helper class for clipboard operations.
 */
public class ClipboardUtil {
  /**
   * Returns the stored value as a string.
   *
   * @return The stored value as a string.
   */
  public static String getStoredValue() {
    // Returns null instead of propagating when the calculator raises CalcException, so callers
    // must handle a null value.
    Calculator calculator = Calculator.getInstance();
    String result = null;

    try {
      result = calculator.getDisplayText();
    } catch (CalcException exception) {
    }

    return result;
  }

  /**
   * Returns the stored output as a string.
   *
   * @return The stored output as a string.
   */
  public static String getStoredOutput() {
    // Same contract as getStoredValue: a CalcException yields null rather than an error.
    Calculator calculator = Calculator.getInstance();
    String result = null;

    try {
      result = calculator.getExpressionText();
    } catch (CalcException exception) {
    }

    return result;
  }

  /**
   * Copy text to clipboard.
   *
   * @param text The string to be copied to clipboard.
   */
  public static void copyToClipboard(String text) {
    // "clipboard" is the system service name for ClipboardManager, and the activity from CalcUtils
    // must be available.
    ClipboardManager clipboard =
        (ClipboardManager) CalcUtils.getActivity().getSystemService("clipboard");
    ClipData clip = ClipData.newPlainText("Abacus Data", text);

    clipboard.setPrimaryClip(clip);
  }

  /**
   * Paste text from clipboard.
   *
   * @param radix Preferred parsing radix.
   * @return The parsed value on the clipboard, or null if the clipboard holds no text.
   */
  public static CalcValue pasteFromClipboard(Radix radix) {
    ClipboardManager clipboard =
        (ClipboardManager) CalcUtils.getActivity().getSystemService("clipboard");
    ClipData clip = clipboard.getPrimaryClip();
    // Only the first clip item is read. Each step yields null when the clipboard holds no clip, no
    // item or no text.
    ClipData.Item clipItem = (clip != null) ? clip.getItemAt(0) : null;
    CharSequence charSequence = (clipItem != null) ? clipItem.getText() : null;
    String clipText = (charSequence != null) ? charSequence.toString() : null;
    CalcValue value = null;

    if (clipText != null) {
      value = Calculator.getInstance().parseText(clipText, radix);
    }

    return value;
  }
}
