package fr.inria.oak.utils;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

import org.apache.log4j.Logger;

/**
 * Base of the command-line programs: parses the flags with JCommander, prints the usage and ends
 * the program on errors.
 */
public abstract class Runner {

	protected static Logger log = Logger.getLogger(Runner.class);

	/**
	 * The parser of the last parsed command line, kept for {@link #displayUsage()}.
	 */
	private static JCommander commander;

	/**
	 * Parses the command line into the given parameters object. On a wrong command line the error
	 * and the usage are printed and the program ends with status 1.
	 *
	 * @param programName the program name shown in the usage
	 * @param params      the parameters object to fill
	 * @param args        the command-line arguments
	 * @return the given parameters object, filled
	 */
	public static <T extends Parameters> T parseCommendLine(String programName, T params, String[] args) {
		// Kept in a static field for displayUsage, which must only be called after this method.
		commander = JCommander.newBuilder().programName(programName).addObject(params).build();
		try {
			commander.parse(args);
		} catch (ParameterException e) {
			log.error(e.getMessage());
			displayUsage();
			// The program never returns from here after an error, so callers always get a filled
			// object.
			System.exit(1);
		}
		return params;
	}

	/**
	 * Prints the usage of the last parsed command line to the standard output.
	 */
	public static void displayUsage() {
		// commander is null before the first parse.
		commander.usage();
	}

	/**
	 * Ends the program normally.
	 */
	public static void exit() {
		System.exit(0);
	}

	/**
	 * Logs the exception and ends the program with status 1.
	 */
	public static void handleException(Exception e) {
		logException(e);
		System.exit(1);
	}

	/**
	 * Logs the exception with its stack trace.
	 */
	public static void logException(Exception e) {
		log.error(e.getMessage(), e);
	}
}
