/*
 * Crops an image file named in the intent extras. onCreate decodes the bitmap, reads the output
 * Uri, format and size, and places a centred crop frame. CropImageView lets the user move the
 * frame. onSaveClicked cuts the bitmap to the frame, scales it if a size was given, compresses it
 * into the output Uri and finishes with RESULT_OK or RESULT_CANCELED.
 */
package com.brinovo.smartgate.cropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.utils.ImageUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 裁剪图片：image-path为原图，按aspectX:aspectY选取区域，缩放到outputX×outputY后保存到EXTRA_OUTPUT
 */
public class CropImage extends Activity implements View.OnClickListener {

	private Bitmap mBitmap;
	private CropImageView mImageView;
	private Uri mSaveUri;
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
	private int mOutputX, mOutputY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cropimage);
		mImageView = (CropImageView) findViewById(R.id.image);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.discard).setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
		if (extras.getString("outputFormat") != null) {
			// The extra must name a Bitmap.CompressFormat constant, or valueOf throws. JPEG is
			// used when the extra is absent.
			mOutputFormat = Bitmap.CompressFormat.valueOf(extras.getString("outputFormat"));
		}
		// Absent size extras read as 0, which turns off scaling on save.
		mOutputX = extras.getInt("outputX");
		mOutputY = extras.getInt("outputY");
		mBitmap = ImageUtils.getBitmap(extras.getString("image-path"));
		// Without a decodable image and a destination there is nothing to crop, so the activity
		// shows a message and closes.
		if (mBitmap == null || mSaveUri == null) {
			Toast.makeText(this, R.string.crop_image_faild, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mImageView.setImageBitmap(mBitmap);
		mImageView.setCropRect(initialCropRect(extras.getInt("aspectX"), extras.getInt("aspectY")));
	}

	// 居中的最大裁剪框，有宽高比时按比例
	private Rect initialCropRect(int aspectX, int aspectY) {
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			// Cross-multiplying compares the image's ratio with the requested one without
			// division. For example, an 800×600 image with aspect 1:1 gives 800 > 600, so the
			// width becomes 600 and the frame is (100, 0, 700, 600).
			if (width * aspectY > height * aspectX) {
				width = height * aspectX / aspectY;
			} else {
				height = width * aspectY / aspectX;
			}
		}
		// Without a positive aspect pair, the frame covers the whole image.
		int left = (mBitmap.getWidth() - width) / 2;
		int top = (mBitmap.getHeight() - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			onSaveClicked();
			break;
		case R.id.discard:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	private void onSaveClicked() {
		Rect r = mImageView.getCropRect();
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		if (mOutputX > 0 && mOutputY > 0) {
			// The result is scaled to exactly outputX×outputY, whatever the frame's own ratio.
			cropped = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
		}
		try {
			OutputStream out = getContentResolver().openOutputStream(mSaveUri);
			try {
				// Quality 90 affects JPEG output; PNG is lossless and ignores it.
				cropped.compress(mOutputFormat, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.crop_image_faild, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		}
		// The activity ends after every save attempt, whether it succeeded or not.
		finish();
	}
}
