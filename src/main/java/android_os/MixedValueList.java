/*
 * Holds an ordered list of entries, each either an Operator unit or a Polynomial quantity, and
 * moves that list to and from object streams in its own layout. writeTo emits a count, then for
 * each entry a boolean tag followed by either the polynomial or the unit's name. readFrom consumes
 * the same layout, replaces the current contents and picks the quantity encoding by the stream
 * version.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.Objects;

public class MixedValueList implements Serializable {
    private LinkedList<Entry> entries = new LinkedList<>();

    /**
     * Tagged value where quantityFlag decides whether quantity or unit is meaningful; the setters
     * switch the flag but leave the other field as it was.
     */
    public static class Entry implements Serializable {
        private boolean quantityFlag;
        private Operator unit = Operator.EMPTY;
        private Polynomial quantity;

        public boolean isQuantity() {
            return quantityFlag;
        }

        public Operator getUnit() {
            assert !quantityFlag;
            return unit;
        }

        public void setUnit( Operator unit ) {
            this.unit = unit;
            this.quantityFlag = false;
        }

        public Polynomial getQuantity() {
            assert quantityFlag;
            return quantity;
        }

        public void setQuantity( Polynomial quantity ) {
            this.quantity = quantity;
            this.quantityFlag = true;
        }

        @Override
        public boolean equals( Object obj ) {
            if( this == obj )
                return true;
            if( obj == null || getClass() != obj.getClass() )
                return false;
            Entry other = (Entry) obj;
            if( quantityFlag != other.quantityFlag )
                return false;
            // Only the active field is compared, so a leftover inactive value never affects
            // equality; units compare by identity.
            return quantityFlag ? Objects.equals( quantity, other.quantity ) : unit == other.unit;
        }

        @Override
        public int hashCode() {
            // Every quantity entry hashes to 31, which stays consistent with equals because equal
            // quantities always collide.
            return quantityFlag ? 31 : Objects.hashCode( unit );
        }
    }

    /**
     * Returns the backing list itself, so changes made through it alter this object.
     */
    public LinkedList<Entry> getEntries() {
        return entries;
    }

    @Override
    public boolean equals( Object obj ) {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        if( getClass() != obj.getClass() )
            return false;
        MixedValueList other = (MixedValueList) obj;
        // LinkedList.equals matches entries pairwise in order using Entry.equals.
        if( entries == null ) {
            if( other.entries != null )
                return false;
        } else if( !entries.equals( other.entries ) )
            return false;
        return true;
    }

    public void writeTo( ObjectOutputStream oos ) throws IOException {
        oos.writeInt( entries.size() );
        for( Entry entry : entries ) {
            oos.writeBoolean( entry.quantityFlag );
            if( entry.quantityFlag )
                Polynomial.writeNullable( entry.quantity, oos );
            else
                oos.writeUTF( entry.unit.name() );
        }
    }

    public void readFrom( ObjectInputStream stream, Version version ) throws IOException, ClassNotFoundException {
        int size = stream.readInt();
        // Clearing first makes a read replace, rather than append to, any existing entries.
        entries.clear();
        for( int i = 0; i < size; i++ ) {
            Entry entry = new Entry();
            entry.quantityFlag = stream.readBoolean();
            if( entry.quantityFlag )
                if( version.isAtLeastMajor( 21 ) ) {
                    entry.quantity = Polynomial.readNullable( stream, version );
                } else {
                    // older data stored a plain BigDecimal
                    entry.quantity = new Polynomial( true );
                    entry.quantity.setConstant( (BigDecimal) stream.readObject() );
                }
            else
                entry.unit = Operator.valueOf( stream.readUTF() );
            entries.add( entry );
        }
    }

    public void clear() {
        entries.clear();
    }

    @Override
    public String toString() {
        // Produces e.g. "[ a, b ]"; an empty list gives "[  ]" with two spaces.
        String ret = "[ ";
        boolean first = true;
        for( Entry entry : entries ) {
            if( first ) {
                first = false;
            } else
                ret += ", ";
            if( entry.isQuantity() )
                ret += entry.getQuantity().toString();
            else
                ret += entry.getUnit().name();
        }
        ret += " ]";
        return ret;
    }
}
