package fr.inria.oak.estimator;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.parser.CQParser;
import fr.inria.oak.db.PostgresDataSource;
import fr.inria.oak.dictionary.DatabaseDictionary;
import fr.inria.oak.dictionary.DatabaseHandlerFactory;
import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.rdfencoder.ExampleDatabase;
import fr.inria.oak.utils.ConjunctiveQueryUtils;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The example data encoded in a database of its own, its dictionary, and a static summary built
 * for some queries, as the query fragmenter builds it.
 */
class ExampleSummary {

	static final String EX = "http://example.org/";
	/**
	 * Kept in angle brackets for query text. Dictionary lookups need the brackets stripped.
	 */
	static final String TYPE = "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>";

	final String database;
	final Dictionary dictionary;

	ExampleSummary(String database) throws Exception {
		this.database = database;
		ExampleDatabase.createEncoded(database);
		dictionary = new DatabaseDictionary(DatabaseHandlerFactory.createDatabaseHandler(
				new PostgresDataSource("127.0.0.1", 5432, database, "postgres", ""), "dictionary"));
	}

	/**
	 * Parses the named queries (written with ex: for http://example.org/) and encodes them.
	 */
	Map<String, ConjunctiveQuery> encode(String queries) throws Exception {
		// LinkedHashMap keeps the queries in parse order, which callers rely on when matching
		// results to queries.
		Map<String, ConjunctiveQuery> encoded = new LinkedHashMap<>();
		for (Map.Entry<String, ConjunctiveQuery> q : new CQParser(new StringReader(
				queries.replace("ex:", EX))).parse().entrySet()) {
			encoded.put(q.getKey(), ConjunctiveQueryUtils.encode(q.getValue(), dictionary));
		}
		return encoded;
	}

	MinMaxStaticSummary summary(Map<String, ConjunctiveQuery> queries) throws Exception {
		// The summary covers only the queries passed in, so each test builds its own.
		return new MinMaxStaticSummary(ExampleDatabase.connect(database), "encoded_triples", "encoded_", "_stats",
				queries.values());
	}

	/**
	 * The dictionary key of http://example.org/NAME, as text.
	 */
	String key(String name) throws Exception {
		// Builds the full URI, so the name must be given without the example prefix.
		return dictionary.getKey(EX + name).toString();
	}
}
