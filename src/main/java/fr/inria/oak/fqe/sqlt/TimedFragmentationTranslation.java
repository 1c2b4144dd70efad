/*
 * Holds three figures filled in by a translator run: how many reformulations were produced, and
 * how long reformulation and translation took. Each field starts null, so its getter returns null
 * until it is set. Each setter accepts one assignment only and throws ImmutablePropertyException
 * on any later one.
 */
package fr.inria.oak.fqe.sqlt;

/**
 * Contains various type of benchmarks, used for evaluating {@link FragmentationSqlTranslator} types.
 */
public class TimedFragmentationTranslation {
    /* Can be assigned only once. */
    private Integer numberOfReformulations; 
    private Long reformulationTimeInMilliseconds;
    private Long translationTimeInMilliseconds;
    
    public final Integer getNumberOfReformulations() {
        return numberOfReformulations;
    }

    /**
     * The primitive argument is boxed on assignment, so the field is non-null afterwards even for
     * zero, and any further call fails.
     */
    public final void setNumberOfReformulations(int numberOfReformulations) throws ImmutablePropertyException {
        assertPropertyIsUnassigned(this.numberOfReformulations);
        this.numberOfReformulations = numberOfReformulations;
    }

    public final Long getReformulationTimeInMilliseconds() {
        return reformulationTimeInMilliseconds;
    }

    public final void setReformulationTimeInMilliseconds(long reformulationTimeInMilliseconds) throws ImmutablePropertyException {
        assertPropertyIsUnassigned(this.reformulationTimeInMilliseconds);
        this.reformulationTimeInMilliseconds = reformulationTimeInMilliseconds;
    }

    public final Long getTranslationTimeInMilliseconds() {
        return translationTimeInMilliseconds;
    }

    public final void setTranslationTimeInMilliseconds(long translationTimeInMilliseconds) throws ImmutablePropertyException {
        assertPropertyIsUnassigned(this.translationTimeInMilliseconds);
        this.translationTimeInMilliseconds = translationTimeInMilliseconds;
    }
    
    /**
     * Any non-null value counts as assigned, whatever it is; only null allows a write.
     */
    private void assertPropertyIsUnassigned(Object property) throws ImmutablePropertyException {
        if (property != null) {
            throw new ImmutablePropertyException();
        }
    }
}
