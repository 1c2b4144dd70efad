package fr.inria.oak.conjunctivequery;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the shared constant checks from ConstantTest against a QURI built from getValue(), plus
 * QURI-specific equality and type checks.
 */
public class QURITest extends ConstantTest {
	/**
	 * Returns a QURI's constant value.
	 * 
	 * @return String
	 */
	@Override
	public String getValue() {
		return "someQURI";
	}
	
	/**
	 * Returns a QURI constant.
	 * 
	 * @return Constant
	 */
	@Override
	public Constant getConstant() {
		// Built from getValue() so the expected value and the tested constant cannot drift apart.
		return new Constant.QURI(getValue());
	}
	
	/**
	 * Checks if an QURI with the same value is equal to this one.
	 */
	@Test
	public void testEqualsWithQURISameValue() {
		Constant constantAux = new Constant.QURI("someQURI");
		Assert.assertTrue(constant.equals(constantAux));
	}
	
	/**
	 * Checks if an QURI with a different value is equal to this one.
	 */
	@Test
	public void testEqualsWithQURIDiffValue() {
		Constant constantAux = new Constant.QURI("anotherQURI");
		Assert.assertFalse(constant.equals(constantAux));
	}
	
	/**
	 * Checks if an URI with the same value is equal to this one
     * (QURIs and URIs are different classes).
	 */
	@Test
	public void testEqualsWithURISameValue() {
		// Same string but a different constant kind, so equality must fail: value alone does not
		// decide equality.
		Constant constantAux = new Constant.URI("someQURI");
		Assert.assertFalse(constant.equals(constantAux));
	}
	
	/**
	 * Checks if an URI with another value is equal to this one
     * (QURIs and URIs are different classes).
	 */
	@Test
	public void testEqualsWithURIAnotherValue() {
		Constant constantAux = new Constant.URI("someURI");
		Assert.assertFalse(constant.equals(constantAux));
	}
	
	/**
	 * Checks if a Literal with the same value is equal to this one
     * (QURIs and Literals are different classes).
	 */
	@Test
	public void testEqualsWithLiteralSameValue() {
		// A Literal holding the QURI's exact text must still differ, since equality depends on the
		// constant kind too.
		Constant constantAux = new Constant.Literal("someQURI");
		Assert.assertFalse(constant.equals(constantAux));
	}
	
	/**
	 * Checks if a Literal with another value is equal to this one
     * (QURIs and Literals are different classes).
	 */
	@Test
	public void testEqualsWithLiteralDiffValue() {
		Constant constantAux = new Constant.Literal("someLiteral");
		Assert.assertFalse(constant.equals(constantAux));
	}
	
	/**
	 * Checks if a constant is URI.
	 */
	@Test
	public void testIsURI() {
		// A QURI reports itself as a URI even though it never equals a URI of the same value.
		Assert.assertTrue(constant.isURI());
	}
	
	/**
	 * Checks if a constant is Literal.
	 */
	@Test
	public void testIsLiteral() {
		Assert.assertFalse(constant.isLiteral());
	}
	
	/**
	 * Checks if the returned string for an QURI is correct.
	 */
	@Override
	@Test
	public void testToString() {
		// Unlike a URI, a QURI prints its value bare, without angle brackets.
		Assert.assertEquals("someQURI", constant.toString());
	}
}
