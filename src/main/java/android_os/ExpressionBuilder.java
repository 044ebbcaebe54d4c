package android_os;

import android_os.CalcValue.Kind;
import android_os.CalcValue.Term;

import static android_os.Operator.*;

/**
 * Builder for expression nodes, contains common, reusable sequences of
 * expression node
 */
public class ExpressionBuilder {

	/**
	 * Returns true when the factor is absent or equals one. Either way no square-root node is
	 * written for it.
	 */
	private static boolean isNullOrOne(EditableNumber num) {
		return num == null || num.isOne();
	}


	/**
	 * Both brackets are shown so that a multi-term factor placed before i stays grouped once
	 * joinExpressions flattens it.
	 */
	private static ExpressionNode wrapInBrackets(ExpressionNode expr) {
		BracesNode braces = new BracesNode();
		braces.setShowOpen(true);
		braces.setShowClose(true);
		braces.setInner(expr);
		return braces;
	}


	/**
	 * A sequence with n operators has n+1 children. Copying them one by one keeps the result a
	 * single flat sequence instead of nesting one sequence inside another.
	 */
	private static void appendTerms(BinarySequenceNode targetSeq, ExpressionNode expr) {
		if (expr instanceof BinarySequenceNode) {
			// pull the terms out of the existing sequence
			BinarySequenceNode seq = (BinarySequenceNode)expr;
			int opcount = seq.operatorCount();
			for (int i = 0; i < opcount; i++) {
				targetSeq.addChild(seq.getOperand(i));
				targetSeq.addOperator(seq.getOperator(i));
			}
			targetSeq.addChild(seq.getOperand(opcount));
		}
		else {
			targetSeq.addChild(expr);
		}
	}

	
	/**
	 * The result is always flat, so grouping is lost. For example, joining 2+3 with i gives 2 + 3
	 * i, not (2+3) i, unless a is wrapped in brackets first.
	 */
	private static ExpressionNode joinExpressions(ExpressionNode a, Operator op, ExpressionNode b) {
		BinarySequenceNode seq = new BinarySequenceNode();
		appendTerms(seq, a);
		seq.addOperator(op);
		appendTerms(seq, b);
		return seq;
	}


	private static ExpressionNode operatorNode(Operator op) {
		FunctionNode node = new FunctionNode();
		node.setOperator(op);
		return node;
	}

	
	/**
	 * Reads only the first term, and its divisor must be non-null. The three arguments go in the
	 * order whole part, numerator, denominator, which matches the arity of 3 on MIXED_NUMBER. For
	 * example, prefix 2, value 3 and divisor 4 give the arguments 2, 3 and 4.
	 */
	private static ExpressionNode buildMixedNumber(CalcValue value) {
		// represent the value as 'x mixed y/z'
		FunctionNode func = new FunctionNode();
		func.setOperator(MIXED_NUMBER);
		
		Term term = value.getElements().get(0);
		NumberNode wholeNode = new NumberNode(Radix.DEC);
		EditableNumber wholeNum = new EditableNumber();
		wholeNum.setBase(Radix.DEC);
		wholeNum.getMantissa().append(term.prefix);
		wholeNode.setInput(wholeNum);
		func.insertArgument(0, wholeNode);
		
		NumberNode fracNode = new NumberNode(term.value.getBase());				
		fracNode.setInput(new EditableNumber(term.value));
		func.insertArgument(1, fracNode);

		NumberNode denomNode = new NumberNode(term.divisor.getBase());
		denomNode.setInput(new EditableNumber(term.divisor));
		func.insertArgument(2, denomNode);
		
		return func;
	}


	/**
	 * Only the first term's divisor is read. Divisors on later terms are not used, because every
	 * term goes into the one shared numerator.
	 */
	private static ExpressionNode buildFractionTerms(CalcValue value) {
		// build all terms as one sequence and place it over the divisor of the first term
		BinarySequenceNode seq = new BinarySequenceNode();
		ExpressionNode retval = seq;
		boolean first = true;
		for (Term term : value.getElements()) {
			EditableNumber num = new EditableNumber(term.value);
			if (num.isNegative()) {
				if (first) {
					// a leading minus needs an empty left operand
					seq.addChild(new EmptyNode());
				}
				// A negative term becomes a subtraction with its sign removed, so 2 and -3 read as
				// 2 − 3 rather than 2 + −3.
				seq.addOperator(SUBTRACTION);
				num.removeSign();
			}
			else if (!first) {
				seq.addOperator(ADDITION);
			}

			boolean lastaddition = false;
			// A factor of 1 is dropped (1·π becomes π). It is kept when it is the whole term, so
			// that a plain 1 does not disappear.
			if (!num.isOne() || (term.operator == EMPTY && isNullOrOne(term.sqrtArg))) {
				// place numeric part if not one
				NumberNode numnode = new NumberNode(num.getBase());
				numnode.setInput(new EditableNumber(num));
				seq.addChild(numnode);
				lastaddition = true;
			}
				
			if (term.operator != EMPTY) {
				// place literal or function argument
				if (lastaddition) {
					seq.addOperator(IMPLICIT_MULTIPLICATION);
				}
				FunctionNode funcnode = new FunctionNode();
				funcnode.setOperator(term.operator);
				seq.addChild(funcnode);
				lastaddition = true;
			}
			
			if (!isNullOrOne(term.sqrtArg)) {
				// place square root operator
				if (lastaddition) {
					seq.addOperator(IMPLICIT_MULTIPLICATION);
				}
				FunctionNode funcnode = new FunctionNode();
				funcnode.setOperator(Operator.ROOT2);
				NumberNode numnode = new NumberNode(term.sqrtArg.getBase());
				numnode.setInput(new EditableNumber(term.sqrtArg));
				funcnode.insertArgument(0, numnode);
				seq.addChild(funcnode);
			}
			
			first = false;
		}
		
		ExpressionNode numerator;
		// A leading minus adds an EmptyNode, so this single-child case only happens for one
		// positive term.
		if (seq.getChildCount() == 1) {
			// use the single child directly
			numerator = seq.getChild(0);
			seq.removeChild(0);
		}
		else {
			numerator = retval;
		}

		Term term = value.getElements().get(0);
		if (term.divisor != null) {
			FunctionNode fracNode = new FunctionNode();
			fracNode.setOperator(Operator.FRACTION);
			fracNode.insertArgument(0, numerator);
			NumberNode numdenom = new NumberNode(term.divisor.getBase());
			numdenom.setInput(term.divisor);
			fracNode.insertArgument(1, numdenom);
			retval = fracNode;
		}

		return retval;
	}


	/**
	 * Every term that has a divisor becomes its own FRACTION node, with its factors as the
	 * numerator. Terms without a divisor go straight into the main sequence, so 1/2 and √3 give
	 * FRACTION(1, 2) + ROOT2(3).
	 */
	private static ExpressionNode buildTermSequence(CalcValue value) {
		// add each term as a simple sequence
		BinarySequenceNode seq = new BinarySequenceNode();
		ExpressionNode retval = seq;
		boolean first = true;
		for (Term term : value.getElements()) {
			EditableNumber num = new EditableNumber(term.value);
			if (num.isNegative()) {
				if (first) {
					// a leading minus needs an empty left operand
					seq.addChild(new EmptyNode());
				}
				seq.addOperator(SUBTRACTION);
				num.removeSign();
			}
			else if (!first) {
				seq.addOperator(ADDITION);
			}
			
			BinarySequenceNode subseq;
			ExpressionNode srcnode;
			// With a divisor, the factors must not mix with the outer sequence, so they are
			// collected separately.
			if (term.divisor != null) {
				// collect the factors of this term separately to use them as numerator
				subseq = new BinarySequenceNode();
				srcnode = subseq;
			}
			else {
				subseq = seq;
				srcnode = subseq;
			}
			
			boolean lastaddition = false;
			if (!num.isOne() || (term.operator == EMPTY && isNullOrOne(term.sqrtArg))) {
				// place numeric part if not one
				NumberNode numnode = new NumberNode(num.getBase());
				numnode.setInput(new EditableNumber(num));				
				subseq.addChild(numnode);
				lastaddition = true;
			}
				
			if (term.operator != EMPTY) {
				// place literal or function argument
				if (lastaddition) {
					subseq.addOperator(IMPLICIT_MULTIPLICATION);
				}
				FunctionNode funcnode = new FunctionNode();
				funcnode.setOperator(term.operator);
				subseq.addChild(funcnode);
				lastaddition = true;
			}
			
			if (!isNullOrOne(term.sqrtArg)) {
				// place square root operator
				if (lastaddition) {
					subseq.addOperator(IMPLICIT_MULTIPLICATION);
				}
				FunctionNode funcnode = new FunctionNode();
				funcnode.setOperator(Operator.ROOT2);
				NumberNode numnode = new NumberNode(term.sqrtArg.getBase());
				numnode.setInput(new EditableNumber(term.sqrtArg));
				funcnode.insertArgument(0, numnode);
				subseq.addChild(funcnode);
			}
			
			if (term.divisor != null) {
				FunctionNode fracNode = new FunctionNode();
				if (subseq.getChildCount() == 1) {
					// use the single child directly
					srcnode = subseq.getOperand(0);
					subseq.removeChild(0);
				}
				fracNode.setOperator(Operator.FRACTION);
				fracNode.insertArgument(0, srcnode);
				
				// add denominator and move into parent
				NumberNode denomNode = new NumberNode(term.divisor.getBase());
				denomNode.setInput(term.divisor);
				fracNode.insertArgument(1, denomNode);
				seq.addChild(fracNode);
			}
			
			first = false;
		}
		// Without this, a single term would stay wrapped in a one-child sequence.
		if (seq.getChildCount() == 1) {
			// use the single child directly
			ExpressionNode expr = seq.getChild(0);
			retval = expr;
			seq.removeChild(0);
		}
		
		return retval;
	}


	/**
	 * Accepts only NUMBER or ELEMENTS; any other kind throws PreconditionException. The cases are
	 * tried in order: plain number, single named element as a mixed number, repeated term as a
	 * shared fraction, otherwise a sequence of terms.
	 */
	public static ExpressionNode buildExpression(CalcValue value) {
		Preconditions.check(value.getKind() == Kind.NUMBER ||
				value.getKind() == Kind.ELEMENTS);

		ExpressionNode node;
		if (value.getKind() == Kind.NUMBER) {
			node = new NumberNode(value.getNumber().getBase());
			((NumberNode)node).setInput(new EditableNumber(value.getNumber()));
		}
		else if (value.isSingleNamedElement()) {
			// represent as mixed number
			node = buildMixedNumber(value);
		}
		else if (value.hasRepeatedTerm(false)) {
			node = buildFractionTerms(value);
		}
		else {
			node = buildTermSequence(value);
		}
		return node;
	}

	
	/**
	 * The simplified value becomes the real part. It is left out when it is a number with a blank
	 * or zero mantissa, so 0 + 2i shows as 2i.
	 */
	public static ExpressionNode buildComplexNumber(CalcValue value) {
		Preconditions.check(value.getKind() == Kind.NUMBER ||
				value.getKind() == Kind.ELEMENTS);

		ExpressionNode realPart = null;
		CalcValue simplifiedValue = value.simplified();
		if (simplifiedValue.getKind() != Kind.NUMBER ||
				!NumberFormatter.getInstance().isBlankOrZero(simplifiedValue.getNumber().getMantissa().toString())) {
			realPart = buildExpression(simplifiedValue);
		}
		
		boolean negImaginary = false;
		CalcValue imaginaryPart = value.filterElements(true);
		// Only a single imaginary term is turned into a subtraction. With several terms, the signs
		// stay inside the factor.
		if (imaginaryPart.getElements().size() == 1 &&
				imaginaryPart.getElements().get(0).value.isNegative()) {
			// invert the sign of a single negative imaginary term and subtract it instead
			imaginaryPart = new CalcValue(imaginaryPart);
			imaginaryPart.getElements().get(0).value.removeSign();
			negImaginary = true;
		}
		
		ExpressionNode multPartNode = null;
		// The factor is omitted only for a lone term of exactly 1 with a square-root argument of
		// one, no divisor and no operator, so 1·i shows as i.
		if (imaginaryPart.getElements().size() != 1 ||
				!imaginaryPart.getElements().get(0).value.isOne() ||
				!imaginaryPart.getElements().get(0).sqrtArg.isOne() ||
				imaginaryPart.getElements().get(0).divisor != null ||
				imaginaryPart.getElements().get(0).operator != EMPTY) {
			// build node for the factor in front of i unless it is exactly one
			multPartNode = buildExpression(imaginaryPart);
			// Because joinExpressions flattens its operands, a multi-term factor needs brackets
			// here. Fraction-built values and nodes already in braces are not wrapped again.
			if (imaginaryPart.getElements().size() > 1 &&
					!imaginaryPart.hasRepeatedTerm(false) &&
					!(multPartNode instanceof BracesNode)) {
				multPartNode = wrapInBrackets(multPartNode);
			}
		}
		
		// build node for complete imaginary part
		ExpressionNode imaginaryNode;
		if (multPartNode != null) {
			imaginaryNode = joinExpressions(multPartNode, IMPLICIT_MULTIPLICATION, operatorNode(I));
		}
		else {
			// only imaginary part
			imaginaryNode = operatorNode(I);
		}
		
		ExpressionNode retval;
		if (realPart == null) {
			if (!negImaginary) {
				// use imaginary part as result
				retval = imaginaryNode;
			}
			else {
				// let imaginary part appear on the right-hand side of the subtraction, not as negative number
				realPart = new EmptyNode();
				// The empty left operand makes the result read as − i.
				retval = joinExpressions(realPart, SUBTRACTION, imaginaryNode);
			}
		}
		else {
			// add (sub) imaginary part to real part
			retval = joinExpressions(realPart, negImaginary ? SUBTRACTION : ADDITION, imaginaryNode);
		}
		return retval;
	}


	/**
	 * Throws unless the kind is POLAR. The result is the sequence magnitude, POLAR, angle, with no
	 * other children.
	 */
	public static ExpressionNode buildPolarForm(CalcValue value) {
		Preconditions.check(value.getKind() == Kind.POLAR);
		NumberNode magnitude = new NumberNode();
		magnitude.setInput(value.getPolarMagnitude());
		NumberNode angle = new NumberNode();
		angle.setInput(value.getPolarAngle());
		BinarySequenceNode seq = new BinarySequenceNode();
		seq.addChild(magnitude);
		seq.addOperator(POLAR);
		seq.addChild(angle);
		return seq;
	}

	
	/**
	 * Polar is checked first. Any flagged element sends the value down the complex path, and
	 * everything else goes to buildExpression.
	 */
	public static ExpressionNode buildAnyNode(CalcValue value) {
		ExpressionNode retval;
		if (value.getKind() == Kind.POLAR) {
			// polar form is built as a sequence
			retval = buildPolarForm(value);
		}
		else if (value.hasFlaggedElement()) {
			// can be a complex number
			retval = buildComplexNumber(value);
		}
		else {
			// normal number
			retval = buildExpression(value);
		}
		return retval;
	}

	
}
