package fr.inria.oak.rdfqe;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

/**
 * <p>
 * This class is used by JCommander in order to validate the executor argument.
 * </p>
 *
 */
public final class ExistentExecutorValidator implements IParameterValidator {

    /**
     * Rejects any value that is not exactly an Executor constant name; valueOf is case sensitive,
     * so "reformulation" fails.
     */
    public void validate(String name, String value) throws ParameterException {
        try {
            Executor.valueOf(value);
        } catch (IllegalArgumentException e) {
            throw new ParameterException("Parameter " + name +
                    " should be a supported executor (found " + value + ")");
        }
    }
}
