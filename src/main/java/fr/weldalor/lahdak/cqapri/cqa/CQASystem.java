/*
 * Command-line entry point that parses at least 19 arguments into Parameters and stores the
 * database credentials in DBVersion. It then runs preprocessing to obtain a conflict map and an
 * assertion map. Both maps and a console Scanner are handed to a single RunAnswer, which answers
 * each listed query in turn. Afterwards it optionally repairs, then closes the Scanner and clears
 * the maps.
 */
package fr.weldalor.lahdak.cqapri.cqa;

import fr.weldalor.lahdak.cqapri.db.DBVersion;

import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public final class CQASystem
{
  private CQASystem() { } // private constructor (class cannot be instantiated)

  public static void main (String[] args) throws Exception
  {
    System.out.println("CQAPri \n");
    // With fewer than 19 arguments only the usage text is printed to standard error. Extra
    // arguments beyond 19 pass this check.
    if (args.length >= 19)
    {
      Parameters parameters = new Parameters(args);

      // database user and password
      DBVersion.user = parameters.dbusername ;
      // The credentials are static fields, so they are set here, before Preprocess or RunAnswer is
      // created.
      DBVersion.password = parameters.dbpassword ;

      System.out.println("Ontology: " + parameters.path + parameters.ontoname);
      System.out.println("Database: " + parameters.database + "\n");
      System.out.println("Use priority: " + parameters.usePriority);
      System.out.println("Check if relevant facts are IAR: " + parameters.computeIARExactForRelevantFacts);
      System.out.println("Compute the exact IAR answers: " + parameters.try_iar);

      System.out.println("Explain all: " + parameters.explain);
      System.out.println("Explain on demand: " + parameters.explainAfter + "\n");

      System.out.println("PREPROCESSING: compute oriented conflict graph...\n");
      Preprocess p = new Preprocess(parameters);
      p.runPreprocess();

      Map<Integer, Set<Integer>> cnmap = p.getcnmap();
      Map<List, Integer> cassertions = p.getcassertions();

      // A null conflict map is reported as a consistent database. Otherwise its size is the number
      // of assertions involved in a conflict.
      if (cnmap != null)
        System.out.println("End of preprocessing:\nNumber of assertions involved in a conflict (with assertions of same or greater priority): " + cnmap.size() );
      else
        System.out.println("End of preprocessing:\nThe database is consistent");

      System.out.println("\nCONSISTENT QUERY ANSWERING...");

      // One Scanner over System.in is shared by every query and by repair. It is closed only after
      // all of them, because closing it also closes System.in.
      Scanner scan=new Scanner(System.in);

      RunAnswer r = new RunAnswer(parameters, cnmap, cassertions, scan);

      for (String query : parameters.queryname)
      {
        System.out.println("\nQuery: " + parameters.pathquery + query);
        // Catching OutOfMemoryError per query lets the remaining queries still run after one
        // fails. The stack trace goes to both standard output and standard error.
        try {
             r.runRunAnswers(query);
            }
            catch (OutOfMemoryError ex)
                 {
                   System.out.println("Out of Memory : query "+query+" on database "+parameters.dbname+"\n");
                   System.out.println(ex.toString());
                   ex.printStackTrace(System.out);
                   ex.printStackTrace();
                 }
      }

    // Repair runs once, after every query has been answered.
    if (parameters.repair)
       r.repair();

    scan.close();

    // The conflict map can be null, so it is guarded, while the assertion map is cleared without a
    // check.
    if (cnmap != null)
      cnmap.clear();        
    cassertions.clear();

    System.out.println("\nFINISHED");
    }
    else
        System.err.println("Syntax error: 19 arguments expected: \n" +
                "usePriority \n" +
                "check_iar_for_relevant_facts \n" +
                "compute_exact_iar_answers \n" +
                "pathOntology \n" +
                "pathQueries \n" +
                "queries \n" +
                "databasePath \n" +
                "username \n" +
                "password \n" +
                "outputPath \n" +
                "printAnswers\n" +
                "explainAll\n" +
                "explainOnDemand\n" +
                "onlySmallestDisjunctionsForARExplanations\n" +
                "onlySmallestNbOfAssertionsForARExplanations\n" +
                "sortARExplanationsByNbOfAssertions\n" +
                "dataEncoded\n" +
                "smallestNegativeExplanationForIAR\n" +
                "repairDataWithQueriesAnswers\n");
  }

}
