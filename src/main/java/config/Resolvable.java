/*
 * Declares a mergeable value that resolves to a ConfigMap at a path.
 */
package config;

public interface Resolvable {
    Resolvable merge(Resolvable other);

    ConfigMap resolve(ResolveContext context, String pathExpression);
}
