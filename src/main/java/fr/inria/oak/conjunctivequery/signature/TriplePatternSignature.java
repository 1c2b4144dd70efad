/*
 * Summarizes one triple pattern as an array of ints, used to sort patterns into a canonical order.
 * Slot 0 holds the hash of the pattern's constants. The slots after it count joins per pair of
 * term kinds, raised by incrementJoinCounter. compareTo compares the arrays slot by slot, and
 * hashCode hashes the printed array.
 */
package fr.inria.oak.conjunctivequery.signature;

import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.TripleTermEnum;

public class TriplePatternSignature implements Comparable<TriplePatternSignature>
{
	/**
	 * The delimiter keeps the term kind visible, so a constant that is only in the object gives
	 * ",,value" and not "value".
	 */
	public static final String HASHCODE_DELIM = ",";
	public static final int CONSTANTS_HC = 0;
	public static final int JOINS_OFFSET = 1;

	/**
	 * Index of the pattern in the query's pattern list, used by canonize to remap term positions.
	 */
	private int originalPosition;
	private int[] values;

	public TriplePatternSignature(TriplePattern pattern, int originalPosition)
	{
		this.values = new int[11];
		this.originalPosition = originalPosition;
		setConstantsHashCode(pattern);
	}

	public Integer getOriginalPosition()
	{
		return this.originalPosition;
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");

		for (int i=0; i<this.values.length; i++)
		{
			buffer.append(this.values[i]);

			if (i != this.values.length - 1)
				buffer.append(", ");
		}

		buffer.append("]");

		return buffer.toString();
	}

	@Override
	public int hashCode()
	{
		return this.toString().hashCode();
	}

	@Override
	public int compareTo(TriplePatternSignature o)
	{
		int result = 0;

		// Lexicographic comparison; the first differing slot decides the result, and equal arrays
		// give 0.
		for (int i=0; i<this.values.length && result == 0; i++)
		{
			if (this.values[i] < o.values[i]) result = -1;
			else if (this.values[i] > o.values[i]) result = 1;
		}

		return result;
	}

	public void incrementJoinCounter(TripleTermEnum t1, TripleTermEnum t2)
	{
		this.values[getPositionFromTypes(t1, t2)]++;
	}

	private void setConstantsHashCode(TriplePattern pattern)
	{
		StringBuffer buffer = new StringBuffer();

		if (pattern.subject.isConstant()) buffer.append(((Constant) pattern.subject).value);
		buffer.append(HASHCODE_DELIM);

		if (pattern.property.isConstant()) buffer.append(((Constant) pattern.property).value);
		buffer.append(HASHCODE_DELIM);

		if (pattern.object.isConstant()) buffer.append(((Constant) pattern.object).value);

		this.values[CONSTANTS_HC] = buffer.toString().hashCode();
	}

	private int getPositionFromTypes(TripleTermEnum t1, TripleTermEnum t2)
	{
		int intType1 = TripleTermEnum.getIntValue(t1);
		int intType2 =  TripleTermEnum.getIntValue(t2);

		// Offsetting by JOINS_OFFSET keeps join counters out of slot 0; for example, int values 0
		// and 2 give slot 0*3+2+1 = 3.
		return intType1 * 3 + intType2 + JOINS_OFFSET;
	}
}
