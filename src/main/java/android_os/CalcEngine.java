package android_os;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Calculation engine, used as part of the model. All mathematical operations
 * are performed in this engine.
 */
public class CalcEngine {

    /**
     * Context for all operations.
     */
    public static final MathContext PRECISION_CONTEXT = new MathContext(
            105,
            RoundingMode.HALF_UP);
    /**
     * Pi value with 105 places.
     */
    public static final BigDecimal PI = new BigDecimal(
            "3.141592653589793238462643383279502884197169399375105820974944592307816406286208998628034825342117067982148");
    /**
     * Euler constant with 105 places.
     */
    public static final BigDecimal EULER = new BigDecimal(
            "2.718281828459045235360287471352662497757247093699959574966967627724076630353547594571382178525166427427466");
    /**
     * ln(10) with 105 places.
     */
    public static final BigDecimal LN10 = new BigDecimal("2.302585092994045684017991454684364207601101488628772976033327900967572609677352480235997205089598298341967");
    /**
     * ln(2) with 105 places.
     */
    public static final BigDecimal LN2 = new BigDecimal("0.693147180559945309417232121458176568075500134360255254120680009493393621969694715605863326996418687542001");
    /**
     * An auxiliary constant -2.
     */
    public static final BigDecimal MINUS_TWO = new BigDecimal("-2");
    /**
     * An auxiliary constant -1.
     */
    public static final BigDecimal MINUS_ONE = new BigDecimal("-1");
    /**
     * An auxiliary constant 0.
     */
    public static final BigDecimal ZERO = new BigDecimal("0");
    /**
     * An auxiliary constant 0.5.
     */
    public static final BigDecimal HALF = new BigDecimal("0.5");
    /**
     * An auxiliary constant 2.
     */
    public static final BigDecimal TWO = BigDecimal.valueOf(2);
    /**
     * An auxiliary constant 3.
     */
    public static final BigDecimal THREE = BigDecimal.valueOf(3);
    /**
     * An auxiliary constant 1/3.
     */
    public static final BigDecimal ONE_THIRD
            = BigDecimal.ONE.divide(THREE, PRECISION_CONTEXT);
    /**
     * An auxiliary constant 4.
     */
    public static final BigDecimal FOUR = BigDecimal.valueOf(4);
    /**
     * An auxiliary constant 5.
     */
    public static final BigDecimal FIVE = BigDecimal.valueOf(5);
    /**
     * An auxiliary constant 6.
     */
    public static final BigDecimal SIX = BigDecimal.valueOf(6);
    /**
     * An auxiliary constant 7.
     */
    public static final BigDecimal SEVEN = BigDecimal.valueOf(7);
    /**
     * An auxiliary constant 8.
     */
    public static final BigDecimal EIGHT = BigDecimal.valueOf(8);
    /**
     * An auxiliary constant 9.
     */
    public static final BigDecimal NINE = BigDecimal.valueOf(9);
    /**
     * An auxiliary constant 11.
     */
    public static final BigDecimal ELEVEN = BigDecimal.valueOf(11);
    /**
     * An auxiliary constant 12.
     */
    public static final BigDecimal TWELVE = BigDecimal.valueOf(12);
    /**
     * An auxiliary constant 13.
     */
    public static final BigDecimal THIRTEEN = BigDecimal.valueOf(13);
    /**
     * An auxiliary constant 15.
     */
    public static final BigDecimal FIFTEEN = BigDecimal.valueOf(15);
    /**
     * An auxiliary constant 16.
     */
    public static final BigDecimal SIXTEEN = BigDecimal.valueOf(16);
    /**
     * An auxiliary constant 17.
     */
    public static final BigDecimal SEVENTEEN = BigDecimal.valueOf(17);

    /**
     * An auxiliary constant 18.
     */
    public static final BigDecimal EIGHTEEN = BigDecimal.valueOf(18);
    /**
     * An auxiliary constant 19.
     */
    public static final BigDecimal NINETEEN = BigDecimal.valueOf(19);
    /**
     * An auxiliary constant 20.
     */
    public static final BigDecimal TWENTY = BigDecimal.valueOf(20);
    /**
     * An auxiliary constant 21.
     */
    public static final BigDecimal TWENTY_ONE = BigDecimal.valueOf(21);
    /**
     * An auxiliary constant 22.5.
     */
    public static final BigDecimal TWENTY_TWO_POINT_FIVE = BigDecimal.valueOf(
            22.5);
    /**
     * An auxiliary constant 23.
     */
    public static final BigDecimal TWENTY_THREE = BigDecimal.valueOf(23);
    /**
     * An auxiliary constant 25.
     */
    public static final BigDecimal TWENTY_FIVE = BigDecimal.valueOf(25);
    /**
     * An auxiliary constant 30.
     */
    public static final BigDecimal THIRTY = BigDecimal.valueOf(30);
    /**
     * An auxiliary constant 33.
     */
    public static final BigDecimal THIRTY_THREE = BigDecimal.valueOf(33);
    /**
     * An auxiliary constant 36.
     */
    public static final BigDecimal THIRTY_SIX = BigDecimal.valueOf(36);
    /**
     * An auxiliary constant 40.
     */
    public static final BigDecimal FORTY = BigDecimal.valueOf(40);
    /**
     * An auxiliary constant 45.
     */
    public static final BigDecimal FORTY_FIVE = BigDecimal.valueOf(45);
    /**
     * An auxiliary constant 50.
     */
    public static final BigDecimal FIFTY = BigDecimal.valueOf(50);
    /**
     * An auxiliary constant 54.
     */
    public static final BigDecimal FIFTY_FOUR = BigDecimal.valueOf(54);
    /**
     * An auxiliary constant 60.
     */
    public static final BigDecimal SIXTY = BigDecimal.valueOf(60);
    /**
     * An auxiliary constant 67.5.
     */
    public static final BigDecimal SIXTY_SEVEN_POINT_FIVE = BigDecimal.valueOf(
            67.5);
    /**
     * An auxiliary constant 72.
     */
    public static final BigDecimal SEVENTY_TWO = BigDecimal.valueOf(72);
    /**
     * An auxiliary constant 75.
     */
    public static final BigDecimal SEVENTY_FIVE = BigDecimal.valueOf(75);
    /**
     * An auxiliary constant 80.
     */
    public static final BigDecimal EIGHTY = BigDecimal.valueOf(80);
    /**
     * An auxiliary constant 90.
     */
    public static final BigDecimal NINETY = BigDecimal.valueOf(90);
    /**
     * An auxiliary constant 100.
     */
    public static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
    /**
     * An auxiliary constant 160.
     */
    public static final BigDecimal ONE_SIXTY = BigDecimal.valueOf(160);
    /**
     * An auxiliary constant 180.
     */
    public static final BigDecimal ONE_EIGHTY = BigDecimal.valueOf(180);
    /**
     * An auxiliary constant 200.
     */
    public static final BigDecimal TWO_HUNDRED = BigDecimal.valueOf(200);
    /**
     * An auxiliary constant 250.
     */
    public static final BigDecimal TWO_FIFTY = BigDecimal.valueOf(250);
    /**
     * An auxiliary constant 256.
     */
    public static final BigDecimal TWO_FIFTY_SIX = BigDecimal.valueOf(256);
    /**
     * An auxiliary constant 360.
     */
    public static final BigDecimal THREE_SIXTY = BigDecimal.valueOf(360);
    /**
     * An auxiliary constant 400.
     */
    public static final BigDecimal FOUR_HUNDRED = BigDecimal.valueOf(400);
    /**
     * An auxiliary constant 768.
     */
    public static final BigDecimal SEVEN_SIXTY_EIGHT = BigDecimal.valueOf(768);
    /**
     * An auxiliary constant 810.
     */
    public static final BigDecimal EIGHT_TEN = BigDecimal.valueOf(810);
    /**
     * An auxiliary constant 1000.
     */
    public static final BigDecimal THOUSAND = BigDecimal.valueOf(1000);
    /**
     * An auxiliary constant 1024.
     */
    public static final BigDecimal THOUSAND_TWENTY_FOUR = BigDecimal.valueOf(
            1024);
    /**
     * An auxiiliary constant 3600.
     */
    public static final BigDecimal THREE_THOUSAND_SIX_HUNDRED
            = BigDecimal.valueOf(3600);
    /**
     * An auxiliary constant 10000.
     */
    public static final BigDecimal TEN_THOUSAND = BigDecimal.valueOf(10000);
    /**
     * An auxiliary constant 100000.
     */
    public static final BigDecimal HUNDRED_THOUSAND = BigDecimal.valueOf(
            100000);
    /**
     * An auxiliary constant 1000000.
     */
    public static final BigDecimal MILLION = BigDecimal.valueOf(1000000);
    /**
     * An auxiliary constant 2*pi.
     */
    public static final BigDecimal TWO_PI = PI.multiply(TWO);
    /**
     * An auxiliary constant pi/2.
     */
    public static final BigDecimal HALF_PI = PI.divide(TWO,
            PRECISION_CONTEXT);
    /**
     * An auxiliary constant pi/4.
     */
    public static final BigDecimal QUARTER_PI = PI.divide(BigDecimal.valueOf(
            4),
            PRECISION_CONTEXT);
    /**
     * An auxiliary constant Integer.MAX_VALUE.
     */
    public static final BigDecimal INT_MAX_VALUE
            = BigDecimal.valueOf(Integer.MAX_VALUE);
    /**
     * Maximal magnitude of an argument of trigonometric functions.
     */
    public static final BigDecimal UPPER_BOUND = new BigDecimal("1e50");
    /**
     * An auxiliary constant beyond floating point arithemtic.
     */
    public static final BigDecimal MAX_MAGNITUDE =
            new BigDecimal("1e105");
    /**
     * An auxiliary contstant beyond floating point arithmetic.
     */
    public static final BigDecimal MIN_MAGNITUDE =
            new BigDecimal("1e-105");
    /**
     * Instance.
     */
    private static CalcEngine INSTANCE = null;
    /**
     * Context used for workPrecision.
     */
    protected MathContext precisionContext;
    /**
     * Upper bound.
     */
    private BigDecimal upperLimit;
    /**
     * Lower bound.
     */
    private BigDecimal lowerLimit;
    /**
     * Limit for small decimal numbers.
     */
    private BigDecimal smallLimit;
    /**
     * Limit for small decimal numbers.
     */
    private BigDecimal negSmallLimit;
    /**
     * Precision used within most calculations.
     */
    private int workPrecision;
    /**
     * Auxiliary precision used within some calculations.
     */
    private int auxPrecision;
    /**
     * Context used for auxPrecision.
     */
    private MathContext auxContext;
    /**
     * Numeric base of calculator.
     */
    private Radix numberBase;
    /**
     * Digits for mantissa.
     */
    private int precision;
    /**
     * Digits for exponent.
     */
    private int exponentDigits;
    /**
     * Number of bits.
     */
    private int digitBudget;
    /**
     * Internal flag used for decisions within some operations.
     */
    private boolean isNonDecimal;

    /**
     * Only class can call constructor.
     */
    private CalcEngine() {
    }

    /**
     * Returns instance.
     *
     * @return Instance.
     */
    public static CalcEngine getInstance() {
        // The instance is created lazily on the first call and shared by all callers, so a
        // configure call changes the limits and precisions seen by every user of the engine.
        if (INSTANCE == null) {
            INSTANCE = new CalcEngine();
        }
        return INSTANCE;
    }

    /**
     * Getter.
     *
     * @return Work precision.
     */
    public int getWorkPrecision() {
        return workPrecision;
    }

    /**
     * Returns number of digits for mantissa.
     *
     * @return Digits for mantissa.
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * Getter.
     *
     * @return Auxiliary precision.
     */
    public int getAuxPrecision() {
        return auxPrecision;
    }

    /**
     * Calculates radix^exp * 0.5.
     *
     * @param radix Radix.
     * @param exp   Exponent.
     * @return Calculated value.
     */
    public BigDecimal scaledPowerOfBase(Radix radix, int exp) {
        // Dividing by two always terminates, so the divide without a context cannot throw. Base 2
        // with exponent 8 gives 128.
        return BigDecimal.valueOf(radix.getBase()).pow(exp).divide(TWO);
    }

    /**
     * Returns -number - 1, one below the most negative representable value: 128 gives -129, so an
     * exclusive lower limit still admits -128.
     */
    public BigDecimal negateMinusOne(BigDecimal number) {
        return number.negate().subtract(BigDecimal.ONE);
    }

    /**
     * Configures engine according to given parameters.
     *
     * @param _numberBase    Numeric base of display.
     * @param engineering    Engineering representation flag.
     * @param mantissaDigits Digits for mantissa.
     * @param exponentDigits Digits for exponent.
     */
    public void configure(Radix _numberBase, boolean engineering,
            int mantissaDigits, int exponentDigits) {
        this.precision = mantissaDigits;
        this.exponentDigits = exponentDigits;
        this.numberBase = _numberBase;
        //work precision >= precision
        workPrecision = Math.min(Math.max(mantissaDigits * 2, 10), 100) + 5;
        // Auxiliary precision stays two digits below work precision, so 29 gives 27. Ordinary
        // results are rounded to it, while work precision is kept for intermediates such as the
        // logarithms inside logBase.
        auxPrecision = workPrecision - 2;
        precisionContext = new MathContext(workPrecision,
                RoundingMode.HALF_UP);
        auxContext = new MathContext(auxPrecision,
                RoundingMode.HALF_UP);
        if (_numberBase == Radix.DEC) {
            //setup upper limit
            String upperLimitStr, smallLimitStr, exp;
            if (engineering) {
                // In engineering mode the limits come from the exponent width rather than the
                // mantissa. 3 exponent digits give 1E1000 and 1E-1000.
                exp = String.valueOf((long) Math.pow(10, exponentDigits));
                upperLimitStr = "1E" + exp;
                smallLimitStr = "1E-" + exp;
            } else {
                // Otherwise the mantissa sets the range: 12 digits give an upper limit of 1E12 and
                // a small limit of 1E-12.
                upperLimitStr = "1E" + mantissaDigits;
                smallLimitStr = "1E-" + mantissaDigits;
            }
            upperLimit = new BigDecimal(upperLimitStr);
            lowerLimit = upperLimit.negate();
            smallLimit = new BigDecimal(smallLimitStr);
            negSmallLimit = smallLimit.negate();
            digitBudget = 0;
            isNonDecimal = false;
        } else {
            //setup negative limit according to input format range > 0 <
            upperLimit = scaledPowerOfBase(_numberBase, mantissaDigits);
            lowerLimit = negateMinusOne(upperLimit);
            // These bases have no small limit. normalizeResult tests isNonDecimal before it would
            // compare against these nulls.
            smallLimit = null;
            negSmallLimit = null;
            switch (_numberBase) {
                case BIN:
                    // digitBudget is the bit width of the mantissa: one bit per binary digit,
                    // three per octal digit and four per hex digit, so HEX with 8 digits gives 32.
                    // Then 2^digitBudget equals base^digits, the modulus of the complement, which
                    // the rotations rely on.
                    digitBudget = mantissaDigits;
                    break;
                case OCT:
                    digitBudget = mantissaDigits * 3;
                    break;
                case HEX:
                    digitBudget = mantissaDigits * 4;
                    break;
                default:
                    // Any other radix gets no bit width, and the rotations refuse to run with
                    // zero.
                    digitBudget = 0;
                    break;
            }
            isNonDecimal = true;
        }
    }

    /**
     * Calculates integer part of given decimal number.
     *
     * @param bd Number to process.
     * @return Integer part of bd param.
     */
    public BigDecimal truncate(BigDecimal bd) {
       BigDecimal result;
       // Values strictly between -1 and 1 return the shared ZERO. All others are truncated toward
       // zero with scale 0, so -2.7 gives -2.
       if (bd.compareTo(
            MINUS_ONE) == 1 && bd.compareTo(BigDecimal.ONE) == -1) {
                result = BigDecimal.ZERO;
       } else {
          BigInteger bi = bd.toBigInteger();
          result = new BigDecimal(bi);
       }
       return result;
    }

    /**
     * Returns floor of given number.
     *
     * @param bd Number to process.
     * @return Floor of bd.
     */
    public BigDecimal floor(BigDecimal bd) {
        BigDecimal result;
        // Non-negative values below 1 floor to 0, and values in [-1, 0) floor to -1, without
        // building a BigInteger.
        if (bd.signum() >= 0 && bd.compareTo(BigDecimal.ONE) == -1) {
            result = BigDecimal.ZERO;
        } else if (bd.compareTo(MINUS_ONE) >= 0 && bd.signum() == -1) {
            result = MINUS_ONE;
        } else {
            // toBigInteger truncates toward zero, so a negative value with a fraction comes out
            // one too high and is lowered below: -2.5 truncates to -2 and ends at -3.
            BigInteger bi = bd.toBigInteger();
            result = new BigDecimal(bi);
            if (result.compareTo(bd) != 0 && bd.signum() == -1) {
                result = result.subtract(BigDecimal.ONE);
            }
        }
        return result;
    }

    /**
     * Determines, if given number is integer.
     *
     * @param bd Number to check.
     * @return True, if given number is integer, else false.
     */
    public boolean isInteger(BigDecimal bd) {
        boolean result = true;
        // Magnitudes above MAX_MAGNITUDE and nonzero ones below MIN_MAGNITUDE are decided without
        // building a BigInteger from an extreme exponent.
        if (bd.signum() == 0 || bd.abs().compareTo(MAX_MAGNITUDE) > 0) {
            //zero or number so big that it must be integer
            result = true;
        } else if (bd.abs().compareTo(MIN_MAGNITUDE) < 0) {
            //nonzero number too small to be integer
            result = false;
        } else {
            // The comparison is numeric, so trailing zeros such as 4.00 still count as an integer.
            BigInteger bi = bd.toBigInteger();
            result = new BigDecimal(bi).compareTo(bd) != 0 ? false : true;
        }
        return result;
    }

    /**
     * Determines, if given number is zero.
     *
     * @param bd Number to check.
     * @return True, if given number is zero, else false.
     */
    public boolean isZero(BigDecimal bd) {
        return bd.signum() == 0;
    }

    /**
     * Determines, if given number is negative.
     *
     * @param bd Number to check.
     * @return True, if given number is negative, else false.
     */
    public boolean isNegative(BigDecimal bd) {
        return bd.signum() == -1;
    }

    /**
     * Determines, if given number is positive.
     *
     * @param bd Number to check.
     * @return True, if given number is positive, else false.
     */
    public boolean isPositive(BigDecimal bd) {
        return bd.signum() == 1;
    }

    /**
     * Determines, if given number is even.
     *
     * @param bd Number to check.
     * @return True, if given number is even, else false.
     */
    public boolean isEven(BigDecimal bd) {
        boolean result;
        // Above decimal exponent 120 no remainder is computed, and the number counts as even.
        // remainder with precisionContext throws when the integer quotient needs more digits than
        // work precision, which becomes PARAMETERS_OUT_OF_RANGE.
        if (getExponent(bd) > 120) {
            //bd is so big that it is always even
            result = true;
        } else {
            try {
                BigDecimal remainder = bd.remainder(TWO, precisionContext);
                //b is even if remainder is zero
                result = isZero(remainder);
            } catch (ArithmeticException arEx) {
                throw new CalcException(
                        ErrorCode.PARAMETERS_OUT_OF_RANGE);
            }
        }
        return result;
    }

    /**
     * Determines, if given number is odd.
     *
     * @param bd Number to check.
     * @return True, if given number is odd, else false.
     */
    public boolean isOdd(BigDecimal bd) {
        boolean result = false;
        // Beyond decimal exponent 120 the result stays false, the counterpart of isEven returning
        // true there. Only a remainder of exactly one counts, so any value with a fraction gives
        // false.
        if (getExponent(bd) <= 120) {
            try {
                //b is odd when remainder is equal to one
                int cmpResult = bd.remainder(TWO, precisionContext).abs().compareTo(
                        BigDecimal.ONE);
                if (cmpResult == 0) {
                    result = true;
                }
            } catch (ArithmeticException arEx) {
                throw new CalcException(
                        ErrorCode.PARAMETERS_OUT_OF_RANGE);
            }
        }
        return result;
    }

    /**
     * Returns decadic exponent of given number.
     *
     * @param operand Number to process.
     * @return Decadic exponentof operand param.
     */
    public int getExponent(BigDecimal operand) {
        // The computation starts from -scale. Scaling by -result leaves the magnitude of the
        // unscaled value, which the loop divides down into [1, 10), adding one per step. 123.45
        // has unscaled value 12345 and scale 2: start at -2, four divisions, result 2. Zero
        // returns 0.
        int result = -operand.scale();
        BigDecimal temp = operand.scaleByPowerOfTen(-result).abs();
        if (temp.compareTo(BigDecimal.ZERO) == 0) {
            result = 0;
        } else if (temp.compareTo(BigDecimal.TEN) != -1) {
            while (temp.compareTo(BigDecimal.TEN) != -1) {
                temp = temp.divide(BigDecimal.TEN);
                ++result;
            }
        } else if (temp.compareTo(BigDecimal.ONE) == -1) {
            while (temp.compareTo(BigDecimal.ONE) == -1) {
                temp = temp.multiply(BigDecimal.TEN);
                --result;
            }
        }
        return result;
    }

    /**
     * Normalizes result of an operation.
     *
     * @param bd Operand.
     * @return Input operand if bd fits into memory, zero if it is too small;
     * throws CalcException if it is too big.
     */
    public BigDecimal normalizeResult(BigDecimal bd) {
        BigDecimal result;
        // The limits are exclusive: a value equal to upperLimit or lowerLimit already throws, and
        // configure must have run, since the limits are null before it. In decimal, nonzero
        // magnitudes below smallLimit are flushed to zero. In other bases, every nonzero value
        // strictly between -1 and 1 is flushed, and isNonDecimal is tested before the null
        // smallLimit could be compared.
        if (bd.compareTo(upperLimit) >= 0 || bd.compareTo(lowerLimit) <= 0) {
            throw new CalcException(
                    ErrorCode.RESULT_TOO_BIG);
        } else if ((!isNonDecimal && bd.compareTo(smallLimit) < 0 && bd.
                compareTo(negSmallLimit) > 0 ||
                (isNonDecimal && bd.compareTo(BigDecimal.ONE) < 0 &&
                bd.compareTo(MINUS_ONE) > 0)) && !isZero(bd)) {
            //bd is so small, that we must set it to zero
            result = ZERO;

        } else {
            //bd is ok
            result = bd;
        }
        return result;
    }

    /**
     * Compares given numbers for agreement to required precision.
     *
     * @param n1 Number 1.
     * @param n2 Number 2.
     * @return True, if two numbers agree to precision. Number of digits to
     * compare is stored in workPrecision private field
     */
    public boolean agreesToPrecision(BigDecimal n1, BigDecimal n2) {
        // This compares the leading characters of the plain strings: workPrecision characters,
        // plus one for a leading minus and one for a decimal point, both judged from n1 alone.
        // With work precision 15, -0.123... compares 17 characters. Zeros after the point count as
        // characters, so small values are compared on fewer significant digits.
        int reqPrecision = workPrecision;
        String s1 = n1.toPlainString();
        String s2 = n2.toPlainString();
        if (s1.indexOf("-") == 0) {
            //add one column for minus sign
            ++reqPrecision;
        }
        if (s1.indexOf(".") != -1) {
            //add decimal point too
            ++reqPrecision;
        }
        // A string shorter than the prefix is kept whole, so it matches only an identical string.
        s1 = s1.substring(0, reqPrecision > s1.length() ? s1.length() : reqPrecision);
        s2 = s2.substring(0, reqPrecision > s2.length() ? s2.length() : reqPrecision);
        return s1.equals(s2);
    }

    /**
     * Counts significant digits of a given number.
     *
     * @param number Number to process.
     * @return Significant digits of a number.
     */
    public int countSignificantDigits(BigDecimal number) {
        // Trailing zeros are stripped first, so 1200 counts 2 digits and 0.00340 also counts 2.
        return number.stripTrailingZeros().precision();
    }

    /**
     * Counts digits after decimal point for a given number.
     *
     * @param number Number to process.
     * @return Digits after decimal point.
     */
    public int countFractionDigits(BigDecimal number) {
        // 123.45 gives 5 - 2 - 1 = 2 and 0.0034 gives 2 + 3 - 1 = 4. Integers with trailing zeros
        // go negative: 1200 gives -2.
        return countSignificantDigits(number) - getExponent(number) - 1;
    }

    /**
     * Rounds given number to required precision.
     *
     * @param number     Number to process.
     * @param wrkPresRqd Is workprecision required?
     * @return Rounded number.
     */
    protected BigDecimal roundResult(BigDecimal number, boolean wrkPresRqd) {
        // In non-decimal bases, unless work precision is requested, the result is rounded to
        // auxiliary precision only when longer and is then floored, so it is always an integer:
        // 7.9 gives 7 and -0.5 gives -1.
        if (isNonDecimal && !wrkPresRqd) {
            if (countSignificantDigits(number) > auxPrecision) {
                number = number.round(auxContext);
            }
            number = floor(number);
        } else {
            // In decimal, or when work precision is requested, rounding happens only when the
            // value has more significant digits than the chosen precision. Shorter values are
            // returned unchanged, scale included.
            int precisionToCompare = countSignificantDigits(number);
            if (wrkPresRqd) {
                if (precisionToCompare > workPrecision) {
                    number = number.round(precisionContext);
                }
            } else if (precisionToCompare > auxPrecision) {
                number = number.round(auxContext);
            }
        }
        return number;
    }

    /**
     * Standard rounding of given number.
     *
     * @param number Number to process.
     * @return Number rounded to precision.
     */
    private BigDecimal roundStandard(BigDecimal number) {
        return roundResult(number, false);
    }

    /**
     * If operand is negative, calcutales its negative complement.
     *
     * @param op       Number to process.
     * @param radix    Radix of display.
     * @param exponent Bit length of op.
     * @return Calculated negative radix complement, if operand is negative,
     * else operand.
     */
    public BigDecimal complementNegative(BigDecimal op, Radix radix,
            int exponent) {
        BigDecimal result;
        if (op.signum() == -1) {
            // base^exponent / 2 * 2 is the full modulus base^exponent, and adding it to a negative
            // operand gives its complement. With base 2 and exponent 8, -1 becomes 255 and -128
            // becomes 128.
            result = BigDecimal.valueOf(radix.getBase()).pow(exponent).divide(
                    TWO).multiply(TWO).add(op);
        } else {
            result = op;
        }
        return result;
    }

    /**
     * Converts bd to bit range from negative radix complement.
     *
     * @param op       Number to process.
     * @param radix    Radix of display.
     * @param exponent Bit length of op.
     * @return 2s cpomplement of given number, if operand is negative, else
     * operand.
     */
    public BigDecimal toSignedRange(BigDecimal op,
            Radix radix, int exponent) {
        // This is half of the modulus. Values at or above it form the upper half and stand for
        // negatives.
        BigDecimal upper = BigDecimal.valueOf(radix.getBase()).pow(exponent).
                divide(
                        TWO);
        BigDecimal result = op;
        if (op.compareTo(upper) != -1) {
            // With base 2 and exponent 8, 255 - 256 = -1, while 127 stays 127. Applied to the
            // output of complementNegative, this restores the signed value.
            result = op.subtract(upper.multiply(TWO));
        }
        return result;
    }

    /**
     * Calculates 2s complement of given number.
     *
     * @param operand Number to process.
     * @return 2s complement of given number, if operand is negative, else
     * operand.
     */
    public BigDecimal toTwosComplement(BigDecimal operand) {
        // The exponent is the mantissa digit count, so the modulus is base^precision, twice
        // upperLimit. For 8 hex digits that is 16^8 = 2^32.
        return complementNegative(operand, numberBase, precision);
    }

    /**
     * Converts 2s complement to signed range.
     *
     * @param operand Number to process.
     * @return Signed range equivalent of given number.
     */
    public BigDecimal fromTwosComplement(BigDecimal operand) {
        return toSignedRange(operand, numberBase, precision);
    }

    /**
     * Determines, if abs(first) is less than or equal to second.
     *
     * @param first  First number.
     * @param second Second number.
     * @return True, if abs(first) is less than or equal to second, else
     * false.
     */
    public boolean isAbsLessOrEqual(BigDecimal first, BigDecimal second) {
        return first.abs().compareTo(second) <= 0;
    }

    /**
     * Estimates decimal order of a number.
     *
     * @param b Number to process.
     * @return Estimation of decimal order of given number.
     */
    public int estimateBitLength(BigDecimal b) {
        // 3.321928 is log2(10), so the bit length of the unscaled value becomes a decimal digit
        // count, corrected by the scale. 12345 (14 bits) gives 15 / 3.32 = 4, and 1.5 (unscaled
        // 15, scale 1) gives -1 + 1 = 0. Zero has bit length 0, so its estimate is -scale alone.
        return -b.scale() + (int) ((b.unscaledValue().bitLength() + 1) /
                3.321928f);
    }

    /**
     * Converts given number.
     *
     * @param value Value to convert.
     * @param from  Converting from this ListedItem.
     * @param to    Converting to this ListedItem.
     * @return Converted value.
     */
    public BigDecimal convertFormula(BigDecimal value, ListedItem from,
            ListedItem to) {
        // Equal units return the value untouched, without rounding.
        if (from != to) {
            // The target half undoes the source half in reverse order: negate, add offset, invert
            // and scale, then invert, subtract offset and negate for the target. Swapping from and
            // to therefore yields the inverse conversion, apart from the zero case of the
            // reciprocal.
            if (from.isRepeatable()) {
                value = value.negate();
            }
            value = value.add(from.getOffset(), precisionContext);
            if (from.isShifted()) {
                // Zero has no reciprocal, so it is passed on as zero instead of being divided.
                if (value.signum() == 0) {
                    value = BigDecimal.ZERO;
                } else {
                    value = BigDecimal.ONE.divide(value, precisionContext);
                }
            }
            value = value.multiply(from.getValue(), precisionContext).divide(to.
                    getValue(),
                    precisionContext);
            if (to.isShifted()) {
                if (value.signum() == 0) {
                    value = BigDecimal.ZERO;
                } else {
                    value = BigDecimal.ONE.divide(value, precisionContext);
                }
            }
            value = value.subtract(to.getOffset(), precisionContext);
            if (to.isRepeatable()) {
                value = value.negate();
            }
            //range check only, the value itself is kept
            normalizeResult(value);
            value = roundStandard(value);
        }
        return value;
    }

    public BigDecimal negate(BigDecimal first) {
        BigDecimal result = first.negate();
        return result;
    }

    public BigDecimal add(BigDecimal first, BigDecimal second) {
        BigDecimal result;
        int firstExp = estimateBitLength(first);
        int secondExp = estimateBitLength(second);
        // If the estimated orders differ by more than 120, the smaller operand lies far below even
        // the 105-digit maximum work precision. The larger operand is then returned as it is,
        // without normalizeResult or rounding. Zeros are checked first because the estimate for a
        // zero depends only on its scale.
        if (Math.abs(firstExp - secondExp) > 120) {
            if (first.signum() == 0) {
                result = second;
            } else if (second.signum() == 0) {
                result = first;
            } else {
                if (firstExp > secondExp) {
                    result = first;
                } else {
                    result = second;
                }
            }
        } else {
            // The range check runs on the unrounded sum before rounding to auxiliary precision.
            result = normalizeResult(first.add(second, precisionContext));
            result = roundStandard(result);
        }
        return result;
    }

    public BigDecimal subtract(BigDecimal first, BigDecimal second) {
        BigDecimal result;
        int firstExp = estimateBitLength(first);
        int secondExp = estimateBitLength(second);
        // This is the same shortcut as in add. When second dominates, its negation is returned,
        // and a zero first yields -second.
        if (Math.abs(firstExp - secondExp) > 120) {
            if (first.signum() == 0) {
                result = second.negate();
            } else if (second.signum() == 0) {
                result = first;
            } else {
                if (firstExp > secondExp) {
                    result = first;
                } else {
                    result = second.negate();
                }
            }
        } else {
            result = normalizeResult(first.subtract(second, precisionContext));
            result = roundStandard(result);
        }
        return result;
    }

    /**
     * Multiplies first number by second number.
     *
     * @param first  First number.
     * @param second Second number.
     * @return Result of multiplication.
     */
    public BigDecimal multiply(BigDecimal first, BigDecimal second) {
        // The range check runs on the product at work precision, before rounding to auxiliary
        // precision.
        return roundStandard(normalizeResult(first.multiply(second,
                precisionContext)));
    }

    /**
     * Divides first number by second number.
     *
     * @param first  First number.
     * @param second Second number.
     * @return Result of division.
     */
    public BigDecimal divide(BigDecimal first, BigDecimal second) {
        // Division by zero is caught here, where BigDecimal would raise ArithmeticException.
        if (isZero(second)) {
            throw new CalcException(
                    ErrorCode.DIVISION_BY_ZERO);
        }
        return roundStandard(normalizeResult(first.divide(second,
                precisionContext)));
    }

    /**
     * Compute first/second remainder.
     *
     * @param first  First number.
     * @param second Second number.
     * @return first/second remainder.
     */
    public BigDecimal remainder(BigDecimal first, BigDecimal second) {
        if (isZero(second)) {
            throw new CalcException(
                    ErrorCode.DIVISION_BY_ZERO);
        }
        BigDecimal result;
        try {
            // remainder takes the sign of first, and a negative result is moved up by second, so
            // -7 rem 3 gives -1 + 3 = 2. ArithmeticException arises when the integral quotient
            // needs more digits than work precision.
            result = first.remainder(second, precisionContext);
            if (isNegative(result)) {
                result = result.add(second, precisionContext);
            }
        } catch (ArithmeticException arEx) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }
        return roundStandard(normalizeResult(result));
    }

    /**
     * default add percent
     * <righthand>(1+<order>/100).
     *
     * @param first  First number.
     * @param second Second number.
     * @return Result of operation.
     */
    public BigDecimal addPercent(BigDecimal first, BigDecimal second) {
        // first * (1 + second/100), so 200 and 15 give 230.
        return roundStandard(normalizeResult(first.multiply(BigDecimal.ONE.
                add(second.divide(
                                HUNDRED, precisionContext), precisionContext),
                precisionContext)));
    }

    /**
     * default sub percent
     * <righthand>(1-<order>/100).
     *
     * @param first  First number.
     * @param second Second number.
     * @return Result of operation.
     */
    public BigDecimal subtractPercent(BigDecimal first, BigDecimal second) {
        // 200 and 15 give 200 * 0.85 = 170.
        return roundStandard(normalizeResult(first.multiply(BigDecimal.ONE.
                subtract(
                        second.divide(HUNDRED, precisionContext), precisionContext),
                precisionContext)));
    }

    /**
     * percent of
     * <righthand>(<order>/100).
     *
     * @param first  First number.
     * @param second Second number.
     * @return Result of operation.
     */
    public BigDecimal percentOf(BigDecimal first, BigDecimal second) {
        // 200 and 15 give 30.
        return roundStandard(normalizeResult(first.multiply(second.divide(
                                HUNDRED, precisionContext),
                precisionContext)));
    }

    /**
     * Operation divide by percent.
     * <righthand>/(<order>/100).
     *
     * @param first  First number.
     * @param second Second number.
     * @return Result of operation.
     */
    public BigDecimal divideByPercent(BigDecimal first, BigDecimal second) {
        // second/100 is zero exactly when second is, so this check also covers the inner division.
        // 30 and 15 give 30 / 0.15 = 200.
        if (isZero(second)) {
            throw new CalcException(
                    ErrorCode.DIVISION_BY_ZERO);
        }
        return roundStandard(normalizeResult(first.divide(second.divide(
                                HUNDRED, precisionContext),
                precisionContext)));
    }

    /**
     * Operation to percent.
     * divide by one hundred.
     *
     * @param first First number.
     * @return Result of operation.
     */
    public BigDecimal toPercent(BigDecimal first) {
        BigDecimal result;
        // 15 gives 0.15.
        result = first.divide(HUNDRED, precisionContext);
        return roundStandard(normalizeResult(result));
    }

    /**
     * Operation factorial.
     *
     * @param op Number to process.
     * @return Factorial number [not rounded].
     */
    public BigDecimal factorial(BigDecimal op) {
        // Only non-negative integers up to Integer.MAX_VALUE reach intValue, so the conversion is
        // exact.
        if (op.signum() < 0 || op.compareTo(new BigDecimal(
                Integer.MAX_VALUE)) == 1 || !isInteger(op)) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }
        BigDecimal result = BigDecimal.ONE;
        int to = op.intValue();
        for (int i = 1; i <= to; i++) {
            // Each partial product is range-checked, so an oversized factorial stops with
            // RESULT_TOO_BIG at the first step past the limit. 0 skips the loop and returns 1, and
            // the result is not rounded.
            result = normalizeResult(result.multiply(BigDecimal.valueOf(i),
                    precisionContext));
        }
        return result;
    }

    /**
     * Returns pi value.
     */
    public BigDecimal getPi() {
        return PI;
    }

    /**
     * Returns euler value.
     */
    public BigDecimal getEuler() {
        return EULER;
    }

    /**
     * Sign operation.
     *
     * @param bd Number to process.
     * @return Sign of operand.
     */
    public BigDecimal sign(BigDecimal bd) {
        return BigDecimal.valueOf((long) bd.signum());
    }

    /**
     * Reciprocal operation.
     *
     * @param bd Number to process.
     * @return 1 / parameter.
     */
    public BigDecimal reciprocal(BigDecimal bd) {
        BigDecimal result;
        if (isZero(bd)) {
            throw new CalcException(
                    ErrorCode.DIVISION_BY_ZERO);
        } else {
            result = BigDecimal.ONE.divide(bd, precisionContext);
            result = roundStandard(result);
        }
        return result;
    }

    /**
     * Generates a random number.
     *
     * @return Random fraction in decimal base, random integer in other bases.
     */
    public BigDecimal randomFraction() {
        int length, generateLength;
        String result = "";
        // In decimal the string is "0." followed by random digits and is cut to precision + 1
        // characters, so 12 mantissa digits give "0." plus 11 digits.
        if (this.numberBase == Radix.DEC) {
            length = precision + 1;
            result = "0.";
            generateLength = precision;
        } else {
            //minimum is that all digits were zeros. So one more to make sure
            length = (int) (this.precision * Math.log10(this.numberBase.
                    getBase())) + 1;
            // Other bases use a decimal integer of floor(precision * log10(base)) + 1 digits: 8
            // hex digits give floor(9.63) + 1 = 10 digits. The remainder below keeps the value
            // under upperLimit.
            generateLength = length;
        }
        while (result.length() < generateLength + 1) {
            // Each Math.random string loses its leading "0." and is appended until the string is
            // long enough.
            result += BigDecimal.valueOf(Math.random()).toPlainString().substring(2);
        }
        //only first length characters allowed
        result = result.substring(0, Math.min(length, result.length()));
        BigDecimal bd = BigDecimal.ZERO;
        // A string that fails to parse leaves bd at zero.
        try {
            bd = new BigDecimal(result);
        } catch (Exception e) {
        }
        if (this.numberBase == Radix.DEC) {
            bd = roundStandard(bd);
        } else {
            //reminder for consistency
            bd = bd.remainder(upperLimit);
        }
        return bd;
    }

    /**
     * Calculates a natural logarithm using the power series.
     *
     * @param parameter Parameter of ln function.
     * @return Natural logarithm of given parameter.
     */
    private BigDecimal naturalLogSeries(BigDecimal parameter) {
        // Zero and negative arguments have no logarithm.
        if (parameter.signum() != 1) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        //-----INPUT CONDITIONING
        int parameterExp = 0;
        // Arguments above 10 or below 1 are scaled by 10^-exp onto [1, 10], and exp*ln(10) is
        // added back at the end: 2500 becomes 2.5 with exp 3.
        if ((parameter.compareTo(BigDecimal.TEN) == 1) || (parameter.
                compareTo(BigDecimal.ONE) == -1)) {
            //scale parameter onto interval <1;10>
            parameterExp = getExponent(parameter);
            parameter = parameter.scaleByPowerOfTen(-parameterExp);
        }

        boolean incremented = false;
        // Halving values above 5 keeps q = (x-1)/(x+1) at most 2/3 (reached at x = 5), and ln(2)
        // is added back later. 8 becomes 4, with q = 0.6.
        if (parameter.compareTo(FIVE) == 1) {
            //formula is valid only for values less or equal 5
            incremented = true;
            parameter = parameter.divide(TWO, precisionContext);
        }
        //formula: 2 * (q + q^3/3 + q^5/5 + q^7/7...)
        //q = (x-1)/(x+1)
        BigDecimal q = parameter.subtract(BigDecimal.ONE, precisionContext).
                divide(
                        parameter.add(
                                BigDecimal.ONE, precisionContext), precisionContext);

        BigDecimal prevResult = null;
        //first index is 3, because first item is initiated
        int power = 1;
        // power starts at 1, so the first added term is q^3/3, and each pass multiplies the power
        // of q by q^2. The loop stops once two successive partial sums agree to work precision,
        // before the final doubling.
        BigDecimal currQPower = q;
        BigDecimal result = q;
        //following formula for Remainder Term Estimation in Taylor Series
        while (prevResult == null || !agreesToPrecision(result, prevResult)) {
            //power increment
            power += 2;
            currQPower = currQPower.multiply(q, precisionContext).multiply(q,
                    precisionContext);
            prevResult = result;
            result = result.add(
                    currQPower.divide(BigDecimal.valueOf(power),
                            precisionContext),
                    precisionContext);
        }
        //from {formula: 2 * (q + q^3/3 + q^5/5 + q^7/7...)}
        result = result.multiply(TWO, precisionContext);

        //-----OUTPUT DECONDITIONING
        //add ln(10^parameterExp)
        if (parameterExp != 0) {
            result = result.add(BigDecimal.valueOf(parameterExp).multiply(LN10,
                    precisionContext), precisionContext);
        }
        //add ln(2) for 5 < x <= 10
        if (incremented) {
            result = result.add(LN2, precisionContext);
        }
        return result;
    }

    /**
     * Calculates natural logarithm of the given number.
     *
     * @param number   Parameter of ln function.
     * @param isInLog2 Is this function used within log function?
     * @return Natural logarithm of the given number.
     */
    public BigDecimal ln(BigDecimal number, boolean isInLog2) {
        // With isInLog2 the result keeps work precision, as logBase needs before its division.
        // Otherwise it is rounded to auxiliary precision, or floored in non-decimal bases.
        return roundResult(naturalLogSeries(number), isInLog2);
    }

    /**
     * Calculates natural logarithm of the given number. Calculation is
     * performed using power series.
     *
     * @param number Parameter of ln function.
     * @return Natural logarithm of the given number.
     */
    public BigDecimal naturalLog(BigDecimal number) {
        BigDecimal result;
        result = ln(number, false);
        return result;
    }

    /**
     * Calculates logarithm with arbitrary base. Using formula log base x =
     * ln(x)/ln(base)
     *
     * @param base   Logarithm base.
     * @param number Logarithm parameter.
     * @return Logarithm with arbitrary base.
     */
    public BigDecimal logBase(BigDecimal base, BigDecimal number) {
        // Base 1 is rejected because ln(1) = 0 would be the divisor. log base 2 of 8 is ln 8 / ln
        // 2 = 3.
        if (base.compareTo(BigDecimal.ONE) == 0 || base.signum() <= 0 ||
                number.
                signum() <= 0) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }
        BigDecimal result;
        result = ln(number, true).divide(ln(base, true), precisionContext);
        return roundStandard(result);
    }

    /**
     * Common logarithm.
     *
     * @param number Parameter of log function.
     * @return Logarithm of parameter with 10 as base of log function.
     */
    public BigDecimal log10(BigDecimal number) {
        return logBase(BigDecimal.TEN, number);
    }

    /**
     * Power series calculation for EXP function.
     *
     * @param base          Base to power.
     * @param expo          Exponent.
     * @param rankDigitLand Maximal difference of orders.
     * @return Result of power.
     */
    private BigDecimal expSeries(BigDecimal base, BigDecimal expo,
            int rankDigitLand) {
        //implemented as x^y = e^(y*ln(x))
        //exp function is poorly convergent for big numbers
        boolean change = false;
        int exp = 0;
        // For a base below 1, x^y is computed as 1 / (1/x)^y, so the logarithm below is taken of a
        // number above 1: 0.25^0.5 becomes 1 / 4^0.5 = 0.5. A negative base also lands here and
        // reaches ln with a negative argument, which throws PARAMETERS_OUT_OF_RANGE.
        if (base.compareTo(BigDecimal.ONE) < 0) {
            //for numbers smaller than 1, invert base and then invert the result
            base = BigDecimal.ONE.divide(base, precisionContext);
            change = true;
        }
        // With rankDigitLand = n (root passes the root degree), a base whose scale is below -10
        // loses exp * n powers of ten, and the result later gains exp of them, since
        // (10^(k*n))^(1/n) = 10^k. For 1E20 with n = 2, rank is 20 and exp is 10, so the base
        // becomes 1 and the result 1 * 10^10. The integer division leaves any rest in the base:
        // rank 21 leaves a base of 10. The shift is exact only for an exponent of 1/n or -1/n, and
        // -1 disables it.
        if (rankDigitLand != -1) {
            //condition of limiting exp power
            int rank = -base.scale();
            if (rank > 10) {
                exp = rank / rankDigitLand;//where orders are shifted
                base = base.scaleByPowerOfTen(-exp * rankDigitLand);
            }
        }

        //ln with work precision
        BigDecimal lnBase = ln(base, true);

        // The series sums (y ln x)^k / k!. The gauge holds (ln x)^k, the coefficient y^k and the
        // self factorial k!, each updated after its term is added, so the first pass adds 1.
        BigDecimal prevResult = null;
        BigDecimal result = BigDecimal.ZERO;
        BigDecimal currTermCoefficient = BigDecimal.ONE;
        BigDecimal currTermGauge = BigDecimal.ONE;
        BigDecimal currTermSelfFactorial = BigDecimal.ONE;
        int currTermSelfIndex = 0;
        //following formula for Remainder Term Estimation in Taylor Series
        while (prevResult == null || !agreesToPrecision(result, prevResult)) {
            prevResult = result;
            result = result.add(currTermGauge.multiply(currTermCoefficient).
                    divide(currTermSelfFactorial, precisionContext),
                    precisionContext);
            ++currTermSelfIndex;
            currTermSelfFactorial = currTermSelfFactorial.multiply(BigDecimal.
                    valueOf(
                            currTermSelfIndex), precisionContext);
            currTermGauge = currTermGauge.multiply(lnBase, precisionContext);
            currTermCoefficient = currTermCoefficient.multiply(expo,
                    precisionContext);
        }

        if (rankDigitLand != -1) {
            // A negative exponent shifts the result down instead: (1E20)^(-1/2) = 1E-10.
            int sign = expo.signum() == 1 ? 1 : -1;
            result = result.scaleByPowerOfTen(sign * exp);
        }

        if (change) {
            result = BigDecimal.ONE.divide(result, precisionContext);
        }

        return result;
    }

    /**
     * Calculates base^exponent, where exponent is an integer, using recursive
     * binary method.
     *
     * @param base     Base to power.
     * @param exponent Exponent, must be integer value.
     * @param digLimit Maximal difference of orders.
     * @return Result of power.
     */
    private BigDecimal powerInteger(BigDecimal base, BigDecimal exponent,
            int digLimit) {
        // A negative exponent inverts the base once and continues with the positive exponent, so
        // 2^-3 becomes 0.5^3.
        if (exponent.signum() == -1) {
            return powerInteger(BigDecimal.ONE.divide(base, precisionContext),
                    exponent.negate(), digLimit);
        }

        // The base is range-checked at every recursion level, so a squared intermediate beyond the
        // limits throws RESULT_TOO_BIG.
        BigDecimal output = normalizeResult(base);

        if (isZero(exponent)) {
            output = BigDecimal.ONE;
        } else if (exponent.compareTo(BigDecimal.ONE) != 0) {
            // This is the binary method: an even exponent squares the base and halves the
            // exponent, and an odd one takes one factor out first. 3^5 = 3 * 9^2 = 243, with
            // recursion depth about log2 of the exponent. isEven throws PARAMETERS_OUT_OF_RANGE
            // for exponents too long for work precision.
            if (isEven(exponent)) {
                output = powerInteger(output.multiply(output, precisionContext),
                        exponent.divide(TWO, precisionContext), digLimit);
            } else {
                output = output.multiply(
                        powerInteger(output.multiply(output, precisionContext),
                                exponent.subtract(BigDecimal.ONE,
                                        precisionContext).divide(
                                        TWO, precisionContext), digLimit), precisionContext);
            }
        }

        return output;
    }

    /**
     * Calculates a^b for real b. Integer part of the exponent is handled by
     * binary method, fraction part by power series.
     *
     * @param base         Base.
     * @param exponent     Exponent.
     * @param rankDiffLand Maximal difference of orders.
     * @return Result of power.
     */
    private BigDecimal powerGeneral(BigDecimal base, BigDecimal exponent,
            int rankDiffLand) {
        BigDecimal result;

        // A zero base with a zero or negative exponent is undefined, 0^0 included. A positive
        // exponent gives zero.
        if (isZero(base)) {
            if (exponent.signum() <= 0) {
                throw new CalcException(
                        ErrorCode.PARAMETERS_OUT_OF_RANGE);
            }
            result = ZERO;
        } else if (isInteger(exponent)) {
            result = powerInteger(base, exponent, rankDiffLand);
        } else {
            //separate exponent to integer part and fraction part
            BigDecimal integerPart = exponent.setScale(0, BigDecimal.ROUND_DOWN);
            // ROUND_DOWN splits toward zero, so the fraction keeps the sign of the exponent: 2.5
            // gives 2 and 0.5, and -2.5 gives -2 and -0.5.
            BigDecimal fractionPart = exponent.subtract(integerPart);

            result = powerInteger(base, integerPart, rankDiffLand).multiply(expSeries(base, fractionPart, rankDiffLand),
                    precisionContext);
        }

        return result;
    }

    /**
     * Rounded power operation.
     *
     * @param base         Base to power.
     * @param exponent     Exponent.
     * @param rankDiffLand Maximal difference of orders.
     * @return Result of power.
     */
    private BigDecimal powerRounded(BigDecimal base, BigDecimal exponent,
            int rankDiffLand) {
        return roundStandard(normalizeResult(powerGeneral(base, exponent,
                rankDiffLand)));
    }

    /**
     * Power operation.
     *
     * @param base     Base to power.
     * @param exponent Exponent.
     * @return Result of power.
     */
    public BigDecimal power(BigDecimal base, BigDecimal exponent) {
        // -1 turns off the power-of-ten shortcut in expSeries.
        return powerRounded(base, exponent, -1);
    }

    /**
     * Root operation.
     *
     * @param base     Base to root.
     * @param exponent Exponent.
     * @return Result of power.
     */
    public BigDecimal root(BigDecimal base, BigDecimal exponent) {
        BigDecimal result;
        if (isZero(exponent)) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }
        //for some base values, input must be flipped
        boolean exponentIsChanged = false;
        boolean exponentIsInteger = isInteger(exponent);
        // Only an odd integer degree allows a negative base, so root(-8, 3) is computed as
        // -root(8, 3) = -2. Even and fractional degrees keep the negative base and fail in the
        // logarithm.
        if (base.signum() == -1 && exponentIsInteger) {
            //odd root of negative base: calculate for positive base and negate result
            if (!isEven(exponent)) {
                exponentIsChanged = true;
                base = base.negate();
            }
        }

        //check, if exponent is not too big for optimization
        int _digLimit = -1;
        // The degree is passed as rankDigitLand only when it is an integer below Integer.MAX_VALUE
        // in magnitude, which keeps intValue exact. Otherwise -1 disables the shift.
        if (exponentIsInteger && exponent.abs().compareTo(INT_MAX_VALUE) ==
                -1) {
            _digLimit = exponent.abs().intValue();
        }

        result = powerRounded(base,
                BigDecimal.ONE.divide(exponent, precisionContext), _digLimit);

        if (exponentIsChanged) {
            result = result.negate();
        }
        result = roundStandard(result);
        return result;
    }

    /**
     * Exp operation.
     *
     * @param number Exponent.
     * @return Calculated exp value.
     */
    public BigDecimal exp(BigDecimal number) {
        BigDecimal result;
        // An exponent below -360 means |x| < 1e-360, where e^x rounds to 1 at any work precision.
        // Above 27, meaning |x| of 1e28 or more, the argument is refused before any series runs.
        if (getExponent(number) < -360) {
            //number is so small, that 1 is best value
            result = BigDecimal.ONE;
        } else if (getExponent(number) > 27) {
            throw new CalcException(
                    ErrorCode.RESULT_TOO_BIG);
        } else {
            result = powerRounded(EULER, number, -1);
        }
        return result;
    }

    /**
     * 10^number.
     *
     * @param number Exponent.
     * @return Exp10 value.
     */
    public BigDecimal exp10(BigDecimal number) {
        BigDecimal result;
        // These bounds play the same roles: |x| < 1e-120 gives 1, and |x| of 1e10 or more throws.
        if (getExponent(number) < -120) {
            //number is so small, that 1 is best value
            result = BigDecimal.ONE;
        } else if (getExponent(number) > 9) {
            throw new CalcException(
                    ErrorCode.RESULT_TOO_BIG);
        } else {
            result = powerRounded(BigDecimal.TEN, number, -1);
        }
        return result;
    }

    /**
     * Angle conversion between given angle units.
     *
     * @param value Angle to convert.
     * @param u1    Actual unit.
     * @param u2    Target unit.
     * @return Converted value.
     */
    public BigDecimal convertAngle(BigDecimal value, AngleUnit u1,
            AngleUnit u2) {
        // Pairs not listed, same-unit ones included, keep the value and are only rounded. DEG to
        // GRAD turns 90 into 90 * 10 / 9 = 100, and GRAD to DEG reverses it.
        BigDecimal result = value;
        if (u1 == AngleUnit.DEG) {
            switch (u2) {
                case RAD:
                    result = value.multiply(PI,
                            precisionContext).divide(ONE_EIGHTY, precisionContext);
                    break;
                case GRAD:
                    result = value.multiply(BigDecimal.TEN,
                            precisionContext).divide(NINE, precisionContext);
                    break;
            }
        }
        if (u1 == AngleUnit.RAD) {
            switch (u2) {
                case DEG:
                    result = value.multiply(ONE_EIGHTY,
                            precisionContext).divide(PI, precisionContext);
                    break;
                case GRAD:
                    result = value.multiply(TWO_HUNDRED,
                            precisionContext).divide(PI, precisionContext);
                    break;
            }
        }
        if (u1 == AngleUnit.GRAD) {
            switch (u2) {
                case DEG:
                    result = value.multiply(NINE,
                            precisionContext).divide(BigDecimal.TEN,
                            precisionContext);
                    break;
                case RAD:
                    result = value.multiply(PI,
                            precisionContext).divide(TWO_HUNDRED, precisionContext); //*pi/200
                    break;
            }
        }
        return roundStandard(result);
    }

    /**
     * Sinus function.
     *
     * @param angle Argument.
     * @param unit  Angular unit of given argument.
     * @return Calculated sinus.
     */
    public BigDecimal sin(BigDecimal angle, AngleUnit unit) {
        //we watch for the limit of accuracy of BigDecimal in the process of evaluation for large angles
        if (!isAbsLessOrEqual(angle, UPPER_BOUND)) {
            //mathematicaly, angle has no valid sin value, because there is no sin of infinity
            throw new CalcException(
                    ErrorCode.DISPLAY_NUMBER_TOO_BIG);
        }

        //input preparation
                angle = convertAngle(angle, unit, AngleUnit.RAD);//to radians
        //reduction to (-2*pi; 2*pi)
                angle = angle.remainder(TWO_PI);

        // remainder without a context is exact and keeps the sign of the angle, so the reduced
        // angle lies in (-2pi, 2pi).
        BigDecimal result = angle;
        /*sin series formula - rank
         * q = x^3/3! - x^5/5! + x^7/7! - x^9/9!
         */
        BigDecimal currTermCoefficient = BigDecimal.ONE;
        BigDecimal currTermGauge = angle;
        // The denominator grows by (power - 1) * power each pass: 2 * 3 = 6, then 6 * 4 * 5 = 120,
        // matching 3! and 5!. positive flips first, so the first term x^3/6 is subtracted.
        int power = 1;
        boolean positive = true;
        BigDecimal prevResult = null;
        //done by Remainder Term Estimation in Taylor Series
        while (prevResult == null || !agreesToPrecision(result, prevResult)) {
            power += 2;
            positive = positive == false;
            currTermCoefficient = currTermCoefficient.multiply(
                    BigDecimal.valueOf(power - 1), precisionContext).multiply(
                    BigDecimal.
                            valueOf(power), precisionContext);
            currTermGauge = currTermGauge.multiply(angle,
                    precisionContext).multiply(angle, precisionContext);
            //^^^the computation is carried out in this way, because is faster than invert of power() :/
            BigDecimal newTerm = currTermGauge.divide(currTermCoefficient,
                    precisionContext);
            prevResult = result;
            if (positive) {
                result = result.add(newTerm, precisionContext);
            } else {
                result = result.subtract(newTerm, precisionContext);
            }
        }
        // Results below 10^(-0.85 * precision) are snapped to zero, so sin(pi) returns 0 instead
        // of a tiny residue. 12 mantissa digits give (int) -10.2 = -10, i.e. a limit of 1e-10.
        BigDecimal limitForZero = BigDecimal.ONE.scaleByPowerOfTen(
                (int) (-0.85f * this.precision));
        if (result.abs().compareTo(limitForZero) == -1) {
            result = BigDecimal.ZERO;
        }

        return roundStandard(result);
    }

    /**
     * Cosinus function.
     *
     * @param angle Argument.
     * @param unit  Angle unit of given argument.
     * @return Calculated cosinus.
     */
    public BigDecimal cos(BigDecimal angle, AngleUnit unit) {
        //we watch for the limit of accuracy of BigDecimal in the process of evaluation for large angles
        if (!isAbsLessOrEqual(angle, UPPER_BOUND)) {
            //mathematicaly, angle has no valid cos value, because there is no cos of infinity
            throw new CalcException(
                    ErrorCode.DISPLAY_NUMBER_TOO_BIG);
        }

        BigDecimal result = BigDecimal.ONE;
        //input preparation
                angle = convertAngle(angle, unit, AngleUnit.RAD); //to radians

        //reduction to (-2*pi; 2*pi)
        angle = angle.remainder(TWO_PI);

/*cos series formula - rank
         * q = 1 - x^2/2! + x^4/4! - x^6/6! ...
         */
        BigDecimal currTermCoefficient = BigDecimal.ONE;
        BigDecimal currTermGauge = BigDecimal.ONE;
        // Starting from 1 with power 0, the first pass subtracts x^2/2 and the second adds x^4/24.
        int power = 0;
        boolean positive = true;
        BigDecimal prevResult = null;
        //done by Remainder Term Estimation in Taylor Series
        while (prevResult == null || !agreesToPrecision(result, prevResult)) {
            power += 2;
            positive = (positive == false);
            currTermCoefficient = currTermCoefficient.multiply(
                    BigDecimal.valueOf(power - 1), precisionContext).multiply(
                    BigDecimal.
                            valueOf(power), precisionContext);
            currTermGauge = currTermGauge.multiply(angle,
                    precisionContext).multiply(angle, precisionContext);
            //^^^the computation is carried out in this way, because is faster than invert of power() :/
            BigDecimal newTerm = currTermGauge.divide(currTermCoefficient,
                    precisionContext);
            prevResult = result;
            if (positive) {
                result = result.add(newTerm, precisionContext);
            } else {
                result = result.subtract(newTerm, precisionContext);
            }
        }

        // This is the same zero snap as in sin. It makes cos of 90 degrees exactly zero, which tan
        // relies on.
        BigDecimal limitForZero = BigDecimal.ONE.scaleByPowerOfTen(
                (int) (-0.85f * this.precision));
        if (result.abs().compareTo(limitForZero) == -1) {
            result = BigDecimal.ZERO;
        }
        return roundStandard(result);
    }

    /**
     * Tangent function.
     *
     * @param angle Argument.
     * @param unit  Angle unit of given argument.
     * @return Calculated tan function.
     */
    public BigDecimal tan(BigDecimal angle, AngleUnit unit) {
        BigDecimal cosine = cos(angle, unit);

        // Because cos snaps tiny values to zero, angles such as 90 degrees are rejected here
        // instead of giving a huge quotient.
        if (isZero(cosine)) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        // sin and cos are each rounded before the division.
        return roundStandard(sin(angle, unit).divide(cosine, precisionContext));
    }

    /**
     * Calculated Arcus sinus (and also Arcus tangent) using a series
     * expansion.
     *
     * @param operand Argument of a asin function
     * @return Calculated asin.
     */
    private BigDecimal arcsinSeries(BigDecimal operand) {
        // The series is x + (1/2) x^3/3 + (1·3)/(2·4) x^5/5 + .... factorial holds the ratio of
        // the odd to the even products: 1/2 at power 3, 3/8 at power 5. Convergence slows as |x|
        // approaches 1, and both callers pass at most 0.5.
        BigDecimal factorial = BigDecimal.ONE;
        int power = 1;
        BigDecimal pieceOfSeries = operand;
        BigDecimal result = operand;
        BigDecimal lastResult = null;
        //following formula for Remainder Term Estimation in Taylor Series
        while (lastResult == null || !agreesToPrecision(result, lastResult)) {
            power += 2;
            factorial = factorial.multiply(BigDecimal.valueOf(power -
                    2), precisionContext).divide(
                    BigDecimal.valueOf(power - 1), precisionContext);
            pieceOfSeries = pieceOfSeries.multiply(operand,
                    precisionContext).multiply(operand, precisionContext);
            lastResult = result;
            // The sum is added without a context, and rounding is left to the callers.
            result = result.add(pieceOfSeries.multiply(factorial,
                    precisionContext).divide(BigDecimal.valueOf(power),
                    precisionContext));
        }
        return result;
    }

    /**
     * Calculates Arcus sinus of argument with greater magnitude using
     * asin(x) = pi/2 - 2*asin(sqrt((1-x)/2)).
     *
     * @param x Argument of a asin function.
     * @return Calculated asin.
     */
    private BigDecimal arcsinCorrection(BigDecimal x) {
        // This works on |x| and restores the sign at the end, since asin is odd. For |x| > 0.5, (1
        // - |x|) / 2 < 0.25, so q < 0.5 keeps arcsinSeries in its fast range. x = 1 gives q = 0
        // and pi/2.
        boolean negParam = this.isNegative(x);
        //calculate asin for positive number and then correct the result
        if (negParam) {
            x = x.abs();
        }

        BigDecimal asinQ = x;
        //result of original function is now computed from q
        //when q = sqrt((1-x)/2), asin(x) = pi/2 - 2*arcsin(q)

        asinQ = BigDecimal.ONE.subtract(asinQ).divide(TWO, precisionContext);
        // The square root goes through the general power path. Its argument is never negative
        // here, and zero yields zero.
        asinQ = root(asinQ, TWO);
        asinQ = arcsinSeries(asinQ);

        asinQ = HALF_PI.subtract(TWO.multiply(asinQ, precisionContext));

        if (negParam) {
            asinQ = asinQ.negate();
        }

        return asinQ;
    }

    /**
     * Dispatch function for arcsin. Ensures proper Arcus sinus calculation
     * method.
     *
     * @param x Argument of a asin function.
     * @return Calculated asin.
     */
    private BigDecimal arcsinDispatch(BigDecimal x) {
        // The domain is [-1, 1], with both ends included.
        if (x.compareTo(BigDecimal.ONE.negate()) == -1 || x.compareTo(BigDecimal.ONE) == 1) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }
        // The dispatch threshold is tested in double, and exactly 0.5 still uses the direct
        // series.
        return Math.abs(x.doubleValue()) <= 0.5 ? arcsinSeries(x) : arcsinCorrection(x);
    }

    /**
     * Arcus sinus function.
     *
     * @param angle Argument.
     * @param unit  Angle unit of returned result.
     * @return Calculated asin.
     */
    public BigDecimal asin(BigDecimal angle, AngleUnit unit) {
        BigDecimal result = arcsinDispatch(angle); //get the angle in radians
        return convertAngle(result, AngleUnit.RAD, unit);
    }

    /**
     * Arcus cosinus function.
     *
     * @param angle Argument.
     * @param unit  Angle unit of returned result.
     * @return Calculated acos.
     */
    public BigDecimal acos(BigDecimal angle, AngleUnit unit) {
        BigDecimal result = arcsinDispatch(angle); //get the angle in rad (and also some exception handling)
        //acos(x) = pi/2 - asin(x)
        result = HALF_PI.subtract(result);
        return convertAngle(result, AngleUnit.RAD, unit);
    }

    /**
     * Arcus tangent function.
     *
     * @param angle Argument.
     * @param unit  Angle unit of returned result.
     * @return Calculated atan.
     */
    public BigDecimal atan(BigDecimal angle, AngleUnit unit) {
        BigDecimal result;
        int mode = angle.abs().compareTo(BigDecimal.ONE);

        // For |x| < 1, y = 2x/(1 + x^2) equals sin(2 atan x), and 2 atan x stays inside (-pi/2,
        // pi/2), so atan x = asin(y)/2. x = 0.5 gives y = 0.8 and asin(0.8)/2 ≈ 0.4636.
        if (mode < 0) {
            //|x|<1
            //atan(x) = 1/2 asin(y)
            result = TWO.multiply(angle, precisionContext).divide(
                    angle.multiply(
                            angle, precisionContext).add(BigDecimal.ONE), precisionContext);
            result = arcsinDispatch(result).divide(TWO, precisionContext);

        } else if (mode == 0) {
            // |x| = 1 is answered directly as pi/4 with the sign of x.
            result = this.isNegative(angle) ? QUARTER_PI.negate() : QUARTER_PI;
        } else {
            //|x|>1
            //atan(x) = pi/2 - asin(y)/2
            result = TWO.multiply(angle, precisionContext).divide(
                    angle.multiply(
                            angle, precisionContext).add(BigDecimal.ONE), precisionContext);
            // For |x| > 1, 2 atan x lies beyond ±pi/2, where asin(y) = ±pi - 2 atan x. Hence the
            // result is ±pi/2 - asin(y)/2 with the sign of x: x = 2 gives y = 0.8 and pi/2 -
            // 0.4636 ≈ 1.1071.
            result = arcsinDispatch(result);
            result = (angle.signum() == -1 ? HALF_PI.negate() : HALF_PI).subtract(result.divide(
                    TWO,
                    precisionContext));
        }

        return convertAngle(result, AngleUnit.RAD, unit);
    }

    /**
     * Both e^x and e^-x go through exp, so |x| of 1e28 or more, or an exponential beyond the upper
     * limit, throws RESULT_TOO_BIG.
     */
    private BigDecimal sinhCore(BigDecimal x) {
        //sinh(x) = (e^x - e^(-x))/2
        return exp(x).subtract(exp(x.negate())).divide(TWO, precisionContext);
    }

    /**
     * Sinh hyperbolic function.
     *
     * @param x Argument.
     * @return Calculated sinh.
     */
    public BigDecimal sinh(BigDecimal x) {
        return roundStandard(sinhCore(x));
    }

    /**
     * Cosh hyperbolic function.
     *
     * @param x Argument.
     * @return Calculated cosh.
     */
    public BigDecimal cosh(BigDecimal x) {
        //cosh(x) = (e^x + e^(-x))/2
        return roundStandard(exp(x).add(exp(x.negate())).divide(TWO,
                precisionContext));
    }

    /**
     * Tanh hyperbolic function.
     *
     * @param x Argument.
     * @return Calculated tanh.
     */
    public BigDecimal tanh(BigDecimal x) {
        //tanh(x) = (1-e^(-2*x))/(1+e^(-2*x))
        return roundStandard(BigDecimal.ONE.subtract(exp(TWO.multiply(x,
                precisionContext).negate())).divide(BigDecimal.ONE.add(exp(
                        TWO.multiply(x,
                                precisionContext).negate())), precisionContext));
    }

    /**
     * Asinh hyperbolic function.
     *
     * @param arg Argument.
     * @return Calculated asinh.
     */
    public BigDecimal asinh(BigDecimal arg) {
        //asinh(x) = ln(x + sqrt(x^2 + 1))
        BigDecimal result = naturalLog(arg.add(root(arg.multiply(arg,
                precisionContext).add(BigDecimal.ONE), TWO)));
        // The logarithm argument x + sqrt(x^2 + 1) is positive for every real x, so no domain
        // check precedes it.
        return roundStandard(result);
    }

    /**
     * Acosh hyperbolic function.
     *
     * @param arg Argument.
     * @return Calculated acosh.
     */
    public BigDecimal acosh(BigDecimal arg) {
        BigDecimal result;
        // acosh needs x of at least 1, and 1 itself gives ln(1 + 0) = 0.
        if (arg.compareTo(BigDecimal.ONE) == -1) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }
        result = naturalLog(arg.add(root(arg.multiply(arg,
                precisionContext).subtract(BigDecimal.ONE), TWO)));
        return roundStandard(result);
    }

    /**
     * Atanh hyperbolic function.
     *
     * @param arg Argument.
     * @return Calculated atanh.
     */
    public BigDecimal atanh(BigDecimal arg) {
        // The bound is strict because ±1 would give ln(0) or a division by zero. 0.5 gives ln(3)/2
        // ≈ 0.5493.
        if (arg.abs().compareTo(BigDecimal.ONE) != -1) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }
        return roundStandard(naturalLog(BigDecimal.ONE.add(arg,
                precisionContext).divide(
                        BigDecimal.ONE.subtract(arg), precisionContext)).divide(
                        TWO,
                        precisionContext));
    }

    /**
     * Returns GCD of two integer number. .
     *
     * @param b1 First number.
     * @param b2 Second number.
     * @return GCD(b1, b2).
     */
    public BigDecimal gcd(BigDecimal b1, BigDecimal b2) {
        if (!this.isInteger(b1) || !this.isInteger(b2)) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_NOT_INTEGER);
        }
        // Operands must stay below 10^workPrecision in magnitude, so each integer quotient of the
        // remainders fits the work context.
        if (b1.abs().compareTo(BigDecimal.ONE.scaleByPowerOfTen(this.workPrecision))
                >= 0) {
            //param is too big
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }
        if (b2.abs().compareTo(BigDecimal.ONE.scaleByPowerOfTen(this.workPrecision))
                >= 0) {
            //param is too big
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        //Euclid's algorithm
        BigDecimal x = b1.max(b2).abs();
        // max and min pick an order before abs, which may leave x smaller than y; the first Euclid
        // step then just swaps them. gcd(12, 18) runs 18, 12 to 12, 6 to 6, 0 and returns 6, and
        // gcd(0, 0) returns 0.
        BigDecimal y = b1.min(b2).abs();
        BigDecimal r;

        try {
            while (!isZero(y)) {
                r = x.remainder(y, precisionContext);
                x = y;
                y = r;
            }
        } catch (ArithmeticException arEx) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        return x;
    }

    /**
     * Returns LCM of two integer number. LCM(a, b)=|a*b|/gcd(a, b).
     *
     * @param b1 First number.
     * @param b2 Second number.
     * @return LCM(b1, b2).
     */
    public BigDecimal lcm(BigDecimal b1, BigDecimal b2) {
        BigDecimal gcd = gcd(b1, b2);
        // A zero gcd occurs only when both inputs are zero, and the lcm is then 0 instead of a
        // division by zero. lcm(12, 18) = 216 / 6 = 36.
        BigDecimal result = isZero(gcd) ? BigDecimal.ZERO : b1.multiply(b2,
                precisionContext).divide(gcd, precisionContext).abs();
        return normalizeResult(result);
    }

    /**
     * Calculates product of all integer numbers in given range.
     *
     * @param possMin First number.
     * @param possMax Last number.
     * @return Product of integer numbers from possMin to possMax.
     */
    private BigDecimal productRange(BigDecimal possMin, BigDecimal possMax) {
        assert this.isInteger(possMin) : "Parametr first musí být celé číslo.";
        assert this.isInteger(possMax) : "Parametr last musí být celé číslo.";

        BigDecimal result = BigDecimal.ONE;
        // Both ends are inclusive. When possMin exceeds possMax, the empty product 1 is returned,
        // and intermediate products are not range-checked.
        while (possMin.compareTo(possMax) != 1) {
            result = result.multiply(possMin, precisionContext);
            possMin = possMin.add(BigDecimal.ONE);
        }
        return result;
    }

    /**
     * Calculates amount of possible permutations.
     *
     * @param numOfAll Number of all elements.
     * @param order    Number of selected elements.
     * @return Amount of permutations.
     */
    public BigDecimal permutations(BigDecimal numOfAll, BigDecimal order) {
        if (!this.isInteger(numOfAll) || !this.isInteger(order)) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_NOT_INTEGER);
        }
        if (numOfAll.signum() == -1 || order.signum() == -1 || numOfAll.
                compareTo(
                        order) == -1) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        // n!/(n-k)! is formed as the product of the top k factors: n = 5 and k = 2 give 4 * 5 =
        // 20, and k = 0 gives 1.
        return normalizeResult(productRange(numOfAll.subtract(order)
                .add(BigDecimal.ONE), numOfAll));
    }

    /**
     * Calculates amount of possible combinations.
     *
     * @param numOfAll Number of all elements/
     * @param order    Number of selected elements.
     * @return Amount of combinations.
     */
    public BigDecimal combinations(BigDecimal numOfAll, BigDecimal order) {
        if (!this.isInteger(numOfAll) || !this.isInteger(order)) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_NOT_INTEGER);
        }
        if (numOfAll.signum() == -1 || order.signum() == -1 || numOfAll.
                compareTo(
                        order) == -1) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }

        // k is replaced by n - k when it is below n/2, so the divisor factorial is of the smaller
        // count while C(n, k) = C(n, n - k) is unchanged. For C(10, 3), k becomes 7, 8 * 9 * 10 =
        // 720, and 720 / 3! = 120. Only the final quotient is range-checked.
        if (order.compareTo(numOfAll.divide(TWO)) == -1) {
            order = numOfAll.subtract(order);
        }

        return normalizeResult(productRange(order.add(BigDecimal.ONE), numOfAll).
                divide(
                        factorial(numOfAll.subtract(order)), precisionContext));
    }

    /**
     * Right shift. Only for nondecimal numeric bases.
     *
     * @param i1 First operand.
     * @param i2 Second operand.
     * @return i1 right shifted i2 times.
     */
    public BigDecimal shiftRight(BigDecimal i1, BigDecimal i2) {
        //RSh(i1, i2)=floor(i1/2^n)
        if (this.numberBase == Radix.DEC) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }
        assert this.isInteger(i1) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";
        assert this.isInteger(i2) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";
        // A negative count becomes a large positive value under the complement, so it is clamped
        // to digitBudget like an oversized count. The second call leaves the now non-negative
        // count unchanged. With 32 bits, -1 and 40 both become 32.
        i2 = this.toTwosComplement(i2);
        i2 = i2.compareTo(BigDecimal.valueOf(this.digitBudget)) == 1
                ? BigDecimal.valueOf(this.digitBudget)
                : i2;
        i2 = this.toTwosComplement(i2);

        // i1 is divided as a signed value and floored, so a negative operand stays negative: -5
        // shifted by 1 gives floor(-2.5) = -3.
        return this.floor(i1.divide(TWO.pow(i2.intValue()), precisionContext));
    }

    /**
     * Arithmetic right shift. Only for nondecimal numeric bases.
     *
     * @param i1 First operand.
     * @param i2 Second operand.
     * @return i1 right shifted i2 times.
     */
    public BigDecimal shiftRightSigned(BigDecimal i1, BigDecimal i2) {
        //RshArithm(i1, i2)=floor(i1/2^n)
        if (this.numberBase == Radix.DEC) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }
        assert this.isInteger(i1) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";
        assert this.isInteger(i2) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";
        // The count is handled as in shiftRight. i1, however, is shifted as its unsigned
        // complement, so the top bit is not kept: with 8 binary digits -2 is 254, and shifting by
        // 1 gives 127.
        i2 = this.toTwosComplement(i2);
        i2 = i2.compareTo(BigDecimal.valueOf(this.digitBudget)) == 1
                ? BigDecimal.valueOf(this.digitBudget)
                : i2;
        i2 = this.toTwosComplement(i2);

        //toTwosComplement() will return i1 if i1 is non-negative
        return this.floor(this.toTwosComplement(i1).divide(TWO.pow(i2.
                intValue()),
                precisionContext));
    }

    /**
     * Left shift. Only for nondecimal numeric bases.
     *
     * @param i1 First operand.
     * @param i2 Second operand.
     * @return i1 left shifted i2 times.
     */
    public BigDecimal shiftLeft(BigDecimal i1, BigDecimal i2) {
        //LSh(i1, i2)=mod(i1*2^i2, 2*upperLimit)
        if (this.numberBase == Radix.DEC) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }
        assert this.isInteger(i1) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";
        assert this.isInteger(i2) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        i2 = this.toTwosComplement(i2);
        i2 = i2.compareTo(BigDecimal.valueOf(this.digitBudget)) == 1
                ? BigDecimal.valueOf(this.digitBudget)
                : i2;
        i2 = this.toTwosComplement(i2);
        // The product is reduced modulo base^precision (twice upperLimit) and is not mapped back
        // to the signed range. With 8 binary digits, 100 shifted by 2 gives 400 mod 256 = 144.
        return i1.multiply(TWO.pow(i2.intValue())).remainder(upperLimit.
                multiply(TWO));
    }

    /**
     * Rotate right. Only for nondecimal numeric bases.
     *
     * @param i1 First operand.
     * @param i2 Second operand.
     * @return i1 right rotated i2 times.
     */
    public BigDecimal rotateRight(BigDecimal i1, BigDecimal i2) {
        if (this.numberBase == Radix.DEC) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }
        assert this.isInteger(i1) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";
        assert this.isInteger(i2) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";
        // This check must precede the remainder below, which would otherwise divide by a zero
        // digitBudget.
        if (this.digitBudget == 0) {
            // Not supposed to happen
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }
        // The count is complemented and then taken modulo the bit width. With 8 bits, -1 becomes
        // 255 and 255 mod 8 = 7, so rotating right by -1 is the same as rotating right by 7, i.e.
        // left by 1.
        i2 = this.toTwosComplement(i2);
        i2 = i2.remainder(BigDecimal.valueOf(this.digitBudget));
        i2 = this.toTwosComplement(i2);
        int cnt = i2.intValue();
        i1 = this.toTwosComplement(i1);
        BigDecimal max = this.upperLimit;
        BigDecimal b;

        // Each step drops the low bit. When that bit was 1, it re-enters at weight upperLimit, the
        // top bit of the modulus 2 * upperLimit, so with 8 bits 1 becomes 128. The division by two
        // is always exact.
        for (int i = 0; i < cnt; ++i) {
            b = i1.remainder(TWO);
            i1 = this.floor(i1.divide(TWO));
            if (b.compareTo(BigDecimal.ONE) == 0) {
                i1 = i1.add(max);
            }
        }
        // The result is converted back, so a set top bit reads as negative: 128 becomes -128.
        i1 = this.fromTwosComplement(i1);
        return i1;
    }

    /**
     * Rotate left. Only for nondecimal numeric bases.
     *
     * @param i1 First operand.
     * @param i2 Second operand.
     * @return i1 left rotated i2 times.
     */
    public BigDecimal rotateLeft(BigDecimal i1, BigDecimal i2) {
        if (this.numberBase == Radix.DEC) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }
        assert this.isInteger(i1) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";
        assert this.isInteger(i2) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";
        if (this.digitBudget == 0) {
            // Not supposed to happen
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }
        i2 = this.toTwosComplement(i2);
        i2 = i2.remainder(BigDecimal.valueOf(this.digitBudget));
        i2 = this.toTwosComplement(i2);
        int cnt = i2.intValue();
        i1 = this.toTwosComplement(i1);
        BigDecimal max = this.upperLimit;

        for (int i = 0; i < cnt; ++i) {
            // The top bit is set when i1 is at least upperLimit. The rest is doubled and the bit
            // re-enters at the bottom, so with 8 bits 129 becomes 1 * 2 + 1 = 3.
            boolean b = i1.compareTo(max) >= 0;
            i1 = i1.remainder(max).multiply(TWO);
            if (b) {
                i1 = i1.add(BigDecimal.ONE);
            }
        }
        i1 = this.fromTwosComplement(i1);
        return i1;
    }

    /**
     * Converts a decimal number to triplet within field.
     *
     * @param bd                   Decimal number.
     * @param subtractIntegralPart True, if integral part is to be subtracted,
     *                             else false.
     * @return Number type Triplet in the field.
     */
    public Triplet toFraction(BigDecimal bd, boolean subtractIntegralPart) {
        Triplet t = new Triplet();
        int integerPlacesLimit = 0;
        boolean negative;
        if (bd.signum() == -1) {
            bd = bd.abs();
            negative = true;
        } else {
            negative = false;
        }
        // Magnitudes up to 1, or any value when subtractIntegralPart is false, keep everything in
        // the fraction with lower = 0. Otherwise lower takes the integer part and
        // integerPlacesLimit its digit count minus one, so 12.5 gives lower 12 and a limit of 1.
        if ((bd.abs().compareTo(BigDecimal.ONE) <= 0) || subtractIntegralPart == false) {
            t.lower = BigDecimal.ZERO;
            integerPlacesLimit = 0;
        } else {
            t.lower = new BigDecimal(bd.toBigInteger());
            bd = bd.subtract(t.lower);
            integerPlacesLimit = t.lower.toString().length() - 1;
        }
        EditableNumber recBuffer = new EditableNumber();
        String plainBDString = bd.toPlainString();
        recBuffer.getMantissa().append(plainBDString);
        if (!NumberFormatter.getInstance().findRepeatingPeriod(recBuffer, integerPlacesLimit)) {
            int scale = bd.scale();
            // TEN.scaleByPowerOfTen(scale) is 10^(scale + 1). So 0.25 (scale 2) gives step 1000
            // and upper 250, which the gcd below reduces to 1/4.
            t.step = scale > 0 ? BigDecimal.TEN.scaleByPowerOfTen(scale) : BigDecimal.TEN;
            t.upper = bd.multiply(t.step);
        } else {
            //number is repeating
            String upperString;
            int upperPlaces, lowerPlaces;

            upperString = plainBDString.substring(0, recBuffer.getMantissaPoint());
            BigDecimal big10 = new BigDecimal(upperString);
            upperString = plainBDString.substring(0, recBuffer.getMantissaPoint() + recBuffer.getExponentPoint());
            BigDecimal big11 = new BigDecimal(upperString);

            // big10 is the plain string cut at getMantissaPoint(), and big11 is the string cut
            // getExponentPoint() characters later. The fraction is big11*10^(u+1) - big10*10^(l+1)
            // over 10^(u+1) - 10^(l+1), with l and u the places counted here. For 0.1666 with
            // big10 = 0.1, big11 = 0.16, l = 1 and u = 2, this gives (160 - 10) / (1000 - 100) =
            // 150/900, reduced below to 1/6.
            lowerPlaces = recBuffer.getMantissaPoint()
                    - (plainBDString.indexOf('.') + 1);
            //count places to the end of super-period
            upperPlaces = lowerPlaces + recBuffer.getExponentPoint();
            BigDecimal big15;
            BigDecimal big16;

            big15 = BigDecimal.TEN.scaleByPowerOfTen(lowerPlaces);
            big16 = BigDecimal.TEN.scaleByPowerOfTen(upperPlaces);

            t.upper = big11.multiply(big16, precisionContext)
                    .subtract(big10.multiply(big15, precisionContext));
            t.step = big16.subtract(big15);
        }
        // If gcd throws, for example for a numerator of 10^workPrecision or more, the fraction is
        // kept unreduced.
        try {
            BigDecimal divisor = gcd(t.upper, t.step);
            t.upper = t.upper.divide(divisor, precisionContext);
            t.step = t.step.divide(divisor, precisionContext);
        } catch (CalcException ex) {
            //calculation not possible
        }

        // A numerator equal to the denominator means a whole unit, which is carried into lower,
        // leaving a numerator of 0.
        if (t.upper.compareTo(t.step) == 0) {
            //eg. 0,3(9)
            t.lower = t.lower.add(BigDecimal.ONE);
            t.upper = BigDecimal.ZERO;
        }
        // The sign goes on the integer part when there is one, and otherwise on the numerator.
        // step always stays positive.
        if (negative) {
            if (t.lower.signum() == 1) {
                //positive
                t.lower = t.lower.negate();
            } else {
                //lower is zero
                t.upper = t.upper.negate();
            }
        }
        return t;
    }


    /**
     * Finds a factor of given odd number using Fermat's method.
     *
     * @param v Number.
     * @return First factor.
     */
    private int findFactorPair(int v) {
        // Fermat's method needs an odd v, written as v = a^2 - b^2 = (a - b)(a + b). a starts at
        // ceil(sqrt(v)) and rises until a^2 - v is a perfect square: for 15, a = 4, 16 - 15 = 1
        // and b = 1, giving the factor 3. For a prime the search ends at a = (v + 1)/2, b = (v -
        // 1)/2 and returns 1. The long cast keeps a*a from overflowing int.
        int a = (int) Math.ceil(Math.sqrt(v));
        double b = Math.sqrt((long) a * a - v);
        while (b % 1 != 0) { // while B is not an integer
            a++;
            b = Math.sqrt((long) a * a - v);
        }
        return a - (int) b; // A - B is 1 factor (the other is A + B)
    }

    /**
     * Factor number into list.
     *
     * @param v Number to factor.
     * @param l List to add factor to.
     */
    private void factorInto(int v, List<Integer> l) {
        int a = findFactorPair(v);
        // A factor of 1 or v means no split was found, so v is recorded as prime. Otherwise both
        // cofactors, still odd, are factored recursively.
        if (a != 1 && a != v) {
            factorInto(a, l);
            factorInto(v / a, l);
        } else if (v != 1) {
            l.add(v);
        }
    }

    /**
     * Increasing list of prime factors of input number.
     *
     * @param v Input number.
     * @return Increasing integer list.
     */
    public List<Integer> primeFactors(int v) {
        if(v > 31622776 || v == 0) {
            throw new CalcException(
                    ErrorCode.PARAMETERS_OUT_OF_RANGE);
        }
        List<Integer> l = new ArrayList<>();
        // All factors of two are removed first, since the Fermat search needs an odd number.
        while (v % 2 == 0) {
            l.add(2);
            v /= 2;
        }
        factorInto(v, l);

        // The recursion adds factors in split order, not in size order, so the list is sorted
        // ascending.
        Collections.sort(l, new Comparator<Integer>() {
            @Override
            public int compare(Integer integer, Integer integer2) {
                return compareValues(integer, integer2);
            }

            public int compareValues(Integer integer, Integer integer2) {
                //asc order
                return integer.intValue() > integer2.intValue() ? 1 : (integer == integer2 ? 0 : -1);

            }
        });
        return l;
    }

    /**
     * Binary not. Only for nondecimal numeric bases.
     *
     * @param op Number to negate.
     * @return op negated bitwise.
     */
    public BigDecimal bitwiseNot(BigDecimal op) {
        if (this.numberBase == Radix.DEC) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }
        assert this.isInteger(op) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        op = this.toTwosComplement(op);
        // The complement is modulus - 1 - op, where the modulus base^precision equals 2 *
        // upperLimit. With 8 binary digits, 5 gives 256 - 1 - 5 = 250, which reads back as -6.
        op = this.upperLimit.multiply(TWO).subtract(op).subtract(
                BigDecimal.ONE);
        op = this.fromTwosComplement(op);
        return op;
    }

    /**
     * Binary operations. Only for nondecimal numeric bases. NAND, NOR, and XNOR
     * are implemented using NOT and other operation.
     *
     * @param op Operation to perform.
     * @param i1 First operand.
     * @param i2 Second operand.
     * @return Result of bitwise operation.
     */
    public BigDecimal bitwise(Operator op, BigDecimal i1, BigDecimal i2) {
        if (this.numberBase == Radix.DEC) {
            throw new CalcException(ErrorCode.INVALID_OPERATION);
        }
        assert this.isInteger(i1) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";
        assert this.isInteger(i2) :
                "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        // Both operands are taken as non-negative complements, so the long-wise operations see
        // only bit patterns without a sign.
        i1 = this.toTwosComplement(i1);
        i2 = this.toTwosComplement(i2);
        long l1, l2, l3;
        BigInteger result = BigInteger.ZERO;
        BigInteger big1 = i1.toBigInteger();
        BigInteger big2 = i2.toBigInteger();
        // Chunks of 2^63 keep each remainder non-negative within a long. mul holds the weight of
        // the current chunk.
        BigInteger lim = BigInteger.valueOf(Long.MAX_VALUE).add(BigInteger.ONE);
        BigInteger mul = BigInteger.ONE;
        boolean negate = false;
        // NAND, NOR and XNOR run as AND, OR and XOR and are inverted at the end with bitwiseNot.
        if (op == Operator.NAND) {
            op = Operator.AND;
            negate = true;
        } else if (op == Operator.NOR) {
            op = Operator.OR;
            negate = true;
        } else if (op == Operator.XNOR) {
            op = Operator.XOR;
            negate = true;
        }
        do {
            l1 = big1.remainder(lim).longValue();
            l2 = big2.remainder(lim).longValue();
            if (l1 == 0 && l2 == 0) {
                break;
            }
            l3 = 0;
            switch (op) {
                case AND:
                    l3 = l1 & l2;
                    break;
                case OR:
                    l3 = l1 | l2;
                    break;
                case XOR:
                    l3 = l1 ^ l2;
                    break;
                default:
                    assert false : "Nelze volat pro operaci: " + op.toString();
                    break;
            }
            result = result.add(BigInteger.valueOf(l3).multiply(mul));
            mul = mul.multiply(lim);
            big1 = big1.divide(lim);
            big2 = big2.divide(lim);
        } while (true);

        // The sum of the chunks is mapped back to the signed range before any inversion.
        i1 = this.fromTwosComplement(new BigDecimal(result));
        if (negate) {
            i1 = this.bitwiseNot(i1);
        }
        return i1;
    }
}
