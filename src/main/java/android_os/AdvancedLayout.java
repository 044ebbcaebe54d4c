/*
 * Describes a fixed-grid keypad. The overridden flags turn off every border and make it neither
 * compact nor extended. The count methods give a 5-by-3 extension grid and a 4-by-5 main grid. Two
 * static builders return the button arrangements as rows of GridCell entries. Each builder creates
 * new arrays on every call, so AppConfig.isDebugEnabled() and isAltMode() are read at that moment.
 * KeypadPanel turns each row index, plus the cell's column and span, into a GridLayout position.
 */
package android_os;

public class AdvancedLayout extends ButtonLayout {
	@Override public boolean isExtended() {
		return false;
	}

	@Override public boolean hasLeftBorder() {
		return false;
	}

	@Override public boolean hasTopBorder() {
		return false;
	}

	@Override public boolean hasRightBorder() {
		return false;
	}

	@Override public boolean hasBottomBorder() {
		return false;
	}

	@Override public boolean isCompact() {
		return false;
	}

	/**
	 * These two counts match getExtButtons: three rows whose cells never go past column 4.
	 */
	@Override public int getExtColumns() {
		return 5;
	}

	@Override public int getExtRows() {
		return 3;
	}

	/**
	 * Four columns fit the main grid because its last row ends with a span-2 cell at column 2,
	 * which covers columns 2 and 3.
	 */
	@Override public int getMainColumns() {
		return 4;
	}

	@Override public int getMainRows() {
		return 5;
	}

	public static GridCell[][] getExtButtons() {
		// Without debug, the first row keeps only MENU, BACKSPACE and CLEAR at columns 0, 3 and 4,
		// so columns 1 and 2 of that row get no button. The debug version puts CHAR_LEFT and
		// CHAR_RIGHT there. Rows two and three are the same in both cases.
		return (AppConfig.isDebugEnabled()) ? new GridCell[][] { { new GridCell(0, CalculatorButton.MENU),
			new GridCell(1, CalculatorButton.CHAR_LEFT), new GridCell(2, CalculatorButton.CHAR_RIGHT),
			new GridCell(3, CalculatorButton.BACKSPACE), new GridCell(4, CalculatorButton.CLEAR) }, { new GridCell(0,
			CalculatorButton.MIXED_NUMBER), new GridCell(1, CalculatorButton.FRACTION),
			new GridCell(2, CalculatorButton.RECIPROC), new GridCell(3, CalculatorButton.POW2),
			new GridCell(4, CalculatorButton.ROOT2) }, { new GridCell(0, CalculatorButton.OPENING_BRACE),
			new GridCell(1, CalculatorButton.CLOSING_BRACE), new GridCell(2, CalculatorButton.M_PLUS),
			new GridCell(3, CalculatorButton.M_IN), new GridCell(4, CalculatorButton.M_RECALL) } } : new GridCell[][] { {
			new GridCell(0, CalculatorButton.MENU), new GridCell(3, CalculatorButton.BACKSPACE),
			new GridCell(4, CalculatorButton.CLEAR) }, { new GridCell(0, CalculatorButton.MIXED_NUMBER),
			new GridCell(1, CalculatorButton.FRACTION), new GridCell(2, CalculatorButton.RECIPROC),
			new GridCell(3, CalculatorButton.POW2), new GridCell(4, CalculatorButton.ROOT2) }, { new GridCell(0,
			CalculatorButton.OPENING_BRACE), new GridCell(1, CalculatorButton.CLOSING_BRACE), new GridCell(2,
			CalculatorButton.M_PLUS), new GridCell(3, CalculatorButton.M_IN), new GridCell(4, CalculatorButton.M_RECALL) } };
	}

	public static GridCell[][] getMainButtons() {
		return new GridCell[][] {
			{ new GridCell(0, CalculatorButton.DIGIT_7), new GridCell(1, CalculatorButton.DIGIT_8),
				new GridCell(2, CalculatorButton.DIGIT_9), new GridCell(3, CalculatorButton.DIVISION) },
			{ new GridCell(0, CalculatorButton.DIGIT_4), new GridCell(1, CalculatorButton.DIGIT_5),
				new GridCell(2, CalculatorButton.DIGIT_6), new GridCell(3, CalculatorButton.MULTIPLICATION) },
			{ new GridCell(0, CalculatorButton.DIGIT_1), new GridCell(1, CalculatorButton.DIGIT_2),
				new GridCell(2, CalculatorButton.DIGIT_3), new GridCell(3, CalculatorButton.SUBTRACTION) },
			{ new GridCell(0, CalculatorButton.DIGIT_0), new GridCell(1, CalculatorButton.DECIMAL_POINT),
				new GridCell(2, CalculatorButton.NEGATION), new GridCell(3, CalculatorButton.ADDITION) },
			{ new GridCell(0, CalculatorButton.ANSWER), new GridCell(1, CalculatorButton.PERCENTAGE),
				new GridCell(2, (isAltMode()) ? CalculatorButton.ENTER : CalculatorButton.RESULT, 2) } };
	}

	/**
	 * One button position within a row. The row is the cell's index in the outer array, column is
	 * the start column, and span is the number of columns covered.
	 */
	public static class GridCell {
		int column;
		CalculatorButton code;
		int span;

		public GridCell(int column, CalculatorButton code, int span) {
			this.column = column;
			this.code = code;
			this.span = span;
		}

		/**
		 * Single-column cell; span defaults to 1.
		 */
		public GridCell(int column, CalculatorButton code) {
			this.column = column;
			this.code = code;
			this.span = 1;
		}

		public int getColumn() {
			return column;
		}

		public int getSpan() {
			return span;
		}

		public CalculatorButton getCode() {
			return code;
		}
	}
}
