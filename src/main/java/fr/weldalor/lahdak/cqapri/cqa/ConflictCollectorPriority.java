/*
 * Builds a priority-aware SAT problem for one query answer, then records AR and optionally IAR
 * results in QueryAnswers. Each cause becomes a soft clause. constructPriorityPart repeatedly adds
 * a hard clause of an assertion or its cnmap neighbours, pulling unseen neighbours in as new
 * variables until none appear. constructConsistencyPart then forbids every conflicting pair among
 * all reached assertions. All helpers share the inherited varnum counter, so each build clears the
 * clause lists and resets it to 1 first.
 */
package fr.weldalor.lahdak.cqapri.cqa;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.sat4j.core.VecInt;
import org.sat4j.specs.IVecInt;

public class ConflictCollectorPriority extends ConflictCollector {
	private static final long serialVersionUID = 1L;

	public ConflictCollectorPriority(Map<Integer,Set<Integer>> cn, Parameters parameters)
	{
		super(cn, parameters);
	}


	protected void constructSATinput(int answer, QueryAnswers qans) {
		Map<Integer,Integer> varnames = new HashMap<Integer,Integer>();
		if(explain){
			varToAssertion.clear();
		}
		// varnum is the inherited counter shared by every helper below; varnum-1 is later the
		// number of variables made.
		varnum=1;
		sat4jhardclauses.clear();
		sat4jsoftclauses.clear();
		Set<Integer> Assertions=new HashSet<Integer>();
		for(Integer i:ccnmap.keySet()){
			Set<Integer> cl=ccnmap.get(i);
			constructConflictClause(varnames, Assertions, cl);
			if(explain){
				clauseToCause.put(sat4jsoftclauses.size(), keyToCause.get(i));
			}
		}
		// Passing the same set twice makes the first round expand every assertion found in a
		// cause.
		Assertions=constructPriorityPart(Assertions, Assertions,varnames);
		constructConsistencyPart(Assertions, varnames);		
	
		boolean is_cons=launchSolverToCheckIfAR(varnum-1);
		if(!is_cons)
		{
			qans.removeinconsistentanswer(answer, notARCauses);	
			if(explain){
				qans.addNotARNecessaryAssertions(answer, necessaryAssertionsForNotAR);
			}
		}			
		else
		{
			qans.removeAnswerFromBraveNotAR(answer);
			if(explain){
				qans.addARCausesAndComputeNecessaryAndRelevant(answer,arCauses);
			}
		}
		// checkIAR clears and rebuilds the clause lists, so it must run after the AR outcome is
		// recorded.
		if(is_cons && tryIAR){
			this.checkIAR(answer, qans);
		} 	
	}


	/**
	 * Adds one soft clause per conflict. Unseen assertions get the next varnum and join
	 * Assertions, while known ones reuse their variable.
	 */
	private void constructConflictClause(Map<Integer,Integer> varnames,
			Set<Integer> Assertions, Set<Integer> conf) {
		IVecInt sat4jauxlist=new VecInt();
		int varcnf=1;
		for(Integer num:conf){
			if(varnames.containsKey(num))
			{
				varcnf=varnames.get(num);
			}
			else
			{
				Assertions.add(num);
				varnames.put(num,varnum);
				if(explain){
					varToAssertion.put(varnum, num);
				}
				varcnf=varnum;
				varnum++;
			}
			sat4jauxlist.push(varcnf);
		}
		sat4jsoftclauses.push(sat4jauxlist);
	}

	/**
	 * Expands in rounds over only the assertions new in the last round. With cnmap a->{b} and no
	 * entry for b, round one adds (a b) and makes b new. Round two adds the unit clause (b),
	 * nothing new appears, and {a,b} is returned.
	 */
	private Set<Integer> constructPriorityPart(Set<Integer> Assertions, Set<Integer> NewAssertions,Map<Integer,Integer> varnames) {
		int varcnf=0;
		Set<Integer> NextAssertions=new HashSet<Integer>();
		for(int assertion:Assertions)
		{
			NextAssertions.add(assertion);
		}
		Set<Integer> New=new HashSet<Integer>();
		for(int assertion:NewAssertions)
		{
			Set<Integer> greatconf=cnmap.get(assertion);
			IVecInt sat4jauxlist=new VecInt();
			// The clause holds the assertion followed by each neighbour; one with no cnmap entry gets
			// a unit clause forcing it.
			sat4jauxlist.push(varnames.get(assertion));
			if(greatconf!=null)
			{
				for(Integer neighbour:greatconf)
				{
					int y=neighbour;
					if(!varnames.containsKey(y))	
					{
						varnames.put(y,varnum);
						if(explain){
							varToAssertion.put(varnum, y);
						}
						varcnf=varnum;
						varnum++;
						NextAssertions.add(y);
						New.add(y);
					}
					else
						varcnf=varnames.get(y);
					sat4jauxlist.push(varcnf);
				}
			}			
			sat4jhardclauses.push(sat4jauxlist);
		}
		// This ends because each round adds only assertions not yet in varnames, and there are
		// finitely many.
		if(!New.isEmpty())
			return constructPriorityPart(NextAssertions,New,varnames);
		else
			return NextAssertions;			
	}


	/**
	 * For each reached assertion with a cnmap entry, every conflicting partner also reached gives
	 * a hard clause (-a -b); partners outside Assertions are ignored.
	 */
	private void constructConsistencyPart(Set<Integer> Assertions,Map<Integer,Integer> varnames) {
		for(int assertion:Assertions)
		{
			int y=varnames.get(assertion);
			Set<Integer> clx=cnmap.get(assertion);
			if(clx!=null)
			{
				for(Integer num:clx){
					if(Assertions.contains(num))
					{
						IVecInt sat4jauxlist=new VecInt();
						sat4jauxlist.push(-1*varnames.get(num));
						sat4jauxlist.push(-1*y);
						sat4jhardclauses.push(sat4jauxlist);
					}
				}
			}
		}	
	}

	/**
	 * Decides if the given answer is IAR and, if so, adds it to the IAR answers.
	 * @param answer the answer to check
	 * @param qans the query answers
	 */
	private void checkIAR(int answer, QueryAnswers qans)
	{
		// varnames and Assertions are cleared per cause, so each cause gets fresh variables while
		// varnum keeps counting. The clauses of all causes then accumulate into one formula.
		Map<Integer,Integer> varnames =new HashMap<Integer,Integer>();
		Set<Integer> Assertions=new HashSet<Integer>();
		varnum=1;
		sat4jhardclauses.clear();
		sat4jsoftclauses.clear();
		for(Integer i:ccnmap.keySet()){
			varnames.clear();
			Assertions.clear();
			Set<Integer> cl=ccnmap.get(i);
			constructConflictClause(varnames, Assertions, cl);
			Assertions=constructPriorityPart(Assertions, Assertions,varnames);
			constructConsistencyPart(Assertions, varnames);
		}
		
		// The answer is only added to the IAR answers, never removed, so a failed check leaves
		// qans as it was.
		if(launchSolverToCheckIfAR(varnum-1)){
			qans.addIARanswer(answer);
		}
	}
	
	/**
	 * Decides if a given set of facts is IAR.
	 * @param conf a conflict
	 * @return true if the given set of facts is IAR, false otherwise.
	 */
	public boolean checkIAR(Set<Integer> conf)
	{
		// This runs the same three-part encoding for one conflict set and returns the solver
		// result directly.
		Map<Integer,Integer> varnames=new HashMap<Integer,Integer>();
		Set<Integer> Assertions=new HashSet<Integer>();
		varnum=1;
		sat4jhardclauses.clear();
		sat4jsoftclauses.clear();
		constructConflictClause(varnames, Assertions, conf); 
		Assertions=constructPriorityPart(Assertions, Assertions,varnames);
		constructConsistencyPart(Assertions, varnames);	
		if(launchSolverToCheckIfAR(varnum-1))
			return true;
		else
			return false;
	}

}
