/*
 * Represents a number being typed as text: a mantissa and an exponent held in StringBuffers, an
 * optional base, and point positions where -1 means no point. The predicates work on the text,
 * accept both the ASCII hyphen and the Unicode minus sign, and compare trailing-zero-stripped
 * forms from NumberFormatter. save and restore define the stream format. restore also tidies the
 * sign and switches the base to HEX when the mantissa holds uppercase A to F. The nullable helpers
 * prefix each number with a presence flag.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class EditableNumber implements Serializable
{
    private StringBuffer mantissa;
    private StringBuffer exponent;
    Radix base;
    /**
     * mantissaPoint is an index into the mantissa text, as toString uses it to insert the point
     * marker.
     */
    int mantissaPoint;
    int exponentPoint;

    public EditableNumber()
    {
        mantissa = new StringBuffer();
        exponent = new StringBuffer();

        mantissaPoint = -1;
        exponentPoint = -1;
        base = null;
    }

    public EditableNumber(EditableNumber source)
    {
        this();
        copyFrom(source);
    }

    /**
     * Unlike the default constructor, this one sets the base directly, and both point positions
     * start at -1.
     */
    public EditableNumber(String mantissa, String exponent, Radix base)
    {
        this.mantissa = new StringBuffer(mantissa);
        this.exponent = new StringBuffer(exponent);
        this.base = base;

        mantissaPoint = -1;
        exponentPoint = -1;
    }

    public StringBuffer getMantissa()
    {
        return mantissa;
    }

    public void setMantissa(StringBuffer number)
    {
        this.mantissa = number;
    }

    public StringBuffer getExponent()
    {
        return exponent;
    }

    public void setExponent(StringBuffer exponent)
    {
        this.exponent = exponent;
    }

    public Radix getBase()
    {
        return base;
    }

    public void setBase(Radix base)
    {
        this.base = base;
    }

    public int getMantissaPoint()
    {
        return mantissaPoint;
    }

    public void setMantissaPoint(int mantissaPoint)
    {
        this.mantissaPoint = mantissaPoint;
    }

    public int getExponentPoint()
    {
        return exponentPoint;
    }

    public void setExponentPoint(int exponentPoint)
    {
        this.exponentPoint = exponentPoint;
    }

    /**
     * An empty mantissa is not negative. Either minus character at index 0 counts as a sign.
     */
    public boolean isNegative()
    {
        return mantissa.length() > 0 && (mantissa.charAt(0) == '-' || mantissa.charAt(0) == '−');
    }

    /**
     * The point index is shifted down by one because deleting the sign moves every later character
     * left. For example, "-12" with its point at 2 becomes "12" with its point at 1.
     */
    public void removeSign()
    {
        if (mantissa.length() > 0 && (mantissa.charAt(0) == '-' || mantissa.charAt(0) == '−'))
        {
            // Sebere první znak.
            mantissa.delete(0, 1);
            if (mantissaPoint != -1)
                mantissaPoint--;
        }
    }

    /**
     * True for a mantissa of "1", or one whose stripped form is "1", when the exponent is empty or
     * "0". A non-zero exponent makes it false.
     */
    public boolean isOne()
    {
        return (mantissa.toString().equals("1") || NumberFormatter.getInstance().stripTrailingZeros(
                mantissa.toString(), 0).equals("1")) && (exponent.length() == 0 || exponent.toString().equals("0"));
    }

    /**
     * An empty mantissa counts as zero, so a freshly cleared number is zero.
     */
    public boolean isZero()
    {
        return (mantissa.length() == 0 || mantissa.toString().equals("0") || NumberFormatter.getInstance().
                stripTrailingZeros(mantissa.toString(), 0).equals("0")) &&
                (exponent.length() == 0 || exponent.toString().equals("0"));
    }

    /**
     * Adding a char to a String concatenates, so each '-' + "1" test compares against the
     * two-character text of minus one.
     */
    public boolean isMinusOne()
    {
        return (mantissa.toString().equals('-' + "1") || mantissa.toString().equals('−' + "1") ||
                NumberFormatter.getInstance().stripTrailingZeros(mantissa.toString(), 0).equals('-' + "1") ||
                NumberFormatter.getInstance().stripTrailingZeros(mantissa.toString(), 0).equals('−' + "1")) &&
                (exponent.length() == 0 || exponent.toString().equals("0"));
    }

    public boolean hasExponent()
    {
        return exponent.length() > 0;
    }

    public boolean hasDegree()
    {
        return mantissa.indexOf("°") != -1;
    }

    public boolean isEmpty()
    {
        return mantissa.length() == 0 && exponent.length() == 0;
    }

    public void save(ObjectOutputStream out) throws IOException
    {
        out.writeUTF(mantissa.toString());
        out.writeUTF(exponent.toString());
        out.writeInt(mantissaPoint);
        out.writeInt(exponentPoint);
        out.writeBoolean(base != null);
        if (base != null)
            out.writeUTF(base.name());
    }

    /**
     * Existing buffers are refilled rather than replaced, so earlier references to them stay
     * valid. The base is only read from major version 19 on; for older streams it keeps its
     * current value.
     */
    public void restore(ObjectInputStream in, Version version) throws IOException
    {
        mantissa.setLength(0);
        mantissa.append(in.readUTF());

        exponent.setLength(0);
        exponent.append(in.readUTF());

        // Streams from before major version 31 hold two extra strings at this point, which are
        // read and discarded.
        if (!version.isAtLeastMajor(31))
        {
            in.readUTF();
            in.readUTF();
        }

        mantissaPoint = in.readInt();
        exponentPoint = in.readInt();
        if (version.isAtLeastMajor(19))
        {
            if (in.readBoolean())
                base = Radix.valueOf(in.readUTF());
        }

        // Znaménko minus, které není na začátku mantisy, se odstraní.
        int signIndex = mantissa.indexOf(String.valueOf('-'));
        // Only the first ASCII hyphen is checked. A sign at index 0 is kept, and a Unicode minus
        // sign is never removed here.
        if (signIndex > 0)
        {
            mantissa.deleteCharAt(signIndex);
            if (mantissa.length() == 0)
                mantissa.append("0");
        }

        // Písmena A-F v mantise znamenají číslo v šestnáctkové soustavě.
        for (int i = 0; i < mantissa.length(); i++)
        {
            char ch = mantissa.charAt(i);
            if ((ch >= 'A') && (ch <= 'F'))
            {
                base = Radix.HEX;
                break;
            }
        }
    }

    /**
     * The boolean flag lets readNullable know whether a number follows, so a null number takes one
     * byte in the stream.
     */
    public static void writeNullable(EditableNumber number, ObjectOutputStream stream) throws IOException
    {
        stream.writeBoolean(number != null);
        if (number != null)
            number.save(stream);
    }


    public static EditableNumber readNullable(ObjectInputStream stream, Version version) throws IOException
    {
        EditableNumber result = null;
        if (stream.readBoolean())
        {
            result = new EditableNumber();
            result.restore(stream, version);
        }
        return result;
    }

    /**
     * Copies text into this object's own buffers, so the source and this number do not share
     * buffers afterwards.
     */
    public void copyFrom(EditableNumber source)
    {
        mantissa.setLength(0);
        mantissa.append(source.getMantissa());

        exponent.setLength(0);
        exponent.append(source.getExponent());

        base = source.base;
        mantissaPoint = source.getMantissaPoint();
        exponentPoint = source.getExponentPoint();
    }

    /**
     * Two numbers are equal when the mantissa and exponent text, both point positions and the base
     * all match. Text is compared by content, not by buffer identity.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        EditableNumber other = (EditableNumber)obj;
        if (exponent == null)
        {
            if (other.exponent != null)
            {
                return false;
            }
        }
        else if (!exponent.toString().equals(other.exponent.toString()))
        {
            return false;
        }
        if (exponentPoint != other.exponentPoint)
        {
            return false;
        }
        if (mantissaPoint != other.mantissaPoint)
        {
            return false;
        }
        if (mantissa == null)
        {
            if (other.mantissa != null)
            {
                return false;
            }
        }
        else if (!mantissa.toString().equals(other.mantissa.toString()))
        {
            return false;
        }
        if (base == null)
        {
            if (other.base != null)
            {
                return false;
            }
        }
        else if (!base.equals(other.base))
        {
            return false;
        }
        return true;
    }

    public void clearPoints()
    {
        mantissaPoint = -1;
        exponentPoint = -1;
    }

    /**
     * Empties both texts, sets the base and resets both points to -1, so isEmpty and isZero become
     * true.
     */
    public void clearWithBase(Radix base)
    {
        mantissa.setLength(0);
        exponent.setLength(0);
        this.base = base;
        clearPoints();
    }

    /**
     * Inserts "p" at the mantissa point and appends the exponent. For example, a mantissa of "123"
     * with its point at 1 and an exponent of "4" gives "1p23 x 10^4".
     */
    @Override
    public String toString()
    {
        String result = mantissa.toString();
        if (mantissaPoint != -1)
        {
            result = result.substring(0, mantissaPoint) + "p" + result.substring(mantissaPoint);
        }
        if (exponent.length() > 0)
        {
            result += " x 10^" + exponent.toString();
        }

        return result;
    }
}
