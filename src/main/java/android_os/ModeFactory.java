/*
 * Maps each InputMode to a new calculator: classic, expression-based CalcController or stack-based
 * RPN; any mode outside these three cases yields null.
 */
package android_os;

public class ModeFactory
{
  public static Calculator createMode(InputMode mode)
  {
    switch (mode)
    {
      case CLASSIC:
      {
        Calculator classic = new ClassicCalculator();
        return classic;
      }
      case EXPRESSION:
      {
        Calculator expression = new CalcController();
        return expression;
      }
      case RPN:
      {
        Calculator rpn = new RpnCalculator();
        return rpn;
      }
    }

    return null;
  }
}
