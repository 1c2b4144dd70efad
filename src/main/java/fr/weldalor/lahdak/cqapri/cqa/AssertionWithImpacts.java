/*
 * Pairs an assertion ID with two integer impacts and orders such objects so that larger impacts
 * come first. The ordering compares the smaller of the two impacts, then the sum of both, then the
 * ID, each in descending order.
 */
package fr.weldalor.lahdak.cqapri.cqa;

public class AssertionWithImpacts implements Comparable<AssertionWithImpacts>
{
  int assertionID;
  int impactFalse;
  int impactTrue;

  public AssertionWithImpacts (int assertion, int impactFalse, int impactTrue)
  {
    this.assertionID = assertion ;
    this.impactFalse = impactFalse ;
    this.impactTrue = impactTrue ;
  }

  public void setImpactFalse (int impactFalse)
  {  this.impactFalse = impactFalse ;  }

  public void setImpactTrue (int impactTrue)
  {  this.impactTrue = impactTrue ;  }

  @Override
  public int compareTo(AssertionWithImpacts o)
  {
    // Returning -1 when the other object's minimum is smaller puts this object first. For example,
    // this (3, 5) against other (2, 9) compares minimum 3 with 2 and returns -1, even though the
    // other's sum of 11 is larger.
    if (Math.min(o.impactFalse, o.impactTrue) < Math.min(this.impactFalse, this.impactTrue))
      return -1;

    if (Math.min(o.impactFalse, o.impactTrue) > Math.min(this.impactFalse, this.impactTrue))
      return 1;

    if (o.impactFalse + o.impactTrue < this.impactFalse + this.impactTrue)
      return -1;

    if (o.impactFalse + o.impactTrue > this.impactFalse + this.impactTrue)
      return 1;

    // Ties on both minimum and sum fall back to descending ID, so 0 is returned only for equal IDs
    // with equal impact profiles.
    if (o.assertionID < this.assertionID)
      return -1;

    if (o.assertionID > this.assertionID)
      return 1;

    return 0;
  }

  public int getAssertion()
  {
    return this.assertionID;
  }

  @Override
  public String toString()
  {
    return "" + this.assertionID ;
  }
}
