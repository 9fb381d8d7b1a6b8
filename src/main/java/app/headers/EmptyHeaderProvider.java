package app.headers;

import java.util.HashMap;
import java.util.Map;

/** A HeaderProvider that returns no headers. */
public class EmptyHeaderProvider implements HeaderProvider {

    @Override
    public Map<String, String> getHeaders(String url) {
        // A new mutable map on every call, so callers may add entries.
        return new HashMap<>();
    }
}
