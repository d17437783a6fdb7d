// Stand-in for FDBitmapUtil (com.kwapp.net.fastdevelop), which no registry serves: wraps a bitmap in a drawable.
package com.kwapp.net.fastdevelop.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class FDBitmapUtil {

    public static Drawable bitmap2drawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }
}
