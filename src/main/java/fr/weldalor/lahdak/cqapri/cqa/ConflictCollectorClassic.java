/*
 * Builds the SAT problem for one query answer from the inherited cause map ccnmap and conflict map
 * cnmap, runs the inherited solver call, and records the outcome in QueryAnswers. Each cause
 * becomes a soft clause over positive variables numbered from 1, one variable per distinct
 * assertion. Each conflicting pair among those assertions becomes a hard clause forbidding both.
 * With explain on, the same pass also fills varToAssertion, clauseToCause and the not-IAR
 * necessary and relevant sets.
 */
package fr.weldalor.lahdak.cqapri.cqa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.sat4j.core.VecInt;
import org.sat4j.specs.IVecInt;

public class ConflictCollectorClassic extends ConflictCollector {
	private static final long serialVersionUID = 1L;

	public ConflictCollectorClassic(Map<Integer,Set<Integer>> cn, Parameters parameters)
	{
		super(cn, parameters);
	}

	protected void constructSATinput(int answer, QueryAnswers qans) {
		Map<Integer,Integer> varnames = new HashMap<Integer,Integer>();
		if(explain){
			varToAssertion.clear();
			necessaryAssertionsForNotIAR.clear();
			relevantAssertionsForNotIAR.clear();
		}
		// varnum is the next unused SAT variable. It starts at 1 because sat4j variables are
		// positive and a negative sign means negation.
		int varnum=1;
		int varcnf=1;
		sat4jhardclauses.clear();
		sat4jsoftclauses.clear();
		// Cf keeps distinct assertions in first-seen order, so its size equals the number of
		// variables created.
		List<Integer> Cf=new ArrayList<Integer>();
		for(Integer i:ccnmap.keySet()){
			Set<Integer> cl=ccnmap.get(i);
			IVecInt sat4jauxlist=new VecInt();
			for(Integer num:cl){
				// An assertion shared by several causes keeps one variable; causes {5,7} and {7,9}
				// give clauses (1 2) and (2 3).
				if(varnames.containsKey(num))
				{
					varcnf=varnames.get(num);
				}
				else
				{
					varnames.put(num,varnum);
					if(explain){
						varToAssertion.put(varnum, num);
					}
					varcnf=varnum;
					varnum++;
				}
				sat4jauxlist.push(varcnf);
				if(!Cf.contains(num))
					Cf.add(num);
			}
			sat4jsoftclauses.push(sat4jauxlist);
			if(explain){
				// The key is the clause count after the push, so the first cause is stored under
				// 1.
				clauseToCause.put(sat4jsoftclauses.size(), keyToCause.get(i));
				if(cl.size()==1){
					necessaryAssertionsForNotIAR.addAll(cl);
				}
				relevantAssertionsForNotIAR.addAll(selectRelevantForNotIAROfCausei(cl));
			}
		}
		// If cnmap lists a pair in both directions, it yields two identical clauses (-a -b).
		for(Integer cf:Cf)
		{
			int y=varnames.get(cf);
			// Each assertion in Cf needs a cnmap entry here.
			Set<Integer> clx=cnmap.get(cf);
			for(Integer num:clx){
				if(Cf.contains(num))
				{
					IVecInt sat4jauxlist=new VecInt();
					sat4jauxlist.push(-1*varnames.get(num));
					sat4jauxlist.push(-1*y);
					sat4jhardclauses.push(sat4jauxlist);
				}
			}			
		}
	
		if(!launchSolverToCheckIfAR(Cf.size()))
		{
			qans.removeinconsistentanswer(answer, notARCauses);	
			if(explain){
				qans.addNotARNecessaryAssertions(answer, necessaryAssertionsForNotAR);
				qans.addNotARRelevantAssertions(answer, relevantAssertionsForNotAR);
			}
		}			
		else
		{
			qans.removeAnswerFromBraveNotAR(answer);
			if(explain){
				qans.addARCausesAndComputeNecessaryAndRelevant(answer,arCauses);
				qans.addNotIARCauses(answer,notIARCauses);
			}
		}
		// The not-IAR sets are reported whether or not the answer passed the AR check.
		if(explain){
			qans.addNotIARNecessaryAssertions(answer, necessaryAssertionsForNotIAR);
			qans.addNotIARRelevantAssertions(answer, relevantAssertionsForNotIAR);
		}
	}
	
	/**
	 * Starts from cl and intersects it with every cause whose assertions all lie in cl, cl itself
	 * included. With cl={1,2,3} and causes {1,2},{2,3},{4}, the result is {2}.
	 */
	private Set<Integer> selectRelevantForNotIAROfCausei(Set<Integer> cl) {
		Set<Integer> RelevantAssertionsNotIARForCausei=new HashSet<Integer>(cl);
		
		for(Integer j:ccnmap.keySet()){
			Set<Integer> clj=new HashSet<Integer>(ccnmap.get(j));
			clj.removeAll(cl);
			if(clj.isEmpty())
				RelevantAssertionsNotIARForCausei.retainAll(ccnmap.get(j));
		}
		return RelevantAssertionsNotIARForCausei;
	}


	
}
