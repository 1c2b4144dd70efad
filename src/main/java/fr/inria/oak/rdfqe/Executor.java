package fr.inria.oak.rdfqe;

/**
 * <p>
 * This enumeration includes the supported executors.
 * </p>
 *
 */
public enum Executor {
    /**
     * Each name must match what ExistentExecutorValidator and Parameters.getExecutor accept via
     * valueOf.
     */
    FRAGMENTED_REFORMULATION,
    REFORMULATION,
    SATURATION,
    VIRTUOSO
}
