/*
 * A mergeable value that can also hand back its content as a plain Object.
 */
package config;

public interface ConfigValue extends ConfigMergeable {
    Object unwrapped();
}
