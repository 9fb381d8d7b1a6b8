// Stands in for AndroidVideoCache's FileNameGenerator (its scrambled name is not in the code): the cache file name of a URL.
package i3;

public interface FileNameGenerator {
    String generate(String url);
}
