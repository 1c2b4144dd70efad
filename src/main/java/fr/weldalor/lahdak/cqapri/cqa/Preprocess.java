/*
 * Loads the ontology found at path + ontoname, turns each disjoint-classes and
 * disjoint-object-properties axiom into a conflict query, and rewrites each query against the
 * ontology with a DLRapid engine. When param.encoded is set, the rewritings are also encoded with
 * param.dictionary. Each rewriting is then translated to SQL by CQ2SQL and run through one
 * DBVersion connection, which builds the assertion conflict map and the set of self-conflicting
 * assertions. Those assertions are then cut off from the rest of the map. Callers construct the
 * object, call runPreprocess, and only then read the two getters.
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

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDisjointClassesAxiom;
import org.semanticweb.owlapi.model.OWLDisjointObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLLogicalAxiom;
import org.semanticweb.owlapi.model.OWLObjectInverseOf;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLOntology;

public class Preprocess {

	private String ontoname;
	private String database;
	private boolean usePriority;
	private String path;
	private String outputfile;

	/**
	 * Built by findNegativeInclusions in axiom order, and read by the rewriting loop, so it must
	 * be filled before that loop runs.
	 */
	private List<Clause> conflictqueries;
	private LoadedOntology ontRef;
	/**
	 * Maps an assertion id to the ids it conflicts with. After runPreprocess, each
	 * self-conflicting id maps to a set holding only itself, and that id is removed from every
	 * other assertion's set.
	 */
	private Map<Integer, Set<Integer>> cnmap;
	/**
	 * Taken from DBVersion.getConfAssertionsMap while the connection is still open.
	 */
	private Map<List, Integer> cassertions;
	private Set<Integer> selfconflicting;
	private Parameters param;

	public Preprocess(Parameters parameters) {
		param = parameters;
		usePriority = parameters.usePriority;
		ontoname = parameters.ontoname;
		path = parameters.path;
		database = parameters.database;
		// Parameters.output is prefixed as it is, with no separator added, so a directory prefix
		// must already end with one.
		outputfile = parameters.output + "preprocess.txt";
	}

	/**
	 * Timings go to output + "preprocess.txt". Every exception, IOException included, reaches
	 * the caller. The maps read by the getters stay null until this method completes.
	 */
	public void runPreprocess() throws Exception {
		try {

			File file = new File(outputfile);

			if (!file.exists()) {
				file.createNewFile();
			}

			// FileWriter without the append flag truncates the file, so each run replaces the
			// timings of the previous one.
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);

			// The total time covers ontology loading, rewriting, SQL execution and the
			// self-conflict pass, up to closing the connection.
			long startTime = System.currentTimeMillis();
			String ontologyFile = "file:/" + path + ontoname;
			ontRef = LoadedOntology.createFromPath(ontologyFile, false);
			// Must come after ontRef is loaded, because it reads ontRef.getOntology().
			findNegativeInclusions();

			Engine engine = DLRapid.createFastUnfoldRapid();
			engine.importOntology(ontRef, false);
			List<Clause> cres = new ArrayList<>();

			// CQ2SQL and DBVersion receive the same encoded flag, so the SQL and the result
			// handling match the encoded clauses.
			if (param.encoded) {
				CQEncoder encoder = new CQEncoder();
				for (Clause confquer : conflictqueries) {
				
					// One conflict query can yield several filtered rewritings, and all of them
					// are kept in cres.
					List<Clause> rew = engine.computeRewritings(confquer)
							.getFilteredRewritings();
					for (Clause rewritedQuery : rew) {
						cres.add(encoder.encode(rewritedQuery, param.dictionary));
					}
				
				}
			} else

			{
				for (Clause confquer : conflictqueries) {
					List<Clause> rew = engine.computeRewritings(confquer)
							.getFilteredRewritings();
					cres.addAll(rew);
				}

			}

			// DBVersion gathers results across every executeConflictQuery call, so cnmap and
			// selfconflicting are read only after the loop ends.
			DBVersion dbv = new DBVersion(database, usePriority, param.encoded);
			
			dbv.createConnection();

			long startTimecnmap = System.currentTimeMillis();

			for (Clause c : cres) {

				
				// getCauseMask is read right after getQuery on the same CQ2SQL, which pairs each
				// SQL string with the atom mask of its own clause.
				CQ2SQL qff = new CQ2SQL(usePriority, false, param.encoded);
				String sqlq = qff.getQuery(c);
				Map<Atom, List<Integer>> potcause = qff.getCauseMask();
				dbv.executeConflictQuery(sqlq, potcause);
			}
			cnmap = dbv.getcnmap();
			selfconflicting = dbv.getselfconflicting();
			// a self-conflicting assertion is detached from the others and
			// mapped only to itself
			for (int selfconf : selfconflicting) {
				// Copy the set first. The loop also edits the set it came from when the assertion
				// lists itself, which would otherwise break the iteration. With priorities an
				// assertion of greater priority may have no entry in cnmap, and is skipped.
				Set<Integer> assertionsLinked = new HashSet<Integer>();
				assertionsLinked.addAll(cnmap.get(selfconf));
				for (int ass : assertionsLinked) {
					if (cnmap.get(ass) == null)
						continue;
					cnmap.get(ass).remove(selfconf);
					if (cnmap.get(ass).isEmpty())
						cnmap.remove(ass);
				}
				// Replaces whatever remains under selfconf, so its entry ends up holding only
				// itself.
				Set<Integer> set = new HashSet<Integer>();
				set.add(selfconf);
				cnmap.put(selfconf, set);

			}
			long endTimecnmap = System.currentTimeMillis();
			long cnmapTotalTime = endTimecnmap - startTimecnmap;
			bw.write("Time to map each assertion to its conflicting ones: "
					+ cnmapTotalTime + " (ms) \n");

			cassertions = dbv.getConfAssertionsMap();
			// Runs in repair mode only, and before closeConnection.
			if (param.repair)
				dbv.copyConflictAssertionsIDMapToAssertionsID();
			dbv.closeConnection();
			long endTime = System.currentTimeMillis();
			long totalTime = endTime - startTime;
			bw.write("total preprocess time: " + totalTime + " (ms) \n");
			bw.close();

		}

		catch (IOException e) {
			// A timings file that cannot be written fails the preprocessing, so the caller stops.
			throw e;
		}

	}

	/*
	 * Builds one conflict query per disjoint classes axiom and per disjoint
	 * object properties axiom of the ontology.
	 */
	private void findNegativeInclusions() {

		// Each string is a rule with head Q(?0), later parsed by ClauseParser into a Clause.
		List<String> conflictsInfo = new ArrayList<String>();

		OWLOntology ont = ontRef.getOntology();

		Set<OWLLogicalAxiom> axioms = ont.getLogicalAxioms();
		List<OWLAxiom> axiomQueue = new ArrayList<OWLAxiom>();

		for (OWLAxiom ax : axioms)
			axiomQueue.add(ax);

		for (int j = 0; j < axiomQueue.size(); j++) {
			OWLAxiom descr = axiomQueue.get(j);

			// A named class C adds C(?0). An existential on an inverse property R adds R(?k,?0)
			// with k = index + 1. An existential on a named property P adds P(?0). Example: A
			// disjoint with ∃R⁻ gives "Q(?0)<-A(?0) , R(?2,?0)".
			if (descr instanceof OWLDisjointClassesAxiom) {
				List<OWLClassExpression> exlist = ((OWLDisjointClassesAxiom) descr)
						.getClassExpressionsAsList();
				String query = "";
				for (int i = 0; i < exlist.size(); i++) {
					OWLClassExpression expr = exlist.get(i);

					// Expressions of any other kind add no atom.
					if (expr instanceof OWLClass) {
						if (i == 0)
							query = "Q(?0)<-" + expr.toString() + "(?0)";
						else
							query = query + " , " + expr.toString() + "(?0)";
					} else if (expr instanceof OWLObjectSomeValuesFrom) {
						OWLObjectPropertyExpression prop = (((OWLObjectSomeValuesFrom) expr)
								.getProperty());
						if (prop instanceof OWLObjectInverseOf) {
							OWLObjectProperty namedProperty = prop
									.getNamedProperty();
							// The inverse of P on ?0 is P(?k, ?0) with a variable ?k of its own,
							// so that all atoms are about the same individual ?0.
							if (i == 0)
								query = "Q(?0)<-" + namedProperty.toString()
										+ "(?" + (i + 1) + ",?0)";
							else
								query = query + " , "
										+ namedProperty.toString() + "(?" + (i + 1) + ",?0)";
						} else {
							if (i == 0)
								query = "Q(?0)<-" + prop.toString() + "(?0)";
							else {
								query = query + " , " + prop.toString() + "(?0)";
							}
						}
					}
				}
				conflictsInfo.add(query);
			} else if (descr instanceof OWLDisjointObjectPropertiesAxiom) {
				// Every atom shares ?0 and ?1, and an inverse swaps their order. Example: P
				// disjoint with S⁻ gives "Q(?0)<-P(?0, ?1), S(?1,?0)".
				String query = "";
				int i = 0;

				for (OWLObjectPropertyExpression pr : ((OWLDisjointObjectPropertiesAxiom) descr)
						.getProperties()) {
					if (pr instanceof OWLObjectProperty) {
						if (i == 0)
							query = "Q(?0)<-" + pr.toString() + "(?0, ?1)";
						else {
							query = query + ", " + pr.toString() + "(?0, ?1)";
						}
					} else if (pr instanceof OWLObjectInverseOf) {
						if (i == 0)
							query = "Q(?0)<-" + pr.getNamedProperty().toString()
									+ "(?1,?0)";
						else {
							query = query + ", "
									+ pr.getNamedProperty().toString()
									+ "(?1,?0)";
						}
					}
					// i counts every property, whatever its kind, so only the first property in
					// iteration order writes the head.
					i++;
				}
				conflictsInfo.add(query);
			}
		}
		// The list is rebuilt on each call, in the same order as conflictsInfo.
		conflictqueries = new ArrayList<Clause>();
		ClauseParser cp = new ClauseParser();
		for (int i = 0; i < conflictsInfo.size(); i++) {

			Clause conq = cp.parseClause(conflictsInfo.get(i));
			conflictqueries.add(conq);
		}

	}

	/**
	 * Returns the field itself, so changes made by the caller show up here.
	 */
	public Map<Integer, Set<Integer>> getcnmap() {
		return this.cnmap;
	}

	public Map<List, Integer> getcassertions() {
		return this.cassertions;
	}

}
