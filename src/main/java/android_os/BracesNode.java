/*
 * Wraps a single inner expression in parentheses whose opening and closing halves can be shown or
 * hidden independently. Its value is the inner node's value. invalidate reads the inner node under
 * the state lock, evaluates it outside the lock and publishes its result or error; it returns
 * early without clearing dirty if the tree becomes locked. The two flags drive isLeftEdge,
 * isRightEdge, serialization and equality, and both become true when the cursor leaves.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BracesNode extends ExpressionNode implements Serializable {
	
	@Override
	public Object clone() {
		return copy();
	}
	private ExpressionNode inner;
	/**
	 * The flags only affect display and edges; setting them does not mark the node dirty.
	 */
	private boolean showOpen;
	private boolean showClose;
	
	public BracesNode() {
		showOpen = false;
		showClose = false;
	}
	
	public BracesNode(BracesNode b) {
		super(b);		
		// Deep copy: the inner node is copied and reparented to the new braces.
		inner = b.inner != null ? ExpressionNode.copyNode(b.inner) : null;
		if (inner != null)
			inner.setParent(this);
		showOpen = b.showOpen;
		showClose = b.showClose;
	}

	@Override
	public ExpressionNode copy() {
		return new BracesNode(this);
	}

	@Override
	public String getTypeName() {
		return "Braces";
	}
	
	public ExpressionNode getInner() {
		return inner;
	}
	
	/**
	 * The previous inner node is detached before the new one is attached.
	 */
	public void setInner(ExpressionNode node) {
		if (inner != null)
			inner.setParent((ExpressionNode)null);
		inner = node;
		if (inner != null)
			inner.setParent(this);
		markDirty();
	}
	
	public boolean isShowOpen() {
		return showOpen;
	}
	
	public void setShowOpen(boolean showOpen) {
		this.showOpen = showOpen;
	}
	
	public boolean isShowClose() {
		return showClose;
	}
	
	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
	}

	@Override
	public int getChildCount() {
		// There is always exactly one child slot, even while inner is null.
		return 1;
	}
	
	@Override
	public void setChild(int index, ExpressionNode node) {
		Preconditions.checkWithMessage(index < getChildCount(), "Chybný index pozice");
		setInner(node);
	}

	@Override
	public ExpressionNode getChild(int index) {
		// Only the upper bound is checked, so any index below 1 returns inner.
		Preconditions.checkWithMessage(index < getChildCount(), "Chybný index pozice");
		return getInner();
	}

	@Override
	public void invalidate() {
		if (!dirty)
			return;
		Polynomial result = null;
		ExpressionNode child;
		synchronized (getState()) {
			if (isLocked())
				return;
			child = inner; 
		}
		// With no inner node the braces get a null value and NO_ERROR.
		if (child != null) {
			child.invalidate();
			synchronized (getState()) {
				if (isLocked())
					return;
				// A failed inner node passes its error type up, and the braces get no value.
				if (child.getError() == null) {
					errorInfo = null;
					errorType = child.getErrorType();
					dirty = false;
					return;
				}
				result = child.getError();
			}
		}
		synchronized (getState()) {
			if (isLocked())
				return;
			errorInfo = result;
			errorType = ErrorCode.NO_ERROR;
			dirty = false;
		}
	}
	
	@Override
	public boolean isLeftEdge() {
		return showOpen;
	}

	@Override
	public boolean isRightEdge() {
		return showClose;
	}
	
	@Override
	public int getCursorLimit() {
		return 1;
	}
	
	@Override
	public void clearCursorRecursive() {
		super.clearCursorRecursive();
		showOpen = true;
		showClose = true;
	}

	@Override
	protected void writeState(ObjectOutputStream oos) throws IOException {
		// Layout: showOpen, showClose, inner node, then base state; readState reads in the same
		// order and attaches the node through setInner.
		oos.writeBoolean(showOpen);
		oos.writeBoolean(showClose);
		writeNode(inner, oos);
		super.writeState(oos);
	}
	
	@Override
	protected void readState(ObjectInputStream ois, Version version) throws IOException, ClassNotFoundException {
		showOpen = ois.readBoolean();
		showClose = ois.readBoolean();
		ExpressionNode child = readNode(ois, version);
		setInner(child);
		super.readState(ois, version);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BracesNode other = (BracesNode) obj;
		// Both flags take part, so the same content with different visible braces compares
		// unequal.
		if (showClose != other.showClose)
			return false;
		if (showOpen != other.showOpen)
			return false;
		if (inner == null) {
			if (other.inner != null)
				return false;
		}
		else if (!inner.equals(other.inner))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Produces Braces(open,close,inner), the argument order ExpressionParser.fillBraces reads.
		String s = getCursorSuffix() + NodeFactory.BRACES_NAME + "(";
		s += showOpen ? "true," : "false,";
		s += showClose ? "true," : "false,";
		s += String.valueOf(getInner());
		s += ")";
		return s;
	}
}
