/*
 * Evaluates calculator operations on Polynomial values and keeps results in symbolic form when
 * exactMode is off. A symbolic value is a sum of terms, each with a coefficient, an optional π or
 * e variable, an optional radicand and an optional divisor. In exactMode, or when a form grows out
 * of range, the code falls back to plain BigDecimal arithmetic through the shared CalcEngine
 * instance. The evaluate* dispatchers at the end map each Operator to a public method; those
 * methods build on add, multiply, reciprocal, power and the root helpers, and most symbolic
 * results go through simplify, which reduces fractions, pulls squares out of radicands and orders
 * terms. Complex numbers are carried as terms with a negative radicand, the complex paths check
 * resultFlag, and trigonometric functions consult a table of exact angle values before computing
 * numerically.
 */
package android_os;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CalcEngine2 {

    /**
     * One row of the exact-value table: the same angle in degrees, radians (as a multiple of π)
     * and gradians, plus its sine, cosine and tangent as exact polynomials. A null trig field
     * means no exact form is stored for that angle; sin, cos and tan stop their lookup at such a
     * row and fall back to numeric evaluation, while asin, acos and atan skip the row. The rows
     * run from 0 to 90 degrees in ascending order, so the forward functions fold their angle into
     * that range before searching.
     */
    public class ResultRow {
        public Polynomial degrees;
        public Polynomial radians;
        public Polynomial gradians;
        public Polynomial sinValue;
        public Polynomial cosValue;
        public Polynomial tanValue;

        public ResultRow(Polynomial degrees, Polynomial radians, Polynomial gradians, Polynomial sinValue, Polynomial cosValue, Polynomial tanValue) {
            this.degrees = degrees;
            this.radians = radians;
            this.gradians = gradians;
            this.sinValue = sinValue;
            this.cosValue = cosValue;
            this.tanValue = tanValue;
        }
    }

    /**
     * Exclusive limits used by needsScientific: a nonzero value is accepted only when its
     * magnitude lies strictly between 1e-9 and 1e9, so 1e9 and 1e-9 themselves are both rejected.
     */
    private static final BigDecimal UPPER_BOUND = BigDecimal.ONE.scaleByPowerOfTen(9);

    private static final BigDecimal LOWER_BOUND = BigDecimal.ONE.scaleByPowerOfTen(-9);

    /**
     * Lazily created shared instance returned by getInstance; because exactMode and resultFlag
     * live on it, a configure call affects every caller that obtained the engine this way.
     */
    private static CalcEngine2 instance = null;

    /**
     * When true, arithmetic and function methods skip their symbolic branches and work on
     * normalized BigDecimal constants; set by configure.
     */
    private boolean exactMode;

    /**
     * Gates everything involving the imaginary unit: the complex helpers throw
     * PARAMETERS_OUT_OF_RANGE and the component accessors throw INVALID_OPERATION while it is
     * false.
     */
    private boolean resultFlag;

    // Angles with exactly known sin, cos and tan values, in degrees, radians and gradians.
    public ResultRow[] table = {
            new ResultRow(new Polynomial(BigDecimal.ZERO), new Polynomial(BigDecimal.ZERO), new Polynomial(BigDecimal.ZERO),
                    new Polynomial(BigDecimal.ZERO), new Polynomial(BigDecimal.ONE), new Polynomial(BigDecimal.ZERO)),
            new ResultRow(new Polynomial(CalcEngine.FIFTEEN),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.PI, null, CalcEngine.TWELVE)}),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(CalcEngine.FIFTY, Operator.EMPTY, null, CalcEngine.THREE)}),
                    new Polynomial(new Polynomial.Term(CalcEngine.MINUS_ONE, Operator.EMPTY, CalcEngine.TWO, CalcEngine.FOUR),
                            new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.SIX, CalcEngine.FOUR)),
                    new Polynomial(new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.TWO, CalcEngine.FOUR),
                            new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.SIX, CalcEngine.FOUR)),
                    new Polynomial(new Polynomial.Term(CalcEngine.TWO),
                            new Polynomial.Term(CalcEngine.MINUS_ONE, Operator.EMPTY, CalcEngine.THREE, null))),
            new ResultRow(new Polynomial(CalcEngine.EIGHTEEN),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.PI, null, BigDecimal.TEN)}),
                    new Polynomial(CalcEngine.TWENTY),
                    new Polynomial(new Polynomial.Term(CalcEngine.MINUS_ONE, Operator.EMPTY, null, CalcEngine.FOUR),
                            new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.FIVE, CalcEngine.FOUR)),
                    null, null),
            new ResultRow(new Polynomial(CalcEngine.TWENTY_TWO_POINT_FIVE),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.PI, null, CalcEngine.EIGHT)}),
                    new Polynomial(CalcEngine.TWENTY_FIVE), null, null,
                    new Polynomial(new Polynomial.Term(CalcEngine.MINUS_ONE, Operator.EMPTY, null, null),
                            new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.TWO, null))),
            new ResultRow(new Polynomial(CalcEngine.THIRTY),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.PI, null, CalcEngine.SIX)}),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(CalcEngine.HUNDRED, Operator.EMPTY, null, CalcEngine.THREE)}),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, null, CalcEngine.TWO)}),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.THREE, CalcEngine.TWO)}),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.THREE, CalcEngine.THREE)})),
            new ResultRow(new Polynomial(CalcEngine.THIRTY_SIX),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.PI, null, CalcEngine.FIVE)}),
                    new Polynomial(CalcEngine.FORTY), null,
                    new Polynomial(new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, null, CalcEngine.FOUR),
                            new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.FIVE, CalcEngine.FOUR)),
                    null),
            new ResultRow(new Polynomial(CalcEngine.FORTY_FIVE),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.PI, null, CalcEngine.FOUR)}),
                    new Polynomial(CalcEngine.FIFTY),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.TWO, CalcEngine.TWO)}),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.TWO, CalcEngine.TWO)}),
                    new Polynomial(BigDecimal.ONE)),
            new ResultRow(new Polynomial(CalcEngine.FIFTY_FOUR),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(CalcEngine.THREE, Operator.PI, null, BigDecimal.TEN)}),
                    new Polynomial(CalcEngine.SIXTY),
                    new Polynomial(new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, null, CalcEngine.FOUR),
                            new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.FIVE, CalcEngine.FOUR)),
                    null, null),
            new ResultRow(new Polynomial(CalcEngine.SIXTY),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.PI, null, CalcEngine.THREE)}),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(CalcEngine.TWO_HUNDRED, Operator.EMPTY, null, CalcEngine.THREE)}),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.THREE, CalcEngine.TWO)}),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, null, CalcEngine.TWO)}),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.THREE, null)})),
            new ResultRow(new Polynomial(CalcEngine.SIXTY_SEVEN_POINT_FIVE),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(CalcEngine.THREE, Operator.PI, null, CalcEngine.EIGHT)}),
                    new Polynomial(CalcEngine.SEVENTY_FIVE), null, null,
                    new Polynomial(new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, null, null),
                            new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.TWO, null))),
            new ResultRow(new Polynomial(CalcEngine.SEVENTY_TWO),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(CalcEngine.TWO, Operator.PI, null, CalcEngine.FIVE)}),
                    new Polynomial(CalcEngine.EIGHTY), null,
                    new Polynomial(new Polynomial.Term(CalcEngine.MINUS_ONE, Operator.EMPTY, null, CalcEngine.FOUR),
                            new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.FIVE, CalcEngine.FOUR)),
                    null),
            new ResultRow(new Polynomial(CalcEngine.SEVENTY_FIVE),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(CalcEngine.FIVE, Operator.PI, null, CalcEngine.TWELVE)}),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(CalcEngine.TWO_FIFTY, Operator.EMPTY, null, CalcEngine.THREE)}),
                    new Polynomial(new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.TWO, CalcEngine.FOUR),
                            new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.SIX, CalcEngine.FOUR)),
                    new Polynomial(new Polynomial.Term(CalcEngine.MINUS_ONE, Operator.EMPTY, CalcEngine.TWO, CalcEngine.FOUR),
                            new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.SIX, CalcEngine.FOUR)),
                    new Polynomial(new Polynomial.Term(CalcEngine.TWO, Operator.EMPTY, null, null),
                            new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.THREE, null))),
            new ResultRow(new Polynomial(CalcEngine.NINETY),
                    new Polynomial(new Polynomial.Term[]{new Polynomial.Term(BigDecimal.ONE, Operator.PI, null, CalcEngine.TWO)}),
                    new Polynomial(CalcEngine.HUNDRED),
                    new Polynomial(BigDecimal.ONE), new Polynomial(BigDecimal.ZERO), null)};

    /**
     * Shared numeric back end supplying rounding, precisionContext, roots, gcd and lcm,
     * transcendental functions and bitwise operations, to which this class delegates once a value
     * is reduced to one BigDecimal.
     */
    private CalcEngine constants = CalcEngine.getInstance();

    /**
     * Creates the engine on the first call and returns that same object on every later call.
     */
    public static CalcEngine2 getInstance() {
        if (instance == null) {
            instance = new CalcEngine2();
        }
        return instance;
    }

    /**
     * Configure calculator engine.
     */
    public void configure(boolean decimalMode, Radix radix, boolean permutationFlag, int binaryProtocol, int hexadecOctMode, boolean resultFlag) {
        // exactMode is on whenever decimal mode is off or the radix is anything but DEC;
        // decimalMode true with Radix.DEC leaves it off and so enables symbolic results, while any
        // other radix forces plain numbers.
        exactMode = !decimalMode || radix != Radix.DEC;

        this.resultFlag = resultFlag;

        // Radix and the integer-mode settings are forwarded to the shared CalcEngine, so they
        // change numeric behaviour for every user of that instance.
        constants.configure(radix, permutationFlag, binaryProtocol, hexadecOctMode);
    }

    public boolean getResultFlag() {
        return resultFlag;
    }

    public CalcEngine getConstants() {
        return constants;
    }

    /**
     * Returns true when a value may stay in exact form: zero always qualifies; otherwise it must
     * have at most 9 significant digits and a magnitude strictly between LOWER_BOUND and
     * UPPER_BOUND. Example: 12.5 passes, 5000000000 fails on magnitude, 0.0000000001 fails on
     * magnitude and 3.14159265358 fails on its digit count. simplify, commonFactor, toExactForm
     * and rootByConstant use it to decide whether a coefficient, divisor or radicand may be kept
     * or the value must be collapsed numerically.
     */
    public boolean needsScientific(BigDecimal value) {
        if (value.compareTo(BigDecimal.ZERO) != 0) {
            if (constants.countSignificantDigits(value) > 9) {
                return false;
            } else {
                if (value.compareTo(UPPER_BOUND) < 0 && value.compareTo(UPPER_BOUND.negate()) > 0) {
                    if (value.compareTo(LOWER_BOUND) > 0 || value.compareTo(LOWER_BOUND.negate()) < 0) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Maps a term variable to its numeric value: PI and E give the CalcEngine constants, every
     * other operator including EMPTY gives null, which evaluateTerm reads as no variable factor.
     */
    public BigDecimal constantValue(Operator kind) {
        BigDecimal value;
        switch (kind) {
            case PI:
                value = CalcEngine.PI;
                break;

            case E:
                value = CalcEngine.EULER;
                break;

            default:
                value = null;
        }
        return value;
    }

    /**
     * Turns one symbolic term into a plain number: coefficient times the variable's value, times
     * the square root of the radicand's magnitude, divided by the divisor, all in
     * precisionContext. Example: 3√2/4 becomes about 1.0607. A negative radicand is not lost: the
     * result keeps radicand −1 so the imaginary unit survives, e.g. radicand −4 with coefficient 1
     * yields coefficient 2 with radicand −1.
     */
    private Polynomial.Term evaluateTerm(Polynomial.Term term) {
        BigDecimal radicand = null;
        boolean negative = false;
        BigDecimal coefficient = term.coefficient;

        BigDecimal variable = constantValue(term.variable);
        if (variable != null) {
            coefficient = coefficient.multiply(variable, constants.precisionContext);
        }

        if (term.radicand != null) {
            radicand = term.radicand;
            // Only the magnitude goes under the square root; the sign is remembered in negative
            // and restored as a −1 radicand at the end.
            if (radicand.signum() == -1) {
                radicand = radicand.negate();
                negative = true;
            }

            // The test reads the original radicand, not the negated copy, so only a radicand of
            // exactly 1 skips the root; −1 still computes root(1, 2), which multiplies by one.
            if (term.radicand.compareTo(BigDecimal.ONE) != 0) {
                coefficient = coefficient.multiply(constants.root(radicand, CalcEngine.TWO), constants.precisionContext);
            }
        }

        // A zero divisor is rejected with DIVISION_BY_ZERO before BigDecimal.divide could raise
        // ArithmeticException.
        if (term.divisor != null) {
            if (constants.isZero(term.divisor)) {
                throw new CalcException(ErrorCode.DIVISION_BY_ZERO);
            }
            coefficient = coefficient.divide(term.divisor, constants.precisionContext);
        }

        if (negative) {
            return new Polynomial.Term(coefficient, Operator.EMPTY, CalcEngine.MINUS_ONE, null);
        } else {
            return new Polynomial.Term(coefficient);
        }
    }

    /**
     * Collapses a symbolic polynomial into at most two numbers: terms are evaluated one by one,
     * those whose evaluated form reports isNegative() are summed into negativeTotal and the rest
     * into positiveTotal. With no negative part the result is a single constant; otherwise both
     * sums go to the two-argument constructor, the same shape complexSin and the other complex
     * helpers build with the real part first. Numeric input is returned as is. Many operations
     * call this before delegating to CalcEngine, which works on one BigDecimal.
     */
    public Polynomial normalize(Polynomial polynomial) {
        if (!polynomial.isNumeric()) {
            BigDecimal positiveTotal = BigDecimal.ZERO;
            BigDecimal negativeTotal = BigDecimal.ZERO;
            for (Polynomial.Term term : polynomial.getTerms()) {
                Polynomial.Term evaluated = evaluateTerm(term);
                if (evaluated.isNegative()) {
                    negativeTotal = constants.add(negativeTotal, evaluated.coefficient);
                } else {
                    positiveTotal = constants.add(positiveTotal, evaluated.coefficient);
                }
            }

            // Testing the sum's signum rather than the number of such terms means a negative part
            // that cancels to zero, such as i − i, still produces a single constant.
            if (negativeTotal.signum() == 0) {
                BigDecimal underflow = constants.roundResult(positiveTotal, false);
                polynomial = new Polynomial(underflow);
            } else {
                BigDecimal rounded2 = constants.roundResult(positiveTotal, false);
                BigDecimal rounded1 = constants.roundResult(negativeTotal, false);
                polynomial = new Polynomial(rounded2, rounded1);
            }

            // The rounded sums also pass through roundTerms, so every returned number has gone
            // through CalcEngine.normalizeResult.
            polynomial = roundTerms(polynomial);
        }
        return polynomial;
    }

    /**
     * Produces a numeric approximation: normalizes first, then truncates the constant with
     * CalcEngine.truncate; a result that still has two parts is returned as normalize left it,
     * untruncated.
     */
    public Polynomial approximate(Polynomial polynomial) {
        polynomial = normalize(polynomial);

        if (polynomial.isNumeric()) {
            BigDecimal truncated = constants.truncate(polynomial.getConstant());
            polynomial = new Polynomial(truncated);
        }

        return polynomial;
    }

    /**
     * Applies CalcEngine.normalizeResult to the constant of a numeric polynomial, or to every
     * coefficient, radicand and divisor of a symbolic one. The symbolic branch edits the terms of
     * the instance built by new Polynomial(polynomial) and returns that instance.
     */
    public Polynomial roundTerms(Polynomial polynomial) {
        if (polynomial.isNumeric()) {
            BigDecimal rounded = constants.normalizeResult(polynomial.getConstant());
            polynomial = new Polynomial(rounded);

        } else {
            polynomial = new Polynomial(polynomial);
            for (Polynomial.Term term : polynomial.getTerms()) {
                term.coefficient = constants.normalizeResult(term.coefficient);

                if (term.radicand != null) {
                    term.radicand = constants.normalizeResult(term.radicand);
                }

                if (term.divisor != null) {
                    term.divisor = constants.normalizeResult(term.divisor);
                }
            }
        }

        return polynomial;
    }

    /**
     * Finds a like term for addTermTo: a term matches when both lack a radicand, or both have
     * radicands that compare equal, and the variables are the same operator. Returns the first
     * match's position, or −1 so the caller appends a new term. Example: in 2 + 3√5 a term 7√5
     * matches position 1, while 7π matches nothing.
     */
    private int indexOfTerm(Polynomial polynomial, Polynomial.Term term) {
        int index = 0;
        for (Polynomial.Term otherTerm : polynomial.getTerms()) {
            if ((term.radicand == null && otherTerm.radicand == null) || (term.radicand != null && otherTerm.radicand != null) && otherTerm.radicand.compareTo(term.radicand) == 0) {
                if (otherTerm.variable == term.variable) {
                    return index;
                }
            }
            index++;
        }
        return -1;
    }

    /**
     * Sort key used by simplify to order terms: terms for which isConstantTerm() holds rank 0,
     * other terms without a radicand rank 1, and radical terms rank by their radicand, so a
     * negative radicand gives a negative key.
     */
    private BigDecimal termFactor(Polynomial.Term term) {
        if (term.isConstantTerm()) {
            return BigDecimal.ZERO;
        } else {
            if (term.radicand == null) {
                return BigDecimal.ONE;
            } else {
                return term.radicand;
            }
        }
    }

    /**
     * Ordering test for simplify that returns true when factor should be placed before current. A
     * non-negative key goes before any negative key and before a larger non-negative key; a
     * negative key goes before another key only if it is greater than or equal to it. Examples:
     * (0, 2) is true, so a constant moves ahead of √2; (−1, 3) is false, so negative-radicand
     * terms stay behind real ones; (−1, −2) is true, giving i before i√2.
     */
    private boolean isOutsideRange(BigDecimal factor, BigDecimal current) {
        if (factor.signum() >= 0) {
            if (current.signum() < 0 || factor.compareTo(current) < 0) {
                return true;
            }
        } else {
            if (factor.compareTo(current) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries to rewrite a numeric value as an exact fraction term. Without asFraction the value is
     * kept as it is in exactMode, when it is already an integer, or when needsScientific rejects
     * it; asFraction bypasses those checks. Non-numeric input always comes back unchanged. On
     * success the result is a single term with the fraction's upper field as coefficient and its
     * step field as divisor.
     */
    public Polynomial toExactForm(Polynomial polynomial, boolean asFraction) {
        if (!asFraction && exactMode || !polynomial.isNumeric()) {
            return new Polynomial(polynomial);
        }

        BigDecimal constant = polynomial.getConstant();

        if (!asFraction && constants.isInteger(constant)) {
            return new Polynomial(polynomial);
        }

        if (!asFraction && !needsScientific(constant)) {
            return polynomial;
        }

        Triplet fraction;
        try {
            // A CalcException from toFraction is not propagated; the value is simply returned in
            // its decimal form.
            fraction = constants.toFraction(constant, false);
        } catch (CalcException err) {
            return new Polynomial(polynomial);
        }

        // When the upper field is zero, the lower field alone is returned as the plain numeric
        // result.
        if (fraction.upper.compareTo(BigDecimal.ZERO) == 0) {
            return new Polynomial(fraction.lower);
        }

        // Without asFraction the fraction term is built only if the numerator or the denominator
        // passes needsScientific; otherwise the decimal input is returned.
        if (asFraction || needsScientific(fraction.upper) || needsScientific(fraction.step)) {
            polynomial = new Polynomial(false);

            Polynomial.Term term = new Polynomial.Term();
            term.coefficient = fraction.upper;
            term.divisor = fraction.step;
            polynomial.addTerm(term);
            return polynomial;
        }

        return new Polynomial(polynomial);
    }

    /**
     * Clean-up applied after most symbolic operations. Numeric input becomes a fraction only when
     * numerator and denominator both stay in range. Symbolic input is collapsed by normalize when
     * it has too many terms or any part leaves the needsScientific range; otherwise each term is
     * reduced by the gcd of coefficient and divisor, stripped of divisor 1 and radicand 1, dropped
     * when zero, reordered by termFactor and, when denominators differ, put over a common
     * denominator, first for the terms not reporting isNegative() and then for the others.
     */
    private Polynomial simplify(Polynomial polynomial) {
        if (polynomial.isNumeric()) {
            Polynomial exact = toExactForm(polynomial, false);
            if (!exact.isNumeric()) {
                Polynomial.Term term = exact.getTerms().get(0);
                // The fraction from toExactForm replaces the decimal only when its coefficient
                // and, if present, its divisor both pass needsScientific; a fraction with a
                // ten-digit denominator, for instance, is discarded and the decimal kept.
                if (needsScientific(term.coefficient) && (term.divisor == null || needsScientific(term.divisor))) {
                    polynomial = exact;
                }
            }
            return polynomial;
        }

        int positiveTerms = polynomial.countPositiveTerms();
        int negativeTerms = polynomial.countNegativeTerms();

        // A polynomial mixing both kinds of terms is kept only with at most two of each, and a
        // one-sided polynomial only with at most three terms; anything larger is evaluated
        // numerically.
        if (positiveTerms > 0 && negativeTerms > 0) {
            if (positiveTerms > 2 || negativeTerms > 2) {
                return normalize(polynomial);
            }
        } else {
            if (positiveTerms + negativeTerms > 3) {
                return normalize(polynomial);
            }
        }

        // From here on the terms list of result is edited in place, so an early return through
        // normalize(result) sees terms whose divisor may already have been set to 1.
        Polynomial result = new Polynomial(polynomial);
        List<Polynomial.Term> terms = result.getTerms();
        int termCount = terms.size();

        for (int termNo = 0; termNo < termCount; termNo++) {
            Polynomial.Term term = terms.get(termNo);

            // Any coefficient, radicand or divisor outside the needsScientific range stops exact
            // reduction, and the whole polynomial is evaluated numerically instead.
            if (!needsScientific(term.coefficient)) {
                return normalize(result);
            }

            if (term.radicand != null && !needsScientific(term.radicand)) {
                return normalize(result);
            }

            if (term.divisor != null) {
                if (!needsScientific(term.divisor)) {
                    return normalize(result);
                }
            } else {
                // A missing divisor is set to 1 so the scaling and gcd steps can treat every term
                // as a fraction; it is removed again near the end of the loop body if it is still
                // 1.
                term.divisor = BigDecimal.ONE;
            }

            if (constants.isZero(term.divisor)) {
                throw new CalcException(ErrorCode.DIVISION_BY_ZERO);
            }

            // Scales numerator and denominator by the same power of ten so both become integers
            // before gcd. Example: if countFractionDigits reports 1 for 1.5 and 0 for 2, both are
            // multiplied by 10 to give 15/20, which the gcd step reduces to 3/4.
            int numeratorDeci = constants.countFractionDigits(term.coefficient);
            int denominatorDeci = constants.countFractionDigits(term.divisor);

            if (numeratorDeci > 0 || denominatorDeci > 0) {
                int deci = Math.max(numeratorDeci, denominatorDeci);
                term.coefficient = term.coefficient.scaleByPowerOfTen(deci);
                term.divisor = term.divisor.scaleByPowerOfTen(deci);
            }

            try {
                // Divides out the greatest common divisor; when it equals the whole divisor the
                // divisor becomes null, e.g. 6/3 becomes 2 with no divisor. If gcd throws a
                // CalcException, the term keeps its unreduced values.
                BigDecimal factor = constants.gcd(term.coefficient, term.divisor);
                term.coefficient = term.coefficient.divide(factor, constants.precisionContext);
                term.divisor = term.divisor.compareTo(factor) == 0 ? null : term.divisor.divide(factor, constants.precisionContext);
            } catch (CalcException err) {
                // no common divisor could be found; the term stays unreduced
            }

            // Keeps the sign on the coefficient: a negative divisor is made positive and the
            // coefficient negated, so 3/−4 becomes −3/4.
            if (term.divisor != null) {
                if (term.divisor.signum() < 0) {
                    term.divisor = term.divisor.negate();
                    term.coefficient = term.coefficient.negate();
                }
            }

            if (term.divisor != null && term.divisor.compareTo(BigDecimal.ONE) == 0) {
                term.divisor = null;
            }

            if (term.radicand != null && term.radicand.compareTo(BigDecimal.ONE) == 0) {
                term.radicand = null;
            }

            // Zero terms are removed; termNo and termCount are stepped back so the term that
            // shifts into this slot is not skipped.
            if (term.coefficient.compareTo(BigDecimal.ZERO) == 0) {
                terms.remove(termNo);
                termNo--;
                termCount--;
            }
        }

        // An empty list means every term cancelled, so the sum is the constant zero.
        if (terms.size() == 0) {
            return new Polynomial(BigDecimal.ZERO);
        }

        // A lone term with no radicand, variable or divisor is just a number, so the polynomial is
        // switched to numeric form holding that coefficient.
        if (terms.size() == 1) {
            Polynomial.Term t = result.getTerms().get(0);
            if (t.radicand == null && t.variable == Operator.EMPTY && t.divisor == null) {
                BigDecimal c = t.coefficient;
                result.setNumeric(true);
                result.setConstant(c);
                return result;
            }
        }

        // Single insertion pass ordering terms by termFactor: whenever a term should precede the
        // largest key seen so far, it is moved in front of the first earlier term it should
        // precede. Example: √2 followed by 3 has keys 2 then 0, so 3 moves to the front, giving 3
        // + √2.
        if (terms.size() > 1) {
            BigDecimal factor = termFactor(terms.get(0));
            for (int termNo = 1; termNo < terms.size(); termNo++) {
                Polynomial.Term term = terms.get(termNo);
                BigDecimal current = termFactor(term);

                if (isOutsideRange(current, factor)) {
                    for (int termNo2 = 0; termNo2 < termNo; termNo2++) {
                        if (isOutsideRange(current, termFactor(terms.get(termNo2))))
                        {
                            terms.remove(termNo);
                            terms.add(termNo2, term);
                            break;
                        }
                    }
                } else {
                    factor = current;
                }
            }

            // When the terms not reporting isNegative() use different divisors, they are rewritten
            // over the lcm from commonFactor, e.g. 1/2 + √3/3 becomes 3/6 + 2√3/6. The rewrite is
            // done on result2; if any rewritten coefficient fails needsScientific, result from
            // before this step is returned.
            if (!result.hasUniformDenominator(false)) {
                BigDecimal commonFactor = commonFactor(result, false);
                if (commonFactor != null) {
                    Polynomial result2 = new Polynomial(result);

                    for (Polynomial.Term term : result2.getTerms()) {
                        if (term.isNegative()) {
                            continue;
                        }

                        BigDecimal factor2 = term.divisor;
                        if (factor2 == null) {
                            factor2 = BigDecimal.ONE;
                        }

                        // Scales the coefficient to the shared denominator as coefficient ×
                        // commonFactor ÷ own divisor; for √3/3 with common factor 6 the new
                        // coefficient is 2.
                        term.coefficient = constants.divide(constants.multiply(term.coefficient, commonFactor), factor2);
                        if (!needsScientific(term.coefficient)) {
                            return result;
                        }
                        term.divisor = commonFactor;
                    }
                    result = result2;
                }
            }

            // The same rewrite for the terms reporting isNegative(), using their own lcm, so the
            // two kinds of terms get a common denominator independently.
            if (!result.hasUniformDenominator(true)) {
                BigDecimal commonFactor = commonFactor(result, true);
                if (commonFactor != null) {
                    Polynomial result2 = new Polynomial(result);
                    for (Polynomial.Term term : result2.getTerms()) {
                        if (term.isNegative() == false) {
                            continue;
                        }

                        BigDecimal factor2 = term.divisor;
                        if (factor2 == null) {
                            factor2 = BigDecimal.ONE;
                        }

                        term.coefficient = constants.divide(constants.multiply(term.coefficient, commonFactor), factor2);
                        if (!needsScientific(term.coefficient)) {
                            return result;
                        }
                        term.divisor = commonFactor;
                    }
                    result = result2;
                }
            }
        }

        return result;
    }

    /**
     * Computes the lcm of the divisors of the terms on one side (negative selects terms reporting
     * isNegative()), skipping terms without a divisor; divisors 4 and 6 give 12. Returns null for
     * numeric input, when the running lcm leaves the needsScientific range, or when it stays 1.
     */
    public BigDecimal commonFactor(Polynomial result, boolean negative) {
        if (result.isNumeric()) {
            return null;
        }

        BigDecimal factor = BigDecimal.ONE;

        for (Polynomial.Term term : result.getTerms()) {
            if (negative != term.isNegative()) {
                continue;
            }

            if (term.divisor == null) {
                continue;
            }

            BigDecimal multiple = constants.lcm(factor, term.divisor);

            if (!needsScientific(multiple)) {
                return null;
            }

            factor = multiple;
        }

        return factor.compareTo(BigDecimal.ONE) == 0 ? null : factor;
    }

    /**
     * Negates the constant, or the coefficient of every term, leaving variables, radicands and
     * divisors alone; 2 − √3 becomes −2 + √3.
     */
    public Polynomial negateTerms(Polynomial polynomial) {
        if (polynomial.isNumeric()) {
            polynomial = new Polynomial(constants.negate(polynomial.getConstant()));

        } else {
            polynomial = new Polynomial(polynomial);
            for (Polynomial.Term term : polynomial.getTerms()) {
                term.coefficient = constants.negate(term.coefficient);
            }
        }
        return polynomial;
    }

    /**
     * Adds term b into term a in place by cross-multiplying denominators: a/ad + b/bd = (a·bd +
     * b·ad)/(ad·bd). Example: 1/2 + 1/3 gives coefficient 5 over divisor 6. The product divisor is
     * not reduced here; simplify later divides out common factors, and a divisor of 1 is stored as
     * null. The radicand and variable of b are not looked at, so the sum is correct only for like
     * terms, which is how addTermTo calls it.
     */
    private void addTerms(Polynomial.Term a, Polynomial.Term b) {
        BigDecimal b2 = b.divisor != null ? b.divisor : BigDecimal.ONE;
        BigDecimal a2 = a.divisor != null ? a.divisor : BigDecimal.ONE;

        BigDecimal commonDivisor = constants.multiply(b2, a2);
        a.divisor = commonDivisor.compareTo(BigDecimal.ONE) == 0 ? null : commonDivisor;
        a.coefficient = constants.add(constants.multiply(a.coefficient, b2), constants.multiply(b.coefficient, a2));
    }

    /**
     * Merges a term into a polynomial: a like term with the same radicand and variable absorbs it
     * through addTerms, otherwise a new Term built from it is appended, so the incoming term
     * object is not placed in the list.
     */
    private void addTermTo(Polynomial polynomial, Polynomial.Term term) {
        int ai = indexOfTerm(polynomial, term);
        if (ai != -1) {
            Polynomial.Term a = polynomial.getTerms().get(ai);
            addTerms(a, term);

        } else {
            Polynomial.Term a = new Polynomial.Term();
            a = new Polynomial.Term(term);
            polynomial.addTerm(a);
        }
    }

    /**
     * Adds two polynomials. Outside exactMode two numbers are added and simplified; otherwise the
     * terms of one operand are merged into a new polynomial built from the other, combining like
     * terms, and the result is simplified. In exactMode both sides are normalized and their
     * constants added.
     */
    public Polynomial add(Polynomial polynomial1, Polynomial polynomial2) {
        BigDecimal number1;
        BigDecimal number2;

        if (!exactMode) {
            if (polynomial1.isNumeric() && polynomial2.isNumeric()) {
                number1 = constants.add(polynomial1.getConstant(), polynomial2.getConstant());
                return simplify(new Polynomial(number1));
            }

            // Swapping puts the symbolic operand first, so a plain number on either side is merged
            // in as a single constant term.
            if (polynomial1.isNumeric() && !polynomial2.isNumeric()) {
                Polynomial x = polynomial1;
                polynomial1 = polynomial2;
                polynomial2 = x;
            }

            Polynomial result = new Polynomial(polynomial1);

            if (polynomial2.isNumeric()) {
                Polynomial.Term term = new Polynomial.Term(polynomial2.getConstant());
                addTermTo(result, term);
            } else {
                for (Polynomial.Term term : polynomial2.getTerms()) {
                    addTermTo(result, term);
                }
            }
            return simplify(result);
        } else {
            polynomial1 = normalize(polynomial1);
            polynomial2 = normalize(polynomial2);

            number1 = polynomial1.getConstant();
            number2 = polynomial2.getConstant();

            return new Polynomial(constants.add(number1, number2));
        }
    }

    /**
     * Subtraction is addition of the negated second operand, so it shares add's exact and numeric
     * paths.
     */
    public Polynomial subtract(Polynomial polynomial1, Polynomial polynomial2) {
        return add(polynomial1, negateTerms(polynomial2));
    }

    /**
     * Multiplies two optional factors where null stands for 1: both null gives null, one null
     * gives the other, e.g. (null, 3) gives 3 and (2, 3) gives 6.
     */
    private BigDecimal multiplyOptional(BigDecimal a, BigDecimal b) {
        if (a == null && b == null) {
            return null;
        } else {
            if (a == null) {
                return b;
            } else {
                if (b == null) {
                    return a;
                } else {
                    return a.multiply(b, constants.precisionContext);
                }
            }
        }
    }

    /**
     * Multiplies two terms. When both carry a variable they are evaluated numerically and, if both
     * evaluations are plain, their product is returned as a bare number. Otherwise coefficients
     * multiply, the variable comes from whichever term has one, radicands and divisors multiply,
     * and extractSquare pulls squares out of the new radicand, e.g. √2·√6 = √12 = 2√3. If
     * extractSquare gives up, the term is evaluated numerically.
     */
    private Polynomial.Term combineTerms(Polynomial.Term a, Polynomial.Term b) {
        Polynomial.Term result = new Polynomial.Term();
        if (a.variable != Operator.EMPTY && b.variable != Operator.EMPTY) {
            Polynomial.Term an = evaluateTerm(a);
            Polynomial.Term bn = evaluateTerm(b);
            if (an.isPlain() && bn.isPlain()) {
                result.coefficient = constants.multiply(an.coefficient, bn.coefficient);
                return result;
            }
        }

        result.coefficient = constants.multiply(a.coefficient, b.coefficient);

        if (a.variable != Operator.EMPTY) {
            result.variable = a.variable;
        } else {
            if (b.variable != Operator.EMPTY) {
                result.variable = b.variable;
            }
        }

        BigDecimal radicandA = a.radicand;
        BigDecimal radicandB = b.radicand;
        // √−a·√−b equals −√(ab), so two negative radicands are made positive and the sign moved to
        // the coefficient; i·i = √−1·√−1 gives −1·√1, which becomes −1 once the radicand 1 is
        // dropped below.
        if (radicandA != null && constants.isNegative(radicandA) && radicandB != null && constants.isNegative(radicandB)) {
            radicandA = radicandA.negate();
            radicandB = radicandB.negate();
            result.coefficient = result.coefficient.negate();
        }

        result.radicand = multiplyOptional(radicandA, radicandB);
        result.divisor = multiplyOptional(a.divisor, b.divisor);

        Polynomial.Term t = result;
        // A new radicand is simplified; a null from extractSquare (zero or over its size limit)
        // falls back to the numeric value of the term.
        if (result.radicand != null) {
            t = extractSquare(result);
            if (t == null) {
                t = new Polynomial.Term(evaluateTerm(result));
            }
        }

        if (t.radicand != null) {
            if (t.radicand.compareTo(BigDecimal.ONE) == 0) {
                t.radicand = null;
            }
        }

        return t;
    }

    /**
     * Multiplies two polynomials. Outside exactMode two numbers are multiplied and simplified;
     * otherwise every term of one operand is combined with every term of the other, or with the
     * single constant term, and like products are merged before simplify. Example: (1 + √2)(1 −
     * √2) gives 1 − √2 + √2 − 2, which merges to −1. If the symbolic path throws RESULT_TOO_BIG
     * and neither operand satisfies allNegativeTerms(), the operands are normalized and multiplied
     * as plain numbers; other errors propagate.
     */
    public Polynomial multiply(Polynomial polynomial1, Polynomial polynomial2) {
        try {
            if (!exactMode) {
                if (polynomial1.isNumeric() && polynomial2.isNumeric()) {
                    BigDecimal prod = constants.multiply(polynomial1.getConstant(), polynomial2.getConstant());
                    return simplify(new Polynomial(prod));
                }

                Polynomial x;
                Polynomial y;
                // x is the numeric operand when there is one; with two symbolic operands x is the
                // second and y the first.
                if (polynomial1.isNumeric() && !polynomial2.isNumeric()) {
                    x = polynomial1;
                    y = polynomial2;
                } else {
                    x = polynomial2;
                    y = polynomial1;
                }

                Polynomial product = new Polynomial(false);
                if (x.isNumeric()) {
                    Polynomial.Term x1 = new Polynomial.Term(x.getConstant());
                    for (Polynomial.Term a : y.getTerms()) {
                        addTermTo(product, combineTerms(a, x1));
                    }
                } else {
                    for (Polynomial.Term a : y.getTerms()) {
                        for (Polynomial.Term b : x.getTerms()) {
                            addTermTo(product, combineTerms(a, b));
                        }
                    }
                }
                return simplify(product);
            }
        } catch (CalcException err) {
            // Only RESULT_TOO_BIG from the symbolic path triggers the numeric retry; operands for
            // which allNegativeTerms() holds rethrow, since the retry below multiplies single
            // constants.
            if (err.getError() != ErrorCode.RESULT_TOO_BIG || polynomial1.allNegativeTerms() || polynomial2.allNegativeTerms()) {
                throw err;
            }
        }

        // Reached in exactMode and after the RESULT_TOO_BIG fallback: the product of the two
        // normalized constants.
        polynomial1 = normalize(polynomial1);
        polynomial2 = normalize(polynomial2);

        BigDecimal product = constants.multiply(polynomial1.getConstant(), polynomial2.getConstant());
        return new Polynomial(product);
    }

    /**
     * Divides by multiplying with the reciprocal outside exactMode. When both sides are single
     * terms with the same variable, the variable is cleared on both new instances, so (3π)/(2π)
     * becomes 3 × 1/2 = 3/2 rather than a product involving 1/π. In exactMode the two normalized
     * constants are divided by CalcEngine.divide.
     */
    public Polynomial divide(Polynomial polynomial1, Polynomial polynomial2) {
        BigDecimal x;
        BigDecimal y;

        if (!exactMode) {
            if (!polynomial1.isNumeric() && !polynomial2.isNumeric() && polynomial1.getTerms().size() == 1 && polynomial2.getTerms().size() == 1) {
                if (polynomial1.getTerms().get(0).variable != Operator.EMPTY && polynomial1.getTerms().get(0).variable == polynomial2.getTerms().get(0).variable) {
                    polynomial1 = new Polynomial(polynomial1);
                    polynomial2 = new Polynomial(polynomial2);

                    polynomial1.getTerms().get(0).variable = Operator.EMPTY;
                    polynomial2.getTerms().get(0).variable = Operator.EMPTY;
                }
            }

            return multiply(polynomial1, reciprocal(polynomial2));

        } else {
            polynomial1 = normalize(polynomial1);
            polynomial2 = normalize(polynomial2);

            x = polynomial1.getConstant();
            y = polynomial2.getConstant();

            return new Polynomial(constants.divide(x, y));
        }
    }

    /**
     * Builds a mixed number integer + numerator/denominator; the integer part must normalize to a
     * plain number, as the precondition checks. A negative integer part subtracts the fraction
     * instead, so −2 1/3 means −2 − 1/3 = −7/3, while 2 1/3 gives 7/3.
     */
    public Polynomial mixedNumber(Polynomial integerPart, Polynomial numerator, Polynomial denominator) {
        Polynomial normalizedInteger = normalize(integerPart);

        Preconditions.check(normalizedInteger.isNumeric());

        Polynomial fractional = divide(numerator, denominator);
        boolean isNegative = constants.isNegative(normalizedInteger.getConstant()) || (integerPart.isNumeric() && integerPart.getConstant() == CalcEngine.ZERO);

        return isNegative ? subtract(integerPart, fractional) : add(integerPart, fractional);
    }

    /**
     * Remainder works only on values for which allNegativeTerms() is false; both sides are reduced
     * to constants before CalcEngine.remainder, so symbolic forms are not preserved.
     */
    public Polynomial modulo(Polynomial polynomial1, Polynomial polynomial2) {
        if (polynomial1.allNegativeTerms() || polynomial2.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        polynomial1 = normalize(polynomial1);
        polynomial2 = normalize(polynomial2);

        BigDecimal remainder = constants.remainder(polynomial1.getConstant(), polynomial2.getConstant());

        return new Polynomial(remainder);
    }

    /**
     * Adds a percentage to a value. Outside exactMode it builds value × (1 + percentage/100)
     * symbolically, e.g. 200 and 10 give 200 × 11/10 = 220; in exactMode CalcEngine.addPercent
     * works on the normalized constants. Operands for which allNegativeTerms() holds are rejected.
     */
    public Polynomial addPercent(Polynomial value, Polynomial percentage) {
        if (value.allNegativeTerms() || percentage.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        if (!exactMode) {
            Polynomial program = multiply(value,
                add(new Polynomial(BigDecimal.ONE),
                    divide(percentage, new Polynomial(CalcEngine.HUNDRED))
                )
            );
            return simplify(program);
        } else {
            value = normalize(value);
            percentage = normalize(percentage);

            BigDecimal base = value.getConstant();
            BigDecimal perc = percentage.getConstant();
            BigDecimal result = constants.addPercent(base, perc);

            return new Polynomial(result);
        }
    }

    /**
     * Subtracts a percentage as value × (1 − percentage/100) symbolically, e.g. 200 and 10 give
     * 180, or through CalcEngine.subtractPercent in exactMode.
     */
    public Polynomial subtractPercent(Polynomial value, Polynomial percentage) {
        if (value.allNegativeTerms() || percentage.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        if (!exactMode) {
            Polynomial program = multiply(value,
                    subtract(new Polynomial(BigDecimal.ONE),
                            divide(percentage, new Polynomial(CalcEngine.HUNDRED))
                    )
            );
            return simplify(program);
        } else {
            value = normalize(value);
            percentage = normalize(percentage);

            BigDecimal base = value.getConstant();
            BigDecimal perc = percentage.getConstant();
            BigDecimal result = constants.subtractPercent(base, perc);

            return new Polynomial(result);
        }
    }

    /**
     * Takes a percentage of a value as value × percentage/100, e.g. 10 percent of 200 is 20, or
     * through CalcEngine.percentOf in exactMode.
     */
    public Polynomial multiplyPercent(Polynomial value, Polynomial percentage) {
        if (value.allNegativeTerms() || percentage.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        if (!exactMode) {
            Polynomial program = multiply(value, divide(percentage, new Polynomial(CalcEngine.HUNDRED)));
            return simplify(program);
        } else {
            value = normalize(value);
            percentage = normalize(percentage);

            BigDecimal base = value.getConstant();
            BigDecimal perc = percentage.getConstant();
            BigDecimal result = constants.percentOf(base, perc);

            return new Polynomial(result);
        }
    }

    /**
     * Divides a value by a percentage as value ÷ (percentage/100), e.g. 50 and 25 give 200, or
     * through CalcEngine.divideByPercent in exactMode.
     */
    public Polynomial dividePercent(Polynomial value, Polynomial percentage) {
        if (value.allNegativeTerms() || percentage.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        if (!exactMode) {
            Polynomial program = divide(value, divide(percentage, new Polynomial(CalcEngine.HUNDRED)));
            return simplify(program);
        } else {
            value = normalize(value);
            percentage = normalize(percentage);

            BigDecimal base = value.getConstant();
            BigDecimal perc = percentage.getConstant();
            BigDecimal result = constants.divideByPercent(base, perc);

            return new Polynomial(result);
        }
    }

    /**
     * Turns one value into hundredths: x/100 symbolically, so 25 becomes 1/4 after simplify
     * reduces 25/100, or CalcEngine.toPercent in exactMode.
     */
    public Polynomial percentage(Polynomial polynomial) {
        if (polynomial.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        if (!exactMode) {
            Polynomial program = divide(polynomial, new Polynomial(CalcEngine.HUNDRED));
            return simplify(program);
        } else {
            polynomial = normalize(polynomial);

            BigDecimal perc = polynomial.getConstant();
            BigDecimal result = constants.toPercent(perc);

            return new Polynomial(result);
        }
    }

    /**
     * Factorial is always computed numerically on the normalized constant; an argument for which
     * allNegativeTerms() holds is rejected first.
     */
    public Polynomial factorial(Polynomial polynomial) {
        if (polynomial.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        polynomial = normalize(polynomial);

        BigDecimal argument = polynomial.getConstant();
        BigDecimal result = constants.factorial(argument);

        return new Polynomial(result);
    }

    /**
     * Outside exactMode π is returned as the symbolic term 1·π, so later operations can cancel or
     * reduce it exactly, such as the table lookup for sin of π/6; in exactMode it is CalcEngine's
     * numeric π.
     */
    public Polynomial pi() {
        Polynomial polynomial;
        if (!exactMode) {
            Polynomial.Term term = new Polynomial.Term();
            term.coefficient = BigDecimal.ONE;
            term.variable = Operator.PI;

            polynomial = new Polynomial(false);
            polynomial.addTerm(term);
        } else {
            polynomial = new Polynomial(constants.getPi());
        }
        return polynomial;
    }

    /**
     * Unlike pi(), e is always returned as a number, so no symbolic e term is created here.
     */
    public Polynomial eConstant() {
        return new Polynomial(constants.getEuler());
    }

    /**
     * Sign of a complex number, z/|z|, computed as e raised to i times the radian argument from
     * toPolar; requires resultFlag.
     */
    private Polynomial complexSignum(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        PolarPair key = toPolar(polynomial, AngleUnit.RAD);

        Polynomial v = power(new Polynomial(eConstant()), multiply(imaginaryUnit(), new Polynomial(key.angle)));

        return v;
    }

    /**
     * A normalized value for which allNegativeTerms() holds goes to complexSignum; otherwise
     * CalcEngine.sign is applied to the normalized constant.
     */
    public Polynomial signum(Polynomial polynomial) {
        polynomial = normalize(polynomial);

        if (polynomial.allNegativeTerms()) {
            return complexSignum(polynomial);
        } else {
            BigDecimal x = constants.sign(polynomial.getConstant());
            return new Polynomial(x);
        }
    }

    /**
     * Magnitude from toPolar, used by absolute for values with an imaginary part; requires
     * resultFlag.
     */
    private Polynomial polarMagnitude(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        PolarPair key = toPolar(polynomial, AngleUnit.RAD);
        return new Polynomial(key.magnitude);
    }

    /**
     * The sign test uses the normalized value, but a negative real input is negated in its
     * original symbolic form, so a negative 1 − √2 comes back as −1 + √2; a normalized value for
     * which allNegativeTerms() holds gets its polar magnitude instead.
     */
    public Polynomial absolute(Polynomial polynomial) {
        Polynomial normalized = normalize(polynomial);

        if (normalized.allNegativeTerms()) {
            return polarMagnitude(normalized);
        } else if (normalized.getConstant().signum() < 0) {
            return negateTerms(polynomial);
        } else {
            return polynomial;
        }
    }

    /**
     * Reciprocal. Outside exactMode a number c becomes the term 1/c and is simplified, so 4 gives
     * 1/4, while zero raises DIVISION_BY_ZERO; single radical terms and two-term sums without
     * variables are rationalized exactly in the branches below. In exactMode, or for shapes those
     * branches do not handle, the value is normalized and CalcEngine.reciprocal is used.
     */
    public Polynomial reciprocal(Polynomial polynomial) {
        if (!exactMode) {
            if (polynomial.isNumeric()) {
                if (polynomial.getConstant().compareTo(BigDecimal.ZERO) == 0) {
                    throw new CalcException(ErrorCode.DIVISION_BY_ZERO);
                }

                Polynomial.Term term = new Polynomial.Term();
                term.coefficient = BigDecimal.ONE;
                term.divisor = polynomial.getConstant();

                Polynomial inverse = new Polynomial(false);
                inverse.addTerm(term);

                return simplify(inverse);
            }

            // A value for which allNegativeTerms() holds and whose terms all carry a variable, or
            // which has more than two terms, is normalized first so the shape checks below see at
            // most two plain parts.
            if (polynomial.allNegativeTerms() && (polynomial.allHaveVariable() || polynomial.getTerms().size() > 2)) {
                polynomial = normalize(polynomial);
            }

            // 1/(c√r/d) = d√r/(c·r): the old divisor becomes the coefficient and the denominator
            // is multiplied by the radicand. Example: 1/(2√3) gives √3/(2·3) = √3/6. With radicand
            // −1 the same rule gives 1/(2i) = i/(−2), which simplify turns into −i/2 by moving the
            // sign off the divisor.
            if (polynomial.getTerms().size() == 1 && polynomial.getTerms().get(0).variable == Operator.EMPTY) {
                Polynomial.Term term1 = polynomial.getTerms().get(0);

                Polynomial.Term term2 = new Polynomial.Term();
                term2.coefficient = term1.divisor != null ? term1.divisor : BigDecimal.ONE;
                term2.divisor = term1.coefficient;

                if (term1.radicand != null) {
                    term2.radicand = term1.radicand;
                    term2.divisor = multiplyOptional(term2.divisor, term1.radicand);
                }

                Polynomial inverse = new Polynomial(false);
                inverse.addTerm(term2);

                return simplify(inverse);
            }

            // Two terms without variables are rationalized with the conjugate: 1/(a√Ar/Ad +
            // b√Br/Bd) is multiplied above and below by the conjugate and by Ad²·Bd², giving
            // (a·Ad·Bd²·√Ar − b·Ad²·Bd·√Br) / (a²·Bd²·Ar − b²·Ad²·Br). Example: 1/(1 + √2) has
            // denominator 1 − 2 = −1 and becomes (1 − √2)/(−1) = √2 − 1 after simplify.
            if (polynomial.getTerms().size() == 2 && polynomial.getTerms().get(0).variable == Operator.EMPTY && polynomial.getTerms().get(1).variable == Operator.EMPTY) {
                Polynomial.Term term1 = polynomial.getTerms().get(0);

                BigDecimal a = term1.coefficient;
                BigDecimal Ar = term1.radicand != null ? term1.radicand : BigDecimal.ONE;
                BigDecimal Ad = term1.divisor != null ? term1.divisor : BigDecimal.ONE;

                Polynomial.Term term3 = polynomial.getTerms().get(1);
                BigDecimal b = term3.coefficient;
                BigDecimal Br = term3.radicand != null ? term3.radicand : BigDecimal.ONE;
                BigDecimal Bd = term3.divisor != null ? term3.divisor : BigDecimal.ONE;

                // Missing radicands and divisors count as 1, so for a plain a + b√Br the formula
                // reduces to (a − b√Br)/(a² − b²·Br).
                BigDecimal denominator = a.multiply(a, constants.precisionContext)
                    .multiply(Bd, constants.precisionContext)
                    .multiply(Bd, constants.precisionContext)
                    .multiply(Ar, constants.precisionContext);
                denominator = constants.subtract(denominator, b.multiply(b, constants.precisionContext)
                    .multiply(Ad, constants.precisionContext)
                    .multiply(Ad, constants.precisionContext)
                    .multiply(Br, constants.precisionContext));

                Polynomial.Term term5 = new Polynomial.Term();
                term5.divisor = denominator;
                term5.coefficient = a.multiply(Ad, constants.precisionContext)
                        .multiply(Bd, constants.precisionContext)
                        .multiply(Bd, constants.precisionContext);
                term5.radicand = Ar;

                Polynomial.Term term6 = new Polynomial.Term();
                term6.divisor = denominator;
                term6.coefficient = b.multiply(Ad, constants.precisionContext)
                        .multiply(Ad, constants.precisionContext)
                        .multiply(Bd, constants.precisionContext)
                        .negate();
                term6.radicand = Br;

                Polynomial inverse = new Polynomial(false);
                addTermTo(inverse, term5);
                addTermTo(inverse, term6);

                return simplify(inverse);
            }
        }

        // Numeric fallback for exactMode and for shapes with variables, such as 1/π.
        polynomial = normalize(polynomial);

        return new Polynomial(constants.reciprocal(polynomial.getConstant()));
    }

    /**
     * Random value from CalcEngine.randomFraction, always numeric.
     */
    public Polynomial random() {
        return new Polynomial(constants.randomFraction());
    }

    /**
     * Natural log of the normalized value: ln 1 is returned as an exact 0, positive reals go to
     * CalcEngine.naturalLog, and negative or two-part values use polarToComplex, so ln(−1) gives 0
     * + πi when resultFlag allows it.
     */
    public Polynomial naturalLog(Polynomial polynomial) {
        polynomial = normalize(polynomial);

        if (polynomial.allNegativeTerms() || polynomial.getConstant().signum() == -1) {
            return polarToComplex(polynomial);
        } else if (polynomial.getConstant().compareTo(BigDecimal.ONE) == 0) {
            return new Polynomial(BigDecimal.ZERO);
        } else {
            return new Polynomial(constants.naturalLog(polynomial.getConstant()));
        }
    }

    /**
     * Logarithm of value to base. When value is negative or has an imaginary part, or base
     * satisfies allNegativeTerms(), the result is ln(value)/ln(base), each logarithm taken through
     * polarToComplex where needed and divided with polynomial arithmetic. Otherwise a value of 1
     * gives an exact 0 and anything else goes to CalcEngine.logBase, so base 2 and value 8 give 3
     * up to precision.
     */
    public Polynomial logBase(Polynomial base, Polynomial value) {
        base = normalize(base);
        value = normalize(value);

        if (value.allNegativeTerms() || value.getConstant().signum() == -1 || base.allNegativeTerms()) {
            Polynomial a2 = !value.allNegativeTerms() && value.getConstant().signum() != -1
                ? new Polynomial(constants.naturalLog(value.getConstant()))
                : polarToComplex(value);

            Polynomial b2 = base.allNegativeTerms()
                ? polarToComplex(base)
                : new Polynomial(constants.naturalLog(base.getConstant()));

            return divide(a2, b2);

        } else {
            Polynomial program;

            if (value.getConstant().compareTo(BigDecimal.ONE) == 0) {
                program = new Polynomial(BigDecimal.ZERO);
            } else {
                BigDecimal value2 = constants.logBase(base.getConstant(), value.getConstant());
                program = new Polynomial(value2);
            }

            return program;
        }
    }

    /**
     * Base-10 logarithm; negative or two-part input becomes ln(z)/ln 10, so log10(−100) is 2 +
     * (π/ln 10)i, while 1 gives an exact 0.
     */
    public Polynomial log10(Polynomial polynomial) {
        polynomial = normalize(polynomial);

        if (polynomial.allNegativeTerms() || polynomial.getConstant().signum() == -1) {
            return divide(polarToComplex(polynomial), new Polynomial(constants.naturalLog(BigDecimal.TEN)));
        } else if (polynomial.getConstant().compareTo(BigDecimal.ONE) == 0) {
            return new Polynomial(BigDecimal.ZERO);
        } else {
            return new Polynomial(constants.log10(polynomial.getConstant()));
        }
    }

    /**
     * Raises a base to an exponent that may be complex: for z = a + bi with argument θ and
     * exponent x + yi the code computes |z|^x · e^(−yθ) · (cos φ + i sin φ) with φ = xθ + y·ln|z|.
     * |z|² is kept as cc, so ln|z| is half of ln(cc) and |z|^x is cc^(x/2). Requires resultFlag;
     * exponential and tenPower also use it for real bases with complex exponents.
     */
    public Polynomial complexRoot(Polynomial base, Polynomial exponent) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        Polynomial normalizedBase = normalize(base);

        BigDecimal a = realComponent(normalizedBase);
        BigDecimal b = imaginaryComponent(normalizedBase);
        PolarPair c = toPolar(base, AngleUnit.RAD);
        BigDecimal x = realComponent(exponent);
        BigDecimal y = imaginaryComponent(exponent);

        BigDecimal cc = constants.add(a.multiply(a), b.multiply(b));
        BigDecimal ang2 = constants.multiply(x, c.angle);
        BigDecimal lnMag = constants.naturalLog(cc);

        // Example: i^i has a = 0, b = 1, θ = π/2, x = 0 and y = 1, so φ = 0, the magnitude is 1
        // and the factor is e^(−π/2), giving about 0.2079.
        BigDecimal ang3 = constants.add(ang2, CalcEngine.HALF.multiply(constants.multiply(y, lnMag)));
        BigDecimal magnitude = constants.power(cc, x.divide(CalcEngine.TWO));
        BigDecimal ang4 = constants.power(CalcEngine.EULER, constants.multiply(y.negate(), c.angle));

        Polynomial d = new Polynomial(constants.cos(ang3, AngleUnit.RAD));
        Polynomial e = new Polynomial(constants.sin(ang3, AngleUnit.RAD));
        Polynomial result = multiply(multiply(add(d, multiply(e, imaginaryUnit())), new Polynomial(magnitude)), new Polynomial(ang4));

        return result;
    }

    /**
     * Complex logarithm ln z = ln|z| + iθ from the radian polar form, passed real part first to
     * the two-argument constructor; requires resultFlag.
     */
    private Polynomial polarToComplex(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        PolarPair key = toPolar(polynomial, AngleUnit.RAD);
        return new Polynomial(constants.naturalLog(key.magnitude), key.angle);
    }

    /**
     * De Moivre power of a value to a real exponent: |z|^n · (cos nθ + i sin nθ), with nθ reduced
     * modulo 2π before the trig calls. Example: (−4)^0.5 has |z| = 4 and θ = π, giving 2·(cos π/2
     * + i sin π/2), about 2i. Requires resultFlag.
     */
    public Polynomial complexPower(Polynomial polynomial, BigDecimal exponent) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        PolarPair key = toPolar(polynomial, AngleUnit.RAD);

        Polynomial lh = power(new Polynomial(key.magnitude), new Polynomial(exponent));
        Polynomial rh = modulo(multiply(new Polynomial(key.angle), new Polynomial(exponent)), new Polynomial(CalcEngine.TWO_PI));

        Polynomial r = multiply(lh, cos(rh, AngleUnit.RAD));
        Polynomial i = multiply(multiply(lh, sin(rh, AngleUnit.RAD)), imaginaryUnit());

        return add(r, i);
    }

    /**
     * Converts an angle between units. Outside exactMode exact forms are kept: a lone kπ term in
     * radians drops π and is multiplied by 180 or 200, while plain degree or grad values are
     * divided and multiplied by exact constants, e.g. 90 degrees gives 90/180 · π = π/2 and 50
     * grad gives 50/100 · 90 = 45 degrees. Anything else, and every exactMode conversion, is
     * normalized and converted by CalcEngine.convertAngle. Input for which allNegativeTerms()
     * holds is rejected.
     */
    public Polynomial convertAngle(Polynomial polynomial, AngleUnit fromUnit, AngleUnit toUnit) {
        if (polynomial.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        if (fromUnit != toUnit) {
            if (!exactMode) {
                if (fromUnit == AngleUnit.RAD) {
                    // Clearing the variable on the new polynomial turns kπ into k, so π/3 radians
                    // becomes 1/3 · 180 = 60 degrees.
                    if (!polynomial.isNumeric() && polynomial.getTerms().size() == 1 && polynomial.getTerms().get(0).variable == Operator.PI && polynomial.getTerms().get(0).radicand == null) {

                        polynomial = new Polynomial(polynomial);
                        polynomial.getTerms().get(0).variable = Operator.EMPTY;
                        if (toUnit == AngleUnit.DEG) {
                            return multiply(polynomial, new Polynomial(CalcEngine.ONE_EIGHTY));
                        } else {
                            return multiply(polynomial, new Polynomial(CalcEngine.TWO_HUNDRED));
                        }
                    }
                } else if (fromUnit == AngleUnit.DEG) {
                    if (polynomial.isNumeric() || polynomial.getTerms().size() == 1 && polynomial.getTerms().get(0).variable == Operator.EMPTY && polynomial.getTerms().get(0).radicand == null) {
                        if (toUnit == AngleUnit.RAD) {
                            return multiply(divide(polynomial, new Polynomial(CalcEngine.ONE_EIGHTY)), new Polynomial(Operator.PI));
                        } else {
                            return multiply(divide(polynomial, new Polynomial(CalcEngine.NINETY)), new Polynomial(CalcEngine.HUNDRED));
                        }
                    }
                } else {
                    // Grad input uses exact constants as well: dividing by 100 and multiplying by
                    // 90 gives 10 grad as exactly 9 degrees.
                    if (polynomial.isNumeric() || polynomial.getTerms().size() == 1 && polynomial.getTerms().get(0).variable == Operator.EMPTY && polynomial.getTerms().get(0).radicand == null) {
                        if (toUnit == AngleUnit.RAD) {
                            return multiply(divide(polynomial, new Polynomial(CalcEngine.TWO_HUNDRED)), new Polynomial(Operator.PI));
                        } else {
                            return multiply(divide(polynomial, new Polynomial(CalcEngine.HUNDRED)), new Polynomial(CalcEngine.NINETY));
                        }
                    }
                }
            }
            polynomial = normalize(polynomial);
            polynomial = new Polynomial(constants.convertAngle(polynomial.getConstant(), fromUnit, toUnit));
        }
        return polynomial;
    }

    /**
     * Compares a number, or a single term's coefficient over its divisor, with threshold; the
     * term's variable is not looked at, so 7π/6 is compared as 7/6, which lets the radian branches
     * use thresholds counted in units of π. Precondition: one term and no radicand.
     */
    private boolean isGreaterThan(Polynomial polynomial, BigDecimal threshold) {
        if (polynomial.isNumeric()) {
            return polynomial.getConstant().compareTo(threshold) == 1;
        } else {
            Preconditions.check(polynomial.getTerms().size() == 1);
            Preconditions.check(polynomial.getTerms().get(0).radicand == null);

            Polynomial.Term term = polynomial.getTerms().get(0);
            BigDecimal divisor = term.divisor != null ? term.divisor : BigDecimal.ONE;
            return term.coefficient.divide(divisor, constants.precisionContext).compareTo(threshold) == 1;
        }
    }

    /**
     * True when the normalized constant is at least bound; asin, acos and atan call it with 0 to
     * choose the mirrored lookup for negative arguments.
     */
    private boolean isAtLeast(Polynomial value, BigDecimal bound) {
        value = normalize(value);
        return value.getConstant().compareTo(bound) >= 0;
    }

    /**
     * Reduces an angle into [0, modulus): a number uses BigDecimal.remainder and adds modulus to a
     * negative result, so −30 with modulus 360 gives 330. A single term c/d is reduced on its
     * coefficient modulo modulus·d, keeping divisor and variable, so 25π/6 with modulus 2 becomes
     * 25 mod 12 = 1, i.e. π/6. An ArithmeticException becomes PARAMETERS_OUT_OF_RANGE.
     */
    private Polynomial remainderBy(Polynomial value, BigDecimal modulus) {
        try {
            if (value.isNumeric()) {
                BigDecimal remainder = value.getConstant().remainder(modulus, constants.precisionContext);
                if (remainder.signum() == -1) {
                    remainder = remainder.add(modulus, constants.precisionContext);
                }
                return new Polynomial(remainder);

            } else {
                Preconditions.check(value.getTerms().size() == 1);
                Preconditions.check(value.getTerms().get(0).radicand == null);

                Polynomial.Term term = value.getTerms().get(0);
                BigDecimal divisor = term.divisor != null ? term.divisor : BigDecimal.ONE;
                BigDecimal remainder = term.coefficient.remainder(modulus.multiply(divisor));
                if (remainder.signum() == -1) {
                    remainder = remainder.add(modulus.multiply(divisor), constants.precisionContext);
                }

                term = new Polynomial.Term(term);
                term.coefficient = remainder;
                return new Polynomial(new Polynomial.Term[]{term});
            }

        } catch (ArithmeticException err) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }
    }

    /**
     * sin(a + bi) = sin a·cosh b + i·cos a·sinh b, with a and b read by realComponent and
     * imaginaryComponent; requires resultFlag.
     */
    private Polynomial complexSin(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        BigDecimal a = realComponent(polynomial);
        BigDecimal b = imaginaryComponent(polynomial);

        BigDecimal real = constants.multiply(constants.sin(a, AngleUnit.RAD), constants.cosh(b));
        BigDecimal imaginary = constants.multiply(constants.cos(a, AngleUnit.RAD), constants.sinh(b));

        return new Polynomial(real, imaginary);
    }

    /**
     * Sine with exact lookup. Input for which allNegativeTerms() holds goes to complexSin. Outside
     * exactMode a number or a single non-radical term is folded into the first quadrant using
     * sin(x) = −sin(x − half cycle) and sin(x) = sin(half cycle − x); if the folded angle equals a
     * table entry with a stored sine, that exact value is returned, negated when needed, e.g. 210
     * degrees folds to 30 with a flip, giving −1/2. Every other case, including rows without a
     * sine, falls through to CalcEngine.sin on the normalized value.
     */
    public Polynomial sin(Polynomial polynomial, AngleUnit angleUnit) {
        if (polynomial.allNegativeTerms()) {
            polynomial = normalize(polynomial);
            return complexSin(polynomial);
        }

        if (!exactMode) {
            if (polynomial.isNumeric() || polynomial.getTerms().size() == 1 && polynomial.getTerms().get(0).radicand == null) {
                Polynomial reduced = polynomial;

                if (!polynomial.isNumeric()) {
                    // simplify reduces a symbolic angle, such as 2π/4 to π/2, so it can match a
                    // table row.
                    reduced = simplify(polynomial);
                }

                boolean negated = false;

                // Degrees and grads use that unit's cycle constants; only numbers or terms without
                // a π variable are looked up here, matching the table's degree and grad columns,
                // which carry no π.
                if (angleUnit == AngleUnit.DEG || angleUnit == AngleUnit.GRAD) {
                    if (reduced.isNumeric() || reduced.getTerms().get(0).variable == Operator.EMPTY) {
                        Operator baseUnit = Operator.EMPTY;

                        BigDecimal quadrant;
                        BigDecimal halfCycle;
                        BigDecimal fullCycle;

                        if (angleUnit == AngleUnit.DEG) {
                            fullCycle = CalcEngine.THREE_SIXTY;
                            halfCycle = CalcEngine.ONE_EIGHTY;
                            quadrant = CalcEngine.NINETY;
                        } else {
                            quadrant = CalcEngine.HUNDRED;
                            halfCycle = CalcEngine.TWO_HUNDRED;
                            fullCycle = CalcEngine.FOUR_HUNDRED;
                        }

                        // The remainder falls in [0, fullCycle), so after the two folds below the
                        // angle lies in [0, quadrant].
                        Polynomial realUnits = remainderBy(reduced, fullCycle);

                        // baseUnit is EMPTY, so the offset is just the number halfCycle: 210 − 180
                        // = 30 with the sign flipped.
                        if (isGreaterThan(realUnits, halfCycle)) {
                            Polynomial offset = multiply(new Polynomial(halfCycle), new Polynomial(baseUnit));
                            realUnits = subtract(realUnits, new Polynomial(offset));
                            negated = !negated;
                        }
                        // Reflects into the first quadrant: 150 becomes 180 − 150 = 30 with the
                        // sine unchanged.
                        if (isGreaterThan(realUnits, quadrant)) {
                            realUnits = subtract(multiply(new Polynomial(quadrant.multiply(CalcEngine.TWO)), new Polynomial(baseUnit)), realUnits);
                        }

                        // Linear search over the table in the requested unit; the first row whose
                        // angle equals the folded value decides, and a null sine there ends the
                        // search so the numeric path is used.
                        for (ResultRow row : table) {
                            Polynomial pointOfInterest = angleUnit == AngleUnit.DEG ? row.degrees : (angleUnit == AngleUnit.RAD ? row.radians : row.gradians);

                            if (pointOfInterest.equals(realUnits)) {
                                Polynomial sinxm = row.sinValue;
                                if (sinxm == null) {
                                    break;
                                } else {
                                    return negated ? negateTerms(sinxm) : sinxm;
                                }
                            }
                        }
                    }
                } else if (angleUnit == AngleUnit.RAD) {
                    // In radians only multiples of π are looked up; the cycle constants are
                    // counted in units of π (one half, one, two), which works because
                    // isGreaterThan and remainderBy do not look at the π variable.
                    if (!reduced.isNumeric() && reduced.getTerms().get(0).variable == Operator.PI) {
                        Operator pi;

                        BigDecimal quadrantSize;
                        BigDecimal halfCycle;
                        BigDecimal fullCycle;

                        quadrantSize = CalcEngine.HALF;
                        halfCycle = BigDecimal.ONE;
                        fullCycle = CalcEngine.TWO;
                        pi = Operator.PI;

                        // Example: 7π/6 stays 7π/6 after the remainder, exceeds one half turn so π
                        // is subtracted, giving π/6 with the sign flipped, and the table yields
                        // −1/2.
                        Polynomial r = remainderBy(reduced, fullCycle);

                        if (isGreaterThan(r, halfCycle)) {
                            Polynomial offset = multiply(new Polynomial(halfCycle), new Polynomial(pi));
                            r = subtract(r, new Polynomial(offset));
                            negated = !negated;
                        }
                        if (isGreaterThan(r, quadrantSize)) {
                            r = subtract(multiply(new Polynomial(quadrantSize.multiply(CalcEngine.TWO)), new Polynomial(pi)), r);
                        }

                        for (ResultRow row : table) {
                            Polynomial pointOfInterest = angleUnit == AngleUnit.DEG ? row.degrees : (angleUnit == AngleUnit.RAD ? row.radians : row.gradians);

                            if (pointOfInterest.equals(r)) {
                                Polynomial sinxm = row.sinValue;
                                if (sinxm == null) {
                                    break;
                                } else {
                                    return negated ? negateTerms(sinxm) : sinxm;
                                }
                            }
                        }
                    }
                }
            }
        }

        polynomial = normalize(polynomial);
        return new Polynomial(constants.sin(polynomial.getConstant(), angleUnit));
    }

    /**
     * cos(a + bi) = cos a·cosh b − i·sin a·sinh b; requires resultFlag.
     */
    private Polynomial complexCos(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        BigDecimal a = realComponent(polynomial);
        BigDecimal b = imaginaryComponent(polynomial);

        BigDecimal real = constants.multiply(constants.cos(a, AngleUnit.RAD), constants.cosh(b));
        BigDecimal imaginary = constants.multiply(constants.sin(a, AngleUnit.RAD), constants.sinh(b));
        imaginary = imaginary.negate();

        return new Polynomial(real, imaginary);
    }

    /**
     * Cosine with the same exact lookup as sin but cosine symmetries: angles past the half cycle
     * are mirrored to full cycle − x with no sign change, and angles past the quadrant are
     * reflected to half cycle − x with the sign flipped. Example: 240 degrees becomes 120, then 60
     * with a flip, giving −1/2. Unmatched angles and rows without a cosine fall back to
     * CalcEngine.cos.
     */
    public Polynomial cos(Polynomial polynomial, AngleUnit angleUnit) {
        if (polynomial.allNegativeTerms()) {
            polynomial = normalize(polynomial);
            return complexCos(polynomial);
        }

        if (!exactMode) {
            if (polynomial.isNumeric() || polynomial.getTerms().size() == 1 && polynomial.getTerms().get(0).radicand == null) {
                Polynomial reduced = polynomial;

                if (!polynomial.isNumeric()) {
                    reduced = simplify(polynomial);
                }

                boolean negated = false;

                if (angleUnit == AngleUnit.DEG || angleUnit == AngleUnit.GRAD) {
                    if (reduced.isNumeric() || reduced.getTerms().get(0).variable == Operator.EMPTY) {

                        Operator pi;

                        BigDecimal quadrant;
                        BigDecimal halfCycle;
                        BigDecimal fullCycle;

                        if (angleUnit == AngleUnit.DEG) {
                            quadrant = CalcEngine.NINETY;
                            halfCycle = CalcEngine.ONE_EIGHTY;
                            fullCycle = CalcEngine.THREE_SIXTY;
                            pi = Operator.EMPTY;
                        } else {
                            quadrant = CalcEngine.HUNDRED;
                            halfCycle = CalcEngine.TWO_HUNDRED;
                            fullCycle = CalcEngine.FOUR_HUNDRED;
                            pi = Operator.EMPTY;
                        }

                        Polynomial r = remainderBy(reduced, fullCycle);

                        // Mirror about the full cycle: cos(360 − x) = cos x, so the sign stays.
                        if (isGreaterThan(r, halfCycle)) {
                            r = subtract(multiply(new Polynomial(halfCycle.multiply(CalcEngine.TWO)), new Polynomial(pi)), r);
                        }
                        // cos(180 − x) = −cos x, hence the flip.
                        if (isGreaterThan(r, quadrant)) {
                            r = subtract(multiply(new Polynomial(quadrant.multiply(CalcEngine.TWO)), new Polynomial(pi)), r);
                            negated = !negated;
                        }

                        for (ResultRow row : table) {
                            Polynomial x2 = angleUnit == AngleUnit.DEG ? row.degrees : (angleUnit == AngleUnit.RAD ? row.radians : row.gradians);

                            if (x2.equals(r)) {
                                Polynomial cosxm = row.cosValue;
                                if (cosxm == null) {
                                    break;
                                } else {
                                    return negated ? negateTerms(cosxm) : cosxm;
                                }
                            }
                        }
                    }
                } else if (angleUnit == AngleUnit.RAD) {
                    if (!reduced.isNumeric() && reduced.getTerms().get(0).variable == Operator.PI) {

                        Operator pi;

                        BigDecimal quadrantSize;
                        BigDecimal halfCycle;
                        BigDecimal fullCycle;

                        quadrantSize = CalcEngine.HALF;
                        halfCycle = BigDecimal.ONE;
                        fullCycle = CalcEngine.TWO;
                        pi = Operator.PI;

                        Polynomial r = remainderBy(reduced, fullCycle);

                        if (isGreaterThan(r, halfCycle)) {
                            r = subtract(multiply(new Polynomial(halfCycle.multiply(CalcEngine.TWO)), new Polynomial(pi)), r);
                        }
                        if (isGreaterThan(r, quadrantSize)) {
                            r = subtract(multiply(new Polynomial(quadrantSize.multiply(CalcEngine.TWO)), new Polynomial(pi)), r);
                            negated = !negated;
                        }

                        for (ResultRow row : table) {
                            Polynomial x2 = angleUnit == AngleUnit.DEG ? row.degrees : (angleUnit == AngleUnit.RAD ? row.radians : row.gradians);

                            if (x2.equals(r)) {
                                Polynomial cosxm = row.cosValue;
                                if (cosxm == null) {
                                    break;
                                } else {
                                    return negated ? negateTerms(cosxm) : cosxm;
                                }
                            }
                        }
                    }
                }
            }
        }

        polynomial = normalize(polynomial);
        return new Polynomial(constants.cos(polynomial.getConstant(), angleUnit));
    }

    /**
     * tan z = sin z / cos z through the complex helpers; requires resultFlag.
     */
    private Polynomial complexTan(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        Polynomial t = divide(complexSin(polynomial), complexCos(polynomial));
        return t;
    }

    /**
     * Tangent with exact lookup. The period is a half cycle, so the angle is reduced modulo 180
     * degrees, 200 grad or π, and values past the quadrant are reflected with a sign flip, e.g.
     * 135 degrees becomes 45 with a flip, giving −1. Rows without a tangent, such as 90 degrees,
     * fall back to CalcEngine.tan.
     */
    public Polynomial tan(Polynomial polynomial, AngleUnit angleUnit) {
        if (polynomial.allNegativeTerms()) {
            polynomial = normalize(polynomial);
            return complexTan(polynomial);
        }

        if (!exactMode) {
            if (polynomial.isNumeric() || polynomial.getTerms().size() == 1 && polynomial.getTerms().get(0).radicand == null) {
                Polynomial reduced = polynomial;

                if (!polynomial.isNumeric()) {
                    reduced = simplify(polynomial);
                }

                boolean negated = false;

                if (angleUnit == AngleUnit.DEG || angleUnit == AngleUnit.GRAD) {
                    if (reduced.isNumeric() || reduced.getTerms().get(0).variable == Operator.EMPTY) {

                        Operator pi;

                        BigDecimal one;
                        BigDecimal two;

                        if (angleUnit == AngleUnit.DEG) {
                            one = CalcEngine.NINETY;
                            two = CalcEngine.ONE_EIGHTY;
                            pi = Operator.EMPTY;
                        } else {
                            one = CalcEngine.HUNDRED;
                            two = CalcEngine.TWO_HUNDRED;
                            pi = Operator.EMPTY;
                        }

                        // Reducing modulo the half cycle is enough because tan(x + 180) = tan x.
                        Polynomial r = remainderBy(reduced, two);

                        if (isGreaterThan(r, one)) {
                            r = subtract(multiply(new Polynomial(one.multiply(CalcEngine.TWO)), new Polynomial(pi)), r);
                            negated = !negated;
                        }

                        for (ResultRow row : table) {
                            Polynomial x2 = angleUnit == AngleUnit.DEG ? row.degrees : (angleUnit == AngleUnit.RAD ? row.radians : row.gradians);

                            if (x2.equals(r)) {
                                Polynomial tgxm = row.tanValue;
                                if (tgxm == null) {
                                    break;
                                } else {
                                    return negated ? negateTerms(tgxm) : tgxm;
                                }
                            }
                        }
                    }
                } else if (angleUnit == AngleUnit.RAD) {
                    if (!reduced.isNumeric() && reduced.getTerms().get(0).variable == Operator.PI) {

                        Operator pi;

                        BigDecimal one;
                        BigDecimal two;

                        one = CalcEngine.HALF;
                        two = BigDecimal.ONE;
                        pi = Operator.PI;

                        Polynomial r = remainderBy(reduced, two);

                        if (isGreaterThan(r, one)) {
                            r = subtract(multiply(new Polynomial(one.multiply(CalcEngine.TWO)), new Polynomial(pi)), r);
                            negated = !negated;
                        }

                        for (ResultRow row : table) {
                            Polynomial x2 = angleUnit == AngleUnit.DEG ? row.degrees : (angleUnit == AngleUnit.RAD ? row.radians : row.gradians);

                            if (x2.equals(r)) {
                                Polynomial tgxm = row.tanValue;
                                if (tgxm == null) {
                                    break;
                                } else {
                                    return negated ? negateTerms(tgxm) : tgxm;
                                }
                            }
                        }
                    }
                }
            }
        }

        polynomial = normalize(polynomial);
        return new Polynomial(constants.tan(polynomial.getConstant(), angleUnit));
    }

    /**
     * asin z = −i·ln(iz + √(1 − z²)), written here as (1/i)·ln(...); requires resultFlag.
     */
    private Polynomial complexAsin(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        Polynomial a = add(multiply(imaginaryUnit(), polynomial), rootByConstant(subtract(new Polynomial(BigDecimal.ONE), powerByConstant(polynomial, CalcEngine.TWO)), CalcEngine.TWO));
        Polynomial b = naturalLog(a);
        Polynomial c = multiply(divide(new Polynomial(BigDecimal.ONE), imaginaryUnit()), b);

        return c;
    }

    /**
     * Inverse sine. Outside exactMode the argument is matched against the table's sine column,
     * using asin(−x) = −asin(x) for negative arguments, and the angle is returned in the requested
     * unit, so −1/2 in degrees gives −30. Otherwise CalcEngine.asin computes it, and an argument
     * it rejects with PARAMETERS_OUT_OF_RANGE is retried through complexAsin, which needs
     * resultFlag.
     */
    public Polynomial asin(Polynomial polynomial, AngleUnit angleUnit) {
        if (polynomial.allNegativeTerms()) {
            polynomial = normalize(polynomial);
            return complexAsin(polynomial);
        }

        if (!exactMode) {

            boolean negated = false;
            Polynomial lookup = polynomial;

            if (!isAtLeast(polynomial, BigDecimal.ZERO)) {
                lookup = negateTerms(polynomial);
                negated = true;
            }

            // The first row whose sine equals the lookup value wins; rows without a stored sine
            // are skipped rather than ending the search.
            for (ResultRow row : table) {
                Polynomial sinxm = row.sinValue;

                if (sinxm == null) {
                    continue;
                }

                if (sinxm.equals(lookup)) {
                    Polynomial x2 = angleUnit == AngleUnit.DEG ? row.degrees : (angleUnit == AngleUnit.RAD ? row.radians : row.gradians);

                    return negated ? negateTerms(x2) : x2;
                }
            }
        }

        polynomial = normalize(polynomial);

        try {
            return new Polynomial(constants.asin(polynomial.getConstant(), angleUnit));
        } catch (CalcException err) {
            if (err.getError() == ErrorCode.PARAMETERS_OUT_OF_RANGE) {
                return complexAsin(polynomial);
            } else {
                throw err;
            }
        }
    }

    /**
     * acos z = −i·ln(z + i·√(1 − z²)); requires resultFlag.
     */
    private Polynomial complexAcos(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        Polynomial a = add(polynomial, multiply(imaginaryUnit(), rootByConstant(subtract(new Polynomial(BigDecimal.ONE), powerByConstant(polynomial, CalcEngine.TWO)), CalcEngine.TWO)));
        Polynomial b = naturalLog(a);
        Polynomial c = multiply(divide(new Polynomial(BigDecimal.ONE), imaginaryUnit()), b);

        return c;
    }

    /**
     * Inverse cosine by table lookup on the cosine column, then numeric CalcEngine.acos with the
     * same complex retry as asin.
     */
    public Polynomial acos(Polynomial polynomial, AngleUnit angleUnit) {
        if (polynomial.allNegativeTerms()) {
            polynomial =  normalize(polynomial);
            return complexAcos(polynomial);
        }

        if (!exactMode) {

            boolean negated = false;
            Polynomial lookup = polynomial;

            if (!isAtLeast(polynomial, BigDecimal.ZERO)) {
                lookup = negateTerms(polynomial);
                negated = true;
            }

            for (ResultRow row : table) {
                Polynomial cosxm = row.cosValue;
                if (cosxm == null) {
                    continue;
                }

                if (cosxm.equals(lookup)) {
                    Polynomial x2 = angleUnit == AngleUnit.DEG ? row.degrees : (angleUnit == AngleUnit.RAD ? row.radians : row.gradians);

                    // acos(−x) = half turn − acos(x): 180 degrees, π or 200 grad minus the matched
                    // angle, so acos(−1/2) in degrees gives 180 − 60 = 120, and in radians the π
                    // variable makes it π − π/3 = 2π/3.
                    if (negated) {
                        Operator pi;
                        BigDecimal median;

                        if (angleUnit == AngleUnit.DEG) {
                            median = CalcEngine.NINETY;
                            pi = Operator.EMPTY;
                        } else if (angleUnit == AngleUnit.RAD) {
                            median = CalcEngine.HALF;
                            pi = Operator.PI;
                        } else {
                            median = CalcEngine.HUNDRED;
                            pi = Operator.EMPTY;
                        }

                        Polynomial a = multiply(new Polynomial(median.multiply(CalcEngine.TWO)), new Polynomial(pi));
                        x2 = subtract(a, x2);
                    }
                    return x2;
                }
            }
        }

        polynomial = normalize(polynomial);
        try {
            return new Polynomial(constants.acos(polynomial.getConstant(), angleUnit));
        } catch (CalcException err) {
            if (err.getError() == ErrorCode.PARAMETERS_OUT_OF_RANGE) {
                return complexAcos(polynomial);
            } else {
                throw err;
            }
        }
    }

    /**
     * atan z = (1/(2i))·ln((i − z)/(i + z)); requires resultFlag.
     */
    private Polynomial complexAtan(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        Polynomial a = naturalLog(divide(subtract(imaginaryUnit(), polynomial), add(imaginaryUnit(), polynomial)));
        return multiply(divide(new Polynomial(BigDecimal.ONE), multiply(new Polynomial(CalcEngine.TWO), imaginaryUnit())), a);
    }

    /**
     * Inverse tangent by table lookup on the tangent column with atan(−x) = −atan(x), so −1 in
     * radians gives −π/4; otherwise CalcEngine.atan on the normalized value, with no complex
     * retry.
     */
    public Polynomial atan(Polynomial polynomial, AngleUnit angleUnit) {
        if (polynomial.allNegativeTerms()) {
            polynomial = normalize(polynomial);
            return complexAtan(polynomial);
        }

        if (!exactMode) {

            boolean negated = false;
            Polynomial lookup = polynomial;

            if (!isAtLeast(polynomial, BigDecimal.ZERO)) {
                lookup = negateTerms(polynomial);
                negated = true;
            }

            for (ResultRow row : table) {
                Polynomial tgxm = row.tanValue;
                if (tgxm == null) {
                    continue;
                }

                if (tgxm.equals(lookup)) {
                    Polynomial x2 = angleUnit == AngleUnit.DEG ? row.degrees : (angleUnit == AngleUnit.RAD ? row.radians : row.gradians);
                    return negated ? negateTerms(x2) : x2;
                }
            }
        }

        polynomial = normalize(polynomial);
        return new Polynomial(constants.atan(polynomial.getConstant(), angleUnit));
    }

    /**
     * sinh(a + bi) = sinh a·cos b + i·cosh a·sin b; requires resultFlag.
     */
    private Polynomial complexSinh(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        BigDecimal a = realComponent(polynomial);
        BigDecimal b = imaginaryComponent(polynomial);

        BigDecimal real = constants.multiply(constants.sinh(a), constants.cos(b, AngleUnit.RAD));
        BigDecimal imaginary = constants.multiply(constants.cosh(a), constants.sin(b, AngleUnit.RAD));

        return new Polynomial(real, imaginary);
    }

    /**
     * Hyperbolic sine: normalized first, then input for which allNegativeTerms() holds goes to
     * complexSinh and the rest to CalcEngine.sinh; no exact form is tried.
     */
    public Polynomial sinh(Polynomial polynomial) {
        polynomial = normalize(polynomial);

        if (polynomial.allNegativeTerms()) {
            return complexSinh(polynomial);
        }

        BigDecimal sh = constants.sinh(polynomial.getConstant());
        return new Polynomial(sh);
    }

    /**
     * cosh(a + bi) = cosh a·cos b + i·sinh a·sin b; requires resultFlag.
     */
    private Polynomial complexCosh(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        BigDecimal a = realComponent(polynomial);
        BigDecimal b = imaginaryComponent(polynomial);

        BigDecimal real = constants.multiply(constants.cosh(a), constants.cos(b, AngleUnit.RAD));
        BigDecimal imaginary = constants.multiply(constants.sinh(a), constants.sin(b, AngleUnit.RAD));

        return new Polynomial(real, imaginary);
    }

    /**
     * Hyperbolic cosine, through CalcEngine.cosh for real input and complexCosh otherwise.
     */
    public Polynomial cosh(Polynomial polynomial) {
        polynomial = normalize(polynomial);

        if (polynomial.allNegativeTerms()) {
            return complexCosh(polynomial);
        }

        BigDecimal ch = constants.cosh(polynomial.getConstant());
        return new Polynomial(ch);
    }

    /**
     * tanh z = sinh z / cosh z through the complex helpers; requires resultFlag.
     */
    private Polynomial complexTanh(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        Polynomial t = divide(complexSinh(polynomial), complexCosh(polynomial));
        return t;
    }

    /**
     * Hyperbolic tangent, through CalcEngine.tanh for real input and complexTanh otherwise.
     */
    public Polynomial tanh(Polynomial polynomial) {
        polynomial = normalize(polynomial);

        if (polynomial.allNegativeTerms()) {
            return complexTanh(polynomial);
        }

        BigDecimal th = constants.tanh(polynomial.getConstant());
        return new Polynomial(th);
    }

    /**
     * asinh z = ln(z + √(z² + 1)) evaluated with the polynomial operations; requires resultFlag.
     */
    private Polynomial complexAsinh(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        Polynomial a = add(polynomial, rootByConstant(add(powerByConstant(polynomial, CalcEngine.TWO), new Polynomial(BigDecimal.ONE)), CalcEngine.TWO));
        Polynomial b = naturalLog(a);

        return b;
    }

    /**
     * Inverse hyperbolic sine; real input goes to CalcEngine.asinh.
     */
    public Polynomial asinh(Polynomial polynomial) {
        polynomial = normalize(polynomial);

        if (polynomial.allNegativeTerms()) {
            return complexAsinh(polynomial);
        }

        BigDecimal ash = constants.asinh(polynomial.getConstant());
        return new Polynomial(ash);
    }

    /**
     * acosh z = ln(z + √(z² − 1)); requires resultFlag.
     */
    private Polynomial complexAcosh(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        Polynomial a = add(polynomial, rootByConstant(subtract(powerByConstant(polynomial, CalcEngine.TWO), new Polynomial(BigDecimal.ONE)), CalcEngine.TWO));
        Polynomial b = naturalLog(a);

        return b;
    }

    /**
     * Inverse hyperbolic cosine; real input, including values below 1, goes to CalcEngine.acosh
     * rather than to the complex formula.
     */
    public Polynomial acosh(Polynomial polynomial) {
        polynomial = normalize(polynomial);

        if (polynomial.allNegativeTerms()) {
            return complexAcosh(polynomial);
        }

        BigDecimal ach = constants.acosh(polynomial.getConstant());
        return new Polynomial(ach);
    }

    /**
     * atanh z = ½·ln((1 + z)/(1 − z)); requires resultFlag.
     */
    private Polynomial complexAtanh(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        Polynomial b = divide(add(new Polynomial(BigDecimal.ONE), polynomial), subtract(new Polynomial(BigDecimal.ONE), polynomial));
        Polynomial c = naturalLog(b);
        Polynomial d = multiply(new Polynomial(CalcEngine.HALF), c);

        return d;
    }

    /**
     * Inverse hyperbolic tangent; real input goes to CalcEngine.atanh.
     */
    public Polynomial atanh(Polynomial polynomial) {
        polynomial = normalize(polynomial);

        if (polynomial.allNegativeTerms()) {
            return complexAtanh(polynomial);
        }

        BigDecimal ath = constants.atanh(polynomial.getConstant());
        return new Polynomial(ath);
    }

    /**
     * The imaginary unit as a single term with coefficient 1 and radicand −1, i.e. √−1; without
     * resultFlag it raises INVALID_OPERATION.
     */
    public Polynomial imaginaryUnit() {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }

        Polynomial.Term term = new Polynomial.Term(BigDecimal.ONE, Operator.EMPTY, CalcEngine.MINUS_ONE, null);
        Polynomial polynomial = new Polynomial(false);
        polynomial.addTerm(term);

        return polynomial;
    }

    /**
     * Real part as read by the complex helpers: the coefficient of the first term without a
     * radicand, 0 if there is none, or the constant itself for a number. It reads one term only,
     * and the helpers call it on normalized values, where 3 + 4i gives 3.
     */
    private BigDecimal realComponent(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }

        if (!polynomial.isNumeric()) {
            for (Polynomial.Term term : polynomial.getTerms()) {
                if (term.radicand != null) {
                    continue;
                }

                return term.coefficient;
            }
            return BigDecimal.ZERO;
        } else {
            return polynomial.getConstant();
        }
    }

    /**
     * Imaginary coefficient: the coefficient of the first term that has a radicand, or 0; the
     * radicand's value is not read, so a normalized 3 + 4i gives 4.
     */
    private BigDecimal imaginaryComponent(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }

        if (!polynomial.isNumeric()) {
            for (Polynomial.Term term : polynomial.getTerms()) {
                if (term.radicand == null) {
                    continue;
                }

                return term.coefficient;
            }
            return BigDecimal.ZERO;
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Converts a value to magnitude and angle in the given unit. Numbers get angle 0, or a half
     * turn when negative; values with a zero real part get plus or minus a quarter turn. Otherwise
     * the magnitude is √(re² + im²) and the angle is atan(im/re), corrected below when re is
     * negative. Example: −1 + i gives atan(−1) = −45 degrees, moved to 135, with magnitude √2.
     * Requires resultFlag.
     */
    public PolarPair toPolar(Polynomial polynomial, AngleUnit angleUnit) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }

        PolarPair key = new PolarPair();

        Polynomial normalized = normalize(polynomial);

        if (normalized.isNumeric()) {
            key.magnitude = normalized.getConstant().abs();
            if (normalized.getConstant().signum() == -1) {
                key.angle = angleUnit == AngleUnit.DEG ? CalcEngine.ONE_EIGHTY : (angleUnit == AngleUnit.RAD ? CalcEngine.PI : CalcEngine.TWO_HUNDRED);
            } else {
                key.angle = BigDecimal.ZERO;
            }
        } else {
            BigDecimal real = realComponent(normalized);
            BigDecimal imaginary = imaginaryComponent(normalized);

            if (constants.isZero(real)) {
                key.magnitude = imaginary.abs();

                switch (imaginary.signum()) {
                    case -1:
                        key.angle = angleUnit == AngleUnit.DEG ? CalcEngine.NINETY : (angleUnit == AngleUnit.RAD ? CalcEngine.HALF_PI : CalcEngine.HUNDRED);
                        key.angle = key.angle.negate();
                        break;

                    case 1:
                        key.angle = angleUnit == AngleUnit.DEG ? CalcEngine.NINETY : (angleUnit == AngleUnit.RAD ? CalcEngine.HALF_PI : CalcEngine.HUNDRED);
                        break;

                    default:
                        key.angle = BigDecimal.ZERO;
                        break;
                }
            } else {
                BigDecimal magnitude = constants.add(constants.power(real, CalcEngine.TWO), constants.power(imaginary, CalcEngine.TWO));
                magnitude = constants.root(magnitude, CalcEngine.TWO);
                key.magnitude = magnitude;

                BigDecimal divised = constants.divide(imaginary, real);
                key.angle = constants.atan(divised, angleUnit);

                // With a negative real part a negative atan result gets a half turn added and a
                // positive one subtracted, so the angle lands in the second or third quadrant; a
                // zero atan result is left as it is.
                if (real.signum() == -1) {
                    BigDecimal halfCycle =  angleUnit == AngleUnit.DEG ? CalcEngine.ONE_EIGHTY : (angleUnit == AngleUnit.RAD ? CalcEngine.PI : CalcEngine.TWO_HUNDRED);

                    if (key.angle.signum() == -1) {
                        key.angle = key.angle.add(halfCycle);
                    } else if (key.angle.signum() == 1) {
                        key.angle = key.angle.subtract(halfCycle);
                    }
                }
            }
        }
        return key;
    }

    /**
     * Rebuilds a value as magnitude·cos(angle) + i·magnitude·sin(angle), angle in the given unit;
     * magnitude 2 at 90 degrees gives about 0 + 2i.
     */
    public Polynomial fromPolar(PolarPair key, AngleUnit angleUnit) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }

        BigDecimal real = constants.multiply(key.magnitude, constants.cos(key.angle, angleUnit));
        BigDecimal imaginary = constants.multiply(key.magnitude, constants.sin(key.angle, angleUnit));
        return new Polynomial(real, imaginary);
    }

    /**
     * Builds a complex number from magnitude and angle operands; both must normalize to plain
     * numbers, otherwise PARAMETERS_OUT_OF_RANGE.
     */
    public Polynomial polar(Polynomial magnitude, Polynomial angle, AngleUnit angleUnit) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }

        magnitude = normalize(magnitude);
        if (!magnitude.isNumeric()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        angle = normalize(angle);
        if (!angle.isNumeric()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        PolarPair key = new PolarPair(magnitude.getConstant(), angle.getConstant());
        return fromPolar(key, angleUnit);
    }

    /**
     * Keeps the terms that do not report isNegative(), as new Term objects, so 2 + √3 + 5i gives 2
     * + √3; a result with no terms becomes 0, and numeric input is returned unchanged.
     */
    public Polynomial realPart(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }

        if (!polynomial.isNumeric()) {
            Polynomial c = new Polynomial(false);

            for (Polynomial.Term term : polynomial.getTerms()) {
                if (term.isNegative()) {
                    continue;
                }

                c.addTerm(new Polynomial.Term(term));
            }

            if (c.getTerms().size() == 0) {
                c = new Polynomial(BigDecimal.ZERO);
            }

            return c;
        } else {
            return polynomial;
        }
    }

    /**
     * Collects the terms reporting isNegative() and flips their radicand sign, so the imaginary
     * unit leaves the result: 5i with radicand −1 becomes 5·√1, and i√2 becomes √2. No such terms,
     * or numeric input, give 0.
     */
    public Polynomial imaginaryPart(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }

        Polynomial i;
        if (polynomial.isNumeric()) {
            i = new Polynomial(BigDecimal.ZERO);
        } else {
            i = new Polynomial(false);

            for (Polynomial.Term term : polynomial.getTerms()) {
                if (term.isNegative() == false) {
                    continue;
                }

                Polynomial.Term t = new Polynomial.Term(term);
                t.radicand = t.radicand.negate();
                i.addTerm(t);
            }

            if (i.getTerms().size() == 0) {
                i = new Polynomial(BigDecimal.ZERO);
            }
        }
        return i;
    }

    /**
     * Angle of a value in the given unit, taken from toPolar.
     */
    public Polynomial argument(Polynomial polynomial, AngleUnit angleUnit) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }

        PolarPair key = toPolar(polynomial, angleUnit);
        return new Polynomial(key.angle);
    }

    /**
     * Negates the coefficient of each term reporting isNegative(), so 3 + 4i becomes 3 − 4i;
     * numeric input is returned as is.
     */
    public Polynomial conjugate(Polynomial polynomial) {
        if (!this.getResultFlag()) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }

        if (!polynomial.isNumeric()) {
            Polynomial result = new Polynomial(false);
            for (Polynomial.Term term : polynomial.getTerms()) {
                term = new Polynomial.Term(term);
                if (term.isNegative()) {
                    term.coefficient = term.coefficient.negate();
                }
                result.addTerm(term);
            }
            polynomial = result;
        }

        return polynomial;
    }

    /**
     * Folds CalcEngine.gcd across at least two arguments after normalizing each one; any argument
     * for which allNegativeTerms() holds raises PARAMETERS_NOT_INTEGER. Example: 12, 18 and 8 give
     * gcd(12, 18) = 6, then gcd(6, 8) = 2.
     */
    public Polynomial gcd(List<Polynomial> args) {
        Preconditions.check(args.size() >= 2);

        Polynomial arg0 = args.get(0);
        if (arg0.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_NOT_INTEGER);
        }
        BigDecimal argN = normalize(arg0).getConstant();

        for (int i = 1; i < args.size(); i++) {
            Polynomial arg = args.get(i);
            if (arg.allNegativeTerms()) {
                throw new CalcException(ErrorCode.PARAMETERS_NOT_INTEGER);
            }

            BigDecimal arg2 = normalize(arg).getConstant();
            argN = constants.gcd(argN, arg2);
        }

        return new Polynomial(argN);
    }

    /**
     * Two-argument form used by the binary GCD operator.
     */
    public Polynomial gcdPair(Polynomial polynomial1, Polynomial polynomial2) {
        List<Polynomial> args = new ArrayList<>();
        args.add(polynomial1);
        args.add(polynomial2);

        return gcd(args);
    }

    /**
     * The same fold with CalcEngine.lcm, so 4, 6 and 10 give 12, then 60.
     */
    public Polynomial lcm(List<Polynomial> args) {
        Preconditions.check(args.size() >= 2);

        Polynomial arg0 = args.get(0);
        if (arg0.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_NOT_INTEGER);
        }
        BigDecimal argN = normalize(arg0).getConstant();

        for (int i = 1; i < args.size(); i++) {
            Polynomial arg = args.get(i);
            if (arg.allNegativeTerms()) {
                throw new CalcException(ErrorCode.PARAMETERS_NOT_INTEGER);
            }

            BigDecimal arg2 = normalize(arg).getConstant();
            argN = constants.lcm(argN, arg2);
        }

        return new Polynomial(argN);
    }

    /**
     * Two-argument form used by the binary LCM operator.
     */
    public Polynomial lcmPair(Polynomial polynomial1, Polynomial polynomial2) {
        List<Polynomial> args = new ArrayList<>();
        args.add(polynomial1);
        args.add(polynomial2);

        return lcm(args);
    }

    /**
     * Partial permutations of m and k from the normalized constants via CalcEngine.permutations;
     * arguments for which allNegativeTerms() holds raise PARAMETERS_NOT_INTEGER.
     */
    public Polynomial partialPermutation(Polynomial polynomial1, Polynomial polynomial2) {
        if (polynomial1.allNegativeTerms() || polynomial2.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_NOT_INTEGER);
        }

        polynomial1 = normalize(polynomial1);
        polynomial2 = normalize(polynomial2);

        BigDecimal m = polynomial1.getConstant();
        BigDecimal k = polynomial2.getConstant();

        return new Polynomial(constants.permutations(m, k));
    }

    /**
     * Combinations of m and k via CalcEngine.combinations, with the same checks as
     * partialPermutation.
     */
    public Polynomial combination(Polynomial polynomial1, Polynomial polynomial2) {
        if (polynomial1.allNegativeTerms() || polynomial2.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_NOT_INTEGER);
        }

        polynomial1 = normalize(polynomial1);
        polynomial2 = normalize(polynomial2);

        BigDecimal m = polynomial1.getConstant();
        BigDecimal k = polynomial2.getConstant();

        return new Polynomial(constants.combinations(m, k));
    }

    /**
     * The bitwise methods from here on reject operands for which allNegativeTerms() holds, reduce
     * each operand to a constant with normalize and delegate to CalcEngine, so the polynomial form
     * is only a wrapper.
     */
    public Polynomial bitwiseNot(Polynomial polynomial) {
        if (polynomial.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        polynomial = normalize(polynomial);

        BigDecimal x = polynomial.getConstant();

        BigDecimal y = constants.bitwiseNot(x);
        return new Polynomial(y);
    }

    /**
     * One entry point for AND, OR, XOR, NAND, NOR and XNOR; the operator is passed through to
     * CalcEngine.bitwise.
     */
    public Polynomial logicalOperation(Operator operator, Polynomial polynomial1, Polynomial polynomial2) {
        if (polynomial1.allNegativeTerms() || polynomial2.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        polynomial1 = normalize(polynomial1);
        polynomial2 = normalize(polynomial2);

        BigDecimal y = constants.bitwise(operator, polynomial1.getConstant(), polynomial2.getConstant());

        return new Polynomial(y);
    }

    /**
     * Shift by a computed amount: both value and bit count are normalized; the fixed-count
     * variants take nBits directly, and evaluateUnary calls them with 1.
     */
    public Polynomial shiftRightBy(Polynomial polynomial1, Polynomial polynomial2) {
        if (polynomial1.allNegativeTerms() || polynomial2.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        polynomial1 = normalize(polynomial1);
        polynomial2 = normalize(polynomial2);

        BigDecimal y = constants.shiftRight(polynomial1.getConstant(), polynomial2.getConstant());

        return new Polynomial(y);
    }

    public Polynomial shiftRight(Polynomial polynomial, BigDecimal nBits) {
        if (polynomial.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        polynomial = normalize(polynomial);

        BigDecimal y = constants.shiftRight(polynomial.getConstant(), nBits);

        return new Polynomial(y);
    }

    public Polynomial unsignedShiftRightBy(Polynomial polynomial1, Polynomial polynomial2) {
        if (polynomial1.allNegativeTerms() || polynomial2.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        polynomial1 = normalize(polynomial1);
        polynomial2 = normalize(polynomial2);

        return new Polynomial(constants.shiftRightSigned(polynomial1.getConstant(), polynomial2.getConstant()));
    }

    public Polynomial unsignedShiftRight(Polynomial p1, BigDecimal nBits) {
        if (p1.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        p1 = normalize(p1);

        BigDecimal r = constants.shiftRightSigned(p1.getConstant(), nBits);
        return new Polynomial(r);
    }

    /**
     * Left shift by a computed number of bits through CalcEngine.shiftLeft.
     */
    public Polynomial shiftLeftBy(Polynomial p1, Polynomial p2) {
        if (p1.allNegativeTerms() || p2.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        p1 = normalize(p1);
        p2 = normalize(p2);

        BigDecimal r1 = constants.shiftLeft(p1.getConstant(), p2.getConstant());
        return new Polynomial(r1);
    }

    public Polynomial shiftLeft(Polynomial p1, BigDecimal nBits) {
        if (p1.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        p1 = normalize(p1);

        BigDecimal r = constants.shiftLeft(p1.getConstant(), nBits);
        return new Polynomial(r);
    }

    /**
     * Rotations come, like the shifts, in a computed-count form and a fixed-count form that
     * evaluateUnary calls with one bit.
     */
    public Polynomial rotateRightBy(Polynomial p1, Polynomial p2) {
        if (p1.allNegativeTerms() || p2.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        p1 = normalize(p1);
        p2 = normalize(p2);

        BigDecimal r = constants.rotateRight(p1.getConstant(), p2.getConstant());
        return new Polynomial(r);
    }

    public Polynomial rotateRight(Polynomial p1, BigDecimal nBits) {
        if (p1.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        p1 = normalize(p1);

        BigDecimal r = constants.rotateRight(p1.getConstant(), nBits);
        return new Polynomial(r);
    }

    public Polynomial rotateLeftBy(Polynomial p1, Polynomial p2) {
        if (p1.allNegativeTerms() || p2.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        p1 = normalize(p1);
        p2 = normalize(p2);

        BigDecimal r = constants.rotateLeft(p1.getConstant(), p2.getConstant());
        return new Polynomial(r);
    }

    public Polynomial rotateLeft(Polynomial p1, BigDecimal nBits) {
        if (p1.allNegativeTerms()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        p1 = normalize(p1);

        BigDecimal r = constants.rotateLeft(p1.getConstant(), nBits);
        return new Polynomial(r);
    }

    /**
     * Calculates value of x^y as a polynomial, where y is a constant value.
     *
     * @param x Polynomial.
     * @param y Constant.
     * @return Polynomial
     */
    public Polynomial powerByConstant(Polynomial x, BigDecimal y) {
        // Outside exactMode an integer exponent uses repeated squaring in integerPower, so (√2)³
        // becomes 2√2. Non-integer exponents, and all exponents in exactMode, use the normalized
        // base: a base for which allNegativeTerms() holds, or a negative base with a non-integer
        // exponent, goes to complexPower, everything else to CalcEngine.power.
        if (!exactMode && constants.isInteger(y)) {
            Polynomial program = integerPower(x, y);
            return simplify(program);
        } else {
            x = normalize(x);

            if (x.allNegativeTerms() || x.getConstant().signum() == -1 && !constants.isInteger(y)) {
                return complexPower(x, y);
            } else {
                BigDecimal p = constants.power(x.getConstant(), y);
                return new Polynomial(p);
            }
        }
    }

    /**
     * Exponentiation by squaring on polynomials: x⁰ = 1, x¹ = x, an even n gives (x²)^(n/2) and an
     * odd n gives x·(x²)^((n−1)/2). Example: x⁵ = x·(x²)², three multiplications in all. A zero
     * base with an exponent of zero or below raises PARAMETERS_OUT_OF_RANGE; a negative exponent
     * inverts the base first and continues through powerByConstant.
     */
    private Polynomial integerPower(Polynomial polynomial, BigDecimal exponent) {
        if (exponent.signum() <= 0 && polynomial.isZeroConstant()) {
            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        if (exponent.signum() == -1) {
            return powerByConstant(reciprocal(polynomial), exponent.negate());
        } else {
            // Each recursive level passes its base through roundTerms before multiplying.
            polynomial = roundTerms(polynomial);

            if (constants.isZero(exponent)) {
                return new Polynomial(BigDecimal.ONE);

            } else if (exponent.compareTo(BigDecimal.ONE) == 0) {
                return polynomial;
            } else if (constants.isEven(exponent)) {
                return integerPower(multiply(polynomial, polynomial), exponent.divide(CalcEngine.TWO, constants.precisionContext));
            } else {
                BigDecimal subExponent = exponent.subtract(BigDecimal.ONE, constants.precisionContext).divide(CalcEngine.TWO, constants.precisionContext);
                return multiply(polynomial, integerPower(multiply(polynomial, polynomial), subExponent));
            }
        }
    }

    /**
     * General power. A numeric exponent goes to powerByConstant. A single-term fraction exponent
     * p/q with a positive real base is computed as the q-th root of x^p, so 8^(2/3) = root(64, 3)
     * = 4; if x^p comes out as zero or throws RESULT_TOO_BIG, the normalized exponent is used
     * instead. Other exponents are normalized and either sent to complexRoot when
     * allNegativeTerms() holds or passed back through power. In exactMode both sides are
     * normalized.
     */
    public Polynomial power(Polynomial x, Polynomial y) {
        if (!exactMode) {
            if (y.isNumeric()) {
                return powerByConstant(x, y.getConstant());
            }

            if (y.getTerms().size() == 1) {
                Polynomial.Term term = y.getTerms().get(0);
                if (term.variable == Operator.EMPTY && term.radicand == null) {
                    if (!x.allNegativeTerms() && !y.allNegativeTerms() && x.isNumeric() && constants.isPositive(x.getConstant())) {
                        try {
                            Polynomial x2 = powerByConstant(x, term.coefficient);
                            if (!x2.isZeroConstant()) {
                                return term.divisor != null ? rootByConstant(x2, term.divisor) : x2;
                            }
                        } catch (CalcException err) {
                            if (err.getError() != ErrorCode.RESULT_TOO_BIG) {
                                throw err;
                            }
                        }

                        return powerByConstant(x, normalize(y).getConstant());
                    }
                }
            }

            y = normalize(y);
            return y.allNegativeTerms() ? complexRoot(x, y) : power(x, y);
        } else {
            x = normalize(x);
            y = normalize(y);

            BigDecimal p = constants.power(x.getConstant(), y.getConstant());
            return new Polynomial(p);
        }
    }

    /**
     * Returns the polynomial2-th root of polynomial1. A numeric index uses rootByConstant; a plain
     * fraction index p/q on a positive number computes (x^(1/p))^q, so index 3/2 on 8 gives
     * root(8, 3)² = 4 = 8^(2/3). Indices for which allNegativeTerms() holds are inverted and
     * passed to complexRoot, other indices are normalized and passed back through root. In
     * exactMode both sides are normalized first.
     */
    public Polynomial root(Polynomial polynomial1, Polynomial polynomial2) {
        Polynomial result;

        if (!exactMode) {
            if (polynomial2.isNumeric()) {
                result = rootByConstant(polynomial1, polynomial2.getConstant());

            } else if (polynomial1.isNumeric() && polynomial1.getConstant().compareTo(BigDecimal.ZERO) > 0 && polynomial2.getTerms().size() == 1) {
                Polynomial.Term term = polynomial2.getTerms().get(0);

                if (term.variable == Operator.EMPTY && term.radicand == null) {
                    result = rootByConstant(polynomial1, term.coefficient);
                    if (term.divisor != null) {
                        result = powerByConstant(result, term.divisor);
                    }
                } else {
                    result = polynomial2.allNegativeTerms()
                        ? complexRoot(polynomial1, normalize(reciprocal(polynomial2)))
                        : root(polynomial1, normalize(polynomial2));
                }
            } else {
                result = polynomial2.allNegativeTerms()
                    ? complexRoot(polynomial1, normalize(reciprocal(polynomial2)))
                    : root(polynomial1, normalize(polynomial2));
            }
        } else {
            result = rootByConstant(normalize(polynomial1), normalize(polynomial2).getConstant());
        }

        return result;
    }

    /**
     * e^z: arguments for which allNegativeTerms() holds use complexRoot with base e, others
     * CalcEngine.exp of the normalized value.
     */
    public Polynomial exponential(Polynomial polynomial) {
        Polynomial normalized = normalize(polynomial);

        return polynomial.allNegativeTerms()
            ? complexRoot(new Polynomial(CalcEngine.EULER), normalized)
            : new Polynomial(constants.exp(normalized.getConstant()));
    }

    /**
     * 10^z: outside exactMode it goes through power, so a fraction exponent 1/2 gives the exact
     * √10; in exactMode complex exponents use complexRoot and real ones CalcEngine.exp10.
     */
    public Polynomial tenPower(Polynomial polynomial) {
        Polynomial a;
        if (!exactMode) {
            a = power(new Polynomial(BigDecimal.TEN), polynomial);
        } else {
            Polynomial normalized = normalize(polynomial);
            a = polynomial.allNegativeTerms()
                ? complexRoot(new Polynomial(BigDecimal.TEN), normalized)
                : new Polynomial(constants.exp10(normalized.getConstant()));
        }
        return a;
    }

    /**
     * Pulls square factors out of a term's radicand: paired prime factors move from under the root
     * into the coefficient, so radicand 12 with factors 2, 2, 3 gives the coefficient times 2 and
     * radicand 3. Decimal radicands are first scaled by an even power of ten: 0.5 becomes 50 =
     * 2·5·5, giving 5√2, which is scaled back to 0.5√2. Returns null when the radicand is zero or
     * above the fixed limit, leaving the caller to evaluate numerically; a negative radicand keeps
     * its sign on the result.
     */
    private Polynomial.Term extractSquare(Polynomial.Term term) {
        BigDecimal p = term.radicand;
        boolean negative = false;
        if (term.radicand.signum() == -1) {
            p = p.negate();
            negative = true;
        }

        int deci = 0;
        // deci is rounded up to an even number so that half of it can be applied to the
        // coefficient: scale 1 or 2 gives deci 2, scale 3 gives 4.
        if (!constants.isInteger(term.radicand)) {
            deci = ((term.radicand.stripTrailingZeros().scale() + 1) / 2) * 2;
            p = p.scaleByPowerOfTen(deci);
        }

        Polynomial.Term c;
        if (p.compareTo(BigDecimal.ZERO) == 0) {
            c = null;
        } else if (p.compareTo(BigDecimal.valueOf(31622776)) == 1) {
            c = null;
        } else {
            // The limit check above keeps p within int range before intValue is taken.
            int square = p.intValue();
            List<Integer> factors = constants.primeFactors(square);

            c = new Polynomial.Term(term);
            c.radicand = p;

            // Factors are consumed in pairs of equal neighbours, which relies on repeated primes
            // being adjacent in the list; for 72 = 2·2·2·3·3 the pairs 2,2 and 3,3 move out,
            // giving the coefficient times 6 and radicand 2, while the odd 2 stays.
            for (int i = 0; i < factors.size(); i++) {
                if (i < factors.size() - 1 && factors.get(i).intValue() == factors.get(i + 1).intValue()) {
                    int factor = factors.get(i).intValue();
                    BigDecimal square3 = BigDecimal.valueOf(factor * factor);

                    c.radicand = c.radicand.divide(square3);
                    c.coefficient = c.coefficient.multiply(BigDecimal.valueOf(factor));
                    i++;
                }
            }

            // Undoes the power-of-ten scaling: √(r·10^deci) = √r·10^(deci/2), so the coefficient
            // is scaled by 10^(−deci/2).
            if (deci != 0) {
                c.coefficient = c.coefficient.scaleByPowerOfTen(-deci / 2);
            }

            // A negative radicand was factored by its magnitude; the sign is restored here, so √−4
            // becomes 2·√−1, i.e. 2i.
            if (negative) {
                if (c.radicand == null) {
                    c.radicand = CalcEngine.MINUS_ONE;
                } else {
                    c.radicand = c.radicand.negate();
                }
            }
        }

        return c;
    }

    /**
     * Square root of one term as a polynomial: the extracted form when extractSquare succeeds,
     * otherwise the term's numeric value from normalize.
     */
    private Polynomial sqrtOfTerm(Polynomial.Term term) {
        Polynomial p;
        Polynomial.Term p2 = extractSquare(term);
        if (p2 == null) {
            p = new Polynomial(false);
            p.addTerm(term);

            p = normalize(p);

        } else {
            p = new Polynomial(false);
            p.addTerm(p2);
        }

        return p;
    }

    /**
     * Root with a constant index. exactMode requires a numeric radicand and uses CalcEngine.root.
     * Otherwise index −2 inverts the radicand first; square roots try to stay exact, returning a
     * short result such as √16 = 4 directly and otherwise simplifying √p, so √12 gives 2√3 and √−4
     * gives 2i when resultFlag allows; a single fraction a/b becomes √a/√b. Other indices
     * normalize: complex values, and negative values with an index isOdd rejects, go to
     * complexPower with the reciprocal index, the rest to CalcEngine.root followed by toExactForm.
     */
    public Polynomial rootByConstant(Polynomial polynomial, BigDecimal y) {
        Polynomial p1 = null;
        Polynomial p2 = null;

        if (exactMode) {
            Preconditions.check(polynomial.isNumeric());

            p1 = new Polynomial(constants.root(polynomial.getConstant(), y));
        } else {
            if (y.compareTo(CalcEngine.MINUS_TWO) == 0) {
                polynomial = reciprocal(polynomial);
                y = y.abs();
            }

            // The numeric radicand is first turned into an exact fraction where toExactForm finds
            // one; a fraction then takes the single-term branch below, which roots numerator and
            // denominator separately.
            if (y.compareTo(CalcEngine.TWO) == 0) {
                if (polynomial.isNumeric()) {
                    polynomial = toExactForm(polynomial, false);
                }

                if (polynomial.isNumeric()) {
                    BigDecimal p = polynomial.getConstant();
                    // A negative number without resultFlag is rejected; with it, the numeric root
                    // is skipped and the radical form below is built, which extractSquare turns
                    // into an imaginary term.
                    if (constants.isNegative(p)) {
                        if (!this.getResultFlag()) {
                            throw new CalcException(ErrorCode.PARAMETERS_OUT_OF_RANGE);
                        }
                    } else {
                        // The numeric root is kept only when it passes needsScientific, which
                        // rejects roots with more than 9 significant digits, such as a long
                        // expansion of √2; those continue to the exact radical form.
                        BigDecimal n1 = constants.root(p, y);
                        if (needsScientific(n1)) {
                            p1 = new Polynomial(n1);
                            return p1;
                        }
                    }

                    Polynomial.Term term1 = new Polynomial.Term();
                    term1.coefficient = BigDecimal.ONE;
                    term1.radicand = p;

                    p1 = sqrtOfTerm(term1);
                    return simplify(p1);
                }

                List<Polynomial.Term> terms = polynomial.getTerms();
                // A single term a/b without radicand or variable is rooted part by part: √(9/4) =
                // √9/√4 = 3/2.
                if (terms.size() == 1) {
                    Polynomial.Term term = terms.get(0);
                    if (term.radicand == null && term.variable == Operator.EMPTY) {
                        p1 = new Polynomial(term.coefficient);
                        p2 = term.divisor != null ? new Polynomial(term.divisor) : null;

                        p1 = rootByConstant(p1, y);
                        p2 = p2 != null ? rootByConstant(p2, y) : null;

                        if (p2 != null) {
                            p1 = divide(p1, p2);
                        }
                        return p1;
                    }
                }
            }

            // Index 1 returns the radicand untouched; any other index is evaluated numerically.
            if (y.compareTo(BigDecimal.ONE) == 0) {
                p1 = polynomial;
            } else {
                p1 = normalize(polynomial);

                // Example: the cube root of −8 passes isOdd(3) and goes to CalcEngine.root, while
                // the fourth root of −16 goes to complexPower(−16, 1/4).
                if (p1.allNegativeTerms() || p1.getConstant().compareTo(BigDecimal.ZERO) < 0 && !constants.isOdd(y)) {
                    p1 = complexPower(p1, constants.reciprocal(y));
                } else {
                    p1 = new Polynomial(constants.root(p1.getConstant(), y));
                    p1 = toExactForm(p1, false);
                }
            }
        }

        return p1;
    }

    /**
     * Evaluates constant function (arity 0).
     */
    public Polynomial evaluateNullary(Operator operator) {
        // Nullary operators are π, e, a random value and the imaginary unit; any other operator is
        // reported through Preconditions.fail, after which zero is returned if that call returns.
        Preconditions.check(operator.getArity() == 0);

        Polynomial result;

        switch (operator) {
            case PI:
                result = pi();
                break;

            case E:
                result = eConstant();
                break;

            case RANDOM:
                result = random();
                break;

            case I:
                result = imaginaryUnit();
                break;

            default:
                Preconditions.fail("Unknown operation");
                result = new Polynomial(BigDecimal.ZERO);
        }

        return result;
    }

    /**
     * Evaluates unary function (arity 1).
     */
    public Polynomial evaluateUnary(Operator operator, Polynomial p1, AngleUnit angleUnit) {
        Polynomial result;

        // Dispatches every one-argument operator to its method; trig, inverse trig and argument
        // receive angleUnit, fixed-count shifts and rotations use one bit, and unknown operators
        // go to Preconditions.fail with p1 as the fallback result.
        Preconditions.check(operator.getArity() == 1);

        switch (operator) {
            case PERCENTAGE:
                result = percentage(p1);
                break;

            case SIGNUM:
                result = signum(p1);
                break;

            case ABS:
                result = absolute(p1);
                break;

            case RECIPROC:
                result = reciprocal(p1);
                break;

            // Exponentiation functions

            case POW2:
                result = powerByConstant(p1, CalcEngine.TWO);
                break;

            case POW3:
                result = powerByConstant(p1, CalcEngine.THREE);
                break;

            case ROOT2:
                result = rootByConstant(p1, CalcEngine.TWO);
                break;

            case ROOT3:
                result = rootByConstant(p1, CalcEngine.THREE);
                break;

            // Logarithmic functions

            case LN:
                result = naturalLog(p1);
                break;

            case LOG10:
                result = log10(p1);
                break;

            case E_POW:
                result = exponential(p1);
                break;

            case TEN_POW:
                result = tenPower(p1);
                break;

            // Combinatorics

            case PERMUTATION:
                result = factorial(p1);
                break;

            // Angle units

            case DEG_TO_RAD:
                result = convertAngle(p1, AngleUnit.DEG, AngleUnit.RAD);
                break;

            case DEG_TO_GRAD:
                result = convertAngle(p1, AngleUnit.DEG, AngleUnit.GRAD);
                break;

            case RAD_TO_DEG:
                result = convertAngle(p1, AngleUnit.RAD, AngleUnit.DEG);
                break;

            case RAD_TO_GRAD:
                result = convertAngle(p1, AngleUnit.RAD, AngleUnit.GRAD);
                break;

            case GRAD_TO_DEG:
                result = convertAngle(p1, AngleUnit.GRAD, AngleUnit.DEG);
                break;

            case GRAD_TO_RAD:
                result = convertAngle(p1, AngleUnit.GRAD, AngleUnit.RAD);
                break;

            // Trigonometric functions

            case SIN:
                result = sin(p1, angleUnit);
                break;

            case SINH:
                result = sinh(p1);
                break;

            case COS:
                result = cos(p1, angleUnit);
                break;

            case COSH:
                result = cosh(p1);
                break;

            case TAN:
                result = tan(p1, angleUnit);
                break;

            case TANH:
                result = tanh(p1);
                break;

            // Cyclometric functions

            case ASIN:
                result = asin(p1, angleUnit);
                break;

            case ASINH:
                result = asinh(p1);
                break;

            case ACOS:
                result = acos(p1, angleUnit);
                break;

            case ACOSH:
                result = acosh(p1);
                break;

            case ATAN:
                result = atan(p1, angleUnit);
                break;

            case ATANH:
                result = atanh(p1);
                break;

            // Complex arithmetic

            case REAL_PART:
                result = realPart(p1);
                break;

            case IMAGINARY_PART:
                result = imaginaryPart(p1);
                break;

            case ARGUMENT:
                result = argument(p1, angleUnit);
                break;

            case CONJUGATE:
                result = conjugate(p1);
                break;

            // Bitwise operations

            case NOT:
                result = bitwiseNot(p1);
                break;

            case SHL:
                result = shiftLeft(p1, BigDecimal.ONE);
                break;

            case SHR:
                result = shiftRight(p1, BigDecimal.ONE);
                break;

            case UNSIGNED_SHR:
                result = unsignedShiftRight(p1, BigDecimal.ONE);
                break;

            case RL:
                result = rotateLeft(p1, BigDecimal.ONE);
                break;

            case RR:
                result = rotateRight(p1, BigDecimal.ONE);
                break;

            default:
                Preconditions.fail("Unknown operation: " + operator.toString());
                result = p1;
        }

        return result;
    }

    /**
     * Evaluates binary function (arity 2).
     */
    public Polynomial evaluateBinary(Operator operator, Polynomial p1, Polynomial p2, boolean percent, AngleUnit angleUnit) {
        // Dispatches two-argument operators. The percent flag switches the four basic operations
        // to their percent forms, IMPLICIT_MULTIPLICATION and FRACTION share the MULTIPLICATION
        // and DIVISION paths, and unknown operators raise INVALID_OPERATION. An
        // ArithmeticException escaping any method is rethrown as an Error whose message names both
        // operands and the operator.
        Preconditions.check(operator.getArity() == 2);

        Polynomial result;

        try {
            switch (operator) {
                case EMPTY:
                    result = p1;
                    break;

                // Basic arithmetic

                case ADDITION:
                    result = percent ? addPercent(p1, p2) : add(p1, p2);
                    break;

                case IMPLICIT_MULTIPLICATION:
                case MULTIPLICATION:
                    result = percent ? multiplyPercent(p1, p2) : multiply(p1, p2);
                    break;

                case SUBTRACTION:
                    result = percent ? subtractPercent(p1, p2) : subtract(p1, p2);
                    break;

                case DIVISION:
                case FRACTION:
                    result = percent ? dividePercent(p1, p2) : divide(p1, p2);
                    break;

                case MODULO:
                    result = modulo(p1, p2);
                    break;

                // Exponentiation and logarithmic functions

                case POWY:
                    result = power(p1, p2);
                    break;

                case ROOTY:
                    // Operands are swapped because root takes the radicand first: p1 is the index
                    // and p2 the radicand.
                    result = root(p2, p1);
                    break;

                case LOGX:
                    // logBase takes the base first, so p1 is the base and p2 the value.
                    result = logBase(p1, p2);
                    break;

                // Complex arithmetic functions

                case POLAR:
                    result = polar(p1, p2, angleUnit);
                    break;

                // Combinatorics functions

                case PARTIAL_PERMUTATION:
                    result = partialPermutation(p1, p2);
                    break;

                case COMBINATION:
                    result = combination(p1, p2);
                    break;

                case GCD:
                    result = gcdPair(p1, p2);
                    break;

                case LCM:
                    result = lcmPair(p1, p2);
                    break;

                // Bitwise operations

                case AND:
                case OR:
                case XOR:
                case NAND:
                case NOR:
                case XNOR:
                    result = logicalOperation(operator, p1, p2);
                    break;

                case SHLN:
                    result = shiftLeftBy(p1, p2);
                    break;

                case SHRN:
                    result = shiftRightBy(p1, p2);
                    break;

                case UNSIGNED_SHRN:
                    result = unsignedShiftRightBy(p1, p2);
                    break;

                case RLN:
                    result = rotateLeftBy(p1, p2);
                    break;

                case RRN:
                    result = rotateRightBy(p1, p2);
                    break;

                default:
                    throw new CalcException(ErrorCode.INVALID_OPERATION);
            }

            return result;

        } catch (ArithmeticException err) {
            throw new Error("Exception when calculating: " + p1 + " " + operator + " " + p2, err);
        }
    }

    /**
     * Evaluates ternary function (arity 3).
     */
    public Polynomial evaluateTernary(Operator operator, Polynomial p1, Polynomial p2, Polynomial p3, boolean percent) {
        Polynomial result;

        // Only MIXED_NUMBER is handled, with p1 as the integer part and p2 and p3 as numerator and
        // denominator; the Error message for an ArithmeticException names p1 and p2.
        Preconditions.check(operator.getArity() == 3);

        try {
            switch (operator) {
                case MIXED_NUMBER:
                    result = mixedNumber(p1, p2, p3);
                    break;

                default:
                    throw new CalcException(ErrorCode.INVALID_OPERATION);
            }

            return result;

        } catch (ArithmeticException err) {
            throw new Error("Exception when calculating: " + p1 + " " + operator + " " + p2, err);
        }
    }

    /**
     * Evaluates function for array of arguments.
     */
    public Polynomial evaluateList(Operator operator, List<Polynomial> args) {
        // List form for commutative operators given at least arity arguments; GCD and LCM fold
        // over the whole list and any other operator raises INVALID_OPERATION.
        Preconditions.check(operator.isCommutative());
        Preconditions.check(args.size() >= operator.getArity());

        Polynomial result;

        try {
            switch (operator) {
                case GCD:
                    result = gcd(args);
                    break;

                case LCM:
                    result = lcm(args);
                    break;

                default:
                    throw new CalcException(ErrorCode.INVALID_OPERATION);
            }

            return result;

        } catch (ArithmeticException err) {
            throw new Error("Exception when calculating: " + operator, err);
        }
    }
}
