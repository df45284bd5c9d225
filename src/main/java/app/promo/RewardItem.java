/*
 * Holds one reward's display values, an icon, texts, a highlight flag and a key, fixed when it is
 * built.
 */
package app.promo;

import android.graphics.drawable.Drawable;

public class RewardItem {
    public final Drawable icon;
    public final String title;
    public final String lockText;
    public final String description;
    public final boolean highlighted;
    public final String key;

    /**
     * Stores each argument as given, nulls included; every field is final, so an item never
     * changes afterwards.
     */
    public RewardItem(Drawable icon, String title, String lockText, String description, boolean highlighted, String key) {
        this.icon = icon;
        this.title = title;
        this.lockText = lockText;
        this.description = description;
        this.highlighted = highlighted;
        this.key = key;
    }

}
