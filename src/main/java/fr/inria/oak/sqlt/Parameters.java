package fr.inria.oak.sqlt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Retrieve parameters from the configuration file. If an invalid parameter is requested, the code will throw exception.
 *
 */
public class Parameters{
	
	/** Log4j Logger. */
	private static Logger log = Logger.getLogger(Parameters.class);	
	
	/**
	 * Looked up relative to the process working directory, not the classpath.
	 */
	private static final String OPTIONS_FILE_NAME = "sqlt.properties";
	
	/**
	 * The default options file path, used if a custom path is not indicated by means of a method call.
	 */
	private static final String OPTIONS_FILE_PATH = "./" + OPTIONS_FILE_NAME;
	
	/**
	 * The options file as a properties object.
	 */
	private static Properties properties;
	
	static {
		// Runs once when the class is first touched, so every getter sees the file already loaded;
		// a missing file is only logged and leaves the properties empty.
		load();
	}
	
	/**
	 * Load the options file that contains all the parameters. 
	 */
	private static void load(){
		log.info("Reading configuration file " + OPTIONS_FILE_NAME + "...");
		
		// Replaced rather than cleared, so a second call would drop values added by override.
		properties = new Properties();		
		
		try (FileInputStream input = new FileInputStream(new File(OPTIONS_FILE_PATH))) {
			properties.load(input);
        } 
		catch (FileNotFoundException e) {
			log.error("configuration file cannot be found...");
			e.printStackTrace();
        } 
		catch (IOException e) {
			log.error("I/O error while reading configuration file...");
			e.printStackTrace();
        }
	}
	
	/**
	 * Overrides the property values currently defined with those defined in the provided configuration file.
	 * @param configFile Path to a configuration file.
	 */
	public static void override(String configFile) {
		// Properties.load adds to the existing table: keys in configFile replace earlier values,
		// keys absent from it keep theirs.
		load(configFile);
	}
	
	/**
	 * Load the properties defined in the provided configuration file.
	 * @param configFile Path to a configuration file.
	 */
	private static void load(String configFile){
		log.info("Reading configuration file " + configFile + "...");
		
		// Unlike load(), this reuses the existing properties object, which is what makes the
		// override cumulative.
		try (FileInputStream input = new FileInputStream(new File(configFile))) {
			properties.load(input);
        } 
		catch (FileNotFoundException e) {
			log.error("configuration file cannot be found...");
			e.printStackTrace();
        } 
		catch (IOException e) {
			log.error("I/O error while reading configuration file...");
			e.printStackTrace();
        }
	}

	/**
	 * Retrieve a boolean parameter
	 * @param property The name of the parameter to retrieve.
	 * @return The value of the parameter.
	 * @throws IllegalArgumentException If the parameter is not boolean.
	 */
	public static boolean getBooleanProperty(final String property) throws IllegalArgumentException {
		// String.valueOf turns a missing key into the text "null", which matches neither branch
		// and so throws.
		String value = String.valueOf(properties.getProperty(property)).trim();
		
		if(value.equalsIgnoreCase("true")) {
			return true;
		}
		else if(value.equalsIgnoreCase("false")) {
			 return false;
		}
		else {
			throw new IllegalArgumentException("Not allowed value assigned to parameter " + property);
		}
    }
	
	/**
	 * Retrieve a String parameter
	 * @param property The name of the parameter to retrieve.
	 * @return The trimmed value of the parameter, or "null" if it is not defined.
	 */
	public static String getStringProperty(final String property) {
		// A missing key yields the four-letter string "null", not a Java null, so callers cannot
		// test for absence with == null.
		return String.valueOf(properties.getProperty(property)).trim();
    }
	
	/**
	 * Retrieve a integer parameter
	 * @param property The name of the parameter to retrieve.
	 * @return The value of the parameter
	 * @throws IllegalArgumentException If the parameter is not integer.
	 */
	public static int getIntProperty(final String property) throws IllegalArgumentException {
		 String value = properties.getProperty(property);
		 int intValue = 0;

		 try {
		   // A missing key passes null here; Integer.parseInt(null) throws NumberFormatException,
		   // so absence is reported as IllegalArgumentException. Surrounding spaces are not
		   // trimmed and also fail.
		   intValue = Integer.parseInt(value);
		 }
		 catch(NumberFormatException e) {
		   throw new IllegalArgumentException("Not allowed value assigned to parameter " + property);
		 }

		 return intValue;
    }
	
	/**
	 * Retrieve a double parameter
	 * @param property The name of the parameter to retrieve.
	 * @return The value of the parameter.
	 * @throws IllegalArgumentException If the parameter is not double.
	 */
	public static double getDoubleProperty(final String property) throws IllegalArgumentException {
		String value = properties.getProperty(property);
		double doubleValue = 0;

		try {
			// Double.parseDouble(null) throws NullPointerException, not NumberFormatException, so
			// a missing key is caught as well below.
			doubleValue = Double.parseDouble(value);
		}
		catch(NumberFormatException | NullPointerException e) {
			throw new IllegalArgumentException("Not allowed value assigned to parameter " + property);
		}

		return doubleValue;
	}

	
	/**
	 * Retrieve a char parameter
	 * @param property The name of the parameter to retrieve.
	 * @return The value of the parameter.
	 * @throws IllegalArgumentException If the parameter is not character or consists of more than one character.
	 */
	public static char getCharProperty(final String property) throws IllegalArgumentException {
		String value = properties.getProperty(property);
		// A missing key gives the text "null", rejected below; the value is not trimmed, so "a "
		// is two characters and rejected.
		char[] charArr = String.valueOf(value).toCharArray();
		
		if(charArr.length != 1){
			throw new IllegalArgumentException("Not allowed value assigned to parameter " + property);
		}
		 return charArr[0];

	}
	
	/**
	 * Retrieve a comma-separated parameter as an array.
	 * @param key The name of the parameter to retrieve.
	 * @return The comma-separated values, or null if the parameter is not defined.
	 */
	public static String[] getPropertyAsArray(final String key){
		String result = properties.getProperty(key);
		if(result != null){
			// Splits on a comma and any following whitespace: "a, b,c" gives {"a","b","c"};
			// leading spaces before the first item are kept.
			return result.split(",\\s*");
		}
		return null;
	}
	
	/**
	 * Return a FileReader of a specified File.
	 * 
	 * @param key The name of the parameter holding the file path.
	 * @throws FileNotFoundException 
	 */
	public static FileReader getPropertyAsStream(final String key) throws FileNotFoundException{
		log.debug( new File(".").getAbsolutePath() );
		// Relative paths resolve against the working directory logged just above.
		return new FileReader( properties.getProperty(key) );
	}
	
	/**
	 * Return a FileReader of a specified File if it exists.
	 * 
	 * @param key The name of the parameter holding the file path.
	 * @param defaultStream A default stream to return if the specified file
	 *     does not exist
	 */
	public static FileReader getPropertyAsStream(final String key,
			FileReader defaultStream) {
		try {
			log.debug( new File(".").getAbsolutePath() );
			String filename = properties.getProperty(key);
			// Checks existence first so the common missing-file case returns the default without
			// an exception.
			if( filename != null && new File(filename).exists() ) {
				return new FileReader( properties.getProperty(key) );
			}
			log.warn("File '" + properties.getProperty(key) + "' does not exist." );
		} catch (FileNotFoundException e) {
			log.warn("File '" + properties.getProperty(key) + "' not found." );
		}
		// Reached both when the key is missing and when the file cannot be opened.
		return defaultStream;
	}
}
