/*
 * Shared JUnit fixture for the rule tests. Before each test it parses dblp.rdf from the classpath
 * into a `Schema`; the subclasses then assign `rule`. After each test it clears both fields.
 * Helper methods build URI, qualified-name and Literal terms for the same IRIs, so tests can check
 * that rules tell term kinds apart rather than just comparing text.
 */
package fr.inria.oak.reformulator.rules;

import com.google.common.io.Closeables;
import com.hp.hpl.jena.vocabulary.RDF;

import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.reformulator.reasoning.Schema;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;

import org.junit.After;
import org.junit.Before;

public abstract class RuleTest {
	/**
	 * The leading slash resolves the resource from the classpath root, not from this package.
	 */
	private final String SCHEMA_FILE = "/dblp.rdf";
	protected Rule rule;
	protected Schema schema;

	@Before
	public void setUp() throws SchemaException, FileNotFoundException {
		// `getResource` returns null for a missing file, which causes a `NullPointerException`.
		// `getFile` gives a filesystem path, so the resource must be an unpacked file rather than
		// a jar entry.
		Reader schemaInput = new FileReader(this.getClass().getResource(SCHEMA_FILE).getFile());
		try {
			// A `SchemaException` from parsing propagates and fails the test before any rule is
			// created.
			schema = new Schema(schemaInput);
		} finally {
			// `closeQuietly` swallows close errors, so a failure on close cannot hide a parsing
			// exception.
			Closeables.closeQuietly(schemaInput);
		}
	}

	@After
	public void tearDown() {
		// Clearing both fields keeps one test's rule and schema from reaching the next.
		rule = null;
		schema = null;
	}

	protected Constant.URI RDFTypeURI() {
		// Jena's `RDF.type` supplies the full rdf:type IRI.
		return new Constant.URI(RDF.type.toString());
	}

	protected Constant.QURI RDFTypeQURI() {
		// A qualified name whose "rdf" prefix is not expanded here.
		return new Constant.QURI("rdf:type");
	}

	protected Constant.Literal RDFTypeLiteral() {
		// The same text as `RDFTypeURI`, but typed as a Literal, for the negative cases.
		return new Constant.Literal(RDF.type.toString());
	}

	protected Constant.Literal dblpDocumentLiteral() {
		// Literal twin of `dblpDocumentURI`, used to check that an object's kind matters.
		return new Constant.Literal("http://ontology.example/dblp/dblp.owl#Document");
	}

	protected Constant.URI dblpDatatypeFieldURI() {
		return new Constant.URI("http://ontology.example/dblp/dblp.owl#datatypeField");
	}

	protected Constant.URI dblpBookURI() {
		return new Constant.URI("http://ontology.example/dblp/dblp.owl#Book");
	}

	protected Constant.Literal dblpBookLiteral() {
		return new Constant.Literal("http://ontology.example/dblp/dblp.owl#Book");
	}

	protected Constant.URI dblpDocumentURI() {
		return new Constant.URI("http://ontology.example/dblp/dblp.owl#Document");
	}

	protected Constant.Literal dblpDatatypeFieldLiteral() {
		return new Constant.Literal("http://ontology.example/dblp/dblp.owl#datatypeField");
	}

	protected Constant.URI dblpBookTitleURI() {
		return new Constant.URI("http://ontology.example/dblp/dblp.owl#booktitle");
	}

	protected Constant.Literal dblpBookTitleLiteral() {
		return new Constant.Literal("http://ontology.example/dblp/dblp.owl#booktitle");
	}

	protected Constant.URI xmlSchemaStringURI() {
		// The XML Schema string datatype IRI, which `Rule4Test` treats as a class that has a range
		// in the schema.
		return new Constant.URI("http://www.w3.org/2001/XMLSchema#string");
	}

	protected Constant.Literal xmlSchemaStringLiteral() {
		return new Constant.Literal("http://www.w3.org/2001/XMLSchema#string");
	}

}
