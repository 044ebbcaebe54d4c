package android_os;

import java.math.BigDecimal;
import java.util.LinkedList;

public class ClassicCalculator
  extends Calculator
{
  public ClassicCalculator()
  {
    setFlag(true);
  }
  
  @Override
  public InputMode getMode()
  {
    return InputMode.CLASSIC;
  }
  
  protected void resetToDecimal()
  {
    this.states.setDisplayMode(InputMode2.DECIMAL);
    if (this.states.currentValue().getKind() != CalcValue.Kind.NUMBER) {
      this.states.currentValue().setKind(CalcValue.Kind.NUMBER);
    }
  }
  
  public boolean hasDmsSeconds()
  {
    return (!this.states.hasResult()) && (this.states.displayMode() == InputMode2.DMS) && (this.states.inputBuffer().indexOf("\u00b4\u00b4") != -1);
  }
  
  @Override
  public boolean isClassic()
  {
    return true;
  }
  
  public void backspace()
  {
    if (this.states.hasResult())
    {
      this.states.setBase(currentBase());
      this.states.setDisplayMode(InputMode2.DECIMAL);
      if ((!this.mixedValues.clear()) && (this.mixedValues.hasValueOnTop())) {
        this.mixedValues.pop();
      }
      this.states.setNewEntry(false);
    }
    // Entry starting with a letter is dropped whole, not one character at a time.
    if ((this.states.isEntering()) && (Messages.startsWithLetter(this.states.entryBuffer().toString())))
    {
      this.states.entryBuffer().setLength(0);
      this.states.setEntering(false);
    }
    else if ((this.states.isEntering()) && (this.states.entryBuffer().length() == 0))
    {
      this.states.setEntering(false);
    }
    else if ((this.states.stage() == 2) && (this.states.inputBuffer().toString().equals("0")))
    {
      CalcValue current = this.states.currentValue();
      if (current.isSingleNamedElement())
      {
        this.states.inputBuffer().setLength(0);
        this.states.setCursor(1);
      }
      else
      {
        String text = ((CalcValue.Term)current.getElements().get(0)).value.getText().toString();
        CalcValue val = new CalcValue(CalcValue.Kind.NUMBER);
        val.getNumber().getText().append(text);
        val.getNumber().setRadix(Radix.DEC);
        this.states.setDisplayMode(InputMode2.DECIMAL);
        this.states.setValue(val);
        this.states.setCursor(0);
      }
    }
    else if ((this.states.stage() == 1) && (this.states.inputBuffer().toString().equals("0")))
    {
      CalcValue current = this.states.currentValue();
      String text;
      if (current.isSingleNamedElement()) {
        text = ((CalcValue.Term)current.getElements().get(0)).prefix.toString();
      } else {
        text = "0";
      }
      CalcValue val = new CalcValue(CalcValue.Kind.NUMBER);
      val.getNumber().getText().append(text);
      val.getNumber().setRadix(Radix.DEC);
      this.states.setCursor(0);
      this.states.setDisplayMode(InputMode2.DECIMAL);
      this.states.setValue(val);
    }
    else
    {
      StringBuffer buffer;
      if (this.states.isEntering()) {
        buffer = this.states.entryBuffer();
      } else {
        buffer = this.states.inputBuffer();
      }
      int length = buffer.length();
      if (length > 0) {
        buffer.delete(length - 1, length);
      }
      // A lone minus sign is removed, so no bare sign is left.
      if ((buffer.length() == 1) && (buffer.charAt(0) == '-')) {
        buffer.setLength(0);
      }
      // The main input is never left empty and falls back to "0". The exponent entry may be empty.
      if ((!this.states.isEntering()) && (buffer.length() == 0)) {
        buffer.append("0");
      }
    }
    if (this.host != null) {
      this.host.moveEnd();
    }
  }
  
  /**
   * The display mode is cycled only while a result is shown. A value the formatter treats as an
   * expression always goes to EXPRESSION. Otherwise EXPRESSION goes to MIXED_NUMBER when the value
   * is above 1, MIXED_NUMBER goes to DMS, and everything else goes to EXPRESSION. For example, 2.5
   * goes from EXPRESSION to MIXED_NUMBER, while 0.5 stays in EXPRESSION.
   */
  public void toggleDisplayMode()
  {
    if (!this.states.hasResult()) {
      return;
    }
    commitInput();
    InputMode2 currentMode = this.states.displayMode();
    Polynomial value = this.mixedValues.topValue();
    Preconditions.check(value.isNumeric());
    InputMode2 nextMode;
    if (this.engine.getFormatter().isExpression(value.getConstant())) {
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
    if ((nextMode == InputMode2.EXPRESSION) || (nextMode == InputMode2.MIXED_NUMBER)) {
      toMixedOrFraction(nextMode == InputMode2.MIXED_NUMBER);
    } else if (nextMode == InputMode2.DMS) {
      switchToDms();
    } else {
      displayResult(value, false);
    }
  }
  
  @Override
  public void setMode(InputMode2 modeAngle, DisplayFormat newFse)
  {
    try
    {
      commitInput();
      if (newFse != null) {
        this.states.setFseMode(newFse);
      }
      if (modeAngle != null) {
        this.states.setDisplayMode(modeAngle);
      }
      this.states.setNewEntry(true);
      this.states.setEntering(false);
      refreshResult();
    }
    catch (CalcException ex)
    {
      setError(ex.getError());
      this.states.setValue(null);
    }
    if (this.host != null) {
      this.host.refreshDisplay();
    }
  }
  
  @Override
  protected void clear()
  {
    this.mixedValues.reset();
    this.mixedValues.pushNumber(BigDecimal.ZERO);
    clearStack();
    refreshDisplayDecimal();
    this.states.clearInput();
    this.states.setNewEntry(true);
    this.states.clearFlags();
    resetToDecimal();
    updateDisplay();
  }
  
  public void moveCharLeft() {}
  
  public void moveCharRight() {}
  
  public boolean appendChar(char ch)
  {
    // Once the seconds mark has been entered in DMS, no further characters are accepted.
    if (hasDmsSeconds()) {
      return false;
    }
    if (this.states.hasResult())
    {
      this.states.setBase(currentBase());
      this.states.setNewEntry(false);
      this.states.setDisplayMode(InputMode2.DECIMAL);
    }
    if ((this.states.isEntering()) && (!Messages.startsWithLetter(this.states.entryBuffer().toString())))
    {
      if (!Preferences.get(this.preferences.getContext()).isExponentEditable()) {
        return false;
      }
      // When the exponent is full, its first digit after an optional sign is dropped before the
      // new one is appended. For example, "-12" followed by 3 gives "-23".
      if (this.states.hasFlaggedElement(currentBase(), false))
      {
        int index = 0;
        if (this.states.entryBuffer().charAt(0) == '-') {
          index = 1;
        }
        this.states.entryBuffer().delete(index, index + 1);
      }
      Preconditions.check(this.states.entryBuffer() != null);
      this.states.entryBuffer().append(ch);
    }
    else
    {
      if (this.states.appendToInput(currentBase(), false)) {
        return false;
      }
      StringBuffer buffer = this.states.inputBuffer();
      // A lone "0" or "-0" is replaced instead of extended, so no leading zero builds up and the
      // sign is kept. For example, "-0" followed by 5 gives "-5".
      if ((buffer.toString().equals("0")) || (buffer.toString().equals('-' + "0"))) {
        buffer.setLength(buffer.length() - 1);
      }
      buffer.append(ch);
    }
    if (this.host != null) {
      this.host.moveEnd();
    }
    return true;
  }
  
  @Override
  public boolean appendDigit(int digit)
  {
    // A digit key here starts exponent entry, seeded with a prefix built from the digit. This
    // happens only for a plain number outside DMS. The method reports success either way.
    String text = Messages.prefixForExponent(digit);
    if (this.states.hasResult())
    {
      this.states.setBase(currentBase());
      this.states.setNewEntry(false);
      this.states.setDisplayMode(InputMode2.DECIMAL);
    }
    if ((this.states.stage() == 0) && (this.states.displayMode() != InputMode2.DMS))
    {
      this.states.setEntering(true);
      this.states.entryBuffer().setLength(0);
      this.states.entryBuffer().append(text);
      CalcValue element = this.states.currentValue();
      Preconditions.check(element.getKind() == CalcValue.Kind.NUMBER);
      // An exponent typed without a mantissa takes a mantissa of 1.
      if (element.getNumber().getText().length() == 0) {
        element.getNumber().getText().append("1");
      }
      if (this.host != null)
      {
        this.host.moveEnd();
        this.host.refreshDisplay();
      }
    }
    return true;
  }
  
  public boolean appendDecimalPoint()
  {
    if ((this.states.hasResult()) || (this.states.displayMode() != InputMode2.EXPRESSION))
    {
      if (hasDmsSeconds()) {
        return false;
      }
      if (this.states.hasResult())
      {
        this.states.setBase(currentBase());
        this.states.setNewEntry(false);
        this.states.setDisplayMode(InputMode2.DECIMAL);
      }
      if (this.host != null) {
        this.host.moveEnd();
      }
      // A number accepts only one decimal point. In EXPRESSION mode a point is accepted only while
      // a result is shown.
      if (!this.states.isDecimalEntered())
      {
        CalcValue element = this.states.currentValue();
        Preconditions.check(element.getKind() == CalcValue.Kind.NUMBER);
        element.getNumber().getText().append('.');
        return true;
      }
    }
    return false;
  }
  
  public void negate()
  {
    // A shown result that is not just the placeholder is negated as a whole. A non-numeric value
    // must have exactly one term, and the coefficient of that term is flipped on the new
    // Polynomial.
    if ((this.states.hasResult()) && (!hasSingleOperand(false)))
    {
      commitInput();
      Polynomial value = currentValue();
      Polynomial result;
      if (value.isNumeric())
      {
        result = new Polynomial(value.getConstant().negate());
      }
      else
      {
        Preconditions.check(value.getTerms().size() == 1);
        result = new Polynomial(value);
        Polynomial.Term elem = (Polynomial.Term)result.getTerms().get(0);
        elem.coefficient = elem.coefficient.negate();
      }
      this.mixedValues.replaceTop(result);
      refreshDisplay(false);
      return;
    }
    if (this.states.hasResult())
    {
      this.states.setBase(currentBase());
      this.states.setNewEntry(false);
      this.states.setDisplayMode(InputMode2.DECIMAL);
    }
    // During exponent entry only the exponent is negated, and only if exponents are editable.
    if ((this.states.isEntering()) && (!Messages.startsWithLetter(this.states.entryBuffer().toString())))
    {
      if (Preferences.get(this.preferences.getContext()).isExponentEditable()) {
        NumberFormatter.getInstance().negateInBase(currentBase(), this.states.entryBuffer());
      }
      if (this.host != null) {
        this.host.moveEnd();
      }
    }
    else
    {
      CalcValue element = this.states.currentValue();
      StringBuffer buffer;
      if (element.getKind() == CalcValue.Kind.NUMBER)
      {
        buffer = element.getNumber().getText();
      }
      else
      {
        CalcValue.Term term = (CalcValue.Term)element.getElements().get(0);
        if (term.prefix != null) {
          buffer = term.prefix;
        } else {
          buffer = term.value.getText();
        }
      }
      // An empty mantissa is given a '0', so the sign has a digit to attach to.
      if (buffer.length() == 0) {
        buffer.append('0');
      }
      NumberFormatter.getInstance().negateInBase(currentBase(), buffer);
      if (this.host != null) {
        this.host.moveHome();
      }
    }
  }
  
  public void appendExponent()
  {
    if (this.states.hasResult())
    {
      this.states.setBase(currentBase());
      this.states.setNewEntry(false);
      this.states.setDisplayMode(InputMode2.DECIMAL);
    }
    if (((!this.states.isEntering()) || (Messages.startsWithLetter(this.states.entryBuffer().toString()))) && (this.states.stage() == 0) && (this.states.displayMode() == InputMode2.DECIMAL))
    {
      this.states.setEntering(true);
      this.states.entryBuffer().setLength(0);
      CalcValue element = this.states.currentValue();
      Preconditions.check(element.getKind() == CalcValue.Kind.NUMBER);
      if (element.getNumber().getText().length() == 0) {
        element.getNumber().getText().append("1");
      }
      if (this.host != null) {
        this.host.moveEnd();
      }
    }
  }
  
  public void openBracket()
  {
    if (!this.states.hasResult()) {
      if ((this.mixedValues.depth() > 0) && (this.mixedValues.hasValueOnTop())) {
        this.mixedValues.replaceTop(this.states.currentPolynomial());
      } else {
        this.mixedValues.pushValue(this.states.currentPolynomial());
      }
    }
    if ((!this.mixedValues.clear()) && (this.mixedValues.hasValueOnTop())) {
      multiplyImplicit(false);
    }
    this.mixedValues.pushOperator(Operator.OPENING_BRACE);
    // A zero is pushed as the operand placeholder for the new level. getCurrentValue and
    // hasSingleOperand both depend on it.
    this.mixedValues.pushNumber(BigDecimal.ZERO);
    this.states.setOperator(Operator.OPENING_BRACE);
    refreshDisplayDecimal();
  }
  
  public void closeBracket()
  {
    // A closing bracket with no matching opening bracket is ignored.
    if (this.mixedValues.countOperators(Operator.OPENING_BRACE) <= 0) {
      return;
    }
    commitInput();
    this.mixedValues.pushOperator(Operator.CLOSING_BRACE);
    reduceStack(Operator.CLOSING_BRACE, false);
    this.states.setOperator(Operator.CLOSING_BRACE);
    refreshDisplayDecimal();
  }
  
  public void toMixedOrFraction(boolean mixed)
  {
    String currentText = null;
    if (this.states.currentValue().getKind() == CalcValue.Kind.NUMBER) {
      currentText = this.states.currentValue().getNumber().getText().toString();
    }
    // When integerOnly is true, the key starts typing a fraction onto the current input. When it
    // is false, the current value is converted and shown as a fraction or a mixed number. An
    // active exponent entry, stage 2 and DMS always force conversion.
    boolean integerOnly;
    if ((this.mixedValues.clear()) || (!this.mixedValues.hasValueOnTop())) {
      integerOnly = true;
    } else if (!this.states.hasResult()) {
      integerOnly = currentText == null ? true : !currentText.contains(String.valueOf('.'));
    } else if (!this.mixedValues.topValue().isZero()) {
      integerOnly = false;
    } else {
      integerOnly = true;
    }
    if (this.states.isEntering()) {
      integerOnly = false;
    }
    if (this.states.stage() == 2) {
      integerOnly = false;
    }
    if (this.states.displayMode() == InputMode2.DMS) {
      integerOnly = false;
    }
    if (integerOnly)
    {
      if (this.states.hasResult())
      {
        this.states.setBase(currentBase());
        this.states.setNewEntry(false);
      }
      CalcValue element = this.states.currentValue();
      this.states.setDisplayMode((mixed) || (element.isSingleNamedElement()) ? InputMode2.MIXED_NUMBER : InputMode2.EXPRESSION);
      if (this.states.stage() == 0)
      {
        Preconditions.check(element.getKind() == CalcValue.Kind.NUMBER);
        EditableNumber number = element.getNumber();
        // A zero number cannot have a whole-number part, so it starts a plain fraction.
        boolean integerOnlyNumber = number.isZero();
        if (integerOnlyNumber) {
          mixed = false;
        }
        element.setKind(CalcValue.Kind.ELEMENTS);
        CalcValue.Term term = new CalcValue.Term();
        // In a mixed number, the typed number becomes the whole-number prefix and the cursor moves
        // to the numerator. Otherwise the number becomes the numerator and the cursor goes to the
        // divisor, or to position 1 when the number is zero.
        if (mixed)
        {
          this.states.setCursor(1);
          term.prefix = new StringBuffer();
          term.prefix.append(number.getText());
          term.value = new EditableNumber();
          term.value.setRadix(Radix.DEC);
        }
        else
        {
          this.states.setCursor(integerOnlyNumber ? 1 : 2);
          term.value = number;
        }
        term.divisor = new EditableNumber();
        term.divisor.setRadix(Radix.DEC);
        element.addElement(term);
      }
      else if (this.states.stage() == 1)
      {
        Preconditions.check(element.getKind() == CalcValue.Kind.ELEMENTS);
        Preconditions.check(element.getElements().size() == 1);
        this.states.setCursor(2);
      }
      StringBuffer buffer;
      if (this.states.stage() == 1) {
        buffer = ((CalcValue.Term)element.getElements().get(0)).value.getText();
      } else {
        buffer = ((CalcValue.Term)element.getElements().get(0)).divisor.getText();
      }
      // The part being edited starts as "0" rather than empty.
      if (buffer.length() == 0) {
        buffer.append("0");
      }
      if (this.host != null) {
        this.host.moveEnd();
      }
    }
    else
    {
      commitInput();
      this.states.setFlag(false);
      this.states.setNewEntry(true);
      Polynomial value = getCurrentValue();
      this.states.setDisplayMode(mixed ? InputMode2.MIXED_NUMBER : InputMode2.EXPRESSION);
      if (value.isNumeric())
      {
        Polynomial converted = this.engine.toFraction(value, true);
        // For a mixed number, the original value is shown when toFraction yields a simple
        // fraction. Otherwise the converted value is shown.
        displayResult((mixed) && (converted.isSimpleFraction()) ? value : converted, true);
      }
      else
      {
        refreshResult();
      }
    }
  }
  
  public void memoryAdd()
  {
    commitInput();
    Polynomial input = this.mixedValues.topValue();
    EquationSnapshot entry = this.mixedValues.snapshot();
    Polynomial current = entry.expression;
    // An empty memory counts as zero. Memory keeps its stored input and output types.
    if (current == null) {
      current = new Polynomial(BigDecimal.ZERO);
    }
    Polynomial result = this.engine.add(current, input);
    this.mixedValues.setMemory(result, entry.inputType, entry.outputType);
    refreshDisplay(false);
  }
  
  public void memorySubtract()
  {
    commitInput();
    Polynomial input = this.mixedValues.topValue();
    EquationSnapshot entry = this.mixedValues.snapshot();
    Polynomial current = entry.expression;
    if (current == null) {
      current = new Polynomial(BigDecimal.ZERO);
    }
    Polynomial result = this.engine.subtract(current, input);
    this.mixedValues.setMemory(result, entry.inputType, entry.outputType);
    refreshDisplay(false);
  }
  
  public void memoryStore()
  {
    commitInput();
    Polynomial current = this.mixedValues.topValue();
    this.mixedValues.setMemory(current, this.states.displayMode(), currentFseMode());
    refreshDisplay(false);
  }
  
  public void memoryRecall()
  {
    commitInput();
    EquationSnapshot entry = this.mixedValues.snapshot();
    Polynomial result = entry.expression;
    // An empty memory recalls as zero. The display mode it was stored with is restored.
    if (result == null) {
      result = new Polynomial(BigDecimal.ZERO);
    }
    this.states.setDisplayMode(entry.inputType);
    displayResult(result, false);
  }
  
  public void storeToRegister(int index)
  {
    commitInput();
    Polynomial current = this.mixedValues.topValue();
    this.mixedValues.setRegister(index, current, this.states.displayMode(), currentFseMode());
    refreshDisplay(false);
  }
  
  public void recallFromRegister(int index)
  {
    EquationSnapshot entry = this.mixedValues.getRegister(index);
    Polynomial result = entry.expression;
    if (result == null) {
      result = new Polynomial(BigDecimal.ZERO);
    }
    this.states.setDisplayMode(entry.inputType);
    displayResult(result, false);
  }
  
  public void storeRegister()
  {
    if ((this.host != null) && (this.host.isRegisterSelectable())) {
      this.host.selectRegisterStore();
    } else if (this.states.registerMode() == 2) {
      clearEntry();
    } else {
      setRegisterMode(2);
    }
  }
  
  public void recallRegister()
  {
    if ((this.host != null) && (this.host.isRegisterSelectable()))
    {
      commitInput();
      this.host.selectRegisterRecall();
    }
    else if (this.states.registerMode() == 1)
    {
      clearEntry();
    }
    else
    {
      setRegisterMode(1);
    }
  }
  
  /**
   * Each press adds the next DMS mark: the degree sign, then the single mark, then the double
   * mark. A '0' is inserted first when the last character is not a digit, so every unit carries a
   * number. Nothing is added once the double mark is present.
   */
  private boolean appendDegreeSymbol()
  {
    StringBuffer buffer = this.states.inputBuffer();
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
    buffer.append(buffer.indexOf("\u00b4") != -1 ? "\u00b4\u00b4" : buffer.indexOf("\u00b0") != -1 ? "\u00b4" : "\u00b0");
    return true;
  }
  
  public void toDms()
  {
    // While a result is shown, or in a mode other than DECIMAL or DMS, the current value is
    // converted to DMS. Otherwise a mark is appended to the input.
    if ((this.states.hasResult()) || ((this.states.displayMode() != InputMode2.DECIMAL) && (this.states.displayMode() != InputMode2.DMS)))
    {
      commitInput();
      this.states.setFlag(false);
      this.states.setNewEntry(true);
      this.states.setDisplayMode(InputMode2.DMS);
      refreshResult();
      return;
    }
    if (!this.states.isEntering())
    {
      if (this.states.hasResult())
      {
        this.states.setBase(currentBase());
        this.states.setNewEntry(false);
        this.states.setDisplayMode(InputMode2.DECIMAL);
      }
      appendDegreeSymbol();
      this.states.setDisplayMode(InputMode2.DMS);
      this.states.setEntering(false);
      this.states.setFlag(false);
    }
  }
  
  /**
   * Switches to the next angle unit and converts the value from the old unit to the new one.
   */
  private Polynomial resolveAnswer(Polynomial response)
  {
    AngleUnit oldUnit = this.mixedValues.angleUnit();
    toggleDrg();
    AngleUnit newUnit = this.mixedValues.angleUnit();
    return this.engine.convertAngle(response, oldUnit, newUnit);
  }
  
  protected void convertToDrg()
  {
    // A DRG choice pending on the host is confirmed there. Otherwise the top value is converted to
    // the next angle unit.
    if ((this.host != null) && (this.host.isDrgPending()))
    {
      this.host.confirmDrg();
    }
    else
    {
      commitInput();
      Polynomial value = resolveAnswer(this.mixedValues.pop());
      this.mixedValues.pushValue(value);
      finishEntry(true);
      refreshDisplayDecimal();
    }
  }
  
  protected Polynomial convertWithAngles(Polynomial value, AngleUnit fromUnit, AngleUnit toUnit)
  {
    // When both units are equal, the value is returned unchanged and the angle unit is left as it
    // is.
    if (fromUnit != toUnit)
    {
      setAngleUnit(toUnit);
      value = this.engine.convertAngle(value, fromUnit, toUnit);
    }
    return value;
  }
  
  @Override
  public void convertBetween(AngleUnit fromUnit, AngleUnit toUnit)
  {
    try
    {
      commitInput();
      Polynomial value = this.mixedValues.pop();
      value = convertWithAngles(value, fromUnit, toUnit);
      this.mixedValues.pushValue(value);
      finishEntry(true);
      refreshDisplayDecimal();
    }
    catch (CalcException ex)
    {
      setError(ex.getError());
      this.states.setValue(null);
    }
    if (this.host != null) {
      this.host.refreshDisplay();
    }
  }
  
  @Override
  public void setBase(Operator operator)
  {
    Radix previousBase = this.mixedValues.radix();
    // Only the four base keys are valid. Any other operator fails the check.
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
      Preconditions.fail("Chybn\u00fd p\u0159\u00edkaz pro zm\u011bnu soustavy.");
    }
    commitInput();
    this.mixedValues.setNumberBase(base);
    resetState();
    this.states.setFlag(false);
    this.states.setNewEntry(true);
    this.states.setEntering(false);
    this.states.setDisplayMode(InputMode2.EXPRESSION);
    if (this.host != null) {
      this.host.refreshAll();
    }
    updateDisplay();
    // A non-decimal base shows the current value truncated.
    if (base != Radix.DEC)
    {
      Polynomial value = getCurrentValue();
      value = this.engine.truncate(value);
      displayResult(value, true);
    }
    refreshResult();
    this.states.applyBase(currentBase());
    // If applying the new base raises an error, the previous base is restored and the display is
    // rebuilt.
    if (this.states.hasError())
    {
      this.mixedValues.setNumberBase(previousBase);
      resetState();
      if (this.host != null) {
        this.host.refreshAll();
      }
      updateDisplay();
    }
  }
  
  @Override
  public void switchToDms()
  {
    commitInput();
    this.states.setNewEntry(true);
    this.states.setEntering(false);
    this.states.setFlag(false);
    this.states.setDisplayMode(InputMode2.DMS);
    refreshResult();
  }
  
  public void toggleFse()
  {
    if ((this.host != null) && (this.host.isFseVisible()))
    {
      this.host.cycleFse();
    }
    else
    {
      commitInput();
      this.states.cycleFse();
      this.states.setNewEntry(true);
      this.states.setEntering(false);
      refreshResult();
    }
  }
  
  public void convertUnits()
  {
    commitInput();
    BigDecimal result = this.host.getConversion();
    if (result != null) {
      displayResult(new Polynomial(result), true);
    }
    this.states.setFlag(false);
  }
  
  /**
   * Scans from the top of the stack. The first quantity found wins. An opening brace reached
   * before any quantity means an empty bracket level, and zero is returned for it. An empty stack
   * also gives zero.
   */
  public Polynomial getCurrentValue()
  {
    LinkedList<MixedValueList.Entry> entries = this.mixedValues.getList().getEntries();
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
  
  @Override
  public Polynomial currentValue()
  {
    return this.states.hasResult() ? new Polynomial(getCurrentValue()) : new Polynomial(this.states.currentPolynomial());
  }
  
  @Override
  public Polynomial zeroOrEntry()
  {
    return currentResult().isEmpty() ? new Polynomial(BigDecimal.ZERO) : currentResult().getResult();
  }
  
  @Override
  public void refreshResult()
  {
    // Nothing is refreshed unless a result is shown, no error is pending and the stack holds
    // entries.
    if ((!this.states.hasResult()) || (this.states.hasError()) || (this.mixedValues.clear())) {
      return;
    }
    Polynomial value = getCurrentValue();
    if (value != null) {
      try
      {
        value = this.engine.normalize(value);
        this.states.setResult(value, currentBase(), currentFseMode());
      }
      catch (CalcException ex)
      {
        setError(ex.getError());
      }
    } else {
      this.states.setValue(null);
    }
  }
  
  @Override
  public void displayResult(Polynomial value, InputMode2 newMode, DisplayFormat newFormat, boolean accepted)
  {
    if (this.states.currentValue().getKind() == CalcValue.Kind.NUMBER) {
      if (this.states.currentValue().getNumber().getRadix() == null) {
        this.states.currentValue().getNumber().setRadix(currentBase());
      }
    }
    Radix oldbase = currentBase();
    if (newFormat == null) {
      newFormat = currentFseMode();
    }
    // The error is cleared first. A negative value is then rejected with PARAMETERS_OUT_OF_RANGE
    // and is not stored. The input state is reset whatever the outcome.
    setError(ErrorCode.NO_ERROR);
    this.states.setBase(oldbase);
    if (value.isNegative())
    {
      setError(ErrorCode.PARAMETERS_OUT_OF_RANGE);
    }
    else
    {
      try
      {
        value = this.engine.normalize(value);
        if (newMode != null) {
          this.states.setDisplayMode(newMode);
        }
        this.states.setResult(value, oldbase, newFormat);
        // The result becomes the top operand, replacing any operand already there.
        if ((this.mixedValues.clear()) || (!this.mixedValues.hasValueOnTop())) {
          this.mixedValues.pushValue(value);
        } else {
          this.mixedValues.replaceTop(value);
        }
      }
      catch (CalcException ex)
      {
        setError(ex.getError());
      }
    }
    this.states.setNewEntry(true);
    this.states.setEntering(false);
    this.states.setFlag(false);
    this.states.clearPending();
    this.states.resetInputState();
    if (this.host != null) {
      this.host.refreshDisplay();
    }
  }
  
  @Override
  public void displayValue(CalcValue value, boolean accepted)
  {
    if ((value.getKind() != CalcValue.Kind.NUMBER) && (value.getKind() != CalcValue.Kind.ELEMENTS)) {
      setError(ErrorCode.PARAMETERS_OUT_OF_RANGE);
    } else {
      displayResult(NumberFormatter.getInstance().toValue(value), accepted);
    }
  }
  
  /**
   * Makes sure a value lies on top of the stack. A quantity already on top is replaced by the
   * current input rather than stacked under it. A number without a radix is given the current base
   * first, so the conversion reads it correctly.
   */
  private void commitInput()
  {
    if ((this.states.currentValue().getKind() == CalcValue.Kind.NUMBER) && 
      (this.states.currentValue().getNumber().getRadix() == null)) {
      this.states.currentValue().getNumber().setRadix(currentBase());
    }
    if ((!this.states.hasResult()) || (this.mixedValues.depth() <= 0) || (!this.mixedValues.hasValueOnTop()))
    {
      Polynomial value = currentValue();
      if ((this.mixedValues.depth() > 0) && (this.mixedValues.entryAt(0).isQuantity())) {
        this.mixedValues.pop();
      }
      this.mixedValues.pushValue(value);
      Preconditions.check(this.mixedValues.hasValueOnTop());
    }
  }
  
  /**
   * Recognises the zero placeholder that clear and openBracket push. It is either the only entry,
   * or it sits directly above an opening brace.
   */
  protected boolean hasSingleOperand(boolean preserve)
  {
    int depth = this.mixedValues.depth();
    if ((depth == 1) && (this.mixedValues.hasValueOnTop()) && (this.mixedValues.topValue().isZero())) {
      return true;
    }
    if (depth > 1)
    {
      MixedValueList.Entry topOperand = this.mixedValues.entryAt(0);
      MixedValueList.Entry topOperator = this.mixedValues.entryAt(1);
      if ((!topOperator.isQuantity()) && (topOperator.getUnit() == Operator.OPENING_BRACE) && (topOperand.isQuantity()) && (topOperand.getQuantity().isZero())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * A value followed by a bracket multiplies, so 2( becomes 2 × (. A bare placeholder zero is
   * dropped instead of being multiplied.
   */
  private void multiplyImplicit(boolean preserve)
  {
    if (!this.states.hasResult()) {
      commitInput();
    }
    if ((this.mixedValues.clear()) || (!this.mixedValues.hasValueOnTop())) {
      return;
    }
    if (!hasSingleOperand(preserve)) {
      applyBinaryOp(Operator.MULTIPLICATION);
    } else {
      this.mixedValues.pop();
    }
  }
  
  protected void refreshDisplay(boolean preserve)
  {
    Polynomial value = getCurrentValue();
    this.states.setNewEntry(true);
    this.states.setEntering(false);
    this.states.setFlag(false);
    this.states.clearPending();
    this.states.resetInputState();
    if (preserve) {
      this.states.setDisplayMode(InputMode2.DECIMAL);
    }
    if (value != null) {
      this.states.setResult(value, currentBase(), currentFseMode());
    }
  }
  
  protected void refreshDisplayDecimal()
  {
    refreshDisplay(true);
  }
  
  private void closeAllBrackets(boolean preserve)
  {
    // One closing brace is pushed and reduced for each open bracket, so all levels collapse.
    int num = this.mixedValues.countOperators(Operator.OPENING_BRACE);
    for (int i = 0; i < num; i++)
    {
      this.mixedValues.pushOperator(Operator.CLOSING_BRACE);
      reduceStack(Operator.EMPTY, preserve);
    }
  }
  
  private void reduceStack(Operator minOperator, boolean preserve)
  {
    while (this.mixedValues.depth() > 2)
    {
      MixedValueList.Entry operandA = this.mixedValues.entryAt(0);
      int stackOffset = 0;
      if (!operandA.isQuantity())
      {
        if (operandA.getUnit() == Operator.OPENING_BRACE) {
          break;
        }
        // A closing brace on top is popped and pushed again, then the entries just below it are
        // checked. If the pattern is closing brace, value, opening brace, the braces are removed
        // and the bare value is left, e.g. ")", 5, "(" becomes 5.
        if (operandA.getUnit() == Operator.CLOSING_BRACE)
        {
          this.mixedValues.popOperator();
          this.mixedValues.pushOperator(Operator.CLOSING_BRACE);
          operandA = this.mixedValues.entryAt(2);
          if ((!operandA.isQuantity()) && (operandA.getUnit() == Operator.OPENING_BRACE))
          {
            Preconditions.check(this.mixedValues.entryAt(1).isQuantity());
            this.mixedValues.popOperator();
            Polynomial lastValue = this.mixedValues.pop();
            this.mixedValues.popOperator();
            this.mixedValues.pushValue(lastValue);
            // When called for a single closing bracket, only that one level is removed. Other
            // callers keep reducing the level below.
            if (minOperator == Operator.CLOSING_BRACE) {
              break;
            }
            continue;
          }
        }
        // an operator lies on top; the operation to reduce sits below it
        stackOffset = 1;
      }
      if (this.mixedValues.depth() < stackOffset + 3) {
        break;
      }
      operandA = this.mixedValues.entryAt(stackOffset + 0);
      MixedValueList.Entry operator = this.mixedValues.entryAt(stackOffset + 1);
      MixedValueList.Entry operandB = this.mixedValues.entryAt(stackOffset + 2);
      if ((!operandA.isQuantity()) || (operator.isQuantity()) || (!operandB.isQuantity())) {
        break;
      }
      // With constant mode on and only "a op b" left, the operator and the right-hand operand are
      // recorded before reducing. A later RESULT then applies them again to whatever is displayed.
      if ((stackOffset == 0) && (this.mixedValues.depth() == 3) && (this.mixedValues.isConstantMode()) && (minOperator.getPrecedence() <= operator.getUnit().getPrecedence()))
      {
        Preconditions.check(this.mixedValues.constantOperator() == null);
        Preconditions.check(this.mixedValues.constantOperand() == null);
        this.mixedValues.setConstantOperator(operator.getUnit());
        this.mixedValues.setConstantOperand(operandA.getQuantity());
      }
      if (operator.getUnit().getPrecedence() < minOperator.getPrecedence()) {
        break;
      }
      // The percent variant is used only for the last remaining operation and only when preserve
      // is set, which is what the PERCENTAGE key passes.
      boolean applyPercent = (this.mixedValues.depth() == 3) && (preserve);
      AngleUnit unit = this.mixedValues.angleUnit();
      // operandB is the deeper entry, so it is the left operand. For a stack of 3, "-", 10 (top
      // first), the result is 10 - 3 = 7.
      Polynomial result = this.engine.applyBinary(operator.getUnit(), operandB.getQuantity(), operandA.getQuantity(), applyPercent, unit);
      MixedValueList.Entry first = null;
      // When an operator sat above the reduced operation, it is held aside and pushed back on top
      // of the result.
      if (stackOffset == 1) {
        first = this.mixedValues.popEntry();
      }
      this.mixedValues.pop();
      this.mixedValues.popOperator();
      this.mixedValues.pop();
      this.mixedValues.pushValue(result);
      if (stackOffset == 1) {
        this.mixedValues.pushEntry(first);
      }
    }
    // Every closing brace must have been consumed by the time reduction ends.
    Preconditions.check(this.mixedValues.countOperators(Operator.CLOSING_BRACE) == 0);
  }
  
  /**
   * Repeats the recorded constant operation with the displayed value as the left operand. For a
   * recorded "× 3" and a displayed 5, the result is 15.
   */
  private void applyConstantOperation()
  {
    Preconditions.check(this.mixedValues.depth() == 1);
    Preconditions.check(this.mixedValues.hasValueOnTop());
    Polynomial parameter = this.mixedValues.pop();
    AngleUnit unit = this.mixedValues.angleUnit();
    Polynomial result = this.engine.applyBinary(this.mixedValues.constantOperator(), parameter, this.mixedValues.constantOperand(), false, unit);
    this.mixedValues.pushValue(result);
  }
  
  public void evaluate(boolean preserve)
  {
    commitInput();
    // Constant evaluation needs both constant mode and an operator recorded by reduceStack.
    // Otherwise the whole stack is reduced and all open brackets are closed.
    boolean completed = (this.mixedValues.isConstantMode()) && (this.mixedValues.constantOperator() != null);
    if (completed)
    {
      Preconditions.check(this.mixedValues.depth() == 1);
      applyConstantOperation();
      refreshDisplayDecimal();
    }
    else
    {
      if ((this.mixedValues.depth() == 1) && (preserve))
      {
        if (this.mixedValues.entryAt(0).isQuantity())
        {
          Polynomial value = resolveAngleSource(this.mixedValues.pop());
          this.mixedValues.pushValue(value);
        }
      }
      else
      {
        reduceStack(Operator.EMPTY, preserve);
        this.states.setNewEntry(true);
        closeAllBrackets(preserve);
      }
      this.states.setDisplayMode(InputMode2.DECIMAL);
      refreshDisplayDecimal();
    }
    if (!completed) {
      finishEntry(false);
    }
    this.states.clearFlags();
  }
  
  public void applyFunction(Operator opcode)
  {
    commitInput();
    this.mixedValues.pop();
    Polynomial result = this.engine.applyNullary(opcode);
    this.mixedValues.pushValue(result);
    finishEntry(true);
    refreshDisplayDecimal();
  }
  
  public void applyUnaryFunction(Operator opcode)
  {
    // While a DRG choice is pending, the pressed key is first mapped through resolveAngleKey.
    if (this.states.isDrgPending()) {
      opcode = resolveAngleKey(opcode);
    }
    if (opcode == Operator.TO_DRG)
    {
      convertToDrg();
      return;
    }
    commitInput();
    Polynomial param = this.mixedValues.pop();
    Polynomial result;
    if ((opcode == Operator.TO_DEG) || (opcode == Operator.TO_RAD) || (opcode == Operator.TO_GRAD))
    {
      AngleUnit currentUnit = this.mixedValues.angleUnit();
      AngleUnit targetUnit = opcode == Operator.TO_DEG ? AngleUnit.DEG : opcode == Operator.TO_RAD ? AngleUnit.RAD : AngleUnit.GRAD;
      result = convertWithAngles(param, currentUnit, targetUnit);
    }
    else
    {
      AngleUnit unit = this.mixedValues.angleUnit();
      result = this.engine.applyUnary(opcode, param, unit);
    }
    this.mixedValues.pushValue(result);
    finishEntry(true);
    refreshDisplayDecimal();
  }
  
  public void applyBinaryOp(Operator operator)
  {
    // A minus pressed while the exponent entry is still empty negates instead, giving a negative
    // exponent.
    if ((operator == Operator.SUBTRACTION) && (!this.states.hasResult()) && (this.states.isEntering()) && (this.states.entryBuffer().length() == 0))
    {
      negate();
      return;
    }
    if ((this.mixedValues.depth() != 0) && ((this.mixedValues.hasValueOnTop()) || (this.mixedValues.topOperator() != Operator.OPENING_BRACE)))
    {
      if (!this.states.hasResult()) {
        commitInput();
      }
      // An operator already on top means two operators were pressed in a row. The new one replaces
      // the old one instead of being stacked.
      boolean synchronize = !this.mixedValues.hasValueOnTop();
      if (synchronize)
      {
        Operator oldOperator = this.mixedValues.topOperator();
        // Pressing the same operator twice right after the first operand toggles constant mode.
        // Pressing a different one calls clearStack instead.
        if (this.mixedValues.depth() == 2) {
          if (oldOperator == operator) {
            this.mixedValues.setConstantMode(!this.mixedValues.isConstantMode());
          } else {
            clearStack();
          }
        }
        this.mixedValues.replaceOperator(operator);
        synchronize = false;
      }
      else
      {
        synchronize = true;
      }
      if (synchronize)
      {
        int len = this.mixedValues.levelDepth() + 1;
        this.mixedValues.depth();
        // The level must hold either a single value, or a value with an operator and another value
        // beneath it.
        Preconditions.check((len == 1) || ((len >= 3) && (!this.mixedValues.entryAt(1).isQuantity()) && (this.mixedValues.entryAt(2).isQuantity())));
        // Earlier operators of equal or higher precedence are evaluated before the new one is
        // pushed. Where × ranks above +, the keys 2 × 3 + reduce to 6 first, while 2 + 3 × leaves
        // the + pending.
        if ((len >= 3) && (this.mixedValues.entryAt(1).getUnit() != Operator.OPENING_BRACE) && (this.mixedValues.entryAt(1).getUnit().getPrecedence() >= operator.getPrecedence()))
        {
          reduceStack(operator, false);
          finishEntry(true);
        }
        if ((this.mixedValues.depth() == 1) && (this.mixedValues.hasValueOnTop())) {
          clearStack();
        }
        this.mixedValues.pushOperator(operator);
      }
    }
    else
    {
      commitInput();
      this.mixedValues.pushOperator(operator);
      clearStack();
    }
    this.states.setOperator(operator);
    refreshDisplayDecimal();
  }
  
  protected void handleCoreOp(Operator opcode)
  {
    switch (opcode)
    {
    case SECOND_FUNCTION: 
      secondFunction();
      return;
    case CLEAR: 
      clear();
      return;
    case MENU: 
      if (this.host != null)
      {
        if (this.host.isMenuOpen()) {
          this.host.closeMenu();
        } else {
          this.host.openMenu();
        }
      }
      this.states.setFlag(false);
      return;
    case COPY: 
      this.host.copy();
      return;
    case PASTE: 
      this.host.paste();
      return;
    case MOVE_LEFT: 
      if (this.host != null) {
        this.host.moveLeft();
      }
      return;
    case MOVE_RIGHT: 
      if (this.host != null) {
        this.host.moveRight();
      }
      return;
    case MOVE_HOME: 
      if (this.host != null) {
        this.host.moveHome();
      }
      return;
    case MOVE_END: 
      if (this.host != null) {
        this.host.moveEnd();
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
      toggleDrg();
      return;
    case DEG: 
      setAngleUnit(AngleUnit.DEG);
      return;
    case RAD: 
      setAngleUnit(AngleUnit.RAD);
      return;
    case GRAD: 
      setAngleUnit(AngleUnit.GRAD);
      return;
    case FSE: 
      toggleFse();
      return;
    case FSE_NORM: 
      setMode(null, DisplayFormat.NORM);
      return;
    case FSE_FIX: 
      setMode(null, DisplayFormat.FIX);
      return;
    case FSE_SCI: 
      setMode(null, DisplayFormat.SCI);
      return;
    case FSE_ENG: 
      setMode(null, DisplayFormat.ENG);
      return;
    case FSE_ENG_SI: 
      setMode(null, DisplayFormat.ENG_SI);
      return;
    case HYP: 
      toggleHyp();
      return;
    case EMPTY: 
      this.states.setFlag(false);
      return;
    }
    Preconditions.fail("Unknown operation");
  }
  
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
      exponentSi();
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
  
  @Override
  protected void handleEntryKey(Operator operator)
  {
    switch (operator)
    {
    case SECOND_FUNCTION: 
      secondFunction();
      break;
    case CLEAR: 
      clearEntry();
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
        // Register mode 1 stores the displayed value into the chosen register. Any other mode
        // recalls from it. The entry mode is cleared even if storing or recalling throws.
        if (this.states.registerMode() == 1) {
          storeToRegister(operator.getDigitChar() - '0');
        } else {
          recallFromRegister(operator.getDigitChar() - '0');
        }
      }
      finally
      {
        clearEntry();
      }
      break;
    case STORE: 
      recallRegister();
      break;
    case RECALL: 
      storeRegister();
      break;
    default: 
      clearEntry();break;
    }
  }
  
  @Override
  protected void handleModeKey(Operator operator)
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
  
  @Override
  protected void dispatchKey(Operator operator)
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
      // Function keys are dispatched by arity. Arities other than 0, 1 and 2 fall through and do
      // nothing.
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
      handleModeKey(operator);
      break;
    default: 
      Preconditions.fail("Unknown operation");
    }
  }
}
