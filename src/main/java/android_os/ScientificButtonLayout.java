/*
 * Defines a keypad profile that reports every optional feature as available and gives fixed grid
 * sizes, plus static tables that say which button goes where. Each table is a ButtonSpec[][] of
 * rows, and each ButtonSpec pairs a column position with a plain button and a shifted one.
 * scientificDecLayout and programmerLayout fill a six-column extended grid, and complexLayout and
 * complexLayoutShort fill a five-column main grid. Each table method builds a fresh array on every
 * call, reading AppConfig.isDebugEnabled() and isAltMode() at that moment, so a caller sees
 * changed settings only by calling again.
 */
package android_os;

/**
 * Feature flags and grid sizes override ButtonLayout; the nested tables are static and need no
 * instance of this class.
 */
public class ScientificButtonLayout extends ButtonLayout {

    /**
     * Like the other feature queries in this class, this returns a constant true, so any caller
     * that gates a feature on this layout always turns it on.
     */
    @Override
    public boolean hasShiftPad() {
        return true;
    }

    @Override
    public boolean hasAngleMode() {
        return true;
    }

    @Override
    public boolean hasMemory() {
        return true;
    }

    @Override
    public boolean hasStatistics() {
        return true;
    }

    @Override
    public boolean hasHyperbolic() {
        return true;
    }

    @Override
    public boolean hasBitwise() {
        return true;
    }

    /**
     * The split keypad follows the screen's rotation between PORTRAIT and LANDSCAPE.
     */
    @Override
    public boolean allowsAnyOrientation() {
        return true;
    }

    /**
     * The four size queries describe the two grids. Six columns by five rows matches the
     * scientific and programmer tables, which use positions 0 to 5 over five rows. Five columns by
     * four rows matches the two complex tables, which use positions 0 to 4 over four rows.
     * Changing a table's shape without changing these numbers puts any sizing that reads them out
     * of step with the built grid.
     */
    @Override
    public int getExtColumns() {
        return 6;
    }

    @Override
    public int getExtRows() {
        return 5;
    }

    @Override
    public int getMainColumns() {
        return 5;
    }

    @Override
    public int getMainRows() {
        return 4;
    }

    /**
     * One cell of a keypad table: the column it occupies plus the plain and shifted button
     * definitions. A spec carries no row index; its row is its index in the outer array.
     */
    public static class ButtonSpec {
        /**
         * Column index within the row. Rows may skip positions: the top rows of both extended
         * tables leave positions 2 and 3 unused.
         */
        int position;
        /**
         * Button shown and pressed normally. EMPTY is used where a cell has no plain function, as
         * in row 1 of the decimal table when debug is off.
         */
        CalculatorButton primary;
        /**
         * In the first row of an ext table this is not shown; SplitKeypadLayout uses it as the
         * shift definition unless it is EMPTY.
         */
        CalculatorButton secondary;

        /**
         * Stores the arguments as given, with no check on the position's range and no rejection of
         * null.
         */
        public ButtonSpec(int position, CalculatorButton primary, CalculatorButton secondary) {
            this.position = position;
            this.primary = primary;
            this.secondary = secondary;
        }

        public int getPosition() {
            return position;
        }

        public CalculatorButton getPrimary() {
            return primary;
        }

        public CalculatorButton getSecondary() {
            return secondary;
        }
    }

    /**
     * Extended table for decimal mode: five rows of six positions, except the top row, which holds
     * only positions 0, 1, 4 and 5. Top-row secondaries are never shown as labels, so they act
     * only as shift definitions, and BACKSPACE with EMPTY ends up shifting to itself.
     */
    public static ButtonSpec[][] scientificDecLayout() {
        final ButtonSpec[][] specs =
                new ButtonSpec[][]{
                        {
                                //Button, alt
                                new ButtonSpec(0, CalculatorButton.SECOND_FUNCTION, CalculatorButton.SECOND_FUNCTION_NTL),
                                new ButtonSpec(1, CalculatorButton.MENU, CalculatorButton.MENU_NTL),
                                new ButtonSpec(4, CalculatorButton.BACKSPACE, CalculatorButton.EMPTY),
                                new ButtonSpec(5, CalculatorButton.CLEAR, CalculatorButton.OFF)
                        },
                        {
                                new ButtonSpec(0, CalculatorButton.DRG, CalculatorButton.TO_DRG),
                                new ButtonSpec(1, CalculatorButton.FSE, CalculatorButton.EMPTY),
                                AppConfig.isDebugEnabled()
                                        ? new ButtonSpec(2, CalculatorButton.CHAR_LEFT, CalculatorButton.EMPTY)
                                        : new ButtonSpec(2, CalculatorButton.EMPTY, CalculatorButton.EMPTY),
                                AppConfig.isDebugEnabled()
                                        ? new ButtonSpec(3, CalculatorButton.CHAR_RIGHT, CalculatorButton.EMPTY)
                                        : new ButtonSpec(3, CalculatorButton.EMPTY, CalculatorButton.EMPTY),
                                AppConfig.isDebugEnabled()
                                        ? new ButtonSpec(4, CalculatorButton.CHANGE_EXPR, CalculatorButton.EMPTY)
                                        : new ButtonSpec(4, CalculatorButton.EMPTY, CalculatorButton.EMPTY),
                                AppConfig.isDebugEnabled()
                                        ? new ButtonSpec(5, CalculatorButton.CONV, CalculatorButton.CONST)
                                        : new ButtonSpec(5, CalculatorButton.CONST, CalculatorButton.EMPTY)
                        },
                        {
                                new ButtonSpec(0, CalculatorButton.HYP, CalculatorButton.HYP_NTL),
                                new ButtonSpec(1, CalculatorButton.SIN, CalculatorButton.ASIN),
                                new ButtonSpec(2, CalculatorButton.COS, CalculatorButton.ACOS),
                                new ButtonSpec(3, CalculatorButton.TAN, CalculatorButton.ATAN),
                                AppConfig.isDebugEnabled()
                                        ? new ButtonSpec(4, CalculatorButton.I, CalculatorButton.POLAR)
                                        : new ButtonSpec(4, CalculatorButton.EMPTY, CalculatorButton.EMPTY),
                                new ButtonSpec(5, CalculatorButton.E, CalculatorButton.LOGX)
                        },
                        {
                                new ButtonSpec(0, CalculatorButton.RECIPROC, CalculatorButton.PI),
                                new ButtonSpec(1, CalculatorButton.POW2, CalculatorButton.POW3),
                                new ButtonSpec(2, CalculatorButton.ROOT2, CalculatorButton.ROOT3),
                                new ButtonSpec(3, CalculatorButton.POWY, CalculatorButton.ROOTY),
                                new ButtonSpec(4, CalculatorButton.LOG10, CalculatorButton.TEN_POW),
                                new ButtonSpec(5, CalculatorButton.LN, CalculatorButton.E_POW)
                        },
                        {
                                new ButtonSpec(0, CalculatorButton.DMS, CalculatorButton.REDMS),
                                new ButtonSpec(1, CalculatorButton.FRACTION, CalculatorButton.MIXED_NUMBER),
                                new ButtonSpec(2, CalculatorButton.RECALL, CalculatorButton.EMPTY),
                                new ButtonSpec(3, CalculatorButton.STORE, CalculatorButton.EMPTY),
                                new ButtonSpec(4, CalculatorButton.M_RECALL, CalculatorButton.M_PLUS),
                                new ButtonSpec(5, CalculatorButton.M_IN, CalculatorButton.M_MINUS)
                        }
                };

        // Returns the newly built array; nothing here keeps a reference to it, so a caller may
        // change it without affecting later calls.
        return specs;
    }


    /**
     * Extended table used for any base other than decimal. It has the same shape as the decimal
     * table: four cells in the top row at positions 0, 1, 4 and 5, then four full rows of six.
     */
    public static ButtonSpec[][] programmerLayout() {
        // The debug and non-debug tables share rows 0, 3 and 4 and differ in rows 1 and 2. With
        // debug on, row 1 mixes the AND, OR, XOR and NOT pairs with CHAR_LEFT and CHAR_RIGHT, and
        // row 2 holds the SHL, SHR, UNSIGNED_SHR, RL and RR pairs plus PERMUTATION. With debug
        // off, those SHL to RR pairs move up to row 1 with position 5 EMPTY, and AND, OR, XOR and
        // NOT fill row 2 positions 0 to 3, leaving position 4 EMPTY. MENU has an EMPTY secondary
        // here, so in the top row its shift definition becomes MENU itself.
        final ButtonSpec[][] specs = AppConfig.isDebugEnabled() ? new ButtonSpec[][]{
                {
                        //Button, alt
                        new ButtonSpec(0, CalculatorButton.SECOND_FUNCTION, CalculatorButton.SECOND_FUNCTION_NTL),
                        new ButtonSpec(1, CalculatorButton.MENU, CalculatorButton.EMPTY),
                        new ButtonSpec(4, CalculatorButton.BACKSPACE, CalculatorButton.EMPTY),
                        new ButtonSpec(5, CalculatorButton.CLEAR, CalculatorButton.OFF)
                },
                {
                        new ButtonSpec(0, CalculatorButton.AND, CalculatorButton.NAND),
                        new ButtonSpec(1, CalculatorButton.OR, CalculatorButton.NOR),
                        new ButtonSpec(2, CalculatorButton.CHAR_LEFT, CalculatorButton.EMPTY),
                        new ButtonSpec(3, CalculatorButton.CHAR_RIGHT, CalculatorButton.EMPTY),
                        new ButtonSpec(4, CalculatorButton.XOR, CalculatorButton.XNOR),
                        new ButtonSpec(5, CalculatorButton.NOT, CalculatorButton.EMPTY)
                },
                {
                        new ButtonSpec(0, CalculatorButton.SHL, CalculatorButton.SHLN),
                        new ButtonSpec(1, CalculatorButton.SHR, CalculatorButton.SHRN),
                        new ButtonSpec(2, CalculatorButton.UNSIGNED_SHR, CalculatorButton.UNSIGNED_SHRN),
                        new ButtonSpec(3, CalculatorButton.RL, CalculatorButton.RLN),
                        new ButtonSpec(4, CalculatorButton.RR, CalculatorButton.RRN),
                        new ButtonSpec(5, CalculatorButton.PERMUTATION, CalculatorButton.EMPTY)
                },
                {
                        new ButtonSpec(0, CalculatorButton.DIGIT_A, CalculatorButton.EMPTY),
                        new ButtonSpec(1, CalculatorButton.DIGIT_B, CalculatorButton.EMPTY),
                        new ButtonSpec(2, CalculatorButton.DIGIT_C, CalculatorButton.EMPTY),
                        new ButtonSpec(3, CalculatorButton.DIGIT_D, CalculatorButton.EMPTY),
                        new ButtonSpec(4, CalculatorButton.DIGIT_E, CalculatorButton.EMPTY),
                        new ButtonSpec(5, CalculatorButton.DIGIT_F, CalculatorButton.EMPTY)
                },
                {
                        new ButtonSpec(0, CalculatorButton.POW2, CalculatorButton.ROOT2),
                        new ButtonSpec(1, CalculatorButton.POWY, CalculatorButton.ROOTY),
                        new ButtonSpec(2, CalculatorButton.RECALL, CalculatorButton.EMPTY),
                        new ButtonSpec(3, CalculatorButton.STORE, CalculatorButton.EMPTY),
                        new ButtonSpec(4, CalculatorButton.M_IN, CalculatorButton.M_PLUS),
                        new ButtonSpec(5, CalculatorButton.M_RECALL, CalculatorButton.M_MINUS)
                }
        } : new ButtonSpec[][]{
                {
                        //Button, alt
                        new ButtonSpec(0, CalculatorButton.SECOND_FUNCTION, CalculatorButton.SECOND_FUNCTION_NTL),
                        new ButtonSpec(1, CalculatorButton.MENU, CalculatorButton.EMPTY),
                        new ButtonSpec(4, CalculatorButton.BACKSPACE, CalculatorButton.EMPTY),
                        new ButtonSpec(5, CalculatorButton.CLEAR, CalculatorButton.OFF)
                },
                {
                        new ButtonSpec(0, CalculatorButton.SHL, CalculatorButton.SHLN),
                        new ButtonSpec(1, CalculatorButton.SHR, CalculatorButton.SHRN),
                        new ButtonSpec(2, CalculatorButton.UNSIGNED_SHR, CalculatorButton.UNSIGNED_SHRN),
                        new ButtonSpec(3, CalculatorButton.RL, CalculatorButton.RLN),
                        new ButtonSpec(4, CalculatorButton.RR, CalculatorButton.RRN),
                        new ButtonSpec(5, CalculatorButton.EMPTY, CalculatorButton.EMPTY)
                },
                {
                        new ButtonSpec(0, CalculatorButton.AND, CalculatorButton.NAND),
                        new ButtonSpec(1, CalculatorButton.OR, CalculatorButton.NOR),
                        new ButtonSpec(2, CalculatorButton.XOR, CalculatorButton.XNOR),
                        new ButtonSpec(3, CalculatorButton.NOT, CalculatorButton.EMPTY),
                        new ButtonSpec(4, CalculatorButton.EMPTY, CalculatorButton.EMPTY),
                        new ButtonSpec(5, CalculatorButton.PERMUTATION, CalculatorButton.EMPTY)
                },
                {
                        new ButtonSpec(0, CalculatorButton.DIGIT_A, CalculatorButton.EMPTY),
                        new ButtonSpec(1, CalculatorButton.DIGIT_B, CalculatorButton.EMPTY),
                        new ButtonSpec(2, CalculatorButton.DIGIT_C, CalculatorButton.EMPTY),
                        new ButtonSpec(3, CalculatorButton.DIGIT_D, CalculatorButton.EMPTY),
                        new ButtonSpec(4, CalculatorButton.DIGIT_E, CalculatorButton.EMPTY),
                        new ButtonSpec(5, CalculatorButton.DIGIT_F, CalculatorButton.EMPTY)
                },
                {
                        new ButtonSpec(0, CalculatorButton.POW2, CalculatorButton.ROOT2),
                        new ButtonSpec(1, CalculatorButton.POWY, CalculatorButton.ROOTY),
                        new ButtonSpec(2, CalculatorButton.RECALL, CalculatorButton.EMPTY),
                        new ButtonSpec(3, CalculatorButton.STORE, CalculatorButton.EMPTY),
                        new ButtonSpec(4, CalculatorButton.M_IN, CalculatorButton.M_PLUS),
                        new ButtonSpec(5, CalculatorButton.M_RECALL, CalculatorButton.M_MINUS)
                }
        };
        // Both branches produce five rows, so getExtRows matches whichever branch runs.
        return specs;
    }

    /**
     * Main table for decimal mode: four rows of five cells, where each cell's position equals its
     * index in the row. Unlike the extended tables' top row, every row here gets labels in the
     * split keypad, so each secondary is shown above its button.
     */
    public static ButtonSpec[][] complexLayout() {
        // isAltMode() chooses three plain buttons when the table is built: SWAP_XY and DROP_REG
        // replace the two braces in row 0, and ENTER_SHORT replaces RESULT in row 3. The shifted
        // buttons of those cells stay the same either way. The EXPONENT cell gets EXPONENT_SI as
        // its shift only when debug is enabled, and EMPTY otherwise.
        final ButtonSpec[][] specs =
                new ButtonSpec[][]{
                        {
                                //Button, alt
                                new ButtonSpec(0, CalculatorButton.DIGIT_7, CalculatorButton.REAL_PART),
                                new ButtonSpec(1, CalculatorButton.DIGIT_8, CalculatorButton.IMAGINARY_PART),
                                new ButtonSpec(2, CalculatorButton.DIGIT_9, CalculatorButton.ARGUMENT),
                                new ButtonSpec(3,
                                        isAltMode() ? CalculatorButton.SWAP_XY : CalculatorButton.OPENING_BRACE,
                                        CalculatorButton.CONJUGATE
                                ),
                                new ButtonSpec(4,
                                        isAltMode() ? CalculatorButton.DROP_REG : CalculatorButton.CLOSING_BRACE,
                                        CalculatorButton.MODULO
                                )
                        },
                        {
                                new ButtonSpec(0, CalculatorButton.DIGIT_4, CalculatorButton.PERMUTATION),
                                new ButtonSpec(1, CalculatorButton.DIGIT_5, CalculatorButton.COMBINATION),
                                new ButtonSpec(2, CalculatorButton.DIGIT_6, CalculatorButton.PARTIAL_PERMUTATION),
                                new ButtonSpec(3, CalculatorButton.MULTIPLICATION, CalculatorButton.BASE_BIN),
                                new ButtonSpec(4, CalculatorButton.DIVISION, CalculatorButton.BASE_OCT)
                        },
                        {
                                new ButtonSpec(0, CalculatorButton.DIGIT_1, CalculatorButton.GCD),
                                new ButtonSpec(1, CalculatorButton.DIGIT_2, CalculatorButton.LCM),
                                new ButtonSpec(2, CalculatorButton.DIGIT_3, CalculatorButton.ABS),
                                new ButtonSpec(3, CalculatorButton.ADDITION, CalculatorButton.BASE_DEC),
                                new ButtonSpec(4, CalculatorButton.SUBTRACTION, CalculatorButton.BASE_HEX)
                        },
                        {
                                new ButtonSpec(0, CalculatorButton.DIGIT_0, CalculatorButton.SIGNUM),
                                new ButtonSpec(1, CalculatorButton.DECIMAL_POINT, CalculatorButton.RANDOM),
                                new ButtonSpec(2, CalculatorButton.NEGATION, CalculatorButton.PERCENTAGE),
                                AppConfig.isDebugEnabled()
                                        ? new ButtonSpec(3, CalculatorButton.EXPONENT, CalculatorButton.EXPONENT_SI)
                                        : new ButtonSpec(3, CalculatorButton.EXPONENT, CalculatorButton.EMPTY),
                                new ButtonSpec(4,
                                        isAltMode() ? CalculatorButton.ENTER_SHORT : CalculatorButton.RESULT,
                                        CalculatorButton.ANSWER
                                )
                        }
                };
        // A later change to alt mode or debug mode is not reflected in this array; callers must
        // call again to see it.
        return specs;
    }

    /**
     * Main table for non-decimal bases, with the same four-by-five shape as complexLayout.
     * DECIMAL_POINT and EXPONENT give way to EMPTY in row 3, and the braces do not switch with
     * isAltMode(). Only the bottom-right RESULT/ENTER_SHORT cell does.
     */
    public static ButtonSpec[][] complexLayoutShort() {
        // Compared with complexLayout, PERMUTATION is dropped from DIGIT_4, COMBINATION and
        // PARTIAL_PERMUTATION move one cell left, and ABS moves from DIGIT_3 to NEGATION. The
        // digits 7 to 9 have no shift, and the BASE_* shifts keep the same cells as in the decimal
        // table.
        final ButtonSpec[][] specs =
                new ButtonSpec[][]{
                        {
                                //Button, alt
                                new ButtonSpec(0, CalculatorButton.DIGIT_7, CalculatorButton.EMPTY),
                                new ButtonSpec(1, CalculatorButton.DIGIT_8, CalculatorButton.EMPTY),
                                new ButtonSpec(2, CalculatorButton.DIGIT_9, CalculatorButton.EMPTY),
                                new ButtonSpec(3, CalculatorButton.OPENING_BRACE, CalculatorButton.EMPTY),
                                new ButtonSpec(4, CalculatorButton.CLOSING_BRACE, CalculatorButton.MODULO)
                        },
                        {
                                new ButtonSpec(0, CalculatorButton.DIGIT_4, CalculatorButton.COMBINATION),
                                new ButtonSpec(1, CalculatorButton.DIGIT_5, CalculatorButton.PARTIAL_PERMUTATION),
                                new ButtonSpec(2, CalculatorButton.DIGIT_6, CalculatorButton.EMPTY),
                                new ButtonSpec(3, CalculatorButton.MULTIPLICATION, CalculatorButton.BASE_BIN),
                                new ButtonSpec(4, CalculatorButton.DIVISION, CalculatorButton.BASE_OCT)
                        },
                        {
                                new ButtonSpec(0, CalculatorButton.DIGIT_1, CalculatorButton.GCD),
                                new ButtonSpec(1, CalculatorButton.DIGIT_2, CalculatorButton.LCM),
                                new ButtonSpec(2, CalculatorButton.DIGIT_3, CalculatorButton.EMPTY),
                                new ButtonSpec(3, CalculatorButton.ADDITION, CalculatorButton.BASE_DEC),
                                new ButtonSpec(4, CalculatorButton.SUBTRACTION, CalculatorButton.BASE_HEX)
                        },
                        {
                                new ButtonSpec(0, CalculatorButton.DIGIT_0, CalculatorButton.SIGNUM),
                                new ButtonSpec(1, CalculatorButton.EMPTY, CalculatorButton.RANDOM),
                                new ButtonSpec(2, CalculatorButton.NEGATION, CalculatorButton.ABS),
                                new ButtonSpec(3, CalculatorButton.EMPTY, CalculatorButton.EMPTY),
                                new ButtonSpec(4,
                                        isAltMode() ? CalculatorButton.ENTER_SHORT : CalculatorButton.RESULT,
                                        CalculatorButton.ANSWER
                                )
                        }
                };
        // Returns a fresh array on each call, like the other table methods.
        return specs;
    }
}
