/*
 * Declares a configuration value that is also a string-keyed map of configuration values.
 */
package config;

import java.util.Map;

public interface ConfigMap extends ConfigValue, Map<String, ConfigValue> {
    ConfigMap withFallback(ConfigMergeable fallback);

    @Override
    Map<String, Object> unwrapped();

    ConfigObject toConfig();
}
