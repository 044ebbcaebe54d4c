/*
 * Holds a calculator result as a single number, a sum of terms, or a magnitude and angle pair.
 * Only the fields for the current kind are non-null, and setKind and the constructors keep that
 * rule by clearing and re-creating fields whenever the kind changes. A term with a square root of
 * a negative number marks the imaginary part; simplified, filterElements and the flag checks split
 * or test values by that mark. writeValue and readValue use the same field order, and version
 * checks let older streams load.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CalcValue implements Serializable {
    /**
     * Selects which of the fields below are in use; the fields of the other kinds are null.
     */
    private Kind kind;
    private EditableNumber number;
    private List<Term> elements;
    /**
     * Used together with polarAngle only when kind is POLAR.
     */
    private EditableNumber polarMagnitude;
    private EditableNumber polarAngle;

    public CalcValue(Kind kind) {
        this.kind = kind;
        switch(kind) {
            case NUMBER:
                number = new EditableNumber();
                break;
            case ELEMENTS:
                elements = new ArrayList<Term>();
                break;
            case POLAR:
                polarMagnitude = new EditableNumber();
                polarAngle = new EditableNumber();
                break;
        }
    }

    public CalcValue(CalcValue arg) {
        // Starts as NUMBER so the object is valid before copyFrom switches it to the kind of arg
        // and replaces its fields.
        kind = Kind.NUMBER;
        number = new EditableNumber();
        copyFrom(arg);
    }

    public static CalcValue fromNumber(EditableNumber number) {
        CalcValue ret = new CalcValue(Kind.NUMBER);
        ret.number.copyFrom(number);
        return ret;
    }

    public static CalcValue fromElements(EditableNumber real, EditableNumber imag) {
        CalcValue ret = new CalcValue(Kind.ELEMENTS);
        // Either part may be null and is then left out, so passing both as null gives an ELEMENTS
        // value with no terms.
        if (real != null) {
            Term component = new Term(real);
            ret.elements.add(component);
        }
        if (imag != null) {
            Term component = new Term(imag);
            // The imaginary part is stored as value times sqrt(-1), which is the mark that
            // hasSqrtFactor later detects.
            component.useMinusOneRoot();
            ret.elements.add(component);
        }
        return ret;
    }

    public static CalcValue fromPolar(EditableNumber mag, EditableNumber angle) {
        CalcValue ret = new CalcValue(Kind.POLAR);
        ret.getPolarMagnitude().copyFrom(mag);
        ret.getPolarAngle().copyFrom(angle);
        return ret;
    }

    public void setKind(Kind kind) {
        // Setting the same kind does nothing and keeps the contents. A different kind discards
        // every field and allocates fresh empty ones, so getters for the other kinds return null
        // afterwards.
        if (kind != this.kind) {
            this.kind = kind;
            number = null;
            elements = null;
            polarMagnitude = null;
            polarAngle = null;
            switch (kind) {
            case NUMBER:
                number = new EditableNumber();
                break;
            case ELEMENTS:
                elements = new ArrayList<Term>();
                break;
            case POLAR:
                polarMagnitude = new EditableNumber();
                polarAngle = new EditableNumber();
                break;
            }
        }
    }

    public Kind getKind() {
        return kind;
    }

    public EditableNumber getNumber() {
        return number;
    }

    public List<Term> getElements() {
        return elements;
    }

    public void addElement(Term elem) {
        elements.add(elem);
    }

    public EditableNumber getPolarMagnitude() {
        return polarMagnitude;
    }

    public EditableNumber getPolarAngle() {
        return polarAngle;
    }

    /**
     * Checks if the value is a single number that is zero.
     */
    public boolean isNumberSimple() {
        return this.kind == Kind.NUMBER && number.isZero();
    }

    /**
     * Checks if some element has a square root factor with a negative argument.
     */
    public boolean hasFlaggedElement() {
        if (this.kind == Kind.ELEMENTS) {
            for (Term elem : getElements()) {
                if (elem.hasSqrtFactor()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if some element contains a divisor.
     */
    public boolean hasDividedElement() {
        if (this.kind == Kind.ELEMENTS) {
            for (Term elem : getElements()) {
                if (elem.hasDivisor()) {
                    return true;
                }
            }
        }
        return false;
    }

    public CalcValue simplified() {
        // Requires NUMBER or ELEMENTS. A NUMBER value is returned as this same object.
        Preconditions.check(this.kind == Kind.NUMBER || this.kind == Kind.ELEMENTS);
        CalcValue ret = this;
        if (this.kind != Kind.NUMBER) {
            CalcValue mod = new CalcValue(Kind.ELEMENTS);
            // Keeps only terms without a negative square-root factor, each rebuilt through the
            // Term copy constructor.
            for (Term elem : getElements()) {
                if (!elem.hasSqrtFactor()) {
                    mod.addElement(new Term(elem));
                }
            }
            // Example: terms 3 and 2 * sqrt(-1) leave only 3, a plain number, so the result
            // becomes a NUMBER of 3. If every term was imaginary the result is NUMBER 0. Two or
            // more kept terms, or one term with a factor or divisor, stay ELEMENTS.
            if (mod.getElements().size() == 0) ret = fromNumber(new EditableNumber("0", "", Radix.DEC));
            else if (mod.getElements().size() == 1 && mod.getElements().get(0).isPlainNumber()) ret = fromNumber(mod.getElements().get(0).value);
            else ret = mod;
        }
        return ret;
    }

    public CalcValue filterElements(boolean imag) {
        // Requires ELEMENTS. As the counterpart of simplified, it keeps only rebuilt terms that
        // have a negative square-root factor.
        Preconditions.check(this.kind == Kind.ELEMENTS);
        CalcValue ret = new CalcValue(Kind.ELEMENTS);
        for (Term elem : getElements()) {
            if (elem.hasSqrtFactor()) {
                Term mod = new Term(elem);
                // When imag is set, removeSign is applied to each rebuilt term's sqrtArg; the
                // terms of this value are not touched.
                if (imag) {
                    mod.sqrtArg.removeSign();
                }
                ret.addElement(mod);
            }
        }
        // With no imaginary terms the result is NUMBER 0 rather than an empty ELEMENTS value.
        if (ret.getElements().size() == 0) ret = fromNumber(new EditableNumber("0", "", Radix.DEC));
        return ret;
    }

    /**
     * Looks only at terms whose negative-square-root mark equals sq. It reports true when at least
     * two such terms exist and all share one divisor text. A matching term with no divisor, or
     * with divisor text unlike the previous one, ends the scan with false. Example: with sq false,
     * 1/2 and 3/2 count 2 and give true, while 1/2 and 3 give false at the second term.
     */
    public boolean hasRepeatedTerm(boolean sq) {
        boolean ret = false;
        // A value with one term, or of another kind, never qualifies.
        if (this.kind == Kind.ELEMENTS && getElements().size() > 1) {
            String last = null;
            int count = 0;
            for (Term elem : getElements()) {
                if (sq == elem.hasSqrtFactor()) {
                    if (elem.divisor == null || (last != null && elem.divisor.toString().compareTo(last) != 0)) return ret;
                    last = elem.divisor.toString();
                    ++count;
                }
            }
            if (count > 1) ret = true;
        }
        return ret;
    }

    public boolean isSingleNamedElement() {
        // True only for an ELEMENTS value of exactly one term that carries a prefix.
        return this.kind == Kind.ELEMENTS && elements.size() == 1 && elements.get(0).prefix != null;
    }

    /**
     * Writes the kind name, then that kind's fields. For ELEMENTS it writes the term count, then
     * each term's prefix object, value, operator name, sqrtArg and divisor. readValue must consume
     * the same order.
     */
    public void writeValue(ObjectOutputStream stream) throws IOException {
        stream.writeUTF(kind.name());
        switch (kind) {
        case NUMBER:
            EditableNumber.writeNullable(number, stream);
            break;
        case ELEMENTS:
            stream.writeInt(elements.size());
            for (Term elem : elements) {
                stream.writeObject(elem.prefix);
                EditableNumber.writeNullable(elem.value, stream);
                stream.writeUTF(elem.operator.name());
                EditableNumber.writeNullable(elem.sqrtArg, stream);
                EditableNumber.writeNullable(elem.divisor, stream);
            }
            break;
        case POLAR:
            EditableNumber.writeNullable(polarMagnitude, stream);
            EditableNumber.writeNullable(polarAngle, stream);
            break;
        }
    }

    public void readValue(ObjectInputStream stream, Version version) throws IOException, ClassNotFoundException {
        // Streams below major 28 store a boolean instead of the kind name, true for NUMBER and
        // false for ELEMENTS, so POLAR can only come from newer streams.
        setKind(version.isAtLeastMajor(28) ? Kind.valueOf(stream.readUTF()) : stream.readBoolean() ? Kind.NUMBER : Kind.ELEMENTS);
        switch (kind) {
        case NUMBER:
            number = EditableNumber.readNullable(stream, version);
            break;
        case ELEMENTS:
            int size = stream.readInt();
            // setKind does nothing when the kind is unchanged, so the old terms must be cleared
            // before the stream's terms are appended.
            elements.clear();
            for (int i = 0; i < size; ++i) {
                Term elem = new Term();
                // Prefixes are in the stream only from major 24 on; for older streams prefix stays
                // null.
                if (version.isAtLeastMajor(24)) elem.prefix = (StringBuffer) stream.readObject();
                elem.value = EditableNumber.readNullable(stream, version);
                elem.operator = Operator.valueOf(stream.readUTF());
                elem.sqrtArg = EditableNumber.readNullable(stream, version);
                elem.divisor = EditableNumber.readNullable(stream, version);
                elements.add(elem);
            }
            break;
        case POLAR:
            polarMagnitude = EditableNumber.readNullable(stream, version);
            polarAngle = EditableNumber.readNullable(stream, version);
            break;
        }
    }

    public void setNumberBase(Radix base) {
        // Forces NUMBER first, so a value of another kind loses its contents and gets a fresh
        // number before the base is set.
        setKind(Kind.NUMBER);
        number.setBase(base);
    }

    public void copyFrom(CalcValue arg) {
        // After setKind, each field receives a newly constructed object built from the matching
        // field of arg.
        setKind(arg.getKind());
        switch (kind) {
        case NUMBER:
            number = new EditableNumber(arg.getNumber());
            break;
        case ELEMENTS:
            // Clearing is needed because setKind keeps the current list when arg is also ELEMENTS.
            elements.clear();
            for (Term term : arg.getElements()) {
                addElement(new Term(term));
            }
            break;
        case POLAR:
            polarMagnitude = new EditableNumber(arg.getPolarMagnitude());
            polarAngle = new EditableNumber(arg.getPolarAngle());
            break;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        CalcValue second = (CalcValue)obj;
        // Compares kind and all four payload fields, treating two nulls as equal. Only the fields
        // of the shared kind can be non-null.
        if (kind != second.kind) return false;
        if (elements == null) {
            if (second.elements != null) return false;
        } else if (!elements.equals(second.elements)) return false;
        if (number == null) {
            if (second.number != null) return false;
        } else if (!number.equals(second.number)) return false;
        if (polarMagnitude == null) {
            if (second.polarMagnitude != null) return false;
        } else if (!polarMagnitude.equals(second.polarMagnitude)) return false;
        if (polarAngle == null) {
            if (second.polarAngle != null) return false;
        } else if (!polarAngle.equals(second.polarAngle)) return false;
        return true;
    }

    @Override
    public String toString() {
        String ret;
        switch (this.kind) {
        case NUMBER:
            ret = number.toString();
            break;
        case ELEMENTS:
            ret = "";
            boolean first = true;
            for (Term elem : getElements()) {
                // Terms are joined with " + ", so an ELEMENTS value with no terms prints as an
                // empty string.
                if (!first) ret += " + ";
                else first = false;
                ret += elem.toString();
            }
            break;
        case POLAR:
            // Polar form prints the magnitude, the angle sign, then the angle.
            ret = polarMagnitude.toString() + " \u2220 " + polarAngle.toString();
            break;
        default:
            ret = super.toString();
        }
        return ret;
    }

    public enum Kind {
        NUMBER,
        ELEMENTS,
        POLAR,
    }

    /**
     * One term of an ELEMENTS sum. It prints as prefix + value * operator * sqrt(sqrtArg) /
     * divisor, with each absent part left out.
     */
    public static class Term implements Serializable {
        /**
         * Optional prefix, printed before the value and joined with a plus sign
         */
        public StringBuffer prefix;
        /**
         * Numeric value of the term
         */
        public EditableNumber value;
        /**
         * Named factor, printed as a multiplication after the value
         */
        public Operator operator;
        /**
         * Square root enclosed operand
         */
        public EditableNumber sqrtArg;
        /**
         * Division operand
         */
        public EditableNumber divisor;

        public Term() {
            // The operator starts as EMPTY, which hasNoFactors and toString treat as no named
            // factor.
            this.operator = Operator.EMPTY;
        }

        public Term(EditableNumber real) {
            this.value = real;
            this.operator = Operator.EMPTY;
        }

        public Term(Term arg) {
            // prefix, sqrtArg and divisor are rebuilt only when present, while value is always
            // passed to the EditableNumber constructor.
            this.prefix = (arg.prefix != null ? new StringBuffer(arg.prefix) : null);
            this.value = new EditableNumber(arg.value);
            this.operator = arg.operator;
            this.sqrtArg = (arg.sqrtArg != null ? new EditableNumber(arg.sqrtArg) : null);
            this.divisor = (arg.divisor != null ? new EditableNumber(arg.divisor) : null);
        }

        public boolean isPlainNumber() {
            // A plain number has no named factor, no square root and no divisor.
            return hasNoFactors() && divisor == null;
        }

        public boolean hasNoFactors() {
            return operator == Operator.EMPTY && sqrtArg == null;
        }

        public boolean hasSqrtFactor() {
            // A square root of a non-negative argument does not count; only a negative argument
            // marks the imaginary part.
            return sqrtArg != null && sqrtArg.isNegative();
        }

        public boolean hasDivisor() {
            return divisor != null;
        }

        public void useMinusOneRoot() {
            // Builds the decimal square-root argument -1, so the term becomes value times
            // sqrt(-1).
            sqrtArg = new EditableNumber(Character.toString('-') + "1", "", Radix.DEC);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            Term second = (Term)obj;
            if (prefix == null) {
                if (second.prefix != null) return false;
            } else if (!prefix.equals(second.prefix)) return false;
            if (operator != second.operator) return false;
            if (divisor == null) {
                if (second.divisor != null) return false;
            } else if (!divisor.equals(second.divisor)) return false;
            if (value == null) {
                if (second.value != null) return false;
            } else if (!value.equals(second.value)) return false;
            if (sqrtArg == null) {
                if (second.sqrtArg != null) return false;
            } else if (!sqrtArg.equals(second.sqrtArg)) return false;
            return true;
        }

        @Override
        public String toString() {
            // Parts are appended in a fixed order: prefix and " + ", value, " * " and the operator
            // name, " * sqrt(...)", then " / " and the divisor.
            String ret = (prefix != null ? prefix.toString() + " + " : "") + value.toString();
            if (operator != Operator.EMPTY) {
                ret += " * " + operator.name();
            }
            if (sqrtArg != null) {
                ret += " * sqrt(" + sqrtArg.toString() + ")";
            }
            if (divisor != null) {
                ret += " / " + divisor.toString();
            }
            return ret;
        }
    }
}
