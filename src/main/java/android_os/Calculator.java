package android_os;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class Calculator {

    /**
     * pressKey holds this while it changes display and state.
     */
    public final Object lock = new Object();

    private static Calculator instance;

    protected CalculatorController controller;

    protected CalculatorState state;
    protected DisplayState display;

    protected AppSettings settings;

    protected ComplexMath math;

    protected HashMap<ConstantKind, Boolean> enabled;

    private boolean flag;

    public Calculator() {
        state = new CalculatorState();
        display = new DisplayState();

        math = ComplexMath.getInstance();
        // The formatter receives the same constants the math engine uses.
        NumberFormatter.getInstance().setConstants(math.getConstants());

        settings = AppSettings.getInstance();

        enabled = new HashMap<ConstantKind, Boolean>();

        // getInstance returns the last constructed instance, and null before any construction.
        instance = this;
    }

    public static Calculator getInstance() {
        return instance;
    }

    /** Vrátí true, pokud je kalkulačka v režimu výrazů. */
    @Deprecated
    public boolean isExpressionMode() {
        return getInputMode() == InputMode.EXPRESSION;
    }

    /**
     * The display is configured and drawn before the saved state is restored, then reset with the
     * restored settings. The result of restoreState is ignored; on failure the state stays as
     * constructed.
     */
    public void apply(boolean refresh) {
        configureDisplay();
        redisplay();

        restoreState();

        if (refresh && settings.isCompressed()) {
            // V případě zhuštěného zobrazení musíme zobrazení přepočítat.
            redisplay();
        }

        resetState(false, false, false);

        // The log restarts with the current state, followed by the expression in expression mode
        // or by the displayed value otherwise.
        CalcLog.clear();
        CalcLog.appendState();

        if (isExpressionMode()) {
            CalcLog.appendCommand(state.getMemory());
        } else {
            CalcLog.appendResult(display.getValue());
        }
    }

    protected void configureDisplay() {
        ButtonLayout layout = ButtonLayout.forDevice(settings.getDisplayMode());

        // Symbolic mode requires expression mode, DEC base, the extended layout and the cache
        // setting, all at once.
        boolean symbolic = getInstance().isExpressionMode() && getInstance().currentBase() == NumberBase.DEC
                && layout.isExtended() && AppSettings.getInstance().isCacheEnabled();
        NumberBase base = currentBase();
        int digitLimit = settings.getDigitsForBase(base);
        int marginLimit = settings.getBaseMargin(base);
        math.configure(true, base, layout.isCompact(), digitLimit, marginLimit, symbolic);
    }

    public void setController(CalculatorController controller) {
        this.controller = controller;
    }

    public CalculatorState getState() {
        return state;
    }

    public DisplayState getDisplay() {
        return display;
    }

    public CalculatorController getController() {
        return controller;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Layouts that are not extended always work in DEC. The stored mode is kept, only ignored.
     */
    public NumberBase currentBase() {
        return ButtonLayout.forDevice(settings.getDisplayMode()).isExtended()
                ? state.getDecimalMode() :  NumberBase.DEC;
    }

    /**
     * Non-extended layouts always use NORM notation, whatever is stored.
     */
    public FseMode currentFormat() {
        return ButtonLayout.forDevice(settings.getDisplayMode()).isExtended()
                ? display.getNotation() : FseMode.NORM;
    }

    /** Aktualizuje stav po změně nastavení. */
    public void resetState(boolean keepExpression, boolean updateValue, boolean forceDisplay) {
        // The math engine is configured for the current base before the display is refreshed and
        // checked.
        configureDisplay();

        state.trimHistory();

        refreshDisplay();
        if (!display.hasError()) {
            // The overflow check is skipped while an error is shown.
            display.checkOverflow(currentBase());
        }

        if (updateValue) {
            // With keepSettings false, applyState does not call back into resetState, so this does
            // not recurse.
            applyState(true, false, false, false);
        }

        // The pocket device class always uses decimal number format.
        if (settings.getDisplayMode() == DeviceClass.POCKET) {
            display.setNumberFormat(NumberDisplayMode.DECIMAL);
        }

        if (controller != null && !keepExpression) {
            controller.update();
        }
        // Runs last so the enabled commands match the final state.
        updateCommandStates();
    }

    /** Změní režim kalkulačky a podle potřeby aktualizuje dostupné příkazy. */
    public void changeMode(DeviceClass deviceClass, InputMode mode, boolean autoReset) {
        // Read before setDisplayMode below overwrites the current device class.
        ButtonLayout oldLayout = ButtonLayout.forDevice(settings.getDisplayMode());
        ButtonLayout newLayout = ButtonLayout.forDevice(deviceClass);

        boolean layoutChanged = oldLayout.isExtended() != newLayout.isExtended();
        boolean sizeChanged = oldLayout.isCompact() != newLayout.isCompact();

        // Input is reset when switching into or out of the extended layout while a non-DEC base,
        // DMS format or non-NORM notation is active. It is also reset when compactness changes
        // while the display is approximate.
        boolean clearInput = (layoutChanged && (state.getDecimalMode() != NumberBase.DEC
                || display.getNumberFormat() == NumberDisplayMode.DMS || display.getNotation() != FseMode.NORM))
                || (sizeChanged && display.isApproximate());
        if (clearInput) {
            if (state.getDecimalMode() != NumberBase.DEC) {
                // Switches back to DEC through the normal command path before the new device class
                // is stored.
                onCommand(ConstantKind.BASE_DEC);
            }
            display.setNumberFormat(NumberDisplayMode.EXPRESSION);
            display.setNotation(FseMode.NORM);
            redisplay();
        }

        // Compared against the settings before they are overwritten. State and display are reset
        // only if the input mode or the reset-on-enter setting differs.
        boolean updateValue = !(getInputMode() == mode && settings.isResetOnEnter() == autoReset);
        settings.setDisplayMode(deviceClass);
        settings.setResetOnEnter(autoReset);
        resetState(false, updateValue, false);
    }

    /**
     * Kinds never set count as disabled.
     */
    public boolean isCommandEnabled(ConstantKind kind) {
        Boolean enabled = this.enabled.get(kind);
        return enabled != null ? enabled : false;
    }

    protected void setCommandEnabled(ConstantKind kind, boolean value) {
        enabled.put(kind, value);
    }

    /**
     * Rebuilds the enabled map from scratch. Any ConstantKind not set here stays disabled, because
     * isCommandEnabled treats a missing key as false. Ends by asking the controller to hide the
     * keypad.
     */
    protected void updateCommandStates() {
        enabled.clear();
        NumberBase base = currentBase();

        boolean hasPrecision = display.getPrecision() != 0;
        // An error blocks commands only outside expression mode.
        boolean printError = this.display.hasError() && !isExpressionMode();
        boolean normPrecision = !printError && !hasPrecision;
        // In expression mode, backspace depends only on precision; otherwise an error also blocks
        // it.
        boolean editSupported = isExpressionMode() ? !hasPrecision : normPrecision;
        boolean result = math.getResultFlag();

        // Digits 2 to 7 need DEC, OCT or HEX, or any base while a precision is set. Example: BIN
        // with precision 0 and no error leaves only 0 and 1 enabled, while AND through RRN are
        // enabled.
        boolean oct = !printError && (hasPrecision || base == NumberBase.DEC || base == NumberBase.OCT || base == NumberBase.HEX);
        boolean hex = !printError && !hasPrecision && base == NumberBase.HEX;
        boolean bitwise = !printError && !hasPrecision && (base == NumberBase.HEX || base == NumberBase.OCT || base == NumberBase.BIN);

        // Digits 8 and 9 need DEC or HEX, or any base while a precision is set.
        boolean cont = !printError && (hasPrecision || base == NumberBase.DEC || base == NumberBase.HEX);

        setCommandEnabled(ConstantKind.EMPTY, true);
        setCommandEnabled(ConstantKind.SECOND_FUNCTION, !printError);
        setCommandEnabled(ConstantKind.MENU, true);
        setCommandEnabled(ConstantKind.BACKSPACE, editSupported);
        setCommandEnabled(ConstantKind.CLEAR, true);
        setCommandEnabled(ConstantKind.OFF, true);
        setCommandEnabled(ConstantKind.COPY, !printError);
        setCommandEnabled(ConstantKind.PASTE, !printError);

        setCommandEnabled(ConstantKind.MOVE_LEFT, normPrecision);
        setCommandEnabled(ConstantKind.MOVE_RIGHT, normPrecision);
        setCommandEnabled(ConstantKind.MOVE_HOME, normPrecision);
        setCommandEnabled(ConstantKind.MOVE_END, normPrecision);

        setCommandEnabled(ConstantKind.CHANGE_EXPR, isExpressionMode());

        // Decimal point, exponent, notation, trig and log commands need DEC, no error and no
        // precision.
        boolean decimalOnly = !printError && base == NumberBase.DEC && !hasPrecision;
        setCommandEnabled(ConstantKind.CHAR_LEFT, isExpressionMode());
        setCommandEnabled(ConstantKind.CHAR_RIGHT, isExpressionMode());
        setCommandEnabled(ConstantKind.FSE, decimalOnly);
        setCommandEnabled(ConstantKind.FSE_NORM, decimalOnly);
        setCommandEnabled(ConstantKind.FSE_FIX, decimalOnly);
        setCommandEnabled(ConstantKind.FSE_SCI, decimalOnly);
        setCommandEnabled(ConstantKind.FSE_ENG, decimalOnly);
        setCommandEnabled(ConstantKind.FSE_ENG_SI, decimalOnly);
        setCommandEnabled(ConstantKind.M_PLUS, normPrecision);
        setCommandEnabled(ConstantKind.M_MINUS, normPrecision);
        setCommandEnabled(ConstantKind.M_IN, normPrecision);
        setCommandEnabled(ConstantKind.M_RECALL, normPrecision);
        setCommandEnabled(ConstantKind.STORE, !printError);
        setCommandEnabled(ConstantKind.RECALL, !printError);

        setCommandEnabled(ConstantKind.DIGIT_0, !printError);
        setCommandEnabled(ConstantKind.DIGIT_1, !printError);
        setCommandEnabled(ConstantKind.DIGIT_2, oct);
        setCommandEnabled(ConstantKind.DIGIT_3, oct);
        setCommandEnabled(ConstantKind.DIGIT_4, oct);
        setCommandEnabled(ConstantKind.DIGIT_5, oct);
        setCommandEnabled(ConstantKind.DIGIT_6, oct);
        setCommandEnabled(ConstantKind.DIGIT_7, oct);
        setCommandEnabled(ConstantKind.DIGIT_8, cont);
        setCommandEnabled(ConstantKind.DIGIT_9, cont);
        setCommandEnabled(ConstantKind.DECIMAL_POINT, decimalOnly);
        setCommandEnabled(ConstantKind.EXPONENT, decimalOnly);
        setCommandEnabled(ConstantKind.EXPONENT_SI, decimalOnly);
        setCommandEnabled(ConstantKind.NEGATION, normPrecision);

        setCommandEnabled(ConstantKind.OPENING_BRACE, normPrecision);
        setCommandEnabled(ConstantKind.CLOSING_BRACE, normPrecision);
        setCommandEnabled(ConstantKind.DIVISION, normPrecision);
        setCommandEnabled(ConstantKind.MULTIPLICATION, normPrecision);
        setCommandEnabled(ConstantKind.SUBTRACTION, normPrecision);
        setCommandEnabled(ConstantKind.ADDITION, normPrecision);
        setCommandEnabled(ConstantKind.MODULO, normPrecision);
        setCommandEnabled(ConstantKind.POW2, normPrecision);
        setCommandEnabled(ConstantKind.POW3, normPrecision);
        setCommandEnabled(ConstantKind.ROOT2, normPrecision);
        setCommandEnabled(ConstantKind.ROOT3, normPrecision);
        setCommandEnabled(ConstantKind.POWY, normPrecision);
        setCommandEnabled(ConstantKind.ROOTY, normPrecision);

        setCommandEnabled(ConstantKind.LN, decimalOnly);
        setCommandEnabled(ConstantKind.LOG10, decimalOnly);
        setCommandEnabled(ConstantKind.LOGX, decimalOnly);
        setCommandEnabled(ConstantKind.E_POW, decimalOnly);
        setCommandEnabled(ConstantKind.TEN_POW, decimalOnly);

        setCommandEnabled(ConstantKind.I, result);
        setCommandEnabled(ConstantKind.POLAR, result);
        setCommandEnabled(ConstantKind.REAL_PART, result);
        setCommandEnabled(ConstantKind.IMAGINARY_PART, result);
        setCommandEnabled(ConstantKind.ARGUMENT, result);
        setCommandEnabled(ConstantKind.CONJUGATE, result);

        setCommandEnabled(ConstantKind.PERCENTAGE, decimalOnly);

        setCommandEnabled(ConstantKind.RESULT, normPrecision);
        setCommandEnabled(ConstantKind.ANSWER, normPrecision);
        setCommandEnabled(ConstantKind.CONST, normPrecision);
        setCommandEnabled(ConstantKind.CONV, normPrecision);

        setCommandEnabled(ConstantKind.ENTER, normPrecision);
        setCommandEnabled(ConstantKind.SWAP_XY, normPrecision);
        setCommandEnabled(ConstantKind.DROP_REG, normPrecision);
        setCommandEnabled(ConstantKind.PI, decimalOnly);
        setCommandEnabled(ConstantKind.E, decimalOnly);
        setCommandEnabled(ConstantKind.RANDOM, normPrecision);
        setCommandEnabled(ConstantKind.RECIPROC, decimalOnly);
        setCommandEnabled(ConstantKind.SIGNUM, normPrecision);
        setCommandEnabled(ConstantKind.ABS, normPrecision);
        setCommandEnabled(ConstantKind.DMS, decimalOnly);
        setCommandEnabled(ConstantKind.REDMS, decimalOnly);
        setCommandEnabled(ConstantKind.MIXED_NUMBER, decimalOnly);
        setCommandEnabled(ConstantKind.FRACTION, decimalOnly);
        setCommandEnabled(ConstantKind.DRG, decimalOnly);
        setCommandEnabled(ConstantKind.DEG, decimalOnly);
        setCommandEnabled(ConstantKind.RAD, decimalOnly);
        setCommandEnabled(ConstantKind.GRAD, decimalOnly);
        setCommandEnabled(ConstantKind.TO_DRG, decimalOnly);
        setCommandEnabled(ConstantKind.TO_DEG, decimalOnly);
        setCommandEnabled(ConstantKind.TO_RAD, decimalOnly);
        setCommandEnabled(ConstantKind.TO_GRAD, decimalOnly);
        setCommandEnabled(ConstantKind.SIN, decimalOnly);
        setCommandEnabled(ConstantKind.COS, decimalOnly);
        setCommandEnabled(ConstantKind.TAN, decimalOnly);
        setCommandEnabled(ConstantKind.ASIN, decimalOnly);
        setCommandEnabled(ConstantKind.ACOS, decimalOnly);
        setCommandEnabled(ConstantKind.ATAN, decimalOnly);
        setCommandEnabled(ConstantKind.SINH, decimalOnly);
        setCommandEnabled(ConstantKind.COSH, decimalOnly);
        setCommandEnabled(ConstantKind.TANH, decimalOnly);
        setCommandEnabled(ConstantKind.ASINH, decimalOnly);
        setCommandEnabled(ConstantKind.ACOSH, decimalOnly);
        setCommandEnabled(ConstantKind.ATANH, decimalOnly);
        setCommandEnabled(ConstantKind.HYP, decimalOnly);
        setCommandEnabled(ConstantKind.PERMUTATION, normPrecision);
        setCommandEnabled(ConstantKind.PARTIAL_PERMUTATION, normPrecision);
        setCommandEnabled(ConstantKind.COMBINATION, normPrecision);
        setCommandEnabled(ConstantKind.GCD, normPrecision);
        setCommandEnabled(ConstantKind.LCM, normPrecision);
        setCommandEnabled(ConstantKind.BASE_BIN, normPrecision);
        setCommandEnabled(ConstantKind.BASE_OCT, normPrecision);
        setCommandEnabled(ConstantKind.BASE_DEC, normPrecision);
        setCommandEnabled(ConstantKind.BASE_HEX, normPrecision);

        setCommandEnabled(ConstantKind.DIGIT_A, hex);
        setCommandEnabled(ConstantKind.DIGIT_B, hex);
        setCommandEnabled(ConstantKind.DIGIT_C, hex);
        setCommandEnabled(ConstantKind.DIGIT_D, hex);
        setCommandEnabled(ConstantKind.DIGIT_E, hex);
        setCommandEnabled(ConstantKind.DIGIT_F, hex);

        setCommandEnabled(ConstantKind.AND, bitwise);
        setCommandEnabled(ConstantKind.OR, bitwise);
        setCommandEnabled(ConstantKind.XOR, bitwise);
        setCommandEnabled(ConstantKind.NAND, bitwise);
        setCommandEnabled(ConstantKind.NOR, bitwise);
        setCommandEnabled(ConstantKind.XNOR, bitwise);

        setCommandEnabled(ConstantKind.NOT, bitwise);
        setCommandEnabled(ConstantKind.SHL, bitwise);
        setCommandEnabled(ConstantKind.SHR, bitwise);
        setCommandEnabled(ConstantKind.UNSIGNED_SHR, bitwise);
        setCommandEnabled(ConstantKind.RL, bitwise);
        setCommandEnabled(ConstantKind.RR, bitwise);

        setCommandEnabled(ConstantKind.SHLN, bitwise);
        setCommandEnabled(ConstantKind.SHRN, bitwise);
        setCommandEnabled(ConstantKind.UNSIGNED_SHRN, bitwise);
        setCommandEnabled(ConstantKind.RLN, bitwise);
        setCommandEnabled(ConstantKind.RRN, bitwise);

        if (controller != null) {
            controller.hideKeypad();
        }
    }

    /** Uloží aktuální hodnotu do historie. */
    public void commitInput(boolean includeCommand) {
        // Nothing is stored only when includeCommand is set and either auto-save is off or
        // expression mode is on. With includeCommand false, the value is always considered.
        boolean append = !(includeCommand && (!settings.isAutoSave() || isExpressionMode()));
        if (append) {
            ComplexValue value = getCurrentValue();
            if (value != null) {
                Calculation calculation = null;
                if (isExpressionMode()) {
                    calculation = new Calculation(state.getMemory());
                }

                // In expression mode an empty expression is not stored; otherwise a numeric zero
                // is not stored. compareTo ignores scale, so 0.00 counts as zero too. Non-numeric
                // values are stored regardless.
                if ((calculation == null || !(calculation.getExpression() instanceof EmptyNode))
                        && (calculation != null || !value.isNumeric() || value.getConstant().compareTo(BigDecimal.ZERO) != 0)) {
                    state.addHistory(value, display.getNumberFormat(), calculation, includeCommand, settings.isWrapLines());

                    if (controller != null) {
                        controller.setActive(includeCommand);
                    }
                }
            }
        }
    }

    public void resetPending() {
        state.setInverse(false);
        state.setPendingOperator(null);
        state.setLastResult((ComplexValue) null);
    }

    /**
     * keepDisplay true resets and redraws the display. keepSettings true restores default settings
     * and reruns resetState.
     */
    public void applyState(boolean keepDisplay, boolean keepFlags, boolean keepHistory, boolean keepSettings) {
        // Captured before settings may be reset, so the controller is updated only when the
        // display mode actually changes.
        DeviceClass old = settings.getDisplayMode();
        if (keepDisplay) {
            display.reset();
        }

        state.reset(keepDisplay, keepFlags, keepHistory);

        if (keepDisplay) {
            redisplay();
        }
        if (keepSettings) {
            settings.resetAll();
            resetState(false, false, false);
        }

        if (controller != null && (old != settings.getDisplayMode())) {
            controller.update();
        }

        if (controller != null) {
            controller.clearInput();
        }
    }

    public void showResult(ComplexValue value, boolean isOwnerLocal) {
        showValue(value, display.getNumberFormat(), currentFormat(), isOwnerLocal);
    }

    /** Převede goniometrickou funkci na odpovídající hyperbolickou. */
    protected ConstantKind toInverseKey(ConstantKind constant) {
        switch (constant) {
            case SIN:
                constant = ConstantKind.SINH;
                break;
            case COS:
                constant = ConstantKind.COSH;
                break;
            case TAN:
                constant = ConstantKind.TANH;
                break;
            case ASIN:
                constant = ConstantKind.ASINH;
                break;
            case ACOS:
                constant = ConstantKind.ACOSH;
                break;
            case ATAN:
                constant = ConstantKind.ATANH;
                break;
        }
        return constant;
    }

    public void saveState() {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = controller.getStateFileOutputStream();
            oos = new ObjectOutputStream(fos);
            // The header text, the three version ints, then state, display and settings must stay
            // in exactly the order restoreState reads them. The header must match exactly,
            // trailing space included.
            oos.writeUTF("SyreDex State File ");
            oos.writeInt(StringUtils.version.major);
            oos.writeInt(StringUtils.version.minor);
            oos.writeInt(StringUtils.version.patch);
            state.save(oos);
            display.save(oos);

            settings.writeSettings(oos);

        } catch (IOException e) {
            if (controller != null) {
                controller.logError("io.storeError", e);
            } else {
                e.printStackTrace();
            }
        } finally {
            try {
                if (oos != null) oos.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                if (controller != null) {
                    controller.logError("io.storeError", e);
                } else {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean restoreState() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        boolean failOnError = true;
        boolean restored = false;
        try {
            fis = controller.getStateFileInputStream();
            // A null stream means nothing has been saved yet, and it is not reported as an error.
            if (fis == null) {
                // Uložený stav není k dispozici.
                return false;
            }

            failOnError = true;
            ois = new ObjectInputStream(fis);
            // Must equal the header written by saveState, trailing space included.
            String fileId = ois.readUTF();
            if (!fileId.equals("SyreDex State File ")) {
                throw new IOException(StringUtils.getMessage("io.invalidHeaderError"));
            }

            Version fileVer = new Version();
            fileVer.major = ois.readInt();
            fileVer.minor = ois.readInt();
            fileVer.patch = ois.readInt();

            // Errors in files with a major version below 31 are printed instead of being reported
            // through the controller. Before this point, any header or read error is reported.
            failOnError = fileVer.isAtLeastMajor(31);
            // Files older than major version 22 are rejected without a user-facing error report.
            if (!fileVer.isAtLeastMajor(22)) {
                failOnError = false;
                throw new IOException(StringUtils.getMessage("io.unsupportedVersionError", fileVer.getVersionString()));
            }

            // A file written by a newer version is refused. The accepted range is major version 22
            // up to the running version.
            if (!StringUtils.version.isAtLeast(fileVer)) {
                throw new IOException(StringUtils.getMessage("io.newerStateVersionError", fileVer.getVersionString()));
            }

            // Each part is read into a fresh object and copied over only after its read succeeds,
            // so a failing read never leaves a part half filled. Parts read earlier stay copied.
            CalculatorState newState = new CalculatorState();
            newState.restore(ois, fileVer);
            state.copyFrom(newState);

            DisplayState newDisplay = new DisplayState();
            newDisplay.restore(ois, fileVer);
            display.copyFrom(newDisplay);

            settings.readSettings(ois, fileVer);

            display.setEntryActive(false);
            display.clearNegative();
            restored = true;
        } catch (Exception e) {
            redisplay();
            if (controller != null && failOnError) {
                controller.logError("io.restoreError", e);
            } else {
                e.printStackTrace();
            }
            // The finally block still closes the streams after this return.
            return false;
        } finally {
            try {
                if (ois != null) ois.close();
                if (fis != null) fis.close();
            } catch (Exception e) {
                if (controller != null) {
                    controller.logError("io.restoreError", e);
                } else {
                    e.printStackTrace();
                }
                // A failure while closing turns a successful restore into false.
                restored = false;
            }
        }

        return restored;
    }

    public String getDisplayText() {
        String result;
        // Null while an error is shown.
        if (display.hasError()) {
            result = null;
        } else {
            ComplexValue value = getCurrentValue();
            // Non-numeric values are normalized before formatting.
            if (value != null && !value.isNumeric()) {
                value = math.normalize(value);
            }
            FseMode fse = display.getNotation();
            ButtonLayout oldLayout = ButtonLayout.forDevice(settings.getDisplayMode());
            result = NumberFormatter.getInstance().formatComplexOrReal(value, fse,
                    currentBase(), oldLayout.isExtended());
        }
        return result;
    }

    public String getExpressionText() {
        String text = null;
        if (!display.hasError()) {
            FseMode fse = currentFormat();
            ExpressionValue value = new ExpressionValue(ExpressionValue.Kind.NUMBER);
            ComplexValue activeValue = null;
            // The current value is formatted only when a result is shown or in expression mode.
            // Otherwise, or when there is no value, the text comes from display.evaluateValue.
            if (display.isResultDisplayed() || isExpressionMode()) {
                activeValue = getCurrentValue();
                if (activeValue != null) {
                    ButtonLayout oldLayout = ButtonLayout.forDevice(settings.getDisplayMode());
                    NumberBase base = currentBase();
                    NumberFormatter nf = NumberFormatter.getInstance();
                    boolean extendedDisplay = oldLayout.isExtended();
                    NumberDisplayMode format = display.getNumberFormat();
                    nf.formatValue(activeValue, value, base, format, fse,
                            state.getAngleMode(), extendedDisplay);
                    nf.formatItem(value, format, fse, false, false, isEditing(), settings.isSortItems());
                }
            }
            ExpressionValue expr = activeValue == null ? display.evaluateValue(false, isEditing()) : value;
            text = NumberFormatter.getInstance().formatAny(expr, fse);
        }
        return text;
    }

    public ExpressionValue parseText(String source, NumberBase base) {
        // A null base means the current base.
        return NumberFormatter.getInstance().parseInput(source, base == null ? currentBase() : base,
                currentBase(), display.getNotation(),
                ButtonLayout.forDevice(settings.getDisplayMode()).isExtended(), settings.getDecimalSeparator());
    }


    public void toggleEntry() {
        // Any precision is cleared first, which also refreshes the enabled commands.
        if (display.getPrecision() != 0) {
            resetPrecision();
        }
        display.setEntryActive(!display.isEntryActive());
    }

    public void exit() {
        // State is saved before the process exits; System.exit does not return.
        saveState();
        System.exit(0);
    }

    public void setPrecision(int length) {
        display.setPrecision(length);
        // Many commands depend on precision, so availability is recomputed.
        updateCommandStates();
    }

    public void resetPrecision() {
        display.setPrecision(0);
        updateCommandStates();
    }

    protected ComplexValue toPercent(ComplexValue value) {
        ComplexValue result = math.divide3(value, new ComplexValue(CalcConstants.HUNDRED));
        return result;
    }

    /**
     * Cycles DEG, RAD, GRAD, then back to DEG.
     */
    protected void cycleAngleMode() {
        AngleMode newMode = null;
        switch (state.getAngleMode()) {
            case DEG:
                newMode = AngleMode.RAD;
                break;
            case RAD:
                newMode = AngleMode.GRAD;
                break;
            case GRAD:
                newMode = AngleMode.DEG;
                break;
            default:
                Check.fail("Neznámý mod trigonometrických operací.");
        }
        state.setAngleMode(newMode);
        // The whole expression is marked dirty so it is re-evaluated under the new angle mode.
        state.getMemory().getExpression().markAllDirty();
    }

    protected void setAngleMode(AngleMode mode) {
        state.setAngleMode(mode);
        state.getMemory().getExpression().markAllDirty();
    }

    /**
     * The same mode in both arguments gives EMPTY. The result stays null if from is none of the
     * three modes.
     */
    protected ConstantKind angleConversionKey(AngleMode from, AngleMode to) {
        ConstantKind result = null;
        switch (from) {
        case DEG:
            result = to == AngleMode.DEG ? ConstantKind.EMPTY : (to == AngleMode.RAD ? ConstantKind.DEG_TO_RAD : ConstantKind.DEG_TO_GRAD);
            break;
        case RAD:
            result = to == AngleMode.RAD ? ConstantKind.EMPTY : (to == AngleMode.DEG ? ConstantKind.RAD_TO_DEG : ConstantKind.RAD_TO_GRAD);
            break;
        case GRAD:
            result = to == AngleMode.GRAD ? ConstantKind.EMPTY : (to == AngleMode.DEG ? ConstantKind.GRAD_TO_DEG : ConstantKind.GRAD_TO_RAD);
            break;
        }
        return result;
    }

    protected void toggleSign() {
        display.toggleNegative();
    }

    public void resumeController() {
        if (controller != null) {
            controller.onResume();
        }
    }

    public void maybeRestore() {
        // Only when nothing is typed and the number format is not DMS.
        if (controller != null && display.getInputLength() == 0 && display.getNumberFormat() != NumberDisplayMode.DMS) {
            controller.restore();
        }
    }

    public List<HistoryEntry> getHistoryEntries(boolean extendLast, boolean allItems) {
        List<HistoryEntry> items = new ArrayList<HistoryEntry>();
        for (HistoryEntry entry : state.getHistory()) {
            // With allItems false, only entries whose valid flag is explicitly false are listed. A
            // null flag is excluded.
            if (allItems || (entry.getValid() != null && !entry.getValid())) {
                ComplexValue value = entry.getValue();
                try {
                    // Entries that fail to round or format are skipped rather than aborting the
                    // whole list.
                    value = math.roundTerms(value);
                } catch (CalcException e) {
                    continue;
                }
                ExpressionValue activeValue = new ExpressionValue(ExpressionValue.Kind.NUMBER);
                ButtonLayout oldLayout = ButtonLayout.forDevice(settings.getDisplayMode());
                // An entry keeps its own radix when it has one; otherwise the current base is
                // used.
                NumberBase base = entry.getRadix() != null ? entry.getRadix() : currentBase();
                try {
                    NumberFormatter.getInstance().formatValue(value, activeValue, base, entry.getType(),
                            display.getNotation(), state.getAngleMode(), oldLayout.isExtended());
                } catch (CalcException e) {
                    continue;
                }

                // For non-DEC bases either limit counts as fitting. An entry is listed only when
                // it fits neither, and outside the extended layout only DEC entries qualify.
                boolean fitsAlt = NumberFormatter.getInstance().fitsDigitLimitAlt(activeValue, base);
                if (base != NumberBase.DEC) {
                    fitsAlt |= NumberFormatter.getInstance().fitsDigitLimit(activeValue, base);
                }
                if ((!fitsAlt && (oldLayout.isExtended() || base == NumberBase.DEC))) {
                    Calculation calculation = null;
                    // A result-mode entry is copied into a new Calculation with mode EMPTY, so the
                    // stored history entry itself is not changed.
                    if (extendLast && entry.getState() != null && entry.getState().getMode() == ConstantKind.RESULT) {
                        if (entry.getState() != null) {
                            calculation = new Calculation(entry.getState());
                            calculation.setMode(ConstantKind.EMPTY);
                        }
                    } else {
                        calculation = entry.getState();
                    }
                    // The new entry takes the current display number format, not the one stored
                    // with the history entry.
                    HistoryEntry newEntry = new HistoryEntry(value, display.getNumberFormat(), calculation,
                            entry.getValid(),
                            base, entry.getTimestamp());
                    newEntry.setOwner(activeValue);
                    items.add(newEntry);
                }
            }
        }
        return items;
    }

    protected void recallHistory() {
        List<HistoryEntry> items = getHistoryEntries(false, true);
        int index = controller.countEntries(items);
        // -1 means no entry was chosen. Entry mode is cleared either way.
        if (index != -1) {
            showResult(items.get(index).getValue(), false);
        }
        display.setEntryActive(false);
    }

    protected void recallConstant() {
        ConstantItem item = controller.getResult();
        if (item != null) {
            BigDecimal constant = item.getValue();
            showResult(new ComplexValue(constant), false);
        }
        display.setEntryActive(false);
    }

    protected void showError(ErrorCode code) {
        display.setError(code);
        display.setEntryActive(false);
        if (controller != null) {
            controller.clearInput();
        }
        // Refreshes availability so commands blocked by an error are disabled.
        updateCommandStates();
    }

    /**
     * Keys absent from the enabled map are ignored, so no key gets through until
     * updateCommandStates has filled it.
     */
    public void pressKey(ConstantKind constant) {
        if (isCommandEnabled(constant)) {
            if (constant == ConstantKind.OFF) {
                exit();
            } else {
                // CLEAR restarts the log from the current state instead of logging the key.
                if (constant == ConstantKind.CLEAR) {
                    CalcLog.clear();
                    CalcLog.appendState();
                } else {
                    CalcLog.appendKey(constant);
                }

                // Display and state are changed only while holding lock. The log writes above
                // happen outside it.
                synchronized (lock) {
                    // SECOND_FUNCTION and HYP leave the entry flag as it is; every other key
                    // clears it.
                    if (constant != ConstantKind.SECOND_FUNCTION && constant != ConstantKind.HYP) {
                        display.setEntryActive(false);
                    }
                    // While the display is marked negative, a non-trig key only clears that mark
                    // and is not otherwise handled.
                    if (display.isNegative() && !constant.isTrig()) {
                        display.clearNegative();
                        if (controller != null) {
                            controller.clearInput();
                        }
                    } else {
                        // Precision 1 or 2 sends the key to handleOperator instead of handleKey.
                        if (display.getPrecision() == 1 || display.getPrecision() == 2) {
                            try {
                                handleOperator(constant);
                            } catch (CalcException e) {
                                showError(e.getError());
                            }
                            if (controller != null) {
                                controller.clearInput();
                            }
                        } else {
                            try {
                                handleKey(constant);
                            } catch (CalcException e) {
                                // Unlike the handleOperator path, a failed handleKey also clears
                                // the displayed value.
                                showError(e.getError());
                                display.setValue((ExpressionValue) null);
                            }
                            if (controller != null) {
                                controller.clearInput();
                            }
                        }
                    }
                }
            }
        }
    }

    public abstract void showValue(ComplexValue value, NumberDisplayMode format, FseMode notation, boolean local);
    public abstract void showExpression(ExpressionValue value, boolean local);
    protected abstract void handleKey(ConstantKind constant);
    public abstract void setFormat(NumberDisplayMode number, FseMode fse);
    public abstract boolean hasValueAt(int index);
    public abstract InputMode getInputMode();
    public abstract void onAngleChanged(AngleMode oldMode, AngleMode newMode);
    public abstract void onCommand(ConstantKind constant);
    protected abstract void handleOperator(ConstantKind constant);
    protected abstract void handleFunction(ConstantKind constant);
    public abstract ComplexValue getCurrentValue();
    public abstract ComplexValue getLastValue();

    public abstract void refreshDisplay();
    public abstract boolean isEditing();

    protected abstract void redisplay();
    public abstract void refreshView();
}
