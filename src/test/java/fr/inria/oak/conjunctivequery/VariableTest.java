package fr.inria.oak.conjunctivequery;

import org.junit.Assert;
import org.junit.Test;

public class VariableTest {
	/**
	 * The name is kept with its '$', as the query syntax writes it.
	 */
	private final Variable variable = new Variable("$X");

	@Test
	public void testToString() {
		// The name is printed as written, '$' included, so a printed query reads back the same.
		Assert.assertEquals("$X", variable.toString());
	}

	@Test
	public void testEqualsVariableByName() {
		Assert.assertEquals(variable, new Variable("$X"));
		// Equal variables must hash alike too, so they can serve as keys in hash maps and sets.
		Assert.assertEquals(variable.hashCode(), new Variable("$X").hashCode());
		Assert.assertFalse(variable.equals(new Variable("$Y")));
	}

	@Test
	public void testNotEqualsOtherTermsWithSameName() {
		// Equality is type-sensitive: a blank node or a constant with the same text is another term.
		Assert.assertFalse(variable.equals(new BlankNode("$X")));
		Assert.assertFalse(variable.equals(new Constant.URI("$X")));
		Assert.assertFalse(variable.equals(new Constant.Literal("$X")));
	}

	@Test
	public void testIsVariable() {
		Assert.assertTrue(variable.isVariable());
		Assert.assertFalse(variable.isConstant());
	}
}
