/*
 * Encodes a database repair problem as SAT clauses and queries a sat4j solver to find which
 * assertions a repair must mark false (remove) or keep. For each query, every cause of a wanted
 * answer gets its own variable. Hard clauses tie that variable to keeping the cause's assertions
 * and removing its conflicts, and a soft clause asks that at least one cause survive. Every cause
 * of an unwanted answer gets a hard clause asking that one of its assertions be removed.
 * isRepairable must run first because it loads the clauses into satSolver, which the necessity,
 * impact and user-input methods then query under assumptions; findCorrectionSetsOfAnswers builds
 * its own MSS solver.
 */
package fr.weldalor.lahdak.cqapri.cqa;

import fr.weldalor.lahdak.cqapri.db.results.Cause;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.sat4j.core.Vec;
import org.sat4j.core.VecInt;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.specs.ContradictionException;
import org.sat4j.specs.ISolver;
import org.sat4j.specs.IVec;
import org.sat4j.specs.IVecInt;
import org.sat4j.specs.TimeoutException;
import org.sat4j.tools.AllMUSes;
import org.sat4j.tools.FullClauseSelectorSolver;

public class Repairer {
	
	/**
	 * Per query, index 0 holds the wanted answer ids and index 1 the unwanted answer ids, as read
	 * by createEncoding.
	 */
	private Map<String, List<List<Integer>>> queryWantedUnwanted;
	private Map<String, QueryAnswersRepair> queryQans;
	// gestion graphe de conflits
	private Map<Integer, Set<Integer>> conflictMap;
	
	protected ISolver satSolver;
	/**
	 * Next free SAT variable; cause variables and assertion variables draw from this one counter
	 * starting at 1, so their ids interleave in encoding order.
	 */
	protected int varnum;
	protected IVec<IVecInt> sat4jhardclauses;
	protected IVec<IVecInt> sat4jsoftclauses;
	protected int nbVar;
	protected int numOfclauses;
	// for MUS/MCS computations:
	protected ISolver musSolver;
	protected AllMUSes allMUSes;
	/**
	 * Keyed by the 1-based position of a soft clause, valued "query_answer"; used to turn MCSes
	 * back into answer ids.
	 */
	protected Map<Integer, String> softClauseToWantedAnswerId;
	protected Map<Integer, Integer> varToAssertion;
	/**
	 * Assertion id to its SAT variable; a true variable means the assertion is marked false, a
	 * negative literal means it is kept.
	 */
	protected Map<Integer, Integer> varnames;
	
	
	/**
	 * Assertion sets of every unwanted cause, each of which a repair plan must hit; used only by
	 * isSolution.
	 */
	protected List<Set<Integer>> unwantedCauses;
	/**
	 * One entry per wanted answer, in soft-clause order; each cause is a pair [cause assertions,
	 * conflicting assertions].
	 */
	protected List<List<List<Set<Integer>>>> wantedAnswersCausesAndConflicts;
	
	protected TreeSet<AssertionWithImpacts> relevantWithImpact;
	/**
	 * Assertions still undecided; filled in first-seen order during encoding and shrunk by
	 * findNecessaryAndNotRelevant and takeUserInputIntoAccount.
	 */
	protected List<Integer> relevant;
	protected List<Integer> notrelevant;
	protected List<Integer> necessary;
	
	public Repairer(Map<String, List<List<Integer>>> queryToWantedUnwanted, Map<String, QueryAnswersRepair> queryToQans, Map<Integer, Set<Integer>> cn){
		queryWantedUnwanted = queryToWantedUnwanted;
		queryQans = queryToQans;
		conflictMap = cn;
		sat4jhardclauses = new Vec<IVecInt>();
		sat4jsoftclauses = new Vec<IVecInt>();
		varnum = 1;
		satSolver = SolverFactory.newLight();
		nbVar = 0;
		numOfclauses = 0;
		softClauseToWantedAnswerId = new HashMap<Integer, String>();
		varToAssertion = new HashMap<Integer, Integer>();
		unwantedCauses = new ArrayList<Set<Integer>>();
		wantedAnswersCausesAndConflicts = new ArrayList<List<List<Set<Integer>>>>();
		notrelevant = new ArrayList<Integer>();
		necessary = new ArrayList<Integer>();
		createEncoding();
	}
	
	/**
	 * Example: wanted cause {5,7} with conflict {9} gives cause variable 1, assertions 5→2 and
	 * 7→3, clauses (-1∨-2), (-1∨-3), then 9→4 and (-1∨4), and soft clause (1); an unwanted cause
	 * {9,11} then adds 11→5 and hard clause (4∨5).
	 */
	private void createEncoding(){
		
		
		varnames = new HashMap<Integer, Integer>();
		varToAssertion.clear();
		int varcnf = 1;
		
		sat4jhardclauses.clear();
		sat4jsoftclauses.clear();
		relevant = new ArrayList<Integer>();
		relevantWithImpact = new TreeSet<AssertionWithImpacts>();
			
		// for each query:
		for (String query : queryWantedUnwanted.keySet()) {
			Map<Integer, List<Cause>> answerCauses = queryQans.get(query).getanswerCauses();
			Map<Integer, Map<Cause, Integer>> answerCausesToIds = queryQans.get(query).getanswerCausesToIds();
			Map<Integer, Map<Integer, Set<Integer>>> answerCauseConflictsMap = queryQans.get(query).getanswerCauseConflictsMap();
			Map<Cause, Set<Integer>> groupedFullCauses = queryQans.get(query).getgroupedFullCauses();
			// for each wanted answer:
			for (Integer wanted: queryWantedUnwanted.get(query).get(0)) {
				IVecInt sat4jchoicelist = new VecInt();
				// Contenu de sat4jchoicelist : tout les indices des varcause d'un seul wanted; pour le soft clauses
				List<List<Set<Integer>>> queryCausesConflicts = new ArrayList<List<Set<Integer>>>();// [list de]:([assertions de la cause], [conflits])
				Map<Cause, Integer> causeToId = answerCausesToIds.get(wanted);
				// for each cause, we generate a clause defining its varcause_{cause} 
				for (Cause cause: answerCauses.get(wanted)) {
					// varcause -> causeassertion_1 and causeassertion_2 and ...
					List<Set<Integer>> causeAssertionsConflicts = new ArrayList<Set<Integer>>();
					// The cause variable is taken before its assertions are encoded, since
					// addNegVarToClause and addVarToClause advance varnum.
					varcnf = varnum;
					varnum++;
					sat4jchoicelist.push(varcnf);// contenu de sat4jchoicelist : tout les indices des varscause d'un seul wanted
					int varcause = varcnf;
					Set<Integer> fullCause = groupedFullCauses.get(cause); // Ensemble des indices des assertion dans une cause
					causeAssertionsConflicts.add(fullCause);
					for (Integer num: fullCause) {
						IVecInt sat4jauxlist = new VecInt();
						sat4jauxlist.push(-1*varcause);
						addNegVarToClause(num, sat4jauxlist);
						sat4jhardclauses.push(sat4jauxlist);
					}
					// add mutual conflicts of the cause
					Set<Integer> conflict = answerCauseConflictsMap.get(wanted).get(causeToId.get(cause));
					// A cause with no recorded conflicts still stores an empty set so isSolution
					// can always read index 1.
					if(conflict == null){
						// no conflict, we add an empty set as the reference to the conflicts:
						conflict = new HashSet<Integer>();
					}
					
					causeAssertionsConflicts.add(conflict);
					for (Integer num: conflict) {
						IVecInt sat4jauxlist = new VecInt();
						sat4jauxlist.push(-1*varcause);
						addVarToClause(num, sat4jauxlist);
						sat4jhardclauses.push(sat4jauxlist);
					}
					queryCausesConflicts.add(causeAssertionsConflicts);
				}
				wantedAnswersCausesAndConflicts.add(queryCausesConflicts);
				// add clause corresponding to the wanted answer
				sat4jsoftclauses.push(sat4jchoicelist);
				// The key is the size after the push, so soft clauses are numbered from 1.
				softClauseToWantedAnswerId.put(sat4jsoftclauses.size(), query+"_"+wanted);// contenu de softClauseToWantedAnswerId : identifiants des clauses souples associés à requete_reponse
			}
			
			// clauses corresponding to unwanted answers (directly in hard clauses)
			for (Integer unwanted: queryWantedUnwanted.get(query).get(1)) {
				for (Cause cause: answerCauses.get(unwanted)) {
					Set<Integer> fullCause = groupedFullCauses.get(cause);
					unwantedCauses.add(fullCause);
					IVecInt sat4jauxlist = new VecInt();
					for (Integer num: fullCause) { addVarToClause(num, sat4jauxlist); }
					sat4jhardclauses.push(sat4jauxlist);
				}
			}
			
		}
		// varnum points one past the last variable handed out, so this is the total count.
		nbVar = varnum-1;
		numOfclauses = sat4jhardclauses.size()+sat4jsoftclauses.size();
	}
	
	/**
	 * Reuses an assertion's variable when it already has one, so the same assertion is the same
	 * literal in every clause; relevant gains each assertion once.
	 */
	private void addVarToClause(int num, IVecInt sat4jauxlist) {
		int varcnf;
		if(varnames.containsKey(num)){
			varcnf = varnames.get(num);
		}
		else{
			varnames.put(num, varnum);
			varToAssertion.put(varnum, num);
			varcnf = varnum;
			varnum++;
		}
		
		sat4jauxlist.push(varcnf);
		if(!this.relevant.contains(num)){
			this.relevant.add(num);
		}
	}
	
	/**
	 * Same variable lookup as addVarToClause but pushes the negated literal, meaning the assertion
	 * must be kept.
	 */
	private void addNegVarToClause(int num, IVecInt sat4jauxlist) {
		int varcnf;
		if(varnames.containsKey(num)){
			varcnf = varnames.get(num);
		}
		else{
			varnames.put(num, varnum);
			varToAssertion.put(varnum, num);
			varcnf = varnum;
			varnum++;
		}
		
		sat4jauxlist.push(-1*varcnf);
		if(!this.relevant.contains(num)){
			this.relevant.add(num);
		}
	}
	
	
	/**
	 * Resets satSolver and loads the current clauses; the loaded solver is what later assumption
	 * queries run against, so this must precede them. A timeout is reported as false.
	 */
	public boolean isRepairable()  {
		satSolver.reset();
		satSolver.newVar(nbVar);
		satSolver.setExpectedNumberOfClauses(numOfclauses);
		try {
			System.out.println("nbVar: "+nbVar);
			satSolver.addAllClauses(sat4jhardclauses);
			// Soft clauses are added as hard here, so satisfiable means every wanted answer keeps
			// a cause while every unwanted answer loses all of its causes.
			satSolver.addAllClauses(sat4jsoftclauses);
		} catch (ContradictionException e1) {
			System.out.println("trivial unsat");
			return false;
		}
		try {
			if(satSolver.isSatisfiable()){
				return true;
			}
			else{
				return false;
			}
			
			
		} catch (TimeoutException e) {
			System.out.print("time out");
			e.printStackTrace();
		}	
		return false;
	}
	
	/**
	 * For each relevant assertion, runs two assumption queries and returns the elapsed
	 * milliseconds.
	 */
	public long findNecessaryAndNotRelevant(){
		long begin = System.currentTimeMillis();
		notrelevant.clear();
		necessary.clear();
		IVecInt assumps = new VecInt();
		for (Integer num: relevant) {
			try {
				int var = varnames.get(num);
				// unsatisfiable when assuming -var: the assertion is necessary
				assumps.clear();
				assumps.push(- var);
				// No model keeps this assertion, so every repair must remove it.
				if (!satSolver.isSatisfiable(assumps)) {
					necessary.add(num);
				} 
				
				// unsatisfiable when assuming var: the assertion is not relevant
				assumps.clear();
				assumps.push(var);
				// No model removes this assertion, so every repair keeps it.
				if (!satSolver.isSatisfiable(assumps)) { 
					notrelevant.add(num);
				}
			} catch (TimeoutException e) {
				System.out.print("time out");
				e.printStackTrace();
			}	
		}
		// Only assertions that can go either way remain relevant for the impact ranking.
		relevant.removeAll(notrelevant);
		relevant.removeAll(necessary);
		return System.currentTimeMillis()-begin;
	}
	
	/**
	 * Adds to relevantWithImpact without clearing it; takeUserInputIntoAccount clears it before
	 * calling this again.
	 */
	public long sortRelevantByImpact(){
		long begin = System.currentTimeMillis();
		for(Integer rel: relevant){
			AssertionWithImpacts assertion = new AssertionWithImpacts(rel, computeImpactFalse(rel), computeImpactTrue(rel));
			relevantWithImpact.add(assertion);
		}
		return System.currentTimeMillis()-begin;
	}
	
	
	/**
	 * Assumes the assertion is removed and, for each other relevant assertion, adds 1 per polarity
	 * that becomes unsatisfiable, so each contributes 0 to 2; e.g. if removing it forces another
	 * to be removed, only the "keep" query fails, adding 1.
	 */
	private int computeImpactFalse(int assertion){
		int impact = 0;
		IVecInt assumps = new VecInt();
		for(Integer num: relevant){
			if (num != assertion){
				try {
					int var = varnames.get(num);
					assumps.clear();
					assumps.push(varnames.get(assertion));
					assumps.push(-var);
					if (!satSolver.isSatisfiable(assumps)) {
						impact++;
					} 
					
					assumps.clear();
					assumps.push(varnames.get(assertion));
					assumps.push(var);
					if (!satSolver.isSatisfiable(assumps)) {
						impact++;
					}
				} catch (TimeoutException e) {
					System.out.print("time out");
					e.printStackTrace();
				}	
			}
		}
		return impact;
	}
	
	/**
	 * Assumes the assertion is kept and counts forced decisions on the other relevant assertions
	 * like computeImpactFalse.
	 */
	private int computeImpactTrue(int assertion){
		int impact = 0;
		// using conflict graph
		Set<Integer> conflicts = conflictMap.get(assertion);
		if(conflicts != null){
			IVecInt assumps = new VecInt();
			for(Integer num: relevant){
				// A relevant assertion listed as conflicting with this one counts 1 without a SAT
				// call and skips its two queries.
				if(conflicts.contains(num)){
					// num conflicts with assertion, increase impact:
					impact++;
					continue;
				}
				if (num != assertion){
					try {
						int var = varnames.get(num);
						assumps.clear();
						assumps.push(-varnames.get(assertion));
						assumps.push(-var);
						if (!satSolver.isSatisfiable(assumps)) {
							impact++;
						} 
						
						assumps.clear();
						assumps.push(-varnames.get(assertion));
						assumps.push(var);
						if (!satSolver.isSatisfiable(assumps)) {
							impact++;
						}
					} catch (TimeoutException e) {
						System.out.print("time out");
						e.printStackTrace();
					}	
				}
			}
			return impact;
		}
		// With no conflictMap entry, every other relevant assertion is checked by the two SAT
		// queries.
		IVecInt assumps = new VecInt();
		for(Integer num: relevant){
			if (num != assertion){
				try {
					int var = varnames.get(num);
					assumps.clear();
					assumps.push(-varnames.get(assertion));
					assumps.push(-var);
					if (!satSolver.isSatisfiable(assumps)) {
						impact++;
					} 
					
					assumps.clear();
					assumps.push(-varnames.get(assertion));
					assumps.push(var);
					if (!satSolver.isSatisfiable(assumps)) {
						impact++;
					}
				} catch (TimeoutException e) {
					System.out.print("time out");
					e.printStackTrace();
				}	
			}
		}
		return impact;
	}
	
	
	
	/**
	 * Each given assertion must have a variable in varnames. Returns [ms for necessity search, ms
	 * for impact sort], or an empty list on contradiction, unsatisfiability or timeout.
	 */
	public List<Long> takeUserInputIntoAccount(List<Integer> falseAssertions, List<Integer> trueAssertions){
		relevantWithImpact.clear();
		relevant.removeAll(falseAssertions);
		relevant.removeAll(trueAssertions);	
		// Unit clauses are added permanently, so user choices stay in force for every later query.
		satSolver.setExpectedNumberOfClauses(sat4jhardclauses.size()+sat4jsoftclauses.size()+falseAssertions.size()+trueAssertions.size());
		try {
			for(Integer assertion: falseAssertions){
				IVecInt assumeFalse = new VecInt();
				assumeFalse.push(varnames.get(assertion));
				// Stored with the hard clauses too, so findCorrectionSetsOfAnswers also respects
				// the user's choices.
				sat4jhardclauses.push(assumeFalse);
				satSolver.addClause(assumeFalse);
			}
			for(Integer assertion: trueAssertions){
				IVecInt assumeTrue = new VecInt();
				assumeTrue.push(-varnames.get(assertion));
				sat4jhardclauses.push(assumeTrue);
				satSolver.addClause(assumeTrue);
			}
		} catch (ContradictionException e1) {
			return new ArrayList<Long>();
		}		
		// after adding hard clauses, we launch necessary and notrelevant:
		try {
			if(satSolver.isSatisfiable()){
				long beginNec = System.currentTimeMillis();
				findNecessaryAndNotRelevant();
				long beginSort = System.currentTimeMillis();
				sortRelevantByImpact();
				long end = System.currentTimeMillis();
				ArrayList<Long> times = new ArrayList<Long>();
				times.add(beginSort-beginNec);
				times.add(end - beginSort);
				return times;
			}
			else{
				return new ArrayList<Long>();
			}	
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return new ArrayList<Long>();
	}
	
	
	/**
	 * repairPlan holds the assertions marked false. Example: unwanted cause {9,11} and plan {9}
	 * hit; wanted cause {5,7} with conflict {9} has none of 5,7 in the plan and 9 in it, so the
	 * answer is kept and the result is true.
	 */
	public boolean isSolution(List<Integer> repairPlan){
		Set<Integer> toCompare = new HashSet<Integer>();
		Set<Integer> toCompareBis = new HashSet<Integer>();
		for(Set<Integer> unwantedCause : unwantedCauses){
			// if no assertion of an unwanted cause is in the repair plan:
			toCompare.clear();
			toCompare.addAll(unwantedCause);
			toCompare.retainAll(repairPlan);
			// A plan that removes no assertion of an unwanted cause leaves that answer derivable.
			if(toCompare.isEmpty()){
				return false;
			}
		}
		for(List<List<Set<Integer>>> causeConfOfWanted : wantedAnswersCausesAndConflicts){
			boolean satisfied = false;
			// Stops at the first cause whose assertions all stay and whose conflicts are all
			// removed.
			for(int i=0; !satisfied &&  i<causeConfOfWanted.size();){
				List<Set<Integer>> causeAssertionsAndConflicts = causeConfOfWanted.get(i);
				i++;
				// No assertion of the cause should be in the repair plan
				toCompare.clear();
				toCompare.addAll(causeAssertionsAndConflicts.get(0));
				toCompare.retainAll(repairPlan);
				// Every conflict assertion should be in the repair plan
				toCompareBis.clear();
				toCompareBis.addAll(causeAssertionsAndConflicts.get(1));
				toCompareBis.removeAll(repairPlan);
				if(toCompare.isEmpty() && toCompareBis.isEmpty() ){
					satisfied = true;
				}
			}
			if(!satisfied){
				return false;
			}	
		}
		return true;
	}
	
	
	
	/**
	 * Finds every maximal satisfiable subset of wanted-answer soft clauses under the hard clauses
	 * and returns each complement, as "query_answer" ids, meaning the wanted answers that must be
	 * given up together.
	 */
	public TreeSet<Set<String>> findCorrectionSetsOfAnswers(){
		// instantiate AllMUSes with SATSolverInstance
		allMUSes = new AllMUSes(SolverFactory.instance());
		musSolver = allMUSes.getSolverInstance();
		musSolver.newVar(nbVar);
		musSolver.setExpectedNumberOfClauses(sat4jhardclauses.size()+sat4jsoftclauses.size());
		try {
			//add all clauses
			IVec<IVecInt> sat4jsoftclausesaux = new Vec<IVecInt>();
			// Copies the soft clauses so the vectors handed to the MUS solver are separate from
			// sat4jsoftclauses, which isRepairable reuses.
			for(int i = 0; i < sat4jsoftclauses.size(); i++){
				IVecInt clause = new VecInt();
				sat4jsoftclauses.get(i).copyTo(clause);
				sat4jsoftclausesaux.push(clause);
			}
			// Soft clauses are added as selectable and before the hard ones, which are added as
			// non-selectable, so only wanted answers can be dropped from an MSS.
			for(int i = 0; i < sat4jsoftclausesaux.size(); i++){
				((FullClauseSelectorSolver<ISolver>)musSolver).addClause(sat4jsoftclausesaux.get(i));
			}
			for(int i = 0; i < sat4jhardclauses.size(); i++){
				((FullClauseSelectorSolver<ISolver>)musSolver).addNonControlableClause(sat4jhardclauses.get(i));
			}
		} catch (ContradictionException e) {
		}
		
		List<IVecInt> msses = allMUSes.computeAllMSS();
		// get the MCSes
		TreeSet<Set<String>> mcses = new TreeSet<Set<String>>();
		for(IVecInt oneMSS: msses) {
			Set<Integer> mcs = new HashSet<Integer>();
			// Starts from all soft-clause numbers and removes those in the MSS, leaving the
			// correction set.
			mcs.addAll(softClauseToWantedAnswerId.keySet());
			for(int i=0; i < oneMSS.size(); i++) { mcs.remove(oneMSS.get(i)); }
			MySet<String> oneMCSwithID = new MySet<String>();
			
			
			
			for(Integer wantedClause: mcs) { oneMCSwithID.add(softClauseToWantedAnswerId.get(wantedClause)); }
			mcses.add(oneMCSwithID);
		}
		ConflictCollector.closeTimerThreads();
		return mcses;
	}
	
	public List<Integer> getRelevant(){
		return relevant;
	}
	
	public TreeSet<AssertionWithImpacts> getRelevantWithImpact(){
		return relevantWithImpact;
	}
	
	/**
	 * Order follows the AssertionWithImpacts comparison used by relevantWithImpact.
	 */
	public List<Integer> getOrderedRelevant(){
		List<Integer> orderedRelevant = new ArrayList<Integer>();
		for(AssertionWithImpacts assertion: relevantWithImpact){
			orderedRelevant.add(assertion.getAssertion());
		}
		return orderedRelevant;
	}
	
	public List<Integer> getNotRelevant(){
		return notrelevant;
	}
	
	public List<Integer> getNecessary() {
		return necessary;
	}
	
	/**
	 * Returns the live key view of varnames, i.e. every assertion that received a variable during
	 * encoding.
	 */
	public Set<Integer> getAssertionsInProblem(){
		return varnames.keySet();
	}
	
}
