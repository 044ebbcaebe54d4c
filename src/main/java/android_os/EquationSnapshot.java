/*
 * Holds a polynomial with its input and output modes, copies them from another snapshot by
 * reference, and writes them to an object stream.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EquationSnapshot {
	
	public Polynomial expression;
	public InputMode2 inputType;
	public DisplayFormat outputType;
	
	public EquationSnapshot() {
		
	}
	
	public void copyFrom(EquationSnapshot snapshot) {
		expression = snapshot.expression;
		inputType = snapshot.inputType;
		outputType = snapshot.outputType;
	}
	
	public void writeTo(ObjectOutputStream stream) throws IOException {
		Polynomial.writeNullable(expression, stream);
		stream.writeBoolean(inputType != null);
		if (inputType != null)
			stream.writeUTF(inputType.name());
		stream.writeBoolean(outputType != null);
		if (outputType != null)
			stream.writeUTF(outputType.name());
	}
	
	/**
	 * Streams whose major version is below 31 carry only the polynomial, so both modes stay null.
	 * Newer streams have a presence flag before each mode name.
	 */
	public void readFrom(ObjectInputStream stream, Version version) throws IOException, ClassNotFoundException {
		expression = Polynomial.readNullable(stream, version);
		if (version.isAtLeastMajor(31)) {
			inputType = stream.readBoolean() ? InputMode2.valueOf(stream.readUTF()) : null;
			outputType = stream.readBoolean() ? DisplayFormat.valueOf(stream.readUTF()) : null;
		} else {
			inputType = null;
			outputType = null;
		}
	}
}
