/*
 * Declares the operations a configuration object offers: resolving, merging with fallbacks,
 * re-rooting at a path, and typed lookups by path string. It also converts to a ConfigMap and
 * exposes its entries as key-value pairs.
 */
package config;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigObject extends ConfigMergeable {

    ConfigObject resolve();

    ConfigObject withFallback(ConfigMergeable other);

    ConfigObject withPath(String pathExpression);

    ConfigObject withFallback(ConfigDelayedMerge other);

    Set<Map.Entry<String, ConfigValue>> entrySet();

    boolean hasPath(String path);

    ConfigMap toConfig();

    String getString(String path);

    List<? extends ConfigObject> getObjectList(String path);

    List<String> getStringList(String path);
}
