/*
 * Glide transformation that crops each bitmap to a circle; all of its instances count as one for
 * caching.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Crops an image to a circle. */
public class CircleTransform extends BitmapTransformation {

    /**
     * The class name's bytes feed the disk cache key, so circle results never share cache entries
     * with other transformations.
     */
    private static final byte[] ID = CircleTransform.class.getName().getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }

    /**
     * Every instance equals every other, in step with the constant key and hash, so Glide treats
     * any two as the same transformation.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof CircleTransform;
    }

    @Override
    public int hashCode() {
        return CircleTransform.class.hashCode();
    }
}
