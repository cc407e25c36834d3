/*
 * A ConfigValue subtype that adds no members and serves only as a type marker.
 */
package config;

public interface ConfigDelayedMerge extends ConfigValue {
}
