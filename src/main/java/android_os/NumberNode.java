/*
 * Holds one number being typed in an expression and edits it in place through the inherited cursor
 * field. The number is an EditableNumber with mantissa and exponent text, a base and a mantissa
 * point. Cursor values below 1000 index into the mantissa, and values from 1000 up index into the
 * exponent as 1000 plus the offset. The editing methods change the StringBuffers, move the cursor
 * and call markDirty, after which invalidate reparses the text into errorInfo. The mantissa may
 * carry degree, minute and second marks, which navigation and deletion mostly treat as single
 * units, and the exponent flag records separately whether an exponent part is active.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class NumberNode extends ExpressionNode implements Serializable {
    
   @Override
  public Object clone() {
	  // Delegates to copy, so a clone goes through the copy constructor and gets its own
	  // EditableNumber object rather than this node's reference.
	  return copy();
  }

  /**
   * The text being edited; every editing method mutates its mantissa and exponent StringBuffers
   * directly instead of replacing them.
   */
  private EditableNumber input;
   /**
    * True while an exponent part is active; kept apart from the exponent text, so an empty
    * exponent can still be active, and getCursorLimit then reports 1000.
    */
   private boolean exponent;
   public NumberNode() {
      input = new EditableNumber();
      exponent = false;
   }
   /**
    * Starts empty in the given base; hasCustomFormat later compares this base with the
    * calculator's current base.
    */
   public NumberNode(Radix base) {
      input = new EditableNumber();
      input.setBase(base);
      exponent = false;
   }
   public NumberNode(NumberNode input) {
      // Copies the parent state first, then builds a separate EditableNumber object from the
      // source's input together with its exponent flag.
      super(input);
      this.input = new EditableNumber(input.input);
      exponent = input.exponent;
   }
   @Override
   public ExpressionNode copy() {
      return new NumberNode(this);
   }
   @Override
   public String getTypeName() {
      return "Number";
   }
   public EditableNumber getInput() {
      return input;
   }
   public void setInput(EditableNumber input) {
      // The flag is re-derived from the new buffer, and markDirty makes the next invalidate
      // reparse it.
      this.input = input;
      exponent = input.hasExponent();
      markDirty();
   }
   /**
    * Vrati, zda je vstup prazdny.
    * 
    * @return true pokud je mantisa i exponent prazdny
    */
   public boolean isEmpty() {
      // v pripade nenulove mantisy nebo exponentu vraci false
      return (input.getMantissa().length() == 0 && input.getExponent().length() == 0);
   }
   public boolean hasCustomFormat() {
      // Custom-formatted numbers (base differing from the calculator's, or a mantissa point set)
      // are edited as a whole: moveLeft and moveRight only jump between 0 and the limit, and
      // deleteChar clears everything.
      return input.getBase() != Calculator.getInstance().currentBase() || input.getMantissaPoint() != -1;
   }
   @Override
   public void clearCursorRecursive() {
      // When the cursor leaves, incomplete text is completed so it can be parsed: an empty
      // mantissa becomes "0", a lone "-" becomes "-0", and a trailing point is dropped, so "12."
      // becomes "12". An active exponent that is empty or only "-" gets a 0 the same way.
      super.clearCursorRecursive();
      StringBuffer mantissa = input.getMantissa();
      final int count = mantissa.length();
      if (count == 0 || (count == 1 && mantissa.charAt(0) == '-')) {
         mantissa.append('0');
      }
      if (count > 0 && mantissa.charAt(count - 1) == '.') {
         mantissa.delete(count - 1, count);
      }
      if (getExponent()) {
         StringBuffer exp = input.getExponent();
         final int expC = exp.length();
         if (expC == 0 || (expC == 1 && exp.charAt(0) == '-')) {
            exp.append('0');
         }
      }
   }
   public int findDegree() {
      return input.getMantissa().indexOf("\u00b0");
   }
   public int findPrime() {
      // A minute mark only counts after a degree mark, because the search starts just past the
      // degree mark; without a degree this returns -1.
      int p = -1;
      final int degree = findDegree();
      if (degree != -1) {
         p = input.getMantissa().indexOf("\u00b4", degree + "\u00b0".length());
      }
      return p;
   }
   public int findDoublePrime() {
      int p = -1;
      final int prime = findPrime();
      if (prime != -1) {
         // The search starts one past the minute mark, so that character is never taken as the
         // first half of the second mark; for "1°2´3´´" the degree is at 1, the minute at 3 and
         // the second at 5.
         p = input.getMantissa().indexOf("\u00b4\u00b4", prime + "\u00b4".length());
      }
      return p;
   }
   public boolean hasDegree() {
      return findDegree() != -1;
   }
   public boolean hasDecimalPoint() {
      return (input.getMantissa().indexOf(String.valueOf('.')) != -1);
   }
   public boolean hasExponentText() {
      // True only for an active exponent whose text begins with a letter; such text is handled as
      // one unit, so cursor moves jump over it and deletion removes it whole.
      return (exponent && Messages.startsWithLetter(input.getExponent().toString()));
   }
   public boolean getExponent() {
      return exponent;
   }
   public void setExponent(boolean value) {
      exponent = value;
   }
   // --- podrizene tridy
   @Override
   public int getChildCount() {
      // A number is a leaf: it reports no children, getChild returns null and setChild fails.
      return 0;
   }
   @Override
   public void setChild(int index, ExpressionNode child) {
      Preconditions.fail("Uzlu NumberNode nelze nastavit potomka");
   }
   @Override
   public ExpressionNode getChild(int index) {
      return null;
   }
   // --- pretizene metody
   @Override
   public void invalidate() {
      // Reparses only when dirty and not locked, inside a block synchronized on getState, so the
      // parse and the clearing of dirty happen together; while locked, dirty stays true and a
      // later call retries.
      if (dirty == true) {
         synchronized (this.getState()) {
            if (isLocked() == false) {
               NumberFormatter nf = NumberFormatter.getInstance();
               // The display text is parsed into a Polynomial, copied, and converted by
               // CalcEngine2.toExactForm with false; the result is kept in errorInfo.
               Polynomial parsed = nf.parseDisplay(input);

               errorInfo = new Polynomial(parsed); // kopie hodnoty
               errorInfo = CalcEngine2.getInstance().toExactForm(errorInfo, false);
               dirty = false;
            }
         }
      }
   }
   @Override
   public boolean moveLeft() {
      // Returns whether the cursor actually moved, so callers can tell when the left edge was
      // reached.
      boolean changed = true;
      if (hasCustomFormat()) {
         if (cursor > 0) {
            cursor = 0;
         } else {
            changed = false;
         }
      } else if (isExponentMode()) {
         // Inside a numeric exponent the cursor steps left down to 1000. From 1000, or anywhere in
         // letter exponent text, it jumps to the mantissa end; with mantissa "12" and the cursor
         // at 1000 it goes to 2.
         if (cursor > 1000 && !hasExponentText()) {
            cursor--;
         } else {
            cursor = input.getMantissa().length();
         }
      } else {
         if (cursor > 0) {
            final int degree = findDegree();
            // A mark is passed in one step: from just after the degree mark the cursor lands on
            // its index, and the two-character second mark is skipped by 2.
            if (degree != -1 && cursor == degree + "\u00b0".length()) {
               cursor -= "\u00b0".length();
            } else {
               final int prime = findPrime();
               if (prime != -1 && cursor == prime + "\u00b4".length()) {
                  cursor -= "\u00b4".length();
               } else {
                  final int doublePrime = findDoublePrime();
                  if (doublePrime != -1 && cursor == doublePrime + "\u00b4\u00b4".length()) {
                     cursor -= "\u00b4\u00b4".length();
                  } else {
                     cursor--;
                  }
               }
            }
         } else {
            changed = false;
         }
      }
      return changed;
   }
   @Override
   public boolean moveRight() {
      boolean changed = true;
      if (hasCustomFormat()) {
         if (cursor == 0) {
            cursor = getCursorLimit();
         } else {
            changed = false;
         }
      } else if (isExponentMode()) {
         // In the exponent the cursor may advance up to 1000 plus its length, and no further.
         if (cursor - 1000 < input.getExponent().length()) {
            cursor++;
         } else {
            changed = false;
         }
      } else {
         if (cursor < input.getMantissa().length()) {
            final int degree = findDegree();
            // When the cursor sits directly before a mark, it jumps past the whole mark.
            if (degree != -1 && cursor == degree) {
               cursor += "\u00b0".length();
            } else {
               final int prime = findPrime();
               if (prime != -1 && cursor == prime) {
                  cursor += "\u00b4".length();
               } else {
                  final int doublePrime = findDoublePrime();
                  if (doublePrime != -1 && cursor == doublePrime) {
                     cursor += "\u00b4\u00b4".length();
                  } else {
                     cursor++;
                  }
               }
            }
         } else if (exponent == true) {
            if (hasExponentText()) {
               cursor = 1000 + input.getExponent().length();
            } else {
               cursor = 1000;
            }
         } else {
            changed = false;
         }
      }
      return changed;
   }
   @Override
   public void moveCursorToStart() {
      // Direct placement is only allowed on a highlighted node, and Preconditions.check enforces
      // this.
      Preconditions.check(highlighted);
      cursor = 0;
   }
   @Override
   public void moveCursorToEnd() {
      Preconditions.check(highlighted);
      cursor = getCursorLimit();
   }
   public void setCursor(int value) {
      Preconditions.check(highlighted);
      cursor = value;
   }
   public void setExponentCursor(int value) {
      Preconditions.check(highlighted);
      Preconditions.check(getExponent());
      // Exponent offsets are stored as 1000 plus the value, which is what isExponentMode tests
      // for.
      cursor = 1000 + value;
   }
   @Override
   public int getCursorLimit() {
      // With an active exponent the limit is the exponent end even when the mantissa is longer.
      // With a mantissa point it is the mantissa point plus the exponent point as EditableNumber
      // reports them, and otherwise it is the mantissa length.
      if (getExponent()) {
         return 1000 + input.getExponent().length();
      } else if (input.getMantissaPoint() != -1) {
         return input.getMantissaPoint() + input.getExponentPoint();
      } else {
         return input.getMantissa().length();
      }
   }
   // --- metody
   // pozice kurzoru od 1000 vyse lezi v exponentu
   public boolean isExponentMode() {
      return cursor >= 1000;
   }
   /**
    * Moves a cursor sitting before a leading '-' to just after it, from 0 to 1 in the mantissa or
    * from 1000 to 1001 in the exponent, so inserted characters never land in front of the sign.
    */
   public void skipSign() {
      StringBuffer mantissa = input.getMantissa();
      StringBuffer exponent = input.getExponent();
      if (cursor == 0 && mantissa.length() > 0 && mantissa.charAt(0) == '-') {
         cursor++;
      } else if (cursor == 1000 && exponent.length() > 0 && exponent.charAt(0) == '-') {
         cursor++;
      }
   }
   /**
    * Vytvori objekt vymezujici usek mantisy (pred stupni, pred minutami nebo
    * pred vterinami), ve kterem je umisteny kurzor. Bez stupnu jde o celou
    * mantisu.
    * 
    * @param cursor
    *           umisteni kursoru
    */
   public IntSize getSegmentRange(int cursor) {
      // IntSize is used as a range, with width the segment start and height the exclusive end; the
      // parameter shadows the cursor field. For "10°20´30´´" (degree 2, minute 5, second 8),
      // cursor 1 gives 0..2, cursor 4 gives 3..5 and cursor 7 gives 6..8.
      IntSize result = new IntSize();
      StringBuffer mantissa = input.getMantissa();
      result.width = 0;
      result.height = mantissa.length();
      final int degree = findDegree();
      if (degree != -1) {
         final int degreeL = "\u00b0".length();
         final int primeL = "\u00b4".length();
         final int prime = findPrime();
         final int doublePrime = findDoublePrime();
         if (cursor <= degree)
            result.height = degree;
         else {
            if (prime == -1) {
               result.width = degree + degreeL;
            } else if (cursor <= prime) {
               result.width = degree + degreeL;
               result.height = prime;
            } else {
               result.width = prime + primeL;
               if (doublePrime != -1) {
                  result.height = doublePrime;
               }
            }
         }
      }
      return result;
   }
   /**
    * Kontroluje nulove zapisy mantisy.
    * 
    * @param width
    *           pocatek segmentu
    * @param height
    *           konec segmentu
    * @param insertAtFinish
    *           doplnit nulu do prazdneho segmentu
    */
   private void normalizeZeros(int width, int height, boolean insertAtFinish) {
      StringBuffer mantissa = input.getMantissa();
      // Works on mantissa[width, height) and keeps the cursor on the same character while
      // inserting or deleting. A segment starting with '.' gets a leading 0, so ".5" becomes "0.5"
      // and a cursor at 1 moves to 2.
      int len = height - width;
      if (len > 0 && mantissa.charAt(width) == '.') {
         mantissa.insert(width, '0');
         if (cursor > width) {
            cursor++;
         }
      }
      // A signed segment gets the same repair, so "-.5" becomes "-0.5".
      if (len > 1 && mantissa.charAt(width) == '-' && mantissa.charAt(width + 1) == '.') {
         mantissa.insert(width + 1, '0');
         if (cursor > width + 1) {
            cursor++;
         }
      }
      // vkladani cislice na konci
      if (insertAtFinish) {
         // An empty segment, or one holding only '-', gets a 0 at its end; callers use this for
         // angle segments, where a mark must follow a digit.
         if (width == height || (width + 1 == height && mantissa.charAt(width) == '-')) {
            mantissa.insert(height, '0');
            if (cursor > height) {
               cursor++;
            }
         }
      }
      // hledani nadbytecnych oddelovacu
      int first = mantissa.indexOf(String.valueOf('.'), width);
      if (first != -1 && first < height) {
         int i = first + 1;
         while (i < height) {
            if (mantissa.charAt(i) == '.') {
               mantissa.deleteCharAt(i);
               if (cursor > i) {
                  cursor--;
               }
               i--;
               height--; // pri mazani posunout i a domodifikovat height
            }
            i++;
         }
      }
   }
   /**
    * Normalizuje nuly v mantise, u uhlu zvlast v kazdem useku, a odstrani
    * nadbytecnou uvodni nulu.
    */
   private void normalizeDigits() {
      StringBuffer mantissa = input.getMantissa();
      // With a degree mark, up to three segments are normalized separately, and the marks are
      // searched again after each pass because the inserted zeros shift them.
      if (findDegree() != -1) {
         IntSize segment = getSegmentRange(0);
         normalizeZeros(segment.width, segment.height, true);
         final int degree = findDegree();
         if (mantissa.length() > degree + "\u00b0".length()) {
            segment = getSegmentRange(degree + "\u00b0".length());
            normalizeZeros(segment.width, segment.height, true);
            final int prime = findPrime();
            if (prime != -1 && mantissa.length() > prime + "\u00b4".length()) {
               segment = getSegmentRange(prime + "\u00b4".length());
               normalizeZeros(segment.width, segment.height, true);
            }
         }
      } else {
         // Without angles the whole mantissa is one segment, and an empty mantissa is left empty.
         normalizeZeros(0, mantissa.length(), false);
      }
      // Afterwards a leading 0 followed by a decimal digit is removed, so "05" becomes "5", while
      // a "0." prefix is kept.
      if (mantissa.length() > 1 && mantissa.charAt(0) == '0' && mantissa.charAt(1) >= '0' && mantissa.charAt(1) <= '9') {
         mantissa.delete(0, 1);
         if (cursor > 0) {
            cursor--;
         }
      }
   }
   /**
    * Inserts ch at the cursor and advances it. Returns false without change when the buffer
    * already holds enough digits for the base, or when the cursor is right after the second mark.
    * In the exponent, insertion also requires a compact layout and a numeric exponent.
    */
   public boolean insertChar(char ch) {
      boolean result = false;
      Preconditions.check(input.getExponent() != null);
      Preconditions.check(cursor != -1);
      skipSign();
      if (isExponentMode()) {
         ButtonLayout layout = ButtonLayout.forDevice(Settings.getInstance().getDisplayMode());
         StringBuffer exponent = input.getExponent();
         if (!layout.isCompact() || hasExponentText() || NumberFormatter.getInstance().hasEnoughDigitsAlt(exponent.toString(), input.getBase(), false)) {
            return result;
         }
         // A lone "0" or "-0" is replaced rather than extended, so typing 7 into "-0" gives "-7";
         // the cursor is clamped to the shortened text.
         if (exponent.toString().equals("0") || exponent.toString().equals(String.valueOf('-') + "0")) {
            exponent.setLength(exponent.length() - 1);
            cursor = Math.min(cursor, 1000 + exponent.length());
         }
         exponent.insert(cursor - 1000, ch);
      } else {
         StringBuffer mantissa = input.getMantissa();
         if (NumberFormatter.getInstance().hasEnoughDigits(mantissa.toString(), input.getBase(), false)) {
            return result;
         }
         final int doublePrime = findDoublePrime();
         if (doublePrime != -1 && cursor == doublePrime + "\u00b4\u00b4".length()) {
            return result;
         }
         // Same replacement of a lone zero as in the exponent branch.
         if (mantissa.toString().equals("0") || mantissa.toString().equals(String.valueOf('-') + "0")) {
            mantissa.setLength(mantissa.length() - 1);
            cursor = Math.min(cursor, mantissa.length());
         }
         mantissa.insert(cursor, ch);
      }
      // Shared tail: both branches leave the cursor one past the inserted character.
      cursor++;
      markDirty();
      result = true;
      return result;
   }
   public boolean appendExponent(String text) {
      // Replaces any exponent with text, activates it and puts the cursor at 1001; refused when
      // the input reports a degree. An empty or "-" mantissa gets a 1, so "-" becomes "-1".
      boolean result = false;
      Preconditions.check(cursor != -1);
      if (!input.hasDegree()) {
         StringBuffer mantissa = input.getMantissa();
         StringBuffer exp = input.getExponent();
         exponent = true;
         input.getExponent().setLength(0);
         exp.append(text);
         if (mantissa.length() == 0 || (mantissa.length() == 1 && mantissa.charAt(0) == '-')) {
            mantissa.append("1");
         }
         cursor = 1000 + 1;
         markDirty();
         result = true;
      }
      return result;
   }
   public boolean insertDecimal() {
      // Adds a point only in the mantissa and only when the cursor's segment has none. The search
      // starts at the segment start, and a point at or beyond the segment end belongs to a later
      // segment.
      boolean result = false;
      if (!isExponentMode()) {
         skipSign();
         IntSize segment = getSegmentRange(cursor);
         StringBuffer mantissa = input.getMantissa();
         final int point = mantissa.indexOf(".", segment.width);
         if (point == -1 || point >= segment.height) { //point oddelovac patri jinemu segmentu
            final int prime = findDoublePrime();
            // No point right after the second mark, which ends the angle.
            if (prime == -1 || cursor != prime + "\u00b4\u00b4".length()) {
               // At a segment start, or just after its '-', a 0 comes first, so an empty mantissa
               // becomes "0." with the cursor at 2.
               if (cursor == segment.width || (cursor == segment.width + 1 && mantissa.charAt(segment.width) == '-')) {
                  mantissa.insert(cursor, "0");
                  cursor++;
               }
               mantissa.insert(cursor, '.');
               cursor++;
               markDirty();
               result = true;
            }
         }
      }
      return result;
   }
   /**
    * Zapne exponentovy rezim.
    * Pokud je rezim zapnuty, kurzor se presune na konec exponentu.
    */
   public boolean startExponent() {
      // When the exponent is already active, letter text is cleared and the cursor goes to the
      // exponent end. Otherwise, unless a degree exists, the exponent is switched on and the
      // mantissa text after the cursor moves into it; mantissa "1234" with the cursor at 2 becomes
      // "12" with exponent "34" and the cursor at 1000.
      boolean result = false; 
      if (getExponent()) {
         if (hasExponentText()) {
            input.getExponent().setLength(0);
            markDirty();
            result = true;
         }
         moveCursorToEnd();
      } else if (!input.hasDegree()) {
         skipSign();
         StringBuffer mantissa = input.getMantissa();
         exponent = true;
         input.getExponent().setLength(0);
         if (cursor == input.getMantissa().length()) {
            moveCursorToEnd();
         } else {
            StringBuffer exp = input.getExponent();
            exp.append(mantissa.substring(cursor));
            mantissa.delete(cursor, mantissa.length());
            // Only the first point is removed from the moved text, since the exponent takes no
            // fraction.
            int point = exp.indexOf(String.valueOf('.'));
            if (point != -1) {
               exp.delete(point, point + 1);
            }
            final int digits = NumberFormatter.getInstance().countSignificantDigits(exp.toString());
            final int limit = Settings.getInstance().getBaseMargin(input.getBase());
            // Extra digits are cut from the end; with 7 significant digits and a margin of 5, the
            // last 2 characters go.
            if (digits > limit) {
               exp.delete(exp.length() - (digits - limit), exp.length());
            }
            cursor = 1000;
         }
         // An empty or "-" mantissa gets a 1, so a mantissa still stands before the exponent.
         if (mantissa.length() == 0 || (mantissa.length() == 1 && mantissa.charAt(0) == '-')) {
            mantissa.append("1");
         }
         markDirty();
         result = true;
      }
      return result;
   }
   /**
    * Vlozi na pozici kurzoru znacku stupnu, minut nebo vterin.
    * Znacky za kurzorem se posunou na dalsi uroven.
    * Prazdny usek pred vlozenou znackou se doplni nulou.
    */
   public boolean insertAngleMark() {
      // Works only without an exponent and before a second mark exists. In addition, a minute mark
      // must be absent or be the last character, or the cursor must be at the end.
      boolean changed = false;
      Preconditions.check(input.getExponent() != null);
      Preconditions.check(cursor != -1);
      StringBuffer mantissa = input.getMantissa();
      if (!getExponent() && findDoublePrime() == -1) {
         final int primeL = "\u00b4".length();
         int prime = findPrime();
         if (prime == -1 || prime == mantissa.length() - primeL || cursor == mantissa.length()) {
            skipSign();
            final int degree = findDegree();
            final int degreeL = "\u00b0".length();
            final int doubleL = "\u00b4\u00b4".length();
            // Inserting before an existing degree mark pushes each later mark one level down.
            // "10°20" with the cursor at 1 first becomes "1°0°20", then the old degree mark at 3
            // turns into a minute mark, giving "1°0´20".
            if (cursor <= degree) {
               // vlozeni degree
               mantissa.insert(cursor, "\u00b0");
               cursor += degreeL;
               int movePrime = degree + degreeL;
               if (prime != -1) {
                  prime += degreeL;
               }
               mantissa.replace(movePrime, movePrime + degreeL, "\u00b4");
               if (prime != -1) {
                  // moveDouble is the old minute position after the one-character shift; replacing
                  // one character with two makes it the second mark.
                  int moveDouble = prime + (primeL - degreeL);
                  mantissa.replace(moveDouble, moveDouble + primeL, "\u00b4\u00b4");
               }
            } else if (prime != -1 && cursor <= prime) {
               // vlozeni minute
               mantissa.insert(cursor, "\u00b4");
               cursor += primeL;
               int moveDouble = prime + primeL;
               mantissa.replace(moveDouble, moveDouble + primeL, "\u00b4\u00b4");
            } else if (degree == -1) {
               mantissa.insert(cursor, "\u00b0");
               cursor += degreeL;
            } else if (prime == -1) {
               mantissa.insert(cursor, "\u00b4");
               cursor += primeL;
            } else {
               mantissa.insert(cursor, "\u00b4\u00b4");
               cursor += doubleL;
            }
            // A new mark with nothing before it in its segment gets a 0: "°" becomes "0°", "-°"
            // becomes "-0°" and "5°´" becomes "5°0´"; only the first matching case is fixed per
            // call.
            final int newDegree = findDegree();
            final int newDouble = findDoublePrime();
            final int newPrime = findPrime();
            if (newDegree == 1 && mantissa.charAt(0) == '-') {
               mantissa.insert(1, "0"); //-°
               cursor++;
            } else if (newDegree == 0) {
               mantissa.insert(0, "0"); //°
               cursor++;
            } else if (newPrime == newDegree + degreeL) {
               mantissa.insert(newPrime, "0"); //°'
               cursor++;
            } else if (newDouble == newPrime + primeL) {
               mantissa.insert(newDouble, "0"); //°''
               cursor++;
            }
            markDirty();
            changed = true;
         }
      }
      return changed;
   }
   public void toggleSign() {
      StringBuffer mantissa;
      int cursorSeg;
      // Acts on the exponent only when the cursor is in a numeric exponent, otherwise on the
      // mantissa.
      if (!(isExponentMode() && !hasExponentText())) {
         mantissa = input.getMantissa();
         cursorSeg = 0;
      } else {
         mantissa = input.getExponent();
         cursorSeg = 1000;
      }
      // Removing a '-' pulls the cursor back when it lay past the buffer start. Adding one
      // advances it, and an empty buffer becomes "-0".
      if (mantissa.length() > 0 && mantissa.charAt(0) == '-') {
         mantissa.delete(0, 1);
         if (cursor > cursorSeg) {
            cursor--;
         }
      } else {
         mantissa.insert(0, '-');
         cursor++;
         if (mantissa.length() == 1) {
            mantissa.insert(1, '0');
         }
      }
      markDirty();
   }
   /**
    * Odstrani ze zaporneho cisla minus, zustane kladna hodnota pri zachovani
    * kurzoru
    */
   public void removeSign() {
      // The cursor is left untouched here, unlike in toggleSign.
      StringBuffer mantissa = input.getMantissa();
      if (mantissa.length() > 0 && mantissa.charAt(0) == '-') {
         mantissa.delete(0, 1);
         markDirty();
      }
   }
   /**
    * Smaze znak nebo znacku pred kurzorem.
    */
   public boolean deleteChar() {
      // Deletes the character or mark before the cursor; at 0 nothing happens and false is
      // returned. Custom-formatted numbers are cleared completely.
      boolean result = false;
      if (cursor != 0) {
         if (hasCustomFormat()) {
            input.getMantissa().setLength(0);
            input.getExponent().setLength(0);
            cursor = 0;
            markDirty();
            result = true;
         } else {
            // At the start of letter exponent text the cursor first moves to the mantissa end, so
            // the mantissa branch below deletes the last mantissa character.
            if (cursor == 1000 && hasExponentText()) {
               cursor = input.getMantissa().length();
            }
            if (isExponentMode()) {
               // Backspace at the exponent start merges the exponent back: its digits without a
               // leading '-' are appended, the cursor sits at the join, and the result is trimmed
               // to getDigitsForBase. Mantissa "12" with exponent "-34" becomes "1234" with the
               // cursor at 2.
               if (cursor == 1000) {
                  exponent = false;
                  StringBuffer mantissa = input.getMantissa();
                  cursor = mantissa.length();
                  StringBuffer exp = input.getExponent();
                  if (exp.length() > 0 && exp.charAt(0) == '-') {
                     mantissa.append(exp.substring(1));
                  } else {
                     mantissa.append(exp.toString());
                  }
                  exp.setLength(0);
                  int digits = NumberFormatter.getInstance().countSignificantDigits(mantissa.toString());
                  final int limit = Settings.getInstance().getDigitsForBase(input.getBase());
                  if (digits > limit) {
                     mantissa.delete(mantissa.length() - (digits - limit), mantissa.length());
                  }
               } else if (hasExponentText()) {
                  input.getExponent().setLength(0);
                  exponent = false;
                  cursor = input.getMantissa().length();
               } else {
                  input.getExponent().delete((cursor - 1) - 1000, cursor - 1000);
                  cursor -= 1;
               }
            } else {
               StringBuffer mantissa = input.getMantissa();
               final int degree = findDegree();
               boolean deleted = false;
               // A cursor right after a mark deletes that mark, and the later marks move up one
               // level, mirroring insertAngleMark. Deleting the degree mark of "1°0´20" at cursor
               // 2 gives "10°20".
               if (degree != -1) {
                  final int prime = findPrime();
                  final int doublePrime = findDoublePrime();
                  final int degreeL = "\u00b0".length();
                  final int primeL = "\u00b4".length();
                  final int doubleL = "\u00b4\u00b4".length();
                  if (cursor == degree + degreeL) {
                     mantissa.delete(degree, degree + degreeL);
                     cursor -= degreeL;
                     int movePrime = prime;
                     deleted = true;
                     if (prime != -1) {
                        movePrime = movePrime - degreeL;
                        mantissa.replace(movePrime, movePrime + primeL, "\u00b0");
                        int moveDouble = doublePrime;
                        if (doublePrime != -1) {
                           moveDouble = moveDouble - degreeL;
                           moveDouble = moveDouble + primeL - degreeL;
                           mantissa.replace(moveDouble, moveDouble + doubleL, "\u00b4");
                           deleted = true;
                        }
                     }
                  } else if (prime != -1 && cursor == prime + primeL) {
                     mantissa.delete(prime, prime + primeL);
                     cursor -= primeL;
                     deleted = true;
                     if (doublePrime != -1) {
                        int moveDouble = doublePrime;
                        moveDouble = moveDouble - primeL;
                        mantissa.replace(moveDouble, moveDouble + doubleL, "\u00b4");
                        deleted = true;
                     }
                  } else if (doublePrime != -1 && cursor == doublePrime + doubleL) {
                     mantissa.delete(doublePrime, doublePrime + doubleL);
                     cursor -= doubleL;
                     deleted = true;
                  }
               }
               // When no mark was removed, the single character before the cursor is deleted.
               if (!deleted) {
                  mantissa.delete(cursor - 1, cursor);
                  cursor -= 1;
               }
            }
            // Zero repair follows every deletion, so an angle segment left empty gets its 0 back.
            normalizeDigits();
            markDirty();
            result = true;
         }
      }
      return result;
   }
   /**
    * Vytvori kopii bufferu s textem pred kurzorem.
    * Znamenko minus tesne pred kurzorem se vynecha.
    * 
    * @return DisplayBuffer - buffer s textem před kurzorem
    */
   public EditableNumber getTextBeforeCursor() {
      // Builds a new number in the same base from the text left of the cursor; in the exponent it
      // takes the whole mantissa plus the exponent prefix. For "-" with the cursor at 1 the result
      // is empty.
      EditableNumber output = new EditableNumber();
      output.setBase(input.getBase());
      if (cursor == 0) {
         return output;
      } else if (cursor < 1000) {
         String temp = input.getMantissa().substring(0, cursor);
         if (temp.charAt(temp.length() - 1) == '-') {
            temp = temp.substring(0, temp.length() - 1);
         }
         output.getMantissa().append(temp);
      } else {
         output.getMantissa().append(input.getMantissa());
         output.getExponent().append(input.getExponent().substring(0, cursor - 1000));
      }
      return output;
   }
   /**
    * Counterpart of getTextBeforeCursor. Returns an empty number at the limit, and in the exponent
    * the exponent tail becomes the new mantissa. In the mantissa, the tail plus the whole exponent
    * are copied.
    */
   public EditableNumber getTextAfterCursor() {
      EditableNumber output = new EditableNumber();
      output.setBase(input.getBase());
      if (cursor == getCursorLimit()) {
         return output;
      } else if (cursor >= 1000) {
         output.getMantissa().append(input.getExponent().substring(cursor - 1000));
      } else {
         String txt = input.getMantissa().substring(cursor);
         if (txt.length() == 0) {
         }
         output.getMantissa().append(txt);
         txt = input.getExponent().toString();
         output.getExponent().append(txt);
         StringBuffer mantissa = output.getMantissa();
         final int degree = findDegree();
         final int prime = findPrime();
         final int doublePrime = findDoublePrime();
         // Past the degree mark, the marks left in the tail move up one level; for "10°20´30´´"
         // after cursor 3 the tail "20´30´´" becomes "20°30´".
         if (degree != -1 && degree < cursor) {
            if (prime != -1) {
               if (prime >= cursor) {
                  int move = prime - cursor;
                  mantissa.replace(move, move + "\u00b4".length(), "\u00b0");
                  if (doublePrime != -1) {
                     move = (doublePrime - cursor) - "\u00b4".length() + "\u00b0".length();
                     mantissa.replace(move, move + "\u00b4\u00b4".length(), "\u00b4");
                  }
               } else if (doublePrime != -1 && doublePrime >= cursor) {
                  int move = doublePrime - cursor;
                  mantissa.replace(move, move + "\u00b4\u00b4".length(), "\u00b0");
               }
            }
         }
      }
      return output;
   }
   /**
    * Replays a buffer through the normal editing methods at the cursor, so digit limits, zero
    * repair and mark shifting all apply. The base is widened when the buffer's base is larger, and
    * letter exponent text being edited is discarded first. With restoreCursor, the cursor returns
    * to where it was before the replay.
    */
   public void appendState(EditableNumber buffer, boolean restoreCursor) {
      Preconditions.check(cursor != -1);
      if (buffer.getBase().getBase() > input.getBase().getBase()) {
         input.setBase(buffer.getBase());
      }
      if (hasExponentText() && isExponentMode()) {
         exponent = false;
         input.getExponent().setLength(0);
         cursor = input.getMantissa().length();
         markDirty();
      }
      int curCopy = cursor;
      StringBuffer mantissa = buffer.getMantissa();
      for (int i = 0; i < mantissa.length(); i++) {
         char ch = mantissa.charAt(i);
         if (ch == '.') {
            insertDecimal();
         } else if (ch == '-') {
            // A '-' toggles the sign only while the mantissa is still empty; later minus
            // characters are skipped.
            if (input.getMantissa().length() == 0) {
               toggleSign();
            }
         } else if (ch == "\u00b0".charAt(0) || ch == "\u00b4".charAt(0) || ch == "\u00b4\u00b4".charAt(0)) {
            insertAngleMark();
            // The second mark arrives as two characters equal to the minute mark, so the second
            // one is skipped and a single mark is inserted; insertAngleMark picks its level from
            // the cursor position.
            if (i < mantissa.length() - 1 && mantissa.charAt(i + 1) == "\u00b4\u00b4".charAt(1)) {
               i++; // preskocit druhy znak
            }
         } else {
            insertChar(ch);
         }
      }
      StringBuffer exp = buffer.getExponent();
      // startExponent switches the exponent on before its characters are replayed.
      if (exp.length() > 0 && !getExponent()) {
         startExponent();
      }
      for (int i = 0; i < exp.length(); i++) {
         char ch = exp.charAt(i);
         if (ch == '-') {
            if (input.getExponent().length() == 0) {
               toggleSign();
            }
         } else {
            insertChar(ch);
         }
      }
      if (restoreCursor) {
         cursor = curCopy;
      }
   }
  

   // --- serializace
   @Override
   public void writeState(ObjectOutputStream out) throws IOException {
      // Writes the input, then the flag, then the parent state; readState reads in the same order,
      // so both must change together.
      EditableNumber.writeNullable(input, out);
      out.writeBoolean(exponent);
      super.writeState(out);
   }
   @Override
   public void readState(ObjectInputStream in, Version version) throws IOException, ClassNotFoundException {
      // Copies the read values into the existing input object rather than replacing the reference.
      input.copyFrom(EditableNumber.readNullable(in, version));
      exponent = in.readBoolean();
      super.readState(in, version);
   }
   // --- reporty a debugging
   @Override
   public boolean equals(Object obj) {
      boolean result = false;
      if (this == obj) {
         result = true;
      } else if (obj == null) {
         result = false;
      } else if (getClass() != obj.getClass()) {
         result = false;
      } else {
         NumberNode oth = (NumberNode) obj;
         // Only the exponent flag and the input take part in the comparison; the cursor and the
         // parent state do not.
         if (exponent != oth.exponent) {
            result = false;
         } else if (input == null) {
            if (oth.input != null) {
               result = false;
            } else {
               result = true;
            }
         } else if (!input.equals(oth.input)) {
            result = false;
         } else {
            result = true;
         }
      }
      return result;
   }
   @Override
   public String toString() {
      // Prints only as many fields as needed: the mantissa, then the exponent (or "+" when active
      // but empty), the mantissa point, and the base name when not DEC. Decimal "12" with exponent
      // "3" prints as "(12,3)", while a non-decimal number without exponent or point prints
      // "(mantissa,,,BASE)".
      String result = getCursorSuffix() + NodeFactory.NUMBER_NAME + "(";
      int params = 1;
      if (exponent == true) {
         params = 2;
      }
      if (input.getMantissaPoint() != -1) {
         params = 3;
      }
      if (input.getBase() != Radix.DEC) {
         params = 4;
      }
      result += input.getMantissa();
      for (int i = 2; i <= params; i++) {
         result += ",";
         if (i == 2) {
            if (input.getExponent().length() > 0) {
               result += input.getExponent();
            } else if (exponent == true) {
               result += "+";
            }
         } else if (i == 3) {
            if (input.getMantissaPoint() != -1) {
               result += input.getMantissaPoint();
            }
         } else if (i == 4) {
            if (input.getBase() != Radix.DEC) {
               result += input.getBase().name();
            }
         }
      }
      result += ")";
      return result;
   }
}
