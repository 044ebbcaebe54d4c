package android_os;

/**
 * Simple log writer.
 */
public class CalcLog {
  /**
   * Shared by all callers. Each append is synchronized, but a record built from several appends is
   * not atomic.
   */
  private static final StringBuffer log = new StringBuffer();

  /**
   * Appends a summary of the calculator state.
   */
  public static void appendState() {
    Calculator calculator = Calculator.getInstance();
    Settings settings = Settings.getInstance();

    // A state record reads "(" mode, I/A, layout, M/S, base "-" profile ")". For example
    // expression, immediate, portrait, reset on enter, decimal and profile "Default" give
    // "(EICMD-De)".
    log.append("(");

    String s = "";

    // A letter's meaning depends on its slot: "E" is expression here but expanded in the layout
    // slot. A value with no case appends nothing.
    switch (calculator.getInputMode()) {
      case CLASSIC: {
        s = "C";
        break;
      }

      case EXPRESSION: {
        s = "E";
        break;
      }

      case RPN: {
        s = "R";
        break;
      }
    }

    log.append(s);
    log.append(calculator.isEditing() ? "I" : "A");

    s = "";

    switch (settings.getDisplayMode()) {
      case POCKET: {
        s = "P";
        break;
      }
      case PORTRAIT: {
        s = "C";
        break;
      }
      case LANDSCAPE: {
        s = "L";
        break;
      }
      case EXPANDED: {
        s = "E";
        break;
      }
    }

    log.append(s);
    log.append(settings.isResetOnEnter() ? "M" : "S");

    s = "";

    switch (calculator.getState().getDecimalMode()) {
      case BIN: {
        s = "B";
        break;
      }
      case OCT: {
        s = "O";
        break;
      }
      case DEC: {
        s = "D";
        break;
      }
      case HEX: {
        s = "H";
        break;
      }
    }

    log.append(s);
    log.append("-");
    // The profile name needs at least two characters, otherwise substring throws.
    log.append(settings.getProfileName().substring(0, 2));
    log.append(")");

    {
      CalculatorState state = calculator.getState();

      if (state.isInverse()) {
        log.append(",RepOp");
      }

      if (state.getPendingOperator() != null) {
        log.append(",RepCmd:"+state.getPendingOperator());
      }
    }
  }

  /**
   * Appends a key.
   *
   * @param key The key.
   */
  public static void appendKey(Operator key) {
    log.append(",");
    log.append(key.name());
  }

  /**
   * Appends a text string.
   *
   * @param text The text string.
   */
  public static void appendText(String text) {
    log.append(",");
    log.append(text);
  }

  /**
   * Appends a calculation.
   *
   * @param calculation The calculation.
   */
  public static void appendCommand(Calculation calculation) {
    log.append(",<");
    log.append(calculation.toString());
    log.append(">");
  }

  /**
   * Appends a value.
   *
   * @param result The value.
   */
  public static void appendResult(CalcValue result) {
    log.append(",<");
    log.append(result.toString());
    log.append(">");
  }

  /**
   * Clears the log.
   */
  public static void clear() {
    log.setLength(0);
  }

  /**
   * Returns the stored log records.
   *
   * @return The stored log records.
   */
  public static String getLog() {
    return (log != null) ? log.toString() : "NO_LOG";
  }
}
