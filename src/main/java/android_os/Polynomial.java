/*
 * Represents a value either as one BigDecimal constant or as a list of terms. Each term is a
 * coefficient, optionally times a variable operator and a square root, and optionally over a
 * divisor. The numeric flag selects which representation is live, and setNumeric discards the
 * other one on a switch. A term counts as negative when its radicand is negative, so positivePart
 * and negativePart split the terms by that test. writeTo and readFrom define a flag-prefixed
 * stream format.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Polynomial implements Serializable {
	
	public boolean numeric;			// true if the equation consists only of a
									// constant, false otherwise
	
	private BigDecimal constant;	// can be null
	/**
	 * Null while numeric; a fresh list whenever the polynomial switches to non-numeric.
	 */
	private List<Term> terms;
	
	public Polynomial(boolean numeric) {
		this.numeric = numeric;
		if (!numeric)
			terms = new ArrayList<Term>();
	}
	
	public Polynomial(BigDecimal value) {
		this.numeric = true;
		this.constant = value;
	}
	
	/** Constructs a complex number: coeff + radicand * sqrt(-1)
	 */
	public Polynomial(BigDecimal coeff, BigDecimal radicand) {
		this.numeric = false;
		this.terms = new ArrayList<Polynomial.Term>();
		// Zero parts are omitted, so (3, 0) gives one plain term and (0, 0) gives an empty term
		// list.
		if (coeff.signum() != 0) {
			Term c = new Term(coeff);
			terms.add(c);
		}
		if (radicand.signum() != 0) {
			Term r = new Term(radicand);
			r.setUnitRadicand();
			terms.add(r);
		}
	}
	
	public Polynomial(Operator symbol) {
		this.numeric = false;
		this.terms = new ArrayList<Polynomial.Term>();
		Term t = new Term();
		t.coefficient = BigDecimal.ONE;
		t.variable = symbol;
		terms.add(t);
	}
	
	public Polynomial(Term... terms) {
		this.numeric = false;
		this.terms = new ArrayList<Polynomial.Term>();
		for (Term t : terms)
			this.terms.add(t);
	}
	
	/**
	 * Starts numeric so that the setNumeric call inside copyFrom either keeps that state or
	 * creates the term list.
	 */
	public Polynomial(Polynomial node) {
		this.numeric = true;
		copyFrom(node);
	}
	
	public boolean isNumeric() {
		return numeric;
	}
	
	public void setNumeric(boolean numeric) {
		if (numeric == this.numeric)
			return;
		this.numeric = numeric;
		if (numeric == true) {
			this.terms = null;
		} else {
			this.constant = null;
			this.terms = new ArrayList<Polynomial.Term>();
		}
	}
	
	public List<Term> getTerms() {
		return this.terms;
	}
	
	public void addTerm(Term term) {
		terms.add(term);
	}
	
	/** Returns the constant value of a numeric polynomial
	 */
	public BigDecimal getConstant() {
		return this.constant;
	}
	
	public void setConstant(BigDecimal value) {
		this.constant = value;
	}
	
	public boolean isZeroConstant() {
		// A numeric polynomial must have a non-null constant here; a non-numeric one returns false
		// without reading it.
		return this.numeric && constant.compareTo(BigDecimal.ZERO) == 0;
	}
	
	/**
	 * Numeric polynomials count as plain. Otherwise every term must have no variable, no radicand,
	 * and a divisor that is absent or equal to one.
	 */
	public boolean allPlain() {
		if (!numeric)
			for (Term trm : terms)
				if (!trm.isPlain())
					return false;
		return true;
	}
	
	public boolean allConstantTerms() {
		if (!this.numeric)
			for (Term t : this.terms)
				if (!t.isConstantTerm())
					return false;
		
		return true;
	}
	
	// true if at least one term is negative
	public boolean allNegativeTerms() {
		if (!this.isNumeric())
			for (Term t : getTerms())
				if (t.isNegative())
					return true;
		
		return false;
	}
	
	/**
	 * Accepts at most one non-negative term, which must be a bare coefficient. It also accepts at
	 * most one negative term, whose radicand must equal CalcEngine.MINUS_ONE, with no variable or
	 * divisor. For example, [3, 4] fails on its second positive term.
	 */
	public boolean isNormalized() {
		if (!isNumeric()) {
			boolean negFound = false;
			boolean posFound = false;
			for (Term t : getTerms()) {
				if (t.isNegative()) {
					if (t.radicand != null && t.radicand.compareTo(CalcEngine.MINUS_ONE) != 0
							|| t.variable != Operator.EMPTY
							|| t.divisor != null
							|| negFound)
						return false;
					negFound = true;
				} else {
					if (t.radicand != null
							|| t.variable != Operator.EMPTY
							|| t.divisor != null
							|| posFound)
						return false;
					posFound = true;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * A numeric polynomial counts as one positive term, even if its constant is zero or negative.
	 */
	public int countPositiveTerms() {
		if (isNumeric())
			return 1;
		
		int count = 0;
		for (Term term : getTerms())
			count = !term.isNegative() ? count + 1 : count;
		
		return count;
	}
	
	public int countNegativeTerms() {
		if (isNumeric())
			return 0;
		
		int count = 0;
		for (Term term : getTerms())
			count = term.isNegative() ? count + 1 : count;
		
		return count;
	}
	
	/**
	 * Returns this, not a copy, when numeric. Otherwise it copies the non-negative terms. No such
	 * terms gives the constant 0, and a single plain term collapses to a numeric polynomial of its
	 * coefficient, so terms [3, 5/1] give [3, 5] while [3] gives the constant 3.
	 */
	public Polynomial positivePart() {
		if (isNumeric())
			return this;
		
		Polynomial tree = new Polynomial(false);
		for (Term term : getTerms())
			if (!term.isNegative())
				tree.addTerm(new Term(term));
		
		if (tree.getTerms().size() == 0)
			return new Polynomial(BigDecimal.ZERO);
		else if (tree.getTerms().size() == 1 && tree.getTerms().get(0).isPlain())
			return new Polynomial(tree.getTerms().get(0).coefficient);
		
		return tree;
	}
	
	/**
	 * With absolute set, copied terms get the absolute value of their radicand, so 2*sqrt(-2)
	 * becomes 2*sqrt(2); the coefficient is left as it is. Unlike positivePart, a single term is
	 * never collapsed to a constant.
	 */
	public Polynomial negativePart(boolean absolute) {
		if (isNumeric())
			return this;
		
		Polynomial tree = new Polynomial(false);
		for (Term term : getTerms())
			if (term.isNegative()) {
				Term t = new Term(term);
				if (absolute && t.radicand != null && t.radicand.signum() == -1)
					t.radicand = t.radicand.abs();
				tree.addTerm(t);
			}
		
		if (tree.getTerms().size() == 0)
			return new Polynomial(BigDecimal.ZERO);
		
		return tree;
	}
	
	/**
	 * allTerms chooses which terms are checked: true checks only negative terms, false only
	 * non-negative ones. Every checked term needs a divisor, all divisors must compare equal, and
	 * at least one term must be checked. With false, [1/3, 2/3] gives true and [1/3, 2/5] gives
	 * false.
	 */
	public boolean hasUniformDenominator(boolean allTerms) {
		if (isNumeric() || getTerms().size() == 0)
			return false;
		
		BigDecimal divisor = null;
		int divCount = 0;
		for (Term term : getTerms()) {
			if (allTerms != term.isNegative())
				continue;
			if (term.divisor == null || divisor != null && term.divisor.compareTo(divisor) != 0)
				return false;
			
			divisor = term.divisor;
			++divCount;
		}
		
		return divCount > 0;
	}
	
	/**
	 * When numeric, the result is true for a constant that CalcEngine does not treat as an integer
	 * and whose absolute value exceeds one, so 2.5 passes and 0.5 fails. Otherwise exactly one
	 * term is expected, with no radicand or variable, a divisor, and a nonzero coefficient
	 * strictly greater in absolute value than that divisor: 7/3 passes, while 3/3 and 2/3 fail.
	 */
	public boolean isSimpleFraction() {
		if (numeric)
			return !CalcEngine.getInstance().isInteger(constant) && constant.abs().compareTo(BigDecimal.ONE) == 1;
		if (terms.size() > 1)
			return false;
		Term term = terms.get(0);
		return term.radicand == null &&
				term.variable == Operator.EMPTY &&
				term.divisor != null &&
				term.coefficient.abs().compareTo(term.divisor) >= 1 &&
				term.coefficient.signum() != 0;
	}
	
	// true if at least one term has a variable
	public boolean allHaveVariable() {
		if (!numeric)
			for (Term term : terms)
				if (term.variable != Operator.EMPTY)
					return true;
		return false;
	}
	
	/**
	 * Layout: the numeric flag, then either the constant through writeObject, or the term count.
	 * The term count is followed, for each term, by a flagged coefficient, the variable name, a
	 * flagged radicand and a flagged divisor.
	 */
	public void writeTo(ObjectOutputStream stream) throws IOException {
		stream.writeBoolean(numeric);
		if (numeric) {
			stream.writeObject(constant);
		} else {
			stream.writeInt(terms.size());
			for (Term term : terms) {
				stream.writeBoolean(term.coefficient != null);
				if (term.coefficient != null)
					stream.writeObject(term.coefficient);
				stream.writeUTF(term.variable.name());
				stream.writeBoolean(term.radicand != null);
				if (term.radicand != null)
					stream.writeObject(term.radicand);
				stream.writeBoolean(term.divisor != null);
				if (term.divisor != null)
					stream.writeObject(term.divisor);
			}
		}
	}
	
	public void readFrom(ObjectInputStream stream, Version version) throws IOException, ClassNotFoundException {
		boolean numeric = stream.readBoolean();
		// On an already non-numeric object setNumeric keeps the current list, so read terms are
		// appended to any existing ones; readNullable always reads into a new, empty polynomial.
		setNumeric(numeric);
		if (numeric) {
			constant = (BigDecimal) stream.readObject();
		} else {
			Term term;
			int termCount = stream.readInt();
			for (int i = 0; i < termCount; ++i) {
				term = new Term();
				// An absent coefficient reads back as zero, the default of new Term(), rather than
				// as null.
				if (stream.readBoolean())
					term.coefficient = (BigDecimal) stream.readObject();
				term.variable = Operator.valueOf(stream.readUTF());
				if (stream.readBoolean())
					term.radicand = (BigDecimal) stream.readObject();
				if (stream.readBoolean())
					term.divisor = (BigDecimal) stream.readObject();
				terms.add(term);
			}
		}
	}
	
	/**
	 * Writes a presence flag first, so null round-trips through readNullable.
	 */
	public static void writeNullable(Polynomial node, ObjectOutputStream stream) throws IOException {
		stream.writeBoolean(node != null);
		if (node != null)
			node.writeTo(stream);
	}
	
	public static Polynomial readNullable(ObjectInputStream stream, Version version) throws IOException, ClassNotFoundException {
		if (stream.readBoolean()) {
			Polynomial node = new Polynomial(false);
			node.readFrom(stream, version);
			return node;
		}
		
		return null;
	}
	
	/**
	 * The Term objects are new but share their BigDecimal fields with the source. When this
	 * polynomial is already non-numeric, the copies are appended to its existing terms.
	 */
	public void copyFrom(Polynomial node) {
		setNumeric(node.isNumeric());
		if (isNumeric())
			constant = node.getConstant();
		else
			for (Term term : node.getTerms())
				addTerm(new Term(term));
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Polynomial other = (Polynomial) obj;
		// BigDecimal.equals also compares scale, so constants 2.0 and 2.00 make two polynomials
		// unequal; term lists must also match in order.
		if (terms == null) {
			if (other.terms != null) {
				return false;
			}
		} else if (!terms.equals(other.terms)) {
			return false;
		}
		if (numeric != other.numeric) {
			return false;
		}
		if (constant == null) {
			if (other.constant != null) {
				return false;
			}
		} else if (!constant.equals(other.constant)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Terms are joined with " + " whatever their sign, so terms 3 and 2/5 print as "3 + 2 /
		// 5".
		String s = "";
		
		if (isNumeric()) {
			s += constant.toString();
		} else {
			boolean first = true;
			for (Term term : getTerms()) {
				if (!first)
					s += " + ";
				else
					first = false;
				s += term.toString();
			}
		}
		
		return s;
	}
	
	/**************************************************************************
	 * 
	 *                               Term class
	 * 
	 **************************************************************************/	
	public static class Term implements Serializable {
		public BigDecimal coefficient;
		public Operator variable;
		public BigDecimal radicand;
		public BigDecimal divisor;
		
		public Term() {
			this.coefficient = BigDecimal.ZERO;
			this.variable = Operator.EMPTY;
		}
		
		public Term(BigDecimal coefficient) {
			this.coefficient = coefficient;
			this.variable = Operator.EMPTY;
		}
		
		public Term(BigDecimal coefficient, Operator variable, BigDecimal radicand, 
				BigDecimal divisor) {
			this.coefficient = coefficient;
			this.variable = variable;
			this.radicand = radicand;
			this.divisor = divisor;
		}
		
		public Term(Term term) {
			this.coefficient = term.coefficient;
			this.variable = term.variable;
			this.radicand = term.radicand;
			this.divisor = term.divisor;
		}
		
		/**
		 * True for a bare coefficient; a divisor of exactly one, compared by value, still counts
		 * as plain.
		 */
		public boolean isPlain() {
			return isConstantTerm() && (divisor == null || divisor.compareTo(BigDecimal.ONE) == 0);
		}
		
		public boolean isConstantTerm() {
			return variable == Operator.EMPTY && radicand == null;
		}
		
		/**
		 * Only a negative radicand makes a term negative; the sign of the coefficient is ignored.
		 */
		public boolean isNegative() {
			return radicand != null && radicand.signum() == -1;
		}
		
		public void setUnitRadicand() {
			radicand = CalcEngine.MINUS_ONE;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Term other = (Term) obj;
			if (variable != other.variable) {
				return false;
			}
			if (divisor == null) {
				if (other.divisor != null) {
					return false;
				}
			} else if (!divisor.equals(other.divisor)) {
				return false;
			}
			if (coefficient == null) {
				if (other.coefficient != null) {
					return false;
				}
			} else if (!coefficient.equals(other.coefficient)) {
				return false;
			}
			if (radicand == null) {
				if (other.radicand != null) {
					return false;
				}
			} else if (!radicand.equals(other.radicand)) {
				return false;
			}
			return true;
		}
		
		@Override
		public String toString() {
			String s = coefficient.toString();
			if (variable != Operator.EMPTY)
				s += " * " + variable.name();
			if (radicand != null)
				s += " * sqrt(" + radicand.toString() + ")";
			if (divisor != null)
				s += " / " + divisor.toString();
			
			return s;
		}
	}
}
