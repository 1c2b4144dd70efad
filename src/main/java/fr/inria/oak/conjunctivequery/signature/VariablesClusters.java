/*
 * Groups the term positions at which each variable occurs, so that variables can be compared
 * without their names. Position numbering runs through the patterns term by term. generateClusters
 * builds one cluster per variable, in order of first appearance, and records each name's cluster
 * index. updateClusterPositions later renumbers positions and sorts the clusters, and
 * findClusterPosition maps a position back to the cluster that now holds it. toString and hashCode
 * print and hash the clusters only, never the names.
 */
package fr.inria.oak.conjunctivequery.signature;

import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.TripleTermEnum;
import fr.inria.oak.conjunctivequery.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class which contains all variables. Each variable is represented as an array containing the positions (in the
 * patterns list) where that variable is present
 *
 */
public class VariablesClusters
{
	private List<int[]> clusters;
	/**
	 * Holds the indexes assigned by generateClusters; updateClusterPositions reorders clusters
	 * without changing this map.
	 */
	private Map<String, Integer> variablesClusterIndex;

	public VariablesClusters(List<TriplePattern> patterns)
	{
		this.clusters = new ArrayList<int[]>();
		this.variablesClusterIndex = new HashMap<String, Integer>();

		generateClusters(patterns);
	}

	public int[] getCluster(Integer position)
	{
		return this.clusters.get(position);
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("{");

		for (int i = 0; i<this.clusters.size(); i++)
		{
			int[] cluster = this.clusters.get(i);

			buffer.append("[");

			for (int j=0; j<cluster.length; j++)
			{
				buffer.append(cluster[j]);

				if (j<cluster.length - 1) buffer.append(", ");
			}

			buffer.append("]");

			if (i<this.clusters.size() - 1) buffer.append(", ");
		}

		buffer.append("}");

		return buffer.toString();
	}

	@Override
	public int hashCode()
	{
		return this.toString().hashCode();
	}

	public Integer getClusterIndex(Variable variable)
	{
		// Returns null for a variable name that appears in no pattern.
		return this.variablesClusterIndex.get(variable.name);
	}

	private void generateClusters(List<TriplePattern> patterns)
	{
		int currentTermPosition = 0;
		List<String> variables = new ArrayList<String>();
		HashMap<String, List<Integer>> variablesOccurencePositions = new HashMap<String, List<Integer>>();

		// currentTermPosition advances once per term, so it ends up as 3*pattern+slot when
		// TripleTermEnum has three values.
		for (int i=0; i<patterns.size(); i++)
		{
			TriplePattern pattern = patterns.get(i);

			for (TripleTermEnum position : TripleTermEnum.values())
			{
				Term term = pattern.getTerm(position);

				if (term.isVariable())
				{
					String variableName = ((Variable) term).name;

					// The list keeps first-appearance order; for (?x p ?y),(?y q ?x), ?x gets
					// cluster 0 = [0,5] and ?y gets cluster 1 = [2,3].
					if (!variables.contains(variableName))
					{
						variables.add(variableName);
						variablesOccurencePositions.put(variableName, new ArrayList<Integer>());
					}

					variablesOccurencePositions.get(variableName).add(currentTermPosition);
				}

				// Constants also advance the position, so positions line up with pattern index
				// times three plus slot.
				currentTermPosition++;
			}
		}

		for (String variableName : variables)
		{
			List<Integer> variableOccurencePositions = variablesOccurencePositions.get(variableName);
			int[] cluster = new int[variableOccurencePositions.size()];

			for (int i=0; i<variableOccurencePositions.size(); i++)
			{
				cluster[i] = variableOccurencePositions.get(i);
			}

			Integer clusterIndex = this.clusters.size();
			this.clusters.add(cluster);
			this.variablesClusterIndex.put(variableName, clusterIndex);
		}
	}

	public void updateClusterPositions(Map<Integer, Integer> oldToNewPos)
	{
		List<int[]> newClusters = new ArrayList<int[]>();

		for (int[] cluster : this.clusters)
		{
			int[] newCluster = new int[cluster.length];

			for (int i=0; i<cluster.length; i++)
			{
				// Every old position must be in the map, since a missing key returns null and
				// unboxing it throws NullPointerException.
				newCluster[i] = oldToNewPos.get(cluster[i]);
			}

			SetOperations.bubbleSort(newCluster);

			newClusters.add(newCluster);
		}

		// Sorts each cluster's positions and then the list of clusters, so cluster indexes no
		// longer follow first-appearance order.
		SetOperations.bubbleSort(newClusters);

		this.clusters = newClusters;
	}

	/**
	 * Scans the clusters linearly; a position holds at most one variable, so the first match is
	 * the only one, and null means the position holds no variable.
	 */
	public Integer findClusterPosition(int needle)
	{
		Integer currentPosition = 0;

		for (int[] cluster : this.clusters)
		{
			for (int j=0; j<cluster.length; j++)
				if (needle == cluster[j])
					return currentPosition;

			currentPosition++;
		}

		return null;
	}
}
