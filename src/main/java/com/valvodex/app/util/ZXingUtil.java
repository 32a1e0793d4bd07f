/*
 * Renders a string as a QR code Bitmap by encoding it into a BitMatrix and copying each module to
 * an opaque black or white ARGB pixel.
 */
package com.valvodex.app.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ZXingUtil {
	/**
	 * The requested width and height in pixels; the actual matrix size is read back rather than
	 * assumed.
	 */
	private static final int SIZE = 300;

	/**
	 * 生成文字的二维码图片
	 */
	public static Bitmap Create2DCode(String str) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, SIZE, SIZE);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Row-major buffer: pixel (x, y) sits at y * width + x, the layout that setPixels expects
		// with a stride of width.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
