/*
 * A TreeSet of sets that can be ordered among its peers. The order is either by the number of
 * distinct elements across all member sets and then by member count, or the reverse, as chosen by
 * the flag given at construction.
 */
package fr.weldalor.lahdak.cqapri.cqa;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class MySetForDisjunct<T extends Set<?>> extends TreeSet<T> implements Set<T>, Comparable<MySetForDisjunct<T>>{
	private static final long serialVersionUID = 1L;
	private boolean sortByNbAssertions;


    public MySetForDisjunct(boolean sortByAssertions) {
        super();
        sortByNbAssertions=sortByAssertions;
    }

    public MySetForDisjunct(Collection<T> col, boolean sortByAssertions) {
        super(col);
        sortByNbAssertions=sortByAssertions;
    }
    
    /**
     * This counts distinct elements across all member sets, so {{1,2},{2,3}} gives 3 while size()
     * gives 2. It is recomputed on every call, including each comparison.
     */
    public int nbElements(){
    	Set<Object> assertions=new HashSet<Object>();
    	for(T set:this){
    		assertions.addAll(set);
    	}
    	return assertions.size();
    }

	@Override
    public int compareTo(MySetForDisjunct<T> set) {
    	// Only this instance's flag picks the ordering; the argument's flag is ignored.
    	if(sortByNbAssertions){
    		if(set.nbElements()>this.nbElements())
    			return -1;
    		else
    			if(set.equals(this))
    				return 0;
    			else
    				if((set.nbElements()==this.nbElements())&&(set.size()>this.size()))
    					return -1;
    				else
    					return 1;
    	}
    	else{
        	if(set.size()>this.size())
        		return -1;
        	else
        		if(set.equals(this))
        			return 0;
        		else
        			if((set.size()==this.size())&&(set.nbElements()>this.nbElements()))
        				return -1;
        			else
        				return 1;
    	}
    }


}
