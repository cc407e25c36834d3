/*
 * Declares a source location that reports a line number and a description.
 */
package config;

public interface ConfigOrigin {

    ConfigOrigin withLineNumber(int lineNumber);

    int getLineNumber();

    String description() ;
}
