/*
 * Picks a timestamped file path for a new image or video in an app subfolder of the public
 * Pictures directory, creating that folder when needed, and returns it as a File or a file Uri.
 */
package hu.ralsaza.besttaxi.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaHelper {

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	public static Uri getOutputMediaFileUri(int type) {

		return Uri.fromFile(getOutputMediaFile(type));
	}

	public static File getOutputMediaFile(int type) {

		File mediaFile = null;

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BestTaxi");

		// Null is returned if the folder neither exists nor can be created, or if type matches
		// neither constant.
		if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {

			// Names are unique only to the second, so two requests within the same second get the
			// same name.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

			if (type == MEDIA_TYPE_IMAGE) {

				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
			} else if (type == MEDIA_TYPE_VIDEO) {

				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
			}
		}

		return mediaFile;
	}
}
