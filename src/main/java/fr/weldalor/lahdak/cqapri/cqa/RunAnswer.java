/*
 * Answers conjunctive queries over an ontology and a database, classifies the answers, and offers
 * interactive explanation and repair. runRunAnswers parses the queries from a file and rewrites
 * them with a DL-Lite engine built from the ontology. It turns each rewriting into SQL, runs it to
 * collect candidate answers and their causes, and hands these to a conflict collector that
 * classifies the answers, with timings written to a per-query file. When repair is enabled,
 * runRunAnswers also stores per-query answer and cause state, and repair reads that state back. So
 * repair needs runRunAnswers to have run first for every name in parameters.queryname. Every
 * prompt reads from the one shared Scanner, line by line.
 */
package fr.weldalor.lahdak.cqapri.cqa;

import edu.raltarix.ivml.common.dl.LoadedOntology;
import edu.raltarix.ivml.common.lp.Atom;
import edu.raltarix.ivml.common.lp.Clause;
import edu.raltarix.ivml.common.lp.ClauseParser;
import edu.raltarix.ivml.qa.algorithm.Engine;
import edu.raltarix.ivml.qa.algorithm.rapid.dllite.DLRapid;

import fr.weldalor.lahdak.cqapri.db.CQ2SQL;
import fr.weldalor.lahdak.cqapri.db.CQEncoder;
import fr.weldalor.lahdak.cqapri.db.DBVersion;
import fr.weldalor.lahdak.cqapri.db.results.Cause;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

public class RunAnswer {
		private Parameters parameters;
		private boolean usePriority;
		private boolean computeIARExactForRelevantFacts;
		private String ontoname;
		private String queryname;
		private String database;
		private String pathquery;
		private String path;
		public boolean printAnswers;
		private boolean explain;
		private boolean explainAfter;
		private String outputfile;
		private List<Clause> queries; 
		/**
		 * Handed as is to DBVersion, which uses it when collecting answers and causes.
		 */
		private Map<List, Integer> cassertions = null;
		/**
		 * Maps an assertion id to the ids it clashes with, and gives null when none are recorded;
		 * repair treats the partners of a true assertion as false.
		 */
		private Map<Integer, Set<Integer>> cn = null;
		/**
		 * Shared by the explanation and repair dialogues, so each prompt consumes exactly the next
		 * input line.
		 */
		private Scanner scan;
		/**
		 * Chosen in the constructor from usePriority; the cast to ConflictCollectorPriority in
		 * runRunAnswers relies on that branch being reached only when usePriority is set.
		 */
		private ConflictCollector cc;
		private QueryAnswers qans;
		private LoadedOntology ontRef; 
		
		//each query is associated with a different QueryAnswersRepair, initalized when repair is required
		private Map<String, QueryAnswersRepair> queryQans;
		//each query is associated with a different map, relating each answer id with its list of causes,
		//used for repairing
		private Map<String, Map<Integer, List<Cause>>> queryGroupedCauses;
		//learned or relevant assertions during repair
		private List<Integer> notrelevant;
		/**
		 * Refreshed from the Repairer after the first analysis and after each accepted repair
		 * step; repair also trims necessary in place when merging user input.
		 */
		private List<Integer> necessary;
		private List<Integer> relevant;
	

		/**
		 * Copies the needed flags and names out of the parameters and keeps the assertion and
		 * clash maps for later calls. It then picks the conflict collector and loads the ontology
		 * once, so every query answered by this instance shares them.
		 */
		public RunAnswer(Parameters param, Map<Integer, Set<Integer>> cnmap, Map<List, Integer> cass, Scanner scann) throws Exception{
			this.parameters = param;
			this.usePriority = parameters.usePriority;
			this.computeIARExactForRelevantFacts = parameters.computeIARExactForRelevantFacts;
			this.explain = parameters.explain;
			this.explainAfter = parameters.explainAfter;
			this.printAnswers = parameters.print_answers;
			this.ontoname = parameters.ontoname;
			this.database = parameters.database;
			this.pathquery = parameters.pathquery;
			this.path = parameters.path;
			this.cassertions = cass;
			this.cn = cnmap;
			this.scan = scann;
			if(usePriority){
				cc = new ConflictCollectorPriority(cn, parameters);
			}
			else{
				cc = new ConflictCollectorClassic(cn, parameters);
			}
			// The per-query repair maps exist only when repair is enabled; without it they stay
			// null.
			if(param.repair){
				queryQans = new HashMap<>();
				queryGroupedCauses = new HashMap<>();
			}
			
			// The path and ontology name are joined directly, so path needs a trailing separator:
			// "data/" and "onto.owl" give "file:/data/onto.owl".
			this.ontRef = LoadedOntology.createFromPath("file:/"+this.path+this.ontoname,false);
		}
		
		
		/**
		 * Answers one query file end to end. The query name is both the file read under pathquery
		 * and the suffix of the output file under parameters.output. Each call overwrites the
		 * query and timing state of the previous call.
		 */
		public void runRunAnswers(String query) throws Exception{
			this.outputfile = parameters.output + query;	
			this.queryname = query;
			
			try {
				
				File file = new File(outputfile);

				// if file doesnt exists, then create it
				if (!file.exists()) {
					file.createNewFile();
				}
				
				// FileWriter without the append flag truncates the file, so rerunning a query
				// replaces its earlier results.
				FileWriter fw = new FileWriter(file.getAbsoluteFile());
				BufferedWriter bw = new BufferedWriter(fw);
		
//	-------------------------------------------------------------- REWRITE QUERY ----------------------------------------------------------------------	
				
				//measure the total time
				long startTime = System.currentTimeMillis();
				
				// Replaces the queries field with the clauses of this file only.
				loadQueries(this.pathquery + this.queryname);
				
				//measure the rewrite time
				System.out.println("rewrite...");
				// Rewrite time covers engine creation and ontology import but not query parsing,
				// which happens before this point.
				long startRewrite = System.currentTimeMillis();
				
				//create the engine for rewriting
				 Engine engine = DLRapid.createFastUnfoldRapid();
				 
				//populate the engine with the ontology
				 engine.importOntology(ontRef, false);
				
				//resulted rewritings
				List<Clause> cres = new ArrayList<Clause>();
				
				//for every query :
				for(Clause confquer:queries){
					
					//get the rewritings
					 List<Clause> rew = engine.computeRewritings(confquer).getFilteredRewritings();
										
					// Rewritings of all queries go into one list without removing duplicates, and
					// the reported count is the size of this list.
					cres.addAll(rew);
				}//end-for
				
				
				long endRewrite = System.currentTimeMillis();
					
				// Execution time is later measured from this same instant, so the two phases do
				// not overlap.
				long rewriteTime = endRewrite - startRewrite;
				
//	---------------------------------------------------------------- EXECUTE REWRITINGS ----------------------------------------------------------------------------
				
				System.out.println("execute rewrited queries...");
					
				//create an instance of database/expose possible answers and also possible causes 
				 DBVersion dbv = new DBVersion(database, cassertions, usePriority, explain, explainAfter, parameters.repair, parameters.encoded);
				// One connection serves every rewriting; it is closed only after all result maps
				// are read out below.
				dbv.createConnection();
				
				CQEncoder encoder = new CQEncoder();
				
				// A fresh CQ2SQL per rewriting is needed because the column count, cause mask and
				// answer-variable list are read from the same object after getQuery builds that
				// rewriting's SQL.
				for(Clause c:cres){
					//translate query to sql
					CQ2SQL qff = new CQ2SQL(usePriority, true, parameters.encoded);
					
					String sqlq;
					// In encoded mode the clause is first encoded with the dictionary, so the SQL
					// matches the encoded database.
					if(parameters.encoded) sqlq = qff.getQuery(encoder.encode(c, parameters.dictionary));
					else sqlq = qff.getQuery(c);
					
					
					//get the number of columns
					int numOfclmn = qff.getnumOfcolumns();
					
					//get the query's potential causes
					Map<Atom,List<Integer>> potcause = qff.getCauseMask();
					
					//get the query's atoms having the answer vars
					List<Integer> selectansvars = qff.getselectansvars();
					
					//get the possible answers (and the causes) which are the result of sqlq's execution
					dbv.executeQueryR(sqlq, numOfclmn, potcause, selectansvars);
				}
			
				// Read before the pruning step so it records the cause counts as found, not after
				// non-minimal causes are dropped.
				Map<Integer, Integer> initialNumOfCause = dbv.getInitialNumOfCauses();
				// Non-minimal causes are pruned only when explanations or repair will use them;
				// plain answering keeps them.
				if(this.explain || explainAfter || parameters.repair) dbv.removeNonMinCause();
				
				Map<Integer, List<Cause>> groupedcauses = dbv.getgroupedCauses();
				Map<Integer, String> idAnswers = dbv.getanswers();
				Map<Cause, Set<Integer>> groupedFullCauses = dbv.getgroupedFullCauses();
				// Raw List type: each id maps to the stored form of one assertion, used when
				// printing causes.
				Map<Integer, List> IDassertionsMap = dbv.getIDassertionsMap();
				
				dbv.closeConnection();
				
				long endexecute = System.currentTimeMillis();
				
				// This span also includes building DBVersion, the SQL translation of every
				// rewriting and closing the connection.
				long executeTime = endexecute - endRewrite;
					
//--------------------------------------------------------------- IAR/AR --------------------------------------------------------------------------
				
				System.out.println("identify IAR and AR answers...");
									
				// In priority mode with exact IAR on relevant facts, the causes are thinned before
				// classification. Every assertion appearing in any cause is gathered first, so
				// removals made below never change which assertions are tested.
				if(usePriority && computeIARExactForRelevantFacts){
					Set<Integer> assertionscauses = new HashSet<>();
					for(int st:groupedcauses.keySet()){
						for(int ind=0; ind<groupedcauses.get(st).size(); ind++){
							assertionscauses.addAll(groupedcauses.get(st).get(ind).getAssertions());
						}//end for
					}//end for
					
					for(int assertionToTest:assertionscauses){
						// A null entry means the tested assertion clashes with nothing in the map.
						Set<Integer> conf = cn.get(assertionToTest);
						if(conf==null){
							// The assertion is dropped from every cause, unless another member of
							// that cause lists it as a clash. Example: with no entry for 3 and
							// none for 5 containing 3, cause {3,5} becomes {5}.
							for(int answer:groupedcauses.keySet()){
								int causeInd = 0;
								while(causeInd<groupedcauses.get(answer).size()){
									// The membership check runs over a copy taken before the
									// removal, so the loop does not read the list it may change.
									Set<Integer> causeAssertions = new HashSet<>(groupedcauses.get(answer).get(causeInd).getAssertions());
									boolean internalConf = false;
									for(Integer causeAss:causeAssertions){
										if(cn.get(causeAss)!=null && cn.get(causeAss).contains(assertionToTest)){
											internalConf = true;
											break;
										}
									}
									if(!internalConf){
										groupedcauses.get(answer).get(causeInd).getAssertions().remove(assertionToTest);
									}
									causeInd++;
								}
							}
						}
						else{
							// Only assertions that are not their own clash and whose clash set
							// passes checkIAR are dropped. The cast holds because this branch
							// needs usePriority.
							if(!conf.contains(assertionToTest) && ((ConflictCollectorPriority)cc).checkIAR(conf)){
								for(int answer:groupedcauses.keySet()){
									int causeInd = 0;
									while(causeInd<groupedcauses.get(answer).size()){
										Set<Integer> causeAssertions = new HashSet<>(groupedcauses.get(answer).get(causeInd).getAssertions());
										boolean internalConf = false;
										for(Integer causeAss:causeAssertions){
											// A cause keeps the assertion if any member lies in
											// its clash set or lists it as a clash. Example: conf
											// {8} and cause {4,8} keep 4 because 8 is in conf.
											if(conf.contains(causeAss) || (cn.get(causeAss)!=null && cn.get(causeAss).contains(assertionToTest))){
												internalConf = true;
												break;
											}
										}
										if(!internalConf){
											groupedcauses.get(answer).get(causeInd).getAssertions().remove(assertionToTest);
										}
										causeInd++;
									}
								}
							}
						}
					}
				}
				
				// Classifies each answer id (such as IAR, AR, brave) and explains at once if
				// asked; the returned sets drive the later explanation dispatch.
				qans = cc.sortAnswersAndExplainIfDemanded(groupedcauses, groupedFullCauses, IDassertionsMap, idAnswers, initialNumOfCause);
								
				long endTime = System.currentTimeMillis();
				
				// Covers the priority thinning above as well as classification.
				long consTime = endTime - endexecute;
				
				long totalTime = endTime - startTime;
				
				System.out.println("print results...");
				
			
//			---------------------------------------------------------------- EXPORT RESULTS ----------------------------------------------------------------------------
				
				String rewritingsLine = "Number of rewritings:" + cres.size() + "\n";
				String rewriteTimeLine = "Time to rewrite query:" + rewriteTime + " (ms)\n";
				String executeTimeLine = "Time to find possible answers and their causes:" + executeTime + " (ms)\n";
			    String consTimeLine = "Time to identify IAR and AR answers:" + consTime + " (ms)\n";
			    String totalTimeLine ="Total time:" + totalTime + " (ms)\n";
			    // The flag decides whether the individual answers are printed or only summarised
			    // by printanswers.
			    String answersText = "\n" + qans.printanswers(printAnswers);
			    
			    // All summary lines and answers go out in one write, and the writer is closed
			    // before any dialogue starts.
			    bw.write(rewritingsLine+rewriteTimeLine+executeTimeLine+consTimeLine+totalTimeLine+answersText);
			    bw.close();
			   
			  //EXPLAIN after
				if(explainAfter && !this.explain){
					System.out.println("Do you need some explanations (y/n)?");
					// Any reply containing the letter y, such as "yes", counts as agreement.
					if(scan.nextLine().contains("y")){
						
						QueryAnswersExplanations qansExpl = new QueryAnswersExplanations(parameters, groupedFullCauses, IDassertionsMap, idAnswers, initialNumOfCause);
						//mark it as explanations
						qansExpl.setExplain(true);
						
						//create a new file for the explanations (a name without ".txt" is kept whole)
						int endIndex = outputfile.indexOf(".txt");
						
						// "out/q1.txt" gives "out/q1Explain.txt", and "out/q1" gives
						// "out/q1Explain.txt" as well.
						File fileExpl = new File((endIndex < 0 ? outputfile : outputfile.substring(0, endIndex)) + "Explain.txt");

						// if file doesnt exists, then create it
						if (!fileExpl.exists()) {
							fileExpl.createNewFile();
						}

						// The variables are reused for a second writer; the first was already
						// closed after the results were written.
						fw = new FileWriter(fileExpl.getAbsoluteFile());
						bw = new BufferedWriter(fw);
						
						System.out.println("Enter ids of answer to explain. Enter 'stop' to quit and get the results.");
						System.out.println("Id of answer:");
						
						int answer;
						long timeNegExplain;
						String scanned = scan.nextLine();
						while(!scanned.contains("stop")){
							//measure the total time for explanation
							long startExplTime = System.currentTimeMillis();	
							
							// Reset for each id so that an answer that is not AR or brave never
							// reports the time of a previous answer.
							timeNegExplain = 0;

							// Each entry must be an integer id or contain "stop"; any other entry
							// is reported and the next id is asked for.
							try{
								answer = Integer.parseInt(scanned);
							}catch(java.lang.NumberFormatException e){
								System.out.println("This answer does not exist! Check the id.");
								System.out.println("Id of answer:");
								scanned = scan.nextLine();
								continue;
							}
							// The branch order matters: AR or brave answers get the full explain,
							// whose returned time is the negative explanation time. Non-brave
							// answers come next. IAR answers without priority, and approximate IAR
							// answers, use explainIAR; the IAR answers that remain in priority
							// mode fall back to the general explain.
							if(qans.getAR().contains(answer) || qans.getbrave().contains(answer)) timeNegExplain = cc.explain(answer, groupedcauses, qansExpl);
							else if(qans.getnotBrave().contains(answer)) cc.explainNotBrave(answer, groupedcauses, qansExpl);
							else if( (!usePriority && qans.getIAR().contains(answer)) ||  (qans.getApproxIAR().contains(answer))) cc.explainIAR(answer, groupedcauses, qansExpl);
							else if(qans.getIAR().contains(answer)) cc.explain(answer, groupedcauses, qansExpl);
							else System.out.println("This answer does not exist! Check the id.");
							
							long endExplTime = System.currentTimeMillis();
							long totalExplTime = endExplTime - startExplTime;
							// The time line is written for every parsed id, even one reported as
							// missing.
							bw.write("Total time for answer " +  answer + ":" + totalExplTime + " (ms)\n");
							// Only AR or brave answers have a negative explanation time, so only
							// they get this second line.
							if(qans.getAR().contains(answer) || qans.getbrave().contains(answer)) bw.write("Negative explanation time for answer " +  answer + ":" + timeNegExplain + " (ms)\n");
							
							System.out.println("Id of answer:");
							scanned = scan.nextLine();
						}
							
						bw.write("\n");
						// After "stop", all explanations gathered in qansExpl are appended once.
						bw.write(qansExpl.printanswers(true));
						bw.close();	
					}
				}
				
				
//				---------------------------------------------------------------- REPAIR ----------------------------------------------------------------------------

				
				if(parameters.repair){
					// The cause map saved here is the one already thinned in priority mode, so
					// repair sees the same causes as the classification.
					QueryAnswersRepair qansRep = new QueryAnswersRepair(parameters, groupedFullCauses, IDassertionsMap, idAnswers, initialNumOfCause);
					queryQans.put(query, qansRep);
					queryGroupedCauses.put(query, groupedcauses);
				}
				
			} catch (IOException e) {
				// The query's results and repair state are missing, so the run cannot go on.
				throw e;
			}
		}
	
		//repair promtps for user fact propositions
	public void repair(){
		// Accumulates the false assertions chosen over all steps; each step's solution check is
		// run on the whole plan.
		List<Integer> repairPlan = new ArrayList<>();
		// For each query, index 0 holds the wanted answer ids and index 1 the unwanted ones.
		Map<String, List<List<Integer>>> queryWantedUnwanted = new HashMap<>();
		// Base name for the repair files: step reports add "StepN.txt", while noSolution writes to
		// this bare name.
		outputfile = parameters.output + "Assertions";
		
		System.out.println("Do you want to repair (y/n)?");
		if(scan.nextLine().contains("y")){
			try{
				// Step0 holds the first analysis before any user answers about assertions.
				File file = new File(outputfile +"Step0.txt");
				if (!file.exists()) {
					file.createNewFile();
				}
				
				//to write results in file
				FileWriter fw = new FileWriter(file.getAbsoluteFile());
				BufferedWriter bw = new BufferedWriter(fw);
				
				//User specifies for each query the wanted and unwanted answers
				for(String query:parameters.queryname){
					List<Integer> wanted = new ArrayList<>();
					List<Integer> unwanted = new ArrayList<>();
					List<List<Integer>> wantedUnwanted = new ArrayList<>();
					wantedUnwanted.add(wanted);
					wantedUnwanted.add(unwanted);
					queryWantedUnwanted.put(query, wantedUnwanted);
					System.out.println("Enter ids of wanted answers for query " + query + ". Enter 'u' to enter ids of unwanted answers.");
					System.out.println("Id of answer:");
					String scanned = scan.nextLine();
					// Ids are digits, so any line containing "u" ends the wanted list and starts
					// the unwanted one.
					while(!scanned.contains("u")){
						try{
							int answer = Integer.parseInt(scanned);
							// An id is accepted only if the query has causes for it. Each accepted
							// id, wanted or unwanted, is prepared once per entry, so a repeated id
							// is added and prepared twice.
							if(queryGroupedCauses.get(query).get(answer)!=null){
								wanted.add(answer);
								cc.prepareRepair(answer, queryQans.get(query), queryGroupedCauses.get(query));
							}
							else System.out.println("This answer does not exist! Check the id.");
						}catch(java.lang.NumberFormatException e){
							System.out.println("This answer does not exist! Check the id.");
						}	
						System.out.println("Id of answer:");
						scanned = scan.nextLine();
					}
					
					System.out.println("Enter ids of unwanted answers for query " + query + ". Enter 'stop' at the end.");
					System.out.println("Id of answer:");
					scanned = scan.nextLine();
					// Any line containing "stop" ends this query's unwanted list and moves on to
					// the next query.
					while(!scanned.contains("stop")){
						try{
							int answer = Integer.parseInt(scanned);
							if(queryGroupedCauses.get(query).get(answer)!=null){
								unwanted.add(answer);
								cc.prepareRepair(answer, queryQans.get(query), queryGroupedCauses.get(query));
							}
							else System.out.println("This answer does not exist! Check the id.");
						}catch(java.lang.NumberFormatException e){
							System.out.println("This answer does not exist! Check the id.");
						}	
						System.out.println("Id of answer:");
						scanned = scan.nextLine();
					}
				}
				//get current time
				long beginTotal = System.currentTimeMillis();
				//initialize repairer
				Repairer repairer = new Repairer(queryWantedUnwanted, queryQans, cn);
				//check if it is repairable
				if(repairer.isRepairable()){
					//find necessarily not false assertions and necessarily false assertions
					long timeNecAndNotRel = repairer.findNecessaryAndNotRelevant();
					//sort relevant by impact
					long timeSortRel = repairer.sortRelevantByImpact();
					//take not relevant from repairer
					notrelevant = repairer.getNotRelevant();
					//take necessary from repairer
					necessary = repairer.getNecessary();
					//take relevant from repairer
					relevant = repairer.getOrderedRelevant();
					
					//get current time
					long endTotal = System.currentTimeMillis();
					// Covers the repairability check, the necessary and not-relevant search and
					// the impact sort, but not the user's answer entry.
					long total = endTotal - beginTotal;
					
					// The last query's repair object is used only to format assertion ids, so the
					// formatting must not depend on the query.
					String lastQuery = parameters.queryname[parameters.queryname.length-1];
					bw.write("Total time (include check if repairable): " +  total + " (ms)\n");
					bw.write("Time to compute necessarily false/not false: " +  timeNecAndNotRel + " (ms)\n");
					bw.write("Time to sort relevant by impact: " +  timeSortRel + " (ms)\n");
					
					bw.write("There exists at least a solution for repairing...\n");
					bw.write("Necessarily false: " + necessary.size() + " assertions: " + queryQans.get(lastQuery).fromIntegerCollectionToString(necessary) + "\n");
					bw.write("Necessarily not false: " + notrelevant.size() + " assertions: " + queryQans.get(lastQuery).fromIntegerCollectionToString(notrelevant) + "\n");
					bw.write("Other relevant : " + relevant.size() + " assertions: " + queryQans.get(lastQuery).fromIntegerCollectionToString(relevant) + "\n");
					
					bw.close();
					
					System.out.println("Do you want to repair now (y/n)?");
					if(scan.nextLine().contains("y")){
						// Counts accepted steps; step files start at 1 because Step0 holds the
						// first analysis.
						int i = 0;
						System.out.println("Enter to continue");
						// The first line read here is the "Enter to continue" reply; the loop
						// stops on any line containing "end".
						while(!scan.nextLine().contains("end")){
							List<Integer> falseAssertions = new ArrayList<>();
							List<Integer> notfalseAssertions = new ArrayList<>();
							System.out.println("Do you accept necessarily false and not false (y/n)?");
							if(scan.nextLine().contains("y")){
								System.out.println("Do you know some false assertions (y/n)?");
								if(scan.nextLine().contains("y")){
									System.out.println("Enter id of false assertion. Enter 'stop' at the end.");
									String scanned = scan.nextLine();
									while(!scanned.contains("stop")){
										try{
											int assertion = Integer.parseInt(scanned);
											falseAssertions.add(assertion);	
										}catch(java.lang.NumberFormatException e){
											System.out.println("This id does not exist!");
										}
										
										System.out.println("Next id of false assertion:");
										scanned = scan.nextLine();
									}
								}
								System.out.println("Do you know some true assertions (y/n)?");
								if(scan.nextLine().contains("y")){
									System.out.println("Enter id of true assertion. Enter 'stop' at the end.");
									String scanned = scan.nextLine();
									while(!scanned.contains("stop")){
										try{
											int assertion = Integer.parseInt(scanned);
											notfalseAssertions.add(assertion);
											// Declaring an assertion true makes its clash partners
											// false: true 7 with an entry 7 to {2,9} adds 2 and 9.
											if(cn.get(assertion)!=null) falseAssertions.addAll(cn.get(assertion));
										}catch(java.lang.NumberFormatException e){
											System.out.println("This id does not exist!");
										}
										
										System.out.println("Next id of true assertion:");
										scanned = scan.nextLine();
									}
								}
								
								// Removing first and then adding keeps each id once: false [4] and
								// necessary [4,6] give necessary [6] and false [4,6]. The
								// necessary field itself is trimmed by this step.
								necessary.removeAll(falseAssertions);
								falseAssertions.addAll(necessary);
								notfalseAssertions.addAll(notrelevant);
								
								// Both lists are narrowed to the assertions the Repairer considers
								// part of the problem, so ids outside it are ignored.
								falseAssertions.retainAll(repairer.getAssertionsInProblem());
								notfalseAssertions.retainAll(repairer.getAssertionsInProblem());
								
								// The plan grows by each step's false assertions; nothing is ever
								// taken out of it.
								repairPlan.addAll(falseAssertions);
								
								i++;
								updateAssertionsPresented(repairer, falseAssertions, notfalseAssertions, repairPlan, i);
								
								System.out.println("Type end if you have finished, enter to continue");
								
							}
							else{
								// Declining the necessary assertions ends the search; the message
								// goes to the base "Assertions" file, not to a step file.
								noSolution();
								System.out.println("Type end");
							}
							
						}
					}
					
				}
				else{
					//get current time
					long beginMCS = System.currentTimeMillis();
					//find minimal correction sets
					TreeSet<Set<String>> mcses = repairer.findCorrectionSetsOfAnswers();
					
					//get current time
					long endTotal = System.currentTimeMillis();
					// Total runs from before the repairability check, while timeMCS covers only
					// the correction-set search.
					long total = endTotal - beginTotal;
					long timeMCS = endTotal - beginMCS;
					
					bw.write("Total time (include check if repairable): " +  total + " (ms)\n");
					bw.write("Time to find correction subsets: " +  timeMCS + " (ms)\n");
					
					bw.write("There does not exist any solution\n");
					bw.write("Here are the minimal correction subsets of wanted answers\n");
					for(Set<String> mcs:mcses){
						bw.write(mcs.toString());
						bw.write("\n");
					}
					bw.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the report for one step to "StepN.txt". It first tests whether the plan so far is a
	 * solution. If not, it feeds the user's false and true assertions to the Repairer. An empty
	 * list of times from that call means no repair remains, and the minimal correction sets are
	 * written instead.
	 */
	private void updateAssertionsPresented(Repairer repairer, List<Integer> falseAssertions, List<Integer> trueAssertions , List<Integer> repairPlan, int step){
		try{
			File file = new File(outputfile +"Step" + step + ".txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			
			//to write results in file
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			
			//get current time
			long beginTotal = System.currentTimeMillis();
			//check if is solution
			if(repairer.isSolution(repairPlan)){
				String lastQuery = parameters.queryname[parameters.queryname.length-1];
				//get current time
				long endTotal = System.currentTimeMillis();
				long total = endTotal - beginTotal;
				bw.write("Total time to check solution: " +  total + " (ms)\n");
				System.out.println("Solution found!");
				
				bw.write("Solution found: " + queryQans.get(lastQuery).fromIntegerCollectionToString(repairPlan) + "\n");
				
			}
			else{
				//get current time
				long beginTake = System.currentTimeMillis();
				//take user input into account
				List<Long> times = repairer.takeUserInputIntoAccount(falseAssertions, trueAssertions);
				
				// Elapsed time of takeUserInputIntoAccount alone, reported apart from the solution
				// check before it.
				long timeUpdate = System.currentTimeMillis() - beginTake;
				
				//if irreparable
				if(times.isEmpty()){
					//get current time
					long beginMCS = System.currentTimeMillis();
					//find minimal correction sets
					TreeSet<Set<String>> mcses = repairer.findCorrectionSetsOfAnswers();
					
					long endTotal = System.currentTimeMillis();
					long total = endTotal - beginTotal;
					
					long timeMCS = endTotal - beginMCS;
					
					bw.write("Total time (include check if repairable): " +  total + " (ms)\n");
					bw.write("Time to find correction subsets: " +  timeMCS + " (ms)\n");
					
					bw.write("There does not exist any solution\n");
					bw.write("Here are the minimal correction subsets of wanted answers\n");
					for(Set<String> mcs:mcses){
						bw.write(mcs.toString());
						bw.write("\n");
					}
				}
				else{
					// The Repairer's lists after the update replace the shared fields, so the next
					// step starts from them.
					notrelevant = repairer.getNotRelevant();
					necessary = repairer.getNecessary();
					relevant = repairer.getOrderedRelevant();
					
					long endTotal = System.currentTimeMillis();
					long total = endTotal - beginTotal;
					// Covers only the isSolution call, which ran between beginTotal and beginTake.
					long timeCheckIfSol = beginTake - beginTotal;
					
					String lastQuery = parameters.queryname[parameters.queryname.length-1];
					bw.write("Total time: " +  total + " (ms)\n");
					bw.write("Time to check solution: " +  timeCheckIfSol + " (ms)\n");
					bw.write("Total time to take input into account: " +  timeUpdate + " (ms)\n");
					// Index 0 is the necessary and not-relevant search time, and index 1 is the
					// impact sort time.
					bw.write("Time to compute necessarily false/not false: " +  times.get(0) + " (ms)\n");
					bw.write("Time to sort relevant by impact: " +  times.get(1) + " (ms)\n");
					
					bw.write("Repair plan up to now: " + queryQans.get(lastQuery).fromIntegerCollectionToString(repairPlan) + "\n");
					bw.write("Necessarily false: " + necessary.size() + " assertions: " + queryQans.get(lastQuery).fromIntegerCollectionToString(necessary) + "\n");
					bw.write("Necessarily not false: " + notrelevant.size() + " assertions: " + queryQans.get(lastQuery).fromIntegerCollectionToString(notrelevant) + "\n");
					bw.write("Other relevant : " + relevant.size() + " assertions: " + queryQans.get(lastQuery).fromIntegerCollectionToString(relevant) + "\n");
				}
				
			}
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Overwrites outputfile with a single message; during repair that is the base "Assertions"
	 * name, without an extension.
	 */
	private void noSolution(){
		try {

			File file = new File(outputfile);

			// if file doesnt exists, then create it
			if (!file.exists()) {
				file.createNewFile();
			}

			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			
			bw.write("There does not exist any solution");

			bw.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
	}
	
	/**
	 * Reads one clause per line into a new queries list, so each call discards the clauses of the
	 * previous file.
	 */
	private void loadQueries(String queryFile) throws Exception {
		queries = new ArrayList<>();
		
		//parse each query line, skipping lines starting with %
		ClauseParser cp = new ClauseParser();
		
		BufferedReader qbf = new BufferedReader(new FileReader(queryFile));
		String qline;
		while((qline = qbf.readLine())!=null){
			if(qline.startsWith("%")) continue;			
			queries.add(cp.parseClause(qline));
		}				
		qbf.close();	

	}
	
	
}
