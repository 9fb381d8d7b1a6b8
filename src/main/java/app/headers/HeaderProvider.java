/*
 * Contract for supplying header names and values for a given URL.
 */
package app.headers;

import java.util.Map;

public interface HeaderProvider {

    Map<String, String> getHeaders(String url);
}
