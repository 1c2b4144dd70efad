/*
 * Checks how BlankNode behaves. Its string form and hash come from the name it is built with.
 * Equality needs another BlankNode with the same name. It reports itself as neither a constant nor
 * a variable.
 */
package fr.inria.oak.conjunctivequery;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BlankNodeTest {
	private BlankNode blankNode;
	
	@Before
	public void setUp() {
		blankNode = new BlankNode("name");
	}
	
	@After
	public void tearDown() {
		blankNode = null;
	}
	
	@Test
	public void testToString() {
		Assert.assertEquals("name", blankNode.toString());
	}

	@Test
	public void testHashCode() {
		Assert.assertEquals("name".hashCode(), blankNode.hashCode());
	}
	
	@Test
	public void testEqualsBlankNodeWithSameName() {
		BlankNode blankNodeAux = new BlankNode("name");
		Assert.assertTrue(blankNode.equals(blankNodeAux));
	}

	@Test
	public void testEqualsBlankNodeWithDiffName() {
		String nameAux = "foo";
		BlankNode blankNodeAux = new BlankNode(nameAux);
		Assert.assertFalse(blankNode.equals(blankNodeAux));
	}
	
	@Test
	public void testEqualsString() {
		Assert.assertFalse(blankNode.equals("name"));
	}
	
	@Test
	public void testEqualsVariable() {
		// A Variable built from the same name must still not be equal, so equality depends on the
		// kind of term and not only on the name.
		Assert.assertFalse(blankNode.equals(new Variable("name")));
	}
	
	@Test
	public void testIsConstant() {
		Assert.assertFalse(blankNode.isConstant());
	}
	
	@Test
	public void testIsVariable() {
		Assert.assertFalse(blankNode.isVariable());
	}	
}
