/*
 * Makes one Glide request per call: the short form adds no transformation, and the long form
 * applies one when it is given.
 */
package com.bravemex.BBCradionorfolk.ypylibs.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;

/** Loads an image address into a view, showing the placeholder while it loads or when it fails. */
public class GlideImageLoader {

    public static void displayImage(Context context, ImageView imageView, String url, int placeholder) {
        displayImage(context, imageView, url, null, placeholder);
    }

    public static void displayImage(Context context, ImageView imageView, String url,
                                    BitmapTransformation transform, int placeholder) {
        // One drawable serves as both placeholder and error image, so a failed load looks like a
        // pending one.
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder);
        if (transform != null) options = options.transform(transform);
        // Glide.with ties the request to the context's lifecycle.
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
