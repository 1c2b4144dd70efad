/*
 * Runs the shared Constant checks against a Literal holding someLiteral. It adds equality tests
 * that depend on the class: only another Literal with the same value is equal.
 */
package fr.inria.oak.conjunctivequery;

import org.junit.Assert;
import org.junit.Test;

public class LiteralTest extends ConstantTest {

  
	@Override
	public String getValue() {
		return "someLiteral";
	}

	@Override
	public Constant getConstant() {
		return new Constant.Literal(getValue());
	}
	
	/**
	 * A QURI with the identical value is still unequal, because Constant.equals first requires the
	 * other object to be an instance of this constant's own class.
	 */
	@Test
	public void testEqualsWithQURISameValue() {
		Constant constantAux = new Constant.QURI("someLiteral");
		Assert.assertFalse(constant.equals(constantAux));
	}

	@Test
	public void testEqualsWithQURIDiffValue() {
		Constant constantAux = new Constant.QURI("someQURI");
		Assert.assertFalse(constant.equals(constantAux));
	}
	
	@Test
	public void testEqualsWithURISameValue() {
	      // This URI value carries angle brackets, so it differs from the literal in its raw value
	      // as well as its class.
	      Constant constantAux = new Constant.URI("<someLiteral>");
	      Assert.assertFalse(constant.equals(constantAux));
	}
	   
	@Test
	public void testEqualsWithURIAnotherValue() {
	      Constant constantAux = new Constant.URI("<someURI>");
	      Assert.assertFalse(constant.equals(constantAux));
	}
	   
	@Test
	public void testEqualsWithLiteralSameValue() {
	      Constant constantAux = new Constant.Literal("someLiteral");
	      Assert.assertTrue(constant.equals(constantAux));
	}
	   
	@Test
	public void testEqualsWithLiteralDiffValue() {
	      Constant constantAux = new Constant.Literal("anotherLiteral");
	      Assert.assertFalse(constant.equals(constantAux));
	}
	   
	@Test
	public void testIsURI() {
	      Assert.assertFalse(constant.isURI());
	}
	   
	@Test
	public void testIsLiteral() {
	      Assert.assertTrue(constant.isLiteral());
	}

	/**
	 * Repeats the inherited string check with the literal spelled out, since a Literal prints its
	 * raw value without quotes or brackets.
	 */
	@Override
	@Test
	public void testToString() {
		Assert.assertEquals("someLiteral", constant.toString());
	}
}
