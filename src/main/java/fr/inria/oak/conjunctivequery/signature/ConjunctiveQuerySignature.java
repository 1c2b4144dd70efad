/*
 * Builds a fingerprint of a conjunctive query that ignores variable names and the order of triple
 * patterns. The constructor gives each pattern a TriplePatternSignature with a hash of its
 * constants and join counts, collects the head constants, and groups each variable's term
 * positions into VariablesClusters. It then turns head variables into cluster indexes and calls
 * canonize, which sorts the pattern signatures, renumbers term positions to match, reorders the
 * clusters and recomputes the head indexes. The order matters: head variables need the clusters,
 * and canonize needs the head indexes taken before clusters are reordered. toString joins these
 * parts, and hashCode hashes that string.
 */
package fr.inria.oak.conjunctivequery.signature;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.TripleTermEnum;
import fr.inria.oak.conjunctivequery.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConjunctiveQuerySignature
{
	/**
	 * Pattern names in their original order until canonize replaces them with the sorted order.
	 */
	private List<String> triplePatternNames;
	private Map<String, TriplePatternSignature> triplePatternSignatures;

	private VariablesClusters variablesClusters;

	private List<Constant> headConstants;
	/**
	 * One cluster index per head variable; after canonize these index the reordered clusters.
	 */
	private List<Integer> headVariables;

	public ConjunctiveQuerySignature(ConjunctiveQuery query)
	{
		// Works on a copy, so a pattern's index here is its original position for signatures and
		// clusters.
		List<TriplePattern> patterns = new ArrayList<TriplePattern>(query.getTriplePatterns());
		setPatternsNamesAndSignatures(patterns);
		setHeadConstants(query.getHead());
		this.variablesClusters = new VariablesClusters(patterns);
		setHeadVariables(query.getHead());
		canonize();
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		for (Constant t : this.headConstants)
		{
			// Head constants enter by their hash codes and in head order.
			buffer.append(t.hashCode());
			buffer.append(",");
		}

		buffer.append("|");

		ArrayList<Integer> headVariablesCopy = new ArrayList<Integer>(this.headVariables);
		// Sorts a copy, so the order of head variables does not change the string.
		Collections.sort(headVariablesCopy);

		for (Integer i : headVariablesCopy)
		{
			buffer.append(i);
			buffer.append(",");
		}

		buffer.append("|");

		for (String name : this.triplePatternNames)
		{
			buffer.append(this.triplePatternSignatures.get(name).hashCode());
			buffer.append("|");
		}

		buffer.append("|");
		buffer.append(this.variablesClusters.hashCode());

		return buffer.toString();
	}

	@Override
	public int hashCode()
	{
		return this.toString().hashCode();
	}

	private void setPatternsNamesAndSignatures(List<TriplePattern> patterns)
	{
		this.triplePatternNames = new ArrayList<String>();
		this.triplePatternSignatures = new HashMap<String, TriplePatternSignature>();

		// The first pass builds every signature before join counting starts, because join counting
		// looks signatures up by pattern name.
		for (int i=0; i<patterns.size(); i++)
		{
			TriplePattern currentPattern = patterns.get(i);
			this.triplePatternNames.add(currentPattern.name);

			TriplePatternSignature signature = new TriplePatternSignature(currentPattern, i);
			this.triplePatternSignatures.put(currentPattern.name, signature);
		}

		for (int i=0; i<patterns.size(); i++)
		{
			// all joins (=appearing multiple times) for the current triple pattern
			TriplePattern currentPattern = patterns.get(i);
			// Joins inside one pattern; for example, a variable in both subject and object raises
			// (SUBJECT,OBJECT) and (OBJECT,SUBJECT).
			checkForJoinAndIncrementCounter(currentPattern, TripleTermEnum.SUBJECT, TripleTermEnum.PROPERTY);
			checkForJoinAndIncrementCounter(currentPattern, TripleTermEnum.SUBJECT, TripleTermEnum.OBJECT);
			checkForJoinAndIncrementCounter(currentPattern, TripleTermEnum.PROPERTY, TripleTermEnum.OBJECT);

			// joins with other triple patterns
			for (int j=i+1; j<patterns.size(); j++)
			{
				TriplePattern pattern = patterns.get(j);

				// Tries every pair of term kinds; since j > i, each pair of patterns is visited
				// once and both signatures are updated.
				for (TripleTermEnum t1 : TripleTermEnum.values())
				{
					for (TripleTermEnum t2 : TripleTermEnum.values())
					{
						checkForJoinAndIncrementCounter(currentPattern, t1, pattern, t2);
					}
				}
			}
		}
	}

	private void setHeadConstants(List<Term> head)
	{
		this.headConstants = new ArrayList<Constant>();

		for (Term term : head)
		{
			if (term.isConstant())
				this.headConstants.add((Constant) term);
		}
	}

	private void setHeadVariables(List<Term> head)
	{
		this.headVariables = new ArrayList<Integer>();

		for (Term term : head)
		{
			if (term.isVariable())
				this.headVariables.add(variablesClusters.getClusterIndex((Variable) term));
		}
	}

	private void checkForJoinAndIncrementCounter(TriplePattern pattern, TripleTermEnum t1, TripleTermEnum t2)
	{
		Term term1 = pattern.getTerm(t1);
		Term term2 = pattern.getTerm(t2);

		// Only variables count as joins; equal constants never do.
		if (term1.isVariable() && term2.isVariable() && term1.equals(term2))
		{
			TriplePatternSignature signature = this.triplePatternSignatures.get(pattern.name);

			signature.incrementJoinCounter(t1, t2);
			signature.incrementJoinCounter(t2, t1);
		}
	}

	private void checkForJoinAndIncrementCounter(TriplePattern pattern1, TripleTermEnum t1,
			TriplePattern pattern2, TripleTermEnum t2)
	{
		Term term1 = pattern1.getTerm(t1);
		Term term2 = pattern2.getTerm(t2);

		if (term1.isVariable() && term2.isVariable() && term1.equals(term2))
		{
			TriplePatternSignature signature1 = this.triplePatternSignatures.get(pattern1.name);
			TriplePatternSignature signature2 = this.triplePatternSignatures.get(pattern2.name);

			signature1.incrementJoinCounter(t1, t2);
			signature2.incrementJoinCounter(t2, t1);
		}
	}

	private void canonize()
	{
		// sort the triple patterns using the signatures
		List<TriplePatternSignature> orderedSignatures = new ArrayList<TriplePatternSignature>();

		for (String triplePatternName : this.triplePatternNames)
		{
			orderedSignatures.add(this.triplePatternSignatures.get(triplePatternName));
		}

		// Sorts with compareTo; identical signatures keep their original relative order because
		// the sort is stable.
		Collections.sort(orderedSignatures);

		// keep one sample position for each head variable, then map old positions to new ones
		List<Integer> sampleHeadVariablePositions = new ArrayList<Integer>();

		for (Integer variableClusterIndex : this.headVariables)
		{
			// The first position in each head variable's cluster is an original term position,
			// taken before the clusters are reordered.
			sampleHeadVariablePositions.add(this.variablesClusters.getCluster(variableClusterIndex)[0]);
		}

		Map<Integer, Integer> oldToNewPos = new HashMap<Integer, Integer>();
		List<String> newTriplePatternNames = new ArrayList<String>();

		Integer newPosition = 0;

		for (TriplePatternSignature signature : orderedSignatures)
		{
			Integer originalPosition = signature.getOriginalPosition();

			for (int i=0; i<3; i++)
			{
				// If the pattern at original position 2 sorts first, its terms 6, 7 and 8 map to
				// 0, 1 and 2.
				oldToNewPos.put(3*originalPosition + i, 3 * newPosition + i);
			}

			newTriplePatternNames.add(this.triplePatternNames.get(originalPosition));
			newPosition++;
		}

		// save the new names of the triple patterns
		this.triplePatternNames = newTriplePatternNames;

		// update the variables clusters according to the positions mapping and canonize them
		this.variablesClusters.updateClusterPositions(oldToNewPos);

		// update the head variables according to the positions mapping
		List<Integer> newheadVariables = new ArrayList<Integer>();

		for (Integer sampleHeadVariablePosition : sampleHeadVariablePositions)
		{
			// Maps the sample to its new position and finds which reordered cluster now holds it.
			newheadVariables.add(this.variablesClusters.findClusterPosition(oldToNewPos.get(sampleHeadVariablePosition)));
		}

		this.headVariables = newheadVariables;
	}
}
