/*
 * Placeholder for a missing operand, with no children. Its value depends on where it sits: at the
 * tree root or as a leading sign slot it counts as zero, and elsewhere it reports
 * INCOMPLETE_EXPRESSION. isAtomic, isSignPrefix and isTrailingInFraction decide whether it is
 * simple, which sets its right edge and cursor range.
 */
package android_os;

import java.io.Serializable;
import java.math.BigDecimal;

public class EmptyNode extends ExpressionNode implements Serializable {
	
	@Override
	public Object clone() {
		return copy();
	}
	public EmptyNode() {
		leftEdge = true;
		rightEdge = true;
	}
	
	public EmptyNode(EmptyNode e) {
		super(e);
	}

	@Override
	public ExpressionNode copy() {
		return new EmptyNode(this);
	}

	@Override
	public String getTypeName() {
		return "Empty";
	}
	
	@Override
	public int getChildCount() {
		return 0;
	}
	
	@Override
	public void setChild(int index, ExpressionNode node) {
		Preconditions.fail("Uzlu NumberNode nelze nastavit potomka");
	}

	@Override
	public ExpressionNode getChild(int index) {
		return null;
	}
	
	/**
	 * Moving the node can change its value, so a new parent marks it dirty.
	 */
	@Override
	public void setParent(ExpressionNode parent) {
		this.parent = parent;
		dirty = true;
	}
	
	public boolean isSignPrefix() {
		// Platné výrazy tvaru „-2“, „+2“, „-1-2“ apod.
		if (parent != null && parent instanceof BinarySequenceNode) {
			BinarySequenceNode parentBinSeq = (BinarySequenceNode)parent;
			// Example: -2 is Empty, SUBTRACTION, Number, so the placeholder is child 0 and a sign
			// operator follows it.
			if (parentBinSeq.indexOfChild(this) == 0 && 
					parentBinSeq.operatorCount() >= 1 && 
					(
					parentBinSeq.getOperator(0) == Operator.ADDITION ||
					parentBinSeq.getOperator(0) == Operator.SUBTRACTION
					)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isAtomic() {
		// Uzel je na samém konci výrazu: poslední potomek, bez zobrazené uzavírací závorky a mimo funkci.
		ExpressionNode oldNode = this;
		ExpressionNode node = this;
		// Walks up from this node, remembering the previous node so the BinarySequence check asks
		// for the position of the branch it came from; reaching the root with no veto gives true.
		while (node != null) {
			if (node instanceof BinarySequenceNode) {
				if (((BinarySequenceNode)node).indexOfChild(oldNode) < ((BinarySequenceNode)node).getChildCount() - 1) {
					return false;
				}
			} else if (node instanceof BracesNode) {
				if (((BracesNode)node).isShowClose())
					return false;
			} else if (node instanceof FunctionNode) {
				return false;
			}
			oldNode = node;
			node = node.getParent();
		}
		return true;
	}

	public boolean isSimple() {
		return isAtomic() || isSignPrefix() || isTrailingInFraction();
	}
	
	@Override
	public void invalidate() {
		// Recomputes on every call without checking dirty; a root or sign-prefix placeholder is
		// zero, so -2 evaluates as 0 - 2.
		synchronized (getState()) {
			if (isLocked())
				return;
			if (getParent() == null || isSignPrefix()) {
				errorInfo = new Polynomial(BigDecimal.ZERO);
				errorType = ErrorCode.NO_ERROR;
				dirty = false;
			} else {
				errorInfo = null;
				errorType = ErrorCode.INCOMPLETE_EXPRESSION;
				dirty = false;
			}
		}
	}
	
	@Override
	public boolean isRightEdge() {
		return !isSimple();
	}
	
	@Override
	public void setCursorIndex(int cursorIndex) {
		// A simple placeholder has no right-edge position, so cursor index 1 becomes 0;
		// getCursorLimit likewise gives 0 in that case and 1 otherwise.
		if (cursorIndex == 1 && isSimple())
			cursorIndex = 0;
		super.setCursorIndex(cursorIndex);
	}
	
	@Override
	public int getCursorLimit() {
		return isRightEdge() ? 1 : 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// All empty nodes are equal to each other.
		return true;
	}
	
	@Override
	public String toString() {
		String s = getCursorSuffix() + NodeFactory.EMPTY_NAME;
		return s;
	}
}
