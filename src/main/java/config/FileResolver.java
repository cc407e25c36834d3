/*
 * Declares a callback that turns a file into a ConfigMap, given a resolve context.
 */
package config;

import java.io.File;

public interface FileResolver {
    ConfigMap resolveFile(ResolveContext context, File file);
}
