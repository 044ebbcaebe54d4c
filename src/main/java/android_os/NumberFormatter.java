package android_os;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Converts values to display text and back, as a single instance. Methods that use constants need
 * setConstants called first: findRepeatingPeriod, toValue, mixed numbers in formatValue, scaling
 * of input values in formatNumber, and parseString.
 */
public class NumberFormatter {

    /**
     * "I" matches the text after parseInput upper-cases it.
     */
    public static final String IMAGINARY_UNIT = "i".toUpperCase();

    // maximální povolený rozdíl (používá se pro rozhodnutí, zda sekundu zobrazovat)
    private static final BigDecimal epsilon = BigDecimal.valueOf(0.1).pow(6);

    // context pro zaokrouhlení desetinného čísla na 6 platných cifer
    private static final MathContext roundingContext = new MathContext(6, RoundingMode.HALF_UP);

    /**
     * Created on the first getInstance call.
     */
    private static NumberFormatter instance = null;

    /*****************************************************************************************
     * Proměnné
     *****************************************************************************************/

    private Settings displaySettings;
    private CalcEngine constants;

    private NumberFormatter() {
        // The settings object is read once here and kept.
        displaySettings = Settings.getInstance();
    }

    public static NumberFormatter getInstance() {
        if (instance == null) {
            instance = new NumberFormatter();
        }

        return instance;
    }

    /*****************************************************************************************
     * Formátovací metody
     *****************************************************************************************/

    /**
     * Nastaví konstanty.
     */
    public void setConstants(CalcEngine constants) {
        this.constants = constants;
    }

    /**
     * Kontroluje, zda v řetězci jsou pouze povolené cifry.
     */
    public boolean isValidDigits(String digits, Radix numberBase) {
        // DEC accepts anything BigDecimal parses, including a sign, a fraction and "1E5"; an empty
        // string fails. Other bases accept only the upper-case digits of that base, with no sign
        // or dot, and an empty string passes because of "*".
        boolean navrat = false;

        // v desítkové soustavě
        if (numberBase == Radix.DEC) {
            try {
                BigDecimal temp = new BigDecimal(digits);
                navrat = true;
            }

            catch (Exception ex)  {}
        }

        // pokud není dekadická soustava
        else {
            // získání seznamu povolených cifer
            String pole = null;
            switch (numberBase) {
                case BIN:
                    pole = "01";
                    break;
                case OCT:
                    pole = "01234567";
                    break;
                case HEX:
                    pole = "0123456789ABCDEF";
                    break;
            }

            // kontrola cifer (pomocí regulárních výrazů)
            navrat = digits.matches("[" + pole + "]*");
        }

        return navrat;
    }

    /**
     * Provádí zjištění, zda je řetězec prázdný nebo 0.
     */
    public boolean isBlankOrZero(String data) {
        // These are the texts read as zero: "", "0", "-", ".", "-.", "-0" and "-0.". Other texts
        // such as "0.0" are not matched.
        return (data.length() == 0
            || data.equals("0")
            || data.equals(String.valueOf('-'))
            || data.equals(String.valueOf('.'))
            || data.equals(String.valueOf('-') + ".")
            || data.equals(String.valueOf('-') + "0")
            || data.equals(String.valueOf('-') + "0."));
    }

    /**
     * Provádí jednoduchou kontrolu, zda ve stringu je desetinná čárka.
     */
    public boolean hasDecimalPoint(String data) {
        return data.indexOf('.') != -1;
    }

    /**
     * Spočítá počet platných cifer. Dekadická tečka, znaménko a
     * DMS značky se ignorují.
     *
     * Tato metoda předpokládá, že string obsahuje následující elementy:
     *   - libovolné cifry
     *   - tečka
     *   - znaménko
     *   - °, ´, ´´
     */
    public int countSignificantDigits(String data) {
        int navrat;
        int index;

        // inicializace
        index = 0;
        // Starts from the length and subtracts the dots found after index 0, a leading '-', one
        // each for ° and ´ when present, and two for ´´. Each mark kind counts once however often
        // it appears. Because "´´" contains "´", a seconds mark also triggers the minute
        // subtraction. Example: "10°20´30´´" has 10 characters minus 1, 1 and 2, giving 6 digits.
        navrat = data.length();

        // spočítání cifer
        while (index != -1) {
            index = data.indexOf('.', index + 1);

            if (index != -1)
                navrat = navrat - 1;
        }

        // kontrola znaménka
        if (data.length() > 0 && data.charAt(0) == '-')
            navrat--;

        // kontrola DMS prvků
        if (data.indexOf("\u00b0") != -1)
            navrat -= "\u00b0".length();

        if (data.indexOf("\u00b4") != -1)
            navrat-= "\u00b4".length();

        if (data.indexOf("\u00b4\u00b4") != -1)
            navrat -= "\u00b4\u00b4".length();

        return navrat;
    }

    /**
     * Zjistí, zda číslo (případně číslo plus příští cifra) obsahuje
     * dostatek platných cifer.
     */
    public boolean hasEnoughDigits(String data, Radix numberBase, boolean nextDigit) {
        // True once the count reaches the limit, or the limit + 1 when nextDigit is set. Example:
        // with limit 10 and nextDigit set, it is true from 11 digits on.
        return countSignificantDigits(data) >= (nextDigit ? 1 : 0) + displaySettings.getDigitsForBase(numberBase);
    }

    /**
     * Zjistí, zda některá část výrazu dosáhla limitu počtu cifer.
     */
    public boolean reachesDigitLimit(CalcValue value,Radix numberBase) {
        // výpočty
        boolean navrat = true;

        // True as soon as any mantissa meets hasEnoughDigits with nextDigit set: the value,
        // radicand or divisor of a term, or the polar magnitude or angle. Other kinds give false.
        switch (value.getKind()) {

            // konstanta
            case NUMBER:
                navrat = hasEnoughDigits(value.getNumber().getMantissa().toString(), numberBase, true);
                break;

            // matematický výraz
            case ELEMENTS:
                navrat = false;

                for (int i = 0; i < value.getElements().size() ; i++) {
                    CalcValue.Term item = value.getElements().get(i);

                    navrat = hasEnoughDigits(item.value.getMantissa().toString(), numberBase, true)
                            || item.sqrtArg != null && hasEnoughDigits(item.sqrtArg.getMantissa().toString(), numberBase, true)
                            || item.divisor != null && hasEnoughDigits(item.divisor.getMantissa().toString(), numberBase, true);
                    if (navrat) break;
                }
                break;

            // komplexní výraz v polárních souřadnicích
            case POLAR:
                navrat = hasEnoughDigits(value.getPolarMagnitude().getMantissa().toString(), numberBase, true)
                        || hasEnoughDigits(value.getPolarAngle().getMantissa().toString(), numberBase, true);
                break;

            default:
                navrat = false;
                break;
        }

        return navrat;
    }

    /**
     * Zjistí, zda číslo obsahuje dostatek platných cifer (kontrolní výpočet).
     */
    public boolean hasEnoughDigitsAlt(String data, Radix numberBase, boolean nextDigit) {
        return countSignificantDigits(data) >= (nextDigit ? 1 : 0) + displaySettings.getBaseMargin(numberBase);
    }

    /**
     * Zjistí, zda některá část výrazu dosáhla limitu (kontrolní výpočet).
     */
    public boolean reachesDigitLimitAlt(CalcValue value,Radix numberBase) {
        // Same shape as reachesDigitLimit, but it checks the exponent texts against getBaseMargin.
        boolean navrat = true;

        switch (value.getKind()) {

            // konstanta
            case NUMBER:
                navrat = hasEnoughDigitsAlt(value.getNumber().getExponent().toString(), numberBase, true);
                break;

            // matematický výraz
            case ELEMENTS:
                navrat = false;

                for (int i = 0; i < value.getElements().size() ; i++) {
                    CalcValue.Term item = value.getElements().get(i);

                    navrat = hasEnoughDigitsAlt(item.value.getExponent().toString(), numberBase, true)
                            || item.sqrtArg != null && hasEnoughDigitsAlt(item.sqrtArg.getExponent().toString(), numberBase, true)
                            || item.divisor != null && hasEnoughDigitsAlt(item.divisor.getExponent().toString(), numberBase, true);
                    if (navrat) break;
                }
                break;

            // komplexní výraz v polárních souřadnicích
            case POLAR:
                navrat = hasEnoughDigitsAlt(value.getPolarMagnitude().getExponent().toString(), numberBase, true)
                        || hasEnoughDigitsAlt(value.getPolarAngle().getExponent().toString(), numberBase, true);
                break;

            default:
                navrat = false;
                break;
        }

        return navrat;
    }

    /**
     * Zjistí, zda je aktivní dekadický FSE režim.
     */
    private boolean isFseActive(DisplayFormat fseMode) {
        // NORM is never active. FIX, SCI, ENG and ENG_SI are active unless their digit count is
        // -1.
        boolean navrat = true;

        Settings dm = Settings.getInstance();

        switch (fseMode) {
            case NORM:
                navrat = false;
                break;

            case FIX:
                if (dm.getFixDigits() == -1)
                    navrat = false;
                break;

            case SCI:
                if (dm.getSciDigits() == -1)
                    navrat = false;
                break;

            case ENG:
            case ENG_SI:
                if (dm.getEngDigits() == -1)
                    navrat = false;
                break;

            default:
                navrat = false;
                break;
        }

        return navrat;
    }

    /**
     * Převede řetězec na desetinné číslo
     */
    private BigDecimal parseDecimal(String data) {
        // "" and "." give zero because BigDecimal rejects both. Any other invalid text makes
        // BigDecimal throw NumberFormatException.
        BigDecimal navrat = null;

        if (data.length() == 0
            || (data.length() == 1 && data.charAt(0) == '.'))
            navrat = BigDecimal.ZERO;
        else
            navrat = new BigDecimal(data);

        return navrat;
    }

    // dekodování z soustavy jiné než decimální
    private BigDecimal parseInBase(String digits, Radix numberBase) {
        // inicializace
        BigDecimal navrat = null;
        // Reads BIN, OCT or HEX digits, most significant first. '0'..'9' give 0..9 and 'A' onward
        // give 10 and up, so letters must be upper case; parseInput upper-cases its text. A '-' or
        // U+2212 anywhere marks the value negative. Example: HEX "1F" is 1 * 16 + 15 = 31.
        BigDecimal base = BigDecimal.valueOf(numberBase.getBase());
        int bitCount = displaySettings.getDigitsForBase(numberBase);
        navrat = BigDecimal.ZERO;
        boolean negative = false;

        // zpracování jednotlivých cifer
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(i);

            if (digit == '-' || digit == 8722)
                negative = true;
            else {
                // 65 is 'A' and 48 is '0'.
                if (digit >= 65)
                    digit = digit + 10 - 65;
                else
                    digit = digit - 48;

                // A value not below scaledPowerOfBase for this base and width is first passed to
                // toSignedRange; the sign is applied last.
                navrat = navrat.multiply(base).add(BigDecimal.valueOf(digit));
            }
        }

        // zajištění, zda číslo se vejde do daného rozsahu
        if (navrat.compareTo(CalcEngine.getInstance().scaledPowerOfBase(numberBase, bitCount)) != -1)
            navrat = CalcEngine.getInstance().toSignedRange(navrat, numberBase, bitCount);

        // kontrola znaménka
        if (negative) navrat = navrat.negate();

        // vrátí hodnotu
        return navrat;
    }

    // převod DMS textu na komplexní číslo
    private Polynomial parseDms(String data) {
        // DMS prvky
        boolean positive;
        // Turns "d°m´s´´" into degrees + minutes / 60 + seconds / 3600. Example: "12°30´36´´" is
        // 12 + 0.5 + 0.01 = 12.51. The text must contain °; parseDisplay only calls this when it
        // does. Minutes and seconds are optional.
        String degrees;
        String minutes;
        String seconds;

        // číslo
        int index;

        // inicializace
        Polynomial navrat;

        // pomocné proměnné
        int i1;
        int i2;

        // uložení stupňů
        i1 = data.indexOf("\u00b0");
        degrees = data.substring(0, i1);
        // The sign of the degrees decides whether minutes and seconds are added or subtracted, so
        // "-10°30´" is -10.5 and not -9.5.
        positive = parseDecimal(degrees).compareTo(BigDecimal.ZERO) >= 0;
        navrat = new Polynomial(parseDecimal(degrees));
        i1 += "\u00b0".length();

        // kontrola výskytu minut
        if (i1 < data.length()) {
            // uložení minut
            i2 = data.indexOf("\u00b4");

            if (i2 == -1)
                i2 = data.length();

            minutes = data.substring(i1, i2);

            CalcEngine2 cm = CalcEngine2.getInstance();
            Polynomial minutesface = cm.divide(new Polynomial(parseDecimal(minutes)), new Polynomial(CalcEngine.SIXTY));
            if (positive)
                navrat = cm.add(navrat, minutesface);
            else
                navrat = cm.subtract(navrat, minutesface);

            // Steps past the minute mark. Seconds are read only when text remains after it.
            i2 += ("\u00b4".length());

            // kontrola výskytu sekund
            if (i2 < data.length()) {
                // koncová pozice
                index = data.indexOf("\u00b4\u00b4");

                // A missing seconds mark means the seconds run to the end of the text.
                if (index == -1)
                    index = data.length();

                seconds = data.substring(i2, index);
                Polynomial secondsface = cm.divide(new Polynomial(parseDecimal(seconds)), new Polynomial(CalcEngine.THREE_THOUSAND_SIX_HUNDRED));
                if (positive)
                    navrat = cm.add(navrat, secondsface);
                else
                    navrat = cm.subtract(navrat, secondsface);
            }
        }

        // návrat hodnoty
        return navrat;

    }

    /**
     * Převede textové vyjádření numerické hodnoty na desetinný zápis.
     */
    public String formatDisplay(EditableNumber data) {
        // Expands a mantissa that ends in a repeating block into plain digits. A block that ends
        // before the text does leaves the text unchanged. Otherwise the block is appended
        // workPrecision / length times, and the text is cut to getWorkPrecision() characters, plus
        // one for a dot and one for a sign. The first digit cut off then rounds the rest. Example:
        // "0.3" with the block at 2, length 1 and precision 5 becomes "0.333333", which is cut to
        // "0.3333" with next digit '3', so there is no carry.
        String navrat = null;
        StringBuffer expandedDisplay;

        // Callers must pass a buffer that has a period.
        Preconditions.check(data.getMantissaPoint() != -1);

        // perioda nesahá do konce mantisy
        if (data.getMantissaPoint() + data.getExponentPoint() < data.getMantissa().length())
            navrat = data.getMantissa().toString();

            // numerická hodnota končí opakující se částí
        else {
            // uložení číslo do bufferu
            expandedDisplay = new StringBuffer();
            expandedDisplay.append(data.getMantissa());

            // vyhledání opakující se části
            String dekadickaCast = expandedDisplay.substring(data.getMantissaPoint(), data.getMantissaPoint() + data.getExponentPoint());

            // přidání opakující se části
            int endPos = CalcEngine.getInstance().getWorkPrecision();
            for (int i = 0; i < endPos / dekadickaCast.length(); i++)
                expandedDisplay.append(dekadickaCast);

            // oprava délky pro kontrolu zaokrouhlení
            if (expandedDisplay.indexOf(".") != -1)
                endPos++;

            if (expandedDisplay.indexOf(String.valueOf('\u2212')) != -1
                    || expandedDisplay.indexOf(String.valueOf('-')) != -1)
                endPos++;

            // oříznutí
            char nextDigit = expandedDisplay.charAt(endPos);
            expandedDisplay.setLength(endPos);

            // zaokrouhlení
            NumberFormatter.getInstance().roundBuffer(expandedDisplay, nextDigit, data);

            // návrat dat
            navrat = expandedDisplay.toString();
        }

        return navrat;
    }

    /**
     * Převod textové reprezentace čísla zpět na číslo, které se dá vykreslit.
     */
    public Polynomial parseDisplay(EditableNumber data) {
        // Turns display text back into a value. Other bases go through parseInBase, and text with
        // ° goes through parseDms. A blank or zero mantissa gives CalcConstants.ZERO when the
        // buffer is negative, and BigDecimal.ZERO otherwise. A period is expanded with
        // formatDisplay, and the exponent is appended in E notation. Example: mantissa "1.5" with
        // exponent "3" becomes "1.5E3" = 1500.
        Radix numberBase = data.getBase();        // soustava

        String digits = data.getMantissa().toString();    // mantisa
        String exponent = data.getExponent().toString();  // exponent

        // v jiné než dekadické soustavě
        Polynomial navrat;
        if (numberBase != Radix.DEC)
            navrat = new Polynomial(parseInBase(digits, numberBase));

            // v desítkové soustavě
        else {
            // DMS
            if (data.getMantissa().indexOf("\u00b0") != -1)
                navrat = parseDms(digits);

                // decimal
            else {
                // desetinné číslo
                BigDecimal realNavrat;

                // kontrola prázdného čísla
                if (isBlankOrZero(digits)) realNavrat = data.isNegative() ? CalcEngine.ZERO : BigDecimal.ZERO;
                else {
                    // převod mantisy
                    String realString = digits.toString();

                    if (data.getMantissaPoint() != -1)
                        realString = formatDisplay(data);

                    // výpočet exponentu
                    if (exponent.length() > 0) {
                        // An exponent starting with a letter is an SI prefix mapped by
                        // exponentForPrefix, and a result of 0 adds nothing. A numeric exponent
                        // that is only "-" is skipped.
                        if (Messages.startsWithLetter(exponent)) {
                            int e = Messages.exponentForPrefix(exponent);
                            if (e != 0)
                                realString = realString + 'E' + e;
                        }


                        else if (exponent.length() > 0 && !(exponent.length() == 1 && exponent.charAt(0) == '-'))
                            realString = realString + 'E' + exponent;
                    }

                    // konverze na číslo
                    if (realString.length() == 1 && realString.charAt(0) == '-')
                        realNavrat = BigDecimal.ZERO;
                    else {
                        realString = realString.replace('\u2212', '-');
                        // A mantissa of only "-" was turned into zero above, because BigDecimal
                        // rejects it.
                        realNavrat = new BigDecimal(realString);
                    }
                }

                navrat = new Polynomial(realNavrat);
            }
        }

        // návrat hodnoty
        return navrat;
    }

    /**
     * Builds a ComplexValue from a NUMBER or ELEMENTS expression; other kinds fail the check. For
     * a mixed number, the whole prefix is folded into the numerator over the term's divisor.
     */
    public Polynomial toValue(CalcValue ei) {
        // ošetření vstupů
        Preconditions.check(ei.getKind() == CalcValue.Kind.NUMBER || ei.getKind() == CalcValue.Kind.ELEMENTS);
        // inicializace
        Polynomial navrat = new Polynomial(ei.getKind() == CalcValue.Kind.NUMBER);

        // obyčejná konstanta
        if (ei.getKind() == CalcValue.Kind.NUMBER)
            navrat = parseDisplay(ei.getNumber());

            // komplexní konstanta
        else {
            // plnění řešení
            for (CalcValue.Term item : ei.getElements()) {
                Polynomial.Term term = new Polynomial.Term();
                term.coefficient = CalcEngine2.getInstance().normalize(parseDisplay(item.value)).getConstant();
                term.variable = item.operator;

                if (item.sqrtArg != null)
                    term.radicand = CalcEngine2.getInstance().normalize(parseDisplay(item.sqrtArg)).getConstant();
                if (item.divisor != null)
                    term.divisor = CalcEngine2.getInstance().normalize(parseDisplay(item.divisor)).getConstant();

                if (item.prefix != null) {
                    BigDecimal whole = parseDecimal(item.prefix.toString());
                    BigDecimal den = (term.divisor != null) ? term.divisor : BigDecimal.ONE;

                    // Example: prefix 2 with 1/3 gives 2 * 3 + 1 = 7, so 7/3. Prefix -2 gives -6 -
                    // 1 = -7, so -7/3. setConstants must have been called.
                    if (whole.compareTo(BigDecimal.ZERO) >= 0)
                        term.coefficient = constants.add(constants.multiply(whole, den), term.coefficient);
                    else
                        term.coefficient = constants.subtract(constants.multiply(whole, den), term.coefficient);
                }

                navrat.addTerm(term);
            }
        }

        // návrat hodnoty
        return navrat;
    }

    // neguje buffer, upravuje řetězec jako číslo v zadané soustavě
    public void negateInBase(Radix numberBase, StringBuffer data) {
        // v decimální
        if (numberBase == Radix.DEC) {
            // zrušení
            if (data.length() > 0 && data.charAt(0) == '-')
                data.delete(0, 1);

                // pridání
            else
                data.insert(0, (char) '-');
        }

        // ostatní soustavy
        else {
            // převod na číslo
            BigDecimal calculated = parseInBase(data.toString(), numberBase);
            // negace
            calculated = calculated.negate();
            // úprava textu
            data.setLength(0);
            // Other bases are read, negated and rewritten, so the text takes the complement form
            // for the word width. DEC only toggles a leading '-'.
            appendInBase(calculated, data, numberBase);
        }
    }

    // zaokrouhlí string reprezentující číslo
    public void roundBuffer(StringBuffer digits, char nextDigit, EditableNumber display) {
        // inicializace
        char lastChar = 0;

        // kontrola, zda číslo je větší než 4
        if (nextDigit >= 0x35) {
            // nastavení koncové hodnoty
            int stopIndex;
            // Rounds half up in place: a next digit of '5' or more carries into the last kept
            // digit. A leading sign is never changed and the dot is skipped. When the carry passes
            // through every digit, a '1' is inserted right after the sign. Example: "9.99" with
            // next digit '7' becomes "10.00", and "-9.9" with '5' becomes "-10.0".
            if (digits.length() > 0 && digits.charAt(0) == '-')
                stopIndex = 1;
            else stopIndex = 0;

            // navýšení posledních platných cifer
            for (int i = digits.length() - 1; i >= stopIndex; i--) {
                lastChar = digits.charAt(i);

                // konec
                if (lastChar == '-')
                    break;

                    // tečka
                else if (lastChar == '.')
                    continue;

                    // navýšení
                else {
                    lastChar = lastChar != '9' ? (char) (lastChar + 1) : (char) (0x30);
                    digits.setCharAt(i, lastChar);

                    // Once a digit before the end of the repeating block changes, the shown digits
                    // no longer repeat, so the period marks are dropped.
                    if (display != null && i < display.getMantissaPoint() + display.getExponentPoint())
                        display.clearPoints();

                    // A digit that is not '0' after the increment means the carry has stopped.
                    if (lastChar != '0')
                        break;
                }
            }

            // přičtení 1 k celé části, pokud změna '9' na '0'
            if (lastChar == '0')
                digits.insert(stopIndex, (char) 0x31);
        }
    }

    // Zkrátí text tak, aby nekončil nulami za desetinnou tečkou.
    public String stripTrailingZeros(String viewDisplayString, int mantissaLimit) {
        // Acts only on text with a dot. Trailing zeros at indexes above mantissaLimit are removed
        // (-1 means no limit), then a dot left at the end. Examples: "12.500" becomes "12.5" and
        // "3.000" becomes "3". Index 0 is never removed.
        String num = viewDisplayString;

        if (num.contains(String.valueOf('.'))) {
            int i = num.length() - 1;
            int removeChars = 0;

            while (i > 0 && num.charAt(i) == (char)0x30 && (mantissaLimit == -1 || i > mantissaLimit)) {
                i--;
                removeChars++;
            }

            if (i > 0 && num.charAt(i) == '.')
                removeChars++;

            num = num.substring(0, num.length() - removeChars);
        }

        return num;
    }

    /*****************************************************************************************
     * Formátování a parsování čísel
     *****************************************************************************************/

    // Odstraní koncové nuly z bufferu.
    private void trimZeros(StringBuffer data, int periodStart) {
        String buffer = stripTrailingZeros(data.toString(), periodStart);
        data.setLength(0);
        data.append(buffer);
    }

    // doplní buffer nulami za desetinnou tečkou
    private void padDecimals(StringBuffer data, int decimalPadding) {
        // Never shortens the text. Example: "3.1" with padding 4 becomes "3.1000", and "7" with
        // padding 2 becomes "7.00".
        int wholePartLength = data.indexOf(String.valueOf('.'));

        if (wholePartLength == -1 && decimalPadding > 0) {
            data.append('.');
            wholePartLength = data.length() - 1;
        }

        if (decimalPadding > data.length() - wholePartLength - 1) {
            String padding = Messages.repeatChar((char) (0x30), decimalPadding - (data.length() - wholePartLength - 1));
            data.append(padding);
        }
    }

    // Hledá opakující se periodu v desetinné části čísla
    public boolean findRepeatingPeriod(EditableNumber data, int workPrecision) {
        // Searches the fraction digits of the mantissa for a repeating block. On success it stores
        // the block's start index as the mantissa point and its length as the exponent point, and
        // returns true; in every other case both points are cleared. Example: "0.1666666666" gives
        // start 3 and length 1, which formatWithExponent shows as "0.1(6)". Both callers here pass
        // workPrecision 0.
        int i1;
        int i2;

        boolean navrat = false;
        String digits = data.getMantissa().toString();

        // číslo je celé
        if (!hasDecimalPoint(digits))
            data.clearPoints();

            // číslo má méně platných cifer než je povolené
        else if (countSignificantDigits(digits) < constants.getAuxPrecision() - workPrecision)
            data.clearPoints();

        else {
            i1 = digits.indexOf('.');
            // i2 keeps the last three characters out of every compared block, so a period is
            // judged only on the digits before them.
            i2 = digits.length() - 3;

            // Candidate blocks end at i2 and grow by one digit per step. The condition i > i2 - i
            // + i1 keeps the distance from the dot to the candidate larger than its length, so at
            // least one full block of that length fits between them.
            for (int i = i2 - 1; i > i2 - i + i1; i--) {
                // výřez a její délka
                String main = digits.substring(i, i2);
                int len = i2 - i;

                // porovnání od začátku dekadické části do pozice i
                int currentPosition = i - len;
                // Steps left one block at a time while each block equals the candidate, stopping
                // at the first mismatch or on reaching the dot.
                while (currentPosition > i1) {
                    // výřez k porovnání
                    String compare = digits.substring(currentPosition, currentPosition + len);

                    // kontrola shody, případný posun
                    if (main.equals(compare))
                        currentPosition = currentPosition - len;

                        // porovnání není stejné
                    else break;
                }

                // řetězce nebyly nalezeny
                if (currentPosition == i - len || i2 - 1 - currentPosition <= 5)
                    continue;

                // perioda složená jen z nul se nepočítá
                String compare = digits.substring(currentPosition + len, currentPosition + len + len);
                // This is the leftmost matched block; a block made only of zeros is skipped and
                // does not count as a period.
                if (compare.equals(Messages.repeatChar((char) 0x030, len)))
                    continue;

                // řetězce byly nalezeny -> korekce hodnot (doleva)
                int j1 = len - 1;
                int j2 = currentPosition + len;

                // posun začátku periody doleva, dokud se cifry shodují
                while (j1 > 0 && digits.charAt(j2 - 1) == main.charAt(j1)) {
                    j1--;
                    j2--;
                }

                // nastavení hodnot
                data.setMantissaPoint(j2);
                data.setExponentPoint(len);
                navrat = true;
                break;
            }

            // perioda nenalezena
            if (!navrat)
                data.clearPoints();
        }

        return navrat;
    }

    private String exponentText(int exponent, DisplayFormat fseMode) {
        String exponentString = null;

        if (fseMode == DisplayFormat.ENG_SI)
            exponentString = Messages.prefixForExponent(exponent);

        if (exponentString == null)
            exponentString = String.valueOf(exponent);

        return exponentString;
    }

    private String toPlainText(BigDecimal value) {
        String navrat;
        navrat = value.toPlainString();
        return navrat;
    }

    // formátování čísla v exponentovém tvaru
    private void fillFixedOrSci(EditableNumber output, boolean isMinus, String mantissa, String decimal, int exponent, DisplayFormat fseMode) {
        // inicializace
        StringBuffer dataBuffer = output.getMantissa();
        // Writes a number with a non-zero whole part in exponent form. mantissa holds the whole
        // digits, decimal holds the fraction digits, and exponent is any power already taken out
        // in formatNumber. Example: 123456 gives power 5 and "1.23456" in SCI. In ENG, power % 3 =
        // 2 more whole digits give "123.456" with power 3.
        StringBuffer powerBuffer = output.getExponent();
        String data;
        if (decimal != null)
            data = mantissa + decimal;
        else
            data = mantissa;

        int digitCount;
        int digitPadding = 0;
        int wholeNumberLength;
        int endPos;
        int power = mantissa.length() - 1 + exponent;


        if (fseMode == DisplayFormat.ENG || fseMode == DisplayFormat.ENG_SI) {
            digitPadding = power % 3;
            power = power - digitPadding;
        }

        // počet cifer před desetinnou tečkou
        wholeNumberLength = digitPadding + 1;

        // ošetření zda číslo na výstupu je kratší než digitPadding + 1
        if (data.length() < digitPadding + 1) {
            // When data has fewer digits than the whole part needs, zeros are added ("00" covers
            // at most two) and the period is dropped.
            data = data + "00".substring(0, digitPadding + 1 - data.length());
            output.clearPoints();
        }

        // délka čísla
        digitCount = displaySettings.getDigitsForBase(Radix.DEC);
        // endPos indexes data, which has no sign or dot; it is capped by the display width and by
        // the FIX, SCI or ENG digit count plus the whole digits.
        endPos = Math.min(digitCount, data.length());

        // omezení počtu desetinných míst podle FSE režimu
        if (displaySettings.getNcmDigits(fseMode) != -1)
            endPos = Math.min(endPos, displaySettings.getNcmDigits(fseMode) + digitPadding + 1);

        // plnění mantisy + kontrola zaokrouhlení, pokud bude použito
        dataBuffer.append(
            (isMinus ? String.valueOf('-') : "") +
                data.substring(0, wholeNumberLength) +
                '.' +
                data.substring(wholeNumberLength, endPos));

        // The period is searched on the full-length text before cutting. A period that would end
        // past the written digits is dropped.
        if (displaySettings.isShowZeros()) {
            String zerosText = (isMinus ? String.valueOf('-') : "") + data.substring(0, wholeNumberLength) + '.'
                    + data.substring(wholeNumberLength);
            // buffer s plnou mantisou pro hledání periody
            EditableNumber doplnenoBuffer = new EditableNumber();
            doplnenoBuffer.getMantissa().append(zerosText);

            // hledání periody
            findRepeatingPeriod(doplnenoBuffer, 0);

            // nastavení hodnot decimální pozice
            output.setMantissaPoint(doplnenoBuffer.getMantissaPoint());
            // The points are set before rounding so that a carry inside the period can still clear
            // them.
            output.setExponentPoint(doplnenoBuffer.getExponentPoint());

            // kontrola konce období
            if (output.getMantissaPoint() != -1 && output.getMantissaPoint() + output.getExponentPoint() > dataBuffer.length())
                output.clearPoints();
        }

        // samotné zaokrouhlení bufferu
        if (data.length() > endPos)
            roundBuffer(dataBuffer, data.charAt(endPos), output);

            // ošetření výskytu period
        if (output.getMantissaPoint()!= -1)
            output.getMantissa().setLength(output.getMantissaPoint() + output.getExponentPoint());

        // přidání exponentu
        powerBuffer.append(exponentText(power, fseMode));
    }

    // formátování čísla menšího než 1 v exponentovém tvaru
    private void fillEngineering(EditableNumber output, boolean isMinus, String data, int exponent, DisplayFormat fseMode) {

        // Formats a number whose whole part is 0; data holds only the fraction digits. Leading
        // zeros move into the exponent. Example: 0.00012 gives data "00012", three leading zeros
        // and power -4, so SCI shows "1.2" with exponent -4. In ENG the power drops to -6 and the
        // mantissa becomes "120.".
        String tmpData;

        // inicializace
        StringBuffer dataBuffer = output.getMantissa();
        StringBuffer powerBuffer = output.getExponent();
        int digitCount;
        int digitPadding = 0;
        int wholeNumberLength = 0;
        int endPos;
        int power;
        int zacatekVyznamnychCifer = 0;

        // výpočet zobrazené části
        for (int i = 0; i < data.length(); i++) {
            if (data.charAt(i) == (char) (0x30))
                zacatekVyznamnychCifer++;
            else
                break;
        }

        power = -zacatekVyznamnychCifer - 1 + exponent;

        if (fseMode == DisplayFormat.ENG || fseMode == DisplayFormat.ENG_SI) {
            // For a negative power, (3 - (-power % 3)) % 3 is how far it must fall to reach a
            // multiple of three. These steps become extra whole digits. Example: power -4 gives 2,
            // so the power becomes -6.
            digitPadding = (3 - (-power % 3)) % 3;
            power = power - digitPadding;
        }

        wholeNumberLength = zacatekVyznamnychCifer + digitPadding + 1;

        // ošetření zda číslo na výstupu je kratší než digitPadding + 1
        if (data.length() < wholeNumberLength) {
            // When data is shorter than the whole part needs, up to two zeros from "00" are added.
            // The period is dropped because the added digits are not part of it.
            tmpData = data + "00".substring(0, wholeNumberLength - data.length());
            data = tmpData;
            output.clearPoints();
        }

        // délka čísla
        digitCount = zacatekVyznamnychCifer + 1 + displaySettings.getDigitsForBase(Radix.DEC) - 1;
        // The digit budget is counted from after the leading zeros, so zeros that were moved into
        // the exponent use none of it.
        endPos = Math.min(digitCount, data.length());

        // omezení počtu desetinných míst podle FSE režimu
        if (displaySettings.getNcmDigits(fseMode) != -1)
            endPos = Math.min(endPos, displaySettings.getNcmDigits(fseMode) + zacatekVyznamnychCifer + digitPadding + 1);

        // plnění mantisy + kontrola zaokrouhlení, pokud bude použito
        dataBuffer.append(
                (isMinus ? String.valueOf('-') : "") +
                        data.substring(zacatekVyznamnychCifer, wholeNumberLength) +
                        '.' +
                        data.substring(digitPadding + zacatekVyznamnychCifer + 1, endPos));

        // kontrola periody desetinné části
        if (output.getMantissaPoint() != -1) {
            // nastavení hodnot
            output.setMantissaPoint(-zacatekVyznamnychCifer + 2 + output.getMantissaPoint());
            // Moves the period start from a fraction index to an index in the rebuilt mantissa. A
            // start that lands on or before the dot is moved to just past it.
            int mantissaPointIndex = dataBuffer.toString().indexOf('.');
            if (output.getMantissaPoint() <= mantissaPointIndex) {
                mantissaPointIndex++;
                output.setMantissaPoint(mantissaPointIndex);
            }

            // kontrola konce období
            if (output.getMantissaPoint() + output.getExponentPoint() > dataBuffer.length())
                output.clearPoints();
        }

        // samotné zaokrouhlení bufferu
        if (data.length() > endPos)
            roundBuffer(dataBuffer, data.charAt(endPos), output);

        // ošetření výskytu period
        if (output.getMantissaPoint()!= -1)
            output.getMantissa().setLength(output.getMantissaPoint() + output.getExponentPoint());

        // přidání exponentu
        powerBuffer.append(exponentText(power, fseMode));
    }

    /**
     * The whole digits are capped at the display width, and the decimals are capped at the digits
     * left over and at the FIX, SCI or ENG count. Example: with width 10, "1234" and "56789012"
     * give "1234.567890", and the next digit '1' does not round up.
     */
    private void fillPlain(EditableNumber output, boolean isMinus, String fillA, String fillB, DisplayFormat fseMode) {
        // inicializace
        StringBuffer buffer = output.getMantissa();

        // vypsání prvního bloku
        int dataEnd = Math.min(displaySettings.getDigitsForBase(Radix.DEC), fillA.length());
        buffer.append(
                (isMinus ? String.valueOf('-') : "") +
                fillA.substring(0, dataEnd));

        // vypsání druhého bloku
        if (fillB != null) {
            // omezení počtu desetinných míst podle FSE režimu
            int bDataEnd = Math.min(displaySettings.getDigitsForBase(Radix.DEC) - fillA.length(), fillB.length());
            if (displaySettings.getNcmDigits(fseMode) != -1)
                bDataEnd = Math.min(bDataEnd, displaySettings.getNcmDigits(fseMode));

            // sestavení mantisy
            int wholeNumberLength = buffer.length();
            buffer.append("." + fillB.substring(0, bDataEnd));

            // oprava hodnot period při změně výskytu počtu cifer
            if (output.getMantissaPoint() != -1) {
                // The length before the dot (sign and whole digits) plus one for the dot turns the
                // fraction index into a buffer index. Example: "-12." with the period at fraction
                // index 0 gives 4.
                output.setMantissaPoint(wholeNumberLength + output.getMantissaPoint() + 1);
                if (output.getMantissaPoint() + output.getExponentPoint() > buffer.length())
                    output.clearPoints();
            }

            // zaokrouhlení (je-li potřebné)
            if (fillB.length() > bDataEnd)
                roundBuffer(buffer, fillB.charAt(bDataEnd), output);

            // kontrola zda číslo končí periodou
            if (output.getMantissaPoint() != -1)
                output.getMantissa().setLength(output.getMantissaPoint() + output.getExponentPoint());
        }
    }

    // vypíše číslo ve stupních, minutách a sekundách
    private void formatDegrees(BigDecimal number, EditableNumber output, int digitCount) {
        // inicializace
        BigDecimal divisor = null;
        // Splits the absolute value into whole degrees, whole minutes, and seconds rounded to six
        // significant digits, writes "d°m´s´´", and puts the sign back in front. Example: 12.51
        // gives 12°, 30.6 minutes so 30´, and 0.6 * 60 = 36 seconds: "12°30´36´´".
        BigDecimal whole = null;
        boolean isMinus = false;

        // číslo nemůže být větší než počet zobrazitelných cifer
        CalcEngine cc = CalcEngine.getInstance();
        // Magnitudes above 10^getPrecision() raise RESULT_TOO_BIG; magnitudes below
        // 10^-getPrecision() become 0.
        if (number.abs().compareTo(BigDecimal.TEN.pow(cc.getPrecision())) == 1)
            throw new CalcException(ErrorCode.RESULT_TOO_BIG);

            // číslo nemůže být menší než je povolená chyba
        else if (number.abs().compareTo(BigDecimal.ONE.divide(BigDecimal.TEN.pow(cc.getPrecision()), CalcEngine.PRECISION_CONTEXT)) == -1)
            number = BigDecimal.ZERO;

        // zjištění rozsahu
        if (number.compareTo(BigDecimal.ZERO) == -1) {
            number = number.negate();
            isMinus = true;
        }

        // stupně
        BigDecimal degrees = number;
        whole = new BigDecimal(degrees.toBigInteger());

        // minuty
        BigDecimal minutes = degrees.subtract(whole).multiply(CalcEngine.SIXTY);
        divisor = new BigDecimal(minutes.toBigInteger());

        // sekundy
        BigDecimal seconds = minutes.subtract(divisor).multiply(CalcEngine.SIXTY).round(roundingContext);

        // úprava sekund (pokud patří do minuty)
        if (seconds.compareTo(CalcEngine.SIXTY) != -1) {
            // Rounding can push the seconds to 60, which carries into the minutes, and the minutes
            // carry into the degrees. Example: 0.99999999 gives 59 minutes and 59.999964 seconds,
            // which round to 60.0000, so the result is "1°0´0´´".
            seconds = seconds.subtract(CalcEngine.SIXTY);
            divisor = divisor.add(BigDecimal.ONE);
        }

        // úprava minut (pokud patří do další části)
        if (divisor.compareTo(CalcEngine.SIXTY) != -1) {
            divisor = divisor.subtract(CalcEngine.SIXTY);
            whole = whole.add(BigDecimal.ONE);
        }

        // rozhodnutí, zda se budou zobrazovat sekundy
        boolean showSeconds = seconds.abs().compareTo(epsilon) == -1 ? false : true;
        // Seconds below epsilon (0.000001) are written as 0; the seconds mark is always written.
        if (!showSeconds) seconds = BigDecimal.ZERO;

        // stupně
        StringBuffer wholeText = new StringBuffer(whole.toPlainString());
        String finalOut = wholeText.toString() + "\u00b0";

        BigDecimal decimal = divisor;
        finalOut += decimal.toPlainString() + "\u00b4";
        wholeText = new StringBuffer(seconds.toPlainString());
        // Trailing fraction zeros are dropped, so "36.0000" becomes "36".
        trimZeros(wholeText, -1);

        finalOut += wholeText.toString() + "\u00b4\u00b4";

        output.getMantissa().append(finalOut);
        if (isMinus)
            negateInBase(Radix.DEC, output.getMantissa());
    }

    // zapsání desetinného čísla (nejprve) do celočíselné reprezentace + změna báze
    private void appendInBase(BigDecimal number, StringBuffer data, Radix numberBase) {
        // Writes the integer part in the base, inserting each digit at the front of data, so
        // existing content ends up after the new digits. Zero writes "0". Negative values go
        // through complementNegative for the word width from getDigitsForBase. Example: 255 in
        // HEX: 255 mod 16 = 15 gives 'F', then 15 mod 16 = 15 gives 'F', so the result is "FF".
        int ch = 0;

        // převod na celé číslo, záporná čísla v doplňkovém kódu
        number = CalcEngine.getInstance().truncate(number);
        if (number.compareTo(BigDecimal.ZERO) == 0) data.insert(0, "0");
        if (number.compareTo(BigDecimal.ZERO) == -1) {
            int bitCount = displaySettings.getDigitsForBase(numberBase);
            number = CalcEngine.getInstance().complementNegative(number, numberBase, bitCount);
        }

        // převod celého čísla do zadané soustavy
        BigInteger integer = number.toBigInteger();
        BigInteger radix = BigInteger.valueOf(numberBase.getBase());
        while (integer.compareTo(BigInteger.ZERO) == 1) {
            // Convert to a digit and concatenate for final result
            BigInteger remainder = integer.mod(radix);
            integer = integer.divide(radix);
            ch = remainder.intValue();
            if (ch >= 10)
                ch = (int) 'A' + ch - 10;
            else
                ch = (int) '0' + ch;

            data.insert(0, (char) ch);
        }
    }

    /**
     * Hlavní formátovací metoda.
     */
    public void formatNumber(BigDecimal number, EditableNumber output, Radix numberBase, InputMode2 ndm, DisplayFormat fseMode, boolean inputValue) {
        // Fills output with the text of number in the given base, display mode and FSE mode. For
        // input values, very long or very small numbers are scaled, and the layout is chosen among
        // plain, exponent from whole digits, and exponent from fraction digits. All other values
        // always take the plain layout.
        try {
            // inicializace
            output.clearWithBase(numberBase);

            // číslo není v decimální soustavě
            if (numberBase != Radix.DEC)
                appendInBase(number, output.getMantissa(), numberBase);

                // číslo je v decimální soustavě
            else {
                if (ndm == InputMode2.DMS && inputValue)
                    formatDegrees(number, output, -1);

                else {
                    // sjednocení zápisu nuly
                    if (number.compareTo(BigDecimal.ZERO) == 0)
                        number = BigDecimal.ZERO;

                    // inicializace
                    boolean isMinus = false;

                    // exponent holds the power of ten taken out of number; only the exponent
                    // layouts write it. Zero in any scale was replaced above, so 0E-10 prints as
                    // "0".
                    int exponent = 0;

                    // precision - scale is the count of whole digits: 12345.6 gives 6 - 1 = 5, and
                    // 0.001 gives 1 - 3 = -2.
                    if (inputValue) {
                        // počet cifer (celá část)
                        int integerPartLength = number.precision() - number.scale();

                        // příliš mnoho cifer celé části
                        if (integerPartLength > constants.getAuxPrecision()) {
                            exponent = integerPartLength - constants.getAuxPrecision();
                            // Example: with getAuxPrecision() 20, a 25-digit whole part gives
                            // exponent 5, and number is divided by 1E5. Division by a power of ten
                            // is exact.
                            number = number.divide(new BigDecimal("1E" + Integer.toString(exponent)));
                        }

                        // příliš malé číslo
                        else if (integerPartLength < -constants.getAuxPrecision()) {
                            exponent = integerPartLength + constants.getAuxPrecision();
                            number = number.multiply(new BigDecimal("1E" + Integer.toString(-exponent)));
                        }
                    }

                    String data = number.toPlainString();

                    // hledání opakující se periody (pouze bez aktivního FSE režimu)
                    if (displaySettings.isShowZeros() && !isFseActive(fseMode)) {
                        // The period is searched only when zeros are shown and no FSE mode fixes
                        // the digit count. The search runs on a copy, so output receives only the
                        // points it finds.
                        EditableNumber zerosBuffer = new EditableNumber(output);
                        zerosBuffer.getMantissa().append(data);

                        // hledání periody
                        findRepeatingPeriod(zerosBuffer, 0);

                        // nastavení hodnot decimální pozice
                        output.setMantissaPoint(zerosBuffer.getMantissaPoint());
                        output.setExponentPoint(zerosBuffer.getExponentPoint());
                    }

                    int index;
                    int subStringIndex;
                    int dotIndex;

                    String fillA;
                    String fillB;

                    // zjištění záporných čísel
                    isMinus = data.charAt(0) == '-';
                    index = isMinus ? 1 : 0;

                    // pozice desetinné tečky
                    dotIndex = data.indexOf('.');
                    subStringIndex = dotIndex == -1 ? data.length() : dotIndex;

                    // část řetězce před a po desetinné tečce
                    fillA = data.substring(index, subStringIndex);

                    // fillA is the whole digits without a sign, and fillB is the fraction digits
                    // or null. Below, the period start is made relative to the first fraction
                    // digit.
                    if (dotIndex == -1) fillB = null;
                    else fillB = data.substring(dotIndex + 1);

                    // úprava pozice period -> nezávislost na znaménku čísla
                    if (output.getMantissaPoint() != -1)
                        output.setMantissaPoint(output.getMantissaPoint() - (dotIndex + 1));

                    // kontrola režimů pro odlišení plain a exponent/fix

                    boolean isExponent = false;
                    boolean isEngineering = false;

                    // režimy NORM a FIX
                    if ((fseMode == DisplayFormat.NORM || fseMode == DisplayFormat.FIX) && inputValue) {

                        // celá část se nevejde na displej
                        if (( fillA.length() > displaySettings.getDigitsForBase(Radix.DEC))) {
                            // The whole part does not fit the display, so the exponent form is
                            // used.
                            isExponent = true;
                        }

                        // celá část je nulová a za tečkou následují alespoň čtyři nuly
                        else if ((fillA.equals("0")) && ((fillB != null) && (fillB.length() >= 4)) && fillB.charAt(0) == '0' && fillB.charAt(1) == '0'
                                && fillB.charAt(2) == '0' && fillB.charAt(3) == '0') {

                            // Numbers such as 0.0000x use the layout built from fraction digits.
                            isEngineering = true;

                        }

                        // perioda by se s celou částí nevešla na displej
                        else if (output.getMantissaPoint() != -1
                                && (fillA.length() + output.getMantissaPoint() + output.getExponentPoint() > displaySettings.getDigitsForBase(Radix.DEC))
                                && (output.getMantissaPoint() + output.getExponentPoint() + 1 <= displaySettings.getDigitsForBase(Radix.DEC))
                                && !fillA.equals("0")) {

                            // The exponent form is used when the whole part plus the period would
                            // overflow the display, the period alone fits, and the whole part is
                            // not 0.
                            isExponent = true;
                        }
                    }
                    // režimy SCI, ENG a ENG_SI
                    else if (inputValue) {

                        if (fseMode == DisplayFormat.SCI || fseMode == DisplayFormat.ENG || fseMode == DisplayFormat.ENG_SI) {

                            // celá část je nulová a desetinná část není celá nulová
                            if (fillA.equals("0") && fillB != null  && !fillB.equals(Messages.repeatChar((char)0x30, fillB.length()))) {
                                // In SCI, ENG and ENG_SI, a whole part of 0 with a non-zero
                                // fraction uses the layout built from fraction digits. Everything
                                // else, zero included, uses the layout built from whole digits.
                                isEngineering = true;
                            }

                            // ostatní čísla v exponentovém tvaru
                            else {
                                isExponent = true;
                            }
                        }
                    }

                    // sestavení výstupního řetězce
                    if (isExponent) fillFixedOrSci(output, isMinus, fillA, fillB, exponent, fseMode);
                    else if (isEngineering) fillEngineering(output, isMinus, fillB, exponent, fseMode);
                    else {
                        fillPlain(output, isMinus, fillA, fillB, fseMode);
                    }

                    // oříznutí nulové části
                    trimZeros(
                            output.getMantissa(),
                            (
                                    (output.getMantissaPoint() != -1) ?
                                            output.getMantissaPoint() + output.getExponentPoint()
                                            : -1));

                    // vyplnění desetinné části nulami
                    if (inputValue) {
                        // Trailing zeros were removed above, except inside the period. For input
                        // values the decimals are then padded back to the count given by
                        // getNcmDigits.
                        int decimalPadding = displaySettings.getNcmDigits(fseMode);
                        if (decimalPadding != -1) padDecimals(output.getMantissa(), decimalPadding);
                    }
                }
            }

            // nastavení báze
            output.setBase(numberBase);
        }

        // přidání informaci o vstupních datech
        catch (StringIndexOutOfBoundsException ex) {
            // Index and arithmetic failures are rethrown as Error with the inputs in the message.
            // An Error also passes through handlers that catch Exception.
            throw new Error(
                    "number="+number.toString()
                            +" nBase="+numberBase.name()
                            +" ndm="+ndm.name()
                            +" fseMode="+fseMode.name(),
                    ex);
        }

        catch (ArithmeticException ex) {
            throw new Error(
                    "number="+number.toString()
                            +" nBase="+numberBase.name()
                            +" ndm="+ndm.name()
                            +" fseMode="+fseMode.name(),
                    ex);
        }
    }

    /**
     * Formátování komplexního čísla zadaného v polárních souřadnicich
     */
    public void parseComplexPair(PolarPair cPair, CalcValue eiResult, DisplayFormat fseMode) {
        EditableNumber dbMantisa = new EditableNumber();
        formatNumber(cPair.magnitude, dbMantisa, Radix.DEC, InputMode2.DECIMAL, fseMode, true);

        EditableNumber dbExp = new EditableNumber();
        formatNumber(cPair.angle, dbExp, Radix.DEC, InputMode2.DECIMAL, fseMode, true);

        // Magnitude and angle are formatted separately as DECIMAL input values in the same FSE
        // mode.
        eiResult.copyFrom(CalcValue.fromPolar(dbMantisa, dbExp));
    }

    // formátuje komplexní číslo na zadaný formát
    public void formatValue(Polynomial oValue, CalcValue output, Radix numberBase, InputMode2 ndm, DisplayFormat fseMode, AngleUnit am, boolean inputValue) {
        // inicializace
        Polynomial ciResult = oValue;

        // formátovací parametry
        DisplayFormat fsm = fseMode;
        // MIXED_NUMBER is used only for values where isSimpleFraction holds; others fall back to
        // EXPRESSION. Values that are not numeric are normalized first in DECIMAL and DMS. The FSE
        // mode is kept for DECIMAL, POLAR and numeric values; every other case uses NORM.
        InputMode2 ndmReal = ndm;

        // pokus o kontrolu smíšeného čísla
        if (ndmReal == InputMode2.MIXED_NUMBER && !ciResult.isSimpleFraction())
            ndmReal = InputMode2.EXPRESSION;

        // nejedná se o komplexní číslo bez imaginární složky a zároveň jde o
        // některý z následujících formátů
        //   - DECIMAL
        //   - DMS
        // - pak je číslo uloženo v základním vyjádření
        if (!ciResult.isNumeric()
                && (ndmReal == InputMode2.DECIMAL
                || ndmReal == InputMode2.DMS))

            ciResult = CalcEngine2.getInstance().normalize(ciResult);

        // formátování v polárním formátu má povolené všechny FSE režimy
        // všechny ostatní režimy než NORM mají povolené jen režim NORM
        if (ndmReal == InputMode2.DECIMAL
                || ndmReal == InputMode2.POLAR
                || ciResult.isNumeric())
            fsm = fseMode;
        else
            fsm = DisplayFormat.NORM;

        // provádí se formátování v polárních souřadnicích
        if (ndmReal == InputMode2.POLAR) {
            CalcEngine2 cm = CalcEngine2.getInstance();
            output.setKind(CalcValue.Kind.POLAR);
            // The value is normalized, then converted to polar form in angle mode am.
            parseComplexPair(cm.toPolar(cm.normalize(ciResult), am), output, fsm);
        }

        // bylo dosaženo skalární hodnoty
        else if (ciResult.isNumeric()) {
            output.setKind(CalcValue.Kind.NUMBER);
            formatNumber(ciResult.getConstant(), output.getNumber(), numberBase, ndmReal, fsm, inputValue);
        }

        // komplexní číslo
        else {
            // plnění řešení
            output.setNumberBase(numberBase);
            output.setKind(CalcValue.Kind.ELEMENTS);
            Polynomial.Term term;
            CalcValue.Term outputItem;

            for (int i = 0; i < ciResult.getTerms().size(); i++) {
                term = ciResult.getTerms().get(i);
                outputItem = new CalcValue.Term();
                StringBuffer sbPrefix;
                BigDecimal termConstant = term.coefficient;

                // pokud je požadován zlomek tak se musí vytvořit sbPrefix
                if (ndmReal == InputMode2.MIXED_NUMBER) {

                    // A zero divisor cannot be split into whole part and remainder, so
                    // DIVISION_BY_ZERO is raised.
                    if (constants.isZero(term.divisor)) {
                        output.setNumberBase(numberBase);
                        throw new CalcException(ErrorCode.DIVISION_BY_ZERO);
                    }

                    // je třeba dokázat ošetřit i minus
                    BigDecimal prefix = termConstant.divideToIntegralValue(term.divisor).stripTrailingZeros();
                    // divideToIntegralValue truncates toward zero. Example: 7/3 gives prefix 2 and
                    // remainder 1. -7/3 gives prefix -2 and remainder -1, which is negated below
                    // so the fraction stays positive and the sign stays on the prefix.
                    BigDecimal suffix = constants.subtract(termConstant, constants.multiply(prefix, term.divisor));

                    // stripTrailingZeros turns 10 into 1E+1; toPlainText writes it back as "10".
                    String prefixString = toPlainText(prefix );

                    if (constants.isZero(suffix)) {

                        // A zero remainder makes the whole output a plain number. The loop ends
                        // here, so later terms are not added.
                        output.setKind(CalcValue.Kind.NUMBER);
                        sbPrefix = output.getNumber().getMantissa();
                        output.getNumber().setBase(Radix.DEC);
                        sbPrefix.append(prefixString);
                        break;
                    }
                    else {

                        outputItem.prefix = new StringBuffer();
                        outputItem.prefix.append(prefixString);

                        if (prefix.compareTo(BigDecimal.ZERO) == -1) {
                            suffix = suffix.negate();
                        }
                    }

                    termConstant = suffix;
                }

                // formátování koeficientu
                outputItem.value = new EditableNumber();
                formatNumber(termConstant, outputItem.value, numberBase, ndmReal, fsm, inputValue);

                // formátuje operátor
                outputItem.operator = term.variable;

                // vypíše odmocninu
                if (term.radicand != null) {
                    outputItem.sqrtArg = new EditableNumber();
                    formatNumber(term.radicand, outputItem.sqrtArg, numberBase, ndmReal, fsm, inputValue);
                }

                // výpis jmenovatele (pokud je)
                if (term.divisor != null) {
                    outputItem.divisor = new EditableNumber();
                    formatNumber(term.divisor, outputItem.divisor, numberBase, ndmReal, fsm, inputValue);
                }

                output.addElement(outputItem);
            }
        }
    }

    // vloží oddělovače skupin cifer
    public void insertGroupSeparators(StringBuffer data, EditableNumber buffer) {
        // inicializace
        int dot, finalDot, pos, len, groupId, startId;
        // Inserts grouping characters into data in place. When buffer is given, its period start
        // and length are moved so they keep pointing at the same digits. The decimal separator is
        // searched in its localized form, which is why finishDecimal localizes before calling
        // this.
        startId = 0;
        groupId = (int)displaySettings.getGroupSeparator();
        int exponentId = (int)displaySettings.getExponentChar();
        len = data.length();

        // oddělovač není nastaven
        if (groupId == 0 && exponentId == 0) return;

        // inicializace pozice periody
        dot = finalDot = -1;
        if (buffer != null) {
            dot = buffer.getMantissaPoint();
            finalDot = buffer.getExponentPoint();
        }

        // kontrola znaménko
        if (len > 0 && data.charAt(0) == '-')
            startId = 1;

        // pozice tečky
        pos = data.indexOf(String.valueOf(displaySettings.getDecimalSeparator()));

        // This branch groups only the whole part: three digits at the right, then pairs further
        // left. Example: "1234567" becomes "12,34,567" and "-1234567" becomes "-12,34,567" with
        // ',' as the separator.
        if (displaySettings.isSeparatorShown()) {
            if (groupId != 0) {
                pos = pos == -1 ? len : pos;
                pos = pos - 3;

                // There must be more than three whole digits, or more than four characters when a
                // sign leads.
                if ((startId == 0 && pos > 0) || (startId != 0 && pos > 1)) {

                    // odecitanik is the first insertion index. It places the leftmost pair or
                    // single digit right after the sign: "1234" gives index 1 and "1,234", while
                    // "12345" gives index 2 and "12,345".
                    int odecitanik = pos % 2;
                    if ((odecitanik == 0) || (odecitanik == 1 && startId != 0))
                        odecitanik = odecitanik + 2;

                    for (int i = odecitanik; i <= pos; i++) {
                        data.insert(i, (char) groupId);
                        // A separator inserted at or before the period start moves the start
                        // right; one inserted inside the period makes the period longer.
                        if (dot != -1 && i <= dot)
                            dot++;
                        else if (dot != -1 && i > dot && i < dot + finalDot)
                            finalDot++;
                        pos++;
                        // The two added here plus the loop's ++ step past two digits and the
                        // separator just inserted. pos++ keeps the end limit in step with the
                        // longer text.
                        i = i + 2;
                    }
                }
            }
        }
        else {
            // kontrola zda existuje tečka
            if (pos != -1)
                pos = pos % 3;
            else
                pos = data.length() % 3;

            // předsunutí pozice (v případě záporného čísla)
            if (pos == 0 || (pos == 1 && startId != 0))
                pos = pos + 3;

            // vkládání tisícových oddělovačů
            while (pos < data.length()) {
                // Groups in threes, counted from the decimal separator or from the end. Example:
                // "1234567" becomes "1,234,567". On reaching the separator, the inserted character
                // switches to getExponentChar(), so the fraction is also grouped in threes from
                // the separator. When that character is 0, nothing is inserted in the fraction.
                if (data.charAt(pos) != displaySettings.getDecimalSeparator()) {
                    if (groupId != 0) {
                        data.insert(pos, (char) groupId);

                        if (dot != -1 && pos <= dot)
                            dot++;
                        else if (dot != -1 && pos > dot && pos < dot + finalDot)
                            finalDot++;

                        pos++;
                    }
                }
                else {
                    pos++;
                    groupId = exponentId;
                }

                pos = pos + 3;
            }
        }

        // nastavení pozic periody
        if (buffer != null)
        {
            buffer.setMantissaPoint(dot);
            buffer.setExponentPoint(finalDot);
        }
    }

    // vloží mezery mezi skupiny cifer v nedekadické soustavě
    public void insertDigitSpaces(StringBuffer data, Radix nBase) {
        // inicializace
        int pos, increment;
        // BIN uses getSciWidth, OCT uses getEngWidth and HEX uses getDecWidth; DEC fails the
        // check. The first group takes the remainder, so full groups end at the right: "1011011"
        // with width 4 becomes "101 1011".
        increment = 8;

        if (nBase == Radix.BIN)
            increment = displaySettings.getSciWidth();
        else if (nBase == Radix.OCT)
            increment = displaySettings.getEngWidth();
        else if (nBase == Radix.HEX)
            increment = displaySettings.getDecWidth();
        else Preconditions.fail("Chybná soustava: " + nBase.toString());

        // výpočet první pozice
        pos = data.length() % increment;
        if (pos == 0)
            pos = increment;

        // plnění mezerami
        while (pos < data.length()) {
            // plnění
            data.insert(pos, (char)0x20);

            // inkrement
            pos += increment;
            // This skips the space just inserted.
            pos++;
        }
    }

    // nahradí tečku v textu nastaveným desetinným oddělovačem
    private String localizeDecimal(String data) {
        // inicializace
        int index = data.indexOf('.');

        // oprava výstupního výrazu
        if (index != -1)
            data = data.replace('.', displaySettings.getDecimalSeparator());

        // návrat výstupního výrazu
        return data;
    }

    // doplní buffer zleva nulami na šířku slova zadané soustavy
    private void padToBase(StringBuffer buffer, Radix numberBase) {
        // Pads with zeros on the left up to the word width for the base.
        String padding =
                Messages.repeatChar('0',
                        displaySettings.getDigitsForBase(numberBase)
                                - buffer.length());
        buffer.insert(0, padding);
    }

    // dokončí číslo v dekadické soustavě, přidá desetinnou tečku a nulu před tečku
    private void finishDecimal(StringBuffer buffer, EditableNumber output, boolean addDecimal) {
        // inicializace
        String num;

        // uložení bufferu, pokud není v bufferu obsažena desetinná tečka
        num = buffer.toString();
        // A dot is added only on request.
        if (!hasDecimalPoint(num) && addDecimal)
            num = num + '.';

        // oprava výstupního výrazu
        if (num.length() >= 1 && num.charAt(0) == '.') {
            // ".5" becomes "0.5" and "-.5" becomes "-0.5"; the period start moves one place to
            // match.
            num = "0" + num;

            // oprava pozice tečky
            if (output != null && output.getMantissaPoint() != -1)
                output.setMantissaPoint(output.getMantissaPoint() + 1);
        }

            // oprava výstupního výrazu
        else if (num.length() >= 2 && num.charAt(0) == '-' && num.charAt(1) == '.') {
            num = String.valueOf('-') + "0" + num.substring(1);

            // oprava pozice tečky
            if (output != null && output.getMantissaPoint() != -1)
                output.setMantissaPoint(output.getMantissaPoint() + 1);
        }

        // přidání návratové hodnoty do bufferu
        try {
            // The text is cut at the period end. An end beyond the text raises an Error carrying
            // the values.
            if (output != null && output.getMantissaPoint() != -1)
                num = num.substring(0, output.getMantissaPoint() + output.getExponentPoint());
        }

        catch (StringIndexOutOfBoundsException ex) {
            throw new Error(
                    "Invalid period: DNI=" + output.toString()
                            + ", viewDisplayString=" + num
                            + ", periodStart=" + output.getMantissaPoint()
                            + ", periodLength=" + output.getExponentPoint(), ex);
        }

        // oprava pro GUI
        num = localizeDecimal(num);

        // The separator is localized before grouping, because insertGroupSeparators searches for
        // the localized separator.
        buffer.setLength(0);
        buffer.append(num);

        // vložení oddělovačů
        insertGroupSeparators(buffer, output);
    }

    // dokončí formátování exponentu (SI prefix, doplnění nulami, oddělovače)
    private void formatExponent(StringBuffer data, DisplayFormat fseMode, boolean addPlus, boolean zeros) {
        // prozkoumá výskyt písmena exponentu
        if (!Messages.startsWithLetter(data.toString())) {

            // výpis pro SI kvalifikátor
            if (fseMode == DisplayFormat.ENG_SI && !addPlus) {

                // inicializace
                String navrat = null;
                // In ENG_SI without a forced plus sign, a numeric exponent becomes its SI prefix.
                // It must be a multiple of three, which is checked here. When no prefix exists,
                // the number is kept. An exponent that already starts with a letter is left
                // untouched.
                int vstup = Integer.valueOf(data.toString());

                // kontrola platnosti
                Preconditions.checkWithMessage(vstup % 3 == 0, "Exponent v modu ENG SI musí být násobkem tří.");
                navrat = Messages.prefixForExponent(vstup);

                // zápis zpět
                if (navrat != null) {
                    data.setLength(0);
                    data.append(navrat);
                    return;
                }
            }

            // doplnění exponentu nulami
            if (zeros) {
                // inicializace dat
                String užito = "";

                // vytvoření bufferu nul
                String nuly = Messages.repeatChar((char) 0x30, displaySettings.getBaseMargin(Radix.DEC));
                // Pads the exponent to getBaseMargin(DEC) digits, keeping the sign in front.
                // Example with margin 3: "5" becomes "005" and "-5" becomes "-005".
                if (data.length() > 0 && data.charAt(0) == '-')
                    užito = (String.valueOf('-') + nuly).substring(0, displaySettings.getBaseMargin(Radix.DEC) + 2 - data.length()) + data.substring(1);
                else užito = ((data.length() < nuly.length()) ? nuly.substring(data.length()) : "") + data;

                // zapsání zpátky
                data.setLength(0);
                data.append(užito);
            }

            // vložení oddělovačů
            insertGroupSeparators(data, null);
        }
    }

    // ukončí funkci práce s číslem (sjednocení formátovacích funkcí)
    private void finishNumber(EditableNumber buffer, boolean appendZeros) {
        // inicializace
        StringBuffer sb = buffer.getMantissa();

        // předúprava
        if (sb.length() == 0) sb.append('0');
        // An empty mantissa becomes "0" before padding and spacing.
        if (appendZeros) padToBase(sb, buffer.getBase());
        insertDigitSpaces((sb), buffer.getBase());
    }

    // formátuje jednotlivé části DMS zápisu (stupně, minuty, sekundy)
    private void formatDegreeParts(EditableNumber buffer) {
        // inicializace bufferu
        StringBuffer entry = buffer.getMantissa();
        // Each part of a DMS text is finished on its own, with no dot added, and its mark is kept.
        // Text after the last mark is finished as well.
        int i = 0;
        String out = "";

        // pokus o získání polohy řetězce
        int degrees = entry.indexOf("\u00b0");
        if (degrees != -1) {
            // získání hodnoty
            StringBuffer degreePart = new StringBuffer(entry.substring(0, degrees));
            finishDecimal(degreePart, null, false);
            out = degreePart.toString() + "\u00b0";

            // korekce pozice
            i = degrees + "\u00b0".length();
        }

        // formátování minut
        int minutes = entry.indexOf("\u00b4");
        if (minutes != -1) {
            // získání hodnoty
            StringBuffer minutePart = new StringBuffer(entry.substring(i, minutes));
            finishDecimal(minutePart, null, false);
            out = out + minutePart.toString() + "\u00b4";

            // korekce pozice
            i = minutes + "\u00b4".length();
        }

        // formátování sekund
        int seconds = entry.indexOf("\u00b4\u00b4");
        if (seconds != -1) {
            // získání hodnoty
            StringBuffer secondPart = new StringBuffer(entry.substring(i, seconds));
            finishDecimal(secondPart, null, false);
            out = out + secondPart.toString() + "\u00b4\u00b4";

            // korekce pozice
            i = seconds + "\u00b4\u00b4".length();
        }

        // zpracování zbývající části
        if (i < entry.length()) {
            StringBuffer remaining = new StringBuffer(entry.substring(i));
            finishDecimal(remaining  , null, false);
            out = out + remaining.toString();
        }

        // návrat hodnoty
        entry.setLength(0);
        entry.append(out);
    }

    // dokončí převod čísla
    public void cleanDecimal(StringBuffer sb, EditableNumber output, boolean addDecPoint) {
        // dokončí převod čísla
        finishDecimal(sb, output, addDecPoint);

        // korekce znaménka
        Messages.replaceChars(sb, '-', (char)0x2212);
    }

    // finální formátování vstupního data v daném modu
    public void formatOutput(EditableNumber input, InputMode2 ndm, DisplayFormat fseMode, boolean exponentPlus, boolean exponentZeros, boolean addDecPoint, boolean appendZeros) {
        // ošetření vstupu
        Preconditions.check(input.getBase() != null);

        // formátování v DMS
        if (input.getMantissa().indexOf("\u00b0") != -1)
            formatDegreeParts(input);

        // není v základní soustavě
        else if (input.getBase() != Radix.DEC)
            finishNumber(input, appendZeros);

            // je v základní soustavě
        else if (ndm == InputMode2.DECIMAL
                || ndm == InputMode2.EXPRESSION
                || ndm == InputMode2.MIXED_NUMBER
                || ndm == InputMode2.POLAR) {
            // ° is checked before the base, so DMS text is never treated as a number in another
            // base.
            finishDecimal(input.getMantissa(), input, addDecPoint);

            // kontrola existence exponentu
            if (exponentPlus || input.getExponent().length() > 0) {
                // vložení exponentu
                formatExponent(input.getExponent(), fseMode, exponentPlus, exponentZeros);
            }
        }

        // korekce znaménka
        Messages.replaceChars(input.getMantissa(), '-', (char)0x2212);
        // The display minus is U+2212. parseInBase accepts it, and formatWithExponent and
        // formatExpression turn it back into '-'.
        Messages.replaceChars(input.getExponent(), '-', (char)0x2212);
    }

    // formátuje výraz pro zobrazení
    public void formatItem(CalcValue output, InputMode2 ndm, DisplayFormat fseMode, boolean exponentPlus, boolean exponentZeros, boolean addDecPoint, boolean appendZeros) {
        // transformace elementu výrazu
        switch (output.getKind()) {
            // konstanta
            case NUMBER:
                formatOutput(output.getNumber(), ndm, fseMode, exponentPlus, exponentZeros, addDecPoint, appendZeros);
                break;

            // komplexní konstanta
            case ELEMENTS:
                for (CalcValue.Term ei: output.getElements()) {
                    // výpis celé části smíšeného čísla
                    if (ei.prefix != null)
                        cleanDecimal(ei.prefix, null, false);

                    // Terms are formatted without exponent zeros, an added dot or left padding.
                    formatOutput(ei.value, ndm, fseMode, exponentPlus, false, false, false);

                    // výpis odmocniny
                    if (ei.sqrtArg != null)
                        formatOutput(ei.sqrtArg, ndm, fseMode, exponentPlus, false, false, false);

                    // výpis dělitele
                    if (ei.divisor != null)
                        formatOutput(ei.divisor, ndm, fseMode, exponentPlus, false, false, false);
                }
                break;

            // komplexní číslo v polárních souřadnicích
            case POLAR:
                formatOutput(output.getPolarMagnitude(), ndm, fseMode, exponentPlus, exponentZeros, addDecPoint, false);
                formatOutput(output.getPolarAngle(), ndm, fseMode, exponentPlus, exponentZeros, addDecPoint, false);
                break;
        }
    }

    /**
     * Převede číslo na text, obsahuje základní úpravy
     */
    public String formatDecimalString(BigDecimal value, DisplayFormat fseMode, Radix nBase, boolean inputValue) {
        // inicializace
        EditableNumber dbOut = new EditableNumber();
        // ENG_SI becomes ENG, so the exponent stays numeric and is written after "e". A period is
        // expanded into plain digits, and an empty mantissa gives "0".
        DisplayFormat fsm = fseMode;

        // místo ENG SI se použije ENG formát
        if (fseMode == DisplayFormat.ENG_SI)
            fsm = DisplayFormat.ENG;

        // formátování do textového vstupu
        NumberFormatter.getInstance().formatNumber(value, dbOut, nBase, InputMode2.EXPRESSION, fsm, inputValue);

        // rozepsání periody
        if (dbOut.getMantissaPoint() != -1)
        {
            // řetězec vypíšeme
            String fixedDisplayNumber = NumberFormatter.getInstance().formatDisplay(dbOut);

            // smažeme původní obsah bufferu
            dbOut.getMantissa().setLength(0);

            // vložíme nové číslo do bufferu
            dbOut.getMantissa().append(fixedDisplayNumber);
        }

        // získání řetězce
        String result = dbOut.getMantissa().toString();
        if (result.length() == 0) result = "0";

        // ošetření výsledky (exponent)
        String exponent = dbOut.getExponent().toString();
        if (exponent.length() > 0) result += "e" + exponent;

        // návrat výsledku
        return result;
    }

    /**
     * Převede komplexní číslo na textový řetězec
     */
    public String formatComplexString(Polynomial cv, DisplayFormat fseMode, Radix nBase, boolean inputValue) {
        CalcEngine2 cm = CalcEngine2.getInstance();
        Polynomial isReal = cm.normalize(cv.positivePart());
        Polynomial isImaginary = cm.normalize(cv.negativePart(true));
        String real = null;

        if (!isReal.isZeroConstant())
            real = formatDecimalString(isReal.getConstant(), fseMode, nBase, inputValue);

        boolean isNegative = false;
        BigDecimal data = isImaginary.getConstant();
        if (data.signum() < 0) {
            isNegative = true;
            data = data.abs();
        }

        String imaginary = "";
        // A magnitude of 1 prints as a bare "i". A zero real part is left out, so the result is "3
        // - 2i" or "-2i".
        if (data.compareTo(BigDecimal.ONE) != 0)
            imaginary = formatDecimalString(data, fseMode, nBase, inputValue) + "i";
        else
            imaginary = "i";

        String result;
        if (real == null)
            result = (isNegative ? "-" + imaginary : imaginary);
        else {
            result = real + (isNegative ? " - " : " + ") + imaginary;
        }

        return result;
    }

    /**
     * formátuje komplexní číslo na text
     */
    public String formatComplexOrReal(Polynomial value, DisplayFormat fseMode, Radix nBase, boolean inputValue) {
        String result;

        if (value != null) {
            // A null value gives "0". When allNegativeTerms holds, the complex form is used;
            // otherwise only getConstant() is written.
            if (value.allNegativeTerms())
                result = formatComplexString(value, fseMode, nBase, inputValue);
            else
                result = formatDecimalString(value.getConstant(), fseMode, nBase, inputValue);
        }

        else
            result = "0";

        return result;
    }

    /**
     * Formátuje zlomek
     */
    private String formatFraction(String prefix, String numerator, String denominator) {
        // inicializace
        String navrat;
        // The prefix is display text with U+2212 as the minus sign. Examples with numerator "1"
        // and denominator "3": prefix "−2" gives "-(2 + 1 / 3)", "2" gives "2 + 1 / 3", "−" alone
        // gives "-1 / 3", and "" gives "1 / 3".
        boolean isTerm;
        String fraction;
        String tempValue;

        // kontrola celé části
        if (prefix.length() > 0 && !prefix.equals(String.valueOf('\u2212'))) {
            if (prefix.charAt(0) == '\u2212') {
                isTerm = true;
                navrat = "-(" + prefix.substring(1) + " + ";
            }
            else {
                isTerm = false;
                navrat = prefix + " + ";
            }
        }
        else {
            isTerm = false;
            navrat = "";
        }

        // zlomek
        fraction = numerator + " / " + denominator;

        // získání návratové hodnoty
        if (prefix.equals(String.valueOf('\u2212')))
            tempValue = navrat + "-";
        else
            tempValue = navrat;

        navrat = tempValue + fraction;

        if (isTerm)
            navrat = navrat + ")";

        return navrat;
    }

    /**
     * Formátuje číslo s exponentem
     */
    public String formatWithExponent(EditableNumber input, DisplayFormat fseMode) {
        String tempValue;

        String mantissa = input.getMantissa().toString();

        // mantisa s vyznačením opakující se periody v závorkách
        int mantissaPoint = input.getMantissaPoint();
        // The period is wrapped in parentheses: "0.16" with the period at 3 and length 1 gives
        // "0.1(6)". The exponent follows as " * 10 ^ e", or in ENG_SI as the prefix after a space.
        if (mantissaPoint != -1) {
            int exponentPoint = input.getExponentPoint();
            mantissa = mantissa.substring(0, mantissaPoint) + '(' +
                    mantissa.substring(mantissaPoint, mantissaPoint + exponentPoint) + ')' +
                    mantissa.substring(mantissaPoint + exponentPoint);
        }

        // exponent
        String exponent = input.getExponent().toString();

        // mantisa
        String navrat = mantissa +"";

        // zpracování exponentu
        if (exponent != null && exponent.length() > 0) {
            // v režimu ENG SI je exponent vyjádřen SI prefixem
            if (fseMode != DisplayFormat.ENG_SI)
                tempValue = navrat + " * 10 ^ " + exponent;
            else
                tempValue = navrat + " " + exponent;

            navrat = tempValue;
        }

        // náhrada znaménka mínus a oříznutí mezer
        navrat = navrat.replace('\u2212', '-');
        navrat = navrat.trim();

        return navrat;
    }

    // kontroluje, zda buffer chybí nebo obsahuje jedničku
    private boolean isNullOrEmpty(EditableNumber input) {
        // Also true for a value of one, so a radicand of 1 prints no "sqrt(1)".
        return input == null || input.isOne();
    }

    // vrátí symbol konstanty
    public String constantSymbol(Operator constantKind) {
        String navrat = null;

        switch (constantKind) {
            case PI:
                navrat = "pi";
                break;

            case E:
                navrat = "e";
                break;
        }

        return navrat;
    }

    // formátuje zadaný výraz
    public String formatExpression(CalcValue input, DisplayFormat fseMode, boolean roundTripCheck) {
        // inicializace
        String operatorSymbol = "";
        String tempValue;

        // There are three shapes. A single named element goes through formatFraction and needs
        // both prefix and divisor. Under hasRepeatedTerm, the sum is placed in parentheses over
        // the first term's divisor. Otherwise each term carries its own divisor. A coefficient of
        // 1 or -1 is left out before a constant or a root, giving "-pi" or "sqrt(2)".
        String navrat;

        // zápis zlomku
        if (input.isSingleNamedElement()) {
            // inicializace
            CalcValue.Term term = input.getElements().get(0);

            // tisk výstupu
            navrat = "" + formatFraction(
                    term.prefix.toString(), term.value.getMantissa().toString(), term.divisor.getMantissa().toString());

        }

        // výraz se společným dělitelem
        else if (input.hasRepeatedTerm(roundTripCheck)) {
            if (input.getElements().size() > 1)
                navrat = "" + "(";
            else
                navrat = "";

            boolean isFirst = true;

            // výstup jako výraz
            for (CalcValue.Term ei : input.getElements()) {
                // zápis číselné části
                String operand = formatWithExponent(ei.value, DisplayFormat.NORM);

                // našlo se znaménko
                if (ei.value.isNegative()) {
                    navrat += (isFirst ? "-" : " - ");
                    // The operand starts with '-' because U+2212 was turned back into '-'. That
                    // character is dropped, and the sign goes into the operator.
                    operand = operand.substring(1);
                }

                // přičtení znaménka
                else if (!isFirst)
                    navrat += " + ";

                // koeficient se vypisuje, když operand je jiný než 1 nebo -1,
                // nebo když není uvedena ani konstanta, ani odmocnina
                boolean useOperand = (!ei.value.isOne() && !ei.value.isMinusOne())
                        || ei.operator == Operator.EMPTY && isNullOrEmpty(ei.sqrtArg);

                // plnění hodnot do výsledku
                if (useOperand) {
                    navrat += operand;
                }

                // zpracování operátorů
                if (ei.operator != Operator.EMPTY) {
                    if (useOperand)
                        navrat += " * ";
                    navrat += constantSymbol(ei.operator);
                    useOperand = true;
                }

                // zpracování odmocniny
                if (!isNullOrEmpty(ei.sqrtArg)) {
                    if (useOperand)
                        navrat += " * ";

                    operatorSymbol = formatWithExponent(ei.sqrtArg, DisplayFormat.NORM);
                    tempValue = navrat + "sqrt(";
                    navrat = tempValue + operatorSymbol + ")";
                }

                isFirst = false;
            }

            // uzávorkování výrazu
            if (input.getElements().size() > 1)
                navrat += ")";

            // dělení celého výrazu
            if (input.getElements().get(0).divisor != null)
                navrat += " / " + formatWithExponent(input.getElements().get(0).divisor, DisplayFormat.NORM);

        }

        // výstup jako součet členů
        else {
            boolean isFirst = true;
            navrat = "";

            for (CalcValue.Term ei : input.getElements()) {
                // postupné skládání výstupního výrazu
                String operand = formatWithExponent(ei.value, DisplayFormat.NORM);

                // přičtení znaménka
                if (ei.value.isNegative()) {
                    // A leading " - " on the first term is removed by the trim at the end.
                    navrat += " - ";
                    operand = operand.substring(1);
                }
                else if (!isFirst)
                    navrat += " + ";

                // koeficient se vypisuje, když operand je jiný než 1 nebo -1,
                // nebo když není uvedena ani konstanta, ani odmocnina
                boolean useOperand = (!ei.value.isOne() && !ei.value.isMinusOne())
                        || ei.operator == Operator.EMPTY && isNullOrEmpty(ei.sqrtArg);

                // plnění hodnot do výsledku
                if (useOperand) {
                    navrat += operand;
                }

                // zpracování operátorů
                if (ei.operator != Operator.EMPTY) {
                    if (useOperand)
                        navrat += " * ";
                    navrat += constantSymbol(ei.operator);
                    useOperand = true;
                }

                // zpracování odmocniny
                if (!isNullOrEmpty(ei.sqrtArg)) {
                    if (useOperand)
                        navrat += " * ";

                    operatorSymbol = formatWithExponent(ei.sqrtArg, DisplayFormat.NORM);
                    tempValue = navrat + "sqrt(";
                    navrat = tempValue + operatorSymbol + ")";
                }

                // zpracování dělitelů
                if (ei.divisor != null)
                    navrat += " / " + formatWithExponent(ei.divisor, DisplayFormat.NORM);

                isFirst = false;
            }
        }

        // vymezení mezer + korekce znaménka mínus
        navrat = navrat.replace('\u2212', '-');
        navrat = navrat.trim();

        return navrat;
    }

    // formátuje číslo nebo výraz
    public String formatSimple(CalcValue input, DisplayFormat fseMode) {
        // kontrola vstupu
        Preconditions.check(input.getKind() != CalcValue.Kind.POLAR);

        // formátování výstupu
        return input.getKind() == CalcValue.Kind.NUMBER
                ? formatWithExponent(input.getNumber(), fseMode)
                : formatExpression(input, fseMode, false);
    }

    // formátuje výraz s imaginární částí
    public String formatImaginary(CalcValue input, DisplayFormat fseMode) {
        // inicializace
        CalcValue selectedList;
        String real;
        String imaginary;
        boolean isNegative;

        // uložení inputu k práci
        CalcValue edi = input.simplified();
        Preconditions.check(edi.getKind() != CalcValue.Kind.POLAR);

        // výstup reálné části
        if (edi.getKind() == CalcValue.Kind.NUMBER && getInstance().isBlankOrZero(edi.getNumber().getMantissa().toString()))
            real = null;
        else
            real = formatSimple(edi, fseMode);

        // imaginární část
        isNegative = false;
        // The real part is left out when the simplified value is a zero number.
        selectedList = input.filterElements(true);

        // zda-li je záporné
        if (selectedList.getElements().size() == 1 && selectedList.getElements().get(0).value.isNegative()) {
            // A single negative term has its sign moved into the " - " between the parts.
            selectedList = new CalcValue(selectedList);
            selectedList.getElements().get(0).value.removeSign();
            isNegative = true;
        }

        // sestavení imaginární části
        if (selectedList.getElements().size() == 1
                && selectedList.getElements().get(0).value.isOne()
                && selectedList.getElements().get(0).divisor == null
                && selectedList.getElements().get(0).operator == Operator.EMPTY)
            imaginary = null;
        else {
            // formátování imaginární části
            imaginary = formatSimple(selectedList, fseMode);

            // výraz s více členy se uzávorkuje
            if (selectedList.getElements().size() > 1)
                imaginary = "(" + imaginary + ")";
        }

        // kompletace imaginární části
        if (imaginary != null)
            imaginary = imaginary + 'i';
        else
            imaginary = "i";

        // sestavení návratové hodnoty
        if (real == null)
            real = (isNegative ? "-" + imaginary : imaginary);
        else {
            // Examples: "3 - i" for a single coefficient of 1, and "2 + (1 + sqrt(2))i" when
            // several terms are wrapped in parentheses.
            real = real + (isNegative ? " - " : " + ") + imaginary;
            real = real.trim();
        }

        // návrat hodnoty
        return real;
    }

    // vypíše komplexní číslo zadané v polárních souřadnicích
    public String formatPolar(CalcValue input, DisplayFormat fseMode) {
        // inicializace
        String réné = "";
        // The format is magnitude, U+2220 angle sign, angle.
        réné = formatWithExponent(input.getPolarMagnitude(), fseMode) + " \u2220 " + formatWithExponent(input.getPolarAngle(), fseMode);
        return réné.trim();
    }

    // vybere, podle jaké funkce se mají data formátovat
    public String formatAny(CalcValue input, DisplayFormat fseMode) {
        // inicializace
        String navrat = null;

        // volání správné části formátovací utility
        if (input.getKind() == CalcValue.Kind.POLAR)
            navrat = formatPolar(input, fseMode);
        else if (input.hasFlaggedElement())
            navrat = formatImaginary(input, fseMode);
        else
            navrat = formatSimple(input, fseMode);

        return navrat;
    }

    /*****************************************************************************************
     * Pomocné metody
     *****************************************************************************************/

    // čtení čísla ze zadaného řetězce
    public EditableNumber parseString(String data, Radix oldNumberBase, Radix newNumberBase, DisplayFormat fseMode, boolean inputValue) {
        // inicializace
        BigDecimal real;

        // Returns null when the digits are not valid for oldNumberBase or normalizeResult raises
        // CalcException. Otherwise the value is formatted into newNumberBase in EXPRESSION mode.
        // Example: "FF" read as HEX and written as DEC gives 255.
        EditableNumber navrat = null;

        // kontrola platnosti cifer
        if (isValidDigits(data, oldNumberBase)) {

            // data nejsou v dekadické soustavě
            if (oldNumberBase != Radix.DEC)
                real = parseInBase(data, oldNumberBase);

            // data jsou v dekadické soustavě
            else
                real = new BigDecimal(data);

            // normalizace čísla
            try {
                real = constants.normalizeResult(real);
            }
            catch (CalcException ex) {
                return navrat;
            }

            // konkretizace výsledků
            navrat = new EditableNumber();
            formatNumber(real, navrat, newNumberBase, InputMode2.EXPRESSION, fseMode, inputValue);
        }

        // návrat hodnoty
        return navrat;
    }

    // převede řetězec na imaginární číslo
    public CalcValue parseImaginary(String data, DisplayFormat fseMode, boolean inputValue) {
        // inicializace
        CalcValue navrat = null;
        EditableNumber real = null;
        EditableNumber imaginary = null;

        // Splits "a+bI" or "a-bI" at the first '-' after position 0, or else at the first '+'
        // after position 0. The unit must be the last character, and a bare "I" reads as 1.
        // Examples: "3+4I" gives 3 and 4; "3-4I" gives 3 and -4, with the minus kept on the
        // imaginary part; "4I" gives only the imaginary part 4. Returns null when the unit is not
        // last or a part does not parse.
        int imaginaryStart = 0;
        int index = 0;

        // pozice imaginární jednotky
        int imaginaryEnd = data.indexOf(IMAGINARY_UNIT);

        // imaginární jednotka musí být na konci
        if (imaginaryEnd == data.length() - 1) {

            // vyhledá se začátek imaginární části (rozlišení jestli číslo vstupní je komplexní nebo je to jen imaginární část)
            if ((index = data.indexOf('-', data.charAt(0) == '-' ? 1 : 0)) == -1) {
                if ((index = data.indexOf('+', 1)) == -1)
                    imaginaryStart = 0;
                else
                    imaginaryStart = index + 1;
            }

            else
                imaginaryStart = index;

            // uložení reálné části
            if (imaginaryStart != 0) {
                real = parseString(data.substring(0, index), Radix.DEC, Radix.DEC, fseMode, inputValue);
                if (real == null) return null;
            }

            // uložení imaginární části
            imaginary = parseString(imaginaryStart == imaginaryEnd ? "1" : data.substring(imaginaryStart, imaginaryEnd), Radix.DEC, Radix.DEC, fseMode, inputValue);
            if (imaginary == null) return null;

            // převede buffery na komplexní číslo
            navrat = CalcValue.fromElements(real, imaginary);
        }

        return navrat;
    }

    // vytvoří výstup na základě vstupu
    public CalcValue parseInput(String data, Radix oldNumberBase, Radix newNumberBase, DisplayFormat fseMode, boolean inputValue, char decimal) {
        // inicializace
        CalcValue navrat;

        // odstranění mezer, apostrofů a konců řádků
        data = Messages.removeChar(data, (char)0x20);
        // Spaces, apostrophes and line breaks are removed before parsing.
        data = Messages.removeChar(data, (char)0x27);
        data = Messages.removeChar(data, (char)0x0A);

        // záměna
        if (decimal == '.')
            data = Messages.removeChar(data, (char)0x2C);
        else if (decimal == ',') {
            // With ',' as the decimal character, dots are removed and commas become dots:
            // "1.234,5" becomes "1234.5". With '.' as the decimal character, commas are removed:
            // "1,234.5" becomes "1234.5". Any other decimal character changes neither.
            data = Messages.removeChar(data, (char)0x2E);
            data = data.replace((char)0x2C, '.');
        }

        // malá písmena nahradí velkými
        data = data.toUpperCase();

        // imaginární číslo
        boolean isComplex = data.indexOf(IMAGINARY_UNIT) != -1;
        if (isComplex) {
            // zpracování komplexního čísla
            navrat = parseImaginary(data, fseMode, inputValue);
        }

        // v základní soustavě
        else {
            // číslo
            EditableNumber db = parseString(data, oldNumberBase, newNumberBase, fseMode, inputValue);

            // návrat hodnoty
            navrat = (db != null) ? CalcValue.fromNumber(db) : null;
        }

        return navrat;
    }
}
