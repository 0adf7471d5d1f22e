package com.ralravik.eclass.includes.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image helpers of the photo screens (leave applications, group messages, digital channels):
 * Base64 text to and from bitmaps, decoding a photo file scaled down to a size, turning a camera
 * photo upright by its EXIF orientation, the app's image folder, new camera files and downloads.
 */
public class ImageHandler {

	/** The app's image folder (created with a .nomedia file when missing), beside its audio folder. */
	public File createEClassImageDir() {
		String imageDirPath = Environment.getExternalStorageDirectory().getPath() + "/eClassTeacherApp/eClassTeacherImage/";
		File eClassImageDir = new File(imageDirPath);
		if (!eClassImageDir.exists())
			eClassImageDir.mkdirs();
		File noMediaFile = new File(imageDirPath + ".nomedia");
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return eClassImageDir;
	}

	/** A new, empty JPEG file for the camera, named by the time, in the activity's pictures folder. */
	public File createImageFile(Activity activity) throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
	}

	/** The bitmap as Base64 JPEG text (quality 80 when compress, else 100), with no line breaks. */
	public String BitmapToString(Bitmap bitmap, boolean compress) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 80 : 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** The bitmap encoded in Base64 text; null when the text is no image. */
	public Bitmap StringToBitmap(String encoded) {
		try {
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The photo at path, scaled down by a power of two while both sides stay at least reqWidth and
	 * reqHeight; with original the full size is kept.
	 */
	public Bitmap decodeBitmap(String path, int reqWidth, int reqHeight, boolean original) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (!original) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/** The bitmap turned upright by the EXIF orientation of the photo file at path. */
	public static Bitmap rotateImageIfNeeded(String path, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return null;
		}
		int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int degrees;
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Saves the file at url to filePath. */
	public void downloadFromUrl(String url, String filePath, Context context) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			connection.disconnect();
		}
	}
}
