/*
 * Draws the whole source through a shader into a transparent bitmap of the same size, filling only
 * a rounded rectangle; the two constructor values also form the cache key.
 */
package com.allerex.videostatusmedia.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners by radius pixels, inset by margin pixels.
 */
public class RoundedCornersTransform implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedCornersTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A new ARGB_8888 bitmap starts fully transparent, so everything outside the rounded
        // rectangle, including the margin, stays clear.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // For a 200×100 source with margin 4, the rectangle spans (4, 4) to (196, 96).
        new Canvas(result).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                radius, radius, paint);
        if (source != result) source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Both values are in the key, so Picasso caches the results of differently configured
        // transforms separately.
        return "rounded(" + radius + ", " + margin + ")";
    }
}
