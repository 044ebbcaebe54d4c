/*
 * Four number bases, each holding its base, such as HEX with 16.
 */
package android_os;

public enum Radix { 
	
	BIN(2),
	OCT(8),
	DEC(10),
	HEX(16);
	
	int base;
	
	private Radix(int base) {
		this.base = base;
	}
	
	public int getBase() {
		return this.base;
	}
}
