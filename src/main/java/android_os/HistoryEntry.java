/*
 * Records one calculation result: the polynomial value, input mode, optional Calculation state,
 * radix, validity flag and timestamp, plus an owner link that is set after construction. writeTo
 * and readFrom share one field order. Presence flags come before the radix and the state, and Java
 * serialization is used for the validity flag and the timestamp.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class HistoryEntry implements Serializable {
	
	private Polynomial value;
	private InputMode2 type;
	private Calculation state;
	private Radix radix;
	/**
	 * Not written by writeTo and ignored by equals, so it is lost on a round trip through the
	 * stream.
	 */
	private CalcValue owner;
	private Boolean valid;
	private Date timestamp;
	
	public HistoryEntry() { }
	
	public HistoryEntry(Polynomial value, InputMode2 type, Calculation state, Boolean valid, Radix radix, 
			Date timestamp) {
		this.value = value;
		this.type = type;
		this.state = state;
		this.valid = valid;
		this.radix = radix;
		this.timestamp = timestamp;
	}
	
	public Polynomial getValue() {
		return this.value;
	}
	
	public InputMode2 getType() {
		return this.type;
	}
	
	public Calculation getState() {
		return this.state;
	}
	
	public Radix getRadix() {
		return this.radix;
	}
	
	public CalcValue getOwner() {
		return this.owner;
	}
	
	public void setOwner(CalcValue owner) {
		this.owner = owner;
	}
	
	public Boolean getValid() {
		return this.valid;
	}
	
	public Date getTimestamp() {
		return this.timestamp;
	}
	
	/**
	 * type must be non-null here, since its name is always written; value and state may be null.
	 */
	public void writeTo(ObjectOutputStream stream) throws IOException {
		Polynomial.writeNullable(value, stream);
		stream.writeUTF(type.name());
		stream.writeBoolean(radix != null);
		if (radix != null)
			stream.writeUTF(radix.name());
		stream.writeBoolean(state != null);
		if (state != null)
			state.writeState(stream);
		stream.writeObject(valid);
		stream.writeObject(timestamp);
	}
	
	public void readFrom(ObjectInputStream stream, Version version) throws IOException, ClassNotFoundException {
		value = Polynomial.readNullable(stream, version);
		type = InputMode2.valueOf(stream.readUTF());
		if (stream.readBoolean())
			radix = Radix.valueOf(stream.readUTF());
		else
			radix = null;
		// A fresh Calculation is built before reading, so the restored state has its own
		// evaluation worker.
		if (stream.readBoolean()) {
			state = new Calculation();
			state.readState(stream, version);
		} else {
			state = null;
		}
		valid = (Boolean) stream.readObject();
		timestamp = (Date) stream.readObject();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		HistoryEntry other = (HistoryEntry) obj;
		// Compares state, radix, validity, timestamp and value; type and owner are not compared.
		if (state == null) {
			if (other.state != null) {
				return false;
			}
		} else if (!state.equals(other.state)) {
			return false;
		}
		if (radix != other.radix) {
			return false;
		}
		if (valid == null) {
			if (other.valid != null) {
				return false;
			}
		} else if (!valid.equals(other.valid)) {
			return false;
		}
		if (timestamp == null) {
			if (other.timestamp != null) {
				return false;
			}
		} else if (!timestamp.equals(other.timestamp)) {
			return false;
		}
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Uses only radix, valid and timestamp, all of which equals also compares, so equal
		// entries hash alike.
		int result = 1;
		result = 31 * result + (radix == null ? 0 : radix.hashCode());
		result = 31 * result + (valid == null ? 0 : valid.hashCode());
		result = 31 * result + (timestamp == null ? 0 : timestamp.hashCode());
		return result;
	}
}
