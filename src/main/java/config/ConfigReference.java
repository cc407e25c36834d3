/*
 * A ConfigValue subtype that adds no members and is distinguished only by type.
 */
package config;

public interface ConfigReference extends ConfigValue {
}
