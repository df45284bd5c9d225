/*
 * Draws a thin horizontal line beneath each RecyclerView row. getItemOffsets reserves a gap of
 * dividerHeight pixels under every item, and onDraw fills that gap with the shared paint, so both
 * must use the same height.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Filled paint set once in the constructor and reused for every divider.
     */
    private final Paint paint;
    private int dividerHeight;

    public DividerDecoration(final Context context) {
        this(context, Color.argb(0x33, 0xFC, 0xFC, 0xFC));
    }

    public DividerDecoration(final Context context, final int dividerColor) {
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(dividerColor);
        // One density-independent pixel in device pixels, truncated by the cast; e.g. at density
        // 0.75 this gives 0, which the check below raises to 1 so the line never vanishes.
        this.dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        if (this.dividerHeight < 1) {
            this.dividerHeight = 1;
        }
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.set(0, 0, 0, this.dividerHeight);
    }

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        // Draw a divider below each child
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + this.dividerHeight, this.paint);
        }
    }
}
