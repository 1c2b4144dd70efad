/*
 * Reports a required configuration property that is absent; property port yields the message
 * Missing required property 'port'.
 */
package fr.inria.oak.utils;

public class UndefinedPropertyException extends ConfigurationException {

    private static final long serialVersionUID = 1L;

    public UndefinedPropertyException (final String property) {
        super(new StringBuilder().append("Missing required property ")
                .append("'").append(property).append("'").append(".")
                .toString());
    }
}
