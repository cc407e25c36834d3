/*
 * Declares resolution state that looks up references by key and tracks the current node.
 */
package config;

public interface ResolveContext {

    ConfigReference getValue(String key);

    ResolveContext withNode(ConfigNode node);

    ConfigNode getNode();
}
