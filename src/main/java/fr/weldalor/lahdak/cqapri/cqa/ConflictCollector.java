package fr.weldalor.lahdak.cqapri.cqa;

import fr.weldalor.lahdak.cqapri.db.results.Cause;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.sat4j.core.Vec;
import org.sat4j.core.VecInt;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.opt.MinOneDecorator;
import org.sat4j.specs.ContradictionException;
import org.sat4j.specs.ISolver;
import org.sat4j.specs.IVec;
import org.sat4j.specs.IVecInt;
import org.sat4j.specs.TimeoutException;
import org.sat4j.tools.AllMUSes;
import org.sat4j.tools.CheckMUSSolutionListener;
import org.sat4j.tools.FullClauseSelectorSolver;
import org.sat4j.tools.OptToSatAdapter;

/***
 * 
 * Groups causes with their conflicts and construct the SAT instance. 
 *
 */
public abstract class ConflictCollector implements Serializable{
	private static final long serialVersionUID = 1L;
	private Parameters parameters;
	
	
	protected boolean priority;
	protected boolean tryIAR;
	/***
	 * Indicates whether explanations are computed
	 */
	protected boolean explain;
	protected boolean explainAfter;
	/***
	 * For each assertion, the assertions that are in conflict with it
	 */
	protected Map<Integer, Set<Integer>> cnmap;
	/***
	 * For each cause key, the assertions that are in conflict with the cause's assertions
	 */
	 protected Map<Integer, Set<Integer>> ccnmap;
	 
	/***
	 * Indicates whether negative IAR explanations have to be composed of the minimal number of assertions
	 */
	private boolean cardMinExplForNegIAR;
	
	/***
	 * A copy of the causes of the current query answer
	 **/ 
	private List<Cause> minSupp;
	/***
	 * The set of causes for the input query answer
	 **/
	private List<Cause> causet ;

	/***
	 * The set of causes that are IAR causes
	 */
	private List<Cause> iarCauses;
	/***
	 * The set of causes that are not in conflict with themselves
	 */
	private List<Cause> braveCauses;
	
	/***
	 * A list of AR explanations; an AR explanation is a list of causes
	 */
	protected List<List<Cause>> arCauses;
	
	protected Set<Set<Integer>> notARCauses;
	protected Set<Set<Integer>> notIARCauses;
	
	protected List<Integer> necessaryAssertionsForNotIAR;
	protected List<Integer> relevantAssertionsForNotIAR;
	protected List<Integer> necessaryAssertionsForNotAR;
	protected List<Integer> relevantAssertionsForNotAR;
	
	/***
	 * Associates the IDs of causes with their corresponding instances of Cause
	 */
	protected Map<Integer,Cause> keyToCause;
	/***
	 * Associates the IDs of clauses with their corresponding instances of Cause
	 */
	protected Map<Integer,Cause> clauseToCause;
	
	protected Map<Integer,Integer> varToAssertion; 
	
	/***
	 * The SAT solver
	 */
	protected ISolver satSolver;
	/***
	 * The explanation extraction module
	 */
	protected AllMUSes allMUSes;
	protected int varnum;
	
	/***
	 * The clauses of the SAT CNF input that are generated from causes' IDs and assertions that are in conflict with them 
	 */
	protected IVec<IVecInt> sat4jhardclauses;
	/***
	 * The clauses of the SAT CNF input that are generated from causes' IDs and their assertions
	 */
	protected IVec<IVecInt> sat4jsoftclauses;
	
	private long timeForComputingNegExplain;
	
	
	public ConflictCollector(Map<Integer, Set<Integer>> cn, Parameters param){
		
		parameters = param;
		
		priority = parameters.usePriority;
		
		tryIAR = parameters.try_iar;
		explain = parameters.explain;
		explainAfter = parameters.explainAfter;
		
		cardMinExplForNegIAR = parameters.cardMinExplNegIAR;
		
		cnmap = cn;
		
		sat4jhardclauses = new Vec<IVecInt>();		
		sat4jsoftclauses = new Vec<IVecInt>();
		
		// Without explain, one light solver is kept and reset for each check; with explain, a
		// solver is created for each MUS computation.
		if (!explain)  satSolver = SolverFactory.newLight();
		
		// The explanation structures exist only in these modes; the explain methods and
		// prepareRepair (braveCauses) assume them.
		if (explain || explainAfter || parameters.repair) {
			iarCauses = new ArrayList<Cause>();
			braveCauses = new ArrayList<Cause>();
			
			arCauses = new ArrayList<List<Cause>>();
			
			notARCauses = new HashSet<Set<Integer>>();
			notIARCauses = new HashSet<Set<Integer>>();
			
			keyToCause = new HashMap<Integer,Cause>();
			clauseToCause = new HashMap<Integer,Cause>();
			
			varToAssertion = new HashMap<Integer, Integer>();
			
			necessaryAssertionsForNotIAR = new ArrayList<Integer>();
			relevantAssertionsForNotIAR = new ArrayList<Integer>();
					
			necessaryAssertionsForNotAR = new ArrayList<Integer>();
			relevantAssertionsForNotAR = new ArrayList<Integer>();	
		}	
	}
	
		
	/***
	 * Generates the query answers (ID, consistency) 
	 * such that each query answer is assigned a consistency between 0 and 2
	 * 0 - IAR, 1 - Brave, 2 - Not brave
	 */	
	public QueryAnswers sortAnswersAndExplainIfDemanded(Map<Integer,List<Cause>> groupedcauses, 
			Map<Cause, Set<Integer>> groupedFullCauses, 
			Map<Integer, List> iDassertionsMap, 
			Map<Integer, String> idAnswers,
			Map<Integer, Integer> initialNumOfCause){
		
		QueryAnswers qans = new QueryAnswers(parameters, groupedFullCauses, iDassertionsMap, idAnswers, initialNumOfCause);
		
		for (int answer : groupedcauses.keySet()) {
			int consistency ;
					
			minSupp = new ArrayList<Cause>(groupedcauses.get(answer));
			causet = groupedcauses.get(answer);				
			consistency = createCauseConflictsMap();
			
			qans.addAnswer(answer, consistency, causet, minSupp);
			
			// brave answers need the SAT check for AR
			if (consistency == 1) {
				constructSATinput(answer, qans);				
			}
		}

		return qans;		
	}		
	
	
	/****
	 * Collects causes that are in conflict, filters them to get the brave answers 
	 * and the IAR answers if demanded
	 * @return an integer indicating the state of the query answer 
	 */
	protected int  createCauseConflictsMap(){
		// Keys are positions of causes in causet, starting at 0, and are used as keys of ccnmap
		// and keyToCause.
		int key = 0;		
		
		boolean braveAnswer = false;
		
		ccnmap = new HashMap<Integer, Set<Integer>>();
		
		// clear and re-fill the list of brave / compatible causes
		if (explain) {
			iarCauses.clear();
			braveCauses.clear();
			braveCauses.addAll(causet);
		}
		
		int consistency = -1;
		
		for (Cause c : causet){
			if (explain) {
				keyToCause.put(key, c);
			}

			boolean braveCause = true;
			
			Set<Integer> alist = c.getAssertions();
			
			if (alist.isEmpty()){
				// Without explanations, one cause with no assertions is enough to make the answer
				// IAR (0), so the scan stops early.
				if (!explain) return 0;
				
				iarCauses.add(c);
				consistency = 0;
			}

			for (int assertion : alist){ 
				//collects set of assertions (laux), those that are in conflict with assertion
				Set<Integer> laux = cnmap.get(assertion);


				// adds laux to the causes in conflict collection
				if (!ccnmap.containsKey(key)){
					Set<Integer> l = new HashSet<Integer>();
					ccnmap.put(key, l);
				}

				Set<Integer> l = ccnmap.get(key);
				if (laux!=null){
					l.addAll(laux);
					ccnmap.put(key, l);
				}
			}


			if (!alist.isEmpty()){
				// verifies whether there exists at least one assertion in the cause that is in conflict with another in this cause itself
				Set<Integer> selfconf = new HashSet<Integer>(ccnmap.get(key));
				selfconf.retainAll(alist);

				if (!selfconf.isEmpty()) {
					braveCause = false;
					
					if (explain) braveCauses.remove(c);
					
					ccnmap.remove(key);
				}	
			}
			if (braveCause) braveAnswer = true;

			// A consistent cause with no conflicting assertions makes the answer IAR.
			if (!alist.isEmpty() && braveCause && ccnmap.get(key).isEmpty()) {
				
				if (!explain) return 0;
				
				iarCauses.add(c);
				consistency = 0;
			}
			key++;
		}

		if (braveAnswer){
			if (!explain) return 1;
			else if (consistency != 0) consistency = 1;
		}
		else { 
			if (!explain) return 2;
			else if (consistency != 0) consistency = 2;
		}
		
		// prepare the list of causes depending on the consistency
		if (consistency == 0) {
			// Later explanation steps work only on the causes that justify the computed
			// consistency.
			causet = iarCauses;
		}
		else if (consistency == 1) {
			causet = braveCauses;
		}
		
		return consistency;
	}
	
	
	
	protected abstract void constructSATinput(int answer, QueryAnswers qans);
	
	
	
	/****
	 * Launches the solver to check if a query answer is AR. 
	 * If demanded, launches the explanation extraction functions. 
	 * @param nbVar the number of assertions participating in the conflicts of a query answer
	 * @return true if the query answer is AR, false otherwise 
	 */
	protected boolean launchSolverToCheckIfAR(int nbVar) {		
		// Hard and soft clauses are counted together only as a size hint for the solver; the count
		// does not change the result.
		int numOfclauses = sat4jhardclauses.size() + sat4jsoftclauses.size();
		
		boolean isAR = true;
		
		if (!explain) {
			isAR = checkIfAR(nbVar, numOfclauses);		
		}
		else {			
			isAR = checkIfARandExplain(nbVar, numOfclauses);			
		}
		
		return isAR;		
	}
	
	
	
	
	/****
	 * Generates a SAT solver and checks if a query answer is AR
	 * @param nbVar the number of assertions participating in the conflicts of a query answer
	 * @param numOfclauses the number of clauses in the conflict 
	 * @return true if the query answer is AR, false otherwise 
	 */
	private boolean checkIfAR(int nbVar, int numOfclauses){
		satSolver.reset();
		satSolver.newVar(nbVar);		
		satSolver.setExpectedNumberOfClauses(numOfclauses);
		
		try {
			satSolver.addAllClauses(sat4jhardclauses);
			satSolver.addAllClauses(sat4jsoftclauses);								
			
		} 
		catch (ContradictionException e1) {
			// A contradiction while adding clauses means the CNF is trivially unsatisfiable, so no
			// repair falsifies every cause and the answer is reported as AR.
			return true;
		}
		
		try {
			// Unsatisfiable means no assignment avoids all causes, so the answer holds in every
			// repair (AR); a model is a counterexample.
			if(!satSolver.isSatisfiable()){
				return true;
			}
			
			return false;
		} 
		catch (TimeoutException e) {
			System.out.print("time out");        
			e.printStackTrace();            
			
			// On timeout the answer is not proven AR, so it stays brave.
			return false;
		}		
	}
	
	
	/****
	 * Generates the SAT solver and checks if a query answer is AR 
	 * Extracts positive and negative explanations
	 * @param nbVar the number of assertions participating in the conflicts of a query answer
	 * @param numOfclauses the number of clauses in the conflict 
	 * @return true if the query answer is AR, false otherwise
	 */
	private boolean checkIfARandExplain(int nbVar, int numOfclauses){
		arCauses.clear();
		notARCauses.clear();
		notIARCauses.clear();

		allMUSes = new AllMUSes(SolverFactory.instance());
		satSolver = allMUSes.getSolverInstance();
				
		satSolver.newVar(nbVar);		
		satSolver.setExpectedNumberOfClauses(numOfclauses);
		
		CheckMUSSolutionListener listener = new CheckMUSSolutionListener(SolverFactory.instance());
		
		try {
			
			// Soft clauses are copied before they go to the selector solver, so the stored clauses
			// are not passed in directly.
			IVec<IVecInt> sat4jsoftclausesaux = new Vec<IVecInt>();
			for(int i = 0; i < sat4jsoftclauses.size(); i++){
				IVecInt clause = new VecInt();
				sat4jsoftclauses.get(i).copyTo(clause);
				sat4jsoftclausesaux.push(clause);
			}
		
			// The listener only needs the original clauses for the ordered MUS computation used
			// later in explainWhyAR.
			if (parameters.onlySmallestDisjForAR){
				
				for (int i = 0; i<sat4jsoftclausesaux.size(); i++){
					listener.addOriginalClause(sat4jsoftclausesaux.get(i));
					((FullClauseSelectorSolver<?>) satSolver).addClause(sat4jsoftclausesaux.get(i));
				}
				
				for (int i = 0; i<sat4jhardclauses.size(); i++) {
					listener.addOriginalClause(sat4jhardclauses.get(i));
					((FullClauseSelectorSolver<?>) satSolver).addNonControlableClause(sat4jhardclauses.get(i));
				}
			}
			else {
				for (int i = 0; i<sat4jsoftclausesaux.size(); i++){					
					((FullClauseSelectorSolver<?>) satSolver).addClause(sat4jsoftclausesaux.get(i));
				}
				
				for (int i = 0; i<sat4jhardclauses.size(); i++) {					
					((FullClauseSelectorSolver<?>) satSolver).addNonControlableClause(sat4jhardclauses.get(i));
				}
			}
		} 
		catch (ContradictionException e1) {
			// A contradiction here still yields the MUSes, which are turned into AR explanations
			// before returning true.
			List<IVecInt> muses = allMUSes.computeAllMUSes();
						
			for (IVecInt oneMUS : muses) {				
			   List<Cause> oneARCause = new ArrayList<Cause>();
			   
			   for (int i = 0; i< oneMUS.size(); i++) {			    	   
			    	int idclause = oneMUS.get(i);
			    	// MUS elements are clause IDs, mapped back to causes through clauseToCause; an
			    	// unmapped ID adds null to the explanation.
			    	oneARCause.add(clauseToCause.get(idclause));
			    }	
			   
			   arCauses.add(oneARCause);
			}
		
			closeTimerThreads();
			
			return true;		
		}	
				
		try {
			if (satSolver.isSatisfiable()) {
				
				// A satisfiable instance means the answer is not AR, so only a negative AR
				// explanation is computed.
				explainWhyNot(nbVar, true, cardMinExplForNegIAR); 
			}
			else {
				explainWhyAR(listener);
				
				// With priority, negative IAR explanations are not computed for AR answers.
				if (!priority) {
					explainWhyNot(nbVar, false, cardMinExplForNegIAR);					
				}
				
				return true;
			}
		} 
		catch (TimeoutException e) {
			System.out.print("time out");        
			e.printStackTrace();            
			
			// On timeout the answer is not proven AR, so it stays brave.
			return false;
		}		
		// Reached only after a satisfiable instance or a timeout, so false means not proven AR.
		return false;
	}
	
	/****
	 * Explains why a query answer is AR
	 * Generates a set of minimal explanations
	 * @param listener the listener holding the original clauses, used for the ordered computation
	 */
	@SuppressWarnings("unchecked")
	private void explainWhyAR(CheckMUSSolutionListener listener) {
		List<IVecInt> muses;
		
		if (parameters.onlySmallestDisjForAR) {		
			 // The ordered computation relies on the listener filled above only when
			 // onlySmallestDisjForAR was set.
			 muses = allMUSes.computeAllMUSesOrdered(listener);
		}
		else {
			muses = allMUSes.computeAllMUSes();
		}
		
		for (IVecInt oneMUS : muses) {				
		   List<Cause> oneARCause = new ArrayList<Cause>();
		   
		   for (int i = 0; i< oneMUS.size(); i++) {			    	   
		    	int idclause = oneMUS.get(i);
		    	oneARCause.add(clauseToCause.get(idclause));
		    }			    
		   arCauses.add(oneARCause);
		}
		
		// Called after each MUS extraction and after negative explanations.
		closeTimerThreads();
			
		return;
	}

	/****
	 * Stops every thread whose name contains "Timer"
	 *
	 */
	public static void closeTimerThreads(){
		// Matches any thread name containing "Timer", including threads not started by this class.
		Map<Thread, StackTraceElement[]> stack = Thread.getAllStackTraces();
		Set<Thread> allThreads = stack.keySet();
		for (Thread thread : allThreads){
			if (thread.getName().contains("Timer"))
				thread.stop();
		}
	}
	
	
	/****
	 * Generates negative explanations
	 * @param nbVar the number of variables in the SAT CNF input
	 * @param explainNotAR specifies if the function has to explain why this query answer is not AR
	 * @param cardMinExplForIAR indicates if an explanation has to be composed of the minimal number of assertions
	 */
	private void explainWhyNot(int nbVar, boolean explainNotAR, boolean cardMinExplForIAR) {
		
		long start = System.currentTimeMillis();
		
		// no need to compute all NotIAR explanations
		// we just compute one
		if (!explainNotAR && !cardMinExplForIAR){
			
			computeOneNegativeIARExplanation(nbVar);		
		}
		else {		
			// With one variable, the first soft clause is assumed to hold that variable first, so
			// it alone forms the explanation; soft clauses must be non-empty.
			if (nbVar == 1) {
				Set<Integer> oneNegCause = new MySet<Integer>();
										
				IVecInt clause = sat4jsoftclauses.get(0);
								
				oneNegCause.add(varToAssertion.get(clause.get(0)));
				
				if (explainNotAR) {
					notARCauses.add(oneNegCause);
				}
				else notIARCauses.add(oneNegCause);	
			}
			else {
				boolean trivial = false;
				Set<Integer> oneNegCause = new MySet<Integer>();
							
				boolean iscommon = true;
				
				//We will not launch the Max-SAT solver for finding a negative explanation
				//if a single assertion belongs to all soft clauses of the input CNF
				
				for (int i = 1; i < nbVar+1; i++) {
				
					iscommon = true;
					for (int j = 0; j < sat4jsoftclauses.size(); j++) {
						// The inner loop does not stop at the first miss, so each check scans all
						// soft clauses.
						if (!sat4jsoftclauses.get(j).contains(i)) iscommon = false;
					}
					
					if (iscommon) {
						trivial = true;
						oneNegCause.add(varToAssertion.get(i));

						if (explainNotAR) {
							notARCauses.add(oneNegCause);
						}
						else notIARCauses.add(oneNegCause);													
						
						// Only the first common variable is used; the explanation has exactly one
						// assertion.
						break;
					}			
				}
				
				if (!trivial) { 
									
					// MinOne minimizes the number of true variables, so the model gives an
					// explanation with the fewest assertions covering all soft clauses.
					MinOneDecorator minone = new MinOneDecorator(SolverFactory.newDefault());
					OptToSatAdapter optimizer = new OptToSatAdapter(minone);
					optimizer.newVar(nbVar);
									
					try {		
					    
						optimizer.addAllClauses(sat4jsoftclauses);
					
						// Hard clauses only constrain the not-AR case; for not-IAR, covering every
						// soft clause is enough.
						if (explainNotAR) optimizer.addAllClauses(sat4jhardclauses);
									 						
						// The return value is ignored, and the model is read from the decorator
						// afterwards.
						optimizer.isSatisfiable();  // must be used to get the model												
						
						for (int i = 0; i < minone.model().length; i++) {												
							// positive literals of the model are the assertions of the explanation
							if (minone.model()[i]>0) oneNegCause.add(varToAssertion.get(minone.model()[i]));							
						}
			
						if (explainNotAR) {
							notARCauses.add(oneNegCause);
						}
						else notIARCauses.add(oneNegCause);
						
					} catch (ContradictionException e) {
						System.out.println("Error! Trivial unsat when searching for causes of not AR");
						e.printStackTrace();					
					} catch (TimeoutException e) {				
						System.out.print("time out");        
						e.printStackTrace();           
					}	
				}
			}
		
			if (explainNotAR) {			
				// Necessary and relevant assertions are computed only for not-AR explanations.
				findNecessaryForNotAR(nbVar);			
				findRelevantForNotAR(nbVar);
			}
			
		}
		
		long end = System.currentTimeMillis();
		
		// Stored so that explain() can return the time spent on negative explanations.
		timeForComputingNegExplain = end - start;
		closeTimerThreads();	
	}
	
	
	/****
	 * Generates one negative IAR explanation
	 * @param nbVar the number of variables in the SAT CNF input
	 */
	private void computeOneNegativeIARExplanation(int nbVar){

		// Contains the IDs of clauses for every variable
		List<ArrayList<Integer>> varInClauses = new ArrayList<ArrayList<Integer>>();
		
		for (int var = 0; var < nbVar; var++) {
			ArrayList<Integer> inClauses = new ArrayList<Integer>();
			varInClauses.add(inClauses);
		} 		
	
		Set<Integer> negCause = new MySet<Integer>();
		
		for (int j = 0; j < sat4jsoftclauses.size(); j++) {
			
			// negCause has to participate in all clauses
			// if one clause is not covered, a variable from this clause will
			// be included
			boolean clauseOK = false;
			
			for (Integer assInNeg : negCause) {
							
				if (sat4jsoftclauses.get(j).contains(assInNeg)) {
					clauseOK = true;
					break;
				}
			}	
			
			if (!clauseOK) {
				// The first literal of an uncovered clause is taken greedily. For example, with
				// {1,2} and {2,3}, 1 and then 2 are taken; the minimization loop below then
				// removes 1.
				negCause.add(sat4jsoftclauses.get(j).get(0));
			}
			
			// Store every variable appearance in distinct clauses
			for (int i = 0; i < sat4jsoftclauses.get(j).size(); i++){
				
				// Variables are 1-based while the list is 0-based, so every soft-clause literal
				// must be in 1..nbVar.
				varInClauses.get(sat4jsoftclauses.get(j).get(i)-1).add(j);		
			}
		}		

		// The loop iterates over negCause and edits only the copy, so the set being iterated is
		// not modified.
		Set<Integer> negCauseCopy = new HashSet<Integer>();
		
		negCauseCopy.addAll(negCause);
		
		/*
		 * Iteratively remove variables from negCause 
		 * in order to obtain local minimum
		 * i.e. a minimal explanation
		 * 
		 * A variable is removed if the remaining variables
		 * still cover all the clauses
		 */
		for (Integer assInNeg : negCause) {
			
			negCauseCopy.remove(assInNeg);
		
			Set<Integer> coveredClauses = new HashSet<Integer>();
			
			for (Integer a : negCauseCopy) {
				coveredClauses.addAll(varInClauses.get(a-1));
			}
			
			// If removing the variable leaves any soft clause uncovered, the variable is put back.
			// The result is minimal for this removal order, not necessarily of minimum size.
			if (coveredClauses.size() != sat4jsoftclauses.size()) {
				negCauseCopy.add(assInNeg);
			}
	
		}
		Set<Integer> oneNegCause = new MySet<Integer>();
		
		for (Integer i : negCauseCopy) {
			oneNegCause.add(varToAssertion.get(i));
		}
		
		notIARCauses.add(oneNegCause);
		
	}
	
	
	/****
	 * Finds necessary assertions for not AR explanations
	 * @param nbVar the number of assertions participating in the conflict
	 */
	private void findNecessaryForNotAR(int nbVar) {
		necessaryAssertionsForNotAR.clear();
		
		// A new solver is used, so the one that produced the explanations is not reused here.
		satSolver = SolverFactory.newLight();
		satSolver.newVar(nbVar);
		
		IVecInt assumps = new VecInt();

		try {
			
			satSolver.addAllClauses(sat4jsoftclauses);
			satSolver.addAllClauses(sat4jhardclauses);
			
			for (int var = 1; var < nbVar+1; var++) {
				assumps.clear();
				
				// Assuming the variable false makes the instance unsatisfiable only if every
				// assignment satisfying the clauses sets it true, which makes the assertion
				// necessary.
				assumps.push(-var);
				
				if (!satSolver.isSatisfiable(assumps)) {
					necessaryAssertionsForNotAR.add(varToAssertion.get(var));
				}											
			}
			
		} catch (ContradictionException e) {
			System.out.println("Error! Trivial unsat when searching for necessary assertions of not AR explanation");
			e.printStackTrace();			
		} catch (TimeoutException e) {
		
			System.out.print("time out");        
			e.printStackTrace();        
		}
		
	}
	
	
	/****
	 * Find relevant assertions for not AR explanations
	 * @param nbVar the number of assertions participating in the conflict
	 */
	private void findRelevantForNotAR(int nbVar) {
	
		relevantAssertionsForNotAR.clear();
		
		IVecInt causesWithAlpha = new VecInt();	
		IVec<IVecInt> clauses = new Vec<IVecInt>();
				
		for (int var = 1; var < nbVar+1; var++) {
			// A new solver is built for each variable, because the extra clauses below are added
			// permanently.
			satSolver = SolverFactory.newLight();
			satSolver.newVar(nbVar);
			
			try {				
				satSolver.addAllClauses(sat4jsoftclauses);
				satSolver.addAllClauses(sat4jhardclauses);					
			} catch (ContradictionException e) {
				System.out.println("Error! Trivial unsat when searching for relevant assertions of not AR explanation");
				e.printStackTrace();				
			}
			
			causesWithAlpha.clear();			
			clauses.clear();
			
			for (int i = 0; i < sat4jsoftclauses.size(); i++) {
				if (sat4jsoftclauses.get(i).contains(var)) {
					
					// create new var idCause for cause i
					int idCause = nbVar+1+i;
					
					causesWithAlpha.push(idCause);					
					
					// if cause true, no assertions in conflict here can be true
					for (int j = 0; j < sat4jsoftclauses.get(i).size(); j++) {
						// Choosing the cause forbids its other literals but leaves var free, which
						// tests whether var can be the only literal satisfying some cause.
						if (sat4jsoftclauses.get(i).get(j) != var) {
							
							IVecInt conf = new VecInt();
							
							conf.push(-idCause);
							conf.push(-sat4jsoftclauses.get(i).get(j));
							
							clauses.push(conf);
						}
					}	
			
				}	
			}
		
			try {			
				// At least one cause containing var must be selected; satisfiability makes var
				// relevant.
				satSolver.addClause(causesWithAlpha);				
				satSolver.addAllClauses(clauses);
				
				if (satSolver.isSatisfiable()) {					
					relevantAssertionsForNotAR.add(varToAssertion.get(var));			                   
				}
			}  catch (ContradictionException | TimeoutException c) {}
			
		}			
	}
	
	
	/****
	 * Explains a query answer from the report table 
	 * @param answer the answer ID
	 * @param groupedcauses all causes
	 * @param qans the query answers to be filled
	 * @return time for computing negative explanations
	 */	
	public long explain(Integer answer, Map<Integer,List<Cause>> groupedcauses, QueryAnswers qans){
		// Sets explain permanently on this instance, so later calls to createCauseConflictsMap
		// also fill the explanation lists.
		explain = true;
		
		minSupp = new ArrayList<Cause>(groupedcauses.get(answer));
		causet = groupedcauses.get(answer);				
		createCauseConflictsMap();		

		// The answer is recorded as brave (1) regardless of the value computed by
		// createCauseConflictsMap.
		qans.addAnswer(answer, 1, causet, minSupp);		
		constructSATinput(answer, qans);		
		
		return timeForComputingNegExplain; 
	}  

	/***
	 * Explains query answer which is not brave
	 * @param answer
	 * @param groupedcauses
	 * @param qans
	 */
	public void explainNotBrave(Integer answer, Map<Integer,List<Cause>> groupedcauses, QueryAnswers qans){
		qans.addAnswer(answer, 2, groupedcauses.get(answer), groupedcauses.get(answer));	
	}
	

	/***
	 * Fills the explanation structures for the answer only with IAR causes
	 * @param answer query answer ID
	 * @param groupedcauses all causes
	 * @param qans computed conflicts 
	 */
	public void explainIAR(Integer answer, Map<Integer,List<Cause>> groupedcauses, QueryAnswers qans){
		// Without priority, IAR causes are taken to be those with no assertions, and no conflicts
		// are collected. explain must have been enabled at construction time, otherwise iarCauses
		// is null.
		if (!priority){ 
			this.minSupp = new ArrayList<Cause>(groupedcauses.get(answer));
			this.causet = groupedcauses.get(answer);
			
			iarCauses.clear();		
		
			// no conflicts are collected, only IAR causes
			
			for (Cause c : causet){
				Set<Integer> alist = c.getAssertions();			
						
				if (alist.isEmpty()){			
					iarCauses.add(c);
				} 		
			}		
			qans.addAnswer(answer, 0, iarCauses, minSupp);	
			
			return;
		}
	
		explain = true;
		this.minSupp = new ArrayList<Cause>(groupedcauses.get(answer));
		this.causet = groupedcauses.get(answer);
			
		createCauseConflictsMap();	
							 
		// Recorded as IAR (0); causet is reassigned only when the computed consistency is 0 or 1.
		qans.addAnswer(answer, 0, causet, minSupp);	
	}
	
	
	/****
	 * Prepares for the repair of the query answers
	 * @param answer the query answer ID
	 * @param queryAnswers to be filled
	 * @param groupedcauses all causes
	 */
	public void prepareRepair(int answer, QueryAnswersRepair queryAnswers, Map<Integer,List<Cause>> groupedcauses){

		ccnmap = new HashMap<Integer, Set<Integer>>();
		
		causet = groupedcauses.get(answer);
		
		Map<Cause, Integer> causesToIds = new HashMap<Cause, Integer>();
	
		int key = 0;
		
		for (Cause c : causet){

			causesToIds.put(c, key);
			
			Set<Integer> alist = c.getAssertions();

			for (int assertion : alist){ 
				//collects set of assertions (laux), those that are in conflict with assertion
				Set<Integer> laux = cnmap.get(assertion);

				// adds laux to the causes in conflict collection
				if (!ccnmap.containsKey(key)){
					Set<Integer> l = new HashSet<Integer>();
					ccnmap.put(key, l);
				}

				Set<Integer> l = ccnmap.get(key);
				if (laux!=null){
					l.addAll(laux);
					ccnmap.put(key, l);
				}
			}

			if (!alist.isEmpty()){
				// verifies whether there exists at least one assertion in the cause that is in conflict with another in this cause itself
				Set<Integer> selfconf = new HashSet<Integer>(ccnmap.get(key));
				selfconf.retainAll(alist);

				if (!selfconf.isEmpty()) {
					// braveCauses exists when explain, explainAfter or repair was set at
					// construction time.
					braveCauses.remove(c);			
					
					ccnmap.remove(key);
					
				}	
			}
			
			key++;
	
		}
		
		// Removed self-conflicting causes keep their ID in causesToIds but have no entry in
		// ccnmap.
		queryAnswers.addAnswer(answer, causet, causesToIds, ccnmap);
		
	}
	
}
