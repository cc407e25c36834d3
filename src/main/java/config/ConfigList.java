/*
 * Declares a configuration value that is also a list of configuration values.
 */
package config;

import java.util.List;

public interface ConfigList extends List<ConfigValue>, ConfigValue {
}
