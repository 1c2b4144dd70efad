package fr.inria.oak.conjunctivequery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A conjunctive triple query atom over the triple relation.
 *
 */
public class TriplePattern {
	/**
	 * The triple query id count.
	 */
	private static int total_patterns = 0;

	/**
	 * The name of the triple query.
	 */
	public final String name;
	
	/**
	 * The subject of the triple query.
	 */
	public final Term subject;

	/**
	 * The property of the triple query.
	 */
	public final Term property;

	/**
	 * The object of the triple query.
	 */
	public final Term object;

	/**
	 * Constructor.
	 * 
	 * @param subject		The subject of the triple query.
	 * @param property		The property of the triple query.
	 * @param object		The object of the triple query.
	 */
	public TriplePattern(Term subject, Term property, Term object) {
		this.subject = subject;
		this.property = property;
		this.object = object;

		// Automatic names count every pattern ever created, e.g. t0, t1, t2; the counter is shared
		// and not synchronized.
		this.name = new StringBuilder("t").append(TriplePattern.total_patterns).toString();

		TriplePattern.total_patterns++;
	}
	
	/**
	 * Constructor with query name
	 * 
	 * @param subject		The subject of the triple query.
	 * @param property		The property of the triple query.
	 * @param object		The object of the triple query.
	 * @param name			The name of the triple query.
	 */
	public TriplePattern(Term subject, Term property, Term object, String name) {
		this.subject = subject;
		this.property = property;
		this.object = object;

		this.name = name;

		// Named patterns also advance the counter, so later automatic names skip those numbers.
		TriplePattern.total_patterns++;
	}

	/**
	 * Returns the variables of the triple query parts.
	 * 
	 * @return Collection<Variable>
	 */
	public Collection<Variable> getVariables() {
		List<Variable> result = new ArrayList<Variable>();
		// Result follows subject, property, object order; a variable used twice appears twice.
		if (this.subject instanceof Variable) {
			result.add((Variable) this.subject);
		}
		if (this.property instanceof Variable) {
			result.add((Variable) this.property);
		}
		if (this.object instanceof Variable) {
			result.add((Variable) this.object);
		}
		return result;
	}

	/**
	 * Returns the terms of the triple query parts.
	 * 
	 * @return Collection<Term>
	 */
	public Collection<Term> getTerms() {
		List<Term> result = new ArrayList<Term>();
		result.add(this.subject);
		result.add(this.property);
		result.add(this.object);
		return result;
	}

	/**
	 * Returns the corresponding term (query part)
	 * for a triple term position. 
	 * 
	 * @param position
	 * 
	 * @return Term
	 */
	public Term getTerm(TripleTermEnum position) {
		switch (position) {
			case SUBJECT:
				return this.subject;
			case PROPERTY:
				return this.property;
			case OBJECT:
				return this.object;
		}
		// Reached only for a null-free position outside the three cases; a null position throws in
		// the switch.
		return null;
	}
	
	/**
	 * Returns the triple term enum that corresponds to
	 * the position of the term within the query.
	 * 
	 * @param t	The term.
	 * 
	 * @return TripleTermEnum
	 */
	public TripleTermEnum getPosition(Term t) {
		// The first match wins, so a term at several positions reports the earliest; a null
		// subject throws.
		if (this.subject.equals(t)) {
			return TripleTermEnum.SUBJECT;
		}
		if (this.property.equals(t)) {
			return TripleTermEnum.PROPERTY;
		}
		if (this.object.equals(t)) {
			return TripleTermEnum.OBJECT;
		}
		return null;
	}

	/**
	 * Returns a string representation for a triple query atom.
	 * 
	 * @return String
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(name).append("(").append(this.subject);
		result.append(',').append(this.property);
		result.append(',').append(this.object).append(')');
		return result.toString();
	}
	
	/**
	 * Computes a hashcode of a triple pattern.
	 * 
	 * @return int
	 */
	@Override
	public int hashCode() {
		// Weights 1, 2 and 4 make swapping terms between positions usually change the hash; the
		// name is ignored, matching equals.
		return 138 +
				1 * this.subject.hashCode() +
				2 * this.property.hashCode() +
				4 * this.object.hashCode();
	}
	
	/**
	 * Checks for equality between two triple patterns.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean equals(Object o) {
		// Equality ignores the pattern name, so patterns created separately with equal terms are
		// equal.
		if(	   (o instanceof TriplePattern)
			&& (this.subject.equals(((TriplePattern)o).subject))
			&& (this.property.equals(((TriplePattern)o).property))
			&& (this.object.equals(((TriplePattern)o).object))) {
			return true;
		}
		return false;
	}


	/**
	 * Demo entry point: prints three patterns and position lookups, where a Literal named "$x"
	 * finds nothing.
	 */
	public static void main(String[] args) {
		TriplePattern t1 = new TriplePattern(new Variable("$x"),
				new Constant.Literal("test1"), new Constant.Literal("test2"));
		System.out.println(t1);
		
		TriplePattern t2 = new TriplePattern(new Variable("$y"),
				new Constant.Literal("test3"), new Constant.Literal("test4"));
		System.out.println(t2);
		
		TriplePattern t3 = new TriplePattern(new Variable("$y"),
				new Constant.Literal("test3"), new Constant.Literal("test4"));
		System.out.println(t3);

		System.out.println(t1.getPosition(new Variable("$x")));
		System.out.println(t1.getPosition(new Constant.Literal("$x")));
		System.out.println(t1.getPosition(new Constant.Literal("test2")));
	}
}
