package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Shows a bitmap scaled to fit the view and centred. The overlays extend it so that their boxes
 * land on the same pixels as the image under them.
 */
public class ImageDisplayView extends View {
    protected final Bitmap bitmap;
    protected float scale = 1f;
    protected float offsetX;
    protected float offsetY;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageDisplayView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-size bitmap would divide by zero; scale and offsets then keep their previous
        // values.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // Example: a 2000x1000 bitmap in a 1000x1000 view gives scale 0.5, offsetX 0 and offsetY
        // 250.
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        offsetX = (w - bitmap.getWidth() * scale) / 2f;
        offsetY = (h - bitmap.getHeight() * scale) / 2f;
    }

    /** Maps a rectangle in bitmap pixels to view coordinates. */
    protected RectF toView(float left, float top, float right, float bottom) {
        // Left and top become offset + value × scale; touches are then compared in view
        // coordinates.
        return new RectF(offsetX + left * scale, offsetY + top * scale,
                offsetX + right * scale, offsetY + bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // A null source rectangle draws the whole bitmap.
            canvas.drawBitmap(bitmap, null, toView(0, 0, bitmap.getWidth(), bitmap.getHeight()), bitmapPaint);
        }
    }
}
