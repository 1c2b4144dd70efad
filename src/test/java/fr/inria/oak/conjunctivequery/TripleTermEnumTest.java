package fr.inria.oak.conjunctivequery;

import org.junit.Assert;
import org.junit.Test;

/**
 * Pins the number and letter codes, so reordering the enum or renaming a constant breaks these
 * tests.
 */
public class TripleTermEnumTest {
	
	/**
	 * Checks that integer is returned for the subject.
	 */
	@Test
	public void testSubjectGetIntValue() {
		Assert.assertEquals(0, TripleTermEnum.getIntValue(TripleTermEnum.SUBJECT));
	}
	
	/**
	 * Checks that integer is returned for the property.
	 */
	@Test
	public void testPropertyGetIntValue() {
		Assert.assertEquals(1, TripleTermEnum.getIntValue(TripleTermEnum.PROPERTY));
	}
	
	/**
	 * Checks that integer is returned for the object.
	 */
	@Test
	public void testObjectGetIntValue() {
		Assert.assertEquals(2, TripleTermEnum.getIntValue(TripleTermEnum.OBJECT));
	}
	
	/**
	 * Checks that triple term is returned for the subject.
	 */
	@Test
	public void testSubjectGetTermFromInt() {
		Assert.assertEquals(TripleTermEnum.SUBJECT, TripleTermEnum.getTermFromInt(0));
	}
	
	/**
	 * Checks that triple term is returned for the property.
	 */
	@Test
	public void testPropertyGetTermFromInt() {
		Assert.assertEquals(TripleTermEnum.PROPERTY, TripleTermEnum.getTermFromInt(1));
	}
	
	/**
	 * Checks that triple term is returned for the object.
	 */
	@Test
	public void testObjectGetTermFromInt() {
		// Each number maps back to the position that getIntValue gives it, so the two stay
		// inverses over 0 to 2.
		Assert.assertEquals(TripleTermEnum.OBJECT, TripleTermEnum.getTermFromInt(2));
	}
	
	/**
	 * Checks that string is returned for the subject.
	 */
	@Test
	public void testSubjectToString() {
		// The code comes from the name's first letter, so renaming a constant changes its code.
		Assert.assertEquals("s", TripleTermEnum.SUBJECT.toString());
	}
	
	/**
	 * Checks that string is returned for the property.
	 */
	@Test
	public void testPropertyToString() {
		Assert.assertEquals("p", TripleTermEnum.PROPERTY.toString());
	}
	
	/**
	 * Checks that string is returned for the object.
	 */
	@Test
	public void testObjectToString() {
		Assert.assertEquals("o", TripleTermEnum.OBJECT.toString());
	}
}
