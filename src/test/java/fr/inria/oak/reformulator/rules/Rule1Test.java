/*
 * Checks Rule1.matches against the shared schema set up by RuleTest, covering which subject,
 * property and object kinds are accepted. Positive cases vary only the subject and the spelling of
 * the type property. Negative cases each break one condition: an object that is a literal or blank
 * node, a property that is not the type URI or not a constant, or a class without sub classes.
 */
package fr.inria.oak.reformulator.rules;

import fr.inria.oak.conjunctivequery.BlankNode;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.Variable;
import fr.inria.oak.reformulator.exceptions.SchemaException;

import java.io.FileNotFoundException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class Rule1Test extends RuleTest {

    /**
     * super.setUp runs first so the inherited schema is ready before the rule is built.
     */
    @Override
    @Before
    public void setUp() throws SchemaException, FileNotFoundException {
        super.setUp();
        this.rule = new Rule1();
    }

    /**
     * Uses the short type spelling; isRdfType accepts it as well as the full one.
     */
    @Test
    public void testMatchesTrueQuickURI() {
        // X rdf:type dblp:Document
        TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeQURI(), dblpDocumentURI());
        Assert.assertTrue(rule.matches(pattern, schema));
    }

    @Test
    public void testMatchesTrueSubjectVariable() {
        // X rdf:type dblp:Document
        TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), dblpDocumentURI());
        Assert.assertTrue(rule.matches(pattern, schema));
    }

    /**
     * matches never inspects the subject, so a blank node, variable or URI there gives the same
     * result.
     */
    @Test
    public void testMatchesTrueSubjectBlankNode() {
        // _b rdf:type dblp:Document
        TriplePattern pattern = new TriplePattern(new BlankNode("_b"), RDFTypeURI(),
                dblpDocumentURI());
        Assert.assertTrue(rule.matches(pattern, schema));
    }

    @Test
    public void testMatchesTrueSubjectURI() {
        // someURI rdf:type dblp:Document
        TriplePattern pattern = new TriplePattern(new Constant.URI("someURI"), RDFTypeURI(),
                dblpDocumentURI());
        Assert.assertTrue(rule.matches(pattern, schema));
    }

    /**
     * Fails on the object check: a literal carrying the class text is not a URI.
     */
    @Test
    public void testMatchesFalseObjectLiteralClass() {
        // X rdf:type "dblp:Document"
        TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(),
                dblpDocumentLiteral());
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    /**
     * The property text matches a type spelling, but isRdfType also requires a URI constant.
     */
    @Test
    public void testMatchesFalsePropertyLiteralType() {
        // X "rdf:type" dblp:Document
        TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeLiteral(),
                dblpDocumentURI());
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    @Test
    public void testMatchesFalsePropertyNotType() {
        // X dblp:bookTitle dblp:Document
        TriplePattern pattern = new TriplePattern(new Variable("X"), dblpBookTitleURI(),
                dblpDocumentURI());
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    @Test
    public void testMatchesFalsePropertyLiteral() {
        // X "dblp:booktitle" dblp:Document
        TriplePattern pattern = new TriplePattern(new Variable("X"), dblpBookTitleLiteral(),
                dblpDocumentURI());
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    /**
     * A blank node object fails before the schema is consulted.
     */
    @Test
    public void testMatchesFalseBlankNodeObject() {
        // X rdf:type _b
        TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(),
                new BlankNode("_b"));
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    /**
     * All syntactic checks pass here, so the false result comes only from hasSubClass.
     */
    @Test
    public void testMatchesFalseObjectWithNoSublasses() {
        // X rdf:type dblp:Book. dblp:Book has no sub classes.
        TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), dblpBookURI());
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    @Test
    public void testMatchesFalsePropertyNotRDFType() {
        // X dblp:datatypeField dblp:Document
        TriplePattern pattern = new TriplePattern(new Variable("X"), dblpDatatypeFieldURI(),
                dblpDocumentURI());
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    /**
     * A variable property fails the first constant check, so no schema lookup happens.
     */
    @Test
    public void testMatchesFalsePropertyVariable() {
        // X P dblp:Document
        TriplePattern pattern = new TriplePattern(new Variable("X"), new Variable("P"),
                dblpDocumentURI());
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    @Test
    public void testMatchesFalsePropertyBlankNode() {
        // X _b dblp:Document
        TriplePattern pattern = new TriplePattern(new Variable("X"), new BlankNode("_b"),
                dblpDocumentURI());
        Assert.assertFalse(rule.matches(pattern, schema));
    }
}
