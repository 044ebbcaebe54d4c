package android_os;

import java.util.ResourceBundle;

/**
 * Helper class for language support / messaging.
 */
public class Messages {
  /**
   * Equals version 31.0.0, since the one-argument constructor zeroes minor and patch.
   */
  public final static Version version = new Version(31);

  // The message bundle.
  private static ResourceBundle messageBundle;

  // The multilingual message bundle.
  private static ResourceBundle multilingualBundle;

  /**
   * Finds message in the bundle.
   *
   * @param key The key.
   * @return The message or null if not found.
   */
  private static String lookupString(String key) {
    // Any exception, such as a missing key or an unloaded bundle, is swallowed and the
    // multilingual bundle is tried next. Null means neither bundle has the key.
    String result = null;

    try {
      result = messageBundle.getString(key);
    } catch (Exception exception) {
    }

    if (result == null) {
      try {
        result = multilingualBundle.getString(key);
      } catch (Exception exception) {
      }
    }

    return result;
  }

  /**
   * Returns a message from message bundle.
   *
   * @param key The key of the message.
   * @param args The replacement arguments.
   * @return The message or the key if not found.
   */
  public static String getMessage(String key, Object... args) {
    // Bundles load lazily on first use, and getBundle throws MissingResourceException when a
    // bundle cannot be found.
    if (messageBundle == null) {
      messageBundle = ResourceBundle.getBundle("messages");
    }

    if (multilingualBundle == null) {
      multilingualBundle = ResourceBundle.getBundle("messages_multilingual");
    }

    String result = null;

    // In debug mode a key with the ".android" suffix takes precedence over the plain key.
    if (AppConfig.isDebugEnabled()) {
      result = lookupString(key + ".android");
    }

    if (result == null) {
      result = lookupString(key);
    }

    if (result != null) {
      // Placeholders %0, %1 and so on are replaced by argument position, so "%0 of %1" with 3 and
      // 7 gives "3 of 7". Arguments must not be null.
      for (int i = 0; i < args.length; i++) {
        result = result.replace("%"+i, args[i].toString());
      }
    } else {
      // An unknown key comes back unchanged, so this method never returns null.
      result = key;
    }

    return result;
  }

  /**
   * Returns a value indicating whether message is found in the bundle.
   *
   * @param key The key of the message.
   * @return True if message if found, false otherwise.
   */
  public static boolean hasMessage(String key) {
    boolean result = false;

    if (messageBundle == null) {
      messageBundle = ResourceBundle.getBundle("messages");
    }

    if (multilingualBundle == null) {
      multilingualBundle = ResourceBundle.getBundle("messages_multilingual");
    }

    // Checks in the same order as getMessage, so true means getMessage finds a real message.
    if (AppConfig.isDebugEnabled()) {
      String androidKey = key + ".android";

      if (messageBundle.containsKey(androidKey) || multilingualBundle.containsKey(androidKey)) {
        result = true;
      }
    }

    if ((result == false) && messageBundle.containsKey(key)) {
      result = true;
    }

    if ((result == false) && multilingualBundle.containsKey(key)) {
      result = true;
    }

    return result;
  }

  /**
   * Returns the prefix (if any) for an exponent.
   *
   * @param exponent The exponent.
   * @return The SI prefix as a string.
   */
  public static String prefixForExponent(int exponent) {
    String result = null;

    // Only multiples of 3 from -24 to 24 map to an SI prefix. Exponent 0 gives no prefix text, and
    // anything else gives null.
    switch (exponent) {
      case 24:
        result = "Y";
        break;
      case 21:
        result = "Z";
        break;
      case 18:
        result = "E";
        break;
      case 15:
        result = "P";
        break;
      case 12:
        result = "T";
        break;
      case 9:
        result = "G";
        break;
      case 6:
        result = "M";
        break;
      case 3:
        result = "k";
        break;
      case 0:
        result = "";
        break;
      case -3:
        result = "m";
        break;
      case -6:
        // Greek small mu, the micro prefix.
        result = "\u03BC"; 
        break;
      case -9:
        result = "n";
        break;
      case -12:
        result = "p";
        break;
      case -15:
        result = "f";
        break;
      case -18:
        result = "a";
        break;
      case -21:
        result = "z";
        break;
      case -24:
        result = "y";
        break;
    }

    return result;
  }

  /**
   * Returns the exponent for a prefix.
   *
   * @param prefix The prefix as a string.
   * @return The exponent.
   */
  public static int exponentForPrefix(String prefix) {
    // Inverse of prefixForExponent. An unknown prefix yields 0, the same as no prefix, and a null
    // prefix throws.
    int result = 0;

    if (prefix.equals("Y")) {
      result = 24;
    } else if (prefix.equals("Z")) {
      result = 21;
    } else if (prefix.equals("E")) {
      result = 18;
    } else if (prefix.equals("P")) {
      result = 15;
    } else if (prefix.equals("T")) {
      result = 12;
    } else if (prefix.equals("G")) {
      result = 9;
    } else if (prefix.equals("M")) {
      result = 6;
    } else if (prefix.equals("k")) {
      result = 3;
    } else if (prefix.equals("\u03BC")) {
      result = -6;
    } else if (prefix.equals("m")) {
      result = -3;
    } else if (prefix.equals("n")) {
      result = -9;
    } else if (prefix.equals("p")) {
      result = -12;
    } else if (prefix.equals("f")) {
      result = -15;
    } else if (prefix.equals("a")) {
      result = -18;
    } else if (prefix.equals("z")) {
      result = -21;
    } else if (prefix.equals("y")) {
      result = -24;
    }

    return result;
  }

  /**
   * Determines whether a string begins with a character that is neither a digit nor a minus sign.
   *
   * @param text The string.
   * @return True if the string is non-empty and its first character is no digit or minus sign.
   */
  public static boolean startsWithLetter(String text) {
    return (text.length() > 0) &&
           !Character.isDigit(text.charAt(0)) && 
           (text.charAt(0) != '-') &&
           (text.charAt(0) != '\u2212');
  }

  /**
   * Repeats a character.
   * 
   * @param ch The character.
   * @param count The requested count of characters.
   * @return String that with specified number of repetitions.
   */
  public static String repeatChar(char ch, int count) {
    StringBuffer result = new StringBuffer();

    // A count of zero or below yields an empty string.
    for (int i = 0; i < count; i++) {
      result.append(ch);
    }

    return result.toString();
  }

  /**
   * Removes all occurrences of a specific character.
   *
   * @param text The original text.
   * @param ch The character.
   * @return Text without occurrences of the specified character.
   */
  public static String removeChar(String text, char ch) {
    StringBuffer result = new StringBuffer(text);

    // Walks backwards so a deletion never shifts positions still to be checked. For example
    // "1,234,5" with ',' gives "12345".
    for (int i = text.length()-1; i>=0; i--) {
      if (result.charAt(i) == ch) {
        result.deleteCharAt(i);
      }
    }

    return result.toString();
  }

  /**
   * Converts internal time representation to days.
   *
   * @param time Internal time representation.
   * @return Number of elapsed days.
   */
  public static long daysFromMillis(long time) {
    // There are 86,400,000 ms per day, and the division truncates toward zero, so 129,600,000
    // gives 1.
    return time / 86400000L;
  }

  /**
   * Replaces all occurrences of a given char with another char.
   *
   * @param text The target text.
   * @param ch1 Character to be replaced.
   * @param ch2 Replacement character.
   */
  public static void replaceChars(StringBuffer text, char ch1, char ch2) {
    // Modifies the given buffer in place instead of returning a new string.
    String temp = text.toString().replace(ch1, ch2);

    text.setLength(0);
    text.append(temp);
  }

  /**
   * Returns the actual message key for a given button.
   *
   * @param key The button key.
   * @return The resolved message key.
   */
  public static String resolveButtonKey(String key) {
    String result = key;
    Settings settings = Settings.getInstance();

    // "%2ndF" and "%division" are placeholder keys whose message key depends on settings. Any
    // other key is returned as is.
    if (key.equals("%2ndF")) {
      result = settings.isAutoScale() ? "button.2ndf.shift" : "button.2ndf.2ndf";
    } else if (key.equals("%division")) {
      result = settings.isIgnoreErrors() ? "button.divide.slash" : "button.divide.division";
    }

    return result;
  }

  /**
   * Returns the actual label for a given button.
   *
   * @param label The button label.
   * @return The resolved button label.
   */
  public static String resolveLabel(String label) {
    String result = label;

    if (label.equals("%decimalPoint")) {
      // The label becomes the configured decimal separator character.
      result = String.valueOf(Settings.getInstance().getDecimalSeparator());
    } else if (label.equals("%2ndF") || label.equals("%division")) {
      result = Messages.getMessage(Messages.resolveButtonKey(label));
    }

    return result;
  }
}
