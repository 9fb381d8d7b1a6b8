// Stands in for socialview's Hashtag model (scrambled name): one hashtag suggestion.
package vh;

public class a_2 {
    private final String id;

    public a_2(String id) { this.id = id; }

    @Override
    public String toString() { return id; }
}
