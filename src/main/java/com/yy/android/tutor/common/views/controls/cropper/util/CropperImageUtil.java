package com.yy.android.tutor.common.views.controls.cropper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class CropperImageUtil {

	/**
	 * Shows the picture scaled by the density; bytes that decode to no picture leave the view as
	 * it is.
	 */
	public static void setImageBytes(ImageView imageView, byte[] data, float scaledDensity) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return;
		}
		imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap,
				Math.round(bitmap.getWidth() * scaledDensity),
				Math.round(bitmap.getHeight() * scaledDensity), true));
	}
}
