package com.example.ezh;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择图片：拍照或从相册选择，按调用方给出的比例(aspectX,aspectY)裁剪、按(outputX,outputY)缩放，
 * 保存到缓存目录，以resultCode R.layout.layout_select_image_menu 和 "path" 返回文件路径
 */
public class SelectImage extends MyActivity {

	private static final int CAMERA = 1;
	private static final int ALBUM = 2;

	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							getPicFromCapture();
						} else {
							getPicFromContent();
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}

	private void getPicFromCapture() {
		try {
			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri), CAMERA);
		} catch (Exception e) {
			Toast.makeText(this, "打开相机错误", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void getPicFromContent() {
		try {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), ALBUM);
		} catch (Exception e) {
			Toast.makeText(this, "打开相册错误", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Uri uri = requestCode == ALBUM && data != null ? data.getData() : imageUri;
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// 按比例从中间裁剪
				int aspectX = getIntent().getIntExtra("aspectX", bitmap.getWidth());
				int aspectY = getIntent().getIntExtra("aspectY", bitmap.getHeight());
				int w = bitmap.getWidth();
				int h = w * aspectY / aspectX;
				if (h > bitmap.getHeight()) {
					h = bitmap.getHeight();
					w = h * aspectX / aspectY;
				}
				bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
				bitmap = Bitmap.createScaledBitmap(bitmap, getIntent().getIntExtra("outputX", w), getIntent().getIntExtra("outputY", h), true);
				File file = new File(getCacheDir(), "select_image.jpg");
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				setResult(R.layout.layout_select_image_menu, new Intent().putExtra("path", file.getPath()));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}
}
