/*
 * Decodes an image file at reduced resolution in two passes: the first reads only the bounds, the
 * second decodes with a power-of-two sample size that keeps both sides at or under 1000 pixels.
 */
package com.lorletor.user.msgcenter.im.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

public class BitmapDecoder {

	public static LinkedList<ImageItem> imageItems = new LinkedList<>();

	public static int sampleScale = 0;

	public static Bitmap decodeScaled(String path) throws IOException {
		BufferedInputStream reader = new BufferedInputStream(new FileInputStream(new File(path)));

		BitmapFactory.Options baseOptions = new BitmapFactory.Options();
		baseOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(reader, null, baseOptions);
		reader.close();
		int inSampleSize = 0;
		// Finds the smallest shift that brings both sides to 1000 or less; for 4000x3000, shift 2
		// gives 1000x750, so inSampleSize becomes 4.
		while (baseOptions.outWidth >> inSampleSize > 1000 || baseOptions.outHeight >> inSampleSize > 1000) {
			inSampleSize++;
		}

		reader = new BufferedInputStream(new FileInputStream(new File(path)));
		baseOptions.inSampleSize = (int) Math.pow(2, inSampleSize);
		baseOptions.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeStream(reader, null, baseOptions);
		} finally {
			reader.close();
		}
	}
}
