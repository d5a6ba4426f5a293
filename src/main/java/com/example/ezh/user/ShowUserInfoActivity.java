/*
 * Shows the detailed profile of the user from the "user" extra, or of the logged-in "cg_user" when
 * no extra is given. Editing is only allowed when the displayed user's id equals the logged-in id:
 * changing the picture and binding e-mail or phone. When a bind screen returns result code 1,
 * getUserInfo logs in again on a pool thread and replaces the displayed and stored user. It then
 * posts message 100 so the main-thread handler rebinds the views. A picked image is decoded,
 * scaled to 200x200 and written as a JPEG to the cache directory. It is then shown and uploaded in
 * the background, and the response becomes the stored user's head image URL.
 */
package com.example.ezh.user;

import com.example.ezh.Utils.URLUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.ezh.BindEMailActivity;
import com.example.ezh.BindPhoneActivity;
import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.SelectImage;
import com.example.ezh.Utils.BitmapUtil;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgUser;
import com.example.ezh.ui.RoundImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ShowUserInfoActivity extends MyActivity  {
	

	private RoundImageView show_user_info_image;
	private ArrayList<View> views;
	private Handler handler ;
	private CgUser user;
	/**
	 * Static, so one value is shared by every instance of this activity.
	 */
	private static Uri imageUri;
	private Context self;
	/**
	 * One-slot array handed to the upload call; onActivityResult fills slot 0 with the cached logo
	 * file before uploadpic runs.
	 */
	private File[] files ;
	private void initHandler(){
		// Built in onCreate, so it runs on the main thread; worker threads post what 100 here
		// instead of touching views themselves.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:
					bindData();
				}
				
			}
		};
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		files= new  File[1];
		user =  (CgUser)getIntent().getSerializableExtra("user");
		if(user==null){
			user= myApplication.getUser("cg_user");
		}
		// Must come before anything can post to the handler.
		initHandler();
		setContentView(R.layout.activity_show_user_info);
		self =this;
		// initView fills views, which bindData needs; reversing these two would bind an empty
		// field.
		initView();
		bindData();
		
	}
	private void bindData(){
		try {
			new SimpleAdapterUtil().bindViewByTagAutoHideNull(this, user, views, "data.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		show_user_info_image = (RoundImageView)findViewById(R.id.show_user_info_image);
		views= new ArrayList<View>();
		views.add(show_user_info_image);
		views.add(findViewById(R.id.show_user_info_birthday));
		views.add(findViewById(R.id.show_user_info_class_name));
		views.add(findViewById(R.id.show_user_info_EMail));
		views.add(findViewById(R.id.show_user_info_hometown));
		views.add(findViewById(R.id.show_user_info_idcard));
		views.add(findViewById(R.id.show_user_info_image));
		views.add(findViewById(R.id.show_user_info_name));
		views.add(findViewById(R.id.show_user_info_phone));
		views.add(findViewById(R.id.show_user_info_school_grade));
		views.add(findViewById(R.id.show_user_info_school_major));
		views.add(findViewById(R.id.show_user_info_school_number));
		views.add(findViewById(R.id.show_user_info_sex));
		views.add(findViewById(R.id.show_user_info_schoolName));
		views.add(findViewById(R.id.show_user_info_schoolMajor));
		views.add(findViewById(R.id.show_user_info_schoolTime));
	}

	public void selectImage(View view){
		// Ids are compared with equals, so the displayed user must have a non-null id.
		if(user.getId().equals(myApplication.getUser("cg_user").getId())){
            Intent intent = new Intent(self, SelectImage.class).
                    putExtra("aspectX", 1).putExtra("aspectY", 1).
                    putExtra("outputX", 200).putExtra("outputY", 200);
            // The layout id doubles as request code, and the image branch in onActivityResult
            // fires only when SelectImage returns this same value as its result code.
            startActivityForResult(intent, R.layout.layout_select_image_menu);
		}
	} 
	private void getUserInfo() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Re-sends the login request to fetch a fresh copy of the logged-in user.
					String path = URLUtil.getDomainName() + "/main/login.app";
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					String pw = myApplication.getUser("cg_user").getPassword();
					// The stored password is held encrypted under one key; if decrypting fails, pw
					// keeps the stored value unchanged.
					try {pw= DesUtil.decryptRandom(pw,"00001111");} catch (Exception e) {} 
					params.put("password",DesUtil.encryptRandom(pw,"321cvcxa"));
					// The signature is computed after account and password are put, so it covers
					// both.
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(ShowUserInfoActivity.this).sendPOSTRequestAutoSession(path, params, "utf-8");
					// An empty reply leaves the current user in place and skips the rebind.
					if (response == null||response.length()<1) {
						return;
					}
					user = gson.fromJson(response, CgUser.class);
					// Puts the password back into the stored encrypted form so later requests can
					// decrypt it the same way.
					user.setPassword(DesUtil.encryptRandom(pw,"00001111"));
					myApplication.setUser(user);
					// Views are rebound on the main thread through the handler.
					handler.sendEmptyMessage(100);
					
					} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}));
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are ignored while viewing someone else's profile.
		if (!user.getId().equals(myApplication.getUser("cg_user").getId())) {
			return;
		}
		switch (resultCode) {
		// Result code 1 comes back from the e-mail and phone bind screens and triggers a refresh.
		case 1:
			getUserInfo();
			break;
		}
		
        switch (resultCode) {
        case R.layout.layout_select_image_menu:
            imageUri = Uri.fromFile(new File(data.getStringExtra("path")));
            if (imageUri != null&&data != null) {
                // decodeUriAsBitmap returns null on any failure, which ends this branch without
                // showing or uploading.
                Bitmap bitmap = decodeUriAsBitmap(imageUri);
                if (bitmap == null) break;
                Bitmap bitmap2=Bitmap.createBitmap(bitmap);
                File file = new File(self.getCacheDir().getPath()+"/mylogo.jpg");
                BufferedOutputStream bos = null;
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    // Scaled to 200x200 before JPEG compression at quality 100.
                    bitmap2 = BitmapUtil.zoomImage(bitmap2, 200, 200);
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    } catch (Exception e) { e.printStackTrace();} finally {
                    // Closes the stream when compress or flush threw before the close above.
                    if (bos != null) try {bos.close();} catch (IOException e) { }
                }
                show_user_info_image.setImageBitmap(bitmap2);
               // Points the upload slot at the file just written.
               files[0]= new File(self.getCacheDir().getPath()+"/mylogo.jpg");
               uploadpic();
            }
            break;
        default:
            break;
        }
		
	}
	
	/**
	 * Uploads files[0] on a pool thread. Only the application's stored user gets the returned head
	 * image URL, not this activity's user field.
	 */
	private void uploadpic() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/upload/uploadLogo.app";
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					// Same password conversion as getUserInfo, but a decrypt failure here lands in
					// the catch and no upload happens.
					params.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"),"321cvcxa"));
					if (files != null) {
						HTTPUtil httpUtil = new HTTPUtil(self);
						String response = httpUtil.toUploadFile(files, new String[] { "file" }, path, params,
								myApplication.getSessionId());
						CgUser user = myApplication.getUser("cg_user");
						user.setHeadImageUrl(response);
					}
					} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}));
	}
	
	public void gotoBindEMail(View view){
		if(user.getId().equals(myApplication.getUser("cg_user").getId())){
			// Request code 1; onActivityResult checks the returned result code, not this request
			// code.
			startActivityForResult(new Intent(this, BindEMailActivity.class),1);
		}
	}
	public void gotoBindPhone(View view){
		if(user.getId().equals(myApplication.getUser("cg_user").getId())){
			startActivityForResult(new Intent(this, BindPhoneActivity.class),1);
		}
	}
    /**
     * Opens the URI through the content resolver; any exception is printed and gives null.
     */
    public Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
               bitmap = BitmapFactory.decodeStream(self.getContentResolver().openInputStream(uri));
        } catch (Exception e) {
               e.printStackTrace();
               return null;
        }
        return bitmap;
    }
	public void callPhone(View view){}
}
