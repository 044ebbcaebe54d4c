/*
 * Holds the calculator's working state: an operand/operator stack, a main register and ten
 * numbered registers, the memory calculation, history, angle and number-base modes, the inverse
 * flag, a pending operator and the last result. Stack helpers treat entry 0 as the top: pushes,
 * pops, peeks and setTop all go through it. setMainRegister and setRegister store a numeric zero
 * as a null expression. save and restore write and read the fields in one fixed order, so both
 * must change together. copyFrom shares the stack, memory and history objects with the source, but
 * copies register contents into this instance's own snapshots.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalculatorState
{
    /**
     * Sets the size of the registers array built by the constructor, and marks the bound that
     * getRegister and setRegister check, so valid indexes are 0 to registerCount-1.
     */
    public static int registerCount = 10;

    private MixedValueList stack;
    private EquationSnapshot mainRegister;
    private EquationSnapshot []registers;
    private Calculation memory;
    private AngleUnit angleMode;
    private List<HistoryEntry> history;
    private Radix decimalMode;
    private boolean inverse;
    private Operator pendingOperator;
    private Polynomial lastResult;

    /**
     * All holders are created before resetAll runs, because reset works on the stack, registers,
     * history and memory in place and needs them to be non-null.
     */
    public CalculatorState()
    {
        mainRegister = null;
        stack = new MixedValueList();
        memory = new Calculation();
        history = new ArrayList<HistoryEntry>();
        registers = new EquationSnapshot[registerCount];

        mainRegister = new EquationSnapshot();
        for (int i = 0; i < registerCount; i++)
        {
            registers[i] = new EquationSnapshot();
        }

        resetAll();
    }

    public MixedValueList getStack()
    {
        return stack;
    }

    public boolean isStackEmpty()
    {
        return stack.getEntries().isEmpty();
    }

    /**
     * Wraps the value in a new entry marked as a quantity and puts it on top of the stack.
     */
    public void pushValue(Polynomial value)
    {
        MixedValueList.Entry item = new MixedValueList.Entry();
        item.setQuantity(value);
        stack.getEntries().push(item);
    }

    public void pushDecimal(BigDecimal decimal)
    {
        pushValue(new Polynomial(decimal));
    }

    public void pushOperator(Operator operator)
    {
        MixedValueList.Entry item = new MixedValueList.Entry();
        item.setUnit(operator);
        stack.getEntries().push(item);
    }

    public void pushItem(MixedValueList.Entry item)
    {
        stack.getEntries().push(item);
    }

    /**
     * The caller must make sure the top entry holds a value. The asserts only check this when Java
     * assertions are enabled.
     */
    public Polynomial popValue()
    {
        assert stackSize() > 0;
        assert topIsValue();

        MixedValueList.Entry item = stack.getEntries().pop();
        return item.getQuantity();
    }

    public Operator popOperator()
    {
        assert stackSize() > 0;
        assert !topIsValue();

        MixedValueList.Entry item = stack.getEntries().pop();
        return item.getUnit();
    }

    public MixedValueList.Entry popItem()
    {
        return stack.getEntries().pop();
    }

    public boolean topIsValue()
    {
        assert stackSize() > 0;
        MixedValueList.Entry item = getItem(0);
        return item.isQuantity();
    }

    public Polynomial peekValue()
    {
        assert stackSize() > 0;
        assert topIsValue();
        MixedValueList.Entry item = getItem(0);
        return item.getQuantity();
    }

    /**
     * Walks the entries in iteration order, starting at index 0, and returns the first one that
     * holds a quantity. It skips any operators above it and returns null if the stack holds no
     * value.
     */
    public Polynomial findTopValue()
    {
        Polynomial result = null;

        for (MixedValueList.Entry item: stack.getEntries())
        {
            if (item.isQuantity())
            {
                result = item.getQuantity();
                break;
            }
        }
        return result;
    }

    /**
     * On an empty stack this pushes the value instead. Otherwise it replaces the quantity in the
     * top entry in place, which must already be a value entry.
     */
    public void setTopValue(Polynomial value)
    {
        if (stackSize() == 0)
        {
            pushValue(value);
            return;
        }

        MixedValueList.Entry item = stack.getEntries().get(0);
        assert item.isQuantity();
        item.setQuantity(value);
    }

    public Operator peekOperator()
    {
        assert stackSize() > 0;
        assert !topIsValue();
        MixedValueList.Entry item = getItem(0);
        return item.getUnit();
    }

    /**
     * On an empty stack this pushes a zero value before the operator, so the operator always has a
     * left operand. For example, on an empty stack with PLUS the stack becomes 0 then PLUS.
     */
    public void setTopOperator(Operator operator)
    {
        if (stackSize() == 0)
        {
            pushDecimal(BigDecimal.ZERO);
            pushOperator(operator);
            return;
        }

        MixedValueList.Entry item = stack.getEntries().get(0);
        assert !item.isQuantity();
        item.setUnit(operator);
    }

    public int stackSize()
    {
        return stack.getEntries().size();
    }

    /**
     * Scans from index 0 for the first OPENING_BRACE operator and returns the index just before
     * it. For example, if the brace is at index 3, the result is 2. If there is no brace, the
     * result is the last index, stackSize()-1.
     */
    public int findBracketIndex()
    {
        assert stackSize() > 0 : "Funkce očekává neprázdný zásobník.";

        for (int i = 0; i < stackSize(); i++)
        {
            MixedValueList.Entry item = stack.getEntries().get(i);
            if (!item.isQuantity() && item.getUnit() == Operator.OPENING_BRACE)
            {
                assert i > 0 : "Při volání této funkce by na stacku vždy mělo být něco za otevírací závorkou.";
                return i - 1;
            }
        }

        return stackSize() - 1;
    }

    public MixedValueList.Entry getItem(int index)
    {
        return stack.getEntries().get(index);
    }

    public void clearStack()
    {
        stack.getEntries().clear();
    }

    /**
     * Only operator entries are counted. Operators are compared by identity, so a stack holding
     * PLUS twice returns 2 for PLUS.
     */
    public int countOperator(Operator operator)
    {
        int result = 0;

        for (MixedValueList.Entry item: stack.getEntries())
        {
            if (!item.isQuantity() && item.getUnit() == operator)
            {
                result++;
            }
        }

        return result;
    }

    public Calculation getMemory()
    {
        return memory;
    }

    /**
     * Starts at the memory expression root and follows highlighted children down until a node has
     * none, then returns that deepest node. Returns null when the root itself is not highlighted.
     */
    public ExpressionNode getCurrentProgram()
    {
        ExpressionNode cursorNode = memory.getExpression();
        if (!cursorNode.isHighlighted())
        {
            return null;
        }

        ExpressionNode highlighted;
        while ((highlighted = cursorNode.getHighlightedChild()) != null)
        {
            cursorNode = highlighted;
        }

        return cursorNode;
    }

    /**
     * Moves the cursor: it first clears the cursor across the memory expression tree, then marks
     * the given step. This leaves one marked node, provided clearCursor reaches every node.
     */
    public void removeProgramStep(ExpressionNode step)
    {
        ExpressionNode root = memory.getExpression();
        root.clearCursor();
        step.markCursor();
    }

    /**
     * Replaces the memory expression with a new EmptyNode that carries the cursor at its end. It
     * then schedules a memory update and sets the memory mode to EMPTY.
     */
    public void recordProgram(Radix decimalMode)
    {
        ExpressionNode node = new EmptyNode();
        memory.setExpression(node);
        node.markCursor();
        node.moveCursorToEnd();
        memory.scheduleUpdate();
        memory.setMode(Operator.EMPTY);
    }

    public EquationSnapshot getMainRegister()
    {
        return mainRegister;
    }

    /**
     * A numeric zero clears the expression to null and leaves inputType and outputType as they
     * were. Any other value sets all three fields.
     */
    public void setMainRegister(Polynomial value, InputMode2 inputType, DisplayFormat outputType)
    {
        if (value.isNumeric() && value.getConstant().compareTo(BigDecimal.ZERO) == 0)
        {
            mainRegister.expression = null;
        }
        else
        {
            mainRegister.expression = value;
            mainRegister.inputType = inputType;
            mainRegister.outputType = outputType;
        }
    }

    /**
     * Returns the shared snapshot object itself, so changes the caller makes to it change the
     * register.
     */
    public EquationSnapshot getRegister(int index)
    {
        if (index < 0 || index >= registerCount)
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);

        return registers[index];
    }

    /**
     * Same zero rule as setMainRegister, after the same index check.
     */
    public void setRegister(int index, Polynomial value, InputMode2 inputType, DisplayFormat outputType)
    {
        if (index < 0 || index >= registerCount)
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);

        if (value.isNumeric() && value.getConstant().compareTo(BigDecimal.ZERO) == 0)
        {
            registers[index].expression = null;
        }
        else
        {
            registers[index].expression = value;
            registers[index].inputType = inputType;
            registers[index].outputType = outputType;
        }
    }

    public AngleUnit getAngleMode()
    {
        return angleMode;
    }

    public void setAngleMode(AngleUnit angleMode)
    {
        this.angleMode = angleMode;
    }

    public Radix getDecimalMode()
    {
        return decimalMode;
    }

    public void setDecimalMode(Radix decimalMode)
    {
        this.decimalMode = decimalMode;
    }

    public boolean isInverse()
    {
        return inverse;
    }

    public void setInverse(boolean inverse)
    {
        this.inverse = inverse;
    }

    public Operator getPendingOperator()
    {
        return pendingOperator;
    }

    public void setPendingOperator(Operator pendingOperator)
    {
        this.pendingOperator = pendingOperator;
    }

    public Polynomial getLastResult()
    {
        return lastResult;
    }

    public void setLastResult(Polynomial lastResult)
    {
        this.lastResult = lastResult;
    }

    public List<HistoryEntry> getHistory()
    {
        return history;
    }

    /**
     * When checkDuplicates is set, older entries that match the input, its type and its
     * calculation are removed first, so the new entry becomes the only copy. A null calculation
     * matches only entries with a null state. Then, if the history is full, the oldest entry is
     * dropped before the new entry is appended with the current decimal mode and time.
     */
    public void addHistory(Polynomial input, InputMode2 inputType, Calculation calculation, boolean substituted,
                           boolean checkDuplicates)
    {
        if (checkDuplicates)
        {
            int listSize = history.size();

            // Max. prohledá posledních 20 položek.
            int i = Math.max(0, listSize - 20);
            while (i < listSize)
            {
                HistoryEntry item = history.get(i);
                if (item.getValue().equals(input) && item.getType() == inputType &&
                        ((calculation == null && item.getState() == null) ||
                                (calculation != null && item.getState() != null && calculation.equals(item.getState()))))
                {
                    history.remove(i);
                    listSize--;
                    // The index is not advanced after a removal, because the next entry has
                    // shifted into position i.
                    continue;
                }
                i++;
            }
        }

        // A limit of -1 means unlimited. Otherwise exactly one oldest entry is removed, which
        // keeps the size at the limit only if the list was already within it.
        if (Settings.getInstance().getHistoryLimit() != -1 &&
                history.size() >= Settings.getInstance().getHistoryLimit())
        {
            history.remove(0);
        }

        Date now = new Date();
        history.add(new HistoryEntry(input, inputType, calculation, substituted, getDecimalMode(), now));
    }

    /**
     * Removes entries from the front until the limit is met. With 25 entries and a limit of 20,
     * listSize is fixed at 25, so the loop runs five times and keeps the newest 20.
     */
    public void trimHistory()
    {
        int limit = Settings.getInstance().getHistoryLimit();
        if (limit != -1)
        {
            for (int i = 0, listSize = history.size(); i < listSize - limit; i++)
            {
                history.remove(0);
            }
        }
    }

    /**
     * The field order here is the stream format that restore reads back. Any change must be made
     * in both methods.
     */
    public void save(ObjectOutputStream out) throws IOException
    {
        stack.writeTo(out);
        mainRegister.writeTo(out);
        for (int i = 0; i < registerCount; i++)
            registers[i].writeTo(out);
        out.writeUTF(angleMode.name());
        memory.writeState(out);

        out.writeInt(history.size());
        for (HistoryEntry item: history)
        {
            item.writeTo(out);
        }

        out.writeUTF(decimalMode.name());
        out.writeBoolean(inverse);
        // The pending operator is stored as its name string, or as a null object when none is set,
        // so restore reads it with readObject.
        out.writeObject((pendingOperator != null) ? pendingOperator.name() : null);
        Polynomial.writeNullable(lastResult, out);
    }

    /**
     * Reads fields in the order save writes them. Restored history entries are appended to the
     * current history list.
     */
    public void restore(ObjectInputStream in, Version version) throws IOException, ClassNotFoundException
    {
        stack.readFrom(in, version);
        mainRegister.readFrom(in, version);
        for (int i = 0; i < 10; i++)
            registers[i].readFrom(in, version);
        angleMode = AngleUnit.valueOf(in.readUTF());
        memory.readState(in, version);

        int count = in.readInt();
        for (int i = 0; i < count; i++)
        {
            HistoryEntry item = new HistoryEntry();
            item.readFrom(in, version);
            history.add(item);
        }

        decimalMode = Radix.valueOf(in.readUTF());
        inverse = in.readBoolean();
        String operatorName = (String)in.readObject();
        pendingOperator = (operatorName != null) ? Operator.valueOf(operatorName) : null;
        lastResult = Polynomial.readNullable(in, version);
    }

    /**
     * The stack, memory and history objects are shared with the source, not duplicated, so later
     * changes through either state show in both. The registers are copied into this state's own
     * snapshots.
     */
    public void copyFrom(CalculatorState source)
    {
        stack = source.stack;
        memory = source.memory;

        mainRegister.copyFrom(source.mainRegister);
        for (int i = 0; i < registerCount; i++)
            registers[i].copyFrom(source.registers[i]);

        angleMode = source.angleMode;
        history = source.history;
        decimalMode = source.decimalMode;
        inverse = source.inverse;
        pendingOperator = source.pendingOperator;
        lastResult = source.lastResult;
    }

    /**
     * Each flag resets an independent group. Only the state group resets the modes, clears the
     * stack and rebuilds the memory expression through recordProgram.
     */
    public void reset(boolean resetState, boolean resetRegisters, boolean resetHistory)
    {
        if (resetState)
        {
            stack.clear();
            angleMode = AngleUnit.DEG;
            decimalMode = Radix.DEC;
            inverse = false;
            pendingOperator = Operator.EMPTY;
            lastResult = null;
            recordProgram(decimalMode);
        }
        if (resetRegisters)
        {
            mainRegister.expression = null;
            for (int i = 0; i < registerCount; i++)
                registers[i].expression = null;
        }
        if (resetHistory)
        {
            history.clear();
        }
    }

    public void resetAll()
    {
        reset(true, true, true);
    }
}
