/*
 * Fits each block's translation into its box by shrinking a wrapped text layout.
 */
package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

import java.util.List;

import models.TextSegment;

/**
 * Overlay for text blocks: each block's translation is wrapped over several lines at the largest
 * size that fits its box.
 */
public class BlockOverlayView extends OverlayView {
    public BlockOverlayView(Context context, Bitmap bitmap, List<TextSegment> segments, Runnable onShown) {
        super(context, bitmap, segments, onShown);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void drawText(Canvas canvas, String text, RectF box) {
        int width = Math.max(1, (int) box.width());
        float size = box.height();
        StaticLayout layout;
        // Sizes start at the box height and drop by 10% a try, e.g. 20, 18, 16.2, until the layout
        // fits or the size reaches 6. The last layout is used even if it is still too tall.
        do {
            textPaint.setTextSize(size);
            layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            size *= 0.9f;
        } while (layout.getHeight() > box.height() && size > 6f);
        canvas.save();
        // The clip keeps a still too tall layout inside the box.
        canvas.clipRect(box);
        canvas.translate(box.left, box.top);
        layout.draw(canvas);
        canvas.restore();
    }
}
