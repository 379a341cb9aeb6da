/*
 * Glide transformation that centre-crops a bitmap to the requested size and, when the radius is
 * positive, rounds its corners.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Crops an image to fill its view, with corners rounded by the given radius in pixels. */
public class ImageTransform extends BitmapTransformation {

    private final int radius;

    public ImageTransform() {
        this(0);
    }

    public ImageTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // A radius of zero or below skips rounding and returns the crop itself.
        return radius > 0 ? TransformationUtils.roundedCorners(pool, cropped, radius) : cropped;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The radius is part of the disk key, so radius 12 hashes the class name followed by "12"
        // and is cached apart from radius 0.
        messageDigest.update((ImageTransform.class.getName() + radius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash both depend on the radius, which keeps the memory cache key in step
        // with the disk key.
        return other instanceof ImageTransform && ((ImageTransform) other).radius == radius;
    }

    @Override
    public int hashCode() {
        return ImageTransform.class.hashCode() + radius;
    }
}
