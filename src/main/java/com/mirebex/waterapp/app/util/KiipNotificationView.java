/*
 * Layout that shows an icon, a title and a message. Its child views are looked up by id once
 * inflation finishes, and each setter forwards its value to one of those views.
 */
package com.mirebex.waterapp.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirebex.waterapp.app.R;

public class KiipNotificationView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;

    public KiipNotificationView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children exist only after inflation, so the fields stay null until this runs, and calling a
     * setter earlier throws a NullPointerException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.iconView = (ImageView) this.findViewById(R.id.icon);
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.messageView = (TextView) this.findViewById(R.id.message);
    }

    public void setIcon(final Bitmap bitmap) {
        this.iconView.setImageBitmap(bitmap);
    }

    public void setMessage(final CharSequence message) {
        this.messageView.setText(message);
    }

    public void setTitle(final CharSequence title) {
        this.titleView.setText(title);
    }

}
