/*
 * A headless activity that starts either the camera (extra "type" 0, the default) or the gallery
 * picker (any other type). It finishes with the image's local file path as the result data. For
 * the camera it picks a file in the external cache first and keeps that path across recreation,
 * because the camera branch reads the stored path instead of the returned intent.
 */
package com.calbedor.library.picture;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * 取图片：type 0 拍照，1 从相册选取
 * 成功时以RESULT_OK返回，data为图片文件的本地路径
 */
public class GetPictureActivity extends Activity {
	private String mCameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When recreated, only restore the path; the picker or camera is already running and must
		// not be launched again.
		if (savedInstanceState != null) {
			mCameraPath = savedInstanceState.getString("camera_path");
			return;
		}
		if (getIntent().getIntExtra("type", 0) == 0) {
			// A timestamped name puts each capture in a new file.
			mCameraPath = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg").getPath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPath)));
			startActivityForResult(intent, 0);
		} else {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_path", mCameraPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 0 is the camera and 1 the gallery, matching the codes passed in
			// onCreate.
			String path = requestCode == 0 ? mCameraPath : getPath(data.getData());
			if (path != null) {
				// The path is wrapped as a Uri. If no path was found, no result is set, so the
				// caller gets RESULT_CANCELED.
				setResult(RESULT_OK, new Intent().setData(Uri.parse(path)));
			}
		}
		finish();
	}

	/**
	 * 相册返回的Uri转为文件路径
	 */
	private String getPath(Uri uri) {
		// A file: Uri already holds the path. Other Uris are looked up through the media store's
		// DATA column, which returns null if the query fails or finds no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		try {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		return path;
	}
}
