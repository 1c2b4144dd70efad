/*
 * Names the fragmentation strategies that an execution record can report.
 */
package fr.inria.oak.qf;

public enum FragmentationAlgorithm {
	REFORMULATION, SINGLE_ATOM, GREEDY, GREEDY_WITH_CHECK, SHARP_GREEDY, SHARP_GREEDY_WITH_CHECK, EXHAUSTIVE
}
