// Stands in for socialview's Hashtag model: one hashtag suggestion.
package com.hendraanggrian.appcompat.widget;

public class Hashtag {
    private final String id;

    public Hashtag(String id) { this.id = id; }

    @Override
    public String toString() { return id; }
}
