/*
 * Overrides each of the five print methods of QueryAnswers so that it also prints explanations.
 * When printAnswers is true, a method returns a heading, the answer ids of its category through
 * printAnswersFromID, and then the output of the matching explanations printer. When printAnswers
 * is false, each returns an empty string.
 */
package fr.weldalor.lahdak.cqapri.cqa;

import fr.weldalor.lahdak.cqapri.db.results.Cause;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryAnswersExplanations extends QueryAnswers {

	/**
	 * Passes every argument unchanged to QueryAnswers.
	 */
	public QueryAnswersExplanations(Parameters parameters,
			Map<Cause, Set<Integer>> groupedFullCauses,
			Map<Integer, List> iDassertionsMap,
			Map<Integer, String> IdAnswers,
			Map<Integer, Integer> initialNumb) {
		super(parameters, groupedFullCauses, iDassertionsMap, IdAnswers,
				initialNumb);
	}

	@Override
	protected String printIAR(boolean printAnswers) {
		String out = "";
		if (printAnswers) {
			String numberof = "Explanations of IAR for answers: ";
			out += numberof + printAnswersFromID(iarAnswers) + " \n";
			out += printIARExplanations();
		}
		return out;
	}

	@Override
	protected String printApproxIAR(boolean printAnswers) {
		String out = "";

		if (printAnswers) {
			String numberof = "Explanations of approximation of IAR for answers: ";
			out += numberof + printAnswersFromID(approxIARanswers) + " \n";

			out += printApproxIARExplanations();
		}
		return out;
	}

	@Override
	protected String printAR(boolean printAnswers) {
		String out = "";

		if (printAnswers) {
			String numberof = "";
			// Example: priority true and tryIAR false select the "not in the approximation of IAR"
			// heading. Every other combination of the two flags prints "not IAR".
			if (priority && !tryIAR) {
				numberof = "Explanations of AR (not in the approximation of IAR) for answers: ";
			} else {
				numberof = "Explanations of AR (not IAR) for answers: ";
			}

			out += numberof + printAnswersFromID(arAnswers) + "\n";

			out += printARexplanations();
		}
		return out;

	}

	@Override
	protected String printBrave(boolean printAnswers) {
		String out = "";

		if (printAnswers) {
			// Print brave answers that are not AR
			String numberof;
			// With priorities, brave answers are printed under the heading for possible answers
			// with consistent supports.
			if (priority)
				numberof = "Explanations of possible (not AR) answers with consistent supports for answers: ";
			else {
				numberof = "Explanations of brave (not AR) for answers: ";
				
			}
		        out += numberof + printAnswersFromID(braveAnswers) + " \n";
		
		        out += printBraveExplanations();
		
		}
		return out;
	}

	@Override
	protected String printNotBrave(boolean printAnswers) {
		String out = "";
		if (printAnswers) {
			// Print possible answers that are not brave at all
			String numberof = "Explanations of possible answers with inconsistent supports only for answers: ";
			out += numberof + printAnswersFromID(possibleNotBraveAnswers) + " \n";

			out += printNotBraveExplanations();

		}
		return out;
	}
}
