/*
 * Declares a callback that turns a URL into a ConfigMap, given a resolve context.
 */
package config;

import java.net.URL;

public interface UrlResolver {
    ConfigMap resolveUrl(ResolveContext context, URL url);
}
