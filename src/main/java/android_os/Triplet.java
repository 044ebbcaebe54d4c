/*
 * Plain holder of three public BigDecimal fields: lower, upper and step.
 */
package android_os;

import java.math.BigDecimal;

public class Triplet {
	public BigDecimal lower, upper, step;
}
