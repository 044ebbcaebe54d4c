package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A node in an expression tree. Examples are function nodes, number nodes, empty nodes.
 */
public abstract class ExpressionNode implements Serializable{

	public Object getState()
	{
		return Calculator.getInstance().state;
	}

	/**
	 * @return a copy of this node.
	 */
	public abstract ExpressionNode copy();
	
	/**
	 * Delegates to copy(), so Object.clone's field copy is never used.
	 */
	@Override
	public Object clone()
	{
		return copy();
	}
	
	public abstract String getTypeName();
	
	/** Parent link */
	public ExpressionNode parent = null;

	public ExpressionNode()
	{
		leftEdge = false;
		rightEdge = false;
	}
	
	/**
	 * Copies only the edge flags; parent, cursor, highlight and errors start fresh.
	 */
	public ExpressionNode(ExpressionNode other)
	{
		leftEdge = other.leftEdge;
		rightEdge = other.rightEdge;
	}
	
	protected boolean isLocked()
	{
		return Calculator.getInstance().getState().getMemory().isDone();
	}
	
	public ExpressionNode getParent()
	{
		return parent;
	}

	public abstract int getChildCount();
	public abstract ExpressionNode getChild(int index);
	public abstract void setChild(int index, ExpressionNode child);

	// Edges
	/** True if the cursor may stand at the left edge of this node. */
	protected boolean leftEdge;
	/** True if the cursor may stand at the right edge of this node. */
	protected boolean rightEdge;
	
	public boolean isLeftEdge() { return leftEdge; }
	public boolean isRightEdge() { return rightEdge; }
	public void setParent(ExpressionNode parent) { this.parent = parent; }

	public abstract void invalidate();

	protected boolean dirty = true;
	public boolean isDirty() { return dirty; }
	
	/** True if this node is highlighted. */
	boolean highlighted = false;
	/**
	 * Position of the cursor within this node: 0 is the left edge, 1 the right edge,
	 * -1 means the cursor is not in this node itself.
	 */
	protected int cursor = -1;
	
	public boolean isHighlighted() { return highlighted; }
	public boolean hasCursor() { return isHighlighted() && cursor != -1; }
	
	public ExpressionNode getHighlightedChild()
	{
		ExpressionNode result = null;
		for (int i = 0; i<getChildCount(); i++)
		{
			ExpressionNode child = getChild(i); 
			if (child != null && child.isHighlighted())
			{
				result = child;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Marks this node and the path from this node to the root as the path down which the cursor 
	 * moves.
	 */
	public void markCursor() {
		// Ancestors get cursor -1 and highlighted, marking the path from the root down to the node
		// that holds the cursor.
		for (ExpressionNode n=this; n != null; n=n.getParent()) {
			n.cursor = -1;
			n.highlighted = true;
		}
	}

	/**
	 * @return the index of the cursor within this node. 
	 * -1 means the cursor is not in this node itself.  
	 */
	public int getCursorIndex() {
		return cursor;
	}
	
	/**
	 * Follows only the first highlighted child at each level, so the highlighted path must be a
	 * single chain.
	 */
	public void clearCursor()
	{
		for (ExpressionNode node=this; node != null; node=node.getHighlightedChild())
		{
			node.cursor = -1;
			node.highlighted = false;
		}
	}
	
	public abstract int getCursorLimit();
	
	public int indexOfChild(ExpressionNode child)
	{
		int result = -1;
		for (int i=0; i<getChildCount(); i++)
		{
			if (getChild(i) == child)
			{
				result = i;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns false when the cursor cannot move further left within this node, so the parent moves
	 * it to the previous sibling or to its own left edge. With cursor at -1 a highlighted child
	 * must exist.
	 */
	public boolean moveLeft() {
		Preconditions.check(highlighted);
		boolean result = false;
		if (cursor == 0) {
			// Cursor is at position 0 in this node. Nothing to do
		} else if (cursor == 1) {
			// Cursor at the right
			cursor = -1;
			if (getChildCount() > 0)
			{
				ExpressionNode child = getChild(getChildCount() - 1);
				child.markCursor();
				child.moveCursorToEnd();
				result = true;
			}
			else
			{
				if (isLeftEdge())
				{
					cursor = 0;
					result = true;
				}
			}
		} else {
			// Cursor is down the tree.
			ExpressionNode child = getHighlightedChild();
			// The child refused, so this node picks the next position itself.
			if (child.moveLeft() == false) {
				// Child returned false - we need to recurse the tree manually
				int index = indexOfChild(child);
				if (index == 0) {
					// First child. Move to zero unless this node cant take zero.
					if (isLeftEdge())
					{
						child.clearCursor();
						cursor = 0;
						result = true;
					}
				} else {
					// Not first child
					child.clearCursor();
					child = getChild(index - 1);
					child.markCursor();
					child.moveCursorToEnd();
					result = true;
				}
			}
			else
				result = true;
		}
		return result;
	}
	
	/**
	 * Mirrors moveLeft: false means the parent must move to the next sibling or to its own right
	 * edge.
	 */
	public boolean moveRight() {
		Preconditions.check(highlighted);
		boolean result = false;
		if (cursor == 1) {
			// Cursor at the right. Nothing to do.
		} else if (cursor == 0) {
			// Cursor at the left
			cursor = -1;
			if (getChildCount() > 0) {
				// Move to start of the child
				ExpressionNode child = getChild(0);
				child.markCursor();
				child.moveCursorToStart();
				result = true;
			} else {
				if (isRightEdge())
				{
					cursor = 1;
					result = true;
				}
			}
		} else {
			// Cursor is down the tree.
			ExpressionNode child = getHighlightedChild();
			if (child.moveRight() == false) {
				// Child returned false - we need to recurse the tree manually
				int index = indexOfChild(child);
				if (index == getChildCount() - 1) {
					// Last child. Move to end unless this node cant take end.
					if (isRightEdge())
					{
						child.clearCursor();
						cursor = 1;
						result = true;
					}
				} else {
					// Not last child
					child.clearCursor();
					child = getChild(index + 1);
					child.markCursor();
					child.moveCursorToStart();
					result = true;
				}
			}
			else
				result = true;
		}
		return result;
	}
	
	/**
	 * Prefers this node's own left edge. Otherwise it descends into the first child, and a leaf
	 * with no left edge falls back to its right edge.
	 */
	public void moveCursorToStart()
	{
		Preconditions.check(highlighted);
		if (isLeftEdge())
		{
			ExpressionNode child = getHighlightedChild();
			if (child != null) {
				child.clearCursor();
			}
			cursor = 0;
		}
		else if (getChildCount() > 0)
		{
			ExpressionNode child = getChild(0);
			child.markCursor();
			child.moveCursorToStart();
		}
		else if (isRightEdge())
		{
			cursor = 1;
		}
	}

	/**
	 * Mirror of moveCursorToStart, preferring the right edge.
	 */
	public void moveCursorToEnd()
	{
		Preconditions.check(highlighted);
		if (isRightEdge())
		{
			ExpressionNode child = getHighlightedChild();
			if (child != null) {
				child.clearCursor();
			}
			cursor = 1;
		}
		else if (getChildCount() > 0)
		{
			ExpressionNode child = getChild(getChildCount() - 1);
			child.markCursor();
			child.moveCursorToEnd();
		}
		else if (isLeftEdge())
		{
			cursor = 0;
		}
	}
	
	/**
	 * Marks the node and all the parents up to the root as dirty.
	 */
	public void markDirty() {
		ExpressionNode node = this;
		while (node != null)
		{
			node.dirty = true;
			node = node.getParent();
		}
	}
	
	/**
	 * Marks the node and all the children as dirty.
	 */
	public void markAllDirty() {
		dirty = true;
		int count = getChildCount();
		for (int i = 0; i<count; i++)
		{
			// Unlike getHighlightedChild, this needs every child slot to be non-null.
			getChild(i).markAllDirty();
		}
	}

	/** Error info, null if there is no error. */
	protected Polynomial errorInfo = null;
	protected ErrorCode errorType = ErrorCode.NO_ERROR;

	public Polynomial getError()
	{
		return errorInfo;
	}
	
	public ErrorCode getErrorType()
	{
		return errorType;
	}
	
	/**
	 * Looks at this node and its direct children only; errors deeper down are not seen.
	 */
	public boolean hasNoErrors()
	{
		boolean result = false;
		if (getError() == null)
		{
			int count = getChildCount();
			if (count == 0)
				result = true;
			else
			{
				result = true;
				for (int i=0; i<count; i++)
				{
					if (getChild(i).getError() != null)
					{
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * @return true if this is an empty node that is the last child of a function node
	 *         with a commutative operator, placed at or after the operator's arity.
	 */
	public boolean isTrailingInFraction()
	{
		boolean result;
		if (!(this instanceof EmptyNode))
			result = false;
		else
		{
			ExpressionNode parent = getParent();
			if (parent != null && parent instanceof FunctionNode)
			{
				FunctionNode parentFunction = (FunctionNode)parent;
				Operator parentOperator = parentFunction.getOperator();
				if (parentOperator.isCommutative())
				{
					int count = parent.getChildCount();
					int index = parent.indexOfChild(this);
					// Only slots at or after the operator's arity count, and only the last child.
					if (index >= parentOperator.getArity())
					{
						// Check if this is the last item of the parent function
						result = index == count - 1;
					}
					else
						result = false;
				}
				else
					result = false;
			}
			else
				result = false;
		}
		return result;
	}
	
	/**
	 * Resets nothing here; only recurses.
	 */
	public void clearCursorRecursive()
	{
		int count = getChildCount();
		for (int i=0; i<count; i++)
		{
			ExpressionNode child = getChild(i);
			child.clearCursorRecursive();
		}
	}
	
	/**
	 * @return true if the node has the cursor, or a neighbour joined to it by implicit
	 *         multiplication has the cursor at the edge facing this node.
	 */
	public boolean isEditableImplicit()
	{
		boolean result;
		if (hasCursor())
			result = true;
		else 
		{
			result = false;
			if (parent != null && parent instanceof BinarySequenceNode)
			{
				BinarySequenceNode p = (BinarySequenceNode)parent;
				int index = parent.indexOfChild(this);
				// Operator index - 1 joins child index - 1 to this node. The left neighbour must
				// have its cursor at its limit (right edge); the right neighbour, checked next,
				// must have it at 0.
				if (index > 0 && p.getChild(index-1).hasCursor() && p.getOperator(index - 1) == Operator.IMPLICIT_MULTIPLICATION)
				{
					ExpressionNode n = p.getChild(index - 1);
					if (n.getCursorIndex() == n.getCursorLimit())
						result = true;
				}
				if (!result && index < p.getChildCount() - 1 && p.getChild(index + 1).hasCursor() && p.getOperator(index) == Operator.IMPLICIT_MULTIPLICATION)
				{
					ExpressionNode n = p.getChild(index + 1);
					if (n.getCursorIndex() == 0)
						result = true;
				}
			}
		}
		return result;
	}
	
	public ExpressionNode getRoot()
	{
		ExpressionNode result = this;
		while (result.getParent() != null)
			result = result.getParent();
		return result;
	}

	public boolean isAtRoot()
	{
		ExpressionNode root = getRoot();
		return Calculator.getInstance().getState().getMemory().getExpression() == root;
	}
	
	/**
	 * Transient and not written by writeState, so it is lost across serialisation.
	 */
	protected transient Object userData;
	
	public Object getData()
	{
		return userData;
	}
	
	public void setData(Object value)
	{
		userData = value;
	}

	protected String getCursorSuffix()
	{
		// Cursor 1 gives "[1]"; no cursor gives an empty suffix.
		return cursor == -1 ? "" : "[" + cursor + "]";
	}
	
	/**
	 * The order of these writes is the stream format readState depends on.
	 */
	protected void writeState(ObjectOutputStream output) throws IOException
	{
		output.writeBoolean(highlighted);
		output.writeInt(cursor);
		output.writeBoolean(dirty);
		Polynomial.writeNullable(errorInfo, output);
		output.writeUTF(errorType.name());
	}
	
	/**
	 * Reads in the same order writeState writes. Streams older than major version 24 have no error
	 * type and keep NO_ERROR.
	 */
	protected void readState(ObjectInputStream input, Version version) throws IOException, ClassNotFoundException
	{
		highlighted = input.readBoolean();
		cursor = input.readInt();
		dirty = input.readBoolean();
		errorInfo = Polynomial.readNullable(input, version);
		if (version.isAtLeastMajor(24))
			errorType = ErrorCode.valueOf(input.readUTF());
	}
	
	public static void writeNode(ExpressionNode node, ObjectOutputStream output) throws IOException
	{
		boolean notNull = node != null;
		output.writeBoolean(notNull);
		if (notNull)
		{
			output.writeUTF(node.getTypeName());
			node.writeState(output);
		}
	}

	/**
	 * Reads a presence flag, then the type name, then the node's state. An unknown type name
	 * throws IOException.
	 */
	public static ExpressionNode readNode(ObjectInputStream input, Version version) throws IOException, ClassNotFoundException
	{
		ExpressionNode result;
		boolean notNull = input.readBoolean();
		if (notNull)
		{
			String className = input.readUTF();
			result = NodeFactory.createNode(className);
			if (result == null)
				throw new IOException("Illegal class name " + className + " while restoring expression tree.");
			result.readState(input, version);
		}
		else
			result = null;
		return result;
	}
	
	public static ExpressionNode copyNode(ExpressionNode node)
	{
		ExpressionNode result;
		if (node instanceof BinarySequenceNode)
			result = new BinarySequenceNode((BinarySequenceNode)node);
		else if (node instanceof BracesNode)
			result = new BracesNode((BracesNode)node);
		else if (node instanceof EmptyNode)
			result = new EmptyNode((EmptyNode)node);
		else if (node instanceof FunctionNode)
			result = new FunctionNode((FunctionNode)node);
		else if (node instanceof NumberNode)
			result = new NumberNode((NumberNode)node);
		else
		{
			Preconditions.fail("Unknown node type:" + node.getClass().getName());
			result = null;
		}
		return result;
	}

	/**
	 * Valid range is 0 to getCursorLimit() inclusive, on a highlighted node only.
	 */
	public void setCursorIndex(int cursorIndex)
	{
		Preconditions.check(highlighted);
		Preconditions.check(cursorIndex >= 0);
		Preconditions.check(cursorIndex <= getCursorLimit());
		cursor = cursorIndex;
	}

	@Override
	public abstract boolean equals(Object other);
}
