/*
 * Base for the personal-center fragments: it holds the task-entry view they share, sizes a header
 * view to the screen, and decodes an image Uri into a Bitmap.
 */
package com.example.ezh.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ezh.MyFragment;
import com.example.ezh.Utils.ScreenResolutionUtil;

public class NO3FragmentTemplate extends MyFragment {

	/**
	 * Each subclass assigns this in its initView to its task-list entry.
	 */
	protected TextView personal_penter_task;

	/**
	 * Changes only the view's existing layout params, to full screen width with height at a 3.75:2
	 * ratio; a 1080-pixel-wide screen gives 1080x576.
	 */
	public void zoomBackground(View view) {
		float w = (float) 3.75;
		float h = (float) 2;
		float[] wh = zoomSize(w, h);
		ViewGroup.LayoutParams params = view.getLayoutParams();

		params.width = (int) wh[0];
		params.height = (int) wh[1];
	}

	// Full screen width, height kept at the w:h aspect ratio
	private float[] zoomSize(float w, float h) {
		int baseLengthOfwidth = ScreenResolutionUtil.get(getActivity()).widthPixels;
		int baseLengthOfheight = ScreenResolutionUtil.get(getActivity()).heightPixels;
		// The ratio 3.75/2 is 1.875, so the height is the width divided by 1.875.
		float scale = w / h;
		float width = (float)baseLengthOfwidth;
		float height = width/scale;
		return new float[] { width, height };
	}

	/**
	 * Returns null when the Uri cannot be opened, and also when the stream does not decode to an
	 * image.
	 */
	public Bitmap decodeUriAsBitmap(Uri imageUri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getActivity()
					.getContentResolver().openInputStream(imageUri));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

}
