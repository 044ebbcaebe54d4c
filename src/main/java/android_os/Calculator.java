/*
 * Runs the shared core of a calculator that owns the calculator state, the display state, the
 * settings and the math engine, and turns key commands into changes to them. executeCommand logs
 * each enabled key, takes the lock and hands the key to the subclass's handleOperator or
 * handleOperation; a CalcException there becomes an error on the display. After layout, mode or
 * setting changes, resetState reconfigures the engine, refreshes the result and rebuilds the
 * enabled-command map that executeCommand checks first. saveState and restoreState write and read
 * a header, three version numbers, then state, display and settings, in that order. The last
 * constructed instance is published through a static getter.
 */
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

/**
 * Subclasses supply the input mode, the current result, operator dispatch, base switching and
 * redisplay; this class builds on those to manage layout changes, command availability, history
 * and persistence.
 */
public abstract class Calculator {

    /**
     * executeCommand holds this monitor while it changes the display and dispatches a key; it is
     * public so other threads can synchronize on the same object.
     */
    public final Object lock = new Object();

    /**
     * Assigned at the end of the constructor, so getInstance returns the most recently constructed
     * calculator, or null before any exists.
     */
    private static Calculator instance;

    protected CalculatorController controller;

    protected CalculatorState state;
    protected DisplayState display;

    protected Settings settings;

    protected CalcEngine2 math;

    /**
     * Filled only by updateDisplay, which clears it first; isEnabled reads a missing key as false.
     */
    protected HashMap<Operator, Boolean> enabled;

    private boolean flag;

    private boolean running;

    public Calculator() {
        state = new CalculatorState();
        display = new DisplayState();

        math = CalcEngine2.getInstance();
        // Gives the formatter singleton the engine's constants, so formatting and calculation
        // share one constant set.
        NumberFormatter.getInstance().setConstants(math.getConstants());

        settings = Settings.getInstance();

        enabled = new HashMap<Operator, Boolean>();

        // Java runs this before the subclass constructor body, so getInstance can return an object
        // whose subclass fields are not yet set.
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
     * The order matters: the engine is configured and the display drawn before the saved state is
     * loaded, then resetState rebuilds the commands for whatever was restored.
     */
    public void apply(boolean refresh) {
        configureDisplay();
        redisplay();

        // The result is ignored; on failure restoreState redisplays by itself and leaves the
        // unread parts as they were.
        restoreState();

        // A compressed display is drawn a second time, after the restored state is in place,
        // because its layout depends on the restored values.
        if (refresh && settings.isCompressed()) {
            // V případě zhuštěného zobrazení musíme zobrazení přepočítat.
            redisplay();
        }

        // All false: the current value is kept, the controller is asked to update and the command
        // map is rebuilt.
        resetState(false, false, false);

        // The log starts again with the state, then either the expression memory in expression
        // mode or the displayed value otherwise.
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

        // Symbolic evaluation needs all four conditions: expression mode, DEC base, an extended
        // layout and caching turned on in the settings.
        boolean symbolic = getInstance().isExpressionMode() && getInstance().currentBase() == Radix.DEC
                && layout.isExtended() && Settings.getInstance().isCacheEnabled();
        Radix base = currentBase();
        // The digit and margin limits are per base, so they are looked up again each time the base
        // changes.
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

    public DisplayState getDisplayState() {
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
     * While running, callers work synchronously: expressions are evaluated on the calling thread
     * and the display is updated at once instead of through the main-thread queue.
     */
    public boolean isBusy() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public Radix currentBase() {
        // Outside an extended layout the stored base is ignored and DEC is reported, without
        // changing it; a calculator left in HEX reads as DEC on a non-extended layout and as HEX
        // again once an extended layout is back.
        return ButtonLayout.forDevice(settings.getDisplayMode()).isExtended()
                ? state.getDecimalMode() :  Radix.DEC;
    }

    public DisplayFormat getFseMode() {
        // Like currentBase: non-extended layouts always see NORM while the stored notation stays
        // as it is.
        return ButtonLayout.forDevice(settings.getDisplayMode()).isExtended()
                ? display.getNotation() : DisplayFormat.NORM;
    }

    /** Aktualizuje stav po změně nastavení. */
    public void resetState(boolean keepExpression, boolean updateValue, boolean forceDisplay) {
        // The engine is configured first so that the result refresh and overflow check below use
        // the current base and digit limits.
        configureDisplay();

        state.trimHistory();

        refreshResult();
        // The overflow check is skipped when an error is already shown, so the existing error code
        // stays.
        if (!display.hasError()) {
            display.checkOverflow(currentBase());
        }

        if (updateValue) {
            // applyState is called with keepSettings false here, so it does not call back into
            // resetState.
            applyState(true, false, false, false);
        }

        // The POCKET layout always falls back to the plain DECIMAL number format.
        if (settings.getDisplayMode() == ScreenLayout.POCKET) {
            display.setNumberFormat(InputMode2.DECIMAL);
        }

        // keepExpression true only skips the controller update; the command map below is rebuilt
        // in every case.
        if (controller != null && !keepExpression) {
            controller.update();
        }
        // Last, so the enabled commands reflect the base, precision and error state left by the
        // steps above.
        updateDisplay();
    }

    /** Změní režim kalkulačky a podle potřeby aktualizuje dostupné příkazy. */
    public void changeMode(ScreenLayout deviceClass, InputMode mode, boolean autoReset) {
        // Both layouts are read before the settings are written, so the old one still reflects the
        // current display mode.
        ButtonLayout oldLayout = ButtonLayout.forDevice(settings.getDisplayMode());
        ButtonLayout newLayout = ButtonLayout.forDevice(deviceClass);

        boolean layoutChanged = oldLayout.isExtended() != newLayout.isExtended();
        boolean sizeChanged = oldLayout.isCompact() != newLayout.isCompact();

        // Input is reset when switching into or out of the extended layout while a non-DEC base,
        // DMS format or non-NORM notation is active. It is also reset when compactness changes
        // while an exponent is entered.
        boolean clearInput = (layoutChanged && (state.getDecimalMode() != Radix.DEC
                || display.getNumberFormat() == InputMode2.DMS || display.getNotation() != DisplayFormat.NORM))
                || (sizeChanged && display.isExponentEntry());
        if (clearInput) {
            if (state.getDecimalMode() != Radix.DEC) {
                // setBase is only called when the base is not already DEC.
                setBase(Operator.BASE_DEC);
            }
            display.setNumberFormat(InputMode2.DECIMAL);
            display.setNotation(DisplayFormat.NORM);
            redisplay();
        }

        // A value reset is requested only when the input mode or the auto-reset setting differs
        // from the new values; a change of layout alone keeps the value.
        boolean updateValue = !(getInputMode() == mode && settings.isResetOnEnter() == autoReset);
        // The settings are written before resetState so configureDisplay and updateDisplay see the
        // new layout.
        settings.setDisplayMode(deviceClass);
        settings.setResetOnEnter(autoReset);
        resetState(false, updateValue, false);
    }

    public boolean isEnabled(Operator kind) {
        Boolean enabled = this.enabled.get(kind);
        // A null lookup means the operator was never set in the last rebuild and counts as
        // disabled.
        return enabled != null ? enabled : false;
    }

    protected void setCommandEnabled(Operator kind, boolean value) {
        enabled.put(kind, value);
    }

    /**
     * Rebuilds the enabled map from scratch. Any ConstantKind not set here stays disabled, because
     * isCommandEnabled treats a missing key as false. Ends by asking the controller to redraw the
     * keypad.
     */
    protected void updateDisplay() {
        enabled.clear();
        Radix base = currentBase();

        // A nonzero precision is set by setMemorySlot and shuts off most editing, operator and
        // layout commands until clearMemorySlot sets it back to 0.
        boolean hasPrecision = display.getPrecision() != 0;
        // An error blocks commands only outside expression mode; in expression mode the expression
        // can still be edited while an error shows.
        boolean printError = this.display.hasError() && !isExpressionMode();
        boolean normPrecision = !printError && !hasPrecision;
        // In expression mode backspace depends only on precision; otherwise an error also turns it
        // off.
        boolean editSupported = isExpressionMode() ? !hasPrecision : normPrecision;
        // The engine's result flag alone gates the complex-number commands below.
        boolean result = math.getResultFlag();

        // Digit gates by base, with no error and zero precision: HEX enables 2 to 9 and A to F;
        // DEC enables 2 to 9 but not A to F; OCT enables 2 to 7 but not 8 and 9; BIN leaves only 0
        // and 1. A nonzero precision enables 2 to 9 in every base but turns off A to F and the
        // bitwise keys.
        boolean oct = !printError && (hasPrecision || base == Radix.DEC || base == Radix.OCT || base == Radix.HEX);
        boolean hex = !printError && !hasPrecision && base == Radix.HEX;
        boolean bitwise = !printError && !hasPrecision && (base == Radix.HEX || base == Radix.OCT || base == Radix.BIN);

        boolean cont = !printError && (hasPrecision || base == Radix.DEC || base == Radix.HEX);

        setCommandEnabled(Operator.EMPTY, true);
        setCommandEnabled(Operator.SECOND_FUNCTION, !printError);
        setCommandEnabled(Operator.MENU, true);
        setCommandEnabled(Operator.BACKSPACE, editSupported);
        setCommandEnabled(Operator.CLEAR, true);
        setCommandEnabled(Operator.OFF, true);
        setCommandEnabled(Operator.COPY, !printError);
        setCommandEnabled(Operator.PASTE, !printError);

        setCommandEnabled(Operator.MOVE_LEFT, normPrecision);
        setCommandEnabled(Operator.MOVE_RIGHT, normPrecision);
        setCommandEnabled(Operator.MOVE_HOME, normPrecision);
        setCommandEnabled(Operator.MOVE_END, normPrecision);

        setCommandEnabled(Operator.CHANGE_EXPR, isExpressionMode());

        // decimalOnly needs DEC, no error and zero precision, so every fractional, scientific and
        // angle command is off in BIN, OCT and HEX.
        boolean decimalOnly = !printError && base == Radix.DEC && !hasPrecision;
        setCommandEnabled(Operator.CHAR_LEFT, isExpressionMode());
        setCommandEnabled(Operator.CHAR_RIGHT, isExpressionMode());
        setCommandEnabled(Operator.FSE, decimalOnly);
        setCommandEnabled(Operator.FSE_NORM, decimalOnly);
        setCommandEnabled(Operator.FSE_FIX, decimalOnly);
        setCommandEnabled(Operator.FSE_SCI, decimalOnly);
        setCommandEnabled(Operator.FSE_ENG, decimalOnly);
        setCommandEnabled(Operator.FSE_ENG_SI, decimalOnly);
        setCommandEnabled(Operator.M_PLUS, normPrecision);
        setCommandEnabled(Operator.M_MINUS, normPrecision);
        setCommandEnabled(Operator.M_IN, normPrecision);
        setCommandEnabled(Operator.M_RECALL, normPrecision);
        setCommandEnabled(Operator.STORE, !printError);
        setCommandEnabled(Operator.RECALL, !printError);

        setCommandEnabled(Operator.DIGIT_0, !printError);
        setCommandEnabled(Operator.DIGIT_1, !printError);
        setCommandEnabled(Operator.DIGIT_2, oct);
        setCommandEnabled(Operator.DIGIT_3, oct);
        setCommandEnabled(Operator.DIGIT_4, oct);
        setCommandEnabled(Operator.DIGIT_5, oct);
        setCommandEnabled(Operator.DIGIT_6, oct);
        setCommandEnabled(Operator.DIGIT_7, oct);
        setCommandEnabled(Operator.DIGIT_8, cont);
        setCommandEnabled(Operator.DIGIT_9, cont);
        setCommandEnabled(Operator.DECIMAL_POINT, decimalOnly);
        setCommandEnabled(Operator.EXPONENT, decimalOnly);
        setCommandEnabled(Operator.EXPONENT_SI, decimalOnly);
        setCommandEnabled(Operator.NEGATION, normPrecision);

        setCommandEnabled(Operator.OPENING_BRACE, normPrecision);
        setCommandEnabled(Operator.CLOSING_BRACE, normPrecision);
        setCommandEnabled(Operator.DIVISION, normPrecision);
        setCommandEnabled(Operator.MULTIPLICATION, normPrecision);
        setCommandEnabled(Operator.SUBTRACTION, normPrecision);
        setCommandEnabled(Operator.ADDITION, normPrecision);
        setCommandEnabled(Operator.MODULO, normPrecision);
        setCommandEnabled(Operator.POW2, normPrecision);
        setCommandEnabled(Operator.POW3, normPrecision);
        setCommandEnabled(Operator.ROOT2, normPrecision);
        setCommandEnabled(Operator.ROOT3, normPrecision);
        setCommandEnabled(Operator.POWY, normPrecision);
        setCommandEnabled(Operator.ROOTY, normPrecision);

        setCommandEnabled(Operator.LN, decimalOnly);
        setCommandEnabled(Operator.LOG10, decimalOnly);
        setCommandEnabled(Operator.LOGX, decimalOnly);
        setCommandEnabled(Operator.E_POW, decimalOnly);
        setCommandEnabled(Operator.TEN_POW, decimalOnly);

        setCommandEnabled(Operator.I, result);
        setCommandEnabled(Operator.POLAR, result);
        setCommandEnabled(Operator.REAL_PART, result);
        setCommandEnabled(Operator.IMAGINARY_PART, result);
        setCommandEnabled(Operator.ARGUMENT, result);
        setCommandEnabled(Operator.CONJUGATE, result);

        setCommandEnabled(Operator.PERCENTAGE, decimalOnly);

        setCommandEnabled(Operator.RESULT, normPrecision);
        setCommandEnabled(Operator.ANSWER, normPrecision);
        setCommandEnabled(Operator.CONST, normPrecision);
        setCommandEnabled(Operator.CONV, normPrecision);

        setCommandEnabled(Operator.ENTER, normPrecision);
        setCommandEnabled(Operator.SWAP_XY, normPrecision);
        setCommandEnabled(Operator.DROP_REG, normPrecision);
        setCommandEnabled(Operator.PI, decimalOnly);
        setCommandEnabled(Operator.E, decimalOnly);
        setCommandEnabled(Operator.RANDOM, normPrecision);
        setCommandEnabled(Operator.RECIPROC, decimalOnly);
        setCommandEnabled(Operator.SIGNUM, normPrecision);
        setCommandEnabled(Operator.ABS, normPrecision);
        setCommandEnabled(Operator.DMS, decimalOnly);
        setCommandEnabled(Operator.REDMS, decimalOnly);
        setCommandEnabled(Operator.MIXED_NUMBER, decimalOnly);
        setCommandEnabled(Operator.FRACTION, decimalOnly);
        setCommandEnabled(Operator.DRG, decimalOnly);
        setCommandEnabled(Operator.DEG, decimalOnly);
        setCommandEnabled(Operator.RAD, decimalOnly);
        setCommandEnabled(Operator.GRAD, decimalOnly);
        setCommandEnabled(Operator.TO_DRG, decimalOnly);
        setCommandEnabled(Operator.TO_DEG, decimalOnly);
        setCommandEnabled(Operator.TO_RAD, decimalOnly);
        setCommandEnabled(Operator.TO_GRAD, decimalOnly);
        setCommandEnabled(Operator.SIN, decimalOnly);
        setCommandEnabled(Operator.COS, decimalOnly);
        setCommandEnabled(Operator.TAN, decimalOnly);
        setCommandEnabled(Operator.ASIN, decimalOnly);
        setCommandEnabled(Operator.ACOS, decimalOnly);
        setCommandEnabled(Operator.ATAN, decimalOnly);
        setCommandEnabled(Operator.SINH, decimalOnly);
        setCommandEnabled(Operator.COSH, decimalOnly);
        setCommandEnabled(Operator.TANH, decimalOnly);
        setCommandEnabled(Operator.ASINH, decimalOnly);
        setCommandEnabled(Operator.ACOSH, decimalOnly);
        setCommandEnabled(Operator.ATANH, decimalOnly);
        setCommandEnabled(Operator.HYP, decimalOnly);
        setCommandEnabled(Operator.PERMUTATION, normPrecision);
        setCommandEnabled(Operator.PARTIAL_PERMUTATION, normPrecision);
        setCommandEnabled(Operator.COMBINATION, normPrecision);
        setCommandEnabled(Operator.GCD, normPrecision);
        setCommandEnabled(Operator.LCM, normPrecision);
        setCommandEnabled(Operator.BASE_BIN, normPrecision);
        setCommandEnabled(Operator.BASE_OCT, normPrecision);
        setCommandEnabled(Operator.BASE_DEC, normPrecision);
        setCommandEnabled(Operator.BASE_HEX, normPrecision);

        setCommandEnabled(Operator.DIGIT_A, hex);
        setCommandEnabled(Operator.DIGIT_B, hex);
        setCommandEnabled(Operator.DIGIT_C, hex);
        setCommandEnabled(Operator.DIGIT_D, hex);
        setCommandEnabled(Operator.DIGIT_E, hex);
        setCommandEnabled(Operator.DIGIT_F, hex);

        setCommandEnabled(Operator.AND, bitwise);
        setCommandEnabled(Operator.OR, bitwise);
        setCommandEnabled(Operator.XOR, bitwise);
        setCommandEnabled(Operator.NAND, bitwise);
        setCommandEnabled(Operator.NOR, bitwise);
        setCommandEnabled(Operator.XNOR, bitwise);

        setCommandEnabled(Operator.NOT, bitwise);
        setCommandEnabled(Operator.SHL, bitwise);
        setCommandEnabled(Operator.SHR, bitwise);
        setCommandEnabled(Operator.UNSIGNED_SHR, bitwise);
        setCommandEnabled(Operator.RL, bitwise);
        setCommandEnabled(Operator.RR, bitwise);

        setCommandEnabled(Operator.SHLN, bitwise);
        setCommandEnabled(Operator.SHRN, bitwise);
        setCommandEnabled(Operator.UNSIGNED_SHRN, bitwise);
        setCommandEnabled(Operator.RLN, bitwise);
        setCommandEnabled(Operator.RRN, bitwise);

        // The controller is told only after the whole map is rebuilt, so it never reads a
        // half-filled map.
        if (controller != null) {
            controller.onStart();
        }
    }

    /** Uloží aktuální hodnotu do historie. */
    public void finishEntry(boolean includeCommand) {
        // Nothing is stored when includeCommand is set and auto-save is off or expression mode is
        // on; with includeCommand false the value is always considered.
        boolean append = !(includeCommand && (!settings.isAutoSave() || isExpressionMode()));
        if (append) {
            Polynomial value = getCurrentResult();
            if (value != null) {
                Calculation calculation = null;
                if (isExpressionMode()) {
                    calculation = new Calculation(state.getMemory());
                }

                // In expression mode an empty expression is skipped; otherwise a numeric zero is
                // skipped, so a result of 0 is not added but 5 or a non-numeric value is.
                if ((calculation == null || !(calculation.getExpression() instanceof EmptyNode))
                        && (calculation != null || !value.isNumeric() || value.getConstant().compareTo(BigDecimal.ZERO) != 0)) {
                    state.addHistory(value, display.getNumberFormat(), calculation, includeCommand, settings.isWrapLines());

                    if (controller != null) {
                        // The controller is told whether this entry came with a command.
                        controller.setActive(includeCommand);
                    }
                }
            }
        }
    }

    public void clearStack() {
        // Clears the inverse flag, the pending operator and the last result together so that no
        // half-finished operation survives.
        state.setInverse(false);
        state.setPendingOperator(null);
        state.setLastResult((Polynomial) null);
    }

    public void applyState(boolean keepDisplay, boolean keepFlags, boolean keepHistory, boolean keepSettings) {
        // The display mode is remembered so that a change made by settings.resetAll can be
        // detected below.
        ScreenLayout old = settings.getDisplayMode();
        if (keepDisplay) {
            // With keepDisplay true the display is reset before the state and drawn again
            // afterwards, so it shows the reset state.
            display.reset();
        }

        state.reset(keepDisplay, keepFlags, keepHistory);

        if (keepDisplay) {
            redisplay();
        }
        if (keepSettings) {
            // resetAll is followed by resetState so the engine and the command map match the
            // default settings.
            settings.resetAll();
            resetState(false, false, false);
        }

        // The controller is asked to update only when the display mode really changed; clearInput
        // below runs whenever a controller is set.
        if (controller != null && (old != settings.getDisplayMode())) {
            controller.update();
        }

        if (controller != null) {
            controller.clearInput();
        }
    }

    public void displayResult(Polynomial value, boolean isOwnerLocal) {
        // Uses getFseMode, so a non-extended layout always shows the value in NORM notation.
        displayResult(value, display.getNumberFormat(), getFseMode(), isOwnerLocal);
    }

    /** Převede goniometrickou funkci na odpovídající hyperbolickou. */
    protected Operator toInverseKey(Operator constant) {
        // Only the six circular trig keys are mapped; any other operator is returned unchanged.
        switch (constant) {
            case SIN:
                constant = Operator.SINH;
                break;
            case COS:
                constant = Operator.COSH;
                break;
            case TAN:
                constant = Operator.TANH;
                break;
            case ASIN:
                constant = Operator.ASINH;
                break;
            case ACOS:
                constant = Operator.ACOSH;
                break;
            case ATAN:
                constant = Operator.ATANH;
                break;
        }
        return constant;
    }

    public void saveState() {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // A controller must be set, since the output stream is taken from it.
            fos = controller.getStateFileOutputStream();
            oos = new ObjectOutputStream(fos);
            // The header string and the major, minor and patch numbers come first; restoreState
            // reads them in the same order and checks both.
            oos.writeUTF("SyreDex State File ");
            oos.writeInt(Messages.version.major);
            oos.writeInt(Messages.version.minor);
            oos.writeInt(Messages.version.patch);
            // State, display and settings must stay in this order to match the reads in
            // restoreState.
            state.save(oos);
            display.save(oos);

            settings.writeSettings(oos);

        } catch (IOException e) {
            // Write errors are reported under the key io.storeError and not rethrown, so callers
            // cannot tell that saving failed.
            if (controller != null) {
                controller.logError("io.storeError", e);
            } else {
                e.printStackTrace();
            }
        } finally {
            try {
                // The object stream is closed first so its buffered data is flushed into the file
                // stream before that is closed.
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

    /**
     * Returns true only when every part was read and both streams closed without error; a missing
     * file, a wrong header, an unsupported or newer version, or any read or close failure gives
     * false.
     */
    public boolean restoreState() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        boolean failOnError = true;
        boolean restored = false;
        try {
            fis = controller.getStateFileInputStream();
            // A null stream from the controller means no saved state exists, which is not reported
            // as an error.
            if (fis == null) {
                // Uložený stav není k dispozici.
                return false;
            }

            failOnError = true;
            ois = new ObjectInputStream(fis);
            String fileId = ois.readUTF();
            if (!fileId.equals("SyreDex State File ")) {
                throw new IOException(Messages.getMessage("io.invalidHeaderError"));
            }

            Version fileVer = new Version();
            fileVer.major = ois.readInt();
            fileVer.minor = ois.readInt();
            fileVer.patch = ois.readInt();

            // failOnError decides how a failure is reported: for major versions of 31 and above it
            // goes to the controller, for 22 to 30 it is only printed, and below 22 the file is
            // rejected and the error is only printed.
            failOnError = fileVer.isAtLeastMajor(31);
            if (!fileVer.isAtLeastMajor(22)) {
                failOnError = false;
                throw new IOException(Messages.getMessage("io.unsupportedVersionError", fileVer.getVersionString()));
            }

            // Files written by a newer version than this one are rejected.
            if (!Messages.version.isAtLeast(fileVer)) {
                throw new IOException(Messages.getMessage("io.newerStateVersionError", fileVer.getVersionString()));
            }

            // Each part is read into a fresh object and copied in only after it has been read
            // fully, so a failure while reading the display leaves the display untouched, although
            // the state has already been replaced.
            CalculatorState newState = new CalculatorState();
            newState.restore(ois, fileVer);
            state.copyFrom(newState);

            DisplayState newDisplay = new DisplayState();
            newDisplay.restore(ois, fileVer);
            display.copyFrom(newDisplay);

            // Unlike state and display, the settings are read straight into the live object.
            settings.readSettings(ois, fileVer);

            // A restored calculator always starts with entry inactive and no pending negative
            // sign.
            display.setEntryActive(false);
            display.clearNegative();
            restored = true;
        } catch (Exception e) {
            // The display is drawn again so it shows whatever state survived the failed restore.
            redisplay();
            if (controller != null && failOnError) {
                controller.logError("io.restoreError", e);
            } else {
                e.printStackTrace();
            }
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
                // A failure on close turns a completed read into a false result.
                restored = false;
            }
        }

        return restored;
    }

    public String getDisplayText() {
        String result;
        // Returns null while an error is shown.
        if (display.hasError()) {
            result = null;
        } else {
            Polynomial value = getCurrentResult();
            if (value != null && !value.isNumeric()) {
                // Non-numeric results are normalized by the engine before formatting; numeric ones
                // are formatted as they are.
                value = math.normalize(value);
            }
            // This reads the stored notation directly, not through getFseMode, while the base
            // still comes from currentBase.
            DisplayFormat fse = display.getNotation();
            ButtonLayout oldLayout = ButtonLayout.forDevice(settings.getDisplayMode());
            result = NumberFormatter.getInstance().formatComplexOrReal(value, fse,
                    currentBase(), oldLayout.isExtended());
        }
        return result;
    }

    public String getExpressionText() {
        String text = null;
        if (!display.hasError()) {
            DisplayFormat fse = getFseMode();
            CalcValue value = new CalcValue(CalcValue.Kind.NUMBER);
            Polynomial activeValue = null;
            // The current result is formatted only when a result is on display or in expression
            // mode; otherwise, or when there is no result, the display's own value is evaluated
            // and formatted.
            if (display.isResultDisplayed() || isExpressionMode()) {
                activeValue = getCurrentResult();
                if (activeValue != null) {
                    ButtonLayout oldLayout = ButtonLayout.forDevice(settings.getDisplayMode());
                    Radix base = currentBase();
                    NumberFormatter nf = NumberFormatter.getInstance();
                    boolean extendedDisplay = oldLayout.isExtended();
                    InputMode2 format = display.getNumberFormat();
                    nf.formatValue(activeValue, value, base, format, fse,
                            state.getAngleMode(), extendedDisplay);
                    nf.formatItem(value, format, fse, false, false, isEditing(), settings.isSortItems());
                }
            }
            CalcValue expr = activeValue == null ? display.evaluateValue(false, isEditing()) : value;
            text = NumberFormatter.getInstance().formatAny(expr, fse);
        }
        return text;
    }

    public CalcValue parseText(String source, Radix base) {
        // A null base means the current base; the current base is also passed separately.
        return NumberFormatter.getInstance().parseInput(source, base == null ? currentBase() : base,
                currentBase(), display.getNotation(),
                ButtonLayout.forDevice(settings.getDisplayMode()).isExtended(), settings.getDecimalSeparator());
    }


    public void toggleSecondFunction() {
        // A nonzero precision is cleared first, which also rebuilds the command map, before the
        // entry flag is flipped.
        if (display.getPrecision() != 0) {
            clearMemorySlot();
        }
        display.setEntryActive(!display.isEntryActive());
    }

    public void exit() {
        // State is saved before the process exits, so an exit always tries to persist the current
        // state.
        saveState();
        System.exit(0);
    }

    public void setMemorySlot(int length) {
        // executeCommand sends keys to handleOperator while precision is 1 or 2, so this also
        // changes how keys are dispatched.
        display.setPrecision(length);
        updateDisplay();
    }

    public void clearMemorySlot() {
        display.setPrecision(0);
        updateDisplay();
    }

    protected Polynomial toPercent(Polynomial value) {
        // Converts a value to a percentage by dividing it by the engine's HUNDRED constant.
        Polynomial result = math.divide(value, new Polynomial(CalcEngine.HUNDRED));
        return result;
    }

    protected void onModeChanged() {
        AngleUnit newMode = null;
        // Cycles DEG to RAD to GRAD and back to DEG; any other unit fails the precondition.
        switch (state.getAngleMode()) {
            case DEG:
                newMode = AngleUnit.RAD;
                break;
            case RAD:
                newMode = AngleUnit.GRAD;
                break;
            case GRAD:
                newMode = AngleUnit.DEG;
                break;
            default:
                Preconditions.fail("Neznámý mod trigonometrických operací.");
        }
        state.setAngleMode(newMode);
        // The whole expression is marked dirty so it is re-evaluated under the new angle unit.
        state.getMemory().getExpression().markAllDirty();
    }

    protected void onAngleUnitChanged(AngleUnit mode) {
        state.setAngleMode(mode);
        state.getMemory().getExpression().markAllDirty();
    }

    protected Operator angleConversionKey(AngleUnit from, AngleUnit to) {
        Operator result = null;
        // The same unit maps to EMPTY, meaning no conversion; an unlisted unit leaves the result
        // null.
        switch (from) {
        case DEG:
            result = to == AngleUnit.DEG ? Operator.EMPTY : (to == AngleUnit.RAD ? Operator.DEG_TO_RAD : Operator.DEG_TO_GRAD);
            break;
        case RAD:
            result = to == AngleUnit.RAD ? Operator.EMPTY : (to == AngleUnit.DEG ? Operator.RAD_TO_DEG : Operator.RAD_TO_GRAD);
            break;
        case GRAD:
            result = to == AngleUnit.GRAD ? Operator.EMPTY : (to == AngleUnit.DEG ? Operator.GRAD_TO_DEG : Operator.GRAD_TO_RAD);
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
        // The controller restores only when there is no fraction state and the number format is
        // not DMS.
        if (controller != null && display.getFractionState() == 0 && display.getNumberFormat() != InputMode2.DMS) {
            controller.restore();
        }
    }

    public List<HistoryEntry> getHistoryEntries(boolean extendLast, boolean allItems) {
        List<HistoryEntry> items = new ArrayList<HistoryEntry>();
        for (HistoryEntry entry : state.getHistory()) {
            // With allItems false, only entries whose valid flag is explicitly false are listed; a
            // null flag excludes the entry.
            if (allItems || (entry.getValid() != null && !entry.getValid())) {
                Polynomial value = entry.getValue();
                try {
                    // Entries that fail rounding or formatting are skipped silently rather than
                    // ending the listing.
                    value = math.roundTerms(value);
                } catch (CalcException e) {
                    continue;
                }
                CalcValue activeValue = new CalcValue(CalcValue.Kind.NUMBER);
                ButtonLayout oldLayout = ButtonLayout.forDevice(settings.getDisplayMode());
                // Entries stored without a base are formatted in the current base.
                Radix base = entry.getRadix() != null ? entry.getRadix() : currentBase();
                try {
                    NumberFormatter.getInstance().formatValue(value, activeValue, base, entry.getType(),
                            display.getNotation(), state.getAngleMode(), oldLayout.isExtended());
                } catch (CalcException e) {
                    continue;
                }

                // For non-DEC bases either limit counts. An entry is listed only when
                // it reaches neither, and outside the extended layout only DEC entries qualify.
                boolean reachesLimit = NumberFormatter.getInstance().reachesDigitLimitAlt(activeValue, base);
                if (base != Radix.DEC) {
                    reachesLimit |= NumberFormatter.getInstance().reachesDigitLimit(activeValue, base);
                }
                if ((!reachesLimit && (oldLayout.isExtended() || base == Radix.DEC))) {
                    Calculation calculation = null;
                    // A RESULT calculation is copied and its copy set to EMPTY, so the stored
                    // history entry is not changed.
                    if (extendLast && entry.getState() != null && entry.getState().getMode() == Operator.RESULT) {
                        if (entry.getState() != null) {
                            calculation = new Calculation(entry.getState());
                            calculation.setMode(Operator.EMPTY);
                        }
                    } else {
                        calculation = entry.getState();
                    }
                    // The new entry takes the display's current number format, while the
                    // formatting above used the format stored with the entry.
                    HistoryEntry newEntry = new HistoryEntry(value, display.getNumberFormat(), calculation,
                            entry.getValid(),
                            base, entry.getTimestamp());
                    // The formatted value is attached so the caller can show it without formatting
                    // again.
                    newEntry.setOwner(activeValue);
                    items.add(newEntry);
                }
            }
        }
        return items;
    }

    protected void recallAnswer() {
        List<HistoryEntry> items = getHistoryEntries(false, true);
        // The controller picks an index from the full list; -1 means nothing was chosen and
        // nothing is shown.
        int index = controller.countEntries(items);
        if (index != -1) {
            displayResult(items.get(index).getValue(), false);
        }
        // Entry is turned off whether or not a value was recalled.
        display.setEntryActive(false);
    }

    protected void recallConstant() {
        // A null item from the controller leaves the display as it is.
        ConstantItem item = controller.getResult();
        if (item != null) {
            BigDecimal constant = item.getValue();
            displayResult(new Polynomial(constant), false);
        }
        display.setEntryActive(false);
    }

    protected void setError(ErrorCode code) {
        display.setError(code);
        display.setEntryActive(false);
        if (controller != null) {
            controller.clearInput();
        }
        // The map is rebuilt so that, outside expression mode, only the commands allowed during an
        // error stay enabled.
        updateDisplay();
    }

    public void executeCommand(Operator constant) {
        // Disabled keys are ignored completely, without logging.
        if (isEnabled(constant)) {
            if (constant == Operator.OFF) {
                // OFF exits before the lock is taken.
                exit();
            } else {
                if (constant == Operator.CLEAR) {
                    // CLEAR starts a new log seeded with the state; every other key is appended.
                    CalcLog.clear();
                    CalcLog.appendState();
                } else {
                    CalcLog.appendKey(constant);
                }

                synchronized (lock) {
                    // SECOND_FUNCTION and HYP leave entry active so they can act as modifiers for
                    // the next key.
                    if (constant != Operator.SECOND_FUNCTION && constant != Operator.HYP) {
                        display.setEntryActive(false);
                    }
                    // With a pending negative sign, a non-trig key only clears that sign and is
                    // not carried out.
                    if (display.isNegative() && !constant.isTrig()) {
                        display.clearNegative();
                        if (controller != null) {
                            controller.clearInput();
                        }
                    } else {
                        // Precision 1 or 2 routes the key to handleOperator; otherwise
                        // handleOperation runs, and its failure also clears the displayed value.
                        if (display.getPrecision() == 1 || display.getPrecision() == 2) {
                            try {
                                handleOperator(constant);
                            } catch (CalcException e) {
                                setError(e.getError());
                            }
                            if (controller != null) {
                                controller.clearInput();
                            }
                        } else {
                            try {
                                handleOperation(constant);
                            } catch (CalcException e) {
                                setError(e.getError());
                                display.setValue((CalcValue) null);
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

    public abstract void displayResult(Polynomial value, InputMode2 format, DisplayFormat notation, boolean local);
    public abstract void pasteValue(CalcValue value, boolean local);
    protected abstract void handleOperation(Operator constant);
    public abstract void setNumberFormat(InputMode2 number, DisplayFormat fse);
    public abstract boolean applySiPrefix(int index);
    /**
     * isExpressionMode compares this to EXPRESSION, and changeMode compares it to the requested
     * mode.
     */
    public abstract InputMode getInputMode();
    public abstract void convertAngle(AngleUnit oldMode, AngleUnit newMode);
    public abstract void setBase(Operator constant);
    protected abstract void handleOperator(Operator constant);
    protected abstract void handleOther(Operator constant);
    /**
     * May return null; finishEntry, getDisplayText and getExpressionText check for that.
     */
    public abstract Polynomial getCurrentResult();
    public abstract Polynomial getLastValue();

    public abstract void refreshResult();
    public abstract boolean isEditing();

    protected abstract void redisplay();
    public abstract void switchToDms();
}
