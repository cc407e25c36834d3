/*
 * Declares a callback that turns a name into a ConfigMap, given a resolve context.
 */
package config;

public interface StringResolver {
    ConfigMap resolveString(ResolveContext context, String name);
}
