/*
 * Lists every key and operator that the keypad and the expression tree use, each with six fixed
 * properties set by the private constructor: group, placement, arity, commutativity, precedence
 * and standalone flag. The getters only read these properties back. getDigitChar maps the sixteen
 * digit constants to characters, and isTrig picks out the trigonometric keys. ExpressionBuilder
 * uses EMPTY as the operator of a term that has none, and joins operands with ADDITION,
 * SUBTRACTION, IMPLICIT_MULTIPLICATION and POLAR. The constructor arguments are positional, so
 * each constant's argument list must keep that order.
 */
package android_os;

/**
 * Operators and operator-like keys that can appear in an expression
 */
public enum Operator {
	// core operators
	EMPTY(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	/**
	 * SECOND_FUNCTION through ENTER share the CORE group, OTHER placement, arity and precedence
	 * -1, and standalone true, except PERCENTAGE.
	 */
	SECOND_FUNCTION(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	OFF(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	CLEAR(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	MENU(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	COPY(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	PASTE(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	CHAR_LEFT(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	CHAR_RIGHT(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	MOVE_LEFT(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	MOVE_RIGHT(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	MOVE_HOME(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	MOVE_END(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	CHANGE_EXPR(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	FSE(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	FSE_NORM(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	FSE_FIX(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	FSE_SCI(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	FSE_ENG(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	FSE_ENG_SI(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	CONST(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	CONV(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	/**
	 * PERCENTAGE is the only one of these with a real arity and precedence; its 40 matches the
	 * other unary postfix operators such as POW2 and RECIPROC.
	 */
	PERCENTAGE(OperatorGroup.CORE, OperatorPlacement.POSTFIX, 1, false, 40, false),
	RESULT(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	ANSWER(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	ENTER(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),

	// special operators
	SWAP_XY(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, true),
	/**
	 * Along with SWAP_XY above, these register and memory keys sit in the OTHER group with no
	 * arity or precedence, and are standalone.
	 */
	DROP_REG(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, true),
	M_PLUS(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, true),
	M_MINUS(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, true),
	M_IN(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, true),
	M_RECALL(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, true),
	STORE(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, true),
	RECALL(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, true),

	// digits in ascending order
	DIGIT_0(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, true),
	DIGIT_1(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, true),
	DIGIT_2(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, true),
	DIGIT_3(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, true),
	DIGIT_4(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, true),
	DIGIT_5(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, true),
	DIGIT_6(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, true),
	DIGIT_7(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, true),
	DIGIT_8(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, true),
	DIGIT_9(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, true),
	
	/**
	 * By ordinal, DECIMAL_POINT directly follows DIGIT_9; DIGIT_A to DIGIT_F are declared after
	 * BASE_HEX, so a digit value cannot be derived by ordinal arithmetic past 9.
	 */
	DECIMAL_POINT(OperatorGroup.LITERAL, OperatorPlacement.LITERAL, -1, false, -1, true),
	/**
	 * EXPONENT and EXPONENT_SI are not standalone, unlike DECIMAL_POINT and NEGATION in the same
	 * LITERAL group.
	 */
	EXPONENT(OperatorGroup.LITERAL, OperatorPlacement.LITERAL, -1, false, -1, false),
	EXPONENT_SI(OperatorGroup.LITERAL, OperatorPlacement.LITERAL, -1, false, -1, false),
	NEGATION(OperatorGroup.LITERAL, OperatorPlacement.LITERAL, -1, false, -1, true),
	
	/**
	 * The braces belong to the LITERAL group but use OTHER placement, and are not standalone.
	 */
	OPENING_BRACE(OperatorGroup.LITERAL, OperatorPlacement.OTHER, -1, false, -1, false),
	CLOSING_BRACE(OperatorGroup.LITERAL, OperatorPlacement.OTHER, -1, false, -1, false),
	/**
	 * BACKSPACE is declared among the literals but belongs to the CORE group.
	 */
	BACKSPACE(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),

	// infix operators
	DIVISION(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 15, false),
	MULTIPLICATION(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 15, false),
	IMPLICIT_MULTIPLICATION(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 15, false),
	SUBTRACTION(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 10, false),
	/**
	 * ADDITION, like MULTIPLICATION, is declared non-commutative; only GCD and LCM are passed
	 * true.
	 */
	ADDITION(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 10, false),

	// function operators
	MODULO(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 15, false),
	/**
	 * Unary prefix and postfix functions use precedence 40, the highest value in the table.
	 */
	POW2(OperatorGroup.FUNCTION, OperatorPlacement.POSTFIX, 1, false, 40, false),
	POW3(OperatorGroup.FUNCTION, OperatorPlacement.POSTFIX, 1, false, 40, false),
	ROOT2(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	ROOT3(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	/**
	 * POWY and ROOTY are the only INFIX operators with a real precedence; MIXED_NUMBER and
	 * FRACTION are INFIX but carry -1.
	 */
	POWY(OperatorGroup.FUNCTION, OperatorPlacement.INFIX, 2, false, 20, false),
	ROOTY(OperatorGroup.FUNCTION, OperatorPlacement.INFIX, 2, false, 20, false),
	LN(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	LOG10(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	/**
	 * LOGX takes two operands yet keeps PREFIX placement at precedence 20, like
	 * PARTIAL_PERMUTATION, COMBINATION, GCD and LCM; SHLN to RRN also take two operands but at 7.
	 */
	LOGX(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 2, false, 20, false),
	E_POW(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	TEN_POW(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	I(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 0, false, -1, false),
	/**
	 * buildPolarForm places POLAR between the magnitude and angle NumberNodes of one sequence; its
	 * 25 lies between POWY at 20 and unary functions at 40.
	 */
	POLAR(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 25, false),
	REAL_PART(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	IMAGINARY_PART(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	ARGUMENT(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	CONJUGATE(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	E(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 0, false, -1, false),
	PI(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 0, false, -1, false),
	RANDOM(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 0, false, -1, false),
	RECIPROC(OperatorGroup.FUNCTION, OperatorPlacement.POSTFIX, 1, false, 40, false),
	SIGNUM(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	ABS(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	/**
	 * DMS and REDMS have arity and precedence -1, yet are not standalone.
	 */
	DMS(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, false),
	REDMS(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, false),
	/**
	 * buildMixedNumber inserts the whole part, numerator and denominator at arguments 0, 1 and 2,
	 * so 2 3/4 becomes MIXED_NUMBER(2, 3, 4).
	 */
	MIXED_NUMBER(OperatorGroup.OTHER, OperatorPlacement.INFIX, 3, false, -1, false), // special function containing fixed number of parameters
	/**
	 * ExpressionBuilder inserts the numerator expression at argument 0 and a NumberNode for the
	 * divisor at argument 1, so 3/4 becomes FRACTION(3, 4).
	 */
	FRACTION(OperatorGroup.OTHER, OperatorPlacement.INFIX, 2, false, -1, false),
	
	/**
	 * DRG, DEG, RAD and GRAD are standalone CORE keys without arity, while TO_DRG to TO_GRAD are
	 * one-operand functions whose placement is OTHER.
	 */
	DRG(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	DEG(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	RAD(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	GRAD(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, true),
	TO_DRG(OperatorGroup.FUNCTION, OperatorPlacement.OTHER, 1, false, 40, false),
	TO_DEG(OperatorGroup.FUNCTION, OperatorPlacement.OTHER, 1, false, 40, false),
	TO_RAD(OperatorGroup.FUNCTION, OperatorPlacement.OTHER, 1, false, 40, false),
	TO_GRAD(OperatorGroup.FUNCTION, OperatorPlacement.OTHER, 1, false, 40, false),
	/**
	 * The six direct angle conversions are plain unary prefix functions at precedence 40.
	 */
	DEG_TO_RAD(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	DEG_TO_GRAD(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	RAD_TO_DEG(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	RAD_TO_GRAD(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	GRAD_TO_DEG(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	GRAD_TO_RAD(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),

	/**
	 * isTrig returns true for SIN to ATAN but not for SINH to ATANH.
	 */
	SIN(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	COS(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	TAN(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	ASIN(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	ACOS(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	ATAN(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	/**
	 * HYP is a non-standalone CORE key without arity.
	 */
	HYP(OperatorGroup.CORE, OperatorPlacement.OTHER, -1, false, -1, false),
	SINH(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	COSH(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	TANH(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	ASINH(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	ACOSH(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	ATANH(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	/**
	 * PERMUTATION is a one-operand POSTFIX function, while PARTIAL_PERMUTATION and COMBINATION are
	 * two-operand PREFIX functions.
	 */
	PERMUTATION(OperatorGroup.FUNCTION, OperatorPlacement.POSTFIX, 1, false, 40, false),
	PARTIAL_PERMUTATION(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 2, false, 20, false),
	COMBINATION(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 2, false, 20, false),
	/**
	 * GCD and LCM are the only constants passed true for commutativity, so isCommutative returns
	 * true for these two alone.
	 */
	GCD(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 2, true, 20, false),
	LCM(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 2, true, 20, false),

	/**
	 * BASE_BIN to BASE_HEX are standalone keys in the OTHER group.
	 */
	BASE_BIN(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, true),
	BASE_OCT(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, true),
	BASE_DEC(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, true),
	BASE_HEX(OperatorGroup.OTHER, OperatorPlacement.OTHER, -1, false, -1, true),
	/**
	 * DIGIT_A to DIGIT_F share the DIGIT group and map to uppercase 'A' to 'F', but are not
	 * standalone, while DIGIT_0 to DIGIT_9 are.
	 */
	DIGIT_A(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, false),
	DIGIT_B(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, false),
	DIGIT_C(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, false),
	DIGIT_D(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, false),
	DIGIT_E(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, false),
	DIGIT_F(OperatorGroup.DIGIT, OperatorPlacement.LITERAL, -1, false, -1, false),

	/**
	 * The bitwise two-operand operators use precedence 5, the lowest real value, below the SHLN
	 * group at 7 and ADDITION at 10.
	 */
	AND(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 5, false),
	OR(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 5, false),
	XOR(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 5, false),
	NAND(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 5, false),
	NOR(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 5, false),
	XNOR(OperatorGroup.FUNCTION, OperatorPlacement.INFIX_SEQUENCE, 2, false, 5, false),
	/**
	 * NOT and the single shifts and rotations take one operand at 40, whereas SHLN to RRN take two
	 * but keep PREFIX placement.
	 */
	NOT(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	SHL(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	SHR(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	UNSIGNED_SHR(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	RL(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	RR(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 1, false, 40, false),
	SHLN(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 2, false, 7, false),
	SHRN(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 2, false, 7, false),
	UNSIGNED_SHRN(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 2, false, 7, false),
	RLN(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 2, false, 7, false),
	RRN(OperatorGroup.FUNCTION, OperatorPlacement.PREFIX, 2, false, 7, false);

	/**
	 * ADDITION, SUBTRACTION, IMPLICIT_MULTIPLICATION and POLAR, all INFIX_SEQUENCE, go between
	 * operands of a BinarySequenceNode, while I, ROOT2, FRACTION and MIXED_NUMBER become
	 * FunctionNode operators.
	 */
	public static enum OperatorPlacement {
		/**
		 * Used by DIGIT_0 to DIGIT_F, DECIMAL_POINT, EXPONENT, EXPONENT_SI and NEGATION.
		 */
		LITERAL,
		PREFIX, // operator appears before expression without braces, i.e. unary operator
		INFIX, // operator between two expressions
		INFIX_SEQUENCE, // operator between expressions of a sequence
		POSTFIX, // operator placed after expression without braces
		OTHER, // operator placement cannot be defined in a generic way
	}

	
	/**
	 * The group is independent of placement: the braces are LITERAL with OTHER placement, and
	 * MODULO is FUNCTION with INFIX_SEQUENCE placement.
	 */
	public static enum OperatorGroup {
		CORE, // core calculator operations
		DIGIT, // digits
		LITERAL, // other domain-specific literals
		FUNCTION, // functions
		OTHER, // other operators
	}

	// operator properties
	private OperatorGroup group;
	/**
	 * These fields are assigned only in the constructor and read only through the getters, so each
	 * constant keeps its declared properties.
	 */
	private OperatorPlacement placement;
	/**
	 * -1 for non-operator keys, 0 for I, E, PI and RANDOM, otherwise 1 to 3, with 3 used only by
	 * MIXED_NUMBER.
	 */
	private int arity;
	private boolean commutative;
	/**
	 * -1 for keys, zero-operand constants, DMS, REDMS, MIXED_NUMBER and FRACTION; otherwise one of
	 * 5, 7, 10, 15, 20, 25 or 40.
	 */
	private int precedence;
	/**
	 * True for the CORE keys except PERCENTAGE and HYP, the register and memory keys, DIGIT_0 to
	 * DIGIT_9, DECIMAL_POINT, NEGATION and the BASE keys; false for all other constants.
	 */
	private boolean standalone;
	
	
	/**
	 * Arity and precedence are both int, so swapping them in a constant's argument list would
	 * still compile.
	 */
	private Operator(OperatorGroup group, OperatorPlacement placement, int arity, 
			boolean commutativity, int precedence, boolean standalone) {
		this.group = group;
		this.placement = placement;
		this.arity = arity;
		this.commutative = commutativity;
		this.precedence = precedence;
		this.standalone = standalone;
	}


	public OperatorGroup getGroup() {
		return group;
	}


	public OperatorPlacement getPlacement() {
		return placement;
	}


	public boolean isCommutative() {
		return commutative;
	}


	/**
	 * Returns -1, not 0, for non-operator keys; 0 belongs only to the zero-operand constants.
	 */
	public int getArity() {
		return arity;
	}


	/**
	 * The -1 of non-operators lies below every real precedence, which starts at 5.
	 */
	public int getPrecedence() {
		return precedence;
	}
	

	public boolean isStandalone() {
		return standalone;
	}


	public char getDigitChar() {
		assert getGroup() == OperatorGroup.DIGIT;
		switch (this) {
		case DIGIT_0: return '0';
		case DIGIT_1: return '1';
		case DIGIT_2: return '2';
		case DIGIT_3: return '3';
		case DIGIT_4: return '4';
		case DIGIT_5: return '5';
		case DIGIT_6: return '6';
		case DIGIT_7: return '7';
		case DIGIT_8: return '8';
		case DIGIT_9: return '9';
		case DIGIT_A: return 'A';
		case DIGIT_B: return 'B';
		case DIGIT_C: return 'C';
		case DIGIT_D: return 'D';
		case DIGIT_E: return 'E';
		case DIGIT_F: return 'F';
		default: return 0xffff;
		}
	}

	
	/**
	 * True for SECOND_FUNCTION and SIN to ATAN only; HYP, the hyperbolic functions and the angle
	 * conversions return false.
	 */
	public boolean isTrig() {
		return this == SECOND_FUNCTION ||
			this == SIN ||
			this == COS ||
			this == TAN ||
			this == ASIN ||
			this == ACOS ||
			this == ATAN;
	}

	
}
