/*
 * Plain holder of a key, label, size and per-string integer counts.
 */
package app.model;

import java.util.Map;

public class ScoreSheet {
    public String key;
    public String label;
    public int size;
    public Map<String, Integer> counts;
}
