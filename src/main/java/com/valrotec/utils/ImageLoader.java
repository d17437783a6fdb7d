/*
 * Decodes bitmaps either from a file, shrunk by a power-of-two sample size, or from a byte array.
 */
package com.valrotec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageLoader {

	/**
	 * 按 width x height 缩小采样读取图片文件
	 */
	public static Bitmap loadBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image bounds and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the halved image still covers the target in both dimensions. A
		// 4000x3000 image for 1000x700 gives sample 4, which decodes to 1000x750.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 从数据库中的图片字节（name 为其名称）读取图片
	 */
	public static Bitmap loadBitmap(String name, byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
