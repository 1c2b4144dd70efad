package fr.weldalor.lahdak.cqapri.cqa;

import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.weldalor.lahdak.cqapri.db.CQEncoder;
import fr.weldalor.lahdak.cqapri.db.results.Cause;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A class to handle the different consistent query answers types, to get them and explanations for them.
 *
 */
public class QueryAnswers {
	
	protected boolean encoded;
	
	protected String tablePrefix = CQEncoder.TABLE_PREFIX;
	
	protected boolean priority;
	
	protected boolean tryIAR;
	
	protected boolean explain;
	
	protected boolean explanations;
	
	protected Parameters param;
	
	protected Map<Cause,Set<Integer>> groupedFullCauses;
	
	protected Map<Integer,List> assertionsIDMap;
	
	protected Map<Integer,Integer> initialNumOfCause;
	
	protected Map<Integer,String> idAnswers;
	
	protected Set<Integer> approxIARanswers;
	
	protected Set<Integer> iarAnswers;
	
	protected Set<Integer> arAnswers;
	
	protected Set<Integer> braveAnswers;
	
	protected Set<Integer> possibleNotBraveAnswers;
	
	protected Map<Integer, Set<Set<Integer>>> minSupport;
	
	protected Map<Integer, Set<Set<Integer>>> iarCauses;
	
	protected Map<Integer, Set<Set<Integer>>> braveCauses;
	
	protected Map<Integer, Set<Set<Integer>>> notBraveInconsistentCauses;
	
	protected Map<Integer, Set<Set<Set<Integer>>>> arCauses;
	
	protected Map<Integer, Set<Set<Integer>>> notARCauses;
	
	protected Map<Integer, Set<Set<Integer>>> notIARCauses;
	
	protected Map<Integer, Set<Integer>> necessaryAssertionsForNotIAR;
	
	protected Map<Integer, Set<Integer>> relevantAssertionsForNotIAR;
	
	protected Map<Integer, Set<Integer>> necessaryAssertionsForNotAR;
	
	protected Map<Integer, Set<Integer>> relevantAssertionsForNotAR;
	
	protected Map<Integer, Set<Integer>> necessaryAssertionsForIAR;
	
	protected Map<Integer, Set<Integer>> relevantAssertionsForIAR;
	
	protected Map<Integer, Set<Integer>> necessaryAssertionsForAR;
	
	protected Map<Integer, Set<Integer>> relevantAssertionsForAR;
	
	protected Map<Integer, Set<Integer>> necessaryAssertionsForBrave;
	
	protected Map<Integer, Set<Integer>> relevantAssertionsForBrave;
	
	/**
	 * Construct a QueryAnswers object, to handle the different CQA semantics and their explanations in case the
	 * explanation option is used
	 * @param parameters the program execution parameters
	 * @param groupedfull a Map from (aggregated) causes to sets of assertion ids
	 * @param iDassertionsMap a Map from ids of assertions to the assertions themselves
	 * @param IdAnswers a Map from ids of answers to the answers
	 * @param initialNum an Map from ids of answers to the number of causes for the answer
	 */
	public QueryAnswers(Parameters parameters, Map<Cause,Set<Integer>> groupedfull, Map<Integer,List> iDassertionsMap, Map<Integer,String> IdAnswers, Map<Integer,Integer> initialNum) {
		this.priority= parameters.usePriority;
		this.tryIAR=parameters.try_iar;
		this.explain=parameters.explain;
		// Explanation structures are needed when explanations are printed now (explain) or
		// produced afterwards (explainAfter). Which one applies can change later through
		// setExplain.
		this.explanations=parameters.explain || parameters.explainAfter;
		this.encoded=parameters.encoded;
		this.param=parameters;
		this.groupedFullCauses=groupedfull;
		this.assertionsIDMap=iDassertionsMap;
		this.idAnswers=IdAnswers;
		this.initialNumOfCause=initialNum;
		this.approxIARanswers=new MySet<Integer>();
		this.iarAnswers=new MySet<Integer>();
		this.braveAnswers=new MySet<Integer>();
		this.arAnswers=new MySet<Integer>();
		this.possibleNotBraveAnswers=new MySet<Integer>();
		// The explanation maps are created only in this case and stay null otherwise. Methods that
		// read or fill them should only run when explain or explainAfter was set.
		if(this.explanations) {
			this.minSupport=new HashMap<Integer, Set<Set<Integer>>>();
			this.iarCauses=new HashMap<Integer, Set<Set<Integer>>>();
			this.braveCauses=new HashMap<Integer, Set<Set<Integer>>>();
			this.notBraveInconsistentCauses=new HashMap<Integer, Set<Set<Integer>>>();
			this.arCauses=new HashMap<Integer, Set<Set<Set<Integer>>>>();
			this.notARCauses=new HashMap<Integer, Set<Set<Integer>>>();
			this.notIARCauses=new HashMap<Integer, Set<Set<Integer>>>();
			this.necessaryAssertionsForNotIAR=new HashMap<Integer, Set<Integer>>();
			this.relevantAssertionsForNotIAR=new HashMap<Integer, Set<Integer>>();
			this.necessaryAssertionsForNotAR=new HashMap<Integer, Set<Integer>>();
			this.relevantAssertionsForNotAR=new HashMap<Integer, Set<Integer>>();
			this.necessaryAssertionsForIAR=new HashMap<Integer, Set<Integer>>();
			this.relevantAssertionsForIAR=new HashMap<Integer, Set<Integer>>();
			this.necessaryAssertionsForAR=new HashMap<Integer, Set<Integer>>();
			this.relevantAssertionsForAR=new HashMap<Integer, Set<Integer>>();
			this.necessaryAssertionsForBrave=new HashMap<Integer, Set<Integer>>();
			this.relevantAssertionsForBrave=new HashMap<Integer, Set<Integer>>();
		}
	}
	
	/**
	 * Add an answer to the object structure
	 * @param answer answer to add
	 * @param consistency Type of the answer (0 = IAR, 1 = AR (not IAR), 2 = not brave)
	 * @param causet Causes for the answer
	 * @param minSupp Minimal supports for the answer (or comprehension of checked conflicts, not secondary supports for BCQA)
	 */
	public void addAnswer(int answer, int consistency, List<Cause> causet, List<Cause> minSupp) {
		// The consistency codes are: 0 means IAR, 1 means brave and, for now, AR, and 2 means only
		// inconsistent supports. Any other value is reported on the console and the answer is
		// dropped.
		switch(consistency) {
			case 0:
				this.addIAR(answer, causet, minSupp);
	            break;
			case 1:
				this.addBraveOrAR(answer, causet, minSupp);
	            break;
			case 2:
				this.addPossibleNotBrave(answer, causet);
	            break;
			default:
				System.out.println("Error when adding " +answer+" : invalid case");
				break;
		}
	}
	
	/**
	 * Add an answer to the IAR or the approximation of IAR sets in the structure if it is an IAR answer
	 * @param answer answer to add
	 * @param causet Causes for the answer
	 * @param minSupp Minimal supports for the answer (or comprehension of checked conflicts, not secondary supports for BCQA)
	 */
	protected void addIAR(int answer, List<Cause> causet, List<Cause> minSupp) {
		// With priorities, an answer of type 0 goes into the approximation of IAR, not the IAR set
		// itself. The IAR set is then filled separately through addIARanswer.
		if(priority) {
			this.approxIARanswers.add(answer);
		} else {
			this.iarAnswers.add(answer);
		}
		if(explain) {
			// IAR causes, their relevant and necessary assertions, and the minimal supports are
			// all keyed by the answer id. An earlier entry for the same id is replaced.
			this.addFullCausesAndComputeRelevantAndNecessary(answer, causet, this.iarCauses,
					this.relevantAssertionsForIAR, this.necessaryAssertionsForIAR, minSupp);
		}		
	}
	
	/**
	 * Add an answer to both the brave set and the AR set
	 * @param answer answer to add
	 * @param causet Causes for the answer
	 * @param minSupp Minimal supports for the answer (or comprehension of checked conflicts, not secondary supports for BCQA)
	 */
	protected void addBraveOrAR(int answer, List<Cause> causet, List<Cause> minSupp) {
		// A type 1 answer starts out in both the brave and the AR sets. removeinconsistentanswer
		// and removeAnswerFromBraveNotAR later remove it from whichever set it does not belong to.
		this.braveAnswers.add(answer);
		this.arAnswers.add(answer);
		if(explain) {
			this.addFullCausesAndComputeRelevantAndNecessary(answer, causet, this.braveCauses,
					this.relevantAssertionsForBrave, this.necessaryAssertionsForBrave, minSupp);
		}
		
	}
	
	/**
	 * Convert the full causes to lists of ids of assertions, and add them to suitable parts of the structure
	 * according to the type of the answer (IAR, AR or brave), and compute the set of relevant and necessary assertions
	 * for that answer.
	 * @param answer answer to add
	 * @param causet Causes for the answer
	 * @param typeCauses structure to which the answer causes must be added
	 * @param RelevantAssertionsForType structure to which the set of relevant assertions must be added
	 * @param NecessaryAssertionsForType structure to which the set of necessary assertions must be added
	 * @param minSupp Minimal supports for the answer (or comprehension of checked conflicts, not secondary supports for BCQA)
	 */
	protected void addFullCausesAndComputeRelevantAndNecessary(int answer, List<Cause> causet, Map<Integer, Set<Set<Integer>>> typeCauses,
			Map<Integer, Set<Integer>> RelevantAssertionsForType, Map<Integer, Set<Integer>> NecessaryAssertionsForType, List<Cause> minSupp) {
		Set<Set<Integer>> fullCauses= new MySet<Set<Integer>>();
		Set<Integer> relevant = new MySet<Integer>();
		// The necessary set starts as a copy of the first cause, and each loop pass then keeps
		// only the assertions that cause shares. For causes {1,2,3} and {2,3,4} the result is
		// {2,3}, and the relevant set is {1,2,3,4}. The first element is read directly, so causet
		// must hold at least one cause or get(0) throws.
		Set<Integer> necessary = new MySet<Integer>(groupedFullCauses.get(causet.get(0)));
		for(Cause c : causet) {
			Set<Integer> fullC = groupedFullCauses.get(c);
			fullCauses.add(fullC);
			relevant.addAll(fullC);
			necessary.retainAll(fullC); //keep only assertions present in all causes
		}
		typeCauses.put(answer, fullCauses);
		RelevantAssertionsForType.put(answer, relevant);
		NecessaryAssertionsForType.put(answer,necessary);
		//add full minimal supports
		Set<Set<Integer>> fullSupp = new MySet<Set<Integer>>();
		for(Cause c : minSupp) {
			Set<Integer> fullC = groupedFullCauses.get(c);
			fullSupp.add(fullC);
		}
		// Minimal supports are stored for every answer that passes through this method.
		// printInfoOnSupports reads them back for each answer it prints.
		minSupport.put(answer, fullSupp);
	}
	
	/**
	 * Add an answer to the not brave (with inconsistent supports only) set if it is a not brave answer
	 * @param answer answer to add
	 * @param causet Causes for the answer
	 */
	protected void addPossibleNotBrave(int answer, List<Cause> causet) {
		this.possibleNotBraveAnswers.add(answer);
		//add full possibly inconsistent causes to the correct additional structures if explanations are requested
		if(explain) {
			Set<Set<Integer>> fullCauses= new MySet<Set<Integer>>();
			for(Cause c : causet) {
				fullCauses.add(groupedFullCauses.get(c));
			}
			this.notBraveInconsistentCauses.put(answer, fullCauses);
		}
	}
	
	/**
	 * Remove an answer from AR set if it is no longer a AR answer,
	 * and add its new not AR causes to the structure for that if explanations are requested
	 * @param ans answer to remove
	 * @param notARCauses2 new not AR causes
	 */
	public void removeinconsistentanswer(Integer ans, Set<Set<Integer>> notARCauses2) {
		if(this.arAnswers.contains(ans)) {
			this.arAnswers.remove(ans);
		}
		if(explain) {
			// The not-AR causes are copied into a new set. Later changes to the caller's set
			// therefore do not affect what gets printed.
			this.notARCauses.put(ans,new MySet<Set<Integer>>(notARCauses2));
		}
	}
	
	/**
	 * Remove an answer from brave set if it is no longer a brave answer (not AR only)
	 * @param answer to remove
	 */
	public void removeAnswerFromBraveNotAR(Integer answer) {
		this.braveAnswers.remove(answer);
	}
	
	/**
	 * Add the AR causes for an answer to the structure for that, 
	 * compute the necessary and relevent assertions for that answer, and keep only the causes
	 * with the smallest number of assertions if the option for that is used
	 * @param answer answer to attach the AR causes to
	 * @param ARCauses2 the list of AR causes (= full disjunct) for the answer
	 */
	public void addARCausesAndComputeNecessaryAndRelevant(Integer answer, List<List<Cause>> ARCauses2) {
		Set<Set<Set<Integer>>> allDisjuncts= new MySet<Set<Set<Integer>>>();
		Set<Integer> relevant = new MySet<Integer>();
		Set<Integer> necessary = new MySet<Integer>();
		// The necessary set starts as the union of the first disjunct's causes. Each disjunct, the
		// first included, is then intersected into it, so only assertions present in every kept
		// disjunct survive.
		for(Cause c : ARCauses2.get(0)) {
			necessary.addAll(groupedFullCauses.get(c));
		}
		//case in which not only AR causes with the smallest number of assertions must be kept
		if(!param.onlySmallestNbOfAssertionsForAR) {
			for(List<Cause> disj : ARCauses2) {
				// Each disjunct is built with the sortByNbOfAssertionsForAR option.
				// printARexplanations depends on that ordering when it reports the minimal and
				// maximal sizes.
				Set<Set<Integer>> disjunct = new MySetForDisjunct<Set<Integer>>(param.sortByNbOfAssertionsForAR);
				Set<Integer> disjAssertions = new HashSet<Integer>();
				for(Cause c : disj) {
					Set<Integer> fullCause = groupedFullCauses.get(c);
					disjunct.add(fullCause);
					disjAssertions.addAll(fullCause);
				}
				allDisjuncts.add(disjunct);
				relevant.addAll(disjAssertions);
				necessary.retainAll(disjAssertions); //keep only assertions present in all disjuncts
			}
		} else { //case in which only AR causes with the smallest number of assertions must be kept
			// This tracks the smallest assertion count seen so far. It starts at
			// Integer.MAX_VALUE, so the first disjunct always takes the "smaller" branch below and
			// sets up the three sets.
			int min=Integer.MAX_VALUE;
			for(List<Cause> disj : ARCauses2) {
				Set<Set<Integer>> disjunct = new MySetForDisjunct<Set<Integer>>(param.sortByNbOfAssertionsForAR);
				Set<Integer> disjAssertions = new HashSet<Integer>();
				for(Cause c : disj) {
					Set<Integer> fullCause = groupedFullCauses.get(c);
					disjunct.add(fullCause);
					disjAssertions.addAll(fullCause);
				}
				int current=disjAssertions.size();
				// A tie with the current minimum adds the disjunct alongside the others. With
				// disjunct sizes 3, 2, 2 in that order, the size-3 disjunct is kept, then dropped
				// when the first size-2 one arrives, and both size-2 disjuncts end up in the
				// result.
				if(current==min) {
					allDisjuncts.add(disjunct);
					relevant.addAll(disjAssertions);
					necessary.retainAll(disjAssertions); //keep only assertions present in all disjuncts
				} else if(current<min) {
					min=current;
					allDisjuncts.clear();
					allDisjuncts.add(disjunct);
					relevant.clear();
					relevant.addAll(disjAssertions);
					necessary.clear();
					necessary.addAll(disjAssertions); //only one disjunct, so all present in all
				}
			}
		}
		this.arCauses.put(answer, allDisjuncts);
		relevantAssertionsForAR.put(answer, relevant);
		necessaryAssertionsForAR.put(answer, necessary);
	}
	
	public void addNotIARCauses(Integer answer, Set<Set<Integer>> notIARCauses2) {
		notIARCauses.put(answer, new MySet<Set<Integer>>(notIARCauses2));
	}
	
	public void addNotIARNecessaryAssertions(Integer answer, List<Integer> necessaryAssertionsForNotIAR2) {
		this.necessaryAssertionsForNotIAR.put(answer,new MySet<Integer>(necessaryAssertionsForNotIAR2));
	}
	
	public void addNotIARRelevantAssertions(Integer answer, List<Integer> relevantAssertionsForNotIAR2) {
		this.relevantAssertionsForNotIAR.put(answer,new MySet<Integer>(relevantAssertionsForNotIAR2));
	}
	
	public void addNotARNecessaryAssertions(Integer answer, List<Integer> necessaryAssertionsForNotAR2) {
		this.necessaryAssertionsForNotAR.put(answer,new MySet<Integer>(necessaryAssertionsForNotAR2));
	}
	
	public void addNotARRelevantAssertions(Integer answer, List<Integer> relevantAssertionsForNotAR2) {
		this.relevantAssertionsForNotAR.put(answer,new MySet<Integer>(relevantAssertionsForNotAR2));
	}
	
	/**
	 * Moving an answer into IAR also removes it from AR, so the AR set printed afterwards holds
	 * only answers that are AR but not IAR.
	 */
	public void addIARanswer(Integer ans) {
		this.iarAnswers.add(ans);
		this.arAnswers.remove(ans);
	}
	
	/**
	 * Return a String representation of the sets of consistent query answers and their explanations
	 * if such representations are requested
	 * @param printAnswers true if the answers must be printed
	 * @return the result
	 */
	public String printanswers(boolean printAnswers) {
		// Sections are printed in a fixed order: approximate IAR (with priorities), then IAR, AR,
		// brave and inconsistent-only. IAR is printed under priorities only when tryIAR is set.
		String out="";
		
		if(priority) {
			out+=printApproxIAR(printAnswers);
			if(tryIAR) {
				out+=printIAR(printAnswers);
			}
		} else {
			out+=printIAR(printAnswers);
		}
		
		out+=printAR(printAnswers);
		
		out+=printBrave(printAnswers);
		
		out+=printNotBrave(printAnswers);
		
		return out;
	}
	
	/**
	 * Return a String representation of the sets of IAR and its explanations, if such representations are requested
	 * @param printAnswers true if the answers must be printed 
	 * @return the result
	 */
	protected String printIAR(boolean printAnswers) {
		String out="";
		String numberof="";
		// Under priorities the IAR set excludes the answers already in the approximation, so the
		// label says so.
		if(priority) {
			numberof="Number of IAR answers (not in the approximation): ";
		} else {
			numberof="Number of IAR answers: ";
		}
		if(printAnswers) {
			out+=numberof+this.iarAnswers.size()+"\n"+"Answers: "+printAnswersFromID(this.iarAnswers)+"\n\n";
			if(explain) {
				out+=printIARExplanations();
			}
		} else {
			out+=numberof+this.iarAnswers.size()+" answers\n\n";
		}
		return out;
	}
	
	protected String printIARExplanations() {
		String out="";
		//for priority=false, print IAR causes
		if(!priority) {
			for(int ans : this.iarAnswers) {
				if(iarCauses.get(ans)!=null) {
					out+=printInfoOnSupports(ans);
					out+=this.idAnswers.get(ans)+": "+iarCauses.get(ans).size()+" IAR causes: "+iarCauses.get(ans)+"\n";
					for(Set<Integer> cause : iarCauses.get(ans)) {
						out+=fromIntegerCollectionToString(cause);
					}
					out+=printNecessaryAndRelevantAssertionsForIAR(ans);
				}
			}
		} else { //for priority=true, print AR causes
			for(int ans : this.iarAnswers) {
				if(arCauses.get(ans)!=null) {
					out+=printInfoOnSupports(ans);
					out+=this.idAnswers.get(ans)+": "+this.arCauses.get(ans).size()+" AR explanations: "+arCauses.get(ans)+"\n";
					for(Set<Set<Integer>> disj : this.arCauses.get(ans)) {
						out+="[\n";
						for(Set<Integer> cause : disj) {
							out+=fromIntegerCollectionToString(cause);
						}
						out+="]\n";
					}
					out+=printNecessaryAndRelevantAssertionsForAR(ans);
				}
			}
		}
		out+="\n\n";
		return out;
	}
	
	/**
	 * Return a String representation of the set of approximate IAR and its explanations if requested
	 * @param printAnswers true if the answers must be printed 
	 * @return the result
	 */
	protected String printApproxIAR(boolean printAnswers) {
		String out="";
		String numberof="Approximation of IAR answers: ";
		if(printAnswers) {
			out+=numberof+this.approxIARanswers.size()+"\n"+"Answers: "+printAnswersFromID(this.approxIARanswers)+"\n\n";
			if(explain) {
				out+=printApproxIARExplanations();
			}
		} else {
			out+=numberof+this.approxIARanswers.size()+" answers\n\n";
		}
		return out;
	}
	
	protected String printApproxIARExplanations() {
		String out="";
		for(int ans : this.approxIARanswers) {
			if(iarCauses.get(ans)!=null) {
				out+=printInfoOnSupports(ans);
				out+=this.idAnswers.get(ans)+": "+iarCauses.get(ans).size()+" IAR causes: "+iarCauses.get(ans)+"\n";
				for(Set<Integer> cause : iarCauses.get(ans)) {
					out+=fromIntegerCollectionToString(cause);
				}
				out+=printNecessaryAndRelevantAssertionsForIAR(ans);
			}
		}
		out+="\n\n";
		return out;
	}
	
	/**
	 * Return a String representation of the AR set and its explanations if requested
	 * @param printAnswers true if the answers must be printed
	 * @return the result
	 */
	protected String printAR(boolean printAnswers) {
		String out="";
		String numberof="";
		// When priorities are on but IAR was not tried, the AR set is measured against the
		// approximation instead of the exact IAR set.
		if(priority&&!tryIAR) {
			numberof="Number of AR (not in the approximation of IAR) answers: ";
		} else {
			numberof="Number of AR (not IAR) answers: ";
		}
		if(printAnswers) {
			out+=numberof+this.arAnswers.size()+"\n"+"Answers: "+printAnswersFromID(this.arAnswers)+"\n\n";
			if(explain) {
				out+=printARexplanations();
			}
		} else {
			out+=numberof+this.arAnswers.size()+" answers\n\n";
		}
		return out;
	}
	
	protected String printARexplanations() {
		String out="";
		for(int ans : this.arAnswers) {
			if(arCauses.get(ans)!=null) {
				out+=printInfoOnSupports(ans);
				out+=this.idAnswers.get(ans)+": "+this.arCauses.get(ans).size()+" AR explanations: "+arCauses.get(ans)+"\n";
				// First and last can only be read from a TreeSet, so the size range is printed
				// only when the disjunction set is one.
				if(this.arCauses.get(ans) instanceof TreeSet) {
					// When sorted by number of assertions, first and last give the minimal and
					// maximal assertion counts. Otherwise they give the smallest and largest
					// number of causes in a disjunction.
					if(this.param.sortByNbOfAssertionsForAR) {
						out+="number of assertions: minimal:"+((MySetForDisjunct)((TreeSet)this.arCauses.get(ans)).first()).nbElements()+
								" maximal:"+((MySetForDisjunct)((TreeSet)this.arCauses.get(ans)).last()).nbElements()+"\n";
					} else {
						out+="size of disjunction: minimal:"+((Set)((TreeSet)this.arCauses.get(ans)).first()).size()+
								" maximal:"+((Set)((TreeSet)this.arCauses.get(ans)).last()).size()+"\n";
					}
				}
				for(Set<Set<Integer>> disj : this.arCauses.get(ans)) {
					out+="[\n";
					for(Set<Integer> cause : disj) {
						out+=fromIntegerCollectionToString(cause);
					}
					out+="]\n";
				}
				out+=printNecessaryAndRelevantAssertionsForAR(ans);
				// Not-IAR explanations are printed only without priorities, the case in which IAR
				// answers are computed exactly.
				if(!priority) {
					out+=("An explanation for not IAR is: " +this.notIARCauses.get(ans))+"\n";
					for(Set<Integer> cause : this.notIARCauses.get(ans)) {
						out+=fromIntegerCollectionToString(cause);
					}
					out+=printNecessaryAndRelevantAssertionsForNotIAR(ans);
				}
			}
		}
		out+="\n\n";
		return out;
	}
	
	/**
	 * Return a String representation of the brave set and its explanations if requested
	 * @param printAnswers true if the answers must be printed
	 * @return the result
	 */
	protected String printBrave(boolean printAnswers) {
		String out="";
		String numberof="";
		if(priority) {
			numberof="Number of possible (not AR) answers with consistent supports: ";
		} else {
			numberof="Number of brave (not AR) answers: ";
		}
		if(printAnswers) {
			out+=numberof+this.braveAnswers.size()+"\n"+"Answers: "+printAnswersFromID(this.braveAnswers)+"\n\n";
			if(explain) {
				out+=printBraveExplanations();
			}
		} else {
			out+=numberof+this.braveAnswers.size()+" answers\n\n";
		}
		return out;
	}
	
	protected String printBraveExplanations() {
		String out="";
		for(int ans : this.braveAnswers) {
			if(this.braveCauses.get(ans)!=null) {
				out+=printInfoOnSupports(ans);
				out+=this.idAnswers.get(ans)+": "+this.braveCauses.get(ans).size()+" brave causes: "+braveCauses.get(ans)+"\n\n";
				for(Set<Integer> cause : this.braveCauses.get(ans)) {
					out+=fromIntegerCollectionToString(cause);
				}
				out+=printNecessaryAndRelevantAssertionsForBrave(ans);
				// Every brave answer shown here is expected to have a not-AR explanation, because
				// the loop iterates over the causes without a null check.
				out+=("An explanation for not AR is: " +this.notARCauses.get(ans))+"\n";
				for(Set<Integer> cause : this.notARCauses.get(ans)) {
					out+=fromIntegerCollectionToString(cause);
				}
				out+=printNecessaryAssertionsForNotAR(ans);
				out+=printRelevantAssertionsForNotAR(ans);
				if(!priority) {
					out+=printNecessaryAndRelevantAssertionsForNotIAR(ans);
				}
			}
		}
		out+="\n\n";
		return out;
	}
	
	/**
	 * Return a String representation of the set of answers with inconsistent supports only, 
	 * and the explanations for them if requested
	 * @param printAnswers true if the answers must be printed
	 * @return the result
	 */
	protected String printNotBrave(boolean printAnswers) {
		String out="";
		String numberof="Possible answers with inconsistent supports only: ";
		if(printAnswers) {
			out+=numberof+this.possibleNotBraveAnswers.size()+"\n"+"Answers: "+printAnswersFromID(this.possibleNotBraveAnswers)+" \n\n";
			if(explain) {
				out+=printNotBraveExplanations();
			}
		} else {
			out+=numberof+this.possibleNotBraveAnswers.size()+" answers\n";
		}
		return out;
	}
	
	protected String printNotBraveExplanations() {
		String out="";
		for(int ans : this.possibleNotBraveAnswers) {
			if(this.notBraveInconsistentCauses.get(ans)!=null) {
				out+=this.idAnswers.get(ans)+": "+this.notBraveInconsistentCauses.get(ans).size()+" supports (inconsistent) : "+this.notBraveInconsistentCauses.get(ans)+"\n";
				for(Set<Integer> cause : this.notBraveInconsistentCauses.get(ans)) {
					out+=fromIntegerCollectionToString(cause);
				}
			}
		}
		out+="\n\n";
		return out;
	}
	
	/**
	 * Return a string representation of the number of supports and the minimal supports for an answer
	 * @param ans answer for which the string of info is required
	 * @return the string
	 */
	protected String printInfoOnSupports(int ans) {
		String out="";
		out+=this.idAnswers.get(ans)+": "+this.initialNumOfCause.get(ans)+" supports\n";
		// minSupport must have an entry for the answer.
		// addFullCausesAndComputeRelevantAndNecessary creates one for each IAR, brave or AR answer
		// it handles.
		out+=this.idAnswers.get(ans)+": "+this.minSupport.get(ans).size()+" minimal supports: "+this.minSupport.get(ans)+"\n";
		return out;
	}
	
	protected String printNecessaryAndRelevantAssertionsForNotIAR(int ans) {
		String out="";
		out+=("Necessary assertions for not IAR: " +this.necessaryAssertionsForNotIAR.get(ans))+"\n";
		out+=fromIntegerCollectionToString(this.necessaryAssertionsForNotIAR.get(ans));
		out+=("Relevant assertions for not IAR: " +this.relevantAssertionsForNotIAR.get(ans))+"\n";
		out+=fromIntegerCollectionToString(this.relevantAssertionsForNotIAR.get(ans));
		return out;
	}
	
	protected String printNecessaryAssertionsForNotAR(int ans) {
		String out="";
		out+=("Necessary assertions for not AR: " +this.necessaryAssertionsForNotAR.get(ans))+"\n";
		out+=fromIntegerCollectionToString(this.necessaryAssertionsForNotAR.get(ans));
		return out;
	}
	
	protected String printRelevantAssertionsForNotAR(int ans) {
		String out="";
		out+=("Relevant assertions for not AR: " +this.relevantAssertionsForNotAR.get(ans))+"\n";
		out+=fromIntegerCollectionToString(this.relevantAssertionsForNotAR.get(ans));
		return out;
	}
	
	protected String printNecessaryAndRelevantAssertionsForIAR(int ans) {
		String out="";
		out+=("Necessary assertions for IAR: " +this.necessaryAssertionsForIAR.get(ans))+"\n";
		out+=fromIntegerCollectionToString(this.necessaryAssertionsForIAR.get(ans));
		out+=("Relevant assertions for IAR: " +this.relevantAssertionsForIAR.get(ans))+"\n";
		out+=fromIntegerCollectionToString(this.relevantAssertionsForIAR.get(ans));
		return out;
	}
	
	protected String printNecessaryAndRelevantAssertionsForAR(int ans) {
		String out="";
		out+=("Necessary assertions for AR: " +this.necessaryAssertionsForAR.get(ans))+"\n";
		out+=fromIntegerCollectionToString(this.necessaryAssertionsForAR.get(ans));
		out+=("Relevant assertions for AR: " +this.relevantAssertionsForAR.get(ans))+"\n";
		out+=fromIntegerCollectionToString(this.relevantAssertionsForAR.get(ans));
		return out;
	}
	
	protected String printNecessaryAndRelevantAssertionsForBrave(int ans) {
		String out="";
		String type="brave: ";
		if(this.priority) {
			type="possible (consistent causes): ";
		}
		out+=("Necessary assertions for " + type +this.necessaryAssertionsForBrave.get(ans))+"\n";
		out+=fromIntegerCollectionToString(this.necessaryAssertionsForBrave.get(ans));
		out+=("Relevant assertions for "+ type +this.relevantAssertionsForBrave.get(ans))+"\n";
		out+=fromIntegerCollectionToString(this.relevantAssertionsForBrave.get(ans));
		return out;
	}
	
	/**
	 * Return a String representation of a collection of assertion ids (a cause in general)
	 * @param cause the collection
	 * @return the result
	 */
	public String fromIntegerCollectionToString(Collection<Integer> cause) {
		// A null collection prints as an empty string, so an answer with no stored assertion set
		// adds nothing beyond its label line.
		if(cause!=null) {
			String out="[\n";
			if(!encoded) {
				for(Integer assertion : cause) {
					out+=this.assertionsIDMap.get(assertion)+" \n";
				}
			} else {
				for(Integer assertion : cause) {
					// In encoded mode each assertion is a list of dictionary keys. Each key is
					// decoded on its own and separated by commas.
					List assertionTerms=this.assertionsIDMap.get(assertion);
					out+="[";
					for(Object term : assertionTerms) {
						out+=decode(this.param.dictionary, term)+", ";
					}
					out+="] \n";
				}
			}
			out+="]\n";
			return out;
		} else {
			return "";
		}
	}
	
	/**
	 * Return a String representation of a collection of answer ids
	 * @param answers the collection
	 * @return the result
	 */
	protected String printAnswersFromID(Collection<Integer> answers) {
		String out="[\n";
		if(!encoded) {
			for(Integer ans : answers) {
				out+=ans+": "+this.idAnswers.get(ans)+";\n";
			}
		} else {
			for(Integer ans : answers) {
				// Encoded answers are space-separated tokens. The first token is printed as "_"
				// and skipped, and every later token is decoded. For example, "x 5 7" prints as
				// "_" followed by the decoded values of 5 and 7.
				String[] answerInd=this.idAnswers.get(ans).split(" ");
				out+=(ans+": _");
				for(int i=1; i<answerInd.length;i++) {
					out+=" "+decode(this.param.dictionary, answerInd[i]);
				}
				out+=";\n";
			}
		}
		out+="]\n";
		return out;
	}
	
	/**
	 * Decode an object from the dictionary
	 * @param dictionary the dictionary to use
	 * @param key the object to decode
	 * @return the decoded object
	 */
	protected String decode(Dictionary dictionary, Object key) {
		// Without encoding, the key is assumed to already be the readable string and is cast
		// directly.
		if(!encoded) {
			return (String) key;
		} else {
			String value="";
			try {
				if(key instanceof String) {
					// Every occurrence of the table prefix is removed before the remainder is
					// parsed as an integer key, so "t_42" becomes key 42.
					key=((String) key).replaceAll(this.tablePrefix, "");
					value=dictionary.getValue(Integer.valueOf((String) key));
				} else {
					value=dictionary.getValue((Integer)key);
				}
			} catch (NumberFormatException | DictionaryException | InexistentKeyException e) {
				value="ENCODING ERROR";
				e.printStackTrace();
			}
			return value;
		}
	}
	
	public Set<Integer> getApproxIAR() {
		return approxIARanswers;
	}
	
	public Set<Integer> getIAR() {
		return iarAnswers;
	}
	
	public Set<Integer> getAR() {
		return arAnswers;
	}
	
	public Set<Integer> getbrave() {
		return braveAnswers;
	}
	
	public Set<Integer> getnotBrave() {
		return possibleNotBraveAnswers;
	}
	
	/**
	 * Return the set of relevant assertions for a given answer of a given type
	 * @param type the type of answer (iar, ar, brave, notiar)
	 * @param ans the id of the answer whose set of relevant assertions is required
	 * @return the set, or a set containing only -1 if the answer or specified type is unknown
	 */
	public Set<Integer> getRelevantFor(String type, int ans) {
		// Only "iar", "ar", "brave" and "notiar" are recognised here. "notar" is accepted only by
		// getNecessaryFor.
		if("iar".equals(type) && this.relevantAssertionsForIAR.get(ans)!=null) {
			return this.relevantAssertionsForIAR.get(ans);
		}
		if("ar".equals(type) && this.relevantAssertionsForAR.get(ans)!=null) {
			return this.relevantAssertionsForAR.get(ans);
		}
		if("brave".equals(type) && this.relevantAssertionsForBrave.get(ans)!=null) {
			return this.relevantAssertionsForBrave.get(ans);
		}
		if("notiar".equals(type) && this.relevantAssertionsForNotIAR.get(ans)!=null) {
			return this.relevantAssertionsForNotIAR.get(ans);
		}
		// The result {-1} means that no entry exists for this type and answer. Assertion ids are
		// looked up as map keys, so callers can test for this set.
		Set<Integer> error = new HashSet<Integer>();
		error.add(-1);
		return error;
	}
	
	/**
	 * Return the set of necessary assertions for a given answer of a given type
	 * @param type the type of answer (iar, ar, brave, notiar, notar)
	 * @param ans the id of the answer whose set of necessary assertions is required
	 * @return the set, or a set containing only -1 if the answer or specified type is unknown
	 */
	public Set<Integer> getNecessaryFor(String type, int ans) {
		if("iar".equals(type) && this.necessaryAssertionsForIAR.get(ans)!=null) {
			return this.necessaryAssertionsForIAR.get(ans);
		}
		if("ar".equals(type) && this.necessaryAssertionsForAR.get(ans)!=null) {
			return this.necessaryAssertionsForAR.get(ans);
		}
		if("brave".equals(type) && this.necessaryAssertionsForBrave.get(ans)!=null) {
			return this.necessaryAssertionsForBrave.get(ans);
		}
		if("notiar".equals(type) && this.necessaryAssertionsForNotIAR.get(ans)!=null) {
			return this.necessaryAssertionsForNotIAR.get(ans);
		}
		if("notar".equals(type) && this.necessaryAssertionsForNotAR.get(ans)!=null) {
			return this.necessaryAssertionsForNotAR.get(ans);
		}
		Set<Integer> error = new HashSet<Integer>();
		error.add(-1);
		return error;
	}
	
	/**
	 * Setting explain to true is only useful if explanations were enabled at construction time,
	 * because otherwise the explanation maps are null.
	 */
	public void setExplain(boolean expl) {
		this.explain=expl;
	}

}
