/*
 * Immutable pairing of an icon drawable with a title for one app list row.
 */
package app.promo;

import android.graphics.drawable.Drawable;

public class AppItem {
    public final Drawable icon;
    public final String title;

    public AppItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

}
