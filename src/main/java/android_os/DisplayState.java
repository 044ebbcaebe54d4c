/*
 * Holds the display's editing state: the CalcValue being entered or shown, plus flags for active
 * entry, sign, result display and exponent entry, and the notation, error, precision,
 * fraction-edit mode and operator. Formatting and digit-limit checks are handed to the
 * NumberFormatter singleton. save and restore share one field order, and restore maps older format
 * names onto current ones.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DisplayState
{
    private InputMode2 numberFormat;
    private CalcValue value;
    private boolean entryActive;
    private boolean negative;
    private boolean resultDisplayed;
    private boolean exponentEntry;
    private DisplayFormat notation;
    private ErrorCode error;
    private int precision;
    private int fractionState;
    private Operator operator;

    public DisplayState()
    {
        // The value object is created once. reset, setValue and copyFrom change it in place, so a
        // reference returned by getValue keeps pointing at the live value.
        value = new CalcValue(CalcValue.Kind.NUMBER);

        reset();
    }

    public boolean isEntryActive()
    {
        return entryActive;
    }

    public void setEntryActive(boolean entryActive)
    {
        this.entryActive = entryActive;
    }

    public boolean isNegative()
    {
        return negative;
    }

    public void clearNegative()
    {
        negative = false;
    }

    public void toggleNegative()
    {
        negative = !negative;
    }

    public InputMode2 getNumberFormat()
    {
        return numberFormat;
    }

    public void setNumberFormat(InputMode2 numberFormat)
    {
        this.numberFormat = numberFormat;
    }

    public DisplayFormat getNotation()
    {
        return notation;
    }

    /**
     * Steps NORM to FIX to SCI to ENG to ENG_SI and back to NORM. Any other notation is left
     * unchanged.
     */
    public void cycleNotation()
    {
        switch (notation)
        {
            case NORM:
                notation = DisplayFormat.FIX; break;
            case FIX:
                notation = DisplayFormat.SCI; break;
            case SCI:
                notation = DisplayFormat.ENG; break;
            case ENG:
                notation = DisplayFormat.ENG_SI; break;
            case ENG_SI:
                notation = DisplayFormat.NORM; break;
        }
    }

    public void setNotation(DisplayFormat notation)
    {
        this.notation = notation;
    }

    public int getFractionState()
    {
        return fractionState;
    }

    public void setFractionState(int fractionState)
    {
        this.fractionState = fractionState;
    }

    public void resetFractionState()
    {
        fractionState = 0;
    }

    public ErrorCode getError()
    {
        return error;
    }

    public void setError(ErrorCode error)
    {
        this.error = error;
    }

    /**
     * Any code other than NO_ERROR counts as an error.
     */
    public boolean hasError()
    {
        return error != ErrorCode.NO_ERROR;
    }

    public void clearError()
    {
        error = ErrorCode.NO_ERROR;
    }

    public boolean isResultDisplayed()
    {
        return resultDisplayed;
    }

    /**
     * Showing a result clears the exponent entry flag. Leaving result display forces the value back
     * to kind NUMBER.
     */
    public void setResultDisplayed(boolean resultDisplayed)
    {
        this.resultDisplayed = resultDisplayed;
        if (resultDisplayed)
        {
            exponentEntry = false;
        }
        else
        {
            value.setKind(CalcValue.Kind.NUMBER);
        }
    }

    public boolean isExponentEntry()
    {
        return exponentEntry;
    }

    public void setExponentEntry(boolean exponentEntry)
    {
        this.exponentEntry = exponentEntry;
    }

    public int getPrecision()
    {
        return precision;
    }

    public void setPrecision(int precision)
    {
        this.precision = precision;
    }

    public Operator getOperator()
    {
        return operator;
    }

    public void setOperator(Operator operator)
    {
        this.operator = operator;
    }

    public boolean hasOperator()
    {
        return operator != Operator.EMPTY;
    }

    public void clearOperator()
    {
        operator = Operator.EMPTY;
    }

    /**
     * Either limit check can set DISPLAY_NUMBER_TOO_BIG. Neither check clears an error that is
     * already set.
     */
    public void checkOverflow(Radix decimalMode)
    {
        if (reachesDigitLimit(decimalMode, true))
            setError(ErrorCode.DISPLAY_NUMBER_TOO_BIG);
        if (reachesDigitLimitAlt(decimalMode, true))
            setError(ErrorCode.DISPLAY_NUMBER_TOO_BIG);
    }

    /**
     * Formats a copy of the value, so the stored value is not changed by formatting. Item sorting
     * follows the global setting.
     */
    public CalcValue evaluateValue(boolean default27digit, boolean rawNumbers)
    {
        CalcValue result = new CalcValue(CalcValue.Kind.NUMBER);
        result.copyFrom(value);

        NumberFormatter.getInstance().formatItem(result, numberFormat, notation, exponentEntry,
                default27digit, rawNumbers, Settings.getInstance().isSortItems());

        return result;
    }

    /**
     * Checks the text currently being edited, as chosen by getEditText from the fraction state,
     * against the digit limit for the base.
     */
    public boolean isEditFull(Radix decimalMode, boolean default27digit)
    {
        String validValue = getEditText().toString();
        NumberFormatter formatter = NumberFormatter.getInstance();

        return formatter.hasEnoughDigits(validValue, decimalMode, default27digit);
    }

    /**
     * NUMBER values are judged by their mantissa text. Other kinds are passed to the formatter's
     * own limit check.
     */
    public boolean reachesDigitLimit(Radix decimalMode, boolean default27digit)
    {
        boolean result;
        if (value.getKind() == CalcValue.Kind.NUMBER)
        {
            String validValue = value.getNumber().getMantissa().toString();
            NumberFormatter formatter = NumberFormatter.getInstance();
            result = formatter.hasEnoughDigits(validValue, decimalMode, default27digit);
        }
        else
        {
            result = NumberFormatter.getInstance().reachesDigitLimit(value, decimalMode);
        }

        return result;
    }

    /**
     * The exponent-side counterpart of reachesDigitLimit. For NUMBER values it checks the exponent
     * text, which getExponentText returns as non-null in that case.
     */
    public boolean reachesDigitLimitAlt(Radix decimalMode, boolean default27digit)
    {
        return ((value.getKind() == CalcValue.Kind.NUMBER) ?
                NumberFormatter.getInstance().hasEnoughDigitsAlt(getExponentText().toString(), decimalMode,
                        default27digit) :
                NumberFormatter.getInstance().reachesDigitLimitAlt(value, decimalMode));
    }

    public Polynomial getNumberValue()
    {
        return new Polynomial(NumberFormatter.getInstance().toValue(value));
    }

    public CalcValue getValue()
    {
        return value;
    }

    /**
     * A null source does not clear the digits. It only sets the number base to DEC.
     */
    public void setValue(CalcValue source)
    {
        if (source != null)
        {
            value.copyFrom(source);
        }
        else
        {
            value.setNumberBase(Radix.DEC);
        }
    }

    /**
     * Writes the formatted result into this display's value. It uses the angle mode from the
     * calculator's global state and whether the button layout for the current display mode is
     * compact.
     */
    public void formatValue(Polynomial result, Radix decimalMode, DisplayFormat notation)
    {
        NumberFormatter formatter = NumberFormatter.getInstance();
        ButtonLayout layout = ButtonLayout.forDevice(Settings.getInstance().getDisplayMode());
        formatter.formatValue(result, value, decimalMode, numberFormat, notation,
                Calculator.getInstance().getState().getAngleMode(), layout.isCompact());
    }

    /**
     * Prepares for fresh entry in the given base by clearing the exponent entry, entry, sign and
     * fraction states.
     */
    public void resetValue(Radix decimalMode)
    {
        value.setNumberBase(decimalMode);
        value.getNumber().clearWithBase(decimalMode);
        setExponentEntry(false);
        setEntryActive(false);
        clearNegative();
        resetFractionState();
    }

    /**
     * Returns null unless the value is a NUMBER; reachesDigitLimitAlt calls it only in that case.
     */
    public StringBuffer getExponentText()
    {
        if (value.getKind() == CalcValue.Kind.NUMBER)
        {
            return value.getNumber().getExponent();
        }
        return null;
    }

    /**
     * Requires the value to be a NUMBER. The precondition check runs before the mantissa is read.
     */
    public boolean hasDecimalPoint()
    {
        Preconditions.check(value.getKind() == CalcValue.Kind.NUMBER);
        NumberFormatter formatter = NumberFormatter.getInstance();

        return formatter.hasDecimalPoint(value.getNumber().getMantissa().toString());
    }

    /**
     * In the fraction states this reads the first element of the value as a Term. So a fraction
     * value must already hold a Term at index 0 when fractionState is 1 or 2.
     */
    public StringBuffer getEditText()
    {
        StringBuffer result;

        // 0 = celé číslo, 1 = čitatel zlomku, 2 = jmenovatel zlomku
        switch (fractionState)
        {
            case 0: result = value.getNumber().getMantissa(); break;
            case 1: result = ((CalcValue.Term)value.getElements().get(0)).value.getMantissa(); break;
            case 2: result = ((CalcValue.Term)value.getElements().get(0)).divisor.getMantissa(); break;

            default:
            {
                // After Preconditions.fail the method still falls back to the plain mantissa, so a
                // result is returned if the failure does not throw.
                Preconditions.fail("Incorrect fraction edit mode state.");
                result = value.getNumber().getMantissa();
            }
        }

        return result;
    }

    /**
     * Writes fields in the order restore reads them.
     */
    public void save(ObjectOutputStream out) throws IOException
    {
        // A missing number format is saved as DECIMAL, so the saved state always names a valid
        // format.
        if (numberFormat != null)
            out.writeUTF(numberFormat.name());
        else
            out.writeUTF(InputMode2.DECIMAL.name());
        value.writeValue(out);
        out.writeUTF(notation.name());
        out.writeBoolean(entryActive);
        out.writeBoolean(negative);
        out.writeBoolean(resultDisplayed);
        out.writeBoolean(exponentEntry);
        out.writeUTF(error.name());
        out.writeInt(precision);
        out.writeInt(fractionState);
        out.writeUTF(operator.name());
    }

    /**
     * Reads fields in save's order. Along with the name mapping, streams from before major version
     * 31 carry one extra int between the error and the precision, which is read and discarded.
     */
    public void restore(ObjectInputStream in, Version version)
            throws IOException, ClassNotFoundException
    {
        // Staré názvy formátů se převádějí na současné.
        String formatName = in.readUTF();
        if (formatName.equals("REDUCED"))
            numberFormat = InputMode2.DECIMAL;
        else if (formatName.equals("STANDARD"))
            numberFormat = InputMode2.EXPRESSION;
        else
            numberFormat = InputMode2.valueOf(formatName);
        value.readValue(in, version);
        formatName = in.readUTF();
        if (formatName.equals("STANDARD"))
            notation = DisplayFormat.NORM;
        else
            notation = DisplayFormat.valueOf(formatName);
        entryActive = in.readBoolean();
        negative = in.readBoolean();
        resultDisplayed = in.readBoolean();
        exponentEntry = in.readBoolean();
        error = ErrorCode.valueOf(in.readUTF());
        if (!version.isAtLeastMajor(31))
            in.readInt();
        precision = in.readInt();
        fractionState = in.readInt();
        operator = Operator.valueOf(in.readUTF());
    }

    /**
     * The value is copied into this instance's own object rather than shared with the source.
     */
    public void copyFrom(DisplayState source)
    {
        numberFormat = source.numberFormat;
        value.copyFrom(source.value);
        entryActive = source.entryActive;
        negative = source.negative;
        resultDisplayed = source.resultDisplayed;
        exponentEntry = source.exponentEntry;
        error = source.error;
        notation = source.notation;
        precision = source.precision;
        fractionState = source.fractionState;
        operator = source.operator;
    }

    /**
     * clearOperator sets the operator to EMPTY, so hasOperator is false after a reset.
     */
    public void reset()
    {
        numberFormat = InputMode2.DECIMAL;
        value.setNumberBase(Radix.DEC);
        entryActive = false;
        negative = false;
        resultDisplayed = false;
        exponentEntry = false;
        error = ErrorCode.NO_ERROR;
        notation = DisplayFormat.NORM;
        precision = 0;
        fractionState = 0;
        clearOperator();
    }
}
