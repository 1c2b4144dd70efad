package fr.inria.oak.fqe;

import fr.inria.oak.utils.CollectionsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Checks if the number of results for the same query is consistent among the
 * several executions.
 * <p>
 * Receives as arguments the query execution output directory and the dataset
 * name. It reads the serialized query execution data from the query execution
 * output directory. Checks if some query was executed with different number of
 * results for the given dataset.
 * </p>
 * 
 */
public class ConsistencyCheck {

	private static final Logger log = Logger.getLogger(ConsistencyCheck.class);

	public static void main(String args[]) throws IOException {
		if (args.length != 2) {
			log.error("Query execution output directory and dataset name are"
					+ " required.");
			// Exits with status 0 even though the arguments were wrong.
			System.exit(0);
		}
		checkConsistency(args[0], args[1]);
	}

	private static void checkConsistency(String executionsDirectory, String dataset)
			throws IOException {
		Map<String, Integer> queriesResultsCount = new HashMap<String, Integer>();
		Set<String> queriesWithDifferences = new HashSet<String>();
		int filesProcessed = 0;

		File directory = new File(executionsDirectory);

		// listFiles returns null when the path is not a readable directory, which would throw
		// here.
		for (File file : directory.listFiles()) {

			// Only files ending in .out are read; any other file in the directory is ignored.
			if (file.getName().endsWith(".out")) {
				QueryExecution execution = QueryExecution.readExecution(file);

				// Executions of other datasets are skipped and not counted as processed.
				if (execution.dataset.equals(dataset)) {
					filesProcessed++;

					// The first execution seen for a query sets the reference count; later ones
					// are only compared against it, never stored.
					if (queriesResultsCount.containsKey(execution.queryName)) {
						if (!queriesResultsCount.get(execution.queryName)
								.equals(execution.numberOfResults)) {
							queriesWithDifferences.add(execution.queryName);
						}
					} else {
						queriesResultsCount.put(execution.queryName,
								execution.numberOfResults);
					}
				}
			}
		}

		log.info("Dataset: " + dataset);
		log.info("Processed files: " + Integer.toString(filesProcessed));

		if (queriesWithDifferences.isEmpty()) {
			System.out.println("There are no differences in the number of results for the "
							+ "same query among distinct executions.");
		} else {
			System.out.println("The following queries present differences in the number of "
							+ "results among distinct executions: "
							+ CollectionsUtils.sort(queriesWithDifferences)
									.toString());
		}

		// Prints the query name and results count in the following format:
		// Query name|Q01|Q02|Q03|...
		// Number of results|number|number|number|...
		StringBuffer sb = new StringBuffer();
		// Sorting the names keeps the two printed rows in the same column order.
		List<String> queryNames = new ArrayList<String>(
				queriesResultsCount.keySet());
		Collections.sort(queryNames);
		Iterator<String> it = queryNames.iterator();
		sb.append("Query name");
		while (it.hasNext()) {
			sb.append("|").append(it.next());
		}
		// A fresh iterator is needed because the first one is exhausted after the header row.
		it = queryNames.iterator();
		sb.append("\nNumber of results");
		while (it.hasNext()) {
			sb.append("|").append(queriesResultsCount.get(it.next()));
		}
		System.out.println(sb.toString());

	}
}
