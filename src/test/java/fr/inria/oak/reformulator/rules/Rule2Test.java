/*
 * Checks Rule2.matches, which looks only at the property. Positive cases use a property with sub
 * properties and vary the subject and object kinds; negative cases use a literal property or a
 * property with no sub properties.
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

public class Rule2Test extends RuleTest {

    @Override
    @Before
    public void setUp() throws SchemaException, FileNotFoundException {
        super.setUp();
        this.rule = new Rule2();
    }

    /**
     * The object may be a blank node here because Rule2 places no condition on it.
     */
    @Test
    public void testMatchesTrue1() {
        // X dblp:datatypeField _b
        TriplePattern pattern = new TriplePattern(new Variable("X"), dblpDatatypeFieldURI(),
                new BlankNode("_b"));
        Assert.assertTrue(rule.matches(pattern, schema));
    }

    @Test
    public void testMatchesTrue2() {
        // someURI dblp:datatypeField "someLiteral"
        TriplePattern pattern = new TriplePattern(new Constant.URI("someURI"),
                dblpDatatypeFieldURI(), new Constant.Literal("someLiteral"));
        Assert.assertTrue(rule.matches(pattern, schema));
    }

    @Test
    public void testMatchesFalsePropertyLiteral() {
        // X "dblp:datatypeField" _b
        TriplePattern pattern = new TriplePattern(new Variable("X"), dblpDatatypeFieldLiteral(),
                new BlankNode("_b"));
        Assert.assertFalse(rule.matches(pattern, schema));
    }

    /**
     * The property is a URI, so the false result comes from hasSubProperty.
     */
    @Test
    public void testMatchesFalsePropertyWithNoSubProperties() {
        // X dblp:bookTitle _b
        TriplePattern pattern = new TriplePattern(new Variable("X"), dblpBookTitleURI(),
                new BlankNode("_b"));
        Assert.assertFalse(rule.matches(pattern, schema));
    }

}
