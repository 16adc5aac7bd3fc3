/*
 * Gets a photo for the host activity from the camera or an album picker, optionally crops it, and
 * hands the file URI to the activity through CallBack.onPhotoPick. The newInstance arguments pick
 * the path: which 0 starts the camera, and which 1 shows PickAlbumsDialogFragment, whose items
 * start an external crop-capable picker or the plain album picker. All results come back to
 * onActivityResult. There, picked or captured images are resized to outputX by outputY and saved
 * into one shared temp file. That file is then passed on directly or first sent through the
 * internal CropImage activity.
 */
package com.brinovo.smartgate.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.cropimage.CropImage;
import com.brinovo.smartgate.utils.FileUtils;
import com.brinovo.smartgate.utils.ImageUtils;

import java.io.File;
import java.io.IOException;

public class PickPhotoFragment extends Fragment {

	/**
	 * Request codes tell onActivityResult which step produced a result; each start method below
	 * uses exactly one of them.
	 */
	private static final int REQUEST_CROP_FROM_APP = 0;

	private static final int REQUEST_ALBUM_PICTURE = 1;

	private static final int REQUEST_CAMERA_PCITURE = 2;

	private static final int REQUEST_CROP_FROM_INTERNAL = 3; // 裁剪照片

	private static final String PREF_KEY_CROP_WAY = "crop_way";

	/**
	 * The same tag is used to show the album dialog and to check whether it is already present.
	 */
	private static final String DIALOG_TAG = PickPhotoFragment.class
			.getSimpleName();

	private int outputX;
	private int outputY;
	private int which;
	private boolean isCrop;
	private CallBack callBack;

	public static PickPhotoFragment newInstance(int outputX, int outputY,
			boolean isCrop, int isCamera) {
		PickPhotoFragment f = new PickPhotoFragment();
		Bundle args = new Bundle();
		args.putInt("outputX", outputX);
		args.putInt("outputY", outputY);
		args.putBoolean("isCrop", isCrop);
		args.putInt("which", isCamera);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement CallBack, otherwise this cast throws
		// ClassCastException.
		callBack = (CallBack) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		outputX = args.getInt("outputX");
		outputY = args.getInt("outputY");
		which = args.getInt("which");
		isCrop = args.getBoolean("isCrop");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		switch (which) {
		case 0:
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full picture into the temp file, and the camera result
				// case later reads it back from that same URI.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						getTempUri(getActivity()));
				startActivityForResult(intent, REQUEST_CAMERA_PCITURE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), R.string.camera_not_found, Toast.LENGTH_SHORT).show();
			}
			break;

		case 1: // pick_from_file
			FragmentManager fm = getFragmentManager();
			Fragment tag = fm.findFragmentByTag(DIALOG_TAG);

			// This check keeps a second dialog from being added when this method runs again while
			// the fragment manager still holds the earlier one, for example after recreation.
			if (tag == null) { // dialogFragment not show
				PickAlbumsDialogFragment f = new PickAlbumsDialogFragment();
				// Making this fragment the target lets the dialog read outputX and outputY from
				// its arguments and start activities whose results return here.
				f.setTargetFragment(this, REQUEST_CROP_FROM_APP);
				f.show(fm, DIALOG_TAG);
			}
			break;
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so only other codes produce a failure
		// toast and a cancel stays silent. The switch below still runs, but each of its cases acts
		// only on RESULT_OK.
		if(resultCode!=-1&&resultCode!=0){
			switch (requestCode) {
			case REQUEST_CROP_FROM_APP:
				Toast.makeText(getActivity(), R.string.album_picture_faild, Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_ALBUM_PICTURE:
				Toast.makeText(getActivity(), R.string.album_picture_faild, Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_CAMERA_PCITURE:
				Toast.makeText(getActivity(), R.string.camera_pciture_faild, Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_CROP_FROM_INTERNAL:
				Toast.makeText(getActivity(), R.string.crop_image_faild, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		switch (requestCode) {
		case REQUEST_CROP_FROM_APP:
			if (resultCode == Activity.RESULT_OK) {
				// The external picker was given the temp URI as its output, so the cropped picture
				// is already in the temp file.
				callBack.onPhotoPick(getTempUri(getActivity()));
			}
			break;
		case REQUEST_ALBUM_PICTURE:
			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					// Scales the image at the URI the picker returned; a null bitmap ends handling
					// with no callback and no toast.
					Bitmap bmp = ImageUtils.resizeBitmap(getActivity(),
							data.getData(), outputX, outputY);
					if (bmp == null) {
						return;
					}
					File tempFile = getTempFile(getActivity());
					// The resized image is written to the temp file and its bitmap recycled before
					// cropping; the crop then uses that file as both input and output.
					ImageUtils.saveBitmap(getActivity(), tempFile, bmp);
					bmp.recycle();
					if (isCrop) {
						startInternalCrop(this, outputX, outputY, Uri
								.fromFile(tempFile));
					} else {
						callBack.onPhotoPick(Uri.fromFile(tempFile));
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.album_picture_faild, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case REQUEST_CAMERA_PCITURE:
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The camera already wrote into the temp file, so the resized image is read
					// from that file and saved back over it.
					Bitmap bmp = ImageUtils.resizeBitmap(getActivity(),
							getTempUri(getActivity()), outputX, outputY);
					if (bmp == null) {
						return;
					}
					File tempFile = getTempFile(getActivity());
					ImageUtils.saveBitmap(getActivity(), tempFile, bmp);
					bmp.recycle();
					if (isCrop) {
						startInternalCrop(this, outputX, outputY, Uri
								.fromFile(tempFile));
					} else {
						callBack.onPhotoPick(Uri.fromFile(tempFile));
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.camera_pciture_faild, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case REQUEST_CROP_FROM_INTERNAL:
			if (resultCode == Activity.RESULT_OK) {
				callBack.onPhotoPick(getTempUri(getActivity()));
			}
			break;
		}
	}
	
	public interface CallBack {
		void onPhotoPick(Uri uri);
	}
	
	/**
	 * Builds the crop extras used by both croppers: square 1:1 aspect, output scaled to outputX by
	 * outputY, and face detection off. Because return-data is false, the image is not returned in
	 * the intent but written to uri as JPEG. The caller adds the action or target class.
	 */
	private static Intent getCropIntent(int outputX, int outputY, Uri uri) {
		int aspectX = 1;
		int aspectY = 1;
		boolean return_data = false;
		boolean faceDetection = false;

		Intent intent = new Intent();
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", return_data);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", !faceDetection);
		intent.putExtra("image-path", uri.getPath());
		return intent;
	}
	
	private static void startAlbums(Fragment fragment) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			fragment.startActivityForResult(intent, REQUEST_ALBUM_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(fragment.getActivity(), R.string.ablum_not_found, Toast.LENGTH_SHORT).show();
		}
	}
	
	private static void startInternalCrop(Fragment fragment, int outputX,
			int outputY, Uri uri) {
		Intent intent = getCropIntent(outputX, outputY, uri);
		// Targeting CropImage explicitly keeps cropping inside the app, with uri serving as both
		// the input path and the output.
		intent.setClass(fragment.getActivity(), CropImage.class);
		fragment.startActivityForResult(intent, REQUEST_CROP_FROM_INTERNAL);
	}
	
	private static void startAppCrop(Fragment fragment, int outputX, int outputY) {
		try {
			Intent intent = getCropIntent(outputX, outputY,
					getTempUri(fragment.getActivity()));
			// ACTION_GET_CONTENT with the crop extras asks a picker app to crop the chosen image
			// into the temp URI, and its result arrives as REQUEST_CROP_FROM_APP.
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			fragment.startActivityForResult(intent, REQUEST_CROP_FROM_APP);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(fragment.getActivity(), R.string.ablum_not_found, Toast.LENGTH_SHORT).show();
		}
	}
	
	private static Uri getTempUri(Context context) {
		return Uri.fromFile(getTempFile(context));
	}
	
	private static File getTempFile(Context context) {
		// Every call returns the same file name, so each new image overwrites the previous one.
		// getExternalCacheDir returns null when external storage is unavailable.
		File dir = context.getExternalCacheDir();
		FileUtils.createNoMediaFile(dir); // 屏蔽媒体库
		return new File(dir, "temp_image.jpg");
	}
	
	public static class PickAlbumsDialogFragment extends DialogFragment
			implements AdapterView.OnItemClickListener {

		private int outputX;
		private int outputY;

		private CheckBox cb;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The sizes come from the target fragment's arguments, so a target must be set before
			// this dialog is created.
			Bundle args = getTargetFragment().getArguments();
			outputX = args.getInt("outputX");
			outputY = args.getInt("outputY");
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			View pickAlbums = LayoutInflater.from(getActivity()).inflate(
					R.layout.pick_albums, null, false);
			final ListView lv = (ListView) pickAlbums
					.findViewById(android.R.id.list);
			lv.setFooterDividersEnabled(true);
			lv.setAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, getResources()
							.getStringArray(R.array.crop_photo)));
			lv.setOnItemClickListener(this);

			cb = (CheckBox) pickAlbums
					.findViewById(R.id.checkbox);
			return new AlertDialog.Builder(getActivity()).setView(pickAlbums)
					.create();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// When the checkbox is ticked, the chosen position is stored under crop_way in the
			// default shared preferences, with 0 for the external cropper and 1 for the album.
			if (cb.isChecked()) {
				PreferenceManager.getDefaultSharedPreferences(getActivity())
						.edit().putInt(PREF_KEY_CROP_WAY, position).commit();
			}
			switch (position) {
			case 0: // 使用外部裁剪程序裁剪
				// Both items start their activity from the target fragment, so the results reach
				// PickPhotoFragment.onActivityResult rather than this dialog.
				startAppCrop(getTargetFragment(), outputX, outputY);
				break;
			case 1:
				startAlbums(getTargetFragment());
				break;
			}
			// Dismissing with state loss allowed avoids an IllegalStateException if the host's
			// state was already saved once the other activity started.
			dismissAllowingStateLoss();
		}
	}
}
