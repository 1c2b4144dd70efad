/*
 * JCommander validator that accepts a parameter value only when it names a FragmentationAlgorithm
 * constant exactly.
 */
package fr.inria.oak.qf;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

public final class ExistentAlgorithmValidator implements IParameterValidator {

  @Override
  public void validate(String name, String value) throws ParameterException {
    try {
      // Case-sensitive: EXHAUSTIVE passes, while exhaustive throws and is reported with the
      // parameter name.
      FragmentationAlgorithm.valueOf(value);
    } catch (IllegalArgumentException e) {
        throw new ParameterException("Parameter " + name
          + " should be a supported fragmentation algorithm"
          + " (found " + value + ")");
    }
  }
}
