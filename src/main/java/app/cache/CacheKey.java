/*
 * Key contract: a URI string, a resource-identifier flag, and value-based equals and hashCode.
 */
package app.cache;

public interface CacheKey {
    public String getUriString();

    public boolean isResourceIdentifier();

    @Override
    public boolean equals(Object o);

    @Override
    public int hashCode();
}
