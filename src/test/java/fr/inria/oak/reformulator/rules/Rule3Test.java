/*
 * Checks Rule3.matches against the shared schema. The type property with a class that is a domain
 * must match for any subject. Each negative case breaks one condition: the property spelling or
 * kind, the object kind, or the schema having no domain entry for the class.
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

public class Rule3Test extends RuleTest {

    /**
     * Builds a Rule3 after the inherited setup, so each test uses the schema loaded there.
     */
    @Override
    @Before
    public void setUp() throws SchemaException, FileNotFoundException {
        super.setUp();
        this.rule = new Rule3();
    }

    /**
     * The short and the full type spellings both pass isRdfType.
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

    @Test
    public void testMatchesFalsePropertyLiteralType() {
        // X "rdf:type" dblp:Document
        TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeLiteral(),
                dblpDocumentURI());
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    /**
     * The syntactic checks pass, so only hasDomain rejects this class.
     */
    @Test
    public void testMatchesFalseObjectWithNoDomain() {
        // X rdf:type dblp:Book. dblp:Book has no domains.
        TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), dblpBookURI());
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    /**
     * A class known to the schema only as a range must still fail, since Rule3 consults hasDomain
     * alone; Rule4 is the rule that checks ranges.
     */
    @Test
    public void testMatchesFalseObjectWithNoDomainButRange() {
        // X rdf:type xsd:string. xsd:string has no domains.
        TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), xmlSchemaStringURI());
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    @Test
    public void testMatchesFalseObjectLiteralClass() {
        // X rdf:type "dblp:Document"
        TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(),
                dblpDocumentLiteral());
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    /**
     * A variable object fails the constant check, so the rule cannot look up properties without a
     * known class.
     */
    @Test
    public void testMatchesFalseObjectVariable() {
        // X rdf:type Y
        TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(), new Variable("Y"));
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    @Test
    public void testMatchesFalseObjectBlankNode() {
        // X rdf:type _b
        TriplePattern pattern = new TriplePattern(new Variable("X"), RDFTypeURI(),
                new BlankNode("_b"));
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
     * A variable or blank node property fails the constant check before any schema lookup.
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
