/*
 * Declares key-based lookups for four value types, each taking a primitive default and returning a
 * boxed result.
 */
package ads.internal;

public interface ExtrasReader {

    public Boolean getBoolean(String key, boolean defaultValue);

    public String getString(String key, String defaultValue);

    public Long getLong(String key, long defaultValue);

    public Double getDouble(String key, double defaultValue);
}
