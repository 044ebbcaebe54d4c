/*
 * Holds an infix chain of operand nodes separated by operators and computes its value by operator
 * precedence. The editing methods keep the operator list and a per-operator error list aligned and
 * mark the node dirty so that invalidate recomputes. invalidate copies the lists under the state
 * lock and evaluates each child. It then folds the child results pairwise through reduce, checking
 * the lock again before each write to the cached result. writeState, readState, toString and
 * ExpressionParser.fillSequence all use the same operand/operator alternation.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BinarySequenceNode extends ExpressionNode implements Serializable {
	
	@Override
	public Object clone() {
		return copy();
	}
	/**
	 * Operands in left-to-right order, possibly null; operand i is left of operator i and operand
	 * i+1 is right of it.
	 */
	private List<ExpressionNode> children;
	private List<Operator> operators;
	/**
	 * Evaluation error per operator, indexed like operators; invalidate replaces the whole list
	 * with the codes from its latest evaluation.
	 */
	private List<ErrorCode> errors;
	
	public BinarySequenceNode() {
		children = new ArrayList<ExpressionNode>();
		operators = new ArrayList<Operator>();
		errors = new ArrayList<ErrorCode>();
	}
	
	/**
	 * Deep copy: each child is copied with copyNode and reparented to the new node, so the two
	 * trees share no child nodes; operator and error entries go into fresh lists.
	 */
	public BinarySequenceNode(BinarySequenceNode b) {
		super(b);
		children = new ArrayList<ExpressionNode>();
		for (ExpressionNode c : b.children) {
			ExpressionNode childCopy = c != null ? ExpressionNode.copyNode(c) : null;
			children.add(childCopy);
			if (childCopy != null)
				childCopy.setParent(this);
		}
		operators = new ArrayList<Operator>();
		for (Operator o : b.operators)
			operators.add(o);
		errors = new ArrayList<ErrorCode>();
		for (ErrorCode e : b.errors)
			errors.add(e);
	}

	@Override
	public ExpressionNode copy() {
		return new BinarySequenceNode(this);
	}

	@Override
	public String getTypeName() {
		return "BinarySequence";
	}
	
	public int operatorCount() {
		return operators.size();
	}
	
	public ExpressionNode getOperand(int position) {
		return children.get(position);
	}
	
	public Operator getOperator(int position) {
		return operators.get(position);
	}
	
	public ErrorCode getError(int position) {
		return errors.get(position);
	}
	
	/**
	 * The replaced child is detached before the new one is attached, so it no longer points back
	 * here; the position must already exist.
	 */
	public void setChild2(int position, ExpressionNode node) {
		ExpressionNode oldChild = children.get(position);
		if (oldChild != null)
			oldChild.setParent((ExpressionNode)null);
		children.set(position, node);
		if (node != null)
			node.setParent(this);
		markDirty();
	}
	
	public void setOperator(int position, Operator node) {
		operators.set(position, node);
		markDirty();
	}
	
	/**
	 * Adds only the operand; the caller must also insert the matching operator to keep one more
	 * operand than operators.
	 */
	public void insertChild(int position, ExpressionNode node) {
		children.add(position, node);
		if (node != null)
			node.setParent(this);
		markDirty();
	}
	
	/**
	 * An operator always gets a NO_ERROR entry at the same index, which keeps errors aligned with
	 * operators.
	 */
	public void insertOperator(int position, Operator o) {
		operators.add(position, o);
		errors.add(position, ErrorCode.NO_ERROR);
		markDirty();
	}
	
	public void addChild(ExpressionNode node) {
		insertChild(children.size(), node);
	}
	
	public void addOperator(Operator o) {
		insertOperator(operators.size(), o);
	}
	
	/**
	 * The removed child loses its cursor and its parent link; the neighbouring operator is left in
	 * place.
	 */
	public void removeChild(int position) {
		ExpressionNode node = getOperand(position);
		if (node != null) {
			node.clearCursor();
			node.setParent((ExpressionNode)null);
		}
		children.remove(position);
		markDirty();
	}
	
	/**
	 * Removes the error entry at the same index so the two lists stay aligned.
	 */
	public void removeOperator(int position) {
		operators.remove(position);
		errors.remove(position);
		markDirty();
	}
	
	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public void setChild(int index, ExpressionNode node) {
		// Only the upper bound is checked here; a negative index fails inside List.set.
		Preconditions.checkWithMessage(index < getChildCount(), "Chybný index pozice");
		setChild2(index, node);
	}

	@Override
	public ExpressionNode getChild(int index) {
		return getOperand(index);
	}
	
	/**
	 * Postupně redukuje výrazy jsou na levé straně větší nebo stejné
	 * prioritní úrovně než zadaný operator.
	 * 
	 * @param parts Výrazy ve výpočtu.
	 * @param percentages Označení procent.
	 * @param ops Indexy dosud nezpracovaných operátorů.
	 * @param operatorErrors Chyby operatorů.
	 * @param nextToken Operátor, kterým se hledá zarážka.
	 * @param operatorList The operators of this evaluation (the snapshot that the indexes refer to).
	 */
	private void reduce(
			List<Polynomial> parts,
			List<Boolean> percentages,
			List<Integer> ops,
			List<ErrorCode> operatorErrors,
			Operator nextToken,
			List<Operator> operatorList) {
		// parts always holds one more entry than ops, so the newest operator index exists whenever
		// two parts remain. The loop folds the last two parts with that operator while it binds at
		// least as tightly as nextToken. Equal precedences therefore fold left to right: 8 - 3 - 2
		// becomes (8 - 3) - 2 = 3. EMPTY forces the stack down to a single part.
		while (parts.size() > 1 && ( 
				operatorList.get(ops.get(ops.size()-1)).getPrecedence() >= nextToken.getPrecedence() ||
				nextToken == Operator.EMPTY)) {
			int partsSize = parts.size();
			int opsSize = ops.size();
			Polynomial i2 = parts.get(partsSize-2);
			Polynomial i1 = parts.get(partsSize-1);
			int ancestorIndex = ops.get(opsSize-1);
			Operator ancestor = operatorList.get(ancestorIndex);
			// The percent flag belongs to the right operand, telling evaluateBinary whether i1
			// came from a percent node.
			boolean usePercentage = percentages.get(partsSize-1);
			Polynomial result;
			try {
				AngleUnit angleUnit = Calculator.getInstance().getState().getAngleMode();
				result = CalcEngine2.getInstance().evaluateBinary(ancestor, i2, i1, usePercentage, angleUnit);
			} catch (CalcException e) {
				// The error is recorded at the failing operator's index before rethrowing, so
				// invalidate can publish it in errors.
				operatorErrors.set(ancestorIndex, e.getError());
				throw e;
			}
			// Removing the higher index first keeps partsSize-2 valid; the result takes the place
			// of both operands and carries a false percent flag.
			parts.remove(partsSize-1);
			parts.remove(partsSize-2);
			ops.remove(opsSize-1);
			parts.add(partsSize-2, result);
			percentages.remove(partsSize-1);
			percentages.remove(partsSize-2);
			percentages.add(partsSize - 2, false);
		}
	}

	@Override
	public void invalidate() {
		// A clean node keeps its cached result; this check is made without the lock.
		if (!dirty)
			return;
		List<Polynomial> childErrors = new ArrayList<Polynomial>();
		List<Boolean> childPercentages = new ArrayList<Boolean>();
		List<ExpressionNode> childrenToCompute;
		List<Operator> operatorsToCompute;
		// The lists are copied under the lock so later edits do not affect this pass; every early
		// return while locked leaves dirty set, so a later call retries.
		synchronized (getState()) {
			if (isLocked())
				return;
			childrenToCompute = new ArrayList<ExpressionNode>(children);
			operatorsToCompute = new ArrayList<Operator>(operators);
		}
		ErrorCode finalError = ErrorCode.NO_ERROR;
		boolean hasError = false;
		int childIndex = 0;
		for (ExpressionNode childNode : childrenToCompute) {					
			// Children are evaluated outside the lock, each refreshing its own cached result.
			childNode.invalidate();
			boolean usePercentage = false;
			synchronized (getState()) {
				if (isLocked())
					return;
				// A null getError() marks a failed child; only the first failure's error type is
				// kept, but every child is still visited.
				if (childNode.getError() == null) {
					if (finalError == ErrorCode.NO_ERROR) {
						finalError = childNode.getErrorType();
					}
					hasError = true;
				}
				// Je-li operand procentem (i uvnitř závorek) a operátor před ním má
				// stejnou nebo vyšší prioritu než operátor za ním, použije se jen
				// potomek uzlu procent a příznak procenta se předá výpočtu.
				if (childIndex > 0 &&
						(childIndex == childrenToCompute.size() - 1 ||
						operatorsToCompute.get(childIndex-1).getPrecedence() >= operatorsToCompute.get(childIndex).getPrecedence())) {
					// The percent node is swapped for its operand, directly or through one level
					// of braces, for this evaluation only; the tree itself is unchanged. In 200 +
					// 10% the 10 is used with its flag set.
					if (childNode instanceof FunctionNode &&
							((FunctionNode)childNode).getOperator() == Operator.PERCENTAGE) {
						childNode = childNode.getChild(0);
						usePercentage = true;
					} else if (childNode instanceof BracesNode &&
							((BracesNode)childNode).getInner() instanceof FunctionNode &&
							((FunctionNode)((BracesNode)childNode).getInner()).getOperator() == Operator.PERCENTAGE) {
						childNode = childNode.getChild(0).getChild(0);
						usePercentage = true;
					}
				}
				// One entry per child in child order, so index i+1 is the operand after operator
				// i.
				childPercentages.add(usePercentage);
				childErrors.add(childNode.getError());
				childIndex++;
			}
		}
		List<Polynomial> parts = new ArrayList<Polynomial>();
		List<Boolean> percentages = new ArrayList<Boolean>();
		List<Integer> ops = new ArrayList<Integer>();
		List<ErrorCode> operatorErrors;
		synchronized (getState()) {
			// Strom mohl mezitím být uzamknut.
			if (isLocked())
				return;
			// Pokud jsme našli nějakou chybu, tak to víc nikam neřeším.
			if (hasError) {
				// A failed child ends evaluation: this node takes the first child error type and
				// no value, and errors keeps its earlier contents.
				dirty = false;
				errorInfo = null;
				errorType = finalError;
				return;
			}
			// Vypočítám aritmetiku ze seznamu podvýrazů a jejich výsledků.
			operatorErrors = new ArrayList<ErrorCode>();
			for (int i = 0; i < operators.size(); i++)
				operatorErrors.add(ErrorCode.NO_ERROR);
			Polynomial frac0 = childErrors.get(0);
			if (frac0 == null)
				frac0 = new Polynomial(BigDecimal.ZERO);
			parts.add(frac0);
			percentages.add(childPercentages.get(0));
		}
		// Worked example for 2 + 3 × 4, if multiplication has the higher precedence: at + nothing
		// folds and parts becomes [2, 3]; at × the pending + binds less tightly, so parts becomes
		// [2, 3, 4]; the final EMPTY pass folds 3 × 4 = 12, then 2 + 12 = 14.
		try {
			for (int i = 0; i < operatorsToCompute.size(); i++) {
				reduce(parts, percentages, ops, operatorErrors, operatorsToCompute.get(i), operatorsToCompute);
				ops.add(i);
				parts.add(childErrors.get(i+1));
				percentages.add(childPercentages.get(i+1));
			}
			reduce(parts, percentages, ops, operatorErrors, Operator.EMPTY, operatorsToCompute);
		} catch (CalcException e) {
			synchronized (getState()) {
				// Strom mohl mezitím být uzamknut.
				if (isLocked())
					return;
				// The failing operator's code becomes the node error, and the operator error list
				// from this pass replaces errors so that operator's entry carries the code.
				dirty = false;
				errorInfo = null;
				errorType = e.getError();
				errors = operatorErrors;
				return;
			}
		}
		synchronized (getState()) {
			// Strom mohl mezitím být uzamknut.
			if (isLocked())
				return;
			// After the final reduce exactly one part remains, the value of the whole chain.
			errorInfo = parts.get(0);
			errorType = ErrorCode.NO_ERROR;
			errors = operatorErrors;
			dirty = false;
		}
	}
	
	@Override
	public int getCursorLimit() {
		return -1;
	}
	
	/**
	 * Literal operands: numbers, mixed numbers and fractions.
	 */
	private boolean isOperand(ExpressionNode e) {
		return (e instanceof NumberNode) || 
				(e instanceof FunctionNode && (
						((FunctionNode)e).getOperator() == Operator.MIXED_NUMBER ||
						((FunctionNode)e).getOperator() == Operator.FRACTION));
	}
	
	@Override
	public void clearCursorRecursive() {
		// When the cursor leaves, an IMPLICIT_MULTIPLICATION between two literal operands, for
		// example two numbers, becomes an explicit MULTIPLICATION; other neighbours keep the
		// implicit operator.
		super.clearCursorRecursive();
		// Pokud mezi dvěma operandy je skrytý operátor násobení, tak ho odkryji.
		{
			int i = 0;
			int c = getChildCount();
			while (i < c - 1) {
				if (getOperator(i) == Operator.IMPLICIT_MULTIPLICATION) {
					ExpressionNode e1 = getOperand(i);
					ExpressionNode e2 = getOperand(i+1);
					if (isOperand(e1) && isOperand(e2))
						setOperator(i, Operator.MULTIPLICATION);
				}
				i++;
			}
		}
	}

	@Override
	protected void writeState(ObjectOutputStream oos) throws IOException {
		// Stream layout: operator count and names, child count and nodes, error count and names,
		// then the base state; readState reads in the same order.
		int opCount = operatorCount();
		oos.writeInt(opCount);
		for (int i = 0; i < opCount; i++)
			oos.writeUTF(getOperator(i).name());
		int childCount = getChildCount();
		oos.writeInt(childCount);
		for (int i = 0; i < childCount; i++) {
			ExpressionNode child = getOperand(i);		
			writeNode(child, oos);
		}
		int errorCount = errors.size();
		oos.writeInt(errorCount);
		for (int i = 0; i < errorCount; i++) {
			oos.writeUTF(getError(i).name());
		}
		super.writeState(oos);
	}
	
	@Override
	protected void readState(ObjectInputStream ois, Version version) throws IOException, ClassNotFoundException {
		// Operators are re-added through addOperator, which also appends a NO_ERROR entry for each
		// one.
		operators.clear();
		int opCount = ois.readInt();
		for (int i = 0; i < opCount; i++) {
			String opString = ois.readUTF();
			Operator op = Operator.valueOf(opString);
			addOperator(op);
		}
		// Existing children are detached one by one by always removing index 0.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++)
			removeChild(0);
		childCount = ois.readInt();
		for (int i = 0; i < childCount; i++) {
			ExpressionNode child = readNode(ois, version);
			insertChild(i, child);
		}
		// Error codes are read only from streams of major version 24 or later; there they replace
		// the list built by addOperator.
		if (version.isAtLeastMajor(24)) {
			errors.clear();
			int errorCount = ois.readInt();
			for (int i = 0; i < errorCount; i++) {
				String errorString = ois.readUTF();
				ErrorCode errorCode = ErrorCode.valueOf(errorString);
				errors.add(errorCode);
			}
		}
		super.readState(ois, version);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality compares operands and operators only; per-operator errors and cached results
		// are ignored.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BinarySequenceNode other = (BinarySequenceNode) obj;
		if (children == null) {
			if (other.children != null)
				return false;
		}
		else if (!children.equals(other.children))
			return false;
		if (operators == null) {
			if (other.operators != null)
				return false;
		} else if (!operators.equals(other.operators))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Produces BinarySequence(c0,OP0,c1,...,cn) with the cursor suffix in front, the
		// operand/operator alternation that ExpressionParser.fillSequence expects.
		String s = getCursorSuffix() + NodeFactory.BINARY_SEQUENCE_NAME + "(";
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (i > 0)
				s += ",";
			s += getChild(i).toString();
			if (i < childCount - 1) {
				s += ",";
				s += getOperator(i).name();
			}
		}
		s += ")";
		return s;
	}
}
