package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import listeners.OnViewTouchedListener;
import models.TextItem;
import models.TextSegment;

/**
 * Common part of the photo overlays: each recognised piece is covered by a box in the item's
 * colour and its translation is drawn in it (the subclass decides how). A tap on a piece asks for
 * its detail, a tap elsewhere reports a plain touch, a long press selects the piece. The given
 * callback runs once the overlay is on screen (the host then shows its result controls).
 */
public abstract class OverlayView extends ImageDisplayView {
    /**
     * Kept in segment order, which is also the drawing order; later items cover earlier ones.
     */
    protected final List<TextItem> items = new ArrayList<>();
    protected final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable onShown;
    private final GestureDetector detector;
    private OnViewTouchedListener listener;

    protected OverlayView(Context context, Bitmap bitmap, List<TextSegment> segments, Runnable onShown) {
        super(context, bitmap);
        this.onShown = onShown;
        for (TextSegment segment : segments) {
            TextItem item = new TextItem(segment);
            // The colour is sampled once, at construction.
            item.color = sampleColor(segment);
            items.add(item);
        }
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Without true from onDown the detector gets no tap or long press for the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A null item means a tap outside every piece; onTap reports that as a plain
                // touch.
                onTap(itemAt(e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                TextItem item = itemAt(e.getX(), e.getY());
                // A long press outside every piece does nothing.
                if (item != null && listener != null) {
                    listener.onItemSelected(item);
                }
            }
        });
    }

    public void setOnViewTouchedListener(OnViewTouchedListener listener) {
        this.listener = listener;
    }

    private void onTap(TextItem item) {
        if (item != null) {
            if (listener != null) {
                TextSegment segment = item.getSegment();
                // true marks a tap on a piece.
                listener.onViewTouched(segment.getSourceText(), segment.getTranslatedText(),
                        segment.getTransliteration(), true);
            }
            return;
        }
        if (listener != null) {
            // A tap outside sends empty strings and false.
            listener.onViewTouched("", "", "", false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onShown != null) {
            // Posted, so onShown runs on a later pass of the main loop rather than during
            // attachment.
            post(onShown);
        }
    }

    private RectF box(TextItem item) {
        TextSegment s = item.getSegment();
        // Segment coordinates are in bitmap pixels; the box is mapped anew on each call, so it
        // follows changes of scale.
        return toView(s.getLeft(), s.getTop(), s.getRight(), s.getBottom());
    }

    private TextItem itemAt(float x, float y) {
        // The last drawn item is on top, so it is tested first.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (box(items.get(i)).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    /** Average colour of the image at the four corners of the piece: the background around the text. */
    private int sampleColor(TextSegment s) {
        // Without a bitmap every box is white.
        if (bitmap == null) {
            return Color.WHITE;
        }
        int[][] points = {{s.getLeft(), s.getTop()}, {s.getRight(), s.getTop()},
                {s.getLeft(), s.getBottom()}, {s.getRight(), s.getBottom()}};
        int r = 0, g = 0, b = 0;
        for (int[] p : points) {
            // Clamped because right or bottom may equal the bitmap size, and getPixel throws
            // outside the bitmap.
            int x = Math.max(0, Math.min(bitmap.getWidth() - 1, p[0]));
            int y = Math.max(0, Math.min(bitmap.getHeight() - 1, p[1]));
            int c = bitmap.getPixel(x, y);
            r += Color.red(c);
            g += Color.green(c);
            b += Color.blue(c);
        }
        // Integer average of the four samples: reds of 200, 210, 220 and 230 give 215.
        return Color.rgb(r / 4, g / 4, b / 4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super gets only the events the detector leaves unconsumed.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (TextItem item : items) {
            RectF box = box(item);
            // Alpha is forced opaque, so the box fully covers the text under it.
            boxPaint.setColor(item.color | 0xFF000000);
            canvas.drawRect(box, boxPaint);
            // Weighted brightness from 0 to 255, with alpha ignored. Above 140 the text is black:
            // mid-grey 128 gets white text.
            int luminance = (299 * Color.red(item.color) + 587 * Color.green(item.color) + 114 * Color.blue(item.color)) / 1000;
            textPaint.setColor(luminance > 140 ? Color.BLACK : Color.WHITE);
            // An item with no text, or with an empty box, shows only its box.
            if (item.getText() != null && box.width() > 0 && box.height() > 0) {
                drawText(canvas, item.getText(), box);
            }
        }
    }

    /** Draws the translated text inside the box with textPaint (colour already set). */
    protected abstract void drawText(Canvas canvas, String text, RectF box);
}
