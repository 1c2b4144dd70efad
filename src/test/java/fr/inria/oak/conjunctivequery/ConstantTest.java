/*
 * Shared JUnit checks for Constant subclasses. A concrete test supplies the expected raw value and
 * the constant under test, and setUp fetches both before each test. The inherited tests compare
 * toString and hashCode with that value, check that equals rejects null, and confirm the constant
 * and variable flags.
 */
package fr.inria.oak.conjunctivequery;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public abstract class ConstantTest {
  
   protected String value;
   protected Constant constant;
   
   public abstract String getValue();
   
   public abstract Constant getConstant();
   

   @Before
   public void setUp() {
      value = getValue();
      constant = getConstant();
   }
   
   @After
   public void tearDown() {
      constant = null;
   }
   
   @Test
   public void testToString() {
      Assert.assertEquals(value, constant.toString());
   }
   
   @Test
   public void testHashCode() {
      Assert.assertEquals(value.hashCode(), constant.hashCode());
   }
   
   @Test
   public void testEqualsFalseWhenNull() {
      Assert.assertFalse(constant.equals(null));
   }
   
   @Test
   public void testIsConstant() {
      Assert.assertTrue(constant.isConstant());
   }
   
   @Test
   public void testIsVariable() {
      Assert.assertFalse(constant.isVariable());
   }
}
