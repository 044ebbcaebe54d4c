package android_os;

/**
 * These names must match the prefixes written by the nodes' toString methods and read by
 * ExpressionParser.
 */
public class NodeFactory {
	public static String NUMBER_NAME = "Number";
	public static String BRACES_NAME = "Braces";
	public static String BINARY_SEQUENCE_NAME = "BinarySequence";
	public static String FUNCTION_NAME = "Function";
	public static String EMPTY_NAME = "Empty";

	public static ExpressionNode createNode(String nodeType) {
		ExpressionNode p;
		if (nodeType.equals(BINARY_SEQUENCE_NAME))
			p = new BinarySequenceNode();
		else if (nodeType.equals(BRACES_NAME))
			p = new BracesNode();
		else if (nodeType.equals(EMPTY_NAME))
			p = new EmptyNode();
		else if (nodeType.equals(FUNCTION_NAME))
			p = new FunctionNode();
		else if (nodeType.equals(NUMBER_NAME))
			p = new NumberNode();
		else
			p = null;
		// An unknown name yields null.
		return p;
	}
	
	/**
	 * Zabalí do závorek argument, pokud je to nutné, jinak jej vrátí nezměněný. 
	 * 
	 * @param current Vstupní uzel.
	 * @param literalNode Uzel, podle kterého se o zabalení rozhoduje (může být null).
	 * @param token Zvolený operátor
	 * @return Nový uzel.
	 */
	public static ExpressionNode wrapIfNeeded(ExpressionNode current, ExpressionNode literalNode, Operator token) {
		ExpressionNode newNode;
		// Numbers and functions are returned unwrapped.
		if (!((current instanceof NumberNode) || (current instanceof FunctionNode)) ) {
			// An existing BracesNode is changed in place and returned as is.
			if (current instanceof BracesNode) {
				// Závorky se zobrazí na obou stranách.
				newNode = current;
				((BracesNode)newNode).setShowOpen(true);
				((BracesNode)newNode).setShowClose(true);
			} else {
				// && binds before ||. A new brace wraps current only when token is EMPTY and
				// literalNode is null, is not an EmptyNode, or is an EmptyNode whose parent is
				// non-null and neither a FunctionNode nor a BracesNode. Any other token returns
				// current unchanged.
				if (token == Operator.EMPTY && (literalNode == null ||
						!(literalNode instanceof EmptyNode) ||
						(literalNode.getParent() != null && !(literalNode.getParent() instanceof FunctionNode)) && !(literalNode.getParent() instanceof BracesNode)
						)) {
					// Jinak se výraz zabalí do nových závorek.
					newNode = new BracesNode();
					// Závorky se zobrazí na obou stranách.
					((BracesNode)newNode).setShowOpen(true);
					((BracesNode)newNode).setShowClose(true);
					((BracesNode)newNode).setInner(current);
				} else {
					newNode = current;
				}
			}
		} else {
			newNode = current;
		}
		return newNode;
	}
}
