package fr.inria.oak.sqlt;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.TripleTermEnum;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.conjunctivequery.Variable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SQLTranslator {
	
	protected enum Semantics {
        BAG, SET;
    }
	
	/**
	 * Read once at class load; a missing or unknown SEMANTICS value makes valueOf throw and the
	 * class fails to initialise.
	 */
	public static final Semantics semantics;
	static {
		// Parameters must already hold the configuration, so Parameters.override has no effect on
		// values read here after this class has loaded.
		semantics = Semantics.valueOf(
				Parameters.getStringProperty("SEMANTICS"));
	}
	
	/** 
	 * Name of the triple table in the SQL database.
	 */
	public static final String DEFAULT_TRIPLE_TABLE_NAME;
	static {
		DEFAULT_TRIPLE_TABLE_NAME = 
				Parameters.getStringProperty("TRIPLE_TABLE_NAME");
	}
	
	/** 
	 * The quote symbol in the translated query. 
	 */
	protected static Character QUOTE = '\'';
	
	/** 
	 * The space symbol in the translated query. 
	 */
	protected static Character SPACE = ' ';
	
	/** 
	 * The comma symbol in the translated query. 
	 */
	protected static Character COMMA = ',';
	
	/**
	 * The dot symbol in the translated query.
	 */
	protected static Character DOT = '.';
	
	/** 
	 * The equality symbol in the translated query. 
	 */
	protected static Character EQUALS = '=';
	
	/** 
	 * The escaped quote symbol in the translated query. 
	 */
	protected static String ESCAPE_QUOTE = "''";
	
	/**
	 * The select keyword.
	 */
	protected static String SELECT = "SELECT ";

	/**
	 * The distinct keyword.
	 */
	protected static String DISTINCT = "DISTINCT ";

	/**
	 * The from keyword.
	 */
	protected static String FROM = "FROM ";

	/**
	 * The where keyword.
	 */
	protected static String WHERE = "WHERE ";

	/**
	 * The and keyword.
	 */
	protected static String AND = "AND ";

	/**
	 * The AS keyword.
	 */
	protected static String AS = " AS ";

	/**
	 * The UNION keyword.
	 */
	protected static String UNION = (SQLTranslator.semantics == Semantics.BAG)? 
			" UNION ALL " : " UNION ";
	
	/** 
	 * The prefix of each attribute for a tuple in a triple table.
	 */
	public static String ATTRIBUTES_PREFIX;
	static {
		// Resolved once, so later overrides of the configuration do not change generated column
		// aliases.
		ATTRIBUTES_PREFIX = 
				Parameters.getStringProperty("ATTRIBUTES_PREFIX");
	}
	
	/** 
	 * The prefix of each relation in the SQL input.
	 */
	public static String RELATION_PREFIX;
	static {
		RELATION_PREFIX = 
				Parameters.getStringProperty("RELATION_PREFIX");
	}
	
	/**
	 * Create the corresponding SQL query for the input relational
	 * conjunctive query, for the default triple table.
	 *
	 * @param query Input conjunctive query
	 * @return The SQL query as string.
	 * @throws QueryConversionException
	 */
	public String translate(ConjunctiveQuery query) 
			throws QueryConversionException {
		
		return translate(SQLTranslator.DEFAULT_TRIPLE_TABLE_NAME, query);
	}
	
	/**
	 * Create the corresponding SQL query for the input union of
	 * conjunctive queries, for the default triple table.
	 *
	 * @param queries Union of conjunctive queries
	 * @return The SQL query as string.
	 * @throws QueryConversionException
	 */
	public String translate(UnionOfConjunctiveQueries queries) 
			throws QueryConversionException {
		
		return translate(SQLTranslator.DEFAULT_TRIPLE_TABLE_NAME, queries);
	}

    /**
     * Translate the input query into an equivalent SQL-formed query.
     *
     * @param ttName Corresponding triple table name.
     * @param query Input relational conjunctive query.
     * @return Equivalent SQL query in string format.
     * @throws QueryConversionException 
     */
    public String translate(String ttName, ConjunctiveQuery query) 
    		throws QueryConversionException {

        List<TriplePattern> body = new ArrayList<TriplePattern>(
        		query.getTriplePatterns());
        
        List<Term> head = query.getHead();

        StringBuilder result = new StringBuilder();
        
        result.append(generateSelectClause(head, body));

        result.append(generateFromClause(ttName, body));

        String selections = generateSelectionClauses(SQLTranslator.WHERE, body);
        result.append(selections);
        // An empty selection string means no constants, so the joins must open the WHERE clause
        // themselves; otherwise they continue it with AND.
        if(selections.startsWith(SQLTranslator.WHERE)){
        	result.append(generateJoinClauses(SQLTranslator.AND, query));
        } else{
        	result.append(generateJoinClauses(SQLTranslator.WHERE, query));
        }

        return result.toString();
    }

    
    /**
     * Translate the union of conjunctive queries into an equivalent SQL-formed
     * query.
     * 
     * @param tripleTable The triple table name in the SQL database.
     * @param queries The queries to translate
     * @return Equivalent SQL query in string format.
     * @throws QueryConversionException 
     */
	public String translate(String tripleTable, UnionOfConjunctiveQueries 
			queries) throws QueryConversionException {
    
    	StringBuilder matView = new StringBuilder();

        Iterator<ConjunctiveQuery> i = queries.getConjunctiveQueries().iterator();
        while (i.hasNext()) {
            matView.append(translate(tripleTable, i.next()));
            // UNION goes only between queries, never after the last; an empty union yields an
            // empty string.
            matView.append((i.hasNext()) ? SQLTranslator.UNION : "");
        }

        return matView.toString();
    }
	
	/**
	 * Generate the SELECT clause for the input query.
	 * 
	 * @param head The head terms of the query.
	 * @param body The list of triple patterns of the query.
	 * @return The SELECT clause of the query.
	 * @throws QueryConversionException If the head is empty.
	 */
	protected String generateSelectClause(List<Term> head, 
			List<TriplePattern> body) throws QueryConversionException {
		
		StringBuilder result = new StringBuilder(SQLTranslator.SELECT);
		
		List<String> attributeNames = new ArrayList<String>();
		
		// Aliases are numbered from 1 in head order: a two-term head gives prefix+"1" and
		// prefix+"2".
		for (int att = 1; att <= head.size(); ++att) {
            attributeNames.add(
            		new StringBuilder().
            		append(ATTRIBUTES_PREFIX).
            		append(att).toString());
		}
		
		if (SQLTranslator.semantics == Semantics.SET) {
			result.append(SQLTranslator.DISTINCT);
		}
		
		// Checked after DISTINCT is appended, but the exception discards the partial result.
		if(head.isEmpty()) {
			throw new QueryConversionException("Input query must " + 
				"have at least one head variable/constant");
		}
		
		for(int i = 0; i < head.size(); i++) {
			Term headVar = head.get(i);

			if (!headVar.isConstant()) {
				// Use the first triple pattern in which the variable occurs
				for(TriplePattern triple : body) {
					TripleTermEnum position = triple.getPosition(headVar);
					if ( position != null ) {
						result.
							append(SQLTranslator.RELATION_PREFIX).
							append(triple.name).
							append(SQLTranslator.DOT).
							append(position).append(SQLTranslator.AS).
							append(attributeNames.get(i));
						break;
					}
				}
			} 
			else {
				// A head constant is projected as a quoted literal, so it appears in every output
				// row.
				result.append(quoteLiteral(((Constant) headVar).value)).
					append(SQLTranslator.AS).
					append(attributeNames.get(i));
			}
			if(i < head.size() - 1) {
				result.append(SQLTranslator.COMMA);
			} 
			else {
				result.append(SQLTranslator.SPACE);
			}
		}
		
		 return result.toString();
	}
	
	/**
	 * Create the from clause for the input query.
	 * 
	 * @param ttName The triple table name in the SQL database.
	 * @param body The list of triple patterns of the query. 
	 * @return The FROM clause of the input query in SQL notation.
	 * @throws QueryConversionException 
	 */
	protected String generateFromClause(String ttName, 
			List<TriplePattern> body) throws QueryConversionException {
		StringBuilder result = new StringBuilder();
		
		result.append(FROM);
		
		Iterator<TriplePattern> i = body.iterator();
		while(i.hasNext()) {
			String rel = new StringBuilder().append(SQLTranslator.RELATION_PREFIX).
				append(i.next().name).toString();
			result.append(ttName).append(SQLTranslator.AS).append(rel);
			// An empty body leaves a bare "FROM " with no table.
			result.append((i.hasNext()) ? SQLTranslator.COMMA : SQLTranslator.SPACE);
		}
		
		return result.toString();
	}
	
	/**
	 * Create the selection conditions on constants for the input query.
	 * 
	 * @param prefix The prefix to use in the query.
	 * @param body The list of triple patterns of the query.
	 * @return The selection conditions of the input query in SQL notation.
	 */
	protected String generateSelectionClauses(String prefix, 
			List<TriplePattern> body) {
		StringBuilder result = new StringBuilder();
        String conjunction = prefix;

        for (TriplePattern tmpPat : body) {
            // By position, not by term: one constant at two positions constrains both.
            for (TripleTermEnum position : TripleTermEnum.values()) {
            	Term t = tmpPat.getTerm(position);
            	if(t.isConstant()) {
            		String term = ((Constant) t).value;
            		// quoteLiteral followed by two spaces in total once the SPACE below is
            		// appended; the tests expect exactly this spacing.
            		term = quoteLiteral(term) + SQLTranslator.SPACE;
            		result.append(conjunction).
            			append(SQLTranslator.RELATION_PREFIX).append(tmpPat.name).
            			append(SQLTranslator.DOT).
            			append(position).
            			append(SQLTranslator.EQUALS).
            			append(term).
            			append(SQLTranslator.SPACE);
            		// Only the first condition gets the caller's prefix; every later one is joined
            		// with AND.
            		conjunction = SQLTranslator.AND;
            	}
            }
        }

        return result.toString();
	}
	
	/**
	 * Encloses a value in quotes as an SQL string literal.
	 * 
	 * @param value The value to quote.
	 * @return The quoted SQL string literal.
	 */
	private static String quoteLiteral(String value) {
		// Standard SQL escaping: each single quote is doubled, so O'Neil becomes 'O''Neil'.
		return SQLTranslator.QUOTE +
			value.replace(SQLTranslator.QUOTE.toString(), ESCAPE_QUOTE) +
			SQLTranslator.QUOTE;
	}
	
	/**
	 * Generate the join conditions between triple patterns sharing a variable.
	 * 
	 * @param prefix The prefix of the first condition.
	 * @param query The input query.
	 * @return The join conditions in SQL notation.
	 */
    protected String generateJoinClauses(String prefix, ConjunctiveQuery query) {
        StringBuilder result = new StringBuilder();
        String conjunction = prefix;
       
        // For each shared variable every pair of patterns is equated once: a variable in three
        // patterns yields three conditions (1-2, 1-3, 2-3).
        for (Variable v: query.getClusters().keySet()) {
            ArrayList<TriplePattern> joins = 
            	new ArrayList<TriplePattern>(query.getClusters().get(v));

            for (int i = 0; i < joins.size(); ++i) {
                TriplePattern j1 = joins.get(i);
                // A variable repeated inside one pattern equates its later positions with the first.
                for (TripleTermEnum position : TripleTermEnum.values()) {
                	if (position.compareTo(j1.getPosition(v)) > 0 && v.equals(j1.getTerm(position))) {
                		result.append(conjunction).append(SQLTranslator.RELATION_PREFIX).append(j1.name).
                			append(SQLTranslator.DOT).append(j1.getPosition(v)).append(SQLTranslator.EQUALS).
                			append(SQLTranslator.RELATION_PREFIX).append(j1.name).append(SQLTranslator.DOT).
                			append(position).append(SQLTranslator.SPACE);
                		conjunction = SQLTranslator.AND;
                	}
                }
                for (int j = i + 1; j < joins.size(); ++j) {
					TriplePattern j2 = joins.get(j);

					result.append(conjunction).
						append(SQLTranslator.RELATION_PREFIX).
						append(j1.name).
						append(SQLTranslator.DOT).
						append(j1.getPosition(v)).
						append(SQLTranslator.EQUALS).
						append(SQLTranslator.RELATION_PREFIX).
						append(j2.name).
						append(SQLTranslator.DOT).
						append(j2.getPosition(v)).
						append(SQLTranslator.SPACE);
					
					// Shared across all variables, so only the very first join condition uses the
					// prefix.
					conjunction = SQLTranslator.AND;
				}
            }
        }

        return result.toString();
    }
}
