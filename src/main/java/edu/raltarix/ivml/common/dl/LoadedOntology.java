package edu.raltarix.ivml.common.dl;

import java.io.File;

import org.apache.log4j.Logger;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.FileDocumentSource;
import org.semanticweb.owlapi.io.IRIDocumentSource;
import org.semanticweb.owlapi.io.OWLOntologyDocumentSource;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.MissingImportHandlingStrategy;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyLoaderConfiguration;
import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * An OWL ontology loaded with OWLAPI.
 */
public class LoadedOntology {

	private static final Logger log = Logger.getLogger(LoadedOntology.class);

	private final OWLOntology ontology;

	private LoadedOntology(OWLOntology ontology) {
		this.ontology = ontology;
	}

	/**
	 * Loads an ontology document.
	 * @param uri a "file:" URI (its path is read as a local file path, so "file://home/a.owl"
	 *        names /home/a.owl) or any IRI OWLAPI can fetch
	 * @param silentMissingImports true to ignore imports that cannot be loaded
	 */
	public static LoadedOntology createFromPath(String uri, boolean silentMissingImports)
			throws OWLOntologyCreationException {
		// A new manager for each call, so a document loaded earlier never meets one already held
		// by the same manager.
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLOntologyLoaderConfiguration config = new OWLOntologyLoaderConfiguration()
				.setMissingImportHandlingStrategy(silentMissingImports
						? MissingImportHandlingStrategy.SILENT : MissingImportHandlingStrategy.THROW_EXCEPTION);
		OWLOntologyDocumentSource source;
		// Only the "file:" prefix is cut off and the rest is used as a path as written, with no
		// percent-decoding, so "%20" stays literal.
		if (uri.startsWith("file:"))
			source = new FileDocumentSource(new File(uri.substring("file:".length())));
		else
			source = new IRIDocumentSource(IRI.create(uri));
		// Throws if the document cannot be loaded, and also for an import that cannot be loaded
		// unless silentMissingImports is set.
		OWLOntology ont = manager.loadOntologyFromOntologyDocument(source, config);
		log.debug("Loaded " + uri + ": " + ont.getLogicalAxiomCount() + " logical axioms");
		return new LoadedOntology(ont);
	}

	public OWLOntology getOntology() {
		return ontology;
	}
}
