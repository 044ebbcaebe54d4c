package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Uzel pro funkci
 * 
 */
public class FunctionNode extends ExpressionNode implements Serializable {
	// Operator funkce
	private Operator operator;
	// Seznam argumentů
	private List<ExpressionNode> arguments;

	/**
	 * Vytvoří kopii funkčního výrazu včetně klonování všech argumentů
	 * @return Nový uzel
	 */
	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * Vytvoří nový funkční uzel s prázdným operátorem
	 */
	public FunctionNode() {
		operator = Operator.EMPTY;
		arguments = new ArrayList<ExpressionNode>();
		leftEdge = true;
		rightEdge = true;
	}

	/** 
	 * Vytvoří kopii uzlu
	 * @param toCopy Kopírovaný uzel
	 */
	public FunctionNode(FunctionNode toCopy) {
		super(toCopy);
		this.operator = toCopy.operator;
		arguments = new ArrayList<ExpressionNode>();

		for (ExpressionNode child: toCopy.arguments) {
			// Non-null arguments are deep-copied and reparented to the copy. Null slots stay null,
			// so the argument count is preserved.
			ExpressionNode node = child != null ? ExpressionNode.copyNode(child) : null;
			arguments.add(node);
			if (node != null) node.setParent(this);
		}
	}

	@Override
	public ExpressionNode copy() {
		return new FunctionNode(this);
	}

	@Override
	public String getTypeName() {
		return "Function";
	}

	/**
	 * Vrátí operátor funkce
	 * @return Operator
	 */
	public Operator getOperator() {
		return operator;
	}

	/**
	 * Vrátí argument na zvolené pozici
	 * @param index Pozice
	 * @return Výraz argumentu
	 */
	public ExpressionNode getArgument(int index) {
		return arguments.get(index);
	}

	/**
	 * Nastaví operátor funkce
	 * @param operator Operátor
	 */
	public void setOperator(Operator operator) {
		this.operator = operator;
		markDirty();
	}

	/**
	 * Nastaví argument na zvolené pozici
	 * @param index Pozice argumentu
	 * @param argument Nový výraz argumentu
	 */
	public void setArgument(int index, ExpressionNode argument) {
		ExpressionNode oldArg = arguments.get(index);
		// The replaced argument is detached first so that it no longer points to this node as its
		// parent.
		if (oldArg != null) oldArg.setParent((ExpressionNode) null);
		arguments.set(index, argument);

		if (argument != null) argument.setParent(this);
		markDirty();
	}

	/**
	 * Vloží nový argument na zvolenou pozici
	 * @param index Pozice
	 * @param argument Výraz argumentu
	 */
	public void insertArgument(int index, ExpressionNode argument) {
		arguments.add(index, argument);
		if (argument != null) argument.setParent(this);
		markDirty();
	}

	/**
	 * Vymaže argument na zvolené pozici
	 * @param index Pozice
	 */
	public void removeArgument(int index) {
		ExpressionNode argument = arguments.get(index);
		arguments.remove(index);
		if (argument != null) argument.setParent((ExpressionNode) null);
		markDirty();
	}

	@Override
	public int getChildCount() {
		return arguments.size();
	}

	@Override
	public void setChild(int index, ExpressionNode child) {
		// Only the upper bound is checked here. A negative index fails in the list access instead.
		Preconditions.checkWithMessage(index < getChildCount(), "Chybn\u00fd index pozice");
		setArgument(index, child);
	}

	@Override
	public ExpressionNode getChild(int index) {
		return getArgument(index);
	}

	@Override
	public boolean isLeftEdge() {
		return operator.getPlacement() == Operator.OperatorPlacement.PREFIX
				|| operator == Operator.FRACTION
				|| operator == Operator.MIXED_NUMBER
				|| needsMultiplicationSign();
	}

	@Override
	public int getCursorLimit() { return 1; }

	@Override
	public void clearCursorRecursive() {
		// Odstraní prázdné volitelné argumenty kromě posledního
		if (operator != null && operator.isCommutative()) {
			// Walks backwards from the second-to-last index down to the arity, so removals never
			// shift an index still to be checked, and the last argument stays even when empty.
			// Example: arity 2 with 5 arguments checks only indices 3 and 2.
			for (int i = arguments.size()-2; i >= operator.getArity(); i--) {
				if (arguments.get(i) instanceof EmptyNode)
					removeArgument(i);
			}
		}
		super.clearCursorRecursive();
	}

	@Override
	protected void writeState(ObjectOutputStream output) throws IOException {
		// The operator is stored by its enum name. Renaming a constant makes Operator.valueOf in
		// readState throw for streams written earlier.
		output.writeUTF(operator.name());

		int argCount = getChildCount();
		output.writeInt(argCount);
		for (int i = 0; i < argCount; i++)
			writeNode(getArgument(i), output);

		// The write order is operator name, argument count, the arguments, then the base state.
		// readState must read in the same order.
		super.writeState(output);
	}

	@Override
	protected void readState(ObjectInputStream input, Version version) throws IOException, ClassNotFoundException {
		operator = Operator.valueOf(input.readUTF());
		int argCount = getChildCount();

		// Removes index 0 once for each existing argument, so every old child has its parent
		// cleared before the stored arguments are inserted.
		for (int i = 0; i < argCount; i++)
			removeArgument(0);

		argCount = input.readInt();

		for (int i = 0; i < argCount; i++)
			insertArgument(i, readNode(input, version));

		super.readState(input, version);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		FunctionNode otherNode = (FunctionNode) other;
		if (arguments == null) {
			if (otherNode.arguments != null) {
				return false;
			}
		} else if (!arguments.equals(otherNode.arguments)) {
			return false;
		}
		if (operator != otherNode.operator) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		String str = getCursorSuffix() + NodeFactory.FUNCTION_NAME + "(";
		str += getOperator().name();

		for (int i = 0; i < getChildCount(); i++) {
			str += ",";
			str += getChild(i).toString();

		}
		str += ")";

		return str;
	}

	/**
	 * Indikuje, zda uzel vyžaduje ve vstupu implicitní násobení - kvůli nejednoznačné interpretaci
	 * @return Logická hodnota
	 */
	public boolean needsMultiplicationSign() {
		boolean result = false;
		// Accepts only infix, prefix or postfix operators, or EMPTY.
		Preconditions.check(operator.getPlacement() == Operator.OperatorPlacement.POSTFIX
				|| operator.getPlacement() == Operator.OperatorPlacement.INFIX
				|| operator.getPlacement() == Operator.OperatorPlacement.PREFIX
				|| operator == Operator.EMPTY);

		// Pokud daný operátor neumožňuje implicitní násobení, řešení je trivální
		if (operator == Operator.EMPTY || operator.getPlacement() == Operator.OperatorPlacement.PREFIX || getChildCount() < 1) return false;

		// Pokud se uzel nachází v editačním módu, či textový editor přejde do implicitního módu, pak musí být
		// zobrazení nutně nezjednoznačnitelné
		if (isHighlighted() || isEditableImplicit())
			return true;

		ExpressionNode firstChild = getChild(0);

		// Pokud je výraz v uzavřených závorkách, dochází po interpretaci vždy k vynásobení celé funkce
		// (jinak by se projevilo odpovídající zvýraznění)
		// stejné je to s prázdným uzlem
		if ((firstChild instanceof BracesNode) || (firstChild instanceof EmptyNode)) {
			result = false;
		}

		// Pokud uzel obsahuje číslo, musí být za ním implicitní násobení
		// jednoduchým ošetřením jsou znaménko, exponent a stupeň
		else if (firstChild instanceof NumberNode) {
			EditableNumber input = ((NumberNode) firstChild).getInput();

			// A sign, exponent or degree in the leading number always needs an explicit sign.
			if (input.isNegative() || input.hasExponent() || input.hasDegree()) result = true;
			else if (getParent() != null && getParent() instanceof BinarySequenceNode) {
				BinarySequenceNode parent = (BinarySequenceNode) getParent();

				// Also needed when this node directly follows another number joined by implicit
				// multiplication in the parent sequence.
				result = parent.indexOfChild(this) > 0 && parent.getChild(parent.indexOfChild(this) - 1) instanceof NumberNode
						&& parent.getOperator(parent.indexOfChild(this) - 1) == Operator.IMPLICIT_MULTIPLICATION;
			} else result = false;
		}

		// Pokud je uzel uzavřený v závorce, nepotřebuje postranní značku
		else if (firstChild instanceof BracesNode && ((BracesNode) firstChild).isShowOpen() && ((BracesNode) firstChild).isShowClose()) {
			result = false;
		}

		// Pokud je prvním uzlem konstanta, implicitní násobení není nutné
		else if (firstChild instanceof FunctionNode && ((FunctionNode)firstChild).getOperator().getArity() == 0) {
			result = false;
		}

		// V ostatních případech je implicitní násobení nutné
		else {
			result = true;
		}

		return result;
	}

	@Override
	public void invalidate() {
		// Přepočítává se pouze neplatný uzel
		if (dirty) {
			// Zamčení - operátor a seznam argumentů se nesmí během vyhodnocení změnit
			List<ExpressionNode> args;
			Operator activeOperator;
			// Takes a snapshot of the operator and arguments under the state lock. Children are
			// evaluated outside the lock, so every later write re-checks isLocked and returns with
			// dirty still set.
			synchronized (getState()) {
				if (isLocked()) return;
				args = new ArrayList<ExpressionNode>(arguments);
				activeOperator = operator;
			}

			// Počáteční stav - není žádná chyba
			ErrorCode error = ErrorCode.NO_ERROR;
			boolean errorFound = false;
			int argCount = args.size();

			// U některých operátorů je podivný formát seznamu argumentů
			if (activeOperator.isCommutative())
				argCount -= 1;

			// Procházejí se všechny argumenty
			for (int i = 0; i < argCount; i++) {
				ExpressionNode child = args.get(i);
				child.invalidate();

				synchronized (getState()) {
					if (isLocked()) return;

					// Only the first failing child's error code is kept. Later failures just
					// confirm that an error exists.
					if (child.getError() == null) {
						// Pokud potomek nemá výsledek, je uzel chybný;
						// použije se chybový kód prvního takového potomka
						if (error == ErrorCode.NO_ERROR) {
							error = child.getErrorType();
						}
						errorFound = true;
					}
				}
			}

			// Pokud je zvolena chyba, je dále nastaven chybový kód uzlu
			if (errorFound) {
				// The result is cleared and dirty is reset, so the node is not evaluated again
				// until it is invalidated.
				errorInfo = null;
				errorType = error;
				dirty = false;

				return;
			}

			Polynomial output = null;

			// Rozdělení podle operátorů
			try {
				CalcEngine2 engine = CalcEngine2.getInstance();

				if (activeOperator.isCommutative()) {
					List<Polynomial> evalArgs = new ArrayList<Polynomial>();
					for (int i = 0; i < argCount; i++) {
						evalArgs.add(args.get(i).getError());
					}

					output = engine.evaluateList(activeOperator, evalArgs);
				}
				else {
					if (args.size() == 0) {
						output = engine.evaluateNullary(activeOperator);
					}
					else if (args.size() == 1) {
						// The angle unit is read from the settings on every evaluation, so a
						// change of mode takes effect on the next invalidation.
						AngleUnit angleUnit = Calculator.getInstance().getState().getAngleMode();
						output = engine.evaluateUnary(activeOperator, args.get(0).getError(), angleUnit);
					}
					else if (args.size() == 2) {
						AngleUnit angleUnit = Calculator.getInstance().getState().getAngleMode();
						output = engine.evaluateBinary(activeOperator, args.get(0).getError(), args.get(1).getError(), false, angleUnit);
					}
					else if (args.size() == 3) {
						output = engine.evaluateTernary(activeOperator, args.get(0).getError(), args.get(1).getError(), args.get(2).getError(), false );
					}

				}
			}
			// Chyba výpočtu se uloží jako chybový kód uzlu
			catch (CalcException e) {
				synchronized (getState()) {
					if (isLocked()) return;

					errorInfo = null;
					errorType = e.getError();
					dirty = false;

					return;
				}
			}

			// Sem se program dostane pouze, pokud výpočet proběhl v pořádku
			// opět je nutné zamčení
			synchronized (getState()) {
				if (isLocked()) return;

				errorInfo = output;
				errorType = ErrorCode.NO_ERROR;
				dirty = false;
			}
		}
	}
}
