/*
 * Declares one operation, withFallback, which takes and returns a ConfigMergeable.
 */
package config;

public interface ConfigMergeable {
    ConfigMergeable withFallback(ConfigMergeable other);
}
