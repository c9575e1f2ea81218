/*
 * Lets the user crop an image, which then becomes the app's background. The source is either a Uri
 * in the ConstainKey.DATA extra or the intent's data Uri. The image is rotated by its MediaStore
 * orientation and shown in a CropImageView that is locked to the default screen aspect ratio. Crop
 * shows a progress dialog, then crops and saves through SettingHelper.setBackgroundBitmap on a
 * worker thread, and finishes with RESULT_OK on the UI thread. Cancel finishes with
 * RESULT_CANCELED. Any exception while loading shows a toast and closes the screen.
 */
package aba.applock;

import aba.app.lock.applock.R;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import hit.util.DebugLog;
import hit.util.SimpleProgressDialog;
import hit.widgets.HITActivity;
import hit.widgets.HITApp;

import java.io.InputStream;

public class CropRectangleActivity extends HITActivity {
	private CropImageView image;
	/**
	 * Both output sizes are filled in onSetUpView from HITApp's default screen dimensions. They
	 * serve as the crop output size and as the fixed aspect ratio.
	 */
	private int size_output_width;
	private int size_output_height;
	private View crop;
	private View cancel;
	private SimpleProgressDialog progressDialog;

	private final View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				doCancel();
				// doCancel sets the result before finish() so that the caller receives
				// RESULT_CANCELED.
				finish();
				break;

			case R.id.crop:
				doCrop();
				break;
			}

		}
	};

	@Override
	public int getLayout() {
		return R.layout.activity_crop;
	}

	@Override
	public void onGetView() {
		enter_anim_in = hit.lib.R.anim.in_from_right;
		enter_anim_out = hit.lib.R.anim.out_to_left;
		exit_anim_in = hit.lib.R.anim.in_from_left;
		exit_anim_out = hit.lib.R.anim.out_to_right;
		// The image view is found through this protected hook. A subclass can override it to bind
		// a different view, as long as `image` still gets set.
		setUpCustomView();
		crop = findView(R.id.crop);
		cancel = findView(R.id.cancel);
		crop.setOnClickListener(onClickListener);
		cancel.setOnClickListener(onClickListener);
	}

	protected void setUpCustomView() {
		image = findView(hit.lib.R.id.image);
	}

	@Override
	public void onSetUpView(Bundle savedInstanceState) {
		Bitmap bitmap;
		Intent intent = getIntent();
		try {
			Matrix matrix = new Matrix();
			int orient;
			// The ConstainKey.DATA extra takes priority, and the intent's data Uri is only used
			// when that extra is absent.
			if (intent.hasExtra(ConstainKey.DATA)) {
				Uri capturedImageUri = intent.getParcelableExtra(
						ConstainKey.DATA);
				DebugLog.i("receiver uri: %s", capturedImageUri);
				orient = getOrientation( capturedImageUri);
				bitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), capturedImageUri);
			} else {
				Uri imageUri = intent.getData();
				InputStream image_stream = getContentResolver()
						.openInputStream(imageUri);
				orient = getOrientation( imageUri);
				bitmap = BitmapFactory.decodeStream(image_stream);
				image_stream.close();
			}
			if (bitmap == null) {
				return;
			}
			DebugLog.i("orient: %d",orient);
			// Rotating about the centre with filtering on swaps the bounds for quarter turns. For
			// example, with orient 90 a 4000x3000 bitmap comes back as 3000x4000, because
			// createBitmap sizes its result to the transformed rectangle.
			if (orient!=0) {
				matrix.postRotate(orient, bitmap.getWidth() / 2,
						bitmap.getHeight() / 2);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
			size_output_width = HITApp.SCREEN_DEFAULT_WIDTH;
			size_output_height = HITApp.SCREEN_DEFAULT_HEIGTH;
			image.setImageBitmap(bitmap);
			image.setSizeOutput(size_output_width, size_output_height);
			image.setAspectRatio(size_output_width, size_output_height);
			DebugLog.i("width: %d, height: %d", size_output_width,
					size_output_height);
			image.setFixedAspectRatio(true);
		} catch (Exception e) {
			DebugLog.e("error when get data " + e);
			Toast.makeText(getApplicationContext(), R.string.mess_error_crop,
					Toast.LENGTH_LONG).show();
			finish();
		}

	}

	/**
	 * Returns 0 when the query yields no cursor, no orientation column, no row, or a null
	 * orientation value.
	 */
	public int getOrientation( Uri selectedImage) {
		int orientation = 0;

		final String[] projection = new String[] { MediaStore.Images.ImageColumns.ORIENTATION };
		final Cursor cursor = getContentResolver().query(selectedImage,
				projection, null, null, null);
		if (cursor != null) {
			final int orientationColumnIndex = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
			// getColumnIndex returns -1 when the provider has no orientation column. In that case,
			// as with an empty cursor, orientation stays 0.
			if (orientationColumnIndex >= 0 && cursor.moveToFirst()) {
				if (cursor.isNull(orientationColumnIndex)) {
					orientation = 0;
				} else {
					orientation = cursor.getInt(orientationColumnIndex);
				}
			}
			// The cursor is closed on every path where it was opened. A null cursor simply leaves
			// the result at 0.
			cursor.close();
		}

		return orientation;
	}

	protected void doCrop() {
		// The dialog is created lazily and reused. The isShowing check stops repeated taps from
		// showing it twice.
		if (progressDialog == null) {
			progressDialog = SimpleProgressDialog.newInstance(this);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				// Cropping and saving run off the UI thread so that large bitmaps do not block the
				// screen while the dialog is up.
				Bitmap resultBitmap = image.getCroppedImage();
				SettingHelper.getInstance().setBackgroundBitmap(getApplicationContext(), resultBitmap);
				// Dismissing the dialog, setting the result and finishing all have to happen on
				// the UI thread, so they are posted back with runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						setResult(RESULT_OK);
						finish();
					}
				});

			}
		}.start();

	}

	private void doCancel() {
		setResult(RESULT_CANCELED);
	}

}
