package android_os;

/**
 * Specification of the keypad used by a screen layout: which features the layout offers and the
 * grid counts of its panels. The keypads (KeypadPanel, SplitKeypadLayout, CalculatorKeypad) take
 * their keys from the static tables of the subclasses; an instance only answers these queries.
 */
public abstract class ButtonLayout {

	/**
	 * The layout of a screen layout: POCKET uses AdvancedLayout, PORTRAIT and LANDSCAPE
	 * ScientificButtonLayout and EXPANDED CalculatorButtonLayout, the tables of the keypads that
	 * CalculatorView builds for them.
	 */
	public static ButtonLayout forDevice(ScreenLayout screenLayout) {
		switch (screenLayout) {
			case POCKET:
				return new AdvancedLayout();
			case EXPANDED:
				return new CalculatorButtonLayout();
			default:
				return new ScientificButtonLayout();
		}
	}

	/**
	 * RPN input takes an ENTER key where the other modes have RESULT, and the RPN stack keys in
	 * place of the braces. Read when a table is built.
	 */
	protected static boolean isAltMode() {
		Calculator calculator = Calculator.getInstance();
		return calculator != null && calculator.getInputMode() == InputMode.RPN;
	}

	/**
	 * Extended layouts offer number bases, notations and angle modes; the others always work in
	 * DEC with NORM notation and show no indicators for them.
	 */
	public boolean isExtended() {
		return true;
	}

	/**
	 * Compact layouts show numbers with exponents (and accept exponent digits); the others are
	 * limited to the mantissa digits.
	 */
	public boolean isCompact() {
		return true;
	}

	public boolean hasLeftBorder() {
		return false;
	}

	public boolean hasTopBorder() {
		return false;
	}

	public boolean hasRightBorder() {
		return false;
	}

	public boolean hasBottomBorder() {
		return false;
	}

	public boolean hasShiftPad() {
		return false;
	}

	public boolean hasAngleMode() {
		return false;
	}

	public boolean hasMemory() {
		return false;
	}

	public boolean hasStatistics() {
		return false;
	}

	public boolean hasHyperbolic() {
		return false;
	}

	public boolean hasBitwise() {
		return false;
	}

	/**
	 * CalculatorView.rebuildButtonPanel requests the screen orientation from this and
	 * allowsAnyOrientation: a layout made for a portrait screen returns true, one made for a
	 * landscape screen false (the multiline display swaps the two).
	 */
	public boolean hasFixedOrientation() {
		return true;
	}

	/**
	 * True for a layout that follows the screen's rotation (the split keypad switches between
	 * PORTRAIT and LANDSCAPE with it); it then needs hasFixedOrientation true as well.
	 */
	public boolean allowsAnyOrientation() {
		return false;
	}

	public abstract int getExtColumns();

	public abstract int getExtRows();

	public abstract int getMainColumns();

	public abstract int getMainRows();
}
