/*
 * Adds per-answer repair data to explanation printing. addAnswer records an answer as brave and
 * stores, under its id, its causes, its cause-to-id map and its conflict map. The getters return
 * these maps as live fields. The override prints each assertion id with its assertion, decoding
 * the terms through the dictionary when the data is encoded.
 */
package fr.weldalor.lahdak.cqapri.cqa;

import fr.weldalor.lahdak.cqapri.db.results.Cause;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryAnswersRepair extends QueryAnswersExplanations{


	/**
	 * The three maps are keyed by answer id and are filled only by addAnswer.
	 */
	protected Map<Integer,List<Cause>> answerCauses = new HashMap<Integer,List<Cause>>();
	protected Map<Integer,Map<Cause,Integer>> answerCausesToIds = new HashMap<Integer,Map<Cause,Integer>>();
	protected Map<Integer,Map<Integer,Set<Integer>>> answerCauseConflictsMap=new HashMap<Integer,Map<Integer,Set<Integer>>>();

	public QueryAnswersRepair(Parameters parameters, Map<Cause, Set<Integer>> groupedFullCauses,
			Map<Integer, List> iDassertionsMap, Map<Integer,String> IdAnswers,Map<Integer, Integer> initialNumb) {
		super(parameters, groupedFullCauses,iDassertionsMap,IdAnswers, initialNumb);
	}

	/**
	 * A repeated answer id overwrites its three map entries with the new arguments.
	 */
	public void addAnswer(int answer, List<Cause> causet,
			Map<Cause, Integer> causesToIds, Map<Integer, Set<Integer>> ccnmap) {
	    braveAnswers.add(answer);
		answerCauses.put(answer, causet);
		answerCauseConflictsMap.put(answer, ccnmap);
		answerCausesToIds.put(answer, causesToIds);
		
	}
	
	public Map<Integer,List<Cause>> getanswerCauses(){
		return this.answerCauses;
	}
	
	public Map<Integer,Map<Cause,Integer>> getanswerCausesToIds(){
		return this.answerCausesToIds;
	}
	
	public Map<Integer,Map<Integer,Set<Integer>>> getanswerCauseConflictsMap(){
		return this.answerCauseConflictsMap;
	}
	
	/**
	 * Exposes the groupedFullCauses held by QueryAnswers, which is the same object the constructor
	 * received.
	 */
	public Map<Cause,Set<Integer>> getgroupedFullCauses(){
		return this.groupedFullCauses;
	}
	
	/**
	 * A null collection gives "". Example without encoding, for ids [3]: "[\n3: " followed by the
	 * assertion and " \n]\n".
	 */
	@Override
	public String fromIntegerCollectionToString(Collection<Integer> cause) {
        if(cause!=null)
		{ 
        	String out= "[\n";
        	if(encoded==false){
       	   for (Integer assertion : cause) 
       	   {
       		     out+= assertion+ ": "+assertionsIDMap.get(assertion)+" \n";
       	   }
        	}
       else{
    	   
    	   // Each term is decoded separately and followed by ", ", the last one included. Example:
    	   // "3: [a, b, ] \n".
    	   for(Integer assertion:cause)
    	   {
    		   List assertionTerms= assertionsIDMap.get(assertion);
    		   out+=assertion+ ": "+"["; 
    		   for(Object term: assertionTerms)
    		       out+=decode(param.dictionary,term) +", ";
    		 
    		      
    		  
    		   out+="] \n";
    	   }
    	   
       }
        	out+= "]\n";
        	
        	return out;
        }
        return "";
	}

	

}
