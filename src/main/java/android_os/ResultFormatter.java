package android_os;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for formatting expressions into "<expr:radix,text>" strings,
 * shortened to a maximum width if needed.
 */
public class ResultFormatter {
	
	/**
	 * Arguments are located by searching for this function-name prefix.
	 */
	private static final String functionPrefix = NodeFactory.NUMBER_NAME + "(";
	
	/**
	 * Find the end of a sub-expression in a formatted string
	 * @param formatted The formatted string
	 * @param start The start position of the sub-expression
	 * @return the position of the end of the sub-expression
	 */
	private static int findArgEnd(String formatted, int start) {
		// Find the end of the argument in a formatted expression 
		int commaIndex = formatted.indexOf(',', start);
		int parenIndex = formatted.indexOf(')', start);
		// An argument ends at whichever comes first, a comma or a closing parenthesis.
		int end = commaIndex != -1 ? Math.min(commaIndex, parenIndex) : parenIndex;
		return end;
	}
	
	/**
	 * Determine the sequence of argument boundaries
	 * @param formatted A formatted expression
	 * @return A list of start-end positions 
	 */
	private static List<Integer> findArgRanges(String formatted) {
		// Get a list of the arguments to all functions in the formatted expression
		List<Integer> result = new ArrayList<Integer>();
		// The ranges are a flat list of start/end pairs, one pair per function argument. The start
		// is just after "(".
		int start = formatted.indexOf(functionPrefix);
		while (start != -1) {
			start += functionPrefix.length();
			result.add(start);
			int end = findArgEnd(formatted, start);
			result.add(end);
			start = formatted.indexOf(functionPrefix, end);
		}
		return result;
	}
	
	/**
	 * Find the longest sub-expression length given the function location data
	 * @param argRanges The function location data
	 * @return The maximum sub-expression length
	 */
	private static int maxRangeLength(List<Integer> argRanges) {
		// Find the maximum length cut indication
		int result = 0;
		for (int i = 0; i < argRanges.size(); i += 2) {
			result = Math.max(result, argRanges.get(i + 1) - argRanges.get(i));
		}
		return result;
	}
	
	/**
	 * Shorten a sub-expression by replacing one character by an ellipsis character.
	 * The remaining string is adjusted for the new size and the function location
	 * data is also adjusted.
	 * @param formatted The formatted expression
	 * @param ranges The location data
	 * @param index The index in the location data of the argument
	 * @return The shortened expression
	 */
	private static String ellipsize(String formatted, List<Integer> ranges, int index) {
		int start = ranges.get(index);
		int end = ranges.get(index + 1);
		// Arguments shorter than 3 characters are left alone.
		if (end - start >= 3) {
			// The first cut swaps the last character for an ellipsis, so the length stays the
			// same. Later cuts drop the character before the existing ellipsis. "abcd)" becomes
			// "abc…)" and then "ab…)". The range end is moved onto the ellipsis each time.
			boolean replace = formatted.charAt(end) != '\u2026';
			String firstPart = formatted.substring(0, end - 1);
			String ellipsis = replace ? "\u2026" : "";
			String lastPart = formatted.substring(end);
			formatted = firstPart + ellipsis + lastPart;
			end--;
			ranges.set(index + 1, end);
			
			// Adjust the position of all subsequent arguments
			int adjust = (replace ? "\u2026".length() : 0) - 1;
			for (int i = index + 2; i < ranges.size(); i++) {
				ranges.set(i, ranges.get(i) + adjust);
			}
		}
		return formatted;
	}
	
	/**
	 * Shorten a string of formatted expressions by the specified amount
	 * @param formatted The formatted expression(s)
	 * @param overage The number of characters that need to be removed
	 * @return The shortened string
	 */
	private static String shortenArgs(String formatted, int overage) {
		// Take characters out of the longest arguments to the functions
		// to reduce the width.
		List<Integer> ranges = findArgRanges(formatted);
		int max = maxRangeLength(ranges);
		// Each pass trims every argument that is still at least max long, then lowers max, so the
		// longest arguments shrink evenly. overage drops on every match, even when an argument is
		// too short to cut, so the loop ends.
		while (overage > 0 && !ranges.isEmpty()) {
			for (int i = 0; i < ranges.size(); i += 2) {
				if (ranges.get(i + 1) - ranges.get(i) >= max) {
					formatted = ellipsize(formatted, ranges, i);
					overage--;
				}
				if (overage == 0) {
					break;
				}
			}
			max--;
		}
		return formatted;
	}

	/**
	 * Format the specified polynomial into a string which formats the expression
	 * per the specified input/output mode.  The result generally includes 
	 * symbols for the tags which represent a particular notation.
	 * @param varPoly The expression to be formatted
	 * @param complex The pair for a polar number, or null
	 * @param mode The input/output mode
	 * @param format The display format
	 * @param maxWidth The maximum width in pixels, or -1 if unrestricted 
	 * @return The formatted string
	 */
	public static String format(Polynomial varPoly, PolarPair complex, 
			InputMode2 mode, DisplayFormat format, int maxWidth) {
		boolean mixedNumber = mode == InputMode2.MIXED_NUMBER;
		// Mixed-number form needs a non-numeric value made only of constant terms. Otherwise
		// nothing is shown.
		if (mixedNumber && 
				(varPoly.isNumeric() || 
				  !varPoly.allConstantTerms())) {
			return "";
		}
		
		// Handle other invalid cases
		boolean invalid = (mode == InputMode2.EXPRESSION && 
			(varPoly.isNumeric() || 
			  varPoly.isNormalized()));
		if (invalid) {
			return "";
		}

		// Get the values we need for formatting
		if (mode == InputMode2.DECIMAL || mode == InputMode2.DMS) {
			// Decimal and DMS output work on the normalized polynomial.
			varPoly = CalcEngine2.getInstance().normalize(varPoly);
		}
		Calculator calculator = Calculator.getInstance();
		NumberFormatter numberFormatter = NumberFormatter.getInstance();
		CalcValue result = new CalcValue(CalcValue.Kind.NUMBER);
		Radix radix = calculator.currentBase();
		AngleUnit angleUnit = calculator.getState().getAngleMode();

		// Create the math component representation
		if (mode == InputMode2.POLAR && complex != null) {
			numberFormatter.parseComplexPair(complex, result, format);
		} else {
			numberFormatter.formatValue(varPoly, result, radix, mode, format, 
					angleUnit, true);
		}
		// The node text is wrapped with the radix so the markup can be parsed back later.
		String nodeText = ExpressionBuilder.buildAnyNode(result).toString();
		
		// Convert the expression to a potentially long string 
		String expression = "<expr:" + radix.name() + "," + nodeText + ">";
		
		// Shorten the expression if needed
		if (maxWidth != -1) {
            // Get the estimated size
            TextLayout layout = DialogHelper.createText(expression);
            layout.measure();
            float width = layout.getContentWidth();
            
            // Take characters out of the function arguments until the
            // expression fits in the maximum width.  Convert the excess
            // width to a number of characters.
            if (width > maxWidth) {
            	float charWidth = layout.getPaint().measureText("0");
            	// The excess width is converted to whole characters at the width of "0". For
            	// example, 130 px against a 100 px limit with 8 px digits gives 3 characters.
            	int overage = (int) ((width - maxWidth) / charWidth);
            	expression = shortenArgs(expression, overage);
            }
		}
		return expression;
	}
}
