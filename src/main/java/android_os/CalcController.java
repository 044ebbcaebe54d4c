/*
 * Edits an expression tree for an expression-mode calculator and keeps the display and memory
 * registers in step with it. Key presses arrive through handleOperation, handleOther and
 * handleOperator. handleOperation checks isOperationAllowed, dispatches on the operator's
 * placement to the literal, prefix, postfix, infix or sequence inserters, and then runs
 * autoCommitMixed. The inserters, the brace handlers and onBackspace call prepareInput and then,
 * unless they only reformat a shown result, prepareForOperation; after that they reshape the tree
 * of numbers, empty slots, sequences, braces and functions around the node returned by
 * state.getCurrentProgram(). Helpers such as moveContents, mergeSequence, simplifyTree and
 * closeGroups hand the node that should carry the cursor to state.removeProgramStep, and later
 * getCurrentProgram calls rely on that.
 */
package android_os;

import java.math.BigDecimal;

/**
 * The fields state, display, settings, math, controller and lock are used here but not declared,
 * so they come from Calculator or its ancestors.
 */
public class CalcController extends Calculator {

    /**
     * With the flag false, prepareInput calls memory.setDone(true) every time it runs, and
     * onResult skips its finishEntry branch, until something sets the flag.
     */
    public CalcController() {
        setFlag(false);
    }

    /**
     * This controller always reports the EXPRESSION input mode and never reports itself as
     * editing.
     */
    @Override
    public InputMode getInputMode() {
        return InputMode.EXPRESSION;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    /**
     * Runs before a handler touches the tree or the display. While getFlag() is false, it marks
     * the memory calculation done, so the handler that calls it works on a memory already marked
     * done.
     */
    private void prepareInput() {
        if (!getFlag()) {
            state.getMemory().setDone(true);
        }
    }

    /**
     * After the base reset, every node of the expression is marked dirty before the update is
     * scheduled, so the scheduled update sees the whole tree as changed.
     */
    @Override
    public void resetState(boolean refreshInput, boolean refreshResult, boolean refreshPreview) {
        super.resetState(refreshInput, refreshResult, refreshPreview);
        getState().getMemory().getExpression().markAllDirty();
        state.getMemory().scheduleUpdate();
    }

    /**
     * Puts `to` into the tree slot that `from` occupies; none of from's children move. To wrap a
     * node, callers call this with a new container and then insert the old node into that
     * container. If `from` held the cursor, the cursor is cleared first and handed to `to` at the
     * end, so the cursor follows the replacement.
     */
    private void moveContents(ExpressionNode from, ExpressionNode to) {
        boolean highlighted = from.isHighlighted();
        if (highlighted) {
            state.getMemory().getExpression().clearCursor();
        }
        ExpressionNode parent = from.getParent();
        // A node marked trailing in a fraction first gets a fresh EmptyNode appended to its
        // parent, so after the swap the function still ends in an empty argument. The cast relies
        // on such a node's parent being a FunctionNode.
        if (from.isTrailingInFraction()) {
            FunctionNode parFun = (FunctionNode) parent;
            parFun.insertArgument(parFun.getChildCount(), new EmptyNode());
        }
        // With a parent, the child slot at from's index is overwritten and from is detached.
        // Without one, to becomes the memory's root expression.
        if (parent != null) {
            parent.setChild(parent.indexOfChild(from), to);
            to.setParent(parent);
            from.setParent(null);
        } else {
            to.setParent(null);
            state.getMemory().setExpression(to);
        }
        // The replacement becomes the current node only when the replaced node had the cursor;
        // otherwise the current node is left alone.
        if (highlighted) {
            state.removeProgramStep(to);
        }
    }

    /**
     * Swaps the given node, usually an EmptyNode, for a fresh NumberNode in the current base at
     * the same position and returns it. The new number becomes current only if the old node held
     * the cursor.
     */
    private NumberNode wrapInNode(ExpressionNode from) {
        NumberNode number = new NumberNode(currentBase());
        moveContents(from, number);
        return number;
    }

    /**
     * Splits the current number at its cursor into two numbers joined by op, or by MULTIPLICATION
     * when op is null. For 1234 with the cursor at 2 and ADDITION, the result is 12 + 34 with the
     * cursor at the end of 12. When the number already sits in a sequence, it is removed and both
     * halves go in at its index; otherwise a new sequence takes its place.
     */
    private void splitWithOperator(Operator op) {
        ExpressionNode growing = state.getCurrentProgram();
        int cursor = growing.getCursorIndex();
        // The cursor must be strictly inside the number, because at 0 or at the limit one half
        // would be empty.
        Preconditions.check(growing instanceof NumberNode && cursor > 0 && cursor < growing.getCursorLimit());

        NumberNode number = (NumberNode) growing;
        EditableNumber before = number.getTextBeforeCursor();
        NumberNode preNumber = new NumberNode(before.getBase());
        preNumber.setInput(before);

        EditableNumber after = number.getTextAfterCursor();
        NumberNode postNumber = new NumberNode(after.getBase());
        postNumber.setInput(after);

        BinarySequenceNode sequence;

        int index = 0;
        if (number.getParent() != null && number.getParent() instanceof BinarySequenceNode) {
            sequence = (BinarySequenceNode) number.getParent();
            index = sequence.indexOfChild(number);
            sequence.removeChild(index);
        } else {
            sequence = new BinarySequenceNode();
            moveContents(number, sequence);
        }
        // The left half goes in first, then the operator at the same index, then the right half.
        // This keeps operator i between children i and i+1, so the operators that joined the old
        // number to its neighbours now join the outer halves.
        sequence.insertChild(index, preNumber);
        sequence.insertOperator(index, op != null ? op : Operator.MULTIPLICATION);
        sequence.insertChild(index + 1, postNumber);
        // The cursor ends at the end of the left half, just before the new operator.
        state.removeProgramStep(preNumber);
        preNumber.moveCursorToEnd();
    }

    /**
     * Applies an operator typed while the cursor is in an argument of a mixed number. In argument
     * 0, the text before the cursor moves out in front of the mixed number, joined by op or by
     * MULTIPLICATION. In any other argument, the mixed number is broken into argument 0 plus a
     * FRACTION of arguments 1 and 2, joined by ADDITION, and the cursor stays in the same node at
     * the same index.
     */
    private void applyMixedNumberOperator(Operator op) {
        ExpressionNode growing = state.getCurrentProgram();
        int cursor = growing.getCursorIndex();
        FunctionNode mixNum = (FunctionNode) growing.getParent();
        Preconditions.check(mixNum.getOperator() == Operator.MIXED_NUMBER);
        int index = 0;
        if (isFirstOperandOfFraction()) {
            Preconditions.check((growing instanceof NumberNode || growing instanceof EmptyNode) && cursor > 0);
            Preconditions.check(growing.getParent() != null && growing.getParent() instanceof FunctionNode);
            ExpressionNode before;
            if (growing instanceof NumberNode) {
                NumberNode number = (NumberNode) growing;
                EditableNumber preNum = number.getTextBeforeCursor();
                NumberNode preNumber = new NumberNode(preNum.getBase());
                preNumber.setInput(preNum);
                before = preNumber;
                // At the limit the whole text has moved out, so argument 0 becomes an EmptyNode;
                // otherwise argument 0 keeps only the text after the cursor. For 35 with the
                // cursor at 1, a new node 3 goes in front and 5 stays. With the cursor at 2, the
                // new node takes 35.
                if (cursor == number.getCursorLimit()) {
                    moveContents(number, new EmptyNode());
                } else {
                    number.setInput(number.getTextAfterCursor());
                }
            } else {
                before = new EmptyNode();
            }
            BinarySequenceNode sequence;
            // When the mixed number is not in a sequence yet, a new sequence takes its place and
            // the mixed number becomes its child at index 0. Both cases then insert in front of it
            // at index.
            if (mixNum.getParent() != null && mixNum.getParent() instanceof BinarySequenceNode) {
                sequence = (BinarySequenceNode) mixNum.getParent();
                index = sequence.indexOfChild(mixNum);
            } else {
                sequence = new BinarySequenceNode();
                moveContents(mixNum, sequence);
                sequence.insertChild(0, mixNum);
            }
            // Inserting at index pushes the mixed number to index+1, and the operator inserted at
            // index joins the two. The cursor then goes to the end of the moved-out part.
            sequence.insertChild(index, before);
            sequence.insertOperator(index, op != null ? op : Operator.MULTIPLICATION);
            state.removeProgramStep(before);
            before.moveCursorToEnd();
        } else {
            // The mixed number leaves its sequence, or is replaced by a new one. Its argument 0,
            // an ADDITION and a new FRACTION of its other two arguments are then inserted where it
            // stood.
            BinarySequenceNode sequence;
            if (mixNum.getParent() != null && mixNum.getParent() instanceof BinarySequenceNode) {
                sequence = (BinarySequenceNode) mixNum.getParent();
                index = sequence.indexOfChild(mixNum);
                sequence.removeChild(index);
            } else {
                sequence = new BinarySequenceNode();
                moveContents(mixNum, sequence);
                index = 0;
            }
            ExpressionNode bf = mixNum.getArgument(0);
            ExpressionNode num = mixNum.getArgument(1);
            ExpressionNode den = mixNum.getArgument(2);
            FunctionNode fraction = new FunctionNode();
            fraction.setOperator(Operator.FRACTION);
            fraction.insertArgument(0, num);
            fraction.insertArgument(1, den);
            sequence.insertChild(index, bf);
            sequence.insertOperator(index, Operator.ADDITION);
            sequence.insertChild(index + 1, fraction);
            // Hands the cursor back to the node that had it, at its old index; that node now sits
            // inside the new fraction.
            state.removeProgramStep(growing);
            growing.setCursorIndex(cursor);
        }
    }

    /**
     * Inserts toInsert beside the current node, joined by a multiplication. When the current node
     * is an EmptyNode outside any mixed number, toInsert simply takes its place. Otherwise the
     * cursor decides the side: at index 0 the new node goes before the current one, and at any
     * other index it goes after.
     */
    private void insertWithMultiplication(ExpressionNode toInsert) {
        BinarySequenceNode sequence;
        ExpressionNode current = state.getCurrentProgram();
        if (isInMixedNumber() || !(current instanceof EmptyNode)) {
            // tryApplyOperation first splits a number with an interior cursor, or breaks apart a
            // mixed number whose argument holds the cursor, using MULTIPLICATION and without
            // moving right. The current node is read again afterwards because that call can change
            // it.
            tryApplyOperation(Operator.MULTIPLICATION, false);
            current = state.getCurrentProgram();
            int cursor = current.getCursorIndex();
            int index = 0;
            // The current node must sit in a sequence; when it does not, a new sequence takes its
            // place and the node becomes its child at index 0.
            if (current.getParent() != null && current.getParent() instanceof BinarySequenceNode) {
                sequence = (BinarySequenceNode) current.getParent();
                index = sequence.indexOfChild(current);
            } else {
                sequence = new BinarySequenceNode();
                moveContents(current, sequence);
                sequence.insertChild(index, current);
            }
            if (cursor == 0) {
                sequence.insertChild(index, toInsert);
                // Explicit MULTIPLICATION is chosen when the right-hand operand is a NumberNode,
                // or when a NumberNode stands left of a FRACTION or MIXED_NUMBER; any other pair
                // gets IMPLICIT_MULTIPLICATION. Here toInsert is the left operand, so a function
                // inserted before 5 gets an explicit multiplication.
                sequence.insertOperator(index, current instanceof NumberNode
                        || (toInsert instanceof NumberNode
                        && current instanceof FunctionNode
                        && (((FunctionNode) current).getOperator() == Operator.FRACTION
                        || ((FunctionNode) current).getOperator() == Operator.MIXED_NUMBER))
                        ? Operator.MULTIPLICATION : Operator.IMPLICIT_MULTIPLICATION);
            } else {
                // Here toInsert is the right operand. Appending 7 after anything is explicit, a
                // fraction after 5 is explicit, and a function after 5 is implicit.
                sequence.insertOperator(index, toInsert instanceof NumberNode
                        || (current instanceof NumberNode
                        && toInsert instanceof FunctionNode
                        && (((FunctionNode) toInsert).getOperator() == Operator.FRACTION
                        || ((FunctionNode) toInsert).getOperator() == Operator.MIXED_NUMBER))
                        ? Operator.MULTIPLICATION : Operator.IMPLICIT_MULTIPLICATION);
                sequence.insertChild(index + 1, toInsert);
            }
            // The cursor starts at the beginning of the inserted node; several callers move it to
            // the end right afterwards.
            state.removeProgramStep(toInsert);
            toInsert.moveCursorToStart();
        } else {
            // Nothing is joined here: the inserted node replaces the empty slot through
            // moveContents, taking the cursor if the slot had it.
            moveContents(current, toInsert);
        }
    }

    /**
     * Splices the children and operators of a sequence nested in a sequence into the parent at the
     * nested node's index, so the parent stays one flat run of operands. The parent's operators on
     * either side of that slot keep joining the first and last spliced children to the old
     * neighbours.
     */
    private void mergeSequence(BinarySequenceNode node) {
        Preconditions.check(node.getParent() != null);
        Preconditions.check(node.getParent() instanceof BinarySequenceNode);
        int cursor = -1;
        ExpressionNode previous = null;
        // When the nested sequence is highlighted, the current node and its cursor index are saved
        // here and handed back to state after the splice.
        if (node.isHighlighted()) {
            previous = state.getCurrentProgram();
            cursor = previous.getCursorIndex();
        }
        BinarySequenceNode parent = (BinarySequenceNode) node.getParent();
        int index = parent.indexOfChild(node);
        parent.removeChild(index);
        int n = node.getChildCount();
        for (int i = 0; i < n; i++) {
            // Children are always taken from position 0 of node, while operators are read at their
            // original position i, because only children are removed from node.
            ExpressionNode child = node.getOperand(0);
            node.removeChild(0);
            parent.insertChild(index + i, child);
            if (i < n - 1) {
                Operator operator = node.getOperator(i);
                // When the first spliced child is a number, the parent operand just left of the
                // splice is also a number, and the operator after that first child is an implicit
                // multiplication, that operator is made explicit.
                if (operator == Operator.IMPLICIT_MULTIPLICATION
                        && i == 0
                        && child instanceof NumberNode
                        && index > 0
                        && parent.getChild(index - 1) instanceof NumberNode) {
                    operator = Operator.MULTIPLICATION;
                }
                parent.insertOperator(index + i, operator);
            }
        }
        if (previous != null) {
            state.removeProgramStep(previous);
            previous.setCursorIndex(cursor);
        }
    }

    /**
     * Walks from the given node up to the root and tidies each sequence on the way. A trailing
     * EmptyNode joined by an implicit multiplication is dropped. A one-child sequence is replaced
     * by its child. A sequence nested directly in a sequence is merged into it. The current node
     * and cursor are captured first and handed back at the end.
     */
    private void simplifyTree(ExpressionNode root) {
        ExpressionNode current = state.getCurrentProgram();
        int cursor = current.getCursorIndex();
        ExpressionNode node = root;
        do {
            int n = node.getChildCount();
            if (node instanceof BinarySequenceNode) {
                if (n > 1
                        && node.getChild(n - 1) instanceof EmptyNode
                        && ((BinarySequenceNode) node).getOperator(n - 2) == Operator.IMPLICIT_MULTIPLICATION) {
                    // If the dropped empty node was the current node, the cursor moves to the
                    // operand before it, at that operand's cursor limit.
                    if (current == ((BinarySequenceNode) node).getOperand(n - 1)) {
                        current = ((BinarySequenceNode) node).getOperand(n - 2);
                        cursor = ((BinarySequenceNode) node).getOperand(n - 2).getCursorLimit();
                    }
                    ((BinarySequenceNode) node).removeChild(n - 1);
                    ((BinarySequenceNode) node).removeOperator(n - 2);
                }
                // A single child left without operators is lifted into the sequence's place. The
                // walk continues from that child, so the next step examines the slot's parent.
                if (node.getChildCount() == 1) {
                    Preconditions.check(((BinarySequenceNode) node).operatorCount() == 0);
                    ExpressionNode child = node.getChild(0);
                    ((BinarySequenceNode) node).removeChild(0);
                    moveContents(node, child);
                    node = child;
                } else if (node.getParent() != null && node.getParent() instanceof BinarySequenceNode) {
                    // After merging, the walk resumes from the parent's first child; the
                    // getParent() call at the bottom of the loop then climbs to the parent
                    // sequence itself.
                    BinarySequenceNode self = (BinarySequenceNode) node;
                    ExpressionNode parent = self.getParent();
                    mergeSequence(self);
                    node = parent.getChild(0);
                }
            }
            node = node.getParent();
        } while (node != null);
        // Hands the cursor back to the saved node, which the collapses above may have moved in the
        // tree.
        state.removeProgramStep(current);
        current.setCursorIndex(cursor);
    }

    /**
     * Prepares the tree for a key press. When a result is showing, the program is recorded and the
     * display value reset. If extractResult is set and a value exists, that value is also passed
     * to the two-argument displayResult. The method then makes sure a current node exists and
     * moves the cursor across an adjacent implicit multiplication, depending on the kind of
     * operator.
     */
    private void prepareForOperation(boolean extractResult, Operator operator) {
        Calculation memory = state.getMemory();
        if (memory.getMode() != Operator.EMPTY) {
            Polynomial preview = memory.getExpression().getError();
            state.recordProgram(currentBase());
            display.resetValue(currentBase());
            if (extractResult && preview != null) {
                displayResult(preview, false);
            }
        }
        // With no current node, the root expression becomes current with its cursor at the end,
        // and the log records that step.
        if (state.getCurrentProgram() == null) {
            ExpressionNode expr = memory.getExpression();
            state.removeProgramStep(expr);
            expr.moveCursorToEnd();
            CalcLog.appendText("set_act_node");
        }
        // The cursor is beside an implicit multiplication when it sits at the end of an operand
        // followed by one, or at the start of an operand preceded by one.
        boolean after = hasImplicitMultiplicationAfter();
        boolean before = hasImplicitMultiplicationBefore();
        if (after || before) {
            ExpressionNode node = state.getCurrentProgram();
            BinarySequenceNode parent = (BinarySequenceNode) node.getParent();
            // Only the left boundary applies, so the node to classify is the operand left of the
            // current one.
            if (!after) {
                node = parent.getChild(parent.indexOfChild(node) - 1);
            }
            boolean right;
            // right is true when the operator continues the operand on the left of the boundary.
            // This holds for a postfix operator, for the closing brace and backspace, and for a
            // literal when the classified node is a number or empty node.
            switch (operator.getPlacement()) {
                case LITERAL:
                    right = node instanceof NumberNode || node instanceof EmptyNode;
                    break;
                case PREFIX:
                    right = false;
                    break;
                case POSTFIX:
                    right = true;
                    break;
                case INFIX:
                    right = false;
                    break;
                case INFIX_SEQUENCE:
                    right = false;
                    break;

                case OTHER:
                    switch (operator) {
                        case CLOSING_BRACE:
                        case BACKSPACE:
                            right = true;
                            break;
                        default:
                            right = false;
                            break;
                    }
                    break;
                default:
                    right = false;
                    break;
            }
            // Example: with the cursor at the start of a function that follows 2 implicitly, a
            // digit classifies 2, right is true, and the cursor steps left toward 2. A prefix
            // operator at the end of 2 before that function steps right instead.
            if (right && before) {
                finishCurrentNode();
            } else if (!right && after) {
                completeNode();
            }
        }
        // At the start of argument 0 of a mixed number, any operator other than a standalone
        // literal first moves the cursor one step left through finishCurrentNode.
        if (isInMixedNumber() && isAtStartOfFraction() && (!operator.isStandalone() || operator.getPlacement() != Operator.OperatorPlacement.LITERAL)) {
            finishCurrentNode();
        }
    }

    /**
     * Only schedules a memory update; callers run it after changing the tree or the cursor.
     */
    private void updateCursor() {
        state.getMemory().scheduleUpdate();
    }

    /**
     * Returns the value of the whole expression. It is null when there is none, which the memory
     * keys treat as no result available.
     */
    @Override
    public Polynomial getCurrentResult() {
        return state.getMemory().getExpression().getError();
    }

    /**
     * While a result is shown, this is the whole expression's value. During editing it is the
     * value of the current number, of the mixed number around that number, or of a current mixed
     * number. Any other current node gives null.
     */
    @Override
    public Polynomial getLastValue() {
        Polynomial nw = null;
        if (state.getMemory().getMode() != Operator.EMPTY) {
            nw = state.getMemory().getExpression().getError();
        } else {
            ExpressionNode node = state.getCurrentProgram();
            if (node != null && node instanceof NumberNode) {
                ExpressionNode parent = node.getParent();
                if (parent != null && (parent instanceof FunctionNode) && (((FunctionNode) parent).getOperator() == Operator.MIXED_NUMBER)) {
                    nw = parent.getError();
                } else {
                    nw = node.getError();
                }
            } else if (node != null && (node instanceof FunctionNode) && (((FunctionNode) node).getOperator() == Operator.MIXED_NUMBER)) {
                nw = node.getError();
            }
        }
        return nw;
    }

    /**
     * Under the lock, shows the rounded value of the whole expression. The display value is
     * cleared instead when the display has an error, when there is no value, or when rounding or
     * formatting throws; a throw also sets its error code.
     */
    @Override
    public void refreshResult() {
        synchronized (lock) {
            prepareInput();
            if (!display.hasError()) {
                Polynomial nw = getCurrentResult();
                if (nw != null) {
                    try {
                        nw = this.math.roundTerms(nw);
                        this.display.formatValue(nw, currentBase(), getFseMode());
                    } catch (CalcException e) {
                        setError(e.getError());
                        display.setValue(null);
                    }
                } else {
                    display.setValue(null);
                }
            } else {
                display.setValue(null);
            }
        }
    }

    /**
     * Formats nw with the given number format and notation, falling back to the display's settings
     * when either is null. A compact button layout asks for the simple format. The result is
     * pasted into the expression through pasteValue, and any CalcException becomes the error code.
     */
    @Override
    public void displayResult(Polynomial nw, InputMode2 inputMode, DisplayFormat format, boolean toHistory) {
        synchronized (lock) {
            try {
                prepareInput();
                InputMode2 mode = inputMode != null ? inputMode : display.getNumberFormat();
                DisplayFormat fseMode = format != null ? format : getFseMode();
                CalcValue res = new CalcValue(CalcValue.Kind.NUMBER);
                ButtonLayout layout = ButtonLayout.forDevice(settings.getDisplayMode());
                boolean simple = layout.isCompact();
                NumberFormatter.getInstance().formatValue(nw, res, currentBase(), mode, fseMode, state.getAngleMode(), simple);
                pasteValue(res, toHistory);
            } catch (CalcException e) {
                setError(e.getError());
            }
        }
    }

    /**
     * Reformats the current value in the given mode and shows it, leaving the tree as it is.
     * Nothing happens when the display has an error or there is no value.
     */
    private void evaluateInMode(InputMode2 mode) {
        synchronized (lock) {
            if (!display.hasError()) {
                Polynomial nw = getCurrentResult();
                if (nw != null) {
                    try {
                        prepareInput();
                        CalcValue res = new CalcValue(CalcValue.Kind.NUMBER);
                        ButtonLayout layout = ButtonLayout.forDevice(settings.getDisplayMode());
                        boolean simple = layout.isCompact();
                        NumberFormatter.getInstance().formatValue(nw, res, currentBase(), mode, display.getNotation(), state.getAngleMode(), simple);
                        this.display.setValue(res);
                    } catch (CalcException e) {
                        // Chybu formátování ignorujeme.
                    }
                }
            }
        }
    }

    /**
     * Inserts a formatted value into the expression. When a NUMBER is sent with toHistory and the
     * cursor is in a number or a mixed number, the value overwrites that operand. Any other value
     * is built into a node and inserted beside the current node with a multiplication, with the
     * cursor at its end.
     */
    @Override
    public void pasteValue(CalcValue value, boolean toHistory) {
        synchronized (lock) {
            try {
                CalcLog.appendText("SetNumber:" + value.toString());
                prepareInput();
                // Passing false means a showing result is left as it is and not pasted back before
                // this value goes in.
                prepareForOperation(false, Operator.EMPTY);
                ExpressionNode growing = state.getCurrentProgram();
                if (toHistory && value.getKind() == CalcValue.Kind.NUMBER
                        && (growing instanceof NumberNode || (growing instanceof FunctionNode
                        && ((FunctionNode) growing).getOperator() == Operator.MIXED_NUMBER))) {
                    if (growing instanceof NumberNode) {
                        // A number inside a mixed number stands for the whole mixed number, so the
                        // entire mixed number is replaced, not just that argument.
                        ExpressionNode parent = growing.getParent();
                        if (parent != null && (parent instanceof FunctionNode)
                                && ((FunctionNode) parent).getOperator() == Operator.MIXED_NUMBER) {
                            growing = parent;
                        }
                    }
                    if (growing instanceof NumberNode) {
                        NumberNode nn = (NumberNode) growing;
                        nn.setInput(new EditableNumber(value.getNumber()));
                        growing.moveCursorToEnd();
                    } else {
                        // The mixed number is swapped for a new NumberNode holding the value, and
                        // the new number takes the cursor.
                        NumberNode nn = new NumberNode();
                        nn.setInput(new EditableNumber(value.getNumber()));
                        moveContents(growing, nn);
                        state.removeProgramStep(nn);
                        nn.moveCursorToEnd();
                    }
                } else {
                    // buildAnyNode turns the value into a node. Unlike insertExpression,
                    // wrapIfNeeded gets no neighbour and the EMPTY mode here.
                    ExpressionNode nn = NodeFactory.wrapIfNeeded(ExpressionBuilder.buildAnyNode(value), null, Operator.EMPTY);
                    insertWithMultiplication(nn);
                    state.removeProgramStep(nn);
                    nn.moveCursorToEnd();
                }
                updateCursor();
            } catch (CalcException e) {
                setError(e.getError());
            }
        }
    }

    /**
     * Inserts a prepared expression node beside the current node, joined by a multiplication, with
     * the cursor at its end. NodeFactory.wrapIfNeeded first gets the current node and the memory
     * mode.
     */
    public void insertExpression(ExpressionNode nw) {
        synchronized (lock) {
            try {
                prepareInput();
                CalcLog.appendText("InsertExpr:" + nw.toString());
                prepareForOperation(false, Operator.EMPTY);
                // The wrapping decision is made before insertWithMultiplication, which can split
                // or move the current node.
                ExpressionNode nn = NodeFactory.wrapIfNeeded(nw, state.getCurrentProgram(), state.getMemory().getMode());
                insertWithMultiplication(nn);
                state.removeProgramStep(nn);
                nn.moveCursorToEnd();
                updateCursor();
            } catch (CalcException e) {
                setError(e.getError());
            }
        }
    }

    /**
     * Leaves a NumberNode as the current node, because the callers cast getCurrentProgram() to
     * NumberNode right after. An EmptyNode is turned into a number in place with the cursor at its
     * end. A plain number is reused. Anything else, or a number with a custom format, gets a new
     * number inserted beside it with the cursor at its start.
     */
    private void ensureNumberNode() {
        prepareInput();
        // DIGIT_0 is passed so prepareForOperation treats the key as a digit when deciding whether
        // to move the cursor across an implicit multiplication.
        prepareForOperation(false, Operator.DIGIT_0);
        ExpressionNode current = state.getCurrentProgram();
        if (current instanceof EmptyNode) {
            wrapInNode(state.getCurrentProgram());
            ((NumberNode) state.getCurrentProgram()).moveCursorToEnd();
        } else if (!(current instanceof NumberNode) || ((NumberNode) current).hasCustomFormat()) {
            NumberNode nn = new NumberNode(currentBase());
            insertWithMultiplication(nn);
            state.removeProgramStep(nn);
            nn.moveCursorToStart();
        }
    }

    /**
     * True when the current node is followed in its sequence by an implicit multiplication and its
     * cursor is at its limit. It is false for the last operand and outside a sequence.
     */
    private boolean hasImplicitMultiplicationAfter() {
        ExpressionNode growing = state.getCurrentProgram();
        ExpressionNode parent = growing.getParent();
        if (parent != null && parent instanceof BinarySequenceNode) {
            BinarySequenceNode sequence = (BinarySequenceNode) parent;
            int index = sequence.indexOfChild(growing);
            if (index < sequence.getChildCount() - 1) {
                Operator operator = sequence.getOperator(index);
                return operator == Operator.IMPLICIT_MULTIPLICATION && growing.getCursorIndex() == growing.getCursorLimit();
            }
        }
        return false;
    }

    /**
     * True when the current node is preceded in its sequence by an implicit multiplication and its
     * cursor is at 0. It is false for the first operand and outside a sequence.
     */
    private boolean hasImplicitMultiplicationBefore() {
        ExpressionNode growing = state.getCurrentProgram();
        ExpressionNode parent = growing.getParent();
        if (parent != null && parent instanceof BinarySequenceNode) {
            BinarySequenceNode sequence = (BinarySequenceNode) parent;
            int index = sequence.indexOfChild(growing);
            if (index > 0) {
                Operator operator = sequence.getOperator(index - 1);
                return operator == Operator.IMPLICIT_MULTIPLICATION && growing.getCursorIndex() == 0;
            }
        }
        return false;
    }

    /**
     * Leaves result mode and requires that no node is current. The root is marked dirty when the
     * mode was PERCENTAGE, the mode is set to EMPTY, and the cursor goes to the end of the whole
     * expression.
     */
    public void commitPendingMode() {
        Preconditions.check(state.getCurrentProgram() == null);
        ExpressionNode expr = state.getMemory().getExpression();
        if (state.getMemory().getMode() == Operator.PERCENTAGE) {
            expr.markDirty();
        }
        state.getMemory().setMode(Operator.EMPTY);
        expr.markCursor();
        expr.moveCursorToEnd();
    }

    /**
     * True when the current node is a MIXED_NUMBER function, or a number or empty node directly
     * inside one. A null current node gives false.
     */
    private boolean isInMixedNumber() {
        ExpressionNode growing = state.getCurrentProgram();
        if (growing == null) {
            return false;
        } else if (growing instanceof FunctionNode && ((FunctionNode) growing).getOperator() == Operator.MIXED_NUMBER) {
            return true;
        } else if ((growing instanceof NumberNode || growing instanceof EmptyNode) && growing.getParent() != null) {
            ExpressionNode parent = growing.getParent();
            if (parent instanceof FunctionNode && ((FunctionNode) parent).getOperator() == Operator.MIXED_NUMBER) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for the MIXED_NUMBER node itself with cursor index 0, not for a node inside it.
     */
    private boolean isAtStartOfMixedNumber() {
        ExpressionNode growing = state.getCurrentProgram();
        if (growing == null) {
            return false;
        }
        int cursorPosition = growing.getCursorIndex();
        return (growing instanceof FunctionNode) && (((FunctionNode) growing).getOperator() == Operator.MIXED_NUMBER) && cursorPosition == 0;
    }

    /**
     * Tests whether the current number or empty node is argument 0 of its parent function. The
     * instanceof test short-circuits before the cast, and every caller reaches it only after
     * isInMixedNumber is true, so a matching node's parent is a FunctionNode.
     */
    private boolean isFirstOperandOfFraction() {
        ExpressionNode growing = state.getCurrentProgram();
        return (growing instanceof NumberNode || growing instanceof EmptyNode)
                && growing == ((FunctionNode) growing.getParent()).getArgument(0);
    }

    /**
     * The same test as above, additionally requiring the cursor at index 0.
     */
    private boolean isAtStartOfFraction() {
        int cursorPosition = state.getCurrentProgram().getCursorIndex();
        return isFirstOperandOfFraction() && cursorPosition == 0;
    }

    /**
     * True for any FunctionNode current node whose cursor index is 1.
     */
    private boolean isFractionAtNumerator() {
        ExpressionNode growing = state.getCurrentProgram();
        int cursorPosition = growing.getCursorIndex();
        return growing instanceof FunctionNode && cursorPosition == 1;
    }

    /**
     * Decides whether an operand may be absorbed into a mixed number. An EmptyNode qualifies. A
     * number qualifies unless it has an exponent or a degree mark, or, when explicitMultiplication
     * is set, a decimal point. Any other node does not qualify.
     */
    private boolean isSimpleOperand(ExpressionNode operand, boolean explicitMultiplication) {
        if (operand instanceof EmptyNode) {
            return true;
        }
        if (!(operand instanceof NumberNode)) {
            return false;
        }
        NumberNode number = (NumberNode) operand;
        if (number.getExponent() || number.hasDegree()) {
            return false;
        }
        return !(number.hasDecimalPoint() && explicitMultiplication);
    }

    /**
     * Returns the mixed number the cursor is in, by the same rules as isInMixedNumber, or null.
     */
    private FunctionNode getCurrentMixedNumber() {
        ExpressionNode growing = state.getCurrentProgram();
        if (growing == null) {
            return null;
        } else if (growing instanceof FunctionNode && ((FunctionNode) growing).getOperator() == Operator.MIXED_NUMBER) {
            return (FunctionNode) growing;
        } else if ((growing instanceof NumberNode || growing instanceof EmptyNode) && growing.getParent() != null) {
            ExpressionNode parent = growing.getParent();
            if (parent instanceof FunctionNode && ((FunctionNode) parent).getOperator() == Operator.MIXED_NUMBER) {
                return (FunctionNode) parent;
            }
        }
        return null;
    }

    /**
     * Outside a mixed number every operator is allowed. Inside one, when the current node is
     * argument 0 or a function with cursor 1, the decimal point and both exponent keys are
     * refused. At any other position inside it, only standalone operators pass.
     */
    public boolean isOperationAllowed(Operator operator) {
        boolean insideMixedNumber = isInMixedNumber();
        if (insideMixedNumber) {
            boolean simpleOperand = isFirstOperandOfFraction() || isFractionAtNumerator();
            if (simpleOperand) {
                if (operator == Operator.DECIMAL_POINT
                        || operator == Operator.EXPONENT
                        || operator == Operator.EXPONENT_SI) {
                    return false;
                }
            } else {
                return operator.isStandalone();
            }
        }
        return true;
    }

    /**
     * Runs after each accepted operation: a cursor left at the start of a mixed number node is
     * moved right through completeNode.
     */
    private void autoCommitMixed() {
        if (isAtStartOfMixedNumber()) {
            completeNode();
        }
    }

    /**
     * Resolves a cursor sitting inside an operand before an operator is inserted. A number or
     * empty node inside a mixed number goes through applyMixedNumberOperator. A number with an
     * interior cursor is split by splitWithOperator. With right set, the cursor moves right once
     * after each change. Returns true when either change was made.
     */
    private boolean tryApplyOperation(Operator operator, boolean right) {
        boolean processed = false;
        ExpressionNode growing = state.getCurrentProgram();
        int cursor = growing.getCursorIndex();
        if (isInMixedNumber() && (growing instanceof NumberNode || growing instanceof EmptyNode)) {
            applyMixedNumberOperator(operator);
            if (right) {
                completeNode();
            }
            processed = true;
            // The current node is read again so the number test below sees the node left by the
            // mixed-number step; both steps can run in one call.
            growing = state.getCurrentProgram();
            cursor = growing.getCursorIndex();
        }
        if (growing instanceof NumberNode && cursor > 0 && cursor < growing.getCursorLimit()) {
            splitWithOperator(operator);
            if (right) {
                completeNode();
            }
            processed = true;
        }
        return processed;
    }

    /**
     * Clear-key handling: finishes an open entry if needed, records the program, refreshes the
     * result, and then clears the display value, the error and the operator before redrawing and
     * scheduling an update.
     */
    @Override
    protected void redisplay() {
        prepareInput();
        // finishEntry(false) runs only when idle and the whole expression is something other than
        // a single number.
        if (state.getMemory().getMode() == Operator.EMPTY
                && !(state.getMemory().getExpression() instanceof NumberNode)) {
            finishEntry(false);
        }
        InputMode2 mode = display.getNumberFormat();
        // POLAR and DMS number formats fall back to DECIMAL on clear; other formats are kept.
        if (mode == InputMode2.POLAR || mode == InputMode2.DMS) {
            display.setNumberFormat(InputMode2.DECIMAL);
        }
        // The program is recorded and the result refreshed before the display value is cleared, so
        // the clear happens after that refresh.
        state.recordProgram(currentBase());
        refreshResult();
        display.setValue(null);
        display.clearError();
        display.clearOperator();
        updateDisplay();
        updateCursor();
    }

    /**
     * Moves the whole expression's cursor one step left. When moveLeft returns false, the cursor
     * goes to the start instead.
     */
    private void finishCurrentNode() {
        ExpressionNode currentNode = state.getMemory().getExpression();
        if (currentNode != null && !currentNode.moveLeft()) {
            currentNode.moveCursorToStart();
        }
    }

    /**
     * Left arrow. In result mode, the press only returns to editing. Otherwise, an implicit
     * multiplication on the left costs one extra step, then the cursor moves left. Landing at the
     * start of a mixed number costs one more step, and if that again lands at the start of a mixed
     * number, the cursor steps back right. Trailing empty arguments are then trimmed.
     */
    public void onCharLeft() {
        if (state.getMemory().getMode() != Operator.EMPTY) {
            commitPendingMode();
        } else {
            ExpressionNode currentNode = state.getMemory().getExpression();
            if (currentNode != null) {
                if (hasImplicitMultiplicationBefore()) {
                    currentNode.moveLeft();
                }
                finishCurrentNode();
                if (isAtStartOfMixedNumber()) {
                    currentNode.moveLeft();
                    if (isAtStartOfMixedNumber()) {
                        currentNode.moveRight();
                    }
                }
                normalizeMixedFraction();
            }
        }
    }

    /**
     * Moves the whole expression's cursor one step right. When moveRight returns false, the cursor
     * goes to the end instead.
     */
    private void completeNode() {
        ExpressionNode currentNode = state.getMemory().getExpression();
        if (currentNode != null && !currentNode.moveRight()) {
            currentNode.moveCursorToEnd();
        }
    }

    /**
     * Right arrow. In result mode, the press only returns to editing. Otherwise, an implicit
     * multiplication on the right costs one extra step, then the cursor moves right, and landing
     * at the start of a mixed number costs one more. Trailing empty arguments are then trimmed.
     */
    public void onCharRight() {
        if (state.getMemory().getMode() != Operator.EMPTY) {
            commitPendingMode();
        } else {
            ExpressionNode currentNode = state.getMemory().getExpression();
            if (currentNode != null) {
                if (hasImplicitMultiplicationAfter()) {
                    currentNode.moveRight();
                }
                completeNode();
                if (isAtStartOfMixedNumber()) {
                    currentNode.moveRight();
                }
                normalizeMixedFraction();
            }
        }
    }

    /**
     * Changes the notation and the number format, keeping the current one wherever the argument is
     * null, and then refreshes the result. A CalcException sets the error and clears the value.
     * The controller input is cleared whether or not an exception occurred.
     */
    @Override
    public void setNumberFormat(InputMode2 mode, DisplayFormat format) {
        try {
            if (format != null) {
                display.setNotation(format);
            }
            if (mode != null) {
                display.setNumberFormat(mode);
            }
            updateCursor();
            refreshResult();
        } catch (CalcException e) {
            setError(e.getError());
            display.setValue(null);
        }
        if (controller != null) {
            controller.clearInput();
        }
    }

    /**
     * When the controller reports itself dirty, the FSE key saves it. Otherwise the key steps to
     * the next notation and refreshes the result.
     */
    public void onFseKey() {
        if (controller != null && controller.isControllerDirty()) {
            controller.save();
        } else {
            display.cycleNotation();
            refreshResult();
        }
    }

    /**
     * Types one character into the current number, creating one first. Returns whether the number
     * accepted it, and schedules an update only then.
     */
    public boolean insertChar(char ch) {
        ensureNumberNode();
        NumberNode nn = (NumberNode) state.getCurrentProgram();
        boolean nw = nn.insertChar(ch);
        if (nw) {
            updateCursor();
        }
        return nw;
    }

    /**
     * Holds the lock while appending, as an exponent of the current number, the prefix that
     * Messages.prefixForExponent gives for digit. On success it schedules an update and clears the
     * controller input.
     */
    @Override
    public boolean applySiPrefix(int digit) {
        synchronized (lock) {
            prepareInput();
            ensureNumberNode();
            NumberNode nn = (NumberNode) state.getCurrentProgram();
            boolean nw = nn.appendExponent(Messages.prefixForExponent(digit));
            if (nw) {
                updateCursor();
                if (controller != null) {
                    controller.clearInput();
                }
            }
            return nw;
        }
    }

    /**
     * Adds a decimal point to the current number, creating one if needed. Returns whether it was
     * accepted.
     */
    public boolean insertDecimalPoint() {
        ensureNumberNode();
        NumberNode nn = (NumberNode) state.getCurrentProgram();
        boolean nw = nn.insertDecimal();
        if (nw) {
            updateCursor();
        }
        return nw;
    }

    /**
     * Starts an exponent on the current number; an update is scheduled only when startExponent
     * returns true.
     */
    public void insertExponent() {
        ensureNumberNode();
        NumberNode nn = (NumberNode) state.getCurrentProgram();
        if (nn.startExponent()) {
            updateCursor();
        }
    }

    /**
     * Inside a mixed number the sign belongs to argument 0. An empty argument 0 is first turned
     * into a NumberNode, and the argument is read again because wrapInNode replaced it.
     */
    public void negate() {
        if (isInMixedNumber()) {
            FunctionNode mixedNumber = getCurrentMixedNumber();
            if (mixedNumber.getArgument(0) instanceof EmptyNode) {
                wrapInNode(mixedNumber.getArgument(0));
            }
            ((NumberNode) mixedNumber.getArgument(0)).toggleSign();
        } else {
            // Outside a mixed number, the current number toggles its own sign; one is created
            // first if needed.
            ensureNumberNode();
            NumberNode number = (NumberNode) state.getCurrentProgram();
            number.toggleSign();
        }
        updateCursor();
    }

    /**
     * In result mode, the shown value is reformatted as DMS. While editing, an angle mark is added
     * to the current number.
     */
    public void onDms() {
        if (state.getMemory().getMode() != Operator.EMPTY) {
            switchToDms();
        } else {
            ensureNumberNode();
            NumberNode number = (NumberNode) state.getCurrentProgram();
            number.insertAngleMark();
            updateCursor();
        }
    }

    /**
     * Reformats only when the display holds a value.
     */
    @Override
    public void switchToDms() {
        if (display.getValue() != null) {
            evaluateInMode(InputMode2.DMS);
        }
    }

    /**
     * M+ adds the current value to the main register, treating an empty register as zero and
     * keeping the register's stored formats; a register of 5 and a value of 3 give 8. Without a
     * value, the controller gets the memory.resultNotAvailable flag and the register is unchanged.
     */
    public void addToMemory() {
        Polynomial value = getCurrentResult();
        if (value == null) {
            if (controller != null && controller != null) {
                controller.setFlag("memory.resultNotAvailable", true);
            }
        } else {
            EquationSnapshot snapshot = state.getMainRegister();
            Polynomial current = snapshot.expression;
            if (current == null) {
                current = new Polynomial(BigDecimal.ZERO);
            }
            Polynomial sum = math.add(current, value);
            state.setMainRegister(sum, snapshot.inputType, snapshot.outputType);
        }
    }

    /**
     * M− stores the register minus the current value, so a register of 5 and a value of 3 give 2.
     * An empty register counts as zero, and a missing value only raises the controller flag.
     */
    public void subtractFromMemory() {
        Polynomial value = getCurrentResult();
        if (value == null) {
            if (controller != null && controller != null) {
                controller.setFlag("memory.resultNotAvailable", true);
            }
        } else {
            EquationSnapshot snapshot = state.getMainRegister();
            Polynomial current = snapshot.expression;
            if (current == null) {
                current = new Polynomial(BigDecimal.ZERO);
            }
            Polynomial diff = math.subtract(current, value);
            state.setMainRegister(diff, snapshot.inputType, snapshot.outputType);
        }
    }

    /**
     * Overwrites the main register with the current value, recording the display's number format
     * and the FSE mode with it.
     */
    public void storeInMemory() {
        Polynomial value = getCurrentResult();
        if (value == null) {
            if (controller != null && controller != null) {
                controller.setFlag("memory.resultNotAvailable", true);
            }
        } else {
            state.setMainRegister(value, display.getNumberFormat(), getFseMode());
        }
    }

    /**
     * Recalls the main register, or zero when it is empty, and pastes it through displayResult
     * with the formats stored beside it. Because toHistory is false, it is inserted beside the
     * current node rather than written over it.
     */
    public void recallMemory() {
        prepareInput();
        EquationSnapshot snapshot = state.getMainRegister();
        Polynomial value = snapshot.expression;
        if (value == null) {
            value = new Polynomial(BigDecimal.ZERO);
        }
        displayResult(value, snapshot.inputType, snapshot.outputType, false);
    }

    /**
     * The display precision doubles as the memory-key mode: onStore sets 1, onRecall sets 2, and
     * handleOperator reads it to choose between storing and recalling on a digit key.
     */
    @Override
    public void setMemorySlot(int slot) {
        display.setPrecision(slot);
        updateDisplay();
    }

    /**
     * Precision 0 ends a pending store or recall.
     */
    @Override
    public void clearMemorySlot() {
        display.setPrecision(0);
        updateDisplay();
    }

    /**
     * Stores the current value in the numbered register, with the display's number format and the
     * FSE mode. With no value, only the controller flag is set.
     */
    public void storeToMemorySlot(int slot) {
        Polynomial value = getCurrentResult();
        if (value == null) {
            if (controller != null && controller != null) {
                controller.setFlag("memory.resultNotAvailable", true);
            }
        } else {
            state.setRegister(slot, value, display.getNumberFormat(), getFseMode());
        }
    }

    /**
     * Recalls the numbered register, or zero when it is empty, and pastes it into the expression
     * like recallMemory.
     */
    public void recallMemorySlot(int slot) {
        prepareInput();
        EquationSnapshot snapshot = state.getRegister(slot);
        Polynomial value = snapshot.expression;
        if (value == null) {
            value = new Polynomial(BigDecimal.ZERO);
        }
        displayResult(value, snapshot.inputType, snapshot.outputType, false);
    }

    /**
     * When the controller has a value, RCL hides its keypad. Otherwise RCL toggles recall mode
     * between 2 and 0, so a second press cancels it.
     */
    public void onRecall() {
        if (controller != null && controller.hasValue()) {
            controller.hideKeypad();
        } else {
            if (display.getPrecision() == 2) {
                clearMemorySlot();
            } else {
                setMemorySlot(2);
            }
        }
    }

    /**
     * When the controller has a value, STO shows its keypad if a result exists and raises the flag
     * if not. Otherwise STO toggles store mode between 1 and 0.
     */
    public void onStore() {
        if (controller != null && controller.hasValue()) {
            if (getCurrentResult() == null) {
                if (controller != null) {
                    controller.setFlag("memory.resultNotAvailable", true);
                }
            } else {
                controller.showKeypad();
            }
        } else {
            if (display.getPrecision() == 1) {
                clearMemorySlot();
            } else {
                setMemorySlot(1);
            }
        }
    }

    /**
     * After the base class handles the change, every node is marked dirty and an update is
     * scheduled; the angle-unit handler below does the same.
     */
    @Override
    protected void onModeChanged() {
        super.onModeChanged();
        state.getMemory().getExpression().markAllDirty();
        updateCursor();
    }

    @Override
    protected void onAngleUnitChanged(AngleUnit unit) {
        super.onAngleUnitChanged(unit);
        state.getMemory().getExpression().markAllDirty();
        updateCursor();
    }

    /**
     * Steps the angle unit from DEG to RAD, RAD to GRAD, and GRAD back to DEG, then converts the
     * input to the new unit. When the controller is enabled, it gets onPause instead.
     */
    private void cycleAngleUnit() {
        if (controller != null && controller.isControllerEnabled()) {
            controller.onPause();
        } else {
            AngleUnit current = state.getAngleMode();
            AngleUnit next = null;
            switch (current) {
                case DEG:
                    next = AngleUnit.RAD;
                    break;
                case RAD:
                    next = AngleUnit.GRAD;
                    break;
                case GRAD:
                    next = AngleUnit.DEG;
                    break;
                default:
                    break;
            }
            convertAngle(current, next);
        }
    }

    /**
     * Wraps the current input in the conversion function from angleConversionKey and then switches
     * to the target unit. For an EMPTY key nothing is inserted, and the method returns before
     * clearing the controller input.
     */
    @Override
    public void convertAngle(AngleUnit from, AngleUnit to) {
        try {
            prepareInput();
            Operator conversion = angleConversionKey(from, to);
            if (conversion == Operator.EMPTY) {
                return;
            }
            insertPrefixOperator(conversion);
            onAngleUnitChanged(to);
        } catch (CalcException e) {
            setError(e.getError());
            display.setValue(null);
        }
        if (controller != null) {
            controller.clearInput();
        }
    }

    /**
     * Builds a MIXED_NUMBER function whose arguments 0, 1 and 2 are the whole part, numerator and
     * denominator, absorbing neighbours joined by an implicit multiplication when isSimpleOperand
     * allows it. With 3 typed and the cursor at its end, 3 becomes the whole part and the cursor
     * goes to the empty numerator. With the cursor at the start of 2, 2 becomes the numerator and
     * the cursor goes to an empty whole part.
     */
    private void toggleMixedNumber() {
        ExpressionNode whole = null;
        ExpressionNode current = state.getCurrentProgram();
        // A cursor at 0 makes the current node a numerator candidate; a cursor past 0 makes it a
        // whole-part candidate.
        boolean atStart = current.getCursorIndex() == 0;
        ExpressionNode parent = current.getParent();
        ExpressionNode numerator;
        if (parent != null && parent instanceof BinarySequenceNode) {
            BinarySequenceNode sequence = (BinarySequenceNode) parent;
            int index = sequence.indexOfChild(current);
            ExpressionNode previous;
            // This branch handles a cursor at the start of an operand preceded by an implicit
            // multiplication. A simple previous operand leaves the sequence to become the whole
            // part, and a simple current node becomes the numerator. A non-simple previous operand
            // stays and its operator becomes explicit; a simple current node then becomes the
            // whole part.
            if (atStart && index > 0 && sequence.getOperator(index - 1) == Operator.IMPLICIT_MULTIPLICATION) {
                previous = sequence.getOperand(index - 1);
                if (!isSimpleOperand(previous, true)) {
                    sequence.setOperator(index - 1, Operator.MULTIPLICATION);
                    if (isSimpleOperand(current, true)) {
                        numerator = null;
                        whole = current;
                    } else {
                        numerator = null;
                    }
                } else {
                    sequence.removeChild(index - 1);
                    sequence.removeOperator(index - 1);
                    if (isSimpleOperand(current, false)) {
                        numerator = current;
                        whole = previous;
                    } else {
                        numerator = null;
                        whole = previous;
                    }
                }
            } else if (atStart || index >= sequence.getChildCount() - 1
                    || sequence.getOperator(index) != Operator.IMPLICIT_MULTIPLICATION) {
                // Nothing is absorbed when there is no implicit multiplication on the side the
                // cursor faces.
                numerator = null;
            } else {
                // This branch handles a cursor past the start of the current node with an implicit
                // multiplication to the right. The next operand is the numerator candidate. A
                // simple current node is the whole-part candidate; a non-simple one keeps its
                // place and its operator becomes explicit.
                if (isSimpleOperand(current, true)) {
                    previous = current;
                } else {
                    sequence.setOperator(index, Operator.MULTIPLICATION);
                    previous = null;
                }
                numerator = sequence.getOperand(index + 1);
                // When both parts qualify, the current node and its operator leave the sequence,
                // and the mixed number will replace the next operand. For 1 followed implicitly by
                // 2, with the cursor after 1, this gives whole part 1 and numerator 2, with the
                // cursor at the start of 2.
                if (isSimpleOperand(numerator, false)) {
                    if (previous != null) {
                        sequence.removeChild(index);
                        sequence.removeOperator(index);
                    }
                    whole = previous != null ? previous : new EmptyNode();
                    current = numerator;
                } else {
                    numerator = null;
                    whole = previous;
                }
            }
        } else {
            // Outside a sequence there are no neighbours to absorb.
            numerator = null;
        }
        FunctionNode mixed = new FunctionNode();
        mixed.setOperator(Operator.MIXED_NUMBER);
        // A cursor after a simple current node with no whole part yet makes the current node
        // itself the whole part.
        if (!atStart && whole == null && isSimpleOperand(current, true)) {
            whole = current;
        }
        boolean negativeWhole;
        // A cursor before a simple current node that is not already the whole part makes it the
        // numerator.
        if (atStart && numerator == null && isSimpleOperand(current, false) && whole != current) {
            // Záporné znaménko přechází z čitatele na celou část.
            if (current instanceof NumberNode && ((NumberNode) current).getInput().isNegative()) {
                ((NumberNode) current).toggleSign();
                // An existing whole number has its sign toggled. Otherwise a decimal NumberNode
                // holding -0 becomes the whole part, and negativeWhole sends the cursor there. For
                // -2 with the cursor at its start, the result has whole part -0 and numerator 2.
                if (whole != null && whole instanceof NumberNode) {
                    ((NumberNode) whole).toggleSign();
                    numerator = current;
                    negativeWhole = false;
                } else {
                    whole = new NumberNode();
                    ((NumberNode) whole).getInput().setBase(Radix.DEC);
                    ((NumberNode) whole).getInput().getMantissa().append("-0");
                    numerator = current;
                    negativeWhole = true;
                }
            } else {
                numerator = current;
                negativeWhole = false;
            }
        } else {
            negativeWhole = false;
        }
        // If the current node became the whole part or the numerator, the mixed number takes its
        // place; otherwise the mixed number is inserted beside it with a multiplication.
        if (whole != current && numerator != current) {
            insertWithMultiplication(mixed);
        } else {
            moveContents(current, mixed);
        }
        // Missing parts become EmptyNodes, and the denominator always starts empty.
        if (whole == null) {
            whole = new EmptyNode();
        }
        if (numerator == null) {
            numerator = new EmptyNode();
        }
        EmptyNode denominator = new EmptyNode();
        mixed.insertArgument(0, whole);
        mixed.insertArgument(1, numerator);
        mixed.insertArgument(2, denominator);
        // The cursor goes to the end of the whole part when that part is empty or the new -0.
        // Otherwise it goes to the start of the numerator.
        if (whole instanceof EmptyNode || negativeWhole) {
            numerator = whole;
        }
        state.removeProgramStep(numerator);
        if (numerator == whole) {
            numerator.moveCursorToEnd();
        } else {
            numerator.moveCursorToStart();
        }
    }

    /**
     * When the controller has a value, that value is passed to the two-argument displayResult. The
     * entry is marked inactive either way.
     */
    public void onConvert() {
        BigDecimal value = controller.getValue();
        if (value != null) {
            prepareInput();
            displayResult(new Polynomial(value), true);
        }
        display.setEntryActive(false);
    }

    /**
     * Switches the number base from a BASE_ key; any other operator fails a precondition.
     */
    @Override
    public void setBase(Operator op) {
        prepareInput();
        Radix oldBase = state.getDecimalMode();
        Radix newBase = Radix.DEC;
        switch (op) {
            case BASE_BIN:
                newBase = Radix.BIN;
                break;
            case BASE_OCT:
                newBase = Radix.OCT;
                break;
            case BASE_DEC:
                newBase = Radix.DEC;
                break;
            case BASE_HEX:
                newBase = Radix.HEX;
                break;
            default:
                Preconditions.fail("Chybný příkaz pro změnu soustavy.");
                break;
        }
        state.setDecimalMode(newBase);
        configureDisplay();
        display.setEntryActive(false);
        if (controller != null) {
            controller.update();
        }
        updateDisplay();
        // The memory is recomputed only when the switch crosses between decimal and a non-decimal
        // base: DEC to HEX recomputes, HEX to BIN does not.
        if ((oldBase == Radix.DEC) != (newBase == Radix.DEC)) {
            state.getMemory().recompute();
        }
        updateCursor();
        display.checkOverflow(currentBase());
        // A current number gets its cursor moved to its end after the switch.
        ExpressionNode node = state.getCurrentProgram();
        if (node != null && node instanceof NumberNode) {
            node.moveCursorToEnd();
        }
    }

    /**
     * Moves a contiguous run of operands, with the operators between them, from node into a new
     * sequence. The run is index to the end when afterIndex is set, and 0 to index-1 otherwise.
     * The operator on the cut stays in node, leaving node with as many operators as children until
     * the brace handlers add the braces node on that side. Splitting a + b × c at 1 with
     * afterIndex yields b × c and leaves a with the + operator.
     */
    private BinarySequenceNode splitSequence(BinarySequenceNode node, int index, boolean afterIndex) {
        int lower;
        int upper;
        if (afterIndex) {
            lower = index;
            upper = node.getChildCount();
        } else {
            lower = 0;
            upper = index;
        }
        BinarySequenceNode result = new BinarySequenceNode();
        // Each pass takes the child at lower, because each removal shifts the later children down
        // to that position.
        for (int i = lower; i < upper; i++) {
            ExpressionNode child = node.getOperand(lower);
            node.removeChild(lower);
            result.addChild(child);
            // The operator after the last moved child is not taken, which is how the boundary
            // operator stays behind.
            if (i < upper - 1) {
                result.addOperator(node.getOperator(lower));
                node.removeOperator(lower);
            }
        }
        return result;
    }

    /**
     * For a braces node showing exactly one brace, finds the nearest enclosing BracesNode that
     * shows the opposite brace. The search climbs only up to a FunctionNode, never past one, and
     * returns null when nothing matches.
     */
    private BracesNode findEnclosingGroup(BracesNode node) {
        Preconditions.check(node.isShowOpen() != node.isShowClose());
        ExpressionNode parent = node.getParent();
        while (parent != null && !(parent instanceof FunctionNode)) {
            if (parent instanceof BracesNode) {
                BracesNode other = (BracesNode) parent;
                if (node.isShowOpen() && other.isShowClose() || node.isShowClose() && other.isShowOpen()) {
                    return other;
                }
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Pairs current's brace with the enclosing group next. The open brace (before) or the close
     * brace (after) passes from next to current. The operands on that side of next in next's
     * parent sequence then move into current's sequence, at its front or end. The current node and
     * its cursor index are saved and handed back afterwards.
     */
    private void moveIntoGroup(BracesNode current, BracesNode next, boolean before) {
        if (before) {
            next.setShowOpen(false);
            current.setShowOpen(true);
        } else {
            next.setShowClose(false);
            current.setShowClose(true);
        }
        ExpressionNode growing = state.getCurrentProgram();
        int cursorIndex = growing.getCursorIndex();
        ExpressionNode parent = next.getParent();
        if (parent != null && parent instanceof BinarySequenceNode) {
            BinarySequenceNode parentSequence = (BinarySequenceNode) parent;
            int index1;
            int index2;
            if (before) {
                index1 = 0;
                index2 = parentSequence.indexOfChild(next);
            } else {
                index1 = parentSequence.indexOfChild(next) + 1;
                index2 = parentSequence.getChildCount();
            }
            if (index1 < index2) {
                // When current is not in a sequence, it is wrapped in a new one so the moved
                // operands have somewhere to go.
                if (!(current.getParent() instanceof BinarySequenceNode)) {
                    BinarySequenceNode newSequence = new BinarySequenceNode();
                    moveContents(current, newSequence);
                    newSequence.addChild(current);
                }
                BinarySequenceNode currentSequence = (BinarySequenceNode) current.getParent();
                int index = before ? 0 : currentSequence.getChildCount();
                // When prepending, each moved operand brings the operator that joined it to its
                // right neighbour (offset 0). When appending, it brings the operator that joined
                // it to its left neighbour (offset -1).
                int offset = before ? 0 : -1;
                for (int i = index1; i < index2; i++) {
                    currentSequence.insertChild(index, parentSequence.getChild(index1));
                    parentSequence.removeChild(index1);
                    currentSequence.insertOperator(index + offset, parentSequence.getOperator(index1 + offset));
                    parentSequence.removeOperator(index1 + offset);
                    index++;
                }
                // Both sequences must again hold one operator fewer than children.
                Preconditions.check(parentSequence.getChildCount() == parentSequence.operatorCount() + 1);
                Preconditions.check(currentSequence.getChildCount() == currentSequence.operatorCount() + 1);
            }
        }
        // The moves may shift the cursor, so the saved node and index are restored.
        state.removeProgramStep(growing);
        growing.setCursorIndex(cursorIndex);
    }

    /**
     * The open brace (before) or the close brace (after) moves from other to current when other
     * exists. Then the operands on that side of current in its parent sequence are pulled inside
     * current, at the front or end of its inner node. A non-sequence inner node is first wrapped
     * in a new sequence.
     */
    private void moveOutOfGroup(BracesNode current, BracesNode other, boolean before) {
        if (other != null) {
            if (before) {
                other.setShowOpen(false);
                current.setShowOpen(true);
            } else {
                other.setShowClose(false);
                current.setShowClose(true);
            }
        }
        ExpressionNode growing = state.getCurrentProgram();
        int cursorIndex = growing.getCursorIndex();
        ExpressionNode parent = current.getParent();
        if (parent != null && parent instanceof BinarySequenceNode) {
            BinarySequenceNode parentSequence = (BinarySequenceNode) parent;
            int index1 = before ? 0 : parentSequence.indexOfChild(current) + 1;
            int index2 = before ? parentSequence.indexOfChild(current) : parentSequence.getChildCount();
            if (index1 < index2) {
                ExpressionNode inner = current.getInner();
                if (!(inner instanceof BinarySequenceNode)) {
                    BinarySequenceNode newSequence = new BinarySequenceNode();
                    current.setInner(null);
                    newSequence.insertChild(0, inner);
                    current.setInner(newSequence);
                }
                BinarySequenceNode currentSequence = (BinarySequenceNode) current.getInner();
                int index = before ? 0 : currentSequence.getChildCount();
                int offset = before ? 0 : -1;
                for (int i = index1; i < index2; i++) {
                    currentSequence.insertChild(index, parentSequence.getChild(index1));
                    parentSequence.removeChild(index1);
                    currentSequence.insertOperator(index + offset, parentSequence.getOperator(index1 + offset));
                    parentSequence.removeOperator(index1 + offset);
                    index++;
                }
                Preconditions.check(parentSequence.getChildCount() == parentSequence.operatorCount() + 1);
                Preconditions.check(currentSequence.getChildCount() == currentSequence.operatorCount() + 1);
            }
        }
        state.removeProgramStep(growing);
        growing.setCursorIndex(cursorIndex);
    }

    /**
     * Tidies around a braces node, walking from its inner node up to the first FunctionNode or the
     * root. Sequences lose a trailing EmptyNode joined by an implicit multiplication and collapse
     * when one child is left. Braces showing neither brace are removed, and their contents are
     * spliced into the parent sequence. Braces showing one brace are paired with an enclosing
     * opposite brace when recursive, or spread over neighbouring operands through moveOutOfGroup
     * when not.
     */
    private void closeGroups(BracesNode node, boolean recursive) {
        ExpressionNode current = node.getInner() != null ? node.getInner() : node;
        int n;
        do {
            if (current instanceof BinarySequenceNode) {
                n = current.getChildCount();
                if (n > 1
                        && current.getChild(n - 1) instanceof EmptyNode
                        && ((BinarySequenceNode) current).getOperator(n - 1 - 1) == Operator.IMPLICIT_MULTIPLICATION) {
                    // If the dropped empty node was highlighted, the cursor goes to the end of the
                    // operand before it.
                    if (current.getChild(n - 1).isHighlighted()) {
                        ExpressionNode child = current.getChild(n - 2);
                        state.removeProgramStep(child);
                        child.moveCursorToEnd();
                    }
                    ((BinarySequenceNode) current).removeChild(n - 1);
                    ((BinarySequenceNode) current).removeOperator(n - 1 - 1);
                }
                if (current.getChildCount() == 1) {
                    BinarySequenceNode sequence = (BinarySequenceNode) current;
                    ExpressionNode growing = null;
                    int cursorIndex = -1;
                    // When the lifted child is highlighted, the current node and its index are
                    // saved before the collapse and handed back after it.
                    if (current.getChild(0).isHighlighted()) {
                        growing = state.getCurrentProgram();
                        cursorIndex = growing.getCursorIndex();
                    }
                    Preconditions.check(sequence.operatorCount() == 0);
                    ExpressionNode child = sequence.getChild(0);
                    sequence.removeChild(0);
                    moveContents(current, child);
                    if (growing != null) {
                        state.removeProgramStep(growing);
                        growing.setCursorIndex(cursorIndex);
                    }
                    current = child;
                }
            }
            if (current instanceof BracesNode) {
                BracesNode braces = (BracesNode) current;
                // Braces with neither brace shown are unwrapped: their inner node takes their
                // place, and a sequence inside a sequence is then merged flat.
                if (!braces.isShowOpen() && !braces.isShowClose()) {
                    current = braces.getInner();
                    ExpressionNode growing = null;
                    int cursorIndex = -1;
                    if (current.isHighlighted()) {
                        growing = state.getCurrentProgram();
                        cursorIndex = growing.getCursorIndex();
                    }
                    braces.setInner(null);
                    moveContents(braces, current);
                    if (growing != null) {
                        state.removeProgramStep(growing);
                        growing.setCursorIndex(cursorIndex);
                    }
                    if (current instanceof BinarySequenceNode) {
                        if (current.getParent() != null && current.getParent() instanceof BinarySequenceNode) {
                            mergeSequence((BinarySequenceNode) current);
                        }
                    }
                } else if (braces.isShowOpen() != braces.isShowClose()) {
                    // When a partner exists in recursive mode, an open brace takes over the
                    // partner's closing side and a close brace takes over its opening side.
                    BracesNode other = findEnclosingGroup(braces);
                    // In recursive mode, a half brace without a partner is left as it is;
                    // non-recursive mode acts even when other is null.
                    if (other != null || !recursive) {
                        if (recursive) {
                            if (braces.isShowOpen()) {
                                moveIntoGroup(braces, other, false);
                            } else {
                                moveIntoGroup(braces, other, true);
                            }
                        } else {
                            if (braces.isShowOpen()) {
                                moveOutOfGroup(braces, other, false);
                            } else {
                                moveOutOfGroup(braces, other, true);
                            }
                        }
                    }
                }
            }
            // The walk climbs one level per pass and stops before a FunctionNode, so nothing
            // outside a function argument is touched.
            current = current.getParent();
        } while (current != null && !(current instanceof FunctionNode));
    }

    /**
     * Opening brace: the operands from the cursor to the end of the current sequence move inside a
     * new open-only braces node appended to that sequence. The cursor goes to the start of the
     * braces' contents, and closeGroups then pairs the brace with an enclosing closing brace if
     * there is one.
     */
    public void onOpeningBrace() {
        prepareInput();
        prepareForOperation(false, Operator.OPENING_BRACE);
        BracesNode braces = new BracesNode();
        braces.setShowOpen(true);
        braces.setShowClose(false);
        // A number with an interior cursor is split with MULTIPLICATION first, and the cursor
        // moves right onto the second half.
        tryApplyOperation(null, true);
        ExpressionNode current = state.getCurrentProgram();
        int cursor = current.getCursorIndex();
        ExpressionNode parent = current.getParent();
        // A current node outside a sequence is wrapped in a new one so the split below has a
        // sequence to work on.
        if (!(parent instanceof BinarySequenceNode)) {
            BinarySequenceNode sequence = new BinarySequenceNode();
            parent = sequence;
            moveContents(current, sequence);
            sequence.insertChild(0, current);
        }
        BinarySequenceNode parentSequence = (BinarySequenceNode) parent;
        int index = parentSequence.indexOfChild(current);
        // With the cursor past the start of the current node, that node stays outside and the
        // braces begin with a new EmptyNode. With the cursor at 0, the current node goes inside.
        boolean keepCurrent = cursor > 0;
        if (keepCurrent) {
            index = index + 1;
        }
        BinarySequenceNode inner = splitSequence(parentSequence, index, true);
        parentSequence.addChild(braces);
        braces.setInner(inner);
        if (keepCurrent) {
            inner.insertChild(0, new EmptyNode());
            // The operator that joined the current node to the next operand moves inside to join
            // the new empty node to the moved operands, and the current node is joined to the
            // braces by an implicit multiplication. For 2 + 3 with the cursor after 2, this gives
            // 2 followed implicitly by braces holding an empty node, + and 3. When the current
            // node was last, only the implicit multiplication is added.
            if (index - 1 < parentSequence.operatorCount()) {
                inner.insertOperator(0, parentSequence.getOperator(index - 1));
                index--;
                parentSequence.setOperator(index, Operator.IMPLICIT_MULTIPLICATION);
            } else {
                parentSequence.addOperator(Operator.IMPLICIT_MULTIPLICATION);
            }
        }
        state.removeProgramStep(braces.getInner());
        braces.getInner().moveCursorToStart();
        // Recursive mode pairs the new brace with an enclosing closing brace, if one exists, and
        // tidies the sequences on the way up.
        closeGroups(braces, true);
        updateCursor();
    }

    /**
     * Closing brace: the operands from the start of the current sequence up to the cursor move
     * inside a new close-only braces node inserted at the front. The cursor goes to the end of the
     * braces, and closeGroups then pairs the brace with an enclosing opening brace if there is
     * one.
     */
    public void onClosingBrace() {
        prepareInput();
        prepareForOperation(false, Operator.CLOSING_BRACE);
        BracesNode braces = new BracesNode();
        braces.setShowOpen(false);
        braces.setShowClose(true);
        // A number with an interior cursor is split with MULTIPLICATION first, and the cursor
        // stays on the first half.
        tryApplyOperation(null, false);
        ExpressionNode current = state.getCurrentProgram();
        int cursor = current.getCursorIndex();
        ExpressionNode parent = current.getParent();
        if (!(parent instanceof BinarySequenceNode)) {
            BinarySequenceNode sequence = new BinarySequenceNode();
            parent = sequence;
            moveContents(current, sequence);
            sequence.insertChild(0, current);
        }
        BinarySequenceNode parentSequence = (BinarySequenceNode) parent;
        int index = parentSequence.indexOfChild(current);
        // A simple EmptyNode with the cursor at 0 is treated as if the cursor were past it, so it
        // goes inside the braces instead of staying outside.
        boolean reuseCurrent = current instanceof EmptyNode && ((EmptyNode) current).isSimple() && cursor == 0;
        cursor = reuseCurrent ? 1 : cursor;
        // Any other node with the cursor at 0 stays outside, right of the braces, and a new
        // EmptyNode ends the braces' contents. For 2 + 3 with the cursor before 3, the braces hold
        // 2, + and an empty node and are joined implicitly to 3.
        boolean keepCurrent = cursor == 0;
        if (keepCurrent) {
            index = index - 1;
        }
        BinarySequenceNode inner = splitSequence(parentSequence, index + 1, false);
        parentSequence.insertChild(0, braces);
        braces.setInner(inner);
        if (keepCurrent) {
            inner.addChild(new EmptyNode());
            // index >= 0 means operands stood before the current node. The operator that joined
            // them to it moves inside, and the braces are joined to the current node implicitly;
            // otherwise only the implicit multiplication is added.
            if (index >= 0) {
                inner.addOperator(parentSequence.getOperator(0));
                parentSequence.setOperator(0, Operator.IMPLICIT_MULTIPLICATION);
            } else {
                parentSequence.insertOperator(0, Operator.IMPLICIT_MULTIPLICATION);
            }
        }
        // The braces node itself takes the cursor at its end.
        state.removeProgramStep(braces);
        braces.moveCursorToEnd();
        closeGroups(braces, true);
        updateCursor();
    }

    /**
     * Finds what lies before the node for backspace. Climbing from node, it returns the first node
     * on the path that is not its parent's first child. It returns the parent instead when the
     * node is the first child of a FunctionNode or of a BracesNode showing its open brace. It
     * returns null at the root.
     */
    private ExpressionNode findPreviousOperand(ExpressionNode node) {
        for (ExpressionNode prev = node; prev != null; prev = prev.getParent()) {
            ExpressionNode parent = prev.getParent();
            if (parent == null) {
                return null;
            }
            if (parent.indexOfChild(prev) > 0) {
                return prev;
            }
            if ((parent instanceof BracesNode) && ((BracesNode) parent).isShowOpen() || parent instanceof FunctionNode) {
                return parent;
            }
        }
        return null;
    }

    /**
     * Joins the operands at the boundary before child index when the operator there is an implicit
     * multiplication or force is set. An index of 0 or past the end does nothing.
     */
    private void mergeAdjacentAt(BinarySequenceNode sequence, int index, boolean force) {
        if (index == 0 || index >= sequence.getChildCount()) {
            return;
        }
        ExpressionNode left = sequence.getChild(index - 1);
        ExpressionNode right = sequence.getChild(index);
        Operator operator = sequence.getOperator(index - 1);
        if (operator == Operator.IMPLICIT_MULTIPLICATION || force) {
            // An empty operand is dropped together with the operator. The cursor goes to the start
            // of the right operand when the left one was empty, and to the end of the left one
            // otherwise. The new boundary is then re-examined without force.
            if (left instanceof EmptyNode || right instanceof EmptyNode) {
                sequence.removeOperator(index - 1);
                boolean firstEmpty = left instanceof EmptyNode;
                sequence.removeChild(firstEmpty ? index - 1 : index);
                ExpressionNode child = sequence.getChild(index - 1);
                state.removeProgramStep(child);
                if (firstEmpty) {
                    child.moveCursorToStart();
                } else {
                    child.moveCursorToEnd();
                }
                if (firstEmpty) {
                    index--;
                }
                if (index == 0 || index >= sequence.getChildCount()) {
                    return;
                }
                left = sequence.getChild(index - 1);
                right = sequence.getChild(index);
                operator = sequence.getOperator(index - 1);
                force = false;
            } else {
                // Two non-empty operands under force get an implicit multiplication, and the left
                // operand takes the cursor at its end unless it is already highlighted.
                sequence.setOperator(index - 1, Operator.IMPLICIT_MULTIPLICATION);
                if (!left.isHighlighted()) {
                    state.removeProgramStep(left);
                    left.moveCursorToEnd();
                }
            }
        }
        if (operator == Operator.IMPLICIT_MULTIPLICATION || force) {
            // Two numbers are combined. If the right one is negative, its sign is removed and the
            // operator becomes SUBTRACTION, so 5 and -3 give 5 − 3. Otherwise the right number is
            // removed and its input passed to the left number's appendState.
            if (left instanceof NumberNode && right instanceof NumberNode) {
                state.removeProgramStep(left);
                left.moveCursorToEnd();
                if (((NumberNode) right).getInput().isNegative()) {
                    ((NumberNode) right).removeSign();
                    sequence.setOperator(index - 1, Operator.SUBTRACTION);
                } else {
                    sequence.removeChild(index);
                    sequence.removeOperator(index - 1);
                    ((NumberNode) left).appendState(((NumberNode) right).getInput(), true);
                    // If the merged number's base differs from the state's base, its cursor is
                    // moved to the end once more.
                    if (((NumberNode) left).getInput().getBase() != state.getDecimalMode()) {
                        left.moveCursorToEnd();
                    }
                }
            } else if (left instanceof NumberNode
                    && right instanceof FunctionNode
                    && ((FunctionNode) right).getOperator() == Operator.MIXED_NUMBER) {
                // A number before a mixed number is folded into it. If argument 0 is a negative
                // number, its sign is removed and the operator becomes SUBTRACTION. If argument 0
                // is a non-negative number, it takes the cursor at its start, receives the left
                // number's input through appendState, and the left number is removed. If argument
                // 0 is not a number, the left number becomes argument 0.
                state.removeProgramStep(left);
                left.moveCursorToEnd();
                FunctionNode mixedNumber = (FunctionNode) right;
                if (mixedNumber.getArgument(0) instanceof NumberNode) {
                    NumberNode number = (NumberNode) mixedNumber.getArgument(0);
                    if (number.getInput().isNegative()) {
                        number.removeSign();
                        sequence.setOperator(index - 1, Operator.SUBTRACTION);
                    } else {
                        state.removeProgramStep(number);
                        number.moveCursorToStart();
                        number.appendState(((NumberNode) left).getInput(), true);
                        sequence.removeChild(index - 1);
                        sequence.removeOperator(index - 1);
                    }
                } else {
                    sequence.removeChild(index - 1);
                    sequence.removeOperator(index - 1);
                    mixedNumber.setArgument(0, left);
                    state.removeProgramStep(left);
                    left.moveCursorToEnd();
                }
            }
        }
    }

    /**
     * Used by backspace on an emptied number. When leftNode's parent is a mixed number whose
     * argument 0 is highlighted and is an empty number, the mixed number becomes a FRACTION of its
     * arguments 1 and 2, with the cursor at its start. Returns whether this happened.
     */
    private boolean tryExtractFraction(ExpressionNode leftNode) {
        ExpressionNode whole = leftNode.getParent();
        if (whole != null && (whole instanceof FunctionNode) && (((FunctionNode) whole).getOperator() == Operator.MIXED_NUMBER)) {
            ExpressionNode left = whole.getChild(0);
            if (left.isHighlighted() && (left instanceof NumberNode) && ((NumberNode) left).isEmpty()) {
                ExpressionNode num = whole.getChild(1);
                // Arguments 1 and 2 are cleared from the mixed number before the new fraction
                // takes them.
                whole.setChild(1, null);
                ExpressionNode den = whole.getChild(2);
                whole.setChild(2, null);
                FunctionNode fraction = new FunctionNode();
                fraction.insertArgument(0, num);
                fraction.insertArgument(1, den);
                fraction.setOperator(Operator.FRACTION);
                moveContents(whole, fraction);
                state.removeProgramStep(fraction);
                fraction.moveCursorToStart();
                return true;
            }
        }
        return false;
    }

    /**
     * When leftNode's parent is a mixed number whose argument 1 is highlighted, sits at cursor 0
     * and is empty, and argument 2 is empty too, the mixed number is replaced by its argument 0
     * with the cursor at its end. Returns whether this happened.
     */
    private boolean tryRemoveEmptyMixed(ExpressionNode leftNode) {
        ExpressionNode whole = leftNode.getParent();
        if (whole != null && (whole instanceof FunctionNode) && (((FunctionNode) whole).getOperator() == Operator.MIXED_NUMBER)) {
            ExpressionNode num = whole.getChild(1);
            ExpressionNode den = whole.getChild(2);
            if (num.isHighlighted() && num.getCursorIndex() == 0 && (num instanceof EmptyNode)
                    && (den instanceof EmptyNode)) {
                ExpressionNode left = whole.getChild(0);
                moveContents(whole, left);
                state.removeProgramStep(left);
                left.moveCursorToEnd();
                return true;
            }
        }
        return false;
    }

    /**
     * Trims surplus empty arguments of the function around the cursor, for operators whose
     * isCommutative is true. Working from the end, an empty argument that follows another empty
     * argument is removed, but never at an index at or below max(from, arity). With arity 2, from
     * 0 and arguments a, b, E, E, E, two are removed, leaving a, b, E.
     */
    private void normalizeMixedFraction() {
        ExpressionNode child = state.getCurrentProgram();
        boolean changed = false;
        FunctionNode fun;
        int from;
        // An empty current node inside a function starts the count at its own index; a current
        // function node starts at 0. Any other current node leaves the tree alone.
        if (child instanceof EmptyNode) {
            ExpressionNode par = child.getParent();
            if (par == null || !(par instanceof FunctionNode)) {
                return;
            }
            fun = (FunctionNode) par;
            from = fun.indexOfChild(child);
        } else if (child instanceof FunctionNode) {
            fun = (FunctionNode) child;
            from = 0;
        } else {
            return;
        }
        if (fun.getOperator().isCommutative()) {
            int to = Math.max(from, fun.getOperator().getArity());
            for (int i = fun.getChildCount() - 1; i > to && fun.getArgument(i) instanceof EmptyNode && fun.getArgument(i - 1) instanceof EmptyNode; i--) {
                fun.removeArgument(i);
                changed = true;
            }
            // A current node marked trailing in a fraction gets its cursor moved to its start.
            if (child.isTrailingInFraction()) {
                child.moveCursorToStart();
            }
            if (changed) {
                updateCursor();
            }
        }
    }

    /**
     * Backspace at cursor 0 in an argument of an isCommutative function removes one empty
     * argument. If the current argument is empty, it is removed and the cursor goes to the end of
     * the argument before it. If instead the argument before is empty, that one is removed and the
     * cursor stays at the start of the current one. Returns whether anything was removed.
     */
    private boolean tryMergeIntoFraction() {
        ExpressionNode child = state.getCurrentProgram();
        int cursor = child.getCursorIndex();
        ExpressionNode toRemove0 = null;
        ExpressionNode toRemove1 = null;
        ExpressionNode par = child.getParent();
        if (par == null || !(par instanceof FunctionNode)) {
            return false;
        }
        FunctionNode fun = (FunctionNode) par;
        if (!fun.getOperator().isCommutative()) {
            return false;
        }
        int i = fun.indexOfChild(child);
        if (i > 0 && child instanceof EmptyNode && cursor == 0) {
            toRemove0 = child;
            toRemove1 = fun.getArgument(i - 1);
        } else if (i > 0 && fun.getChild(i - 1) instanceof EmptyNode && cursor == 0) {
            toRemove0 = fun.getChild(i - 1);
            toRemove1 = child;
            i--;
        }
        if (toRemove0 == null) {
            return false;
        }
        // The function needs at least arity + 2 arguments: with arity 2, a function of 3 arguments
        // is left alone and one of 4 can lose one.
        if (fun.getChildCount() < fun.getOperator().getArity() + 2) {
            return false;
        }
        // An argument marked trailing in a fraction is never removed here.
        if (toRemove0.isTrailingInFraction()) {
            return false;
        }
        // i already points at the empty argument to remove, after the decrement in the second
        // case.
        fun.removeArgument(i);
        state.removeProgramStep(toRemove1);
        // The cursor stays on the current argument when it survives, and moves to the end of the
        // one before when the current argument was removed.
        if (toRemove1 == child) {
            toRemove1.moveCursorToStart();
        } else {
            toRemove1.moveCursorToEnd();
        }
        return true;
    }

    /**
     * Backspace. A number first loses a character; otherwise the deletion acts on the structure
     * before or around the cursor. Afterwards the operands around the cursor are merged, the tree
     * is simplified and trailing empty arguments are trimmed.
     */
    public void onBackspace() {
        boolean atStart = false;
        prepareInput();
        boolean handled;
        // In result mode the press only returns to editing, but the merge and simplify steps at
        // the end still run.
        if (state.getMemory().getMode() != Operator.EMPTY) {
            commitPendingMode();
            handled = true;
        } else {
            handled = false;
        }
        prepareForOperation(false, Operator.BACKSPACE);
        if (!handled && state.getCurrentProgram() instanceof NumberNode) {
            NumberNode number = (NumberNode) state.getCurrentProgram();
            handled = number.deleteChar();
            // A number emptied by the deletion becomes an EmptyNode with the cursor at its start,
            // unless tryExtractFraction turns its mixed number into a fraction.
            if (number.isEmpty() && !tryExtractFraction(number)) {
                EmptyNode empty = new EmptyNode();
                moveContents(number, empty);
                state.removeProgramStep(empty);
                empty.moveCursorToStart();
            }
        }
        if (!handled) {
            ExpressionNode current = state.getCurrentProgram();
            if (current.getCursorIndex() == 0) {
                // At the start of an operand, the deletion acts on what findPreviousOperand
                // reports.
                ExpressionNode previous = findPreviousOperand(current);
                if (previous != null) {
                    // When that node reports cursor index -1, a braces node loses its open brace
                    // and is tidied non-recursively, a prefix function is unwrapped to its first
                    // argument, and other functions just move the cursor left.
                    if (previous.getCursorIndex() == -1) {
                        if (previous instanceof BracesNode) {
                            ((BracesNode) previous).setShowOpen(false);
                            state.removeProgramStep(current);
                            current.moveCursorToStart();
                            closeGroups((BracesNode) previous, false);
                        } else if (previous instanceof FunctionNode) {
                            if (((FunctionNode) previous).getOperator().getPlacement() == Operator.OperatorPlacement.PREFIX) {
                                ExpressionNode argument = previous.getChild(0);
                                moveContents(previous, argument);
                                state.removeProgramStep(argument);
                                argument.moveCursorToStart();
                                ExpressionNode parent = argument.getParent();
                                // An unwrapped number after an implicit multiplication gets an
                                // explicit one, so the merge below, which joins numbers linked
                                // implicitly, leaves it separate.
                                if (argument instanceof NumberNode && parent != null && parent instanceof BinarySequenceNode) {
                                    int index = parent.indexOfChild(argument);
                                    if (index > 0 && ((BinarySequenceNode) parent).getOperator(index - 1) == Operator.IMPLICIT_MULTIPLICATION) {
                                        ((BinarySequenceNode) parent).setOperator(index - 1, Operator.MULTIPLICATION);
                                    }
                                }
                            } else {
                                finishCurrentNode();
                            }
                        }
                    } else if (previous.getParent() != null) {
                        ExpressionNode parent = previous.getParent();
                        int index = parent.indexOfChild(previous);
                        // Inside a sequence, the forced merge removes the operator before previous
                        // and joins or combines the two operands.
                        if (parent instanceof BinarySequenceNode) {
                            mergeAdjacentAt((BinarySequenceNode) parent, index, true);
                        } else if (parent instanceof FunctionNode
                                && ((FunctionNode) parent).getOperator().getPlacement() == Operator.OperatorPlacement.INFIX
                                && parent.getChildCount() == 2
                                && index == 1) {
                            // At the start of argument 1 of a two-argument infix function, the
                            // function dissolves into its two arguments joined by an implicit
                            // multiplication, with the cursor at the start of the right one.
                            BinarySequenceNode sequence = new BinarySequenceNode();
                            ExpressionNode left = parent.getChild(0);
                            ((FunctionNode) parent).removeArgument(0);
                            ExpressionNode right = parent.getChild(0);
                            ((FunctionNode) parent).removeArgument(0);
                            sequence.insertChild(0, left);
                            sequence.insertOperator(0, Operator.IMPLICIT_MULTIPLICATION);
                            sequence.insertChild(1, right);
                            moveContents(parent, sequence);
                            state.removeProgramStep(right);
                            right.moveCursorToStart();
                        } else {
                            // Otherwise an empty mixed number is unwrapped, or an empty argument
                            // of an isCommutative function is removed; failing both, the cursor
                            // just moves left.
                            boolean removed = tryRemoveEmptyMixed(previous);
                            if (!removed && !tryMergeIntoFraction()) {
                                finishCurrentNode();
                            }
                        }
                    }
                }
            } else if (current instanceof BracesNode) {
                // With the cursor on a braces node, the closing brace is removed, the cursor goes
                // to the end of the contents, and a non-recursive closeGroups then regroups or
                // dissolves the braces.
                state.removeProgramStep(((BracesNode) current).getInner());
                ((BracesNode) current).getInner().moveCursorToEnd();
                ExpressionNode inner = state.getCurrentProgram();
                ((BracesNode) current).setShowClose(false);
                state.removeProgramStep(inner);
                inner.moveCursorToEnd();
                closeGroups((BracesNode) current, false);
            } else if (current instanceof FunctionNode) {
                // A function with no arguments becomes an EmptyNode. A postfix function with one
                // argument is unwrapped, with the cursor at the argument's end. Any other function
                // just moves the cursor left.
                if (((FunctionNode) current).getOperator().getArity() == 0) {
                    EmptyNode empty = new EmptyNode();
                    moveContents(current, empty);
                    state.removeProgramStep(empty);
                    empty.moveCursorToStart();
                } else if (((FunctionNode) current).getOperator().getPlacement() == Operator.OperatorPlacement.POSTFIX
                        && current.getChildCount() == 1) {
                    ExpressionNode argument = current.getChild(0);
                    ((FunctionNode) current).removeArgument(0);
                    moveContents(current, argument);
                    state.removeProgramStep(argument);
                    argument.moveCursorToEnd();
                } else {
                    finishCurrentNode();
                }
            } else if (current instanceof EmptyNode) {
                finishCurrentNode();
            }
        }
        // Po mazání spojíme sousední operandy kolem kurzoru.
        ExpressionNode node = state.getCurrentProgram();
        // The boundary to merge lies after the current node when its cursor is past 0, and before
        // it when the cursor is at 0; in the second case the boundary after it is merged too. The
        // child count is read again because the first merge can remove children.
        ExpressionNode parent = node.getParent();
        if (parent != null && parent instanceof BinarySequenceNode) {
            int index = parent.indexOfChild(node);
            if (node.getCursorIndex() > 0) {
                index++;
            } else {
                atStart = true;
            }
            if (index < parent.getChildCount()) {
                mergeAdjacentAt((BinarySequenceNode) parent, index, false);
            }
            if (index < parent.getChildCount() - 1 && atStart) {
                mergeAdjacentAt((BinarySequenceNode) parent, index + 1, false);
            }
        }
        // simplifyTree then collapses any single-child sequence the deletion left behind, starting
        // from the current node.
        simplifyTree(state.getCurrentProgram());
        normalizeMixedFraction();
        updateCursor();
    }

    /**
     * Inserts a prefix function with arity empty arguments, or one more for isCommutative
     * operators. With the cursor at the start of an operand, the function wraps that operand as
     * argument 0; otherwise the function is inserted beside the current node. The cursor goes to
     * the start of the first argument the user fills, or to the end of a function with no
     * arguments.
     */
    public void insertPrefixOperator(Operator operator) {
        Preconditions.check(operator.getArity() != -1);
        prepareInput();
        // A set negative flag on the display turns the key into its inverse through toInverseKey
        // and then clears the flag.
        if (display.isNegative()) {
            operator = toInverseKey(operator);
            display.clearNegative();
        }
        prepareForOperation(false, operator);
        // A number with an interior cursor is split with an implicit multiplication first, and the
        // cursor moves right so the function lands between the halves.
        tryApplyOperation(Operator.IMPLICIT_MULTIPLICATION, true);
        ExpressionNode before = state.getCurrentProgram();
        // moveBefore means a function with arguments was typed at cursor 0, so the current node
        // becomes its argument: a one-argument function typed before 9 takes 9.
        boolean moveBefore = operator.getArity() > 0 && before.getCursorIndex() == 0;
        FunctionNode function = new FunctionNode();
        int arity = operator.getArity();
        // isCommutative operators get one extra empty argument, the trailing slot that
        // normalizeMixedFraction and tryMergeIntoFraction keep.
        if (operator.isCommutative()) {
            arity++;
        }
        for (int i = 0; i < arity; i++) {
            ExpressionNode argument;
            if (i == 0 && moveBefore) {
                moveContents(before, function);
                argument = before;
            } else {
                argument = new EmptyNode();
            }
            function.insertArgument(i, argument);
        }
        boolean moveAfter = true;
        // ROOT3, TEN_POW and E_POW become two-argument ROOTY or POWY functions with a fixed
        // argument 0 of 3, 10 or the E constant. That pushes the user's argument to index 1, where
        // moveAfter sends the cursor.
        if (operator == Operator.ROOT3) {
            operator = Operator.ROOTY;
            NumberNode pre = new NumberNode(Radix.DEC);
            pre.getInput().getMantissa().append("3");
            function.insertArgument(0, pre);
        } else if (operator == Operator.TEN_POW) {
            operator = Operator.POWY;
            NumberNode pre = new NumberNode(Radix.DEC);
            pre.getInput().getMantissa().append("10");
            function.insertArgument(0, pre);
        } else if (operator == Operator.E_POW) {
            operator = Operator.POWY;
            FunctionNode pre = new FunctionNode();
            pre.setOperator(Operator.E);
            function.insertArgument(0, pre);
        } else {
            moveAfter = false;
        }
        function.setOperator(operator);
        // Without moveBefore, the function is inserted beside the current node, with the
        // multiplication rules of insertWithMultiplication.
        if (!moveBefore) {
            insertWithMultiplication(function);
        }
        if (function.getChildCount() > 0) {
            ExpressionNode first = function.getArgument(moveAfter ? 1 : 0);
            state.removeProgramStep(first);
            first.moveCursorToStart();
        } else {
            state.removeProgramStep(function);
            function.moveCursorToEnd();
        }
        updateCursor();
    }

    /**
     * Inserts a two-argument infix function such as FRACTION, or a mixed number through
     * toggleMixedNumber. A neighbour joined by an implicit multiplication becomes the other
     * argument. The cursor goes to the first empty slot, or to the start of the right argument.
     */
    public void insertInfixOperator(Operator operator) {
        Preconditions.check(operator.getArity() >= 2);
        prepareInput();
        // In result mode with a shown value, FRACTION and MIXED_NUMBER only redisplay that value
        // in expression or mixed-number format.
        if (operator == Operator.FRACTION
                && state.getMemory().getMode() != Operator.EMPTY
                && display.getValue() != null) {
            evaluateInMode(InputMode2.EXPRESSION);
        } else if (operator == Operator.MIXED_NUMBER
                && state.getMemory().getMode() != Operator.EMPTY
                && display.getValue() != null) {
            evaluateInMode(InputMode2.MIXED_NUMBER);
        } else {
            // true lets prepareForOperation paste a showing result back into the expression first.
            prepareForOperation(true, operator);
            // A number with an interior cursor is split with an implicit multiplication first, and
            // the cursor moves right onto its second half.
            tryApplyOperation(Operator.IMPLICIT_MULTIPLICATION, true);
            ExpressionNode child = state.getCurrentProgram();
            int cursor = child.getCursorIndex();
            if (operator == Operator.MIXED_NUMBER) {
                toggleMixedNumber();
            } else {
                ExpressionNode previous = null;
                ExpressionNode next = null;
                boolean moveBefore = cursor == 0;
                ExpressionNode par = child.getParent();
                if (par != null && par instanceof BinarySequenceNode) {
                    BinarySequenceNode sequence = (BinarySequenceNode) par;
                    int index = sequence.indexOfChild(child);
                    // At cursor 0 after an implicit multiplication, the operand before becomes the
                    // left argument and the current node the right. Past cursor 0, before an
                    // implicit multiplication, the current node becomes the left argument and the
                    // next operand the right. In both cases the function takes the right operand's
                    // place.
                    if (moveBefore && index > 0 && sequence.getOperator(index - 1) == Operator.IMPLICIT_MULTIPLICATION) {
                        previous = sequence.getOperand(index - 1);
                        sequence.removeChild(index - 1);
                        index--;
                        sequence.removeOperator(index);
                        next = child;
                    } else if (!moveBefore && index < sequence.getChildCount() - 1 && sequence.getOperator(index) == Operator.IMPLICIT_MULTIPLICATION) {
                        next = sequence.getOperand(index + 1);
                        sequence.removeChild(index);
                        sequence.removeOperator(index);
                        previous = child;
                        child = next;
                    }
                }
                FunctionNode function = new FunctionNode();
                moveContents(child, function);
                function.setOperator(operator);
                // Without such a neighbour, cursor 0 gives an empty left argument with the current
                // node on the right; any other cursor gives the current node on the left with an
                // empty right argument. For 3 with the cursor at its end and FRACTION, the result
                // is a fraction of 3 and an empty node, with the cursor in the empty one.
                if (previous == null) {
                    if (moveBefore) {
                        previous = new EmptyNode();
                    } else {
                        previous = child;
                    }
                }
                if (next == null) {
                    if (moveBefore) {
                        next = child;
                    } else {
                        next = new EmptyNode();
                    }
                }
                function.insertArgument(0, previous);
                function.insertArgument(1, next);
                // The cursor goes to an empty left argument when there is one, and otherwise to
                // the start of the right argument.
                if (previous instanceof EmptyNode) {
                    next = previous;
                }
                state.removeProgramStep(next);
                next.moveCursorToStart();
            }
            // Removing a neighbour can leave a one-child sequence, so the tree is simplified
            // upward from the node the function replaced.
            simplifyTree(child);
            updateCursor();
        }
    }

    /**
     * Inserts an operator between operands of a sequence, such as addition. An existing implicit
     * multiplication at the cursor's side is overwritten; otherwise a new empty operand is added
     * on that side.
     */
    public void insertSequenceOperator(Operator operator) {
        prepareInput();
        if (operator == Operator.SUBTRACTION) {
            ExpressionNode expr = state.getCurrentProgram();
            if (expr != null & expr instanceof NumberNode) {
                NumberNode node = (NumberNode) expr;
                // A SUBTRACTION on a number with an exponent whose cursor index is 1000 is handled
                // as NEGATION, and nothing else happens.
                if (node.getExponent() && node.getCursorIndex() == 1000) {
                    handleLiteral(Operator.NEGATION);
                    return;
                }
            }
        }
        // POLAR in result mode with a shown value toggles the display between polar and expression
        // forms.
        if (operator == Operator.POLAR
                && state.getMemory().getMode() != Operator.EMPTY
                && display.getValue() != null) {
            evaluateInMode(display.getValue().getKind() == CalcValue.Kind.POLAR ? InputMode2.EXPRESSION : InputMode2.POLAR);
        } else {
            prepareForOperation(true, operator);
            // When a number or mixed-number argument at the cursor was split with this operator,
            // the result is refreshed and nothing else is inserted.
            if (tryApplyOperation(operator, true)) {
                refreshResult();
                updateCursor();
            } else {
                boolean preview = false;
                ExpressionNode child = state.getCurrentProgram();
                int cursor = child.getCursorIndex();
                ExpressionNode par = child.getParent();
                // A node outside a sequence is wrapped in a new one first.
                if (par == null || !(par instanceof BinarySequenceNode)) {
                    BinarySequenceNode sequence = new BinarySequenceNode();
                    moveContents(child, sequence);
                    sequence.insertChild(0, child);
                }
                BinarySequenceNode sequence = (BinarySequenceNode) child.getParent();
                int index = sequence.indexOfChild(child);
                // At cursor 0, an implicit multiplication before the node is replaced by the
                // operator.
                if (cursor == 0) {
                    if (index > 0
                            && sequence.getOperator(index - 1) == Operator.IMPLICIT_MULTIPLICATION) {
                        sequence.setOperator(index - 1, operator);
                    } else if (sequence.getParent() == null
                            && index > 0
                            && sequence.getOperator(index - 1) == operator) {
                        // At cursor 0 in a top-level sequence already preceded by the same
                        // operator, the press toggles state's inverse flag and inserts nothing;
                        // that is the one path that skips the refresh.
                        state.setInverse(!state.isInverse());
                        preview = true;
                    } else {
                        // A new empty operand goes before the current node, and the cursor stays
                        // at the start of the current node.
                        sequence.insertChild(index, new EmptyNode());
                        sequence.insertOperator(index, operator);
                        state.removeProgramStep(child);
                        child.moveCursorToStart();
                    }
                } else if (cursor == child.getCursorLimit()) {
                    // At the end of the node, an implicit multiplication after it is replaced.
                    // Otherwise a new empty operand is appended and takes the cursor, so 5
                    // followed by + gives 5 + an empty node.
                    if (index < sequence.getChildCount() - 1
                            && sequence.getOperator(index) == Operator.IMPLICIT_MULTIPLICATION) {
                        sequence.setOperator(index, operator);
                    } else {
                        ExpressionNode next = new EmptyNode();
                        sequence.insertChild(index + 1, next);
                        sequence.insertOperator(index, operator);
                        state.removeProgramStep(next);
                        next.moveCursorToStart();
                    }
                }
                // A cursor at neither end inserts nothing, but the result is still refreshed.
                if (!preview) {
                    refreshResult();
                }
                updateCursor();
            }
        }
    }

    /**
     * Wraps the operand before the cursor in a postfix function, or starts one with an empty
     * argument when the cursor is at 0.
     */
    public void insertPostfixOperator(Operator operator) {
        Preconditions.check(operator.getArity() > 0);
        prepareInput();
        prepareForOperation(true, operator);
        FunctionNode function;
        ExpressionNode child;
        // At cursor 0, the new function is inserted beside the current node and then gets an empty
        // argument, which takes the cursor.
        if (state.getCurrentProgram().getCursorIndex() == 0) {
            function = new FunctionNode();
            insertWithMultiplication(function);
            child = new EmptyNode();
            function.insertArgument(0, child);
        } else {
            // Otherwise a number with an interior cursor is split with explicit multiplication,
            // and the function replaces the current node, which becomes its argument. A braces
            // node gives up its inner node and the braces are dropped.
            tryApplyOperation(Operator.MULTIPLICATION, false);
            child = state.getCurrentProgram();
            function = new FunctionNode();
            moveContents(child, function);
            if (child instanceof BracesNode) {
                BracesNode braces = (BracesNode) child;
                child = braces.getInner();
                braces.setInner(null);
            }
            function.insertArgument(0, child);
        }
        // POW2, POW3 and RECIPROC become POWY with argument 1 fixed at 2, 3 or -1.
        if (operator == Operator.POW2 || operator == Operator.POW3 || operator == Operator.RECIPROC) {
            Operator op;
            op = Operator.POWY;
            NumberNode arg = new NumberNode(Radix.DEC);
            StringBuffer buffer = arg.getInput().getMantissa();
            if (operator == Operator.POW2) {
                buffer.append("2");
            } else if (operator == Operator.POW3) {
                buffer.append("3");
            } else {
                buffer.append("-1");
            }
            function.insertArgument(1, arg);
            operator = op;
        }
        function.setOperator(operator);
        // An empty argument takes the cursor; otherwise the cursor goes to the end of the
        // function.
        if (child instanceof EmptyNode) {
            state.removeProgramStep(child);
            child.moveCursorToStart();
        } else {
            state.removeProgramStep(function);
            function.moveCursorToEnd();
        }
        updateCursor();
    }

    /**
     * Repeats the stored operation on the current result. The result, formatted in the display's
     * format and notation, becomes the first operand of a new two-operand sequence with the
     * pending operator and the last stored operand, and that sequence replaces the whole
     * expression. With pending + and last operand 3, a result of 5 becomes 5 + 3. Nothing happens
     * without a value.
     */
    private void repeatLastOperation() {
        Calculation memory = state.getMemory();
        Polynomial result = memory.getExpression().getError();
        if (result != null) {
            // The cursor is cleared from the old expression before that expression is replaced.
            if (state.getCurrentProgram() != null) {
                state.getMemory().getExpression().clearCursor();
            }
            ButtonLayout layout = ButtonLayout.forDevice(settings.getDisplayMode());
            CalcValue value = new CalcValue(CalcValue.Kind.NUMBER);
            NumberFormatter.getInstance().formatValue(result, value, currentBase(), display.getNumberFormat(), display.getNotation(), state.getAngleMode(), layout.isCompact());
            ExpressionNode first = ExpressionBuilder.buildAnyNode(value);
            BinarySequenceNode sequence = new BinarySequenceNode();
            sequence.addChild(first);
            sequence.addOperator(state.getPendingOperator());
            CalcValue operand = new CalcValue(CalcValue.Kind.NUMBER);
            NumberFormatter.getInstance().formatValue(state.getLastResult(), operand, currentBase(), display.getNumberFormat(), display.getNotation(), state.getAngleMode(), layout.isCompact());
            sequence.addChild(ExpressionBuilder.buildAnyNode(operand));
            memory.setExpression(sequence);
            // Result mode is entered only if no other mode is active.
            if (state.getMemory().getMode() == Operator.EMPTY) {
                state.getMemory().setMode(Operator.RESULT);
            }
            state.getMemory().scheduleUpdate();
        }
    }

    /**
     * Equals key. An empty expression is ignored. With the inverse flag set and an operator
     * pending, the last operation is repeated. Otherwise the expression is closed as a result, and
     * the operator and last operand may be stored for a later repeat.
     */
    public void onResult() {
        if (!(this.state.getMemory().getExpression() instanceof EmptyNode)) {
            if (this.state.isInverse() && this.state.getPendingOperator() != null) {
                repeatLastOperation();
            } else {
                Calculation memory = this.state.getMemory();
                ExpressionNode expr = memory.getExpression();
                expr.clearCursorRecursive();
                this.state.getMemory().scheduleUpdate();
                // When the expression has a value, the error code is set to NO_ERROR.
                if (expr.getError() != null) {
                    setError(ErrorCode.NO_ERROR);
                }
                expr.clearCursor();
                this.state.getMemory().setMode(Operator.RESULT);
                // With the inverse flag, a sequence of at least two operands whose last operand
                // has a value stores the operator before that operand and its value; 2 + 3 stores
                // + and 3. In any other case the result is refreshed instead.
                if (this.state.isInverse()) {
                    int n = expr.getChildCount();
                    if (expr instanceof BinarySequenceNode && n >= 2) {
                        BinarySequenceNode sequence = (BinarySequenceNode) expr;
                        Polynomial lastOperand = sequence.getOperand(n - 1).getError();
                        if (lastOperand != null) {
                            this.state.setPendingOperator(sequence.getOperator(n - 2));
                            this.state.setLastResult(lastOperand);
                        } else {
                            refreshResult();
                        }
                    } else {
                        refreshResult();
                    }
                }
                // With the flag set and errors in the expression, finishEntry(false) runs;
                // otherwise the memory is marked pending.
                if (getFlag() && !expr.hasNoErrors()) {
                    finishEntry(false);
                } else {
                    memory.setPending(true);
                }
            }
        }
    }

    /**
     * Routes literal keys. EXPONENT_SI goes to maybeRestore, and digits 0 to F are typed as the
     * character from getDigitChar. Any other operator fails a precondition.
     */
    protected void handleLiteral(Operator item) {
        switch (item) {
            case NEGATION:
                negate();
                break;
            case EXPONENT_SI:
                maybeRestore();
                break;
            case EXPONENT:
                insertExponent();
                break;
            case DECIMAL_POINT:
                insertDecimalPoint();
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
            case DIGIT_A:
            case DIGIT_B:
            case DIGIT_C:
            case DIGIT_D:
            case DIGIT_E:
            case DIGIT_F:
                insertChar(item.getDigitChar());
                break;
            default:
                Preconditions.fail("Unknown operation");
        }
    }

    /**
     * Dispatches keys whose placement is OTHER; an unlisted operator fails a precondition.
     */
    @Override
    protected void handleOther(Operator item) {
        switch (item) {
            case BASE_BIN:
            case BASE_OCT:
            case BASE_DEC:
            case BASE_HEX:
                setBase(item);
                break;
            case SECOND_FUNCTION:
                toggleSecondFunction();
                break;
            // CLEAR goes through redisplay, which also resets POLAR and DMS formats.
            case CLEAR:
                redisplay();
                break;
            case CLOSING_BRACE:
                onClosingBrace();
                break;
            case OPENING_BRACE:
                onOpeningBrace();
                break;
            case MENU:
                if (controller != null) {
                    if (controller.isActive()) {
                        controller.reset2();
                    } else {
                        controller.toggleMode();
                    }
                }
                display.setEntryActive(false);
                break;
            case COPY:
                controller.showClipboardDialog();
                break;
            case PASTE:
                controller.showClipboardDialog();
                break;
            case BACKSPACE:
                onBackspace();
                break;
            case HYP:
                toggleSign();
                break;
            case MOVE_LEFT:
                if (controller != null) {
                    controller.clearHistory();
                }
                break;
            case MOVE_RIGHT:
                if (controller != null) {
                    controller.undo();
                }
                break;
            case MOVE_HOME:
                if (controller != null) {
                    controller.redo();
                }
                break;
            case MOVE_END:
                if (controller != null) {
                    controller.refresh();
                }
                break;
            case CHAR_LEFT:
                onCharLeft();
                break;
            case CHAR_RIGHT:
                onCharRight();
                break;
            case CONST:
                recallConstant();
                break;
            case M_IN:
                storeInMemory();
                break;
            case DMS:
                onDms();
                break;
            case REDMS:
                switchToDms();
                break;
            case ANSWER:
                recallAnswer();
                break;
            case M_MINUS:
                subtractFromMemory();
                break;
            case M_PLUS:
                addToMemory();
                break;
            case M_RECALL:
                recallMemory();
                break;
            case CONV:
                onConvert();
                break;
            case CHANGE_EXPR:
                resumeController();
                break;
            // DRG only calls onModeChanged, and DEG, RAD and GRAD switch the unit without touching
            // the input. The TO_ keys go through convertAngle, which inserts a conversion
            // function.
            case DRG:
                onModeChanged();
                break;
            case DEG:
                onAngleUnitChanged(AngleUnit.DEG);
                break;
            case RAD:
                onAngleUnitChanged(AngleUnit.RAD);
                break;
            case GRAD:
                onAngleUnitChanged(AngleUnit.GRAD);
                break;
            case TO_DEG:
                convertAngle(state.getAngleMode(), AngleUnit.DEG);
                break;
            case TO_RAD:
                convertAngle(state.getAngleMode(), AngleUnit.RAD);
                break;
            case TO_GRAD:
                convertAngle(state.getAngleMode(), AngleUnit.GRAD);
                break;
            case TO_DRG:
                cycleAngleUnit();
                break;
            case FSE:
                onFseKey();
                break;
            // The FSE_ keys set the notation and pass null, so the number format is kept.
            case FSE_NORM:
                setNumberFormat(null, DisplayFormat.NORM);
                break;
            case FSE_FIX:
                setNumberFormat(null, DisplayFormat.FIX);
                break;
            case FSE_SCI:
                setNumberFormat(null, DisplayFormat.SCI);
                break;
            case FSE_ENG:
                setNumberFormat(null, DisplayFormat.ENG);
                break;
            case FSE_ENG_SI:
                setNumberFormat(null, DisplayFormat.ENG_SI);
                break;
            case RECALL:
                onRecall();
                break;
            case STORE:
                onStore();
                break;
            case RESULT:
                onResult();
                break;
            case EMPTY:
                display.setEntryActive(false);
                break;
            default:
                Preconditions.fail("Unknown operation");
                break;
        }
    }

    /**
     * Digits 0 to 9 address numbered registers: store when the precision mode is 1, and recall
     * otherwise. The slot number is the digit character minus '0', so DIGIT_4 uses slot 4.
     */
    @Override
    protected void handleOperator(Operator item) {
        switch (item) {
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
                try {
                    if (display.getPrecision() == 1) {
                        storeToMemorySlot(item.getDigitChar() - '0');
                    } else {
                        recallMemorySlot(item.getDigitChar() - '0');
                    }
                } finally {
                    // The finally block returns the mode to 0 even when the store or recall
                    // throws.
                    clearMemorySlot();
                }
                break;
            case SECOND_FUNCTION:
                toggleSecondFunction();
                break;
            case STORE:
                onStore();
                break;
            case RECALL:
                onRecall();
                break;
            case CLEAR:
                clearMemorySlot();
                break;
            // Any other key just cancels the pending store or recall.
            default:
                clearMemorySlot();
                break;
        }
    }

    /**
     * Operators refused by isOperationAllowed are dropped without any effect. Accepted ones are
     * dispatched by placement, and afterwards a cursor left at the start of a mixed number is
     * moved into it.
     */
    @Override
    protected void handleOperation(Operator item) {
        if (isOperationAllowed(item)) {
            switch (item.getPlacement()) {
                case LITERAL:
                    handleLiteral(item);
                    break;
                case PREFIX:
                    insertPrefixOperator(item);
                    break;
                case POSTFIX:
                    insertPostfixOperator(item);
                    break;
                case INFIX:
                    insertInfixOperator(item);
                    break;
                case INFIX_SEQUENCE:
                    insertSequenceOperator(item);
                    break;
                case OTHER:
                    handleOther(item);
                    break;
                default:
                    Preconditions.fail("Unknown operation: " + item);
                    break;
            }
            autoCommitMixed();
        }
    }
}
