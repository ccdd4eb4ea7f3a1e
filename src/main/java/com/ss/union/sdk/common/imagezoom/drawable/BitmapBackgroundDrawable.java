/*
 * Draws a bitmap as a centre-crop fill of the drawable's bounds. On each draw it builds a
 * scale-and-translate matrix and then clips the drawing to the bounds. Alpha and colour filter are
 * stored in the shared Paint and ask for a redraw, and the intrinsic size is the bitmap's own
 * pixel size.
 */
package com.ss.union.sdk.common.imagezoom.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A background that fills its bounds with a bitmap, scaled to cover them and centred, so the
 * bitmap keeps its proportions and the overflow is cut off.
 */
public class BitmapBackgroundDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();

    public BitmapBackgroundDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Returning early on an empty bitmap avoids dividing by a zero width or height in the
        // scale below.
        if (bounds.isEmpty() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // The larger ratio is taken so that both sides cover the bounds. For example, with bounds
        // of 200x100 and a bitmap of 100x100 the ratios are 2 and 1, so the scale is 2 and the
        // bitmap becomes 200x200, overflowing the height by 100.
        float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // This centres the scaled bitmap. In the example above the x offset is (200-200)/2 = 0 and
        // the y offset is (100-200)/2 = -50, so 50 px are cut at the top and 50 px at the bottom.
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        canvas.save();
        // Clipping to the bounds cuts off the overflow, and the save/restore pair keeps the clip
        // from affecting later drawing on the canvas.
        canvas.clipRect(bounds);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT is reported because the alpha can be lowered and the bitmap may contain
        // transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
