package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import models.TextSegment;

/**
 * Overlay for single text lines: each translation is drawn on one line as high as its box,
 * squeezed horizontally when it is wider than the box.
 */
public class LineOverlayView extends OverlayView {
    public LineOverlayView(Context context, Bitmap bitmap, List<TextSegment> segments, Runnable onShown) {
        super(context, bitmap, segments, onShown);
    }

    @Override
    protected void drawText(Canvas canvas, String text, RectF box) {
        // 80% of the box height leaves room for ascent and descent.
        textPaint.setTextSize(box.height() * 0.8f);
        // The paint is shared between items, so a squeeze left from an earlier item must not
        // affect measureText.
        textPaint.setTextScaleX(1f);
        float width = textPaint.measureText(text);
        if (width > box.width()) {
            // Example: text 300 px wide in a 200 px box gives scale 0.667.
            textPaint.setTextScaleX(box.width() / width);
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so this puts the middle between ascent and descent on the box's
        // centre line.
        float baseline = box.centerY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, box.left, baseline, textPaint);
        // Reset so the shared paint is not left squeezed.
        textPaint.setTextScaleX(1f);
    }
}
