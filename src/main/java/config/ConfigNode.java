/*
 * An empty interface that any class may implement as a type tag.
 */
package config;

public interface ConfigNode {
}
