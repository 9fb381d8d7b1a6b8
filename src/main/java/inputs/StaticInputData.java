/*
 * A read-only holder whose JSON arrays are kept by reference, so any later change to them by the
 * caller shows through the getters.
 */
package inputs;

import org.json.JSONArray;

/**
 * One python.json "static_inputs" entry: a fixed template file with the ffmpeg arguments placed
 * before and after its path.
 */
public class StaticInputData {
    private final String name;
    private final String path;
    /**
     * The arguments that go before the path, in the order the array holds them.
     */
    private final JSONArray prefix;
    private final JSONArray postfix;

    public StaticInputData(String name, String path, JSONArray prefix, JSONArray postfix) {
        this.name = name;
        this.path = path;
        this.prefix = prefix;
        this.postfix = postfix;
    }

    public String getPath() {
        return path;
    }

    public JSONArray getPrefix() {
        return prefix;
    }

    public JSONArray getPostfix() {
        return postfix;
    }
}
