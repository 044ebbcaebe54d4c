/*
 * Runs the calculator in reverse Polish style on top of ClassicCalculator, keeping operands on the
 * state stack, whose entry 0 is the top register. A number being typed lives only on the display
 * until pushCurrentResult copies it onto the stack. Most operations call that first, so the typed
 * number replaces a quantity already on top instead of stacking beside it. Operators then pop
 * their operands, push the result, and refreshDisplay shows the new top while clearing entry
 * flags. handleOperation routes ENTER, SWAP_XY and DROP_REG to the stack-manipulation methods and
 * hands every other key to the parent.
 */
package android_os;

import java.math.BigDecimal;
import java.util.LinkedList;

public class RpnCalculator extends ClassicCalculator
{
  public RpnCalculator()
  {
    setFlag(true);
  }

  @Override
  public InputMode getInputMode()
  {
    return InputMode.RPN;
  }

  /**
   * Commits any typed number before the notation or number format changes, so pending digits are
   * read under the old format; on failure the error is set and the display value cleared.
   */
  @Override
  public void setNumberFormat(InputMode2 mode, DisplayFormat format)
  {
    try
    {
      pushCurrentResult();
      if (format != null)
        this.display.setNotation(format);
      if (mode != null)
        this.display.setNumberFormat(mode);
      this.display.setResultDisplayed(true);
      this.display.setExponentEntry(false);
      refreshResult();
    }
    catch (CalcException e)
    {
      setError(e.getError());
      this.display.setValue((CalcValue) null);
    }
    if (this.controller != null)
      this.controller.clearInput();
  }

  @Override
  public void openBracket()
  {
    Preconditions.fail("Not relevant in RPN mode");
  }

  @Override
  public void closeBracket()
  {
    Preconditions.fail("Not relevant in RPN mode");
  }

  // Top of the stack, or zero when the stack is empty
  @Override
  public Polynomial getCurrentValue()
  {
    LinkedList<MixedValueList.Entry> entries = this.state.getStack().getEntries();
    if (entries.size() == 0)
      return new Polynomial(BigDecimal.ZERO);
    return entries.get(0).getQuantity();
  }

  /**
   * While a result is shown, the answer is a copy of the stack top; during entry it is the number
   * on the display.
   */
  @Override
  public Polynomial getCurrentResult()
  {
    if (this.display.isResultDisplayed())
      return new Polynomial(getCurrentValue());
    return new Polynomial(this.display.getNumberValue());
  }

  /**
   * An entry with no digits typed yet counts as zero instead of being parsed.
   */
  @Override
  public Polynomial getLastValue()
  {
    if (this.display.getValue().getKind() == CalcValue.Kind.NUMBER && this.display.getValue().getNumber().isEmpty())
      return new Polynomial(BigDecimal.ZERO);
    return this.display.getNumberValue();
  }

  @Override
  public void refreshResult()
  {
    // Reformats the top only when a result is showing, no error is set and the stack holds
    // something, so a number being typed is not overwritten.
    if ((this.display.isResultDisplayed()) && (!this.display.hasError()) && (!this.state.isStackEmpty()))
    {
      Polynomial value = getCurrentValue();
      if (value != null)
      {
        try
        {
          Polynomial result = this.math.normalize(value);
          this.display.formatValue(result, currentBase(), getFseMode());
        }
        catch (CalcException e)
        {
          setError(e.getError());
        }
      }
      else
      {
        this.display.setValue((CalcValue) null);
      }
    }
  }

  @Override
  public void displayResult(Polynomial value, InputMode2 mode, DisplayFormat format, boolean keepEntry)
  {
    pushCurrentResult();
    this.display.setResultDisplayed(true);
    if (!keepEntry)
      resetEntryToZero();
    // An entry number with no base is given the current base before the display is reset to it.
    if ((this.display.getValue().getKind() == CalcValue.Kind.NUMBER) && (this.display.getValue().getNumber().getBase() == null))
      this.display.getValue().getNumber().setBase(currentBase());
    Radix radix = currentBase();
    if (format == null)
      format = getFseMode();
    setError(ErrorCode.NO_ERROR);
    this.display.resetValue(radix);
    // Values whose terms are all negative are rejected with PARAMETERS_OUT_OF_RANGE, and nothing
    // is stored on the stack.
    if (value.allNegativeTerms())
    {
      setError(ErrorCode.PARAMETERS_OUT_OF_RANGE);
    }
    else
    {
      try
      {
        Polynomial result = this.math.normalize(value);
        if (mode != null)
          this.display.setNumberFormat(mode);
        this.display.formatValue(result, radix, format);
        // After pushCurrentResult the top is normally a value, so the shown result overwrites it
        // rather than growing the stack.
        if ((!this.state.isStackEmpty()) && (this.state.topIsValue()))
          this.state.setTopValue(result);
        else
          this.state.pushValue(result);
      }
      catch (CalcException e)
      {
        setError(e.getError());
      }
    }
    // Leaves the display in result mode with entry flags cleared, so the next digit starts a new
    // number.
    this.display.setResultDisplayed(true);
    this.display.setExponentEntry(false);
    this.display.setEntryActive(false);
    this.display.clearNegative();
    this.display.resetFractionState();
    if (this.controller != null)
      this.controller.clearInput();
  }

  @Override
  public void pasteValue(CalcValue value, boolean keepEntry)
  {
    if ((value.getKind() == CalcValue.Kind.NUMBER) || (value.getKind() == CalcValue.Kind.ELEMENTS))
      displayResult(NumberFormatter.getInstance().toValue(value), keepEntry);
    else
      setError(ErrorCode.PARAMETERS_OUT_OF_RANGE);
  }

  /**
   * Acts when typing is in progress, the stack is empty or its top is not a value. The typed
   * number replaces a top quantity, or goes onto an empty stack, and the controller re-evaluates.
   * The check asserts that a value ends up on top. Example: after ENTER on 5 the stack is [5, 5].
   * Typing 7 and then calling this pops one 5 and pushes 7, leaving [7, 5].
   */
  private void pushCurrentResult()
  {
    if ((!this.display.isResultDisplayed()) || (this.state.stackSize() <= 0) || (!this.state.topIsValue()))
    {
      Polynomial current = getCurrentResult();
      if ((this.state.stackSize() > 0) && (this.state.getItem(0).isQuantity()))
        this.state.popValue();
      this.state.pushValue(current);
      if (this.controller != null)
        this.controller.evaluate();
      Preconditions.check(this.state.topIsValue());
    }
  }

  /**
   * Shows the stack top as a finished result, clearing entry, exponent, sign and fraction state.
   * When decimal is true, DECIMAL number format is forced first.
   */
  @Override
  protected void refreshDisplay(boolean decimal)
  {
    Polynomial value = getCurrentValue();
    this.display.setResultDisplayed(true);
    this.display.setExponentEntry(false);
    this.display.setEntryActive(false);
    this.display.clearNegative();
    this.display.resetFractionState();
    if (decimal)
      this.display.setNumberFormat(InputMode2.DECIMAL);
    if (value != null)
      this.display.formatValue(value, currentBase(), getFseMode());
    if (this.controller != null)
      this.controller.evaluate();
  }

  @Override
  protected void refreshDisplayDecimal()
  {
    refreshDisplay(true);
  }

  @Override
  protected void redisplay()
  {
    super.redisplay();
  }

  /**
   * Exchanges the two top entries: the former top is pushed first, so the former second entry ends
   * on top. With fewer than two entries, only the typed number is committed.
   */
  public void appendDegreeSymbol()
  {
    pushCurrentResult();
    if (this.state.stackSize() >= 2)
    {
      Polynomial first = this.state.popValue();
      Polynomial second = this.state.popValue();
      this.state.pushValue(first);
      this.state.pushValue(second);
      refreshDisplay(false);
    }
  }

  /**
   * Commits the typed number, then discards the top entry, exposing the one beneath it.
   */
  public void commitInput()
  {
    pushCurrentResult();
    if (this.state.stackSize() >= 1)
    {
      this.state.popValue();
      refreshDisplay(false);
    }
  }

  @Override
  public void multiplyImplicit(boolean enabled)
  {
    Preconditions.fail("Not relevant in RPN mode");
  }

  /**
   * Duplicates the top entry, then puts "0" on the display in entry mode with no result shown. The
   * next digits therefore form a new number, and pushCurrentResult writes it over the duplicate.
   */
  public void applyPendingTerm()
  {
    pushCurrentResult();
    if (hasSingleOperand(true))
      this.state.popValue();
    Polynomial value = getCurrentValue();
    this.state.pushValue(value);
    refreshDisplay(false);
    this.display.setValue(CalcValue.fromNumber(new EditableNumber("0", "", currentBase())));
    this.display.setResultDisplayed(false);
  }

  /**
   * Used before digit and literal keys: when a non-simple value is shown as a result, a decimal
   * zero is pushed and the display is refreshed in decimal format.
   */
  private void resetEntryToZero()
  {
    if ((this.display.isResultDisplayed()) && (!this.display.getValue().isNumberSimple()))
    {
      this.state.pushDecimal(BigDecimal.ZERO);
      refreshDisplayDecimal();
    }
  }

  @Override
  public void applyFunction(Operator operator)
  {
    // Commits the typed number, then pushes the value the nullary operator produces above it.
    pushCurrentResult();
    Polynomial value = this.math.evaluateNullary(operator);
    this.state.pushValue(value);
    finishEntry(true);
    refreshDisplayDecimal();
  }

  @Override
  public void applyUnaryFunction(Operator operator)
  {
    // A negative sign on the display switches the key to its inverse function.
    if (this.display.isNegative())
      operator = toInverseKey(operator);
    if (operator == Operator.TO_DRG)
    {
      convertToDrg();
    }
    else
    {
      pushCurrentResult();
      Polynomial value = this.state.popValue();
      Polynomial result;
      // Degree, radian and grad keys convert from the state's angle mode to the chosen unit; every
      // other operator evaluates using that angle mode.
      if ((operator != Operator.TO_DEG) && (operator != Operator.TO_RAD) && (operator != Operator.TO_GRAD))
      {
        result = this.math.evaluateUnary(operator, value, this.state.getAngleMode());
      }
      else
      {
        AngleUnit target = operator == Operator.TO_DEG ? AngleUnit.DEG : operator == Operator.TO_RAD ? AngleUnit.RAD : AngleUnit.GRAD;
        result = convertWithAngles(value, this.state.getAngleMode(), target);
      }
      this.state.pushValue(result);
      finishEntry(true);
      refreshDisplayDecimal();
    }
  }

  @Override
  public void applyBinaryOp(Operator operator)
  {
    // When a result is already shown it sits on the stack, so only typed input needs pushing.
    if (!this.display.isResultDisplayed())
      pushCurrentResult();
    // With fewer than two entries nothing happens. The top becomes the right operand: if 8 then 2
    // were pushed, '/' receives left 8 and right 2.
    if (this.state.stackSize() >= 2)
    {
      AngleUnit angleUnit = this.state.getAngleMode();
      Polynomial right = this.state.popValue();
      Polynomial left = this.state.popValue();
      Polynomial result = this.math.evaluateBinary(operator, left, right, false, angleUnit);
      this.state.pushValue(result);
      finishEntry(true);
      refreshDisplayDecimal();
    }
  }

  @Override
  protected void handleOperation(Operator operator)
  {
    if ((operator.getGroup() == Operator.OperatorGroup.LITERAL) || (operator.getGroup() == Operator.OperatorGroup.DIGIT))
      resetEntryToZero();
    switch (operator)
    {
    // ENTER duplicates the top, SWAP_XY exchanges the top two entries and DROP_REG removes the
    // top; every other key takes the classic handling.
    case ENTER:
      applyPendingTerm();
      break;
    case SWAP_XY:
      appendDegreeSymbol();
      break;
    case DROP_REG:
      commitInput();
      break;
    default:
      super.handleOperation(operator);
      break;
    }
  }
}
