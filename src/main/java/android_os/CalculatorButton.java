/*
 * Enumerates the keypad buttons, tying each constant to the Operator it sends, a label that is a
 * message key, a literal character, an empty string or a %-prefixed placeholder, plus a
 * ButtonStyle and two flags. The two constructors set these values and the getters only read them
 * back. KeypadLayout.bindButton decides by getKind, so constants that share one Operator act as
 * the same key there. The declaration order sets ordinal() and the order of values().
 */
package android_os;

/**
 * This enumeration contains all the possible button kinds.
 */
public enum CalculatorButton {
  EMPTY(Operator.EMPTY, ""),
  /**
   * The %2ndF placeholder is no message key: Messages.resolveLabel passes it to resolveButtonKey,
   * which picks button.2ndf.shift when auto-scale is on, else button.2ndf.2ndf.
   */
  SECOND_FUNCTION(Operator.SECOND_FUNCTION, "%2ndF",
                  ButtonStyle.CBS_2NDF, false, false),
  /**
   * Shares Operator.SECOND_FUNCTION but has an empty label, like the other _NTL constants. Because
   * bindButton compares kinds, MENU_NTL records the menu button just as MENU does.
   */
  SECOND_FUNCTION_NTL(Operator.SECOND_FUNCTION, ""),
  MENU(Operator.MENU, "button.menu"),
  MENU_NTL(Operator.MENU, ""),
  /**
   * BACKSPACE, CHAR_LEFT, CHAR_RIGHT and BASE_HEX are the only constants with the shifted flag
   * set.
   */
  BACKSPACE(Operator.BACKSPACE, "button.backspace",
            ButtonStyle.CBS_AC, false, true),
  OFF(Operator.OFF, "button.off", 
      ButtonStyle.CBS_AC, false, false),

  CLEAR(Operator.CLEAR, "button.clear",
        ButtonStyle.CBS_AC, false, false),
  CONST(Operator.CONST, "button.const"),
  CONV(Operator.CONV, "button.conv"),
  /**
   * Its Operator.CHANGE_EXPR makes bindButton store the bound button both as the change-expression
   * button and as the result-format button.
   */
  CHANGE_EXPR(Operator.CHANGE_EXPR, "button.changeExpr"),
  CHANGE_EXPR_NTL(Operator.CHANGE_EXPR, ""),
  CHAR_LEFT(Operator.CHAR_LEFT, "button.charLeft",
            ButtonStyle.CBS_DEFAULT, false, true),
  CHAR_RIGHT(Operator.CHAR_RIGHT, "button.charRight",
             ButtonStyle.CBS_DEFAULT, false, true),

  /**
   * bindButton keys the angle-unit button on TO_DRG, not on this DRG constant.
   */
  DRG(Operator.DRG, "button.drg"),
  DEG(Operator.DEG, "button.deg"),
  RAD(Operator.RAD, "button.rad"),
  GRAD(Operator.GRAD, "button.grad"),

  TO_DRG(Operator.TO_DRG, "button.toDRG"),
  TO_DEG(Operator.TO_DEG, "button.toDEG"),
  TO_RAD(Operator.TO_RAD, "button.toRAD"),
  TO_GRAD(Operator.TO_GRAD, "button.toGRAD"),

  /**
   * Binding a button of this kind sets the layout's FSE button, and EXPONENT_SI does the same for
   * the exponent SI button.
   */
  FSE(Operator.FSE, "button.fse"),
  FSE_NORM(Operator.FSE_NORM, "button.norm"),
  FSE_FIX(Operator.FSE_FIX, "button.fix"),
  FSE_SCI(Operator.FSE_SCI, "button.sci"),
  FSE_ENG(Operator.FSE_ENG, "button.eng"),
  FSE_ENG_SI(Operator.FSE_ENG_SI, "button.engSI"),

  HYP(Operator.HYP, "button.hyp"),
  HYP_NTL(Operator.HYP, ""),

  SIN(Operator.SIN, "button.sin"),
  ASIN(Operator.ASIN, "button.asin"),

  COS(Operator.COS, "button.cos"),
  ACOS(Operator.ACOS, "button.acos"),

  TAN(Operator.TAN, "button.tan"),
  ATAN(Operator.ATAN, "button.atan"),
  

  PERMUTATION(Operator.PERMUTATION, "button.factorial"),
  I(Operator.I, "button.i", ButtonStyle.CBS_COMPLEX, false, false),
  POLAR(Operator.POLAR, "button.polar", ButtonStyle.CBS_COMPLEX, false, false),
  /**
   * REAL_PART, IMAGINARY_PART, ARGUMENT and CONJUGATE are the only constants with the repeatable
   * flag set.
   */
  REAL_PART(Operator.REAL_PART, "button.realPart",
            ButtonStyle.CBS_COMPLEX, true, false),
  IMAGINARY_PART(Operator.IMAGINARY_PART, "button.imaginaryPart",
                 ButtonStyle.CBS_COMPLEX, true, false),
  ARGUMENT(Operator.ARGUMENT, "button.argument",
           ButtonStyle.CBS_COMPLEX, true, false),
  CONJUGATE(Operator.CONJUGATE, "button.conjugate",
           ButtonStyle.CBS_COMPLEX, true, false),

  RECIPROC(Operator.RECIPROC, "button.reciproc"),
  PI(Operator.PI, "button.pi"),

  POW2(Operator.POW2, "button.pow2"),
  POW3(Operator.POW3, "button.pow3"),
  ROOT2(Operator.ROOT2, "button.root2"),
  ROOT3(Operator.ROOT3, "button.root3"),

  POWY(Operator.POWY, "button.powy"),
  ROOTY(Operator.ROOTY, "button.rooty"),

  LOG10(Operator.LOG10, "button.log10"),
  LOGX(Operator.LOGX, "button.logx"),

  LN(Operator.LN, "button.ln"),
  E_POW(Operator.E_POW, "button.ePow"),

  TEN_POW(Operator.TEN_POW, "button.tenPow"),

  DMS(Operator.DMS, "button.dms"),
  REDMS(Operator.REDMS, "button.redms"),

  MIXED_NUMBER(Operator.MIXED_NUMBER, "button.mixedFraction"),
  FRACTION(Operator.FRACTION, "button.improperFraction"),

  RECALL(Operator.RECALL, "button.recall", ButtonStyle.CBS_MEMORY, false, false),
  STORE(Operator.STORE, "button.store", ButtonStyle.CBS_MEMORY, false, false),
  M_IN(Operator.M_IN, "button.mIn", ButtonStyle.CBS_MEMORY, false, false),

  M_PLUS(Operator.M_PLUS, "button.mPlus", ButtonStyle.CBS_MEMORY, false, false),
  M_RECALL(Operator.M_RECALL, "button.mRecall", ButtonStyle.CBS_MEMORY, false, false),
  M_MINUS(Operator.M_MINUS, "button.mMinus", ButtonStyle.CBS_MEMORY, false, false),

  E(Operator.E, "button.e"),

  /**
   * Digit labels are the characters themselves, which resolveLabel returns unchanged. getMessage
   * would also return such a label as it is, since no bundle entry matches it.
   */
  DIGIT_7(Operator.DIGIT_7, "7"),
  DIGIT_8(Operator.DIGIT_8, "8"),
  DIGIT_9(Operator.DIGIT_9, "9"),

  OPENING_BRACE(Operator.OPENING_BRACE, "button.opening_brace",
                ButtonStyle.CBS_OPERATION, false, false),
  CLOSING_BRACE(Operator.CLOSING_BRACE, "button.closing_brace",
                ButtonStyle.CBS_OPERATION, false, false),
  MODULO(Operator.MODULO, "button.modulo"),
  
  DIGIT_4(Operator.DIGIT_4, "4"),
  COMBINATION(Operator.COMBINATION, "button.combination"),

  DIGIT_5(Operator.DIGIT_5, "5"),
  PARTIAL_PERMUTATION(Operator.PARTIAL_PERMUTATION, "button.partPerm"),

  DIGIT_6(Operator.DIGIT_6, "6"),
  MULTIPLICATION(Operator.MULTIPLICATION, "button.multiply",
                 ButtonStyle.CBS_OPERATION, false, false),
  BASE_BIN(Operator.BASE_BIN, "button.baseBin", ButtonStyle.CBS_NBASE, false, false),

  /**
   * The %division placeholder resolves to button.divide.slash when the ignore-errors setting is
   * on, else to button.divide.division.
   */
  DIVISION(Operator.DIVISION, "%division",
           ButtonStyle.CBS_OPERATION, false, false),
  BASE_OCT(Operator.BASE_OCT, "button.baseOct", ButtonStyle.CBS_NBASE, false, false),
  DIGIT_1(Operator.DIGIT_1, "1"),

  GCD(Operator.GCD, "button.gcd"),
  DIGIT_2(Operator.DIGIT_2, "2"),
  LCM(Operator.LCM, "button.lcm"),
  
  DIGIT_3(Operator.DIGIT_3, "3"),
  ADDITION(Operator.ADDITION, "button.plus",
           ButtonStyle.CBS_OPERATION, false, false),
  BASE_DEC(Operator.BASE_DEC, "button.baseDec", ButtonStyle.CBS_NBASE, false, false),

  SUBTRACTION(Operator.SUBTRACTION, "button.minus",
              ButtonStyle.CBS_OPERATION, false, false),
  BASE_HEX(Operator.BASE_HEX, "button.baseHex",
           ButtonStyle.CBS_NBASE, false, true),

  DIGIT_0(Operator.DIGIT_0, "0"),
  SIGNUM(Operator.SIGNUM, "button.signum"),

  DECIMAL_POINT(Operator.DECIMAL_POINT, "button.decPoint"),

  RANDOM(Operator.RANDOM, "button.random"),

  NEGATION(Operator.NEGATION, "button.negate"),
  ABS(Operator.ABS, "button.abs"),

  EXPONENT(Operator.EXPONENT, "button.exp"),
  EXPONENT_SI(Operator.EXPONENT_SI, "button.expSI"),

  PERCENTAGE(Operator.PERCENTAGE, "button.percentage"),

  RESULT(Operator.RESULT, "button.result",
         ButtonStyle.CBS_OPERATION, false, false),
  ANSWER(Operator.ANSWER, "button.answer"),

  ENTER(Operator.ENTER, "button.enter",
        ButtonStyle.CBS_OPERATION, false, false),
  /**
   * Has the same Operator and style as ENTER; only the label key differs, so the two act alike
   * wherever the kind decides.
   */
  ENTER_SHORT(Operator.ENTER, "button.enter.short",
        ButtonStyle.CBS_OPERATION, false, false),

  SWAP_XY(Operator.SWAP_XY, "button.swapXY"),
  DROP_REG(Operator.DROP_REG, "button.dropReg"),

  // Hexadecimal digits.
  DIGIT_A(Operator.DIGIT_A, "A"),
  DIGIT_B(Operator.DIGIT_B, "B"),
  DIGIT_C(Operator.DIGIT_C, "C"),
  DIGIT_D(Operator.DIGIT_D, "D"),
  DIGIT_E(Operator.DIGIT_E, "E"),
  DIGIT_F(Operator.DIGIT_F, "F"),

  // Logic operations.
  AND(Operator.AND, "button.and"),
  OR(Operator.OR, "button.or"),
  XOR(Operator.XOR, "button.xor"),
  NAND(Operator.NAND, "button.nand"),
  NOR(Operator.NOR, "button.nor"),
  XNOR(Operator.XNOR, "button.xnor"),
  NOT(Operator.NOT, "button.not"),
  SHL(Operator.SHL, "button.shl"),
  SHR(Operator.SHR, "button.shr"),
  UNSIGNED_SHR(Operator.UNSIGNED_SHR, "button.unsignedShr"),
  RL(Operator.RL, "button.rl"),
  RR(Operator.RR, "button.rr"),
  SHLN(Operator.SHLN, "button.shln"),
  SHRN(Operator.SHRN, "button.shrn"),
  UNSIGNED_SHRN(Operator.UNSIGNED_SHRN, "button.unsignedShrn"),
  RLN(Operator.RLN, "button.rln"),
  RRN(Operator.RRN, "button.rrn"),
  
  // Pseudo entry without kind and label.
  RESIZABLE_AREA(null, null);

  /**
   * Null only for RESIZABLE_AREA; every other constant passes an Operator.
   */
  private Operator kind;
  /**
   * Null for RESIZABLE_AREA, and empty for EMPTY and the _NTL constants.
   */
  private String label;
  private ButtonStyle style;
  private boolean repeatable;
  private boolean shifted;

  /**
   * Creates a calculator button.
   *
   * @param kind The kind of button.
   * @param label The label of the button.
   */
  CalculatorButton(Operator kind, String label) {
    // Short form for plain buttons: CBS_DEFAULT style with both flags false.
    this.kind = kind;
    this.label = label;

    style = ButtonStyle.CBS_DEFAULT;
    repeatable = false;
    shifted = false;
  }

  /**
   * Creates a calculator button.
   *
   * @param kind The kind of button.
   * @param label The label of the button.
   * @param style The style of the button.
   * @param repeatable The repeatable flag.
   * @param shifted The shifted flag.
   */
  CalculatorButton(Operator kind, String label, ButtonStyle style, boolean repeatable, boolean shifted) {
    // Every constant whose style or flags differ from the defaults uses this form, since the short
    // form cannot set them. The arguments are stored unchanged.
    this.kind = kind;
    this.label = label;

    this.style = style;
    this.repeatable = repeatable;
    this.shifted = shifted;
  }

  /**
   * Returns the kind of button.
   *
   * @return The kind of button.
   */
  public Operator getKind() {
    // Returns null for RESIZABLE_AREA. bindButton compares kinds with ==, so such a button matches
    // none of its cases instead of throwing.
    return kind;
  }

  /**
   * Returns the label of the button.
   *
   * @return The label of the button.
   */
  public String getLabel() {
    // Null for RESIZABLE_AREA, so check it before passing it to Messages.resolveLabel, which calls
    // equals on the label.
    return label;
  }

  /**
   * Returns the style of the button.
   *
   * @return The style of the button.
   */
  public ButtonStyle getStyle() {
    return style;
  }

  /**
   * Returns the repeatable flag.
   *
   * @return The repeatable flag.
   */
  public boolean isRepeatable() {
    return repeatable;
  }

  /**
   * Returns the shifted flag.
   *
   * @return The shifted flag.
   */
  public boolean isShifted() {
    return shifted;
  }
}
