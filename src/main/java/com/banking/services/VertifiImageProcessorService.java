/*
 * Decodes a captured check image and runs it through the ImageProcessing library on a background
 * thread, using the camera configuration's guide rectangles. It then reports the outcome as an
 * Intent to the session's ResultCallback and stops the service. processIntent takes the captured
 * bytes from CameraFragment and reads the side code (1001 front, 1002 with a crop rectangle),
 * storing both in fields the worker thread reads. The worker shares scanConfig.processingErrors as
 * its error list; entries left in it at the end are sent as KEY_PROCESS_VERTIFY_ERROR.
 */
package com.banking.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.IBinder;

import com.banking.activities.fragment.CameraFragment;
import com.banking.callbacks.ResultCallback;
import com.banking.registry.CameraConfig;
import com.banking.registry.ComponentRegistry;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.vertifi.imageproc.ImageProcessing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VertifiImageProcessorService extends Service {
	
	/**
	 * Captured bytes on entry; later reused to hold the encoded output put into the response.
	 */
	byte[] imageData;
	/**
	 * 1001 selects the front path; 1002 also reads a crop rectangle. The value is echoed back in
	 * the response.
	 */
	int checkSide;
	CameraConfig scanConfig;
	ImageProcessing imageProcessor;
	Bitmap resultBitmap;
	/**
	 * Only set for side 1002, and only passed to the library when not on the front path.
	 */
	Rect cropRect;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
	
	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		processIntent(intent);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		processIntent(intent);
		return 0;
	}
	
	
	private void processIntent(final Intent intent) {
		
		imageData = CameraFragment.getCapturedImage();
		scanConfig = (CameraConfig) ComponentRegistry.get(ComponentRegistry.ConfigType.CAMERA);
		// Cleared right after reading so the same capture is not handed out again.
		CameraFragment.clearCapturedImage();
		checkSide = intent.getIntExtra("KEY_CHECK_SIDE", 0);
		imageProcessor = new ImageProcessing(checkSide == 1001);
		if (checkSide == 1002) {
			// KEY_RECT_CHECK must hold at least four ints (left, top, right, bottom); a missing
			// extra gives null and the indexing throws on the calling thread.
			int[] checkBox = intent.getIntArrayExtra("KEY_RECT_CHECK");
			cropRect = new Rect(checkBox[0], checkBox[1], checkBox[2], checkBox[3]);
		}
		AppUtils.vibrateOnError();
		new Thread(new Runnable() {
			public void run() {
				final Intent response = new Intent();
				response.putExtra("KEY_CHECK_SIDE", checkSide);
				// The config's own list, not a copy, so errors from this run stay visible on
				// scanConfig.
				ArrayList<String> errs = scanConfig.processingErrors;
				try {
					AppUtils.vibrateOnError();
					Bitmap bitmap;
					Bitmap tmpBitmap = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inInputShareable = true;
					bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
					CameraFragment.clearCapturedImage();
					// Dropping the encoded bytes before processing lowers peak memory;
					// OutOfMemoryError is caught below.
					imageData = null;
					System.gc();
					
					boolean front = (checkSide == 1001);
					
					// Cleared here so errors from an earlier run are not reported with this one.
					errs.clear();
					
					RectF guideRectF = scanConfig.guideRectF;
					Rect guideBox = scanConfig.guideRect;
					
					final Point guideCorners[] = new Point[4];
					
					// A null result skips all later steps, leaving only whatever errs holds.
					tmpBitmap = com.vertifi.imageproc.ImageProcessing.a(bitmap, guideCorners, errs, front ? null : cropRect, guideRectF, guideBox);
					if (tmpBitmap != null)
						tmpBitmap = com.vertifi.imageproc.ImageProcessing.a(tmpBitmap, guideCorners, errs, front ? null : cropRect);
					if (tmpBitmap != null) {
						// errs is checked before each step so a recorded error stops the chain.
						if (errs.size() == 0)
							imageProcessor.a(tmpBitmap);
						if (errs.size() == 0) {
							resultBitmap = imageProcessor.a(errs);
							// "UpsideDown" is removed so it is not reported as a failure, and the
							// intermediate bitmap is rotated 180 degrees instead.
							if (errs.contains("UpsideDown")) {
								errs.remove("UpsideDown");
								Matrix m = new Matrix();
								m.postRotate(180);
								tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), m, true);
							}
							if (tmpBitmap == null) {
								float scale = 1;
								// A ratio above 1 leaves scale at 1, so the image is never
								// enlarged. For example, 0.5 on a 2400×1600 bitmap gives 1200×800.
								float widthScale = scanConfig.outputWidth * scanConfig.outputScale / bitmap.getWidth();
								if (!(widthScale > 1))
									scale = widthScale;
								Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((float) bitmap.getWidth() * scale), (int) ((float) bitmap.getHeight() * scale), false);
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
								imageData = bos.toByteArray();
								response.putExtra("KEY_IMAGE_DATA", imageData);
								bos.close();
								scaledBitmap.recycle();
							}
							else {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
								byte[] imagedata = baos.toByteArray();
								response.putExtra("KEY_ADDITIONAL_IMAGE_DATA", imagedata);
							}
							// The PNG overwrites any KEY_IMAGE_DATA put above; a null result
							// reports "General".
							if (resultBitmap != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
								imageData = baos.toByteArray();
								baos.close();
								response.putExtra("KEY_IMAGE_DATA", imageData);
							}
							else {
								response.putExtra("KEY_PROCESS_VERTIFY_ERROR", new String[]{"General"});
							}
						}
					}
					if (bitmap != null)
						bitmap.recycle();
					if (tmpBitmap != null)
						tmpBitmap.recycle();
					System.gc();
				}
				catch (OutOfMemoryError ex) {
					AppUtils.vibrateOnError();
					
					// Out of memory is reported as the number 100 under its own key, not as an
					// error list.
					response.putExtra("KEY_IMAGE_PROCESS_ERROR", 100);
				}
				catch (IOException ex) {
					response.putExtra("KEY_PROCESS_VERTIFY_ERROR", new String[]{"General"});
					
					new StringBuilder("Exception").append(ex.getLocalizedMessage());
					AppUtils.vibrateOnError();
				}
				catch (Exception ex) {
					response.putExtra("KEY_PROCESS_VERTIFY_ERROR", new String[]{"General"});
					
					new StringBuilder("Exception").append(ex.getLocalizedMessage());
					AppUtils.vibrateOnError();
				}
				// Leftover entries replace any "General" set earlier, since putExtra overwrites
				// the same key; they can also accompany a successful image.
				if (errs.toArray().length > 0) {
					// Failed to process, send back the errors
					final String[] tmp = new String[errs.size()];
					System.arraycopy(errs.toArray(), 0, tmp, 0, errs.size());
					response.putExtra("KEY_PROCESS_VERTIFY_ERROR", tmp);
				}
				// Without a registered callback the response is dropped.
				final ResultCallback cb = AppSession.getInstance().resultCallback;
				if (cb != null)
					cb.onResult(response);
				AppUtils.vibrateOnError();
				// Reached on every path, including the caught errors.
				stopSelf();
			}
		}).start();
	}
	
}
