/*
 * Shows the teacher-side personal-center page and lets the user change their avatar. onCreateView
 * redirects to login when no "cg_user" is stored; otherwise it inflates fragment_no3_t, sizes the
 * header, then binds views in initView and fills them in bindData. A picked image comes back
 * through onActivityResult, is scaled to 200x200 and saved to the app cache, then shown. The files
 * field carries it to uploadpic, whose pool task sends it with the user's account and stored
 * password and records the reply as the head image URL.
 */
package com.example.ezh.Fragment;

import com.example.ezh.Utils.URLUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ezh.R;
import com.example.ezh.SelectImage;
import com.example.ezh.Utils.BitmapUtil;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.task.MyTaskActivityTeacher;
import com.example.ezh.ui.RoundImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class NO3FragmentT extends NO3FragmentTemplate {

	private View view;
	private RoundImageView personal_center_image;
	private TextView personal_center_name;
	private ArrayList<View> views;
	/**
	 * One-element array shared between onActivityResult and the background upload; it is recreated
	 * on each onCreateView.
	 */
	private File[] files;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		files = new File[1];
		if (myApplication.getUser("cg_user") == null) {
			gotoLogin();
			// The fragment ends up with no view when the user must log in first.
			return null;
		}
		view = inflater.inflate(R.layout.fragment_no3_t, container, false);
		zoomBackground(view.findViewById(R.id.personal_center_background));
		// Order matters: bindData lists the views that initView has just looked up.
		initView();
		bindData();
		return view;
	}

	private void bindData() {
		views = new ArrayList<View>();
		views.add(personal_center_image);
		views.add(personal_center_name);
		try {
			// Copies user fields into the avatar and name by their tags with the "data." prefix;
			// on failure it only logs.
			new SimpleAdapterUtil().bindViewByTag(getActivity(),
					myApplication.getUser("cg_user"), views, "data.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		personal_center_name = (TextView) view
				.findViewById(R.id.personal_center_name);
		personal_center_image = (RoundImageView) view
				.findViewById(R.id.personal_center_image);
		// The gender icon is skipped only for users of type 0.
		if (myApplication.getUser("cg_user").getType() != 0) {
			personal_center_name
					.setCompoundDrawables(
							null,
							null,
							getResources().getDrawable(
									R.drawable.icon_gender), null);
		}
		personal_center_image
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Requests a 1:1 crop scaled to 200x200, using the menu layout id as the
						// request code.
						startActivityForResult(
								new Intent(getActivity(), SelectImage.class)
										.putExtra("aspectX", 1)
										.putExtra("aspectY", 1)
										.putExtra("outputX", 200)
										.putExtra("outputY", 200),
								R.layout.layout_select_image_menu);
					}
				});
		// Assigns the inherited field, so the template's subclasses each fill it from their own
		// layout.
		personal_penter_task = (TextView) view
				.findViewById(R.id.personal_penter_task);
		personal_penter_task.setClickable(true);
		personal_penter_task
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(getActivity(),
								MyTaskActivityTeacher.class));
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Selection results are recognised by a result code equal to the menu layout id.
		switch (resultCode) {
		case R.layout.layout_select_image_menu:
			if (data != null) {
				String url = data.getStringExtra("path");
				Bitmap bitmap = BitmapFactory.decodeFile(url);
				if (bitmap != null) {
					Bitmap bitmapTemp = Bitmap.createBitmap(bitmap);
					// Every pick is saved to the same cache file, mylogo.jpg, which is overwritten
					// each time; the picked file itself is left alone.
					File file = new File(getActivity().getCacheDir().getPath()
							+ "/mylogo.jpg");
					// A failure to create the file is only logged; opening the stream below then
					// reports its own error.
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					BufferedOutputStream out = null;
					try {
						out = new BufferedOutputStream(new FileOutputStream(
								file));
						// Resized to 200x200 before being written as quality-100 JPEG.
						bitmapTemp = BitmapUtil.zoomImage(bitmapTemp, 200, 200);
						bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100,
								out);
						out.flush();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								// Closes again if an exception skipped the close above; errors
								// here are ignored.
								out.close();
							} catch (IOException e) {
							}
						}
					}
					personal_center_image.setImageBitmap(bitmapTemp);
					// Stored for uploadpic, which reads it from the worker thread.
					files[0] = file;
					uploadpic();
				}
			}
			break;
		default:
		}
	}

	private void uploadpic() {
		// Runs the upload on the shared thread pool rather than the UI thread.
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/upload/uploadLogo.app";
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user")
							.getAccount());
					// The stored password is re-encrypted with the upload key
					params.put(
							"password",
							DesUtil.encryptRandom(
									DesUtil.decryptRandom(myApplication.getUser(
											"cg_user").getPassword(),
											"00001111"), "321cvcxa"));
					// Posts files under the field name "file" together with the account, password
					// and session id.
					if (files != null) {
						HTTPUtil httpUtil = new HTTPUtil(getActivity());
						String result = httpUtil
								.toUploadFile(files, new String[] { "file" },
										path, params,
										myApplication.getSessionId());
						// Whatever string the server returns is saved as the head image URL;
						// exceptions are just printed.
						myApplication.getUser("cg_user").setHeadImageUrl(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}

}
