package fr.inria.oak.utils;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

import java.io.File;

/**
 * Accepts a flag value only if it names an existing file.
 */
public final class ExistentFileValidator implements IParameterValidator {

	@Override
	public void validate(String name, String value) throws ParameterException {
		// isFile is false both for a directory and for a missing path. A relative path is resolved
		// against the working directory.
		if (!new File(value).isFile()) {
			throw new ParameterException("Parameter " + name + " should be an existing file (found " + value + ")");
		}
	}
}
