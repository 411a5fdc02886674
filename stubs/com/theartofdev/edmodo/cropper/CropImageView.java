// Stand-in for Android Image Cropper's com.theartofdev.edmodo.cropper.CropImageView (not served): shows
// an image fitted in the view with a crop rectangle (the whole image at first). Dragging near an edge
// or corner moves it; dragging inside moves the whole rectangle.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    /**
     * The library's Guidelines also has ON_TOUCH and defaults to it; this stub has only OFF and
     * ON.
     */
    public enum Guidelines { OFF, ON }

    private final Bitmap bitmap;
    private final Guidelines guidelines;
    private final RectF crop;            // in image pixels
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scale = 1f, dx, dy;    // image -> view
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    private float lastX, lastY;

    /**
     * The library's constructors take a Context and an optional AttributeSet, with the image set
     * afterwards; here the bitmap is required up front.
     */
    public CropImageView(Context context, Bitmap bitmap, Guidelines guidelines) {
        super(context);
        this.bitmap = bitmap;
        this.guidelines = guidelines;
        crop = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** The part of the image inside the crop rectangle. */
    public Bitmap getCroppedImage() {
        int l = Math.round(crop.left), t = Math.round(crop.top);
        return Bitmap.createBitmap(bitmap, l, t, Math.max(1, Math.round(crop.right) - l),
                Math.max(1, Math.round(crop.bottom) - t));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        dx = (w - bitmap.getWidth() * scale) / 2;
        dy = (h - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF image = new RectF(dx, dy, dx + bitmap.getWidth() * scale, dy + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, image, null);
        RectF r = new RectF(dx + crop.left * scale, dy + crop.top * scale,
                dx + crop.right * scale, dy + crop.bottom * scale);
        // Dim what is cut away, then frame the rectangle.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(image.left, image.top, image.right, r.top, paint);
        canvas.drawRect(image.left, r.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, image.right, r.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        paint.setStrokeWidth(1);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(r.left + r.width() * i / 3, r.top, r.left + r.width() * i / 3, r.bottom, paint);
                canvas.drawLine(r.left, r.top + r.height() * i / 3, r.right, r.top + r.height() * i / 3, paint);
            }
        }
        paint.setStrokeWidth(4);
        canvas.drawRect(r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = (e.getX() - dx) / scale, y = (e.getY() - dy) / scale;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float slop = 24 * getResources().getDisplayMetrics().density / scale;
            boolean inY = y > crop.top - slop && y < crop.bottom + slop;
            boolean inX = x > crop.left - slop && x < crop.right + slop;
            dragLeft = inY && Math.abs(x - crop.left) < slop;
            dragRight = inY && !dragLeft && Math.abs(x - crop.right) < slop;
            dragTop = inX && Math.abs(y - crop.top) < slop;
            dragBottom = inX && !dragTop && Math.abs(y - crop.bottom) < slop;
            if (!dragLeft && !dragRight && !dragTop && !dragBottom && crop.contains(x, y)) dragLeft = dragRight = dragTop = dragBottom = true;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float mx = x - lastX, my = y - lastY;
            if (dragLeft && dragRight) mx = Math.max(-crop.left, Math.min(mx, bitmap.getWidth() - crop.right));
            if (dragTop && dragBottom) my = Math.max(-crop.top, Math.min(my, bitmap.getHeight() - crop.bottom));
            // Only a one-pixel minimum is kept here; the library also enforces a minimum crop
            // window size.
            if (dragLeft) crop.left = Math.max(0, Math.min(crop.left + mx, crop.right - 1));
            if (dragRight) crop.right = Math.min(bitmap.getWidth(), Math.max(crop.right + mx, crop.left + 1));
            if (dragTop) crop.top = Math.max(0, Math.min(crop.top + my, crop.bottom - 1));
            if (dragBottom) crop.bottom = Math.min(bitmap.getHeight(), Math.max(crop.bottom + my, crop.top + 1));
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
