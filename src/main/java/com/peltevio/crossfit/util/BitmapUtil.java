/*
 * Bitmap helpers: PNG encoding to bytes and back, stamping a watermark onto a bitmap, and loading
 * an image from a content Uri scaled and center-cropped to a requested size. createBitmap first
 * reads only the bounds. It then either decodes fully and upscales an image that fits inside the
 * request, or subsamples a larger one. If either side is still short it upscales again, and it
 * always finishes with a center crop.
 */
package com.peltevio.crossfit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;

import com.peltevio.model.Size;
import com.peltevio.postwallpaper.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	
	
	
	public static byte[] toBytes(Bitmap bm){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] buff = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buff;
		
		
	}
	public static Bitmap toBitmap(byte[] bytes) {
		// An empty array gives null without a decode attempt.
		return (bytes.length==0)?null:BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	
	/**
	 * 直接修改图片
	 */
	public static Bitmap addMark(Bitmap loadedImage,Context context){
		// The canvas draws straight into loadedImage, so it must be mutable; the caller's own
		// bitmap is changed and returned.
		Canvas c = new Canvas(loadedImage);
		int w = loadedImage.getWidth();
		int h = loadedImage.getHeight();
		Bitmap stamp = BitmapFactory.decodeResource(context.getResources(), R.drawable.stamp);
		// The drawing offset uses the Size returned for the stamp's "width*height" string, not the
		// raw bitmap dimensions.
		Size size = Util.getSize(stamp.getWidth()+"*"+stamp.getHeight(),true);
		// Both margins come from the width: a 1080-wide image puts the stamp 54 px in from the
		// right and 54 px up from the bottom.
		c.drawBitmap(stamp, w - w/20 - size.getWidth(), h -  w/20 - size.getHeight(), null);
		stamp.recycle();
		return loadedImage;
	}
	
	public static Bitmap createBitmap(Context context, Uri imageUri, int reqHeight, int reqWidth) {
		Bitmap b = null;
		try {
			InputStream inputStream = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only pass reads the size without allocating pixels; the stream is used up,
			// so each later decode opens a new one. Each stream is closed after its decode.
			options.inJustDecodeBounds = true;
			inputStream = context.getContentResolver().openInputStream(imageUri);
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();

			int originalHeight = options.outHeight;
			int originalWidth = options.outWidth;
			// Image fits inside the request, for example 300x300 for a request 800 wide and 600
			// tall. The larger ratio, 800/300 = 2.67, wins, giving 800x800 so that both sides
			// cover the request.
			if (originalHeight <= reqHeight && originalWidth <= reqWidth) {
				inputStream = context.getContentResolver().openInputStream(
						imageUri);
				Bitmap temp = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				float scaleRatio = 1.f;
				if (((float) reqHeight) / originalHeight > ((float) reqWidth)
						/ originalWidth)
					scaleRatio = ((float) reqHeight) / originalHeight;
				else
					scaleRatio = ((float) reqWidth) / originalWidth;
				if (temp == null)
					return null;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleRatio, scaleRatio);
				b = Bitmap.createBitmap(temp, 0, 0, originalWidth,
						originalHeight, matrix, true);
			} else {
				// Integer division happens before the floor, and the ratio uses the shorter side.
				// For example, 3000x2000 with reqHeight 800 gives 2000/800 = 2, which decodes at
				// about 1500x1000. A result of 0 is treated as 1 by BitmapFactory.
				int ratio;
				if (originalWidth > originalHeight) {
					ratio = (int) Math.floor(originalHeight / reqHeight);
				} else {
					ratio = (int) Math.floor(originalWidth / reqWidth);
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = ratio;
				inputStream = context.getContentResolver().openInputStream(imageUri);
				b = BitmapFactory.decodeStream(inputStream, null, options);
				inputStream.close();
			}
			if (b == null)
				return null;
			// Subsampling can leave a side below the request. Scaling by the larger of the two
			// ratios brings both sides up to it.
			if (b.getWidth() < reqWidth
					|| b.getHeight() < reqHeight) {

				float scaleRatio = 1.f;
				if (((float) reqWidth)/b.getWidth() >((float) reqHeight)/ b.getHeight())
					scaleRatio = ((float) reqWidth) / b.getWidth();
				else
					scaleRatio = ((float) reqHeight) / b.getHeight();


				Matrix matrix = new Matrix();
				matrix.postScale(scaleRatio, scaleRatio);

				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						matrix, true);		
			}
			
			// Center crop: each offset is half the excess, clamped at 0, and each size is capped
			// at the bitmap's size. For example, 1500x1000 cropped to 800x600 starts at x=350,
			// y=200.
			int x = (b.getWidth()-reqWidth)/2;
			if(x<0)
				x=0;
			int y = (b.getHeight()-reqHeight)/2;
			if(y<0)
				y=0;
			b = Bitmap.createBitmap(b, x, y, x+reqWidth>b.getWidth()?b.getWidth():reqWidth, y+reqHeight>b.getHeight()?b.getHeight():reqHeight);
		} catch (IOException e) {
			b = null;
			e.printStackTrace();
		}
		return b;

	}
}
