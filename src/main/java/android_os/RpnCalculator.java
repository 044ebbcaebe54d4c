package android_os;

import java.math.BigDecimal;
import java.util.LinkedList;

/**
 * RPN variant of the classic calculator: values live on a stack whose top is entry 0, and most
 * operations first commit the typed input onto it.
 */
public class RpnCalculator extends ClassicCalculator
{
  public RpnCalculator()
  {
    setStackMode(true);
  }

  @Override
  public InputMode getInputMode()
  {
    return InputMode.RPN;
  }

  @Override
  public void evaluate(InputMode2 mode, DisplayFormat format)
  {
    try
    {
      // Commit first so the typed number is on the stack before it is evaluated.
      commitInput2();
      if (format != null)
        this.controller.setDisplayFormat(format);
      if (mode != null)
        this.controller.evaluateInMode(mode);
      this.controller.setEntering(true);
      this.controller.setAwaitingOperand(false);
      evaluateExpression();
    }
    catch (CalcException e)
    {
      setError(e.getError());
      // On failure the shown number is cleared, so no stale result remains next to the error.
      this.controller.setNumber((CalcValue) null);
    }
    if (this.listener != null)
      this.listener.onRefreshNeeded();
  }

  @Override
  public void openBracket()
  {
    // Brackets have no meaning with a stack, so reaching here is a failed precondition.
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
    LinkedList<MixedValueList.Entry> entries = this.stack.getEntries().getEntries();
    if (entries.size() == 0)
      return new Polynomial(BigDecimal.ZERO);
    return entries.get(0).getQuantity();
  }

  @Override
  public Polynomial getCurrentResult()
  {
    if (this.controller.evaluateExpression())
      return new Polynomial(getCurrentValue());
    return new Polynomial(this.controller.getRawValue());
  }

  @Override
  public Polynomial getPreviewResult()
  {
    if (currentEntry().isEmpty())
      return new Polynomial(BigDecimal.ZERO);
    return currentEntry().toPolynomial();
  }

  @Override
  public void evaluateExpression()
  {
    // Evaluates only with expression evaluation on, no current result yet and a non-empty stack;
    // otherwise the display is left as it is.
    if ((this.controller.evaluateExpression()) && (!this.controller.getCurrentResult()) && (!this.stack.isEmpty()))
    {
      Polynomial value = getCurrentValue();
      if (value != null)
      {
        try
        {
          Polynomial result = this.evaluator.evaluate(value);
          this.controller.showResult(result, currentBase(), currentFormat());
        }
        catch (CalcException e)
        {
          setError(e.getError());
        }
      }
      else
      {
        this.controller.setNumber((CalcValue) null);
      }
    }
  }

  @Override
  public void calculateAndShow(Polynomial value, InputMode2 mode, DisplayFormat format, boolean keepEntry)
  {
    commitInput2();
    this.controller.setEntering(true);
    if (!keepEntry)
      resetEntryToZero();
    // A number without a base takes the current radix before it is shown.
    if ((this.controller.reset().getKind() == CalcValue.Kind.NUMBER) && (this.controller.reset().getNumber().getBase() == null))
      this.controller.reset().getNumber().setBase(currentBase());
    Radix radix = currentBase();
    if (format == null)
      format = currentFormat();
    setError(ErrorCode.NO_ERROR);
    this.controller.setRadix(radix);
    // Values whose terms are all negative are rejected as out of range, and the stack is left
    // untouched.
    if (value.allNegativeTerms())
    {
      setError(ErrorCode.PARAMETERS_OUT_OF_RANGE);
    }
    else
    {
      try
      {
        Polynomial result = this.evaluator.evaluate(value);
        if (mode != null)
          this.controller.evaluateInMode(mode);
        this.controller.showResult(result, radix, format);
        // A numeric top is replaced by the result instead of gaining a second copy of it.
        if ((!this.stack.isEmpty()) && (this.stack.isNumeric()))
          this.stack.replaceTop(result);
        else
          this.stack.push(result);
      }
      catch (CalcException e)
      {
        setError(e.getError());
      }
    }
    // Entry state is reset so the next key press starts a new number.
    this.controller.setEntering(true);
    this.controller.setAwaitingOperand(false);
    this.controller.setPendingEntry(false);
    this.controller.clearInput();
    this.controller.refreshState();
    if (this.listener != null)
      this.listener.onRefreshNeeded();
  }

  @Override
  public void setNumber(CalcValue value, boolean keepEntry)
  {
    // Only numbers and element lists can become stack values; any other kind is reported as out of
    // range.
    if ((value.getKind() == CalcValue.Kind.NUMBER) || (value.getKind() == CalcValue.Kind.ELEMENTS))
      setPolynomial(NumberFormatter.getInstance().toValue(value), keepEntry);
    else
      setError(ErrorCode.PARAMETERS_OUT_OF_RANGE);
  }

  /**
   * Unless expression evaluation is on and the stack already holds numeric entries, the current
   * result is pushed. A plain top entry is replaced, not stacked under it, and afterwards the
   * stack must be numeric.
   */
  private void commitInput2()
  {
    if ((!this.controller.evaluateExpression()) || (this.stack.size() <= 0) || (!this.stack.isNumeric()))
    {
      Polynomial current = getCurrentResult();
      if ((this.stack.size() > 0) && (this.stack.peek(0).isPlain()))
        this.stack.pop();
      this.stack.push(current);
      if (this.listener != null)
        this.listener.onStackChanged();
      Preconditions.check(this.stack.isNumeric());
    }
  }

  @Override
  protected void refreshDisplay(boolean decimal)
  {
    Polynomial value = getCurrentValue();
    this.controller.setEntering(true);
    this.controller.setAwaitingOperand(false);
    this.controller.setPendingEntry(false);
    this.controller.clearInput();
    this.controller.refreshState();
    if (decimal)
      this.controller.evaluateInMode(InputMode2.DECIMAL);
    if (value != null)
      this.controller.showResult(value, currentBase(), currentFormat());
    if (this.listener != null)
      this.listener.onStackChanged();
  }

  @Override
  protected void refreshDisplayDecimal()
  {
    refreshDisplay(true);
  }

  @Override
  protected void reset()
  {
    super.reset();
  }

  /**
   * Exchanges the two top entries; with fewer than two, only the commit happens.
   */
  public void appendDegreeSymbol()
  {
    commitInput2();
    if (this.stack.size() >= 2)
    {
      Polynomial first = this.stack.pop();
      Polynomial second = this.stack.pop();
      this.stack.push(first);
      this.stack.push(second);
      refreshDisplay(false);
    }
  }

  /**
   * Drops the top entry after committing the typed input.
   */
  public void commitInput()
  {
    commitInput2();
    if (this.stack.size() >= 1)
    {
      this.stack.pop();
      refreshDisplay(false);
    }
  }

  @Override
  public void multiplyImplicit(boolean enabled)
  {
    Preconditions.fail("Not relevant in RPN mode");
  }

  /**
   * Pushes the top value again, then starts a fresh zero entry in the current base.
   */
  public void applyPendingTerm()
  {
    commitInput2();
    if (hasSingleOperand(true))
      this.stack.pop();
    Polynomial value = getCurrentValue();
    this.stack.push(value);
    refreshDisplay(false);
    this.controller.setNumber(CalcValue.fromNumber(new EditableNumber("0", "", currentBase())));
    this.controller.setEntering(false);
  }

  /**
   * Pushes zero when expression evaluation is on and the entry is not a simple number.
   */
  private void resetEntryToZero()
  {
    if ((this.controller.evaluateExpression()) && (!this.controller.reset().isNumberSimple()))
    {
      this.stack.push(BigDecimal.ZERO);
      refreshDisplayDecimal();
    }
  }

  @Override
  public void applyFunction(Operator operator)
  {
    commitInput2();
    Polynomial value = this.evaluator.constantOf(operator);
    this.stack.push(value);
    setEntryActive(true);
    refreshDisplayDecimal();
  }

  @Override
  public void convertAngle(Operator operator)
  {
    if (this.controller.getInputMode())
      operator = convertAngleOperator(operator);
    if (operator == Operator.TO_DRG)
    {
      convertToDrg();
    }
    else
    {
      commitInput2();
      Polynomial value = this.stack.pop();
      Polynomial result;
      if ((operator != Operator.TO_DEG) && (operator != Operator.TO_RAD) && (operator != Operator.TO_GRAD))
      {
        result = this.evaluator.applyUnary(operator, value, this.stack.getAngleUnit());
      }
      else
      {
        // Converts from the stack's own angle unit into the chosen target unit.
        AngleUnit target = operator == Operator.TO_DEG ? AngleUnit.DEG : operator == Operator.TO_RAD ? AngleUnit.RAD : AngleUnit.GRAD;
        result = convertWith(value, this.stack.getAngleUnit(), target);
      }
      this.stack.push(result);
      setEntryActive(true);
      refreshDisplayDecimal();
    }
  }

  @Override
  public void applyBinaryOp(Operator operator)
  {
    if (!this.controller.evaluateExpression())
      commitInput2();
    // With fewer than two entries the operator does nothing.
    if (this.stack.size() >= 2)
    {
      AngleUnit angleUnit = this.stack.getAngleUnit();
      // The top entry is the right operand: entering 8, then 2, then minus gives 8 − 2 = 6.
      Polynomial right = this.stack.pop();
      Polynomial left = this.stack.pop();
      Polynomial result = this.evaluator.applyBinary(operator, left, right, false, angleUnit);
      this.stack.push(result);
      setEntryActive(true);
      refreshDisplayDecimal();
    }
  }

  @Override
  protected void handleOperation(Operator operator)
  {
    // Literal and digit keys may first push a zero entry.
    if ((operator.getGroup() == Operator.OperatorGroup.LITERAL) || (operator.getGroup() == Operator.OperatorGroup.DIGIT))
      resetEntryToZero();
    switch (operator)
    {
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
