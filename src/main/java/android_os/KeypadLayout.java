package android_os;

import android.content.Context;
import android.graphics.Point;
import android.widget.LinearLayout;

/**
 * Defines abstract keypad layout.
 */
public abstract class KeypadLayout extends LinearLayout {
  // Buttons.
  protected CalcButton menuButton;
  /**
   * Each button field stays null until bindButton meets a button of the matching kind.
   */
  protected CalcButton changeExprButton;
  protected CalcButton angleUnitButton;
  protected CalcButton resultFormatButton;
  protected CalcButton expSIButton;
  protected CalcButton fseButton;

  /**
   * Constructor.
   *
   * @param context The context.
   */
  public KeypadLayout(Context context) {
    super(context);
  }

  /**
   * Returns the menu button.
   *
   * @return The menu button.
   */
  public CalcButton getMenuButton() {
    return menuButton;
  }

  /**
   * Returns a reference to expression button.
   *
   * @return Instance of CalcButton.
   */
  public CalcButton getChangeExprButton() {
    return changeExprButton;
  }

  /**
   * Returns a reference to angle unit conversion button.
   *
   * @return Instance of CalcButton.
   */
  public CalcButton getAngleUnitConversionButton() {
    return angleUnitButton;
  }

  /**
   * Returns a reference to result format button.
   *
   * @return Instance of CalcButton.
   */
  public CalcButton getResultFormatButton() {
    return resultFormatButton;
  }

  /**
   * Returns a reference to exponent SI button.
   *
   * @return Instance of CalcButton.
   */
  public CalcButton getExpSIButton() {
    return expSIButton;
  }

  /**
   * Returns a reference to FSE button.
   *
   * @return Instance of CalcButton.
   */
  public CalcButton getFSEButton() {
    return fseButton;
  }

  /**
   * Bind a button to current keypad.
   *
   * @param primaryButton Primary kind.
   * @param alternativeButton Alternative kind.
   * @param button The button.
   */
  public void bindButton(CalculatorButton primaryButton,
                         CalculatorButton alternativeButton,
                         CalcButton button) {
    // Each check is independent, so a button matching several kinds fills each of those fields. A
    // later binding of the same kind replaces the earlier one. alternativeButton may be null, but
    // primaryButton may not.
    if ((primaryButton.getKind() == Operator.MENU) ||
        (alternativeButton != null && alternativeButton.getKind() == Operator.MENU)) {
      menuButton = button;
    }

    if ((primaryButton.getKind() == Operator.CHANGE_EXPR) ||
        (alternativeButton != null && alternativeButton.getKind() == Operator.CHANGE_EXPR)) {
      changeExprButton = button;
    }

    if ((primaryButton.getKind() == Operator.TO_DRG) ||
        (alternativeButton != null && alternativeButton.getKind() == Operator.TO_DRG)) {
      angleUnitButton = button;
    }

    if ((primaryButton.getKind() == Operator.CHANGE_EXPR) ||
        (alternativeButton != null && alternativeButton.getKind() == Operator.CHANGE_EXPR)) {
      resultFormatButton = button;
    }

    if ((primaryButton.getKind() == Operator.EXPONENT_SI) ||
        (alternativeButton != null && alternativeButton.getKind() == Operator.EXPONENT_SI)) {
      expSIButton = button;
    }

    if ((primaryButton.getKind() == Operator.FSE) ||
        (alternativeButton != null && alternativeButton.getKind() == Operator.FSE)) {
      fseButton = button;
    }
  }

  /**
   * Refresh layout specification.
   */
  public abstract void refreshLayout();

  /**
   * Computes the unscaled size of the keypad.
   *
   * @return The size in X and Y axis.
   */
  public abstract Point computeSize();

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // super.onMeasure runs first so children are measured before the keypad's own size is
    // replaced.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Unscaled size times the screen ratios, truncated to int, so 300x400 at ratios of 1.5 gives
    // 450x600. The returned Point is changed in place.
    Point size = computeSize();
    size.x = (int) (size.x * CalcUtils.getRatioX());
    size.y = (int) (size.y * CalcUtils.getRatioY());

    // The size offered by the parent is ignored.
    setMeasuredDimension
    (MeasureSpec.makeMeasureSpec(size.x, MeasureSpec.EXACTLY),
     MeasureSpec.makeMeasureSpec(size.y, MeasureSpec.EXACTLY));
  }
}
