package android_os;

import java.math.BigDecimal;

/**
 * Polar form of a complex value: its magnitude and its angle.
 */
public class PolarPair {
	public BigDecimal magnitude, angle;

	public PolarPair() {
	}

	public PolarPair(BigDecimal magnitude, BigDecimal angle) {
		this.magnitude = magnitude;
		this.angle = angle;
	}
}
