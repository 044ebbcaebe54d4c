package android_os;

/**
 * Class to generate a set of MathComponent trees from CalcValue
 * objects.
 */
public class NodeBuilder {

	/** The radix used for entering numbers */
	private Radix base;
	
	/** First flag passed to each created component */
	private boolean expanded;
	
	/** Second flag passed to each created component */
	private boolean compact;

	/** Compact setting for the node of a single number */
	private boolean withSpacing;

	/** True if we are generating a top-level node */
	private boolean topLevel;
	
	/** Display scale */
	private float scale;

	/**
	 * The base constructor
	 * @param base The radix used for entering numbers
	 * @param expanded First flag passed to each created component
	 * @param compact Second flag passed to each created component
	 * @param withSpacing Compact setting for the node of a single number
	 * @param scale The scaling factor for the created components
	 */
	public NodeBuilder(Radix base, 
			boolean expanded, boolean compact, 
			boolean withSpacing, float scale) {
		this.base = base;
		this.expanded = expanded;
		this.compact = compact;
		this.withSpacing = withSpacing;
		this.scale = scale;
	}
	
	/*
	 * Detect a CalcValue of the form (a + b + c)/p
	 */
	private boolean isSharedDenominator(CalcValue value) {
		// A shared denominator needs more than one element, and every element must have a non-null
		// divisor equal to the first one.
		boolean result = 
				value.getKind() == CalcValue.Kind.ELEMENTS && 
				value.getElements().size() > 1;
		if (result) {
			EditableNumber divisor = null;
			for (CalcValue.Term element : value.getElements()) {
				if (element.divisor != null && 
						(divisor == null || 
						element.divisor.equals(divisor))) {
					divisor = element.divisor;
				} else {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	private boolean isBlank(EditableNumber number) {
		// A null or unit factor adds nothing visible, so it is left out.
		return number == null || number.isOne();
	}

	/*
	 * Combine a left subtree and right subtree by an operator into a SequenceBox
	 */
	private MathComponent combine(MathComponent left, Operator operator, MathComponent right) {
		// The left operand goes at position 0 with the operator after it. A null right leaves the
		// operator with only a left operand.
		SequenceBox result = new SequenceBox(expanded, compact);
		result.setTopLevel(topLevel);
		result.insertChild(0, left);
		result.setScale(scale);
		left.setParent(result);
		result.insertOperator(0, operator);
		if (right != null) {
			result.insertChild(1, right);
			right.setParent(result);
		}
		return result;
	}
	
	/*
	 * Get an initially empty node, used as the left operand of a 
	 * leading subtraction.
	 */
	private MathComponent makeEmpty() {
		// A placeholder serves as the left operand of a leading minus, so that "−x" is built as "□
		// − x".
		PlaceholderBox result = new PlaceholderBox(expanded, compact);
		result.setScale(scale);
		return result;
	}
	
	/*
	 * Create a fraction node
	 */
	private MathComponent makeFraction(MathComponent numerator, MathComponent denominator) {
		FractionBox result = new FractionBox(expanded, compact);
		result.setTopLevel(topLevel);
		result.setNumerator(numerator);
		result.setScale(scale);
		numerator.setParent(result);
		if (denominator != null) {
			result.setDenominator(denominator);
			denominator.setParent(result);
		}
		return result;
	}
	
	/*
	 * Create a radical node without an index
	 */
	private RadicalNode makeExponent(MathComponent exponent) {
		RadicalNode result = new RadicalNode(expanded, compact);
		result.setTopLevel(topLevel);
		result.setIndex(null);
		result.setRadicand(exponent);
		result.setScale(scale);
		return result;
	}
	
	/*
	 * Create a symbolic operator
	 */
	private SymbolBox makeOperator(Operator operator) {
		SymbolBox result = new SymbolBox(expanded, compact);
		result.setTopLevel(topLevel);
		result.setKind(operator);
		result.setScale(scale);
		return result;
	}
	
	/*
	 * Create a bracketed expression
	 */
	private BraceBox makeBracket(MathComponent body) {
		BraceBox result = new BraceBox(expanded, compact);
		result.setShowOpen(true);
		result.setShowClose(true);
		result.setTopLevel(topLevel);
		result.setBody(body);
		result.setScale(scale);
		return result;
	}
	
	/*
	 * Create a triple containing a mixed number
	 */
	private MixedNumberBox makeTriplet(ScientificNode wholeNode, ScientificNode numNode, ScientificNode denNode) {
		MixedNumberBox result = new MixedNumberBox(expanded, compact);
		result.setWholePart(wholeNode);
		result.setNumerator(numNode);
		result.setDenominator(denNode);
		return result;
	}
	
	/*
	 * Create a number node
	 */
	private ScientificNode makeNumber(StringBuffer value, Radix divisorBase) {
		ScientificNode result = new ScientificNode(expanded, compact);
		result.setTopLevel(topLevel);
		result.setScale(scale);
		// The buffer is copied so that cleanDecimal does not change the caller's buffer. A
		// formatting failure is rethrown as an Error that includes the input.
		StringBuffer number = new StringBuffer(value);
		try {
			NumberFormatter.getInstance().cleanDecimal(number, null, false);
		} catch (StringIndexOutOfBoundsException ex) {
			throw new Error("Adjusting number: " + value, ex);
		}
		EditableNumber temp = new EditableNumber();
		temp.setBase(divisorBase);
		temp.getMantissa().append(number);
		result.setValue(new EditableNumber(temp));
		// A subscript label names the radix whenever it differs from the builder's entry radix.
		if (base != divisorBase) {
			result.setLabel("<sub3>" + 
					divisorBase.name());
		}
		return result;
	}

	/*
	 * Create a value node
	 */
	private ScientificNode makeValue(EditableNumber value, boolean editing) {
		ScientificNode result = new ScientificNode(expanded, compact);
		result.setTopLevel(topLevel);
		result.setScale(scale);
		if (value != null) {
			// The number is formatted on a copy with the builder's radix as default. Empty numbers
			// skip formatting, and a null value gives a node with no number.
			EditableNumber temp = new EditableNumber(value);
			if (temp.getBase() == null) {
				temp.setBase(base);
			}
			if (!temp.isEmpty()) {
				try {
					NumberFormatter.getInstance().formatOutput(temp, 
							InputMode2.EXPRESSION, DisplayFormat.NORM, false, false, editing, 
							Settings.getInstance().isSortItems());
				} catch (StringIndexOutOfBoundsException ex) {
					throw new Error("Adjusting number: " + value, ex);
				}
			}
			result.setValue(temp);
			if (base != temp.getBase()) {
				result.setLabel("<sub3>" + 
						temp.getBase().name());
			}
		}
		return result;
	}
	
	/*
	 * Create a box containing a mixed number
	 */
	private MathComponent buildMixedNumber(CalcValue value) {
		CalcValue.Term term = value.getElements().get(0);
		
		// Build the components
		ScientificNode wholeNode = makeNumber(term.prefix, Radix.DEC);
		ScientificNode numNode = makeValue(term.value, false);
		ScientificNode denNode = makeValue(term.divisor, false);
		
		// Generate the triplet
		MathComponent result = makeTriplet(wholeNode, numNode, denNode);
		return result;
	}
	
	/*
	 * Create a sum over a common denominator
	 */
	private MathComponent buildSum(CalcValue value) {
		// Find the common denominator of the sum
		EditableNumber divisor = value.getElements().get(0).divisor;

		// Add the numerator elements
		MathComponent result = null;
		for (CalcValue.Term element : value.getElements()) {
			// Convert the value to a scientific node, handling a negative sign
			boolean positive = false;
			EditableNumber temp = new EditableNumber(element.value);
			if (temp.isNegative()) {
				// A leading negative term gets an empty left operand. The sign then becomes a
				// subtraction operator.
				if (result == null) {
					result = makeEmpty();
				}
				temp.removeSign();
			} else {
				positive = true;
			}
			MathComponent node = null;
			// A coefficient of 1 is omitted unless nothing else would show, that is, no operator
			// and no radical.
			if (!temp.isOne() ||
					(element.operator == Operator.EMPTY && 
						isBlank(element.sqrtArg))) {
				node = makeValue(temp, false);
			}
			
			// Create an operator node if needed
			if (element.operator != Operator.EMPTY) {
				SymbolBox op = makeOperator(element.operator);
				if (node != null) {
					node = combine(node, 
							Operator.IMPLICIT_MULTIPLICATION, op);
				} else {
					node = op;
				}
			}
			
			// Create the radical if needed
			if (!isBlank(element.sqrtArg)) {
				MathComponent temp2 = makeValue(element.sqrtArg, false);
				temp2 = makeExponent(temp2);
				if (node != null) {
					node = combine(node, Operator.IMPLICIT_MULTIPLICATION, temp2);
				} else {
					node = temp2;
				}
			}
			
			// Add the numerator to the left side of the expression
			if (result != null) {
				Operator operator = positive ? 
						Operator.ADDITION : Operator.SUBTRACTION;
				node = combine(result, operator, node);
			}
			result = node;
		}		
			
		// Include the denominator
		result = makeFraction(result, makeValue(divisor, false));
		return result;
	}
	
	/*
	 * Create a sequence over a product-quotient expression
	 */
	private MathComponent buildSequence(CalcValue value) {
		MathComponent result = null;
		for (CalcValue.Term element : value.getElements()) {
			// Convert the value to a scientific node, handling a negative sign
			boolean positive = false;
			EditableNumber temp = new EditableNumber(element.value);
			if (temp.isNegative()) {
				temp.removeSign();
				if (result == null) {
					result = makeEmpty();
				} 
			} else {
				positive = true;
			}
			MathComponent node = null;
			if (!temp.isOne() || 
					(element.operator == Operator.EMPTY && 
						isBlank(element.sqrtArg))) {
				node = makeValue(temp, false);
			}
			
			// Create an operator node if needed
			if (element.operator != Operator.EMPTY) {
				SymbolBox op = makeOperator(element.operator);
				if (node != null) {
					node = combine(node, Operator.IMPLICIT_MULTIPLICATION, op);
				} else {
					node = op;
				}
			}
			
			// Create the radical if needed
			if (!isBlank(element.sqrtArg)) {
				MathComponent temp2 = makeValue(element.sqrtArg, false);
				temp2 = makeExponent(temp2);
				if (node != null) {
					node = combine(node, Operator.IMPLICIT_MULTIPLICATION, temp2);
				} else {
					node = temp2;
				}
			}
			
			// Include the denominator
			if (element.divisor != null) {
				MathComponent temp2 = makeValue(element.divisor, false);
				node = makeFraction(node, temp2);
			}
			
			// Add the term to the left side of the expression
			if (result != null) {
				Operator operator = positive ? 
						Operator.ADDITION : Operator.SUBTRACTION;
				node = combine(result, operator, node);
			}
			result = node;
		}		
			
		return result;
	}
	
	/**
	 * Generate a number node tree from a calculator value.
	 * When all group items have the same denominator, the common 
	 * denominator is used in constructing the number node.
	 * @param value The value to convert
	 * @return The math component tree
	 */
	public MathComponent build(CalcValue value) {
		// Handle polynomial case as a single item
		Preconditions.check(value.getKind() == CalcValue.Kind.NUMBER ||
				value.getKind() == CalcValue.Kind.ELEMENTS);
		MathComponent result;
		if (value.getKind() == CalcValue.Kind.NUMBER) {
			// Handle real or complex number
			boolean withSpacing = Calculator.getInstance().isEditing();
			ScientificNode number = makeValue(value.getNumber(), withSpacing);
			result = number;
			number.setCompact(this.withSpacing);
		} else if (value.isSingleNamedElement()) {
			// Handle mixed number
			result = buildMixedNumber(value);
		} else if (isSharedDenominator(value)) {
			// Handle sum over common denominator
			result = buildSum(value);
		} else {
			// Handle products with a sequence of divisions
			result = buildSequence(value);
		}
		return result;
	}

	/**
	 * Build a node from a flagged element expression with an optional factor i
	 * @param value The value to convert
	 * @return The math component tree
	 */
	public MathComponent buildGrouped(CalcValue value) {
		// Build the representation of the real and imaginary part of the value.
		Preconditions.check(value.getKind() == CalcValue.Kind.NUMBER ||
				value.getKind() == CalcValue.Kind.ELEMENTS);
		
		// Handle real part
		MathComponent real = null;
		CalcValue canonical = value.simplified();
		// The real part is left out only when it is a number whose mantissa is blank or zero.
		if (canonical.getKind() != CalcValue.Kind.NUMBER || 
				!NumberFormatter.getInstance().isBlankOrZero(
						canonical.getNumber().getMantissa().toString())) {
			real = build(canonical);
		}
		
		// Check for a negative imaginary part
		boolean isNegativeImaginary = false;
		CalcValue imaginary = value.filterElements(true);
		// A single negative imaginary term has its sign removed and is joined by subtraction
		// instead, as in "a − bi".
		if (imaginary.getElements().size() == 1 && 
				imaginary.getElements().get(0).value.isNegative()) {
			imaginary = new CalcValue(imaginary);
			imaginary.getElements().get(0).value.removeSign();
			isNegativeImaginary = true;
		}
		
		// Check for special case of a single i
		boolean isJustI = false;
		// A lone unit term with no radical, divisor or operator is shown as a bare "i".
		if (imaginary.getElements().size() == 1 && 
				imaginary.getElements().get(0).value.isOne() && 
				imaginary.getElements().get(0).sqrtArg.isOne() &&
				imaginary.getElements().get(0).divisor == null &&
				imaginary.getElements().get(0).operator == Operator.EMPTY) {
			isJustI = true;
		}
		
		// Handle imaginary part
		MathComponent imaginaryPart = null;
		if (!isJustI) {
			imaginaryPart = build(imaginary);
			// Add brackets if needed
			if (imaginary.getElements().size() > 1 &&
					!imaginary.hasRepeatedTerm(false)) {
				imaginaryPart = makeBracket(imaginaryPart);
			}
		}
		
		// Put the imaginary part and the "i"
		MathComponent temp;
		if (imaginaryPart != null) {
			temp = combine(imaginaryPart, 
					Operator.IMPLICIT_MULTIPLICATION, makeOperator(Operator.I));
		} else {
			temp = makeOperator(Operator.I);
		}

		// Determine whether to join with a sign
		if (real == null) {
			// A positive imaginary value with no real part is just the "i" term. A negative one
			// gets a placeholder so that it shows as "− …i".
			if (!isNegativeImaginary) {
				return temp;
			} else {
				real = makeEmpty();
			}
		}
		
		// Join the real part
		Operator operator = isNegativeImaginary ? 
				Operator.SUBTRACTION : Operator.ADDITION;
		temp = combine(real, operator, temp);
		return temp;
	}

	/**
	 * Build a node from a polar value
	 * @param value The value to convert
	 * @return The math component tree
	 */
	public MathComponent buildPolar(CalcValue value) {
		// Build magnitude node
		Preconditions.check(value.getKind() == CalcValue.Kind.POLAR);
		MathComponent magnitudeNode = makeValue(value.getPolarMagnitude(), false);
		
		// Build angle node
		MathComponent angleNode = makeValue(value.getPolarAngle(), false);
		
		// Cleanly combine magnitude and angle
		MathComponent node = combine(magnitudeNode, Operator.POLAR, angleNode);
		return node;
	}

	/**
	 * Convert a value to the related math component tree
	 * @param value The value to convert
	 * @param topLevel Whether the node is to the top-level node
	 * @return The math component tree
	 */
	public MathComponent buildNode(CalcValue value, boolean topLevel) {
		MathComponent result;
		// The topLevel field must be set before building, because every node created during this
		// call copies it.
		this.topLevel = topLevel;
		if (value.getKind() == CalcValue.Kind.POLAR) {
			result = buildPolar(value);
		} else if (value.hasFlaggedElement()) {
			result = buildGrouped(value);
		} else {
			result = build(value);
		}
		return result;
	}
	
	/**
	 * Convert text to the related math component tree
	 * @param text The text to convert
	 * @param topLevel Whether the node is to the top-level node
	 * @return The math component tree
	 */
	public MathComponent buildText(String text, boolean topLevel) {
		MathComponent result;
		this.topLevel = topLevel;
		boolean withSpacing = Calculator.getInstance().isEditing();
		// A label-only node with no number. Its compact flag is cleared so no exponent slot is
		// reserved.
		ScientificNode temp = makeValue(null, withSpacing);
		temp.setCompact(false);
		temp.setLabel(text);
		result = temp;
		return result;
	}
	
}
