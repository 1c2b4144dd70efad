/*
 * Holds the settings of one CQA run, given either as explicit values or as a positional string
 * array from the command line. Both constructors open a JDBC connection and wrap it in a
 * database-backed dictionary; the first skips this when the database url is null. Fields are final
 * except try_iar, output and print_answers, which the setters change after construction.
 */
package fr.weldalor.lahdak.cqapri.cqa;

import fr.inria.oak.dictionary.DatabaseDictionary;
import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.PostgresDatabaseHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Class Parameters allows to set the parameters when calling the CQA system.
 * 	Parameters are stored as attribute of the class.
 */
public class Parameters {

	public final boolean usePriority;
	public final boolean computeIARExactForRelevantFacts;
	/**
	 * This is not final, so setTryIAR can switch the IAR attempt between runs.
	 */
	public boolean try_iar;
	public final String path;
	public final String ontoname;
	public final String pathquery;
	/**
	 * This holds one or more query names; the array constructor splits them on underscores.
	 */
	public final String[] queryname;
	public final String dbname;
	public final String database;
	public final String dbusername;
	public final String dbpassword;
	public final boolean encoded;
	/**
	 * This is null only when the first constructor gets a null database url.
	 */
	public final Dictionary dictionary;
	public String output;
	public boolean print_answers;
	public final boolean explain;
	public final boolean explainAfter;
	public final boolean onlySmallestDisjForAR;
	public final boolean onlySmallestNbOfAssertionsForAR;
	public final boolean sortByNbOfAssertionsForAR;
	public final boolean cardMinExplNegIAR;
	public final boolean repair;
	
	/**
	 * Values are stored as given, and dbname is taken as passed rather than derived from
	 * databasePath.
	 */
	public Parameters(boolean priority, boolean iar_exact_for_rel_fact, boolean tryIAR, String pathOnto, String OntoName, 
			String pathQuery, String[] queryName, String databaseName, String databasePath, String dbUser, String dbPassword, 
			String outputPath, boolean printAnswers, boolean expl, boolean explAfter, boolean onlySmallestDisjForARExpl, 
			boolean onlySmallestNbOfAssertionsForARExpl, boolean sortByNbOfAssertionsForARExpl, boolean dataencoded,
			boolean cardMinExplNegIar, boolean repairAfter) throws DictionaryException, SQLException
	{
		this.usePriority = priority;
		this.computeIARExactForRelevantFacts = iar_exact_for_rel_fact;
		this.try_iar = tryIAR;
		this.path = pathOnto;
		this.ontoname = OntoName;
		this.pathquery = pathQuery;
		this.queryname = queryName;
		this.dbname = databaseName;
		this.database = databasePath;
		this.dbusername = dbUser;
		this.dbpassword = dbPassword;
		this.output = outputPath;
		this.print_answers = printAnswers;
		this.explain = expl;
		this.explainAfter = explAfter;
		this.onlySmallestDisjForAR = onlySmallestDisjForARExpl;
		this.onlySmallestNbOfAssertionsForAR = onlySmallestNbOfAssertionsForARExpl;
		this.sortByNbOfAssertionsForAR = sortByNbOfAssertionsForARExpl;
		this.encoded = dataencoded;
		// Opens a database connection that the dictionary keeps; failure throws SQLException from
		// the constructor. Without a database url there is no dictionary.
		Connection con = databasePath == null ? null : DriverManager.getConnection(database, dbusername, dbpassword);
		this.dictionary = con == null ? null : new DatabaseDictionary(new PostgresDatabaseHandler(con, "dictionary"));
		this.cardMinExplNegIAR = cardMinExplNegIar;
		this.repair = repairAfter;
	}
	
	/**
	 * Constructor of class Parameters.
	 * @param args an array of strings containing all the useful parameters
	 * @throws SQLException 
	 * @throws DictionaryException 
	 */
	public Parameters(String[] args) throws SQLException, DictionaryException
	{
		// Each numeric flag maps 0 to false and any other integer to true. A non-numeric value
		// throws NumberFormatException, and fewer than 19 entries throws
		// ArrayIndexOutOfBoundsException.
		if(Integer.parseInt(args[0])==0)
			this.usePriority=false;
		else
			this.usePriority=true;
		if(Integer.parseInt(args[1])==0)
			this.computeIARExactForRelevantFacts=false;
		else
			this.computeIARExactForRelevantFacts=true;
		if(Integer.parseInt(args[2])==0)
			this.try_iar=false;
		else
			this.try_iar=true;
		String pathOnto = args[3];
		// The split is at the last '/' and ontoname keeps the slash, so "/data/onto.owl" gives
		// path "/data" and ontoname "/onto.owl". A path with no '/' makes lastIndexOf return -1,
		// and substring(-1) throws.
		int lastind = pathOnto.lastIndexOf('/');
		this.ontoname = pathOnto.substring(lastind);
		this.path = pathOnto.substring(0, lastind);
		this.pathquery = args[4];
		// "q1_q2" becomes {"q1","q2"}.
		this.queryname = args[5].split("_");
		this.database = args[6];
		// As with the ontology, dbname keeps the leading slash, so "a/b/mydb" gives "/mydb".
		lastind = database.lastIndexOf('/');
		this.dbname = database.substring(lastind);
		this.dbusername = args[7];
		this.dbpassword = args[8];
		this.output = args[9];
		if(Integer.parseInt(args[10])==0)
			this.print_answers=false;
		else
			this.print_answers=true;
		if(Integer.parseInt(args[11])==0)
			this.explain=false;
		else
			this.explain=true;
		if(Integer.parseInt(args[12])==0)
			this.explainAfter=false;
		else
			this.explainAfter=true;	
		if(Integer.parseInt(args[13])==0)
			this.onlySmallestDisjForAR=false;
		else
			this.onlySmallestDisjForAR=true; 
		if(Integer.parseInt(args[14])==0)
			this.onlySmallestNbOfAssertionsForAR=false;
		else
			this.onlySmallestNbOfAssertionsForAR=true; 
		if(Integer.parseInt(args[15])==0)
			this.sortByNbOfAssertionsForAR=false;
		else
			this.sortByNbOfAssertionsForAR=true; 
		if(Integer.parseInt(args[16])==0)
			this.encoded=false;
		else
			this.encoded=true;
		if(Integer.parseInt(args[17])==0)
			this.cardMinExplNegIAR=false;
		else
			this.cardMinExplNegIAR=true;	
		if(Integer.parseInt(args[18])==0)
			this.repair=false;
		else
			this.repair=true;		
		
		// Unlike the other constructor, this always connects, so args[6] must be a usable JDBC url
		// or getConnection throws SQLException.
		Connection con = DriverManager.getConnection(database, dbusername, dbpassword);
		this.dictionary = new DatabaseDictionary(new PostgresDatabaseHandler(con, "dictionary"));
	}
	
	/**
	 * try_iar, output and print_answers are not final, which lets these setters change them after
	 * construction.
	 */
	public void setTryIAR(boolean tryIAR){
		this.try_iar=tryIAR;
	}
	
	public void setOutput(String out){
		this.output=out;
	}
	
	public void setPrintAnswers(boolean printAnswers){
		this.print_answers=printAnswers;
	}

}
