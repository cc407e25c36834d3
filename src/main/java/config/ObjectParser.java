/*
 * Declares a callback that builds a ConfigObject from a ConfigNode.
 */
package config;

public interface ObjectParser {
    ConfigObject parseObject(ConfigNode node);
}
