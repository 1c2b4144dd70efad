package fr.inria.oak.utils;

import com.beust.jcommander.Parameter;

/**
 * Command-line flags shared by every program: the properties file and the help flag.
 */
public class Parameters {

	/**
	 * help = true lets -h parse without the required -pf, so callers check isHelp before reading
	 * the file name.
	 */
	@Parameter(names = { "-h", "-help" }, help = true, description = "Display this usage")
	private boolean help;

	@Parameter(names = { "-pf", "-properties_file" }, required = true, description = "Properties file name")
	private String propertiesFileName;

	public final boolean isHelp() {
		return help;
	}

	public final String getPropertiesFileName() {
		return propertiesFileName;
	}
}
