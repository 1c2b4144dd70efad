/*
 * A TreeSet that can itself be sorted among other sets. compareTo puts a set before any larger one
 * and returns 0 only for equal sets.
 */
package fr.weldalor.lahdak.cqapri.cqa;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class MySet<T> extends TreeSet<T> implements Set<T>, Comparable<MySet<T>>{
	private static final long serialVersionUID = 1L;

	public MySet() {
        super();
    }

    public MySet(Collection<T> col) {
        super(col);
    }

    @SuppressWarnings("unchecked")
	@Override
    public int compareTo(MySet<T> set) {
    	// Two unequal sets of the same size each return 1 when compared with the other.
    	if(set.size()>this.size())
    		return -1;
    	else
    		if(set.equals(this))
    			return 0;
    		else return 1;
    }

}
