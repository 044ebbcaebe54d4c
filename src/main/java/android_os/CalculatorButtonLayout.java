/*
 * Defines the group-based keypad. Each ButtonGroup is a labeled block with a column count, compact
 * and bordered flags, and an array of ButtonSpec cells carrying column, row, span, weight and
 * button code; a null code marks an empty slot. Private helpers build groups that several public
 * builders reuse, and the builders assemble them into the basic, scientific, complex, initial and
 * logical sets. A group's row count is not passed in but derived from the highest row among its
 * specs.
 */
package android_os;

/**
 * Layout built from ButtonGroups. Every border is on, it is compact and extended, and all four
 * grid counts are -1, where AdvancedLayout returns fixed counts. Each static builder below returns
 * a fresh group tree on every call, so AppConfig.isDebugEnabled() and useEnterKey() are read at
 * that moment.
 */
public class CalculatorButtonLayout extends ButtonLayout {
	/**
	 * Two shared instances created once, unlike the builders. Each is an unlabeled 3-column group
	 * with one null-code cell spanning all three columns, so it has one row. primaryGroup is
	 * unbordered and BASE_FUNCTIONS is bordered; otherwise they are equal.
	 */
	public static final ButtonGroup primaryGroup = new ButtonGroup(null, 3, false, false, new ButtonSpec[] { new ButtonSpec(0, 0,
		3, 1f, null) });
	public static final ButtonGroup BASE_FUNCTIONS = new ButtonGroup(null, 3, false, true, new ButtonSpec[] { new ButtonSpec(0, 0,
		3, 1f, null) });

	@Override public boolean isExtended() {
		return true;
	}

	@Override public boolean hasLeftBorder() {
		return true;
	}

	@Override public boolean hasTopBorder() {
		return true;
	}

	@Override public boolean hasRightBorder() {
		return true;
	}

	@Override public boolean hasBottomBorder() {
		return true;
	}

	@Override public boolean isCompact() {
		return true;
	}

	/**
	 * Made for landscape screens.
	 */
	@Override public boolean hasFixedOrientation() {
		return false;
	}

	/**
	 * Sizes for this layout live in the groups: each one declares its columns and derives its rows
	 * from its specs.
	 */
	@Override public int getExtColumns() {
		return -1;
	}

	@Override public int getExtRows() {
		return -1;
	}

	@Override public int getMainColumns() {
		return -1;
	}

	@Override public int getMainRows() {
		return -1;
	}

	/**
	 * Four base buttons in a 6-column bordered group, so columns 4 and 5 get no spec.
	 */
	private static ButtonGroup numeralSystemGroup() {
		return new ButtonGroup("buttonGroup.numeralSystem", 6, false, true, new ButtonSpec[] { new ButtonSpec(0, 0,
			CalculatorButton.BASE_BIN), new ButtonSpec(1, 0, CalculatorButton.BASE_OCT), new ButtonSpec(2, 0,
			CalculatorButton.BASE_DEC), new ButtonSpec(3, 0, CalculatorButton.BASE_HEX) });
	}

	/**
	 * Passing false puts a null-code spec at column 0 instead of RECIPROC, so GCD, LCM and MODULO
	 * stay in columns 1 to 3 either way. The scientific set passes true and the logical set passes
	 * false.
	 */
	private static ButtonGroup divisionGroup(boolean withReciprocal) {
		return new ButtonGroup("buttonGroup.division", 4, false, false, new ButtonSpec[] {
			(withReciprocal) ? new ButtonSpec(0, 0, CalculatorButton.RECIPROC) : new ButtonSpec(0, 0, null),
			new ButtonSpec(1, 0, CalculatorButton.GCD), new ButtonSpec(2, 0, CalculatorButton.LCM),
			new ButtonSpec(3, 0, CalculatorButton.MODULO) });
	}

	private static ButtonGroup combinatoricsGroup() {
		return new ButtonGroup("buttonGroup.combinatorics", 3, false, false, new ButtonSpec[] {
			new ButtonSpec(0, 0, CalculatorButton.PERMUTATION), new ButtonSpec(1, 0, CalculatorButton.COMBINATION),
			new ButtonSpec(2, 0, CalculatorButton.PARTIAL_PERMUTATION) });
	}

	private static ButtonGroup numberGroup() {
		return new ButtonGroup("buttonGroup.number", 3, false, false, new ButtonSpec[] {
			new ButtonSpec(0, 0, CalculatorButton.SIGNUM), new ButtonSpec(1, 0, CalculatorButton.ABS),
			new ButtonSpec(2, 0, CalculatorButton.RANDOM) });
	}

	/**
	 * The third cell is a null-code placeholder that fills out the group's three columns.
	 */
	private static ButtonGroup fractionGroup() {
		return new ButtonGroup("buttonGroup.fraction", 3, false, false, new ButtonSpec[] {
			new ButtonSpec(0, 0, CalculatorButton.FRACTION), new ButtonSpec(1, 0, CalculatorButton.MIXED_NUMBER),
			new ButtonSpec(2, 0, null) });
	}

	private static ButtonGroup memoryGroup() {
		return new ButtonGroup("buttonGroup.memory", 6, false, false, new ButtonSpec[] {
			new ButtonSpec(0, 0, CalculatorButton.RECALL), new ButtonSpec(1, 0, CalculatorButton.STORE),
			new ButtonSpec(2, 0, CalculatorButton.M_PLUS), new ButtonSpec(3, 0, CalculatorButton.M_MINUS),
			new ButtonSpec(4, 0, CalculatorButton.M_IN), new ButtonSpec(5, 0, CalculatorButton.M_RECALL) });
	}

	/**
	 * There are three outcomes. Scientific with debug gives six real buttons. Scientific without
	 * debug keeps EXPONENT, CONST and PERCENTAGE, leaves columns 2 and 3 blank, and gives the
	 * column-3 blank weight 0.5 and ANSWER weight 1.5; together these still add up to 2, the
	 * weight of two default cells. Non-scientific, as used by the logical set, gives the hex
	 * digits A to F. All three have six columns, are bordered and have an empty label.
	 */
	private static ButtonGroup powerGroup(boolean forScientific) {
		return (forScientific) ? (AppConfig.isDebugEnabled()) ? new ButtonGroup("", 6, false, true, new ButtonSpec[] { new ButtonSpec(0, 0,
			CalculatorButton.EXPONENT), new ButtonSpec(1, 0, CalculatorButton.EXPONENT_SI), new ButtonSpec(2, 0,
			CalculatorButton.CONST), new ButtonSpec(3, 0, CalculatorButton.CONV), new ButtonSpec(4, 0, CalculatorButton.PERCENTAGE),
			new ButtonSpec(5, 0, CalculatorButton.ANSWER) }) : new ButtonGroup("", 6, false, true, new ButtonSpec[] { new ButtonSpec(0,
			0, CalculatorButton.EXPONENT), new ButtonSpec(1, 0, CalculatorButton.CONST), new ButtonSpec(2, 0, null), new ButtonSpec(3,
			0, 1, 0.5f, null), new ButtonSpec(4, 0, CalculatorButton.PERCENTAGE), new ButtonSpec(5, 0, 1, 1.5f,
			CalculatorButton.ANSWER) }) : new ButtonGroup("", 6, false, true, new ButtonSpec[] { new ButtonSpec(0, 0,
			CalculatorButton.DIGIT_A), new ButtonSpec(1, 0, CalculatorButton.DIGIT_B),
			new ButtonSpec(2, 0, CalculatorButton.DIGIT_C), new ButtonSpec(3, 0, CalculatorButton.DIGIT_D),
			new ButtonSpec(4, 0, CalculatorButton.DIGIT_E), new ButtonSpec(5, 0, CalculatorButton.DIGIT_F) });
	}

	/**
	 * A 5-column by 4-row group, the only group here built with compact true. The last cell starts
	 * at column 3 with span 2, covering columns 3 and 4, and shows ENTER or RESULT depending on
	 * isAltMode() at build time.
	 */
	private static ButtonGroup numericPadGroup() {
		return new ButtonGroup(null, 5, true, true, new ButtonSpec[] {
			new ButtonSpec(0, 0, CalculatorButton.DIGIT_7), new ButtonSpec(1, 0, CalculatorButton.DIGIT_8),
			new ButtonSpec(2, 0, CalculatorButton.DIGIT_9), new ButtonSpec(3, 0, CalculatorButton.OPENING_BRACE),
			new ButtonSpec(4, 0, CalculatorButton.CLOSING_BRACE), new ButtonSpec(0, 1, CalculatorButton.DIGIT_4),
			new ButtonSpec(1, 1, CalculatorButton.DIGIT_5), new ButtonSpec(2, 1, CalculatorButton.DIGIT_6),
			new ButtonSpec(3, 1, CalculatorButton.MULTIPLICATION), new ButtonSpec(4, 1, CalculatorButton.DIVISION),
			new ButtonSpec(0, 2, CalculatorButton.DIGIT_1), new ButtonSpec(1, 2, CalculatorButton.DIGIT_2),
			new ButtonSpec(2, 2, CalculatorButton.DIGIT_3), new ButtonSpec(3, 2, CalculatorButton.ADDITION),
			new ButtonSpec(4, 2, CalculatorButton.SUBTRACTION), new ButtonSpec(0, 3, CalculatorButton.DIGIT_0),
			new ButtonSpec(1, 3, CalculatorButton.DECIMAL_POINT), new ButtonSpec(2, 3, CalculatorButton.NEGATION),
			new ButtonSpec(3, 3, 2, 1.0f, (isAltMode()) ? CalculatorButton.ENTER : CalculatorButton.RESULT) });
	}

	/**
	 * Three bordered groups: numeral system, angle mode and notation. The notation group fills its
	 * sixth column with a null-code spec.
	 */
	public static ButtonGroup[] getBasicGroups() {
		return new ButtonGroup[] { numeralSystemGroup(), new ButtonGroup("buttonGroup.gonMode", 3, false, true, new ButtonSpec[] {
			new ButtonSpec(0, 0, CalculatorButton.DEG), new ButtonSpec(1, 0, CalculatorButton.RAD),
			new ButtonSpec(2, 0, CalculatorButton.GRAD) }), new ButtonGroup("buttonGroup.notation", 6, false, true, new ButtonSpec[] {
			new ButtonSpec(0, 0, CalculatorButton.FSE_NORM), new ButtonSpec(1, 0, CalculatorButton.FSE_FIX),
			new ButtonSpec(2, 0, CalculatorButton.FSE_SCI), new ButtonSpec(3, 0, CalculatorButton.FSE_ENG),
			new ButtonSpec(4, 0, CalculatorButton.FSE_ENG_SI), new ButtonSpec(5, 0, null) }) };
	}

	/**
	 * The outer array has three entries of 3, 5 and 3 groups. The powers group here is 4 columns
	 * by 3 rows, with the exponentials E_POW, TEN_POW and E down column 3. The dms group ends with
	 * a null placeholder.
	 */
	public static ButtonGroup[][] getScientificGroups() {
		return new ButtonGroup[][] { { new ButtonGroup("buttonGroup.goniometric", 4, false, false, new ButtonSpec[] {
			new ButtonSpec(0, 0, CalculatorButton.HYP), new ButtonSpec(1, 0, CalculatorButton.SIN),
			new ButtonSpec(2, 0, CalculatorButton.COS), new ButtonSpec(3, 0, CalculatorButton.TAN),
			new ButtonSpec(0, 1, CalculatorButton.PI), new ButtonSpec(1, 1, CalculatorButton.ASIN),
			new ButtonSpec(2, 1, CalculatorButton.ACOS), new ButtonSpec(3, 1, CalculatorButton.ATAN) }), new ButtonGroup(
			"buttonGroup.powers", 4, false, false, new ButtonSpec[] { new ButtonSpec(0, 0, CalculatorButton.POW2),
				new ButtonSpec(1, 0, CalculatorButton.ROOT2), new ButtonSpec(2, 0, CalculatorButton.LN),
				new ButtonSpec(0, 1, CalculatorButton.POW3), new ButtonSpec(1, 1, CalculatorButton.ROOT3),
				new ButtonSpec(2, 1, CalculatorButton.LOG10), new ButtonSpec(0, 2, CalculatorButton.POWY),
				new ButtonSpec(1, 2, CalculatorButton.ROOTY), new ButtonSpec(2, 2, CalculatorButton.LOGX),
				new ButtonSpec(3, 0, CalculatorButton.E_POW), new ButtonSpec(3, 1, CalculatorButton.TEN_POW),
				new ButtonSpec(3, 2, CalculatorButton.E) }), divisionGroup(true) }, { new ButtonGroup(
			"buttonGroup.gonConversion", 3, false, false, new ButtonSpec[] { new ButtonSpec(0, 0, CalculatorButton.TO_DEG),
				new ButtonSpec(1, 0, CalculatorButton.TO_RAD), new ButtonSpec(2, 0, CalculatorButton.TO_GRAD) }),
			combinatoricsGroup(), numberGroup(), fractionGroup(), new ButtonGroup("buttonGroup.dms", 3, false, false,
				new ButtonSpec[] { new ButtonSpec(0, 0, CalculatorButton.DMS), new ButtonSpec(1, 0, CalculatorButton.REDMS),
					new ButtonSpec(2, 0, null) }) }, { memoryGroup(), powerGroup(true), numericPadGroup() } };
	}

	/**
	 * Declares 7 columns while its six specs occupy columns 0 to 5, so column 6 has no spec.
	 */
	public static ButtonGroup getComplexGroup() {
		return new ButtonGroup("buttonGroup.complex", 7, false, false, new ButtonSpec[] { new ButtonSpec(0, 0, CalculatorButton.I),
			new ButtonSpec(1, 0, CalculatorButton.POLAR), new ButtonSpec(2, 0, CalculatorButton.REAL_PART),
			new ButtonSpec(3, 0, CalculatorButton.IMAGINARY_PART), new ButtonSpec(4, 0, CalculatorButton.ARGUMENT),
			new ButtonSpec(5, 0, CalculatorButton.CONJUGATE) });
	}

	/**
	 * In debug, the second group spans 6 columns as a span-4 blank, a 0.5-weight blank and ANSWER
	 * at weight 1.5; this is the same right-hand pattern as the non-debug scientific power row.
	 * Otherwise it is a single-column group holding only ANSWER.
	 */
	public static ButtonGroup[] getInitialGroups() {
		return (AppConfig.isDebugEnabled()) ? new ButtonGroup[] { numeralSystemGroup(), new ButtonGroup("", 6, false, true,
			new ButtonSpec[] { new ButtonSpec(0, 0, 4, 1f, null), new ButtonSpec(4, 0, 1, 0.5f, null), new ButtonSpec(5, 0, 1, 1.5f,
				CalculatorButton.ANSWER) }) } : new ButtonGroup[] { numeralSystemGroup(), new ButtonGroup("", 1, false, true,
			new ButtonSpec[] { new ButtonSpec(0, 0, CalculatorButton.ANSWER) }) };
	}

	/**
	 * Specs are listed column by column, e.g. AND at (0,0) then NAND at (0,1). Each spec carries
	 * its own column and row, so the logical group comes out 4 columns by 2 rows with no spec at
	 * column 3, row 1. The last entry reuses the memory group and numeric pad, with the hex-digit
	 * power row.
	 */
	public static ButtonGroup[][] getLogicalGroups() {
		return new ButtonGroup[][] { { new ButtonGroup("buttonGroup.logical", 4, false, false, new ButtonSpec[] {
			new ButtonSpec(0, 0, CalculatorButton.AND), new ButtonSpec(0, 1, CalculatorButton.NAND),
			new ButtonSpec(1, 0, CalculatorButton.OR), new ButtonSpec(1, 1, CalculatorButton.NOR),
			new ButtonSpec(2, 0, CalculatorButton.XOR), new ButtonSpec(2, 1, CalculatorButton.XNOR),
			new ButtonSpec(3, 0, CalculatorButton.NOT) }), new ButtonGroup("buttonGroup.powers", 4, false, false,
			new ButtonSpec[] { new ButtonSpec(0, 0, CalculatorButton.POW2), new ButtonSpec(1, 0, CalculatorButton.ROOT2),
				new ButtonSpec(0, 1, CalculatorButton.POW3), new ButtonSpec(1, 1, CalculatorButton.ROOT3),
				new ButtonSpec(0, 2, CalculatorButton.POWY), new ButtonSpec(1, 2, CalculatorButton.ROOTY) }), divisionGroup(false) }, {
			new ButtonGroup("buttonGroup.shifts", 3, false, false, new ButtonSpec[] { new ButtonSpec(0, 0, CalculatorButton.SHL),
				new ButtonSpec(0, 1, CalculatorButton.SHLN), new ButtonSpec(1, 0, CalculatorButton.SHR),
				new ButtonSpec(1, 1, CalculatorButton.SHRN), new ButtonSpec(2, 0, CalculatorButton.UNSIGNED_SHR),
				new ButtonSpec(2, 1, CalculatorButton.UNSIGNED_SHRN) }), new ButtonGroup("buttonGroup.rotations", 3, false, false,
				new ButtonSpec[] { new ButtonSpec(0, 0, CalculatorButton.RL), new ButtonSpec(0, 1, CalculatorButton.RLN),
					new ButtonSpec(1, 0, CalculatorButton.RR), new ButtonSpec(1, 1, CalculatorButton.RRN) }), combinatoricsGroup(),
			numberGroup() }, { memoryGroup(), powerGroup(false), numericPadGroup() } };
	}

	public static class ButtonGroup {
		ButtonSpec[] buttons;
		boolean compact;
		private int columns;
		private String label;
		private int rows;
		boolean bordered;

		/**
		 * rows is one more than the largest spec row, e.g. specs on rows 0 to 2 give 3; an empty
		 * array gives 0. columns is taken as given and is not checked against column plus span.
		 */
		public ButtonGroup(String label, int columns, boolean compact, boolean bordered, ButtonSpec[] buttons) {
			this.label = label;
			this.columns = columns;
			this.compact = compact;
			this.buttons = buttons;
			this.bordered = bordered;
			this.rows = 0;
			for (int i = 0; i < buttons.length; i++) {
				this.rows = Math.max(this.rows, buttons[i].row + 1);
			}
		}

		/**
		 * Returns the label (a name such as buttonGroup.division, an empty string or null), not a
		 * compact flag; isSpaced() is the accessor that returns compact.
		 */
		public String isCompact() {
			return label;
		}

		public int getColumns() {
			return columns;
		}

		public int getRows() {
			return rows;
		}

		public boolean isSpaced() {
			return compact;
		}

		public boolean isBordered() {
			return bordered;
		}

		/**
		 * Returns the stored array itself, so changes made through it alter the group.
		 */
		public ButtonSpec[] getButtons() {
			return buttons;
		}
	}

	/**
	 * One cell of a group. A null code marks an empty slot, used to fill out columns or, in the
	 * power rows, to take up weight.
	 */
	public static class ButtonSpec {
		CalculatorButton code;
		int column;
		int row;
		int span;
		float weight;

		public ButtonSpec(int column, int row, int span, float weight, CalculatorButton code) {
			this.column = column;
			this.row = row;
			this.span = span;
			this.weight = weight;
			this.code = code;
		}

		/**
		 * Default cell: span 1 and weight 1f.
		 */
		public ButtonSpec(int column, int row, CalculatorButton code) {
			this(column, row, 1, 1f, code);
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public int getSpan() {
			return span;
		}

		public float getWeight() {
			return weight;
		}

		public CalculatorButton getCode() {
			return code;
		}
	}
}
