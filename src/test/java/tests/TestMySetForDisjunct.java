/*
 * Checks the order in which a MySet holding MySetForDisjunct instances returns them, for both
 * values of the MySetForDisjunct constructor flag. setUp builds five three-letter sets, and each
 * test groups them into four disjuncts. The outer set is read through TreeSet.first() and emptied
 * one element at a time, so each assertion checks the next smallest remaining disjunct.
 */
package tests;

import fr.weldalor.lahdak.cqapri.cqa.MySet;
import fr.weldalor.lahdak.cqapri.cqa.MySetForDisjunct;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import org.junit.Before;
import org.junit.Test;

public class TestMySetForDisjunct {

    /**
     * These letter sets overlap in different ways, so the disjuncts built from them differ both in
     * member count and in number of distinct letters.
     */
    private Set<String> abc;
    private Set<String> abd;
    private Set<String> abe;
    private Set<String> aef;
    private Set<String> def;

    @Before
    public void setUp() throws Exception {
        this.abc = new MySet<String>();
        this.abc.add("a");
        this.abc.add("b");
        this.abc.add("c");

        this.abd = new MySet<String>();
        this.abd.add("a");
        this.abd.add("b");
        this.abd.add("d");

        this.abe = new MySet<String>();
        this.abe.add("a");
        this.abe.add("b");
        this.abe.add("e");

        this.aef = new MySet<String>();
        this.aef.add("a");
        this.aef.add("e");
        this.aef.add("f");

        this.def = new MySet<String>();
        this.def.add("d");
        this.def.add("e");
        this.def.add("f");
    }

    @Test
    public void testSortBySizeOfDisjunct() {
        // As members/distinct letters: disjunct1 is 3/5 (a to e), disjunct2 is 3/6, disjunct3 is
        // 2/6 and disjunct4 is 2/5.
        Set<Set<String>> disjunct1 = new MySetForDisjunct<Set<String>>(false);
        disjunct1.add(this.abc);
        disjunct1.add(this.abd);
        disjunct1.add(this.abe);

        Set<Set<String>> disjunct2 = new MySetForDisjunct<Set<String>>(false);
        disjunct2.add(this.abc);
        disjunct2.add(this.abd);
        disjunct2.add(this.aef);

        Set<Set<String>> disjunct3 = new MySetForDisjunct<Set<String>>(false);
        disjunct3.add(this.abc);
        disjunct3.add(this.def);

        Set<Set<String>> disjunct4 = new MySetForDisjunct<Set<String>>(false);
        disjunct4.add(this.abc);
        disjunct4.add(this.aef);

        // The outer MySet is cast to TreeSet below, so the test needs MySet to be a TreeSet
        // ordered by the disjuncts' own comparison.
        Set<Set<Set<String>>> allDisjuncts = new MySet<Set<Set<String>>>();
        allDisjuncts.add(disjunct1);
        allDisjuncts.add(disjunct2);
        allDisjuncts.add(disjunct3);
        allDisjuncts.add(disjunct4);

        // With the flag false, the expected order 4, 3, 1, 2 matches fewest members first, then
        // fewest distinct letters: 2/5, 2/6, 3/5, 3/6.
        assertEquals(((TreeSet<Set<Set<String>>>) allDisjuncts).first(), disjunct4);
        // Removing the current first element exposes the next one for the following assertion.
        allDisjuncts.remove(disjunct4);
        assertEquals(((TreeSet<Set<Set<String>>>) allDisjuncts).first(), disjunct3);
        allDisjuncts.remove(disjunct3);
        assertEquals(((TreeSet<Set<Set<String>>>) allDisjuncts).first(), disjunct1);
        allDisjuncts.remove(disjunct1);
        assertEquals(((TreeSet<Set<Set<String>>>) allDisjuncts).first(), disjunct2);
        allDisjuncts.remove(disjunct2);
    }

    @Test
    public void testSortByNumberOfAssertions() {
        // The same four disjuncts are rebuilt, this time with the flag set to true.
        Set<Set<String>> disjunct1 = new MySetForDisjunct<Set<String>>(true);
        disjunct1.add(this.abc);
        disjunct1.add(this.abd);
        disjunct1.add(this.abe);

        Set<Set<String>> disjunct2 = new MySetForDisjunct<Set<String>>(true);
        disjunct2.add(this.abc);
        disjunct2.add(this.abd);
        disjunct2.add(this.aef);

        Set<Set<String>> disjunct3 = new MySetForDisjunct<Set<String>>(true);
        disjunct3.add(this.abc);
        disjunct3.add(this.def);

        Set<Set<String>> disjunct4 = new MySetForDisjunct<Set<String>>(true);
        disjunct4.add(this.abc);
        disjunct4.add(this.aef);

        Set<Set<Set<String>>> allDisjuncts = new MySet<Set<Set<String>>>();
        allDisjuncts.add(disjunct1);
        allDisjuncts.add(disjunct2);
        allDisjuncts.add(disjunct3);
        allDisjuncts.add(disjunct4);

        // The expected order 4, 1, 3, 2 matches fewest distinct letters first, then fewest
        // members: 5/2, 5/3, 6/2, 6/3. Counting letters with repeats would not fit, since
        // disjunct3 (6) would come before disjunct1 (9).
        assertEquals(disjunct4, ((TreeSet<Set<Set<String>>>) allDisjuncts).first());
        allDisjuncts.remove(disjunct4);
        assertEquals(disjunct1, ((TreeSet<Set<Set<String>>>) allDisjuncts).first());
        allDisjuncts.remove(disjunct1);
        assertEquals(disjunct3, ((TreeSet<Set<Set<String>>>) allDisjuncts).first());
        allDisjuncts.remove(disjunct3);
        assertEquals(disjunct2, ((TreeSet<Set<Set<String>>>) allDisjuncts).first());
        allDisjuncts.remove(disjunct2);
    }
}
