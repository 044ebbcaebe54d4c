/*
 * Rebuilds an expression tree from text of the form Name(arg,arg,...), where each argument is
 * either a nested node in the same form or a plain value such as an operator name, a boolean or a
 * number part. parseNode creates the node through NodeFactory from the name before the first
 * parenthesis. A type-specific fill method then splits the argument list with getArgument and
 * recurses into nested nodes.
 */
package android_os;

/**
 * Parser výrazu zadaného v textovém řetězci.
 */
public class ExpressionParser {
	
	/**
	 * Tracks parenthesis depth from argumentBegin and returns the first comma at depth 0, the
	 * unmatched closing parenthesis, or -1 if neither appears. In Braces(true,false,Empty),
	 * scanning from 7 stops at the comma at 11.
	 */
	private int findArgumentEnd(String expression, int argumentBegin) {
		int argumentEnd = -1;
		int depth = 0;
		for (int i = argumentBegin; i < expression.length(); i++) {
			if (expression.charAt(i) == '(')
				depth++;
			if (expression.charAt(i) == ')')
				depth--;
			if ((expression.charAt(i) == ')' && depth < 0) ||
				(expression.charAt(i) == ',' && depth == 0)) {
				argumentEnd = i;
				break;
			}
		}
		return argumentEnd;
	}

	/**
	 * Counts only when an opening parenthesis precedes any comma; a bare name gives 0 and Name()
	 * gives 1. BinarySequence(Number(1),ADDITION,Number(2)) gives 3, since nested parentheses
	 * balance and only the final ) ends the list.
	 */
	private  int countArguments(String expression) {
		int count = 0;
		int end = expression.indexOf('(');
		int comma = expression.indexOf(',');
		if (end != -1 && (comma == -1 || comma >= end)) {
			do {
				count++;
				int start = end + 1;
				end = findArgumentEnd(expression, start);
			} while (end != -1 && expression.charAt(end) != ')');
		}
		return count;
	}

	public String getArgument(String expression, int index) {
		String result = null;
		int end = expression.indexOf('(');
		if (end != -1) {
			// Skips index arguments by jumping from one separator to the next; running out of
			// separators returns null.
			for (int i = 0; i < index; i++) {
				end = findArgumentEnd(expression, end + 1);
				if (end == -1)
					return null;
			}
			int start = end + 1;
			end = findArgumentEnd(expression, start);
			// If the argument has no terminating comma or parenthesis, end is -1 and this check
			// fails.
			Preconditions.checkWithMessage(start <= end, "Syntax error in: " + expression);
			result = expression.substring(start, end);
		}
		return result;
	}
	
	private Operator parseOperator(String expression) {
		return Operator.valueOf(expression);
	}
	
	private boolean parseBoolean(String expression) {
		return expression.equals("true");
	}
	
	/**
	 * An empty argument means no value, so the caller leaves the setting untouched.
	 */
	private Integer parseInteger(String expression) {
		return expression.length() > 0 ? Integer.valueOf(expression) : null;
	}
	
	public ExpressionNode createNodeFromName(String expression) {
		int end = expression.indexOf('(');
		String nodeName = end != -1 ? expression.substring(0, end) : expression;
		// An unknown name gives null from NodeFactory, and parseNode then returns that null
		// without filling it.
		return NodeFactory.createNode(nodeName);
	}

	void fillSequence(BinarySequenceNode result, String expression) {
		int argumentCount = countArguments(expression);
		for (int i = 0; i < argumentCount; i++) {
			String argument = getArgument(expression, i);
			// Even positions are operands and odd ones operators, the alternation
			// BinarySequenceNode.toString writes.
			if (i % 2 == 0)
				result.addChild(parseNode(argument));
			else
				result.addOperator(parseOperator(argument));
		}
		Preconditions.check(result.getChildCount() == result.operatorCount() + 1);
	}
	
	void fillBraces(BracesNode result, String expression) {
		result.setShowOpen(parseBoolean(getArgument(expression, 0)));			
		result.setShowClose(parseBoolean(getArgument(expression, 1)));		
		result.setInner(parseNode(getArgument(expression, 2)));
	}
	
	void fillEmpty(EmptyNode result, String arg) {
	}
	
	void fillFunction(FunctionNode result, String expression) {
		result.setOperator(parseOperator(getArgument(expression, 0)));
		int argumentCount = countArguments(expression);
		for (int i = 1; i < argumentCount; i++) {
			result.insertArgument(i-1, parseNode(getArgument(expression, i)));
		}
	}
	
	void fillNumber(NumberNode result, String expression) {
		EditableNumber ep = new EditableNumber();
		int argumentCount = countArguments(expression);
		// Arguments: 0 mantissa, 1 exponent, 2 mantissa point, 3 radix name; an empty exponent
		// argument means no exponent.
		boolean exponent = argumentCount >= 2 && getArgument(expression, 1).length() > 0;
		ep.getMantissa().append(getArgument(expression, 0));
		if (exponent) {
			String expArg = getArgument(expression, 1);
			// Samotné znaménko „+“ se do exponentu nezapisuje.
			if (!expArg.equals("+"))
				ep.getExponent().append(expArg);
		}
		// Example: mantissa 1234 with point 1 gives exponent point 4 - 1 = 3.
		if (argumentCount >= 3) {
			Integer mantissaPoint = parseInteger(getArgument(expression, 2));
			if (mantissaPoint != null) {
				ep.setMantissaPoint(mantissaPoint);
				ep.setExponentPoint(ep.getMantissa().length() - ep.getMantissaPoint());
			}
		}
		// With fewer than four arguments the radix is DEC; an empty fourth argument leaves the new
		// EditableNumber's radix as it is.
		if (argumentCount >= 4) {
			String base = getArgument(expression, 3);
			if (base.length() > 0)
				ep.setBase(Radix.valueOf(base));
		} else {
			ep.setBase(Radix.DEC);
		}
		result.setInput(ep);
		result.setExponent(exponent);
	}

	public ExpressionNode parseNode(String expression) {
		ExpressionNode p = createNodeFromName(expression);
		if (p instanceof BinarySequenceNode)
			fillSequence((BinarySequenceNode)p, expression);
		else if (p instanceof BracesNode)
			fillBraces((BracesNode)p, expression);
		else if (p instanceof EmptyNode)
			fillEmpty((EmptyNode)p, expression);
		else if (p instanceof FunctionNode)
			fillFunction((FunctionNode)p, expression);
		else if (p instanceof NumberNode)
			fillNumber((NumberNode)p, expression);
		return p;
	}
	

	public ExpressionNode parse(String expression) {
		return parseNode(expression);
	}
}
