/*
 * Runs a classic keypad calculator. handleOperation sends each Operator by group either to editing
 * methods or to stack methods. Editing methods change the display's edit text, exponent text and
 * fraction state. Stack methods work on state's mixed list of values and operators, whose item 0
 * the code treats as the top. commitInput runs before most stack work so the shown number sits as
 * the top value; applyBinaryOp, closeBracket and evaluate then fold value-operator-value triples
 * through reduceStack and math.evaluateBinary. Results return to the display through
 * displayResult, refreshDisplay or refreshResult, which set the result-displayed flag that makes
 * the next digit start a fresh entry.
 */
package android_os;

import java.math.BigDecimal;
import java.util.LinkedList;

/**
 * Fraction entry is tracked by display.getFractionState(): 0 for a plain number, 1 while the
 * numerator buffer is edited, 2 while the divisor buffer is edited, as toMixedOrFraction and
 * backspace move between them.
 */
public class ClassicCalculator
  extends Calculator
{
  public ClassicCalculator()
  {
    setFlag(true);
  }
  
  @Override
  public InputMode getInputMode()
  {
    return InputMode.CLASSIC;
  }
  
  /**
   * Puts the display back to a plain decimal number, turning an element list such as a fraction
   * back into kind NUMBER; redisplay calls it after resetting the stack.
   */
  protected void resetToDecimal()
  {
    this.display.setNumberFormat(InputMode2.DECIMAL);
    if (this.display.getValue().getKind() != CalcValue.Kind.NUMBER) {
      this.display.getValue().setKind(CalcValue.Kind.NUMBER);
    }
  }
  
  /**
   * True only while typing DMS text that already holds the doubled marker appendDegreeSymbol adds
   * last; appendChar and appendDecimalPoint then refuse input, so nothing follows the final field.
   */
  public boolean hasDmsSeconds()
  {
    return (!this.display.isResultDisplayed()) && (this.display.getNumberFormat() == InputMode2.DMS) && (this.display.getEditText().indexOf("\u00b4\u00b4") != -1);
  }
  
  /**
   * Reports editing unconditionally, whatever the result-displayed flag says.
   */
  @Override
  public boolean isEditing()
  {
    return true;
  }
  
  /**
   * Undoes one step of input. On a shown result it first starts an empty entry and drops the
   * result value from the stack top. It then removes the newest part: an SI prefix or empty
   * exponent ends exponent entry, a "0" divisor or numerator steps back one fraction state, and
   * otherwise one character is deleted.
   */
  public void backspace()
  {
    if (this.display.isResultDisplayed())
    {
      this.display.resetValue(currentBase());
      this.display.setNumberFormat(InputMode2.DECIMAL);
      // Only a value is popped; with an operator on top the stack is left alone so the pending
      // operation survives.
      if ((!this.state.isStackEmpty()) && (this.state.topIsValue())) {
        this.state.popValue();
      }
      this.display.setResultDisplayed(false);
    }
    // An SI prefix is kept as letters in the exponent text, so it is removed whole rather than one
    // character at a time.
    if ((this.display.isExponentEntry()) && (Messages.startsWithLetter(this.display.getExponentText().toString())))
    {
      this.display.getExponentText().setLength(0);
      this.display.setExponentEntry(false);
    }
    else if ((this.display.isExponentEntry()) && (this.display.getExponentText().length() == 0))
    {
      this.display.setExponentEntry(false);
    }
    else if ((this.display.getFractionState() == 2) && (this.display.getEditText().toString().equals("0")))
    {
      // Divisor text is only "0": a mixed number (single named element) returns to its numerator
      // with empty text and state 1, while a plain fraction collapses to a decimal number rebuilt
      // from its numerator digits, e.g. 3/0 back to 3 in state 0.
      CalcValue current = this.display.getValue();
      if (current.isSingleNamedElement())
      {
        this.display.getEditText().setLength(0);
        this.display.setFractionState(1);
      }
      else
      {
        String text = ((CalcValue.Term)current.getElements().get(0)).value.getMantissa().toString();
        CalcValue val = new CalcValue(CalcValue.Kind.NUMBER);
        val.getNumber().getMantissa().append(text);
        val.getNumber().setBase(Radix.DEC);
        this.display.setNumberFormat(InputMode2.DECIMAL);
        this.display.setValue(val);
        this.display.setFractionState(0);
      }
    }
    else if ((this.display.getFractionState() == 1) && (this.display.getEditText().toString().equals("0")))
    {
      // Numerator text is only "0": a mixed number falls back to a plain number made from its
      // whole-part prefix, e.g. whole part 2 with numerator 0 back to 2, and a plain fraction
      // becomes 0.
      CalcValue current = this.display.getValue();
      String text;
      if (current.isSingleNamedElement()) {
        text = ((CalcValue.Term)current.getElements().get(0)).prefix.toString();
      } else {
        text = "0";
      }
      CalcValue val = new CalcValue(CalcValue.Kind.NUMBER);
      val.getNumber().getMantissa().append(text);
      val.getNumber().setBase(Radix.DEC);
      this.display.setFractionState(0);
      this.display.setNumberFormat(InputMode2.DECIMAL);
      this.display.setValue(val);
    }
    else
    {
      StringBuffer buffer;
      if (this.display.isExponentEntry()) {
        buffer = this.display.getExponentText();
      } else {
        buffer = this.display.getEditText();
      }
      int length = buffer.length();
      if (length > 0) {
        buffer.delete(length - 1, length);
      }
      // A lone minus left behind is removed and an emptied mantissa refilled with "0", so "-5"
      // becomes "0" in one press. An emptied exponent stays empty, so the next press takes the
      // empty-exponent branch and leaves exponent entry.
      if ((buffer.length() == 1) && (buffer.charAt(0) == '-')) {
        buffer.setLength(0);
      }
      if ((!this.display.isExponentEntry()) && (buffer.length() == 0)) {
        buffer.append("0");
      }
    }
    if (this.controller != null) {
      this.controller.refresh();
    }
  }
  
  /**
   * Cycles the view of a shown numeric result and does nothing while typing. An integer goes to
   * EXPRESSION. A non-integer steps EXPRESSION to MIXED_NUMBER when above 1, MIXED_NUMBER to DMS,
   * and any other mode to EXPRESSION: 2.5 runs EXPRESSION, MIXED_NUMBER, DMS, EXPRESSION, while
   * 0.5 stays on EXPRESSION.
   */
  public void toggleDisplayMode()
  {
    if (!this.display.isResultDisplayed()) {
      return;
    }
    commitInput();
    InputMode2 currentMode = this.display.getNumberFormat();
    Polynomial value = this.state.peekValue();
    // The cycle is only defined for a purely numeric top value, which Preconditions.check enforces
    // after the commit.
    Preconditions.check(value.isNumeric());
    InputMode2 nextMode;
    if (this.math.getConstants().isInteger(value.getConstant())) {
      nextMode = InputMode2.EXPRESSION;
    } else {
      boolean greaterThanOne = value.getConstant().compareTo(BigDecimal.ONE) > 0;
      if ((currentMode == InputMode2.EXPRESSION) && (greaterThanOne)) {
        nextMode = InputMode2.MIXED_NUMBER;
      } else if (currentMode == InputMode2.MIXED_NUMBER) {
        nextMode = InputMode2.DMS;
      } else {
        nextMode = InputMode2.EXPRESSION;
      }
    }
    // Both fraction views go through toMixedOrFraction, which converts the shown value here unless
    // that value is zero, in which case it opens fraction entry instead.
    if ((nextMode == InputMode2.EXPRESSION) || (nextMode == InputMode2.MIXED_NUMBER)) {
      toMixedOrFraction(nextMode == InputMode2.MIXED_NUMBER);
    } else if (nextMode == InputMode2.DMS) {
      switchToDms();
    } else {
      displayResult(value, false);
    }
  }
  
  /**
   * Applies a new notation and/or number format to the committed value; a null argument keeps the
   * current setting. A CalcException while redrawing leaves an error with no display value, and
   * controller input is cleared in both outcomes.
   */
  @Override
  public void setNumberFormat(InputMode2 modeAngle, DisplayFormat newFse)
  {
    try
    {
      commitInput();
      if (newFse != null) {
        this.display.setNotation(newFse);
      }
      if (modeAngle != null) {
        this.display.setNumberFormat(modeAngle);
      }
      this.display.setResultDisplayed(true);
      this.display.setExponentEntry(false);
      refreshResult();
    }
    catch (CalcException ex)
    {
      setError(ex.getError());
      this.display.setValue(null);
    }
    if (this.controller != null) {
      this.controller.clearInput();
    }
  }
  
  /**
   * Full clear: the stack becomes a single zero value, the placeholder that hasSingleOperand
   * detects, so a following bracket is not multiplied by it and negate edits the entry instead of
   * negating a result.
   */
  @Override
  protected void redisplay()
  {
    this.state.clearStack();
    this.state.pushDecimal(BigDecimal.ZERO);
    clearStack();
    refreshDisplayDecimal();
    this.display.clearError();
    this.display.setResultDisplayed(true);
    this.display.clearOperator();
    resetToDecimal();
    updateDisplay();
  }
  
  /**
   * Both cursor moves are no-ops here; handleCoreOp still routes CHAR_LEFT and CHAR_RIGHT to them.
   */
  public void moveCharLeft() {}
  
  public void moveCharRight() {}
  
  /**
   * Adds one digit to the active buffer and returns whether it was taken. A shown result is first
   * replaced by an empty decimal entry. Numeric exponent digits go to the exponent text and all
   * others to the edit text; false means nothing changed.
   */
  public boolean appendChar(char ch)
  {
    if (hasDmsSeconds()) {
      return false;
    }
    if (this.display.isResultDisplayed())
    {
      this.display.resetValue(currentBase());
      this.display.setResultDisplayed(false);
      this.display.setNumberFormat(InputMode2.DECIMAL);
    }
    // An exponent holding an SI prefix starts with a letter, so a digit typed after it falls to
    // the mantissa branch.
    if ((this.display.isExponentEntry()) && (!Messages.startsWithLetter(this.display.getExponentText().toString())))
    {
      // Exponent digits are accepted only when the button layout for the current display mode is
      // compact.
      if (!ButtonLayout.forDevice(this.settings.getDisplayMode()).isCompact()) {
        return false;
      }
      // At the digit limit the oldest exponent digit after any sign is dropped so the new one
      // shifts in: "-12" then 3 gives "-23".
      if (this.display.reachesDigitLimitAlt(currentBase(), false))
      {
        int index = 0;
        if (this.display.getExponentText().charAt(0) == '-') {
          index = 1;
        }
        this.display.getExponentText().delete(index, index + 1);
      }
      Preconditions.check(this.display.getExponentText() != null);
      this.display.getExponentText().append(ch);
    }
    else
    {
      if (this.display.isEditFull(currentBase(), false)) {
        return false;
      }
      StringBuffer buffer = this.display.getEditText();
      // A lone "0" or "-0" loses its zero so the digit replaces it: "-0" then 7 gives "-7", not
      // "-07".
      if ((buffer.toString().equals("0")) || (buffer.toString().equals('-' + "0"))) {
        buffer.setLength(buffer.length() - 1);
      }
      buffer.append(ch);
    }
    if (this.controller != null) {
      this.controller.refresh();
    }
    return true;
  }
  
  /**
   * Stores the prefix text from Messages.prefixForExponent as the exponent text. It takes effect
   * only on a plain number outside DMS, yet the method returns true in every case, applied or not.
   */
  @Override
  public boolean applySiPrefix(int digit)
  {
    String text = Messages.prefixForExponent(digit);
    if (this.display.isResultDisplayed())
    {
      this.display.resetValue(currentBase());
      this.display.setResultDisplayed(false);
      this.display.setNumberFormat(InputMode2.DECIMAL);
    }
    if ((this.display.getFractionState() == 0) && (this.display.getNumberFormat() != InputMode2.DMS))
    {
      this.display.setExponentEntry(true);
      this.display.getExponentText().setLength(0);
      this.display.getExponentText().append(text);
      CalcValue element = this.display.getValue();
      Preconditions.check(element.getKind() == CalcValue.Kind.NUMBER);
      // A prefix with no mantissa typed means one unit of that prefix, so the mantissa becomes
      // "1".
      if (element.getNumber().getMantissa().length() == 0) {
        element.getNumber().getMantissa().append("1");
      }
      if (this.controller != null)
      {
        this.controller.refresh();
        this.controller.clearInput();
      }
    }
    return true;
  }
  
  /**
   * Adds a point to the mantissa at most once and returns true only when it did, so a second press
   * returns false. A typed EXPRESSION (fraction) entry ignores the key, and DMS text past its last
   * field refuses it.
   */
  public boolean appendDecimalPoint()
  {
    if ((this.display.isResultDisplayed()) || (this.display.getNumberFormat() != InputMode2.EXPRESSION))
    {
      if (hasDmsSeconds()) {
        return false;
      }
      if (this.display.isResultDisplayed())
      {
        this.display.resetValue(currentBase());
        this.display.setResultDisplayed(false);
        this.display.setNumberFormat(InputMode2.DECIMAL);
      }
      if (this.controller != null) {
        this.controller.refresh();
      }
      if (!this.display.hasDecimalPoint())
      {
        CalcValue element = this.display.getValue();
        Preconditions.check(element.getKind() == CalcValue.Kind.NUMBER);
        element.getNumber().getMantissa().append('.');
        return true;
      }
    }
    return false;
  }
  
  /**
   * Changes sign of either the shown result or the number being typed. A shown result other than
   * the zero placeholder is replaced on the stack by its negation: a constant directly, or the
   * coefficient of its single term. Otherwise the sign of the active buffer is flipped through
   * NumberFormatter.negateInBase.
   */
  public void negate()
  {
    if ((this.display.isResultDisplayed()) && (!hasSingleOperand(false)))
    {
      commitInput();
      Polynomial value = getCurrentResult();
      Polynomial result;
      if (value.isNumeric())
      {
        result = new Polynomial(value.getConstant().negate());
      }
      else
      {
        // A non-numeric result must have exactly one term; only that term's coefficient changes
        // sign, on the Polynomial built from value.
        Preconditions.check(value.getTerms().size() == 1);
        result = new Polynomial(value);
        Polynomial.Term elem = (Polynomial.Term)result.getTerms().get(0);
        elem.coefficient = elem.coefficient.negate();
      }
      this.state.setTopValue(result);
      refreshDisplay(false);
      return;
    }
    if (this.display.isResultDisplayed())
    {
      this.display.resetValue(currentBase());
      this.display.setResultDisplayed(false);
      this.display.setNumberFormat(InputMode2.DECIMAL);
    }
    // An SI prefix cannot take a sign, so with one present the key signs the mantissa instead.
    if ((this.display.isExponentEntry()) && (!Messages.startsWithLetter(this.display.getExponentText().toString())))
    {
      if (ButtonLayout.forDevice(this.settings.getDisplayMode()).isCompact()) {
        NumberFormatter.getInstance().negateInBase(currentBase(), this.display.getExponentText());
      }
      if (this.controller != null) {
        this.controller.refresh();
      }
    }
    else
    {
      CalcValue element = this.display.getValue();
      StringBuffer buffer;
      // For a fraction or mixed number the sign goes on the whole-part prefix when there is one,
      // otherwise on the numerator.
      if (element.getKind() == CalcValue.Kind.NUMBER)
      {
        buffer = element.getNumber().getMantissa();
      }
      else
      {
        CalcValue.Term term = (CalcValue.Term)element.getElements().get(0);
        if (term.prefix != null) {
          buffer = term.prefix;
        } else {
          buffer = term.value.getMantissa();
        }
      }
      // An empty buffer becomes "0" first so negateInBase has a digit to work on.
      if (buffer.length() == 0) {
        buffer.append('0');
      }
      NumberFormatter.getInstance().negateInBase(currentBase(), buffer);
      if (this.controller != null) {
        this.controller.redo();
      }
    }
  }
  
  /**
   * Opens an empty numeric exponent, only on a plain decimal number (fraction state 0, DECIMAL
   * format) with no numeric exponent already open; an SI prefix being entered is discarded for it.
   */
  public void appendExponent()
  {
    if (this.display.isResultDisplayed())
    {
      this.display.resetValue(currentBase());
      this.display.setResultDisplayed(false);
      this.display.setNumberFormat(InputMode2.DECIMAL);
    }
    if (((!this.display.isExponentEntry()) || (Messages.startsWithLetter(this.display.getExponentText().toString()))) && (this.display.getFractionState() == 0) && (this.display.getNumberFormat() == InputMode2.DECIMAL))
    {
      this.display.setExponentEntry(true);
      this.display.getExponentText().setLength(0);
      CalcValue element = this.display.getValue();
      Preconditions.check(element.getKind() == CalcValue.Kind.NUMBER);
      // No mantissa yet means 1 times the power, so the exponent key then 3 reads as 1E3.
      if (element.getNumber().getMantissa().length() == 0) {
        element.getNumber().getMantissa().append("1");
      }
      if (this.controller != null) {
        this.controller.refresh();
      }
    }
  }
  
  /**
   * Opens a bracket level. A typed number goes onto the stack first, replacing a top value. A
   * value then on top is joined to the bracket with MULTIPLICATION, unless it is the zero
   * placeholder, which multiplyImplicit pops. The brace is pushed with a zero inside it as the
   * bracket's starting operand.
   */
  public void openBracket()
  {
    if (!this.display.isResultDisplayed()) {
      if ((this.state.stackSize() > 0) && (this.state.topIsValue())) {
        this.state.setTopValue(this.display.getNumberValue());
      } else {
        this.state.pushValue(this.display.getNumberValue());
      }
    }
    if ((!this.state.isStackEmpty()) && (this.state.topIsValue())) {
      multiplyImplicit(false);
    }
    this.state.pushOperator(Operator.OPENING_BRACE);
    this.state.pushDecimal(BigDecimal.ZERO);
    this.display.setOperator(Operator.OPENING_BRACE);
    refreshDisplayDecimal();
  }
  
  /**
   * Ignored when no opening brace is on the stack. Otherwise the typed value is committed and a
   * closing brace pushed; reduceStack with CLOSING_BRACE as minimum removes exactly one brace pair
   * and stops there.
   */
  public void closeBracket()
  {
    if (this.state.countOperator(Operator.OPENING_BRACE) <= 0) {
      return;
    }
    commitInput();
    this.state.pushOperator(Operator.CLOSING_BRACE);
    reduceStack(Operator.CLOSING_BRACE, false);
    this.display.setOperator(Operator.CLOSING_BRACE);
    refreshDisplayDecimal();
  }
  
  /**
   * Serves the fraction and mixed-number keys in two ways. When integerOnly holds it edits: a
   * plain number becomes an element term and the fraction state moves 0 to 1 or 2, or 1 to 2.
   * Otherwise the committed value is converted through math.toExactForm and shown in the chosen
   * view.
   */
  public void toMixedOrFraction(boolean mixed)
  {
    String currentText = null;
    if (this.display.getValue().getKind() == CalcValue.Kind.NUMBER) {
      currentText = this.display.getValue().getNumber().getMantissa().toString();
    }
    boolean integerOnly;
    // integerOnly picks the editing path when nothing is committed on top, when a typed plain
    // number has no point, or when the shown result is zero. An open exponent, a divisor in
    // progress or a DMS entry forces conversion whatever else holds.
    if ((this.state.isStackEmpty()) || (!this.state.topIsValue())) {
      integerOnly = true;
    } else if (!this.display.isResultDisplayed()) {
      integerOnly = currentText == null ? true : !currentText.contains(String.valueOf('.'));
    } else if (!this.state.peekValue().isZeroConstant()) {
      integerOnly = false;
    } else {
      integerOnly = true;
    }
    if (this.display.isExponentEntry()) {
      integerOnly = false;
    }
    if (this.display.getFractionState() == 2) {
      integerOnly = false;
    }
    if (this.display.getNumberFormat() == InputMode2.DMS) {
      integerOnly = false;
    }
    if (integerOnly)
    {
      if (this.display.isResultDisplayed())
      {
        this.display.resetValue(currentBase());
        this.display.setResultDisplayed(false);
      }
      CalcValue element = this.display.getValue();
      // A number already holding a whole-part term stays MIXED_NUMBER even on the fraction key.
      this.display.setNumberFormat((mixed) || (element.isSingleNamedElement()) ? InputMode2.MIXED_NUMBER : InputMode2.EXPRESSION);
      if (this.display.getFractionState() == 0)
      {
        Preconditions.check(element.getKind() == CalcValue.Kind.NUMBER);
        EditableNumber number = element.getNumber();
        // A zero number drops mixed and becomes the numerator in state 1. Otherwise mixed moves
        // the digits into the whole-part prefix and opens the numerator (3 becomes 3 and _/_ in
        // state 1), while fraction keeps them as numerator and opens the divisor (3 becomes 3/_ in
        // state 2).
        boolean integerOnlyNumber = number.isZero();
        if (integerOnlyNumber) {
          mixed = false;
        }
        element.setKind(CalcValue.Kind.ELEMENTS);
        CalcValue.Term term = new CalcValue.Term();
        if (mixed)
        {
          this.display.setFractionState(1);
          term.prefix = new StringBuffer();
          term.prefix.append(number.getMantissa());
          term.value = new EditableNumber();
          term.value.setBase(Radix.DEC);
        }
        else
        {
          this.display.setFractionState(integerOnlyNumber ? 1 : 2);
          term.value = number;
        }
        term.divisor = new EditableNumber();
        term.divisor.setBase(Radix.DEC);
        element.addElement(term);
      }
      else if (this.display.getFractionState() == 1)
      {
        Preconditions.check(element.getKind() == CalcValue.Kind.ELEMENTS);
        Preconditions.check(element.getElements().size() == 1);
        this.display.setFractionState(2);
      }
      StringBuffer buffer;
      if (this.display.getFractionState() == 1) {
        buffer = ((CalcValue.Term)element.getElements().get(0)).value.getMantissa();
      } else {
        buffer = ((CalcValue.Term)element.getElements().get(0)).divisor.getMantissa();
      }
      // The buffer now edited starts as "0", which backspace reads as the signal to step back a
      // fraction state.
      if (buffer.length() == 0) {
        buffer.append("0");
      }
      if (this.controller != null) {
        this.controller.refresh();
      }
    }
    else
    {
      // Conversion path: the entry ends and the display becomes a result view in the requested
      // format.
      commitInput();
      this.display.setEntryActive(false);
      this.display.setResultDisplayed(true);
      Polynomial value = getCurrentValue();
      this.display.setNumberFormat(mixed ? InputMode2.MIXED_NUMBER : InputMode2.EXPRESSION);
      if (value.isNumeric())
      {
        Polynomial converted = this.math.toExactForm(value, true);
        // For a mixed number, the original value is shown when toFraction yields no simple
        // fraction. Otherwise the converted value is shown.
        displayResult((mixed) && !(converted.isSimpleFraction()) ? value : converted, true);
      }
      else
      {
        // Symbolic values skip toExactForm and are only redrawn in the new format.
        refreshResult();
      }
    }
  }
  
  /**
   * Adds the committed top value to the main register, reading an empty register as 0, and keeps
   * the register's saved input and output formats rather than the current ones.
   */
  public void memoryAdd()
  {
    commitInput();
    Polynomial input = this.state.peekValue();
    EquationSnapshot entry = this.state.getMainRegister();
    Polynomial current = entry.expression;
    if (current == null) {
      current = new Polynomial(BigDecimal.ZERO);
    }
    Polynomial result = this.math.add(current, input);
    this.state.setMainRegister(result, entry.inputType, entry.outputType);
    refreshDisplay(false);
  }
  
  /**
   * Same as memoryAdd but stores register minus value: register 10 and value 4 leave 6.
   */
  public void memorySubtract()
  {
    commitInput();
    Polynomial input = this.state.peekValue();
    EquationSnapshot entry = this.state.getMainRegister();
    Polynomial current = entry.expression;
    if (current == null) {
      current = new Polynomial(BigDecimal.ZERO);
    }
    Polynomial result = this.math.subtract(current, input);
    this.state.setMainRegister(result, entry.inputType, entry.outputType);
    refreshDisplay(false);
  }
  
  /**
   * Overwrites the main register with the top value plus the current number format and notation,
   * which memoryRecall restores later.
   */
  public void memoryStore()
  {
    commitInput();
    Polynomial current = this.state.peekValue();
    this.state.setMainRegister(current, this.display.getNumberFormat(), getFseMode());
    refreshDisplay(false);
  }
  
  /**
   * Shows the main register, 0 when empty, in the number format it was stored with; displayResult
   * then makes it the stack's top value.
   */
  public void memoryRecall()
  {
    commitInput();
    EquationSnapshot entry = this.state.getMainRegister();
    Polynomial result = entry.expression;
    if (result == null) {
      result = new Polynomial(BigDecimal.ZERO);
    }
    this.display.setNumberFormat(entry.inputType);
    displayResult(result, false);
  }
  
  /**
   * Numbered counterpart of memoryStore: register index receives the value, number format and
   * notation.
   */
  public void storeToRegister(int index)
  {
    commitInput();
    Polynomial current = this.state.peekValue();
    this.state.setRegister(index, current, this.display.getNumberFormat(), getFseMode());
    refreshDisplay(false);
  }
  
  /**
   * No commitInput runs first, unlike memoryRecall; displayResult still replaces a top value or
   * pushes above an operator.
   */
  public void recallFromRegister(int index)
  {
    EquationSnapshot entry = this.state.getRegister(index);
    Polynomial result = entry.expression;
    if (result == null) {
      result = new Polynomial(BigDecimal.ZERO);
    }
    this.display.setNumberFormat(entry.inputType);
    displayResult(result, false);
  }
  
  /**
   * With a controller holding a value this hides the keypad; otherwise it calls clearMemorySlot
   * when getPrecision reports 2 and setMemorySlot(2) when it does not.
   */
  public void storeRegister()
  {
    if ((this.controller != null) && (this.controller.hasValue())) {
      this.controller.hideKeypad();
    } else if (this.display.getPrecision() == 2) {
      clearMemorySlot();
    } else {
      setMemorySlot(2);
    }
  }
  
  /**
   * Mirror of storeRegister for slot 1, except that with a controller value it commits and redraws
   * the result before showing the keypad.
   */
  public void recallRegister()
  {
    if ((this.controller != null) && (this.controller.hasValue()))
    {
      commitInput();
      refreshDisplay(false);
      this.controller.showKeypad();
    }
    else if (this.display.getPrecision() == 1)
    {
      clearMemorySlot();
    }
    else
    {
      setMemorySlot(1);
    }
  }
  
  /**
   * Appends the next DMS marker to the edit text, returning false once the final doubled marker is
   * present. The text is first padded with '0' so it ends in a digit: digits 12 and two presses
   * give 12, first marker, 0, second marker.
   */
  private boolean appendDegreeSymbol()
  {
    StringBuffer buffer = this.display.getEditText();
    if (buffer.indexOf("\u00b4\u00b4") != -1) {
      return false;
    }
    int length = buffer.length();
    if (length != 0)
    {
      int index = length - 1;
      if (!Character.isDigit(buffer.charAt(index))) {
        buffer.append('0');
      }
    }
    else
    {
      buffer.append('0');
    }
    // Markers are tested newest first, so the latest marker present decides which one comes next.
    buffer.append(buffer.indexOf("\u00b4") != -1 ? "\u00b4\u00b4" : buffer.indexOf("\u00b0") != -1 ? "\u00b4" : "\u00b0");
    return true;
  }
  
  /**
   * On a shown result, or a typed entry in a format other than DECIMAL or DMS, the committed value
   * is converted and shown as DMS. While typing a decimal or DMS number outside exponent entry it
   * appends the next marker instead, making the entry itself DMS text.
   */
  public void toDms()
  {
    if ((this.display.isResultDisplayed()) || ((this.display.getNumberFormat() != InputMode2.DECIMAL) && (this.display.getNumberFormat() != InputMode2.DMS)))
    {
      commitInput();
      this.display.setEntryActive(false);
      this.display.setResultDisplayed(true);
      this.display.setNumberFormat(InputMode2.DMS);
      refreshResult();
      return;
    }
    if (!this.display.isExponentEntry())
    {
      if (this.display.isResultDisplayed())
      {
        this.display.resetValue(currentBase());
        this.display.setResultDisplayed(false);
        this.display.setNumberFormat(InputMode2.DECIMAL);
      }
      appendDegreeSymbol();
      this.display.setNumberFormat(InputMode2.DMS);
      this.display.setExponentEntry(false);
      this.display.setEntryActive(false);
    }
  }
  
  /**
   * Reads the angle mode before and after onModeChanged and converts the value between those two
   * units, so the value follows the mode switch.
   */
  private Polynomial resolveAnswer(Polynomial response)
  {
    AngleUnit oldUnit = this.state.getAngleMode();
    onModeChanged();
    AngleUnit newUnit = this.state.getAngleMode();
    return this.math.convertAngle(response, oldUnit, newUnit);
  }
  
  /**
   * With an enabled controller the key goes to controller.onPause; otherwise the top value is
   * popped, converted across the mode change and pushed back as a finished result.
   */
  protected void convertToDrg()
  {
    if ((this.controller != null) && (this.controller.isControllerEnabled()))
    {
      this.controller.onPause();
    }
    else
    {
      commitInput();
      Polynomial value = resolveAnswer(this.state.popValue());
      this.state.pushValue(value);
      finishEntry(true);
      refreshDisplayDecimal();
    }
  }
  
  /**
   * Switches the angle mode to toUnit and converts the value; equal units leave both untouched.
   */
  protected Polynomial convertWithAngles(Polynomial value, AngleUnit fromUnit, AngleUnit toUnit)
  {
    if (fromUnit != toUnit)
    {
      onAngleUnitChanged(toUnit);
      value = this.math.convertAngle(value, fromUnit, toUnit);
    }
    return value;
  }
  
  /**
   * Converts the committed top value between the given units and shows it in decimal. A
   * CalcException becomes a shown error with no value, and controller input is cleared in both
   * outcomes.
   */
  @Override
  public void convertAngle(AngleUnit fromUnit, AngleUnit toUnit)
  {
    try
    {
      commitInput();
      Polynomial value = this.state.popValue();
      value = convertWithAngles(value, fromUnit, toUnit);
      this.state.pushValue(value);
      finishEntry(true);
      refreshDisplayDecimal();
    }
    catch (CalcException ex)
    {
      setError(ex.getError());
      this.display.setValue(null);
    }
    if (this.controller != null) {
      this.controller.clearInput();
    }
  }
  
  /**
   * Switches the radix and redraws the committed value in it, approximating it first for any base
   * other than decimal. If the redrawn value overflows in the new base, the previous radix is
   * restored and the display reconfigured, with the error still set.
   */
  @Override
  public void setBase(Operator operator)
  {
    Radix previousBase = this.state.getDecimalMode();
    Radix base = Radix.DEC;
    switch (operator)
    {
    case BASE_HEX: 
      base = Radix.HEX;
      break;
    case BASE_BIN: 
      base = Radix.BIN;
      break;
    case BASE_DEC: 
      base = Radix.DEC;
      break;
    case BASE_OCT: 
      base = Radix.OCT;
      break;
    default: 
      // Any operator other than the four base keys fails a precondition.
      Preconditions.fail("Chybn\u00fd p\u0159\u00edkaz pro zm\u011bnu soustavy.");
    }
    commitInput();
    this.state.setDecimalMode(base);
    configureDisplay();
    this.display.setEntryActive(false);
    this.display.setResultDisplayed(true);
    this.display.setExponentEntry(false);
    this.display.setNumberFormat(InputMode2.EXPRESSION);
    if (this.controller != null) {
      this.controller.update();
    }
    updateDisplay();
    if (base != Radix.DEC)
    {
      Polynomial value = getCurrentValue();
      value = this.math.approximate(value);
      displayResult(value, true);
    }
    refreshResult();
    this.display.checkOverflow(currentBase());
    if (this.display.hasError())
    {
      this.state.setDecimalMode(previousBase);
      configureDisplay();
      if (this.controller != null) {
        this.controller.update();
      }
      updateDisplay();
    }
  }
  
  /**
   * Shows the committed value as DMS whatever the entry state, ending any exponent or active
   * entry.
   */
  @Override
  public void switchToDms()
  {
    commitInput();
    this.display.setResultDisplayed(true);
    this.display.setExponentEntry(false);
    this.display.setEntryActive(false);
    this.display.setNumberFormat(InputMode2.DMS);
    refreshResult();
  }
  
  /**
   * When the controller reports unsaved changes the key saves them; otherwise it commits and steps
   * to the next notation via cycleNotation.
   */
  public void toggleFse()
  {
    if ((this.controller != null) && (this.controller.isControllerDirty()))
    {
      this.controller.save();
    }
    else
    {
      commitInput();
      this.display.cycleNotation();
      this.display.setResultDisplayed(true);
      this.display.setExponentEntry(false);
      refreshResult();
    }
  }
  
  /**
   * Requires a controller: the converted number comes from controller.getValue, and a null result
   * leaves the shown value as it was, only ending entry.
   */
  public void convertUnits()
  {
    commitInput();
    BigDecimal result = this.controller.getValue();
    if (result != null) {
      displayResult(new Polynomial(result), true);
    }
    this.display.setEntryActive(false);
  }
  
  /**
   * Returns the first value found walking the entry list in order. Meeting an opening brace first
   * yields 0, as does an empty list, so inside a fresh bracket the current value reads as zero.
   */
  public Polynomial getCurrentValue()
  {
    LinkedList<MixedValueList.Entry> entries = this.state.getStack().getEntries();
    int size = entries.size();
    for (int index = 0; index < size; index++)
    {
      MixedValueList.Entry element = entries.get(index);
      if (element.isQuantity()) {
        return element.getQuantity();
      }
      if ((!element.isQuantity()) && (element.getUnit() == Operator.OPENING_BRACE)) {
        return new Polynomial(BigDecimal.ZERO);
      }
    }
    return new Polynomial(BigDecimal.ZERO);
  }
  
  /**
   * Shown result: a Polynomial built from the stack value; while typing: the display's parsed
   * number.
   */
  @Override
  public Polynomial getCurrentResult()
  {
    return this.display.isResultDisplayed() ? new Polynomial(getCurrentValue()) : new Polynomial(this.display.getNumberValue());
  }
  
  /**
   * An empty plain number counts as 0 instead of being parsed.
   */
  @Override
  public Polynomial getLastValue()
  {
    return this.display.getValue().getKind() == CalcValue.Kind.NUMBER && this.display.getValue().getNumber().isEmpty() ? new Polynomial(BigDecimal.ZERO) : this.display.getNumberValue();
  }
  
  /**
   * Redraws the stack value only in result view with no error and a non-empty stack; otherwise it
   * returns at once, so typed text is not overwritten.
   */
  @Override
  public void refreshResult()
  {
    if ((!this.display.isResultDisplayed()) || (this.display.hasError()) || (this.state.isStackEmpty())) {
      return;
    }
    Polynomial value = getCurrentValue();
    if (value != null) {
      try
      {
        value = this.math.roundTerms(value);
        this.display.formatValue(value, currentBase(), getFseMode());
      }
      catch (CalcException ex)
      {
        setError(ex.getError());
      }
    } else {
      this.display.setValue(null);
    }
  }
  
  /**
   * Shows value as the current result and makes it the stack top, pushing when an operator is on
   * top. The error is cleared before formatting; values with allNegativeTerms are rejected as
   * PARAMETERS_OUT_OF_RANGE without touching the stack. In every outcome the display ends in
   * result view with exponent, entry, negative and fraction state reset.
   */
  @Override
  public void displayResult(Polynomial value, InputMode2 newMode, DisplayFormat newFormat, boolean accepted)
  {
    if (this.display.getValue().getKind() == CalcValue.Kind.NUMBER) {
      if (this.display.getValue().getNumber().getBase() == null) {
        this.display.getValue().getNumber().setBase(currentBase());
      }
    }
    Radix oldbase = currentBase();
    // A null format keeps the current notation from getFseMode.
    if (newFormat == null) {
      newFormat = getFseMode();
    }
    setError(ErrorCode.NO_ERROR);
    this.display.resetValue(oldbase);
    if (value.allNegativeTerms())
    {
      setError(ErrorCode.PARAMETERS_OUT_OF_RANGE);
    }
    else
    {
      try
      {
        value = this.math.roundTerms(value);
        if (newMode != null) {
          this.display.setNumberFormat(newMode);
        }
        this.display.formatValue(value, oldbase, newFormat);
        if ((this.state.isStackEmpty()) || (!this.state.topIsValue())) {
          this.state.pushValue(value);
        } else {
          this.state.setTopValue(value);
        }
      }
      catch (CalcException ex)
      {
        setError(ex.getError());
      }
    }
    this.display.setResultDisplayed(true);
    this.display.setExponentEntry(false);
    this.display.setEntryActive(false);
    this.display.clearNegative();
    this.display.resetFractionState();
    if (this.controller != null) {
      this.controller.clearInput();
    }
  }
  
  /**
   * Only NUMBER and ELEMENTS values are accepted; NumberFormatter.toValue converts them before
   * they are shown as a result.
   */
  @Override
  public void pasteValue(CalcValue value, boolean accepted)
  {
    if ((value.getKind() != CalcValue.Kind.NUMBER) && (value.getKind() != CalcValue.Kind.ELEMENTS)) {
      setError(ErrorCode.PARAMETERS_OUT_OF_RANGE);
    } else {
      displayResult(NumberFormatter.getInstance().toValue(value), accepted);
    }
  }
  
  /**
   * Makes the stack top a value equal to what the display shows. With a result shown and a value
   * on top nothing changes. Otherwise the display value replaces a top value or is pushed above an
   * operator, and the final check asserts the invariant the stack code relies on.
   */
  private void commitInput()
  {
    // A typed number without a recorded base takes the current one before it is read.
    if ((this.display.getValue().getKind() == CalcValue.Kind.NUMBER) && 
      (this.display.getValue().getNumber().getBase() == null)) {
      this.display.getValue().getNumber().setBase(currentBase());
    }
    if ((!this.display.isResultDisplayed()) || (this.state.stackSize() <= 0) || (!this.state.topIsValue()))
    {
      Polynomial value = getCurrentResult();
      if ((this.state.stackSize() > 0) && (this.state.getItem(0).isQuantity())) {
        this.state.popValue();
      }
      this.state.pushValue(value);
      Preconditions.check(this.state.topIsValue());
    }
  }
  
  /**
   * True when the only operand is the zero placeholder: either the whole stack is one zero value,
   * as redisplay leaves it, or a zero value sits directly on an opening brace, as openBracket
   * leaves it.
   */
  protected boolean hasSingleOperand(boolean preserve)
  {
    int depth = this.state.stackSize();
    if ((depth == 1) && (this.state.topIsValue()) && (this.state.peekValue().isZeroConstant())) {
      return true;
    }
    if (depth > 1)
    {
      MixedValueList.Entry topOperand = this.state.getItem(0);
      MixedValueList.Entry topOperator = this.state.getItem(1);
      if ((!topOperator.isQuantity()) && (topOperator.getUnit() == Operator.OPENING_BRACE) && (topOperand.isQuantity()) && (topOperand.getQuantity().isZeroConstant())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Joins a top value to what follows with MULTIPLICATION, except that the zero placeholder is
   * popped instead, so a bracket opened after a clear is not multiplied by zero.
   */
  protected void multiplyImplicit(boolean preserve)
  {
    if (!this.display.isResultDisplayed()) {
      commitInput();
    }
    if ((this.state.isStackEmpty()) || (!this.state.topIsValue())) {
      return;
    }
    if (!hasSingleOperand(preserve)) {
      applyBinaryOp(Operator.MULTIPLICATION);
    } else {
      this.state.popValue();
    }
  }
  
  /**
   * Formats the stack value and switches to result view, clearing exponent, entry, negative and
   * fraction state; preserve also resets the number format to DECIMAL.
   */
  protected void refreshDisplay(boolean preserve)
  {
    Polynomial value = getCurrentValue();
    this.display.setResultDisplayed(true);
    this.display.setExponentEntry(false);
    this.display.setEntryActive(false);
    this.display.clearNegative();
    this.display.resetFractionState();
    if (preserve) {
      this.display.setNumberFormat(InputMode2.DECIMAL);
    }
    if (value != null) {
      this.display.formatValue(value, currentBase(), getFseMode());
    }
  }
  
  protected void refreshDisplayDecimal()
  {
    refreshDisplay(true);
  }
  
  /**
   * Closes each open bracket in turn: every pushed closing brace lets reduceStack remove one brace
   * pair and keep folding with EMPTY as minimum.
   */
  private void closeAllBrackets(boolean preserve)
  {
    int num = this.state.countOperator(Operator.OPENING_BRACE);
    for (int i = 0; i < num; i++)
    {
      this.state.pushOperator(Operator.CLOSING_BRACE);
      reduceStack(Operator.EMPTY, preserve);
    }
  }
  
  /**
   * Folds the stack from the top while it holds more than two items. Each pass either removes a
   * brace pair around a single value or evaluates value, operator, value, with an operator
   * possibly waiting above them. Folding stops at an opening brace on top, at any other item
   * pattern, or at an operator below minOperator in precedence.
   */
  private void reduceStack(Operator minOperator, boolean preserve)
  {
    while (this.state.stackSize() > 2)
    {
      MixedValueList.Entry operandA = this.state.getItem(0);
      int stackOffset = 0;
      if (!operandA.isQuantity())
      {
        if (operandA.getUnit() == Operator.OPENING_BRACE) {
          break;
        }
        // A closing brace with a lone value between it and an opening brace drops both braces: top
        // first, ), 5, (, ×, 4 becomes 5, ×, 4. With CLOSING_BRACE as minimum only this one pair
        // closes.
        if (operandA.getUnit() == Operator.CLOSING_BRACE)
        {
          this.state.popOperator();
          this.state.pushOperator(Operator.CLOSING_BRACE);
          operandA = this.state.getItem(2);
          if ((!operandA.isQuantity()) && (operandA.getUnit() == Operator.OPENING_BRACE))
          {
            Preconditions.check(this.state.getItem(1).isQuantity());
            this.state.popOperator();
            Polynomial lastValue = this.state.popValue();
            this.state.popOperator();
            this.state.pushValue(lastValue);
            if (minOperator == Operator.CLOSING_BRACE) {
              break;
            }
            continue;
          }
        }
        // an operator lies on top; the operation to reduce sits below it
        stackOffset = 1;
      }
      // With an operator waiting on top the triple sits one item lower, so four items are needed.
      if (this.state.stackSize() < stackOffset + 3) {
        break;
      }
      // operandA is the top value and operandB the deeper, earlier-pushed one; evaluateBinary
      // receives operandB first.
      operandA = this.state.getItem(stackOffset + 0);
      MixedValueList.Entry operator = this.state.getItem(stackOffset + 1);
      MixedValueList.Entry operandB = this.state.getItem(stackOffset + 2);
      if ((!operandA.isQuantity()) || (operator.isQuantity()) || (!operandB.isQuantity())) {
        break;
      }
      // When state.isInverse() holds, the final triple's operator and top operand are recorded
      // once, before evaluation, so evaluate can later repeat the operation through
      // applyConstantOperation.
      if ((stackOffset == 0) && (this.state.stackSize() == 3) && (this.state.isInverse()) && (minOperator.getPrecedence() <= operator.getUnit().getPrecedence()))
      {
        Preconditions.check(this.state.getPendingOperator() == null);
        Preconditions.check(this.state.getLastResult() == null);
        this.state.setPendingOperator(operator.getUnit());
        this.state.setLastResult(operandA.getQuantity());
      }
      if (operator.getUnit().getPrecedence() < minOperator.getPrecedence()) {
        break;
      }
      // Percent handling applies only to the last triple of a fold, when three items remain and
      // preserve is set.
      boolean applyPercent = (this.state.stackSize() == 3) && (preserve);
      AngleUnit unit = this.state.getAngleMode();
      Polynomial result = this.math.evaluateBinary(operator.getUnit(), operandB.getQuantity(), operandA.getQuantity(), applyPercent, unit);
      MixedValueList.Entry first = null;
      // A waiting operator is lifted off, the triple replaced by its result, and the operator put
      // back on top.
      if (stackOffset == 1) {
        first = this.state.popItem();
      }
      this.state.popValue();
      this.state.popOperator();
      this.state.popValue();
      this.state.pushValue(result);
      if (stackOffset == 1) {
        this.state.pushItem(first);
      }
    }
    // No closing brace may remain on return, so each pushed closing brace must have met its pair.
    Preconditions.check(this.state.countOperator(Operator.CLOSING_BRACE) == 0);
  }
  
  /**
   * Repeats the recorded operation: the single stack value is the left operand and the recorded
   * last result the right, so recorded × with 3 and a new value 5 evaluates × of 5 and 3.
   */
  private void applyConstantOperation()
  {
    Preconditions.check(this.state.stackSize() == 1);
    Preconditions.check(this.state.topIsValue());
    Polynomial parameter = this.state.popValue();
    AngleUnit unit = this.state.getAngleMode();
    Polynomial result = this.math.evaluateBinary(this.state.getPendingOperator(), parameter, this.state.getLastResult(), false, unit);
    this.state.pushValue(result);
  }
  
  /**
   * Handles = and %. With a recorded operation in inverse state it repeats it on the lone value.
   * Otherwise a single value with preserve becomes a percentage via toPercent; any other stack is
   * folded, open brackets are closed and folded in, and the result is shown in decimal.
   */
  public void evaluate(boolean preserve)
  {
    commitInput();
    boolean completed = (this.state.isInverse()) && (this.state.getPendingOperator() != null);
    if (completed)
    {
      Preconditions.check(this.state.stackSize() == 1);
      applyConstantOperation();
      refreshDisplayDecimal();
    }
    else
    {
      if ((this.state.stackSize() == 1) && (preserve))
      {
        if (this.state.getItem(0).isQuantity())
        {
          Polynomial value = toPercent(this.state.popValue());
          this.state.pushValue(value);
        }
      }
      else
      {
        // Folding runs before brackets close, so inner work stops at the innermost opening brace
        // and closeAllBrackets then removes each pair and folds onward.
        reduceStack(Operator.EMPTY, preserve);
        this.display.setResultDisplayed(true);
        closeAllBrackets(preserve);
      }
      this.display.setNumberFormat(InputMode2.DECIMAL);
      refreshDisplayDecimal();
    }
    // finishEntry(false) runs only on the folding path; the repeated-operation path skips it.
    if (!completed) {
      finishEntry(false);
    }
    this.display.clearOperator();
  }
  
  /**
   * A zero-argument function replaces the committed top value with math.evaluateNullary's result
   * rather than combining with it.
   */
  public void applyFunction(Operator opcode)
  {
    commitInput();
    this.state.popValue();
    Polynomial result = this.math.evaluateNullary(opcode);
    this.state.pushValue(result);
    finishEntry(true);
    refreshDisplayDecimal();
  }
  
  /**
   * Applies a one-argument function to the committed top value; when display.isNegative() holds,
   * toInverseKey swaps the opcode first. TO_DRG goes to convertToDrg, TO_DEG, TO_RAD and TO_GRAD
   * convert from the current angle mode and switch to the target unit, and others go to
   * math.evaluateUnary with the current unit.
   */
  public void applyUnaryFunction(Operator opcode)
  {
    if (this.display.isNegative()) {
      opcode = toInverseKey(opcode);
    }
    if (opcode == Operator.TO_DRG)
    {
      convertToDrg();
      return;
    }
    commitInput();
    Polynomial param = this.state.popValue();
    Polynomial result;
    if ((opcode == Operator.TO_DEG) || (opcode == Operator.TO_RAD) || (opcode == Operator.TO_GRAD))
    {
      AngleUnit currentUnit = this.state.getAngleMode();
      AngleUnit targetUnit = opcode == Operator.TO_DEG ? AngleUnit.DEG : opcode == Operator.TO_RAD ? AngleUnit.RAD : AngleUnit.GRAD;
      result = convertWithAngles(param, currentUnit, targetUnit);
    }
    else
    {
      AngleUnit unit = this.state.getAngleMode();
      result = this.math.evaluateUnary(opcode, param, unit);
    }
    this.state.pushValue(result);
    finishEntry(true);
    refreshDisplayDecimal();
  }
  
  /**
   * Places a binary operator. Minus in an empty exponent signs it instead. A key pressed on a
   * waiting operator replaces it; the same key on a two-item stack toggles state.isInverse. After
   * a value, waiting operators of equal or higher precedence in the current bracket fold first,
   * then the new one is pushed. On an empty stack or right after an opening brace the value is
   * committed first.
   */
  public void applyBinaryOp(Operator operator)
  {
    if ((operator == Operator.SUBTRACTION) && (!this.display.isResultDisplayed()) && (this.display.isExponentEntry()) && (this.display.getExponentText().length() == 0))
    {
      negate();
      return;
    }
    if ((this.state.stackSize() != 0) && ((this.state.topIsValue()) || (this.state.peekOperator() != Operator.OPENING_BRACE)))
    {
      if (!this.display.isResultDisplayed()) {
        commitInput();
      }
      boolean synchronize = !this.state.topIsValue();
      if (synchronize)
      {
        Operator oldOperator = this.state.peekOperator();
        if (this.state.stackSize() == 2) {
          if (oldOperator == operator) {
            this.state.setInverse(!this.state.isInverse());
          } else {
            clearStack();
          }
        }
        this.state.setTopOperator(operator);
        synchronize = false;
      }
      else
      {
        synchronize = true;
      }
      if (synchronize)
      {
        // Counts the items above the innermost bracket; the check allows a lone value or a value,
        // operator, value run at the top.
        int len = this.state.findBracketIndex() + 1;
        this.state.stackSize();
        Preconditions.check((len == 1) || ((len >= 3) && (!this.state.getItem(1).isQuantity()) && (this.state.getItem(2).isQuantity())));
        if ((len >= 3) && (this.state.getItem(1).getUnit() != Operator.OPENING_BRACE) && (this.state.getItem(1).getUnit().getPrecedence() >= operator.getPrecedence()))
        {
          reduceStack(operator, false);
          finishEntry(true);
        }
        if ((this.state.stackSize() == 1) && (this.state.topIsValue())) {
          clearStack();
        }
        this.state.pushOperator(operator);
      }
    }
    else
    {
      commitInput();
      this.state.pushOperator(operator);
      clearStack();
    }
    this.display.setOperator(operator);
    refreshDisplayDecimal();
  }
  
  /**
   * Dispatches CORE keys: CLEAR runs redisplay, RESULT and PERCENTAGE run evaluate without and
   * with preserve, and the FSE_* keys set one notation with a null number format. MOVE_LEFT,
   * MOVE_RIGHT, MOVE_HOME and MOVE_END call the controller's clearHistory, undo, redo and refresh.
   * Unlisted keys fail a precondition.
   */
  protected void handleCoreOp(Operator opcode)
  {
    switch (opcode)
    {
    case SECOND_FUNCTION: 
      toggleSecondFunction();
      return;
    case CLEAR: 
      redisplay();
      return;
    case MENU: 
      if (this.controller != null)
      {
        if (this.controller.isActive()) {
          this.controller.reset2();
        } else {
          this.controller.toggleMode();
        }
      }
      this.display.setEntryActive(false);
      return;
    case COPY: 
      this.controller.showClipboardDialog();
      return;
    case PASTE: 
      this.controller.showClipboardDialog();
      return;
    case MOVE_LEFT: 
      if (this.controller != null) {
        this.controller.clearHistory();
      }
      return;
    case MOVE_RIGHT: 
      if (this.controller != null) {
        this.controller.undo();
      }
      return;
    case MOVE_HOME: 
      if (this.controller != null) {
        this.controller.redo();
      }
      return;
    case MOVE_END: 
      if (this.controller != null) {
        this.controller.refresh();
      }
      return;
    case RESULT: 
      evaluate(false);
      return;
    case ANSWER: 
      recallAnswer();
      return;
    case CONST: 
      recallConstant();
      return;
    case CONV: 
      convertUnits();
      return;
    case CHAR_LEFT: 
      moveCharLeft();
      return;
    case CHAR_RIGHT: 
      moveCharRight();
      return;
    case PERCENTAGE: 
      evaluate(true);
      return;
    case BACKSPACE: 
      backspace();
      return;
    case CHANGE_EXPR: 
      toggleDisplayMode();
      return;
    case DRG: 
      onModeChanged();
      return;
    case DEG: 
      onAngleUnitChanged(AngleUnit.DEG);
      return;
    case RAD: 
      onAngleUnitChanged(AngleUnit.RAD);
      return;
    case GRAD: 
      onAngleUnitChanged(AngleUnit.GRAD);
      return;
    case FSE: 
      toggleFse();
      return;
    case FSE_NORM: 
      setNumberFormat(null, DisplayFormat.NORM);
      return;
    case FSE_FIX: 
      setNumberFormat(null, DisplayFormat.FIX);
      return;
    case FSE_SCI: 
      setNumberFormat(null, DisplayFormat.SCI);
      return;
    case FSE_ENG: 
      setNumberFormat(null, DisplayFormat.ENG);
      return;
    case FSE_ENG_SI: 
      setNumberFormat(null, DisplayFormat.ENG_SI);
      return;
    case HYP: 
      toggleSign();
      return;
    case EMPTY: 
      this.display.setEntryActive(false);
      return;
    }
    Preconditions.fail("Unknown operation");
  }
  
  /**
   * Routes DIGIT and LITERAL keys to editing: digits 0-9 and A-F go to appendChar with
   * getDigitChar, and EXPONENT_SI goes to maybeRestore.
   */
  protected void handleDigitOrEdit(Operator operator)
  {
    switch (operator)
    {
    case DIGIT_0: 
    case DIGIT_1: 
    case DIGIT_2: 
    case DIGIT_3: 
    case DIGIT_4: 
    case DIGIT_5: 
    case DIGIT_6: 
    case DIGIT_7: 
    case DIGIT_8: 
    case DIGIT_9: 
    case DIGIT_A: 
    case DIGIT_B: 
    case DIGIT_C: 
    case DIGIT_D: 
    case DIGIT_E: 
    case DIGIT_F: 
      appendChar(operator.getDigitChar());
      return;
    case DECIMAL_POINT: 
      appendDecimalPoint();
      return;
    case EXPONENT: 
      appendExponent();
      return;
    case EXPONENT_SI: 
      maybeRestore();
      return;
    case NEGATION: 
      negate();
      return;
    case OPENING_BRACE: 
      openBracket();
      return;
    case CLOSING_BRACE: 
      closeBracket();
      return;
    }
    Preconditions.fail("Unknown operation");
  }
  
  /**
   * Digits 0-9 pick a register by getDigitChar minus '0', storing when getPrecision reports 1 and
   * recalling otherwise; the finally block clears the slot even when the store or recall throws.
   * Unlisted keys also clear the slot.
   */
  @Override
  protected void handleOperator(Operator operator)
  {
    switch (operator)
    {
    case SECOND_FUNCTION: 
      toggleSecondFunction();
      break;
    case CLEAR: 
      clearMemorySlot();
      break;
    case DIGIT_0: 
    case DIGIT_1: 
    case DIGIT_2: 
    case DIGIT_3: 
    case DIGIT_4: 
    case DIGIT_5: 
    case DIGIT_6: 
    case DIGIT_7: 
    case DIGIT_8: 
    case DIGIT_9: 
      try
      {
        if (this.display.getPrecision() == 1) {
          storeToRegister(operator.getDigitChar() - '0');
        } else {
          recallFromRegister(operator.getDigitChar() - '0');
        }
      }
      finally
      {
        clearMemorySlot();
      }
      break;
    case STORE: 
      recallRegister();
      break;
    case RECALL: 
      storeRegister();
      break;
    default: 
      clearMemorySlot();break;
    }
  }
  
  /**
   * Dispatches the OTHER group: DMS and fraction views, base changes, numbered registers and main
   * memory; anything else fails a precondition.
   */
  @Override
  protected void handleOther(Operator operator)
  {
    switch (operator)
    {
    case DMS: 
      toDms();
      break;
    case REDMS: 
      switchToDms();
      break;
    case MIXED_NUMBER: 
      toMixedOrFraction(true);
      break;
    case FRACTION: 
      toMixedOrFraction(false);
      break;
    case BASE_HEX: 
    case BASE_BIN: 
    case BASE_OCT: 
    case BASE_DEC: 
      setBase(operator);
      break;
    case STORE: 
      recallRegister();
      break;
    case RECALL: 
      storeRegister();
      break;
    case M_PLUS: 
      memoryAdd();
      break;
    case M_MINUS: 
      memorySubtract();
      break;
    case M_IN: 
      memoryStore();
      break;
    case M_RECALL: 
      memoryRecall();
      break;
    default: 
      Preconditions.fail("Unknown operation");
    }
  }
  
  /**
   * Entry point for each key: routes by getGroup, and FUNCTION keys by arity 0, 1 or 2 to
   * applyFunction, applyUnaryFunction or applyBinaryOp; any other arity does nothing.
   */
  @Override
  protected void handleOperation(Operator operator)
  {
    switch (operator.getGroup())
    {
    case DIGIT: 
    case LITERAL: 
      handleDigitOrEdit(operator);
      return;
    case CORE: 
      handleCoreOp(operator);
      break;
    case FUNCTION: 
      switch (operator.getArity())
      {
      case 0: 
        applyFunction(operator);
        break;
      case 1: 
        applyUnaryFunction(operator);
        break;
      case 2: 
        applyBinaryOp(operator);
        break;
      }
      break;
    case OTHER: 
      handleOther(operator);
      break;
    default: 
      Preconditions.fail("Unknown operation");
    }
  }
}
