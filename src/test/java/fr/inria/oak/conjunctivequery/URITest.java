package fr.inria.oak.conjunctivequery;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the shared constant checks from ConstantTest against a URI, plus URI-specific equality and
 * type checks.
 */
public class URITest extends ConstantTest {
	/**
	 * Returns a URI's constant value.
	 * 
	 * @return String
	 */
	@Override
	public String getValue() {
		return "someURI";
	}
	
	/**
	 * Returns a URI constant.
	 * 
	 * @return Constant
	 */
	@Override
	public Constant getConstant() {
		// Unlike QURITest this repeats the literal rather than calling getValue(), so the two must
		// be kept equal by hand.
		return new Constant.URI("someURI");
	}
	
	/**
	 * Checks if an QURI with the same value is equal to this one
     * (URIs and QURIs are different classes).
	 */
	@Test
	public void testEqualsWithQURISameValue() {
		// Same text as this URI but a QURI, so it must not be equal.
		Constant constantAux = new Constant.QURI("someURI");
		Assert.assertFalse(constant.equals(constantAux));
	}
	
	/**
	 * Checks if an QURI with a different value is equal to this one
     * (URIs and QURIs are different classes).
	 */
	@Test
	public void testEqualsWithQURIDiffValue() {
		Constant constantAux = new Constant.QURI("someQURI");
		Assert.assertFalse(constant.equals(constantAux));
	}
	
	/**
	 * Checks if an URI with the same value is equal to this one.
	 */
	@Test
	public void testEqualsWithURISameValue() {
		Constant constantAux = new Constant.URI("someURI");
		Assert.assertTrue(constant.equals(constantAux));
	}
	
	/**
	 * Checks if an URI with another value is equal to this one.
	 */
	@Test
	public void testEqualsWithURIAnotherValue() {
		Constant constantAux = new Constant.URI("anotherURI");
		Assert.assertFalse(constant.equals(constantAux));
	}
	
	/**
	 * Checks if a Literal with the same value is equal to this one
     * (URIs and Literals are different classes).
	 */
	@Test
	public void testEqualsWithLiteralSameValue() {
		Constant constantAux = new Constant.Literal("someURI");
		Assert.assertFalse(constant.equals(constantAux));
	}
	
	/**
	 * Checks if a Literal with another value is equal to this one
     * (URIs and Literals are different classes).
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
	 * Checks if the returned string for an URI is correct.
	 */
	@Override
	@Test
	public void testToString() {
		// URIs print wrapped in angle brackets, unlike QURIs.
		Assert.assertEquals("<someURI>", constant.toString());
	}
}
