/*
 * Shows one homework task to a student and lets them submit, or later revise, a text reply with up
 * to four images. onCreate takes a reply record or a bare task from the Intent, or fetches the
 * task by id on a pool thread. Every path ends by posting message 0 to the main-thread Handler,
 * which looks up the views, enables or greys the submit button and binds the record into views
 * tagged with the "data." prefix. Picked images go through SelectImage and onActivityResult into
 * cache JPEGs. next() chooses between the reply and modify uploads, whose background threads
 * report back through Handler codes 100 and -1.
 */
package com.example.ezh.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.SelectImage;
import com.example.ezh.Utils.BitmapUtil;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgTask;
import com.example.ezh.entity.CgUserTaskMapping;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity that holds the student's reply state between image picks, so the submit step can upload
 * everything gathered so far.
 */
public class ShowTaskActivityStudent extends MyActivity {
	private static final long serialVersionUID = 1L;

	/**
	 * Reply record bound to the screen. When only a task is known it is a fresh mapping holding
	 * just that task, so its id, status and reply content start out null.
	 */
	private CgUserTaskMapping userTaskMapping;
	private Set<String> fileNames;
	/**
	 * Cache files to upload. Each slot writes to a fixed path, so re-picking a slot adds an equal
	 * File and the set still holds one entry for it.
	 */
	private Set<File> files;
	/**
	 * Slot indexes 0 to 3 that received a new image; only the modify upload sends them.
	 */
	private Set<Integer> imageIndex;
	private Handler handler;
	/**
	 * Views filled by SimpleAdapterUtil from the record, matched through their tags; initView
	 * rebuilds the list each time.
	 */
	private ArrayList<View> views;
	private LinearLayout show_reply_task_teacher_replylayout;
	private LinearLayout show_reply_task_student_submitlayout;
	private EditText show_reply_task_student_submitlayout_examinecomment;
	private Button show_task_student_button;

	private TextView show_reply_task_student_submitlayout_examineComment_length;

	/**
	 * Title of the confirm dialog in next(); the handler swaps it for the modify prompt once a
	 * reply exists.
	 */
	private String alertSTR = "确认要提交作业吗？";
	/**
	 * The four image slots, indexed the same way as the request codes from selectImage.
	 */
	private ImageView[] imageViews;
	private String taskId;
	private CgTask task;
	private String[] strs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSelfThis(this);
		setContentView(R.layout.activity_show_task_student);
		// A passed "task" extra below replaces this record, so the "task" extra takes priority
		// over "userTaskMapping".
		userTaskMapping = (CgUserTaskMapping) getIntent().getSerializableExtra("userTaskMapping");
		initHandler();

		taskId = this.getIntent().getStringExtra("taskId");
		files = new HashSet<File>();
		fileNames = new HashSet<String>();
		imageIndex = new HashSet<Integer>();
		task = (CgTask) this.getIntent().getSerializableExtra("task");
		if (task != null) {
			userTaskMapping = new CgUserTaskMapping();
			userTaskMapping.setTask(task);
			// Nothing has to load here, but binding still goes through the handler so every path
			// shares the same setup in case 0.
			handler.sendEmptyMessage(0);
		} else if (taskId != null && taskId.length() > 0) {
			// Only the id is known, so the task is fetched first; initData posts message 0 when it
			// finishes.
			initData();
		} else {
			// Binds whatever mapping came in the Intent, which may be null.
			handler.sendEmptyMessage(0);
		}
	}

	private void initHandler() {
		// Created during onCreate on the main thread, so handleMessage runs there and the worker
		// threads use it to reach the UI.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Must run first: it finds the button and image views and rebuilds the views
					// list that the lines below extend.
					initView();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date endtime;
					try {
						// The end time must be in "yyyy-MM-dd HH:mm:ss" form. If parsing fails,
						// the catch logs it and the button keeps its layout defaults.
						endtime = sdf.parse(userTaskMapping.getTask().getEndTime());
						// Submitting is allowed only before the deadline and while the status is
						// not 1. A deadline one hour away with a null status gives blue and
						// enabled; a past deadline gives grey and disabled.
						if (endtime.getTime() > System.currentTimeMillis() && !Integer.valueOf(1).equals(userTaskMapping.getStatus())) {
							show_task_student_button.setBackgroundColor(Color.parseColor("#45b5fd"));
							show_task_student_button.setEnabled(true);
						} else {
							show_task_student_button.setBackgroundColor(Color.parseColor("#d2d2d2"));
							show_task_student_button.setEnabled(false);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Only a reply longer than one character counts as existing here. The editor
					// and image slots are then bound too, so they show the earlier reply for
					// editing.
					if (userTaskMapping.getReplyContent() != null && userTaskMapping.getReplyContent().length() > 1) {
						views.add(findViewById(R.id.show_reply_task_student_submitlayout_examinecomment));
						views.add(imageViews[0]);
						views.add(imageViews[1]);
						views.add(imageViews[2]);
						views.add(imageViews[3]);
						show_task_student_button.setText("提交修改");
						alertSTR = "确认要修改作业吗？";
					}

					try {
						// The "data." prefix matches the view tags; for example, selectImage reads
						// the slot number from tags like "data.image2".
						new SimpleAdapterUtil().bindViewByTag(ShowTaskActivityStudent.this, userTaskMapping, views,
								"data.");
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 100:
					// Result code 1 tells the calling screen that a submit or modify succeeded.
					ShowTaskActivityStudent.this.setResult(1);
					ShowTaskActivityStudent.this.finish();

					break;
				case -1:
					// Case -1 shows the server's reply text, which the upload threads put under
					// "value".
					Toast.makeText(ShowTaskActivityStudent.this, msg.getData().getString("value"), Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
	}

	private void initView() {
		show_task_student_button = (Button) findViewById(R.id.show_task_student_button);
		imageViews = new ImageView[4];
		imageViews[0] = (ImageView) ShowTaskActivityStudent.this.findViewById(R.id.show_reply_task_student_image0);
		imageViews[1] = (ImageView) ShowTaskActivityStudent.this.findViewById(R.id.show_reply_task_student_image1);
		imageViews[2] = (ImageView) ShowTaskActivityStudent.this.findViewById(R.id.show_reply_task_student_image2);
		imageViews[3] = (ImageView) ShowTaskActivityStudent.this.findViewById(R.id.show_reply_task_student_image3);

		show_reply_task_teacher_replylayout = (LinearLayout) findViewById(R.id.show_reply_task_teacher_replylayout);
		show_reply_task_student_submitlayout = (LinearLayout) findViewById(R.id.show_reply_task_student_submitlayout);

		// an already reviewed reply can no longer be submitted
		if (userTaskMapping != null && userTaskMapping.getId() != null) {
			// Compared as an unboxed int, so this expects a non-null status whenever the record
			// has an id.
			if (userTaskMapping.getStatus() == 1) {
				show_reply_task_student_submitlayout.setVisibility(View.GONE);
			}
		}

		show_reply_task_student_submitlayout_examinecomment = (EditText) findViewById(
				R.id.show_reply_task_student_submitlayout_examinecomment);

		show_reply_task_student_submitlayout_examinecomment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = show_reply_task_student_submitlayout_examinecomment.getText().toString();
				// Counter shown beside the editor; 12 typed characters display "12/250".
				show_reply_task_student_submitlayout_examineComment_length.setText(content.length() + "/250");
			}
		});
		// Looked up after the watcher is added but before any user typing, so the field is set by
		// the time afterTextChanged runs.
		show_reply_task_student_submitlayout_examineComment_length = (TextView) findViewById(
				R.id.show_reply_task_student_submitlayout_examineComment_length);

		this.views = new ArrayList<View>();
		this.views.add(findViewById(R.id.student_show_task_name));
		this.views.add(findViewById(R.id.student_show_task_user_name));
		this.views.add(findViewById(R.id.student_show_task_addtime));
		this.views.add(findViewById(R.id.student_show_task_endtime));
		this.views.add(findViewById(R.id.student_show_task_content));
		this.views.add(findViewById(R.id.student_show_task_content));

		// The teacher's review block and its bound fields appear only for status 1; otherwise the
		// block is hidden and those views are never bound.
		if (userTaskMapping != null && Integer.valueOf(1).equals(userTaskMapping.getStatus())) {
			show_reply_task_teacher_replylayout.setVisibility(View.VISIBLE);

			this.views.add(findViewById(R.id.show_reply_task_teacher_logo));
			this.views.add(findViewById(R.id.show_reply_task_teacher_examineuser_name));
			this.views.add(findViewById(R.id.show_reply_task_teacher_examinetime));
			this.views.add(findViewById(R.id.show_reply_task_teacher_examinescore));
			this.views.add(findViewById(R.id.show_reply_task_teacher_examinecomment));

		} else {
			show_reply_task_teacher_replylayout.setVisibility(View.GONE);
		}
	}

	private void initData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					HashMap<String, Object> params = new HashMap<String, Object>();
					// Credentials come from the stored "cg_user". The stored password is decrypted
					// with one key and encrypted again with another before sending.
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password",
							DesUtil.encryptRandom(
									DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),
									"321cvcxa"));
					params.put("taskid", taskId);
					// The signature covers the entries already in the map, so it has to be added
					// after all other parameters.
					params.put("sign", Signature.getSignatureByDES(params));
					String str = new HTTPUtil(ShowTaskActivityStudent.this)
							.sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/task/getTaskById.app", params,
									"utf-8");
					// The response body is read as one CgTask and wrapped in a new mapping, so the
					// screen treats it as not yet replied.
					CgTask task = gson.fromJson(str, CgTask.class);
					userTaskMapping = new CgUserTaskMapping();
					userTaskMapping.setTask(task);
					handler.sendEmptyMessage(0);

				} catch (Exception e) {
					// On any failure, such as a network error, nothing is posted, so the screen
					// stays unbound.
					e.printStackTrace();
				}
			}
		}));
	}

	public void selectImage(View view) {
		// The slot number comes from the tapped view's tag; "data.image2" gives 2. A tag in any
		// other form throws NumberFormatException.
		int index = Integer.valueOf(view.getTag().toString().replaceAll("data.image", ""));
		// The slot index is the request code, which onActivityResult uses to pick the cache file
		// and preview slot. SelectImage is asked for a 1:1 crop at 200x200.
		startActivityForResult(
				new Intent(this, SelectImage.class).putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("outputX", 200)
						.putExtra("outputY", 200),
				index);
	}

	// requestCode is the index of the image slot that was tapped
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		String path;
		String targetDir = getCacheDir().getPath();
		File file;
		// SelectImage signals success with the menu layout id as its result code; any other result
		// code does nothing.
		switch (resultCode) {

		case R.layout.layout_select_image_menu:
			switch (requestCode) {
			case 0:
				if (data == null) {

				} else {
					path = data.getStringExtra("path");
					// decodeFile returns null for an unreadable path, and that leaves the slot
					// unchanged.
					Bitmap b = BitmapFactory.decodeFile(path);
					if (b != null) {
						Bitmap bitmap2 = Bitmap.createBitmap(b);
						imageIndex.add(requestCode);
						// Fixed per-slot name (task00 to task03) in the cache dir, so a new pick
						// overwrites the previous file for that slot.
						file = new File(targetDir + java.io.File.separator + "task00" + ".jpg");
						BufferedOutputStream bos = null;
						try {

							bos = new BufferedOutputStream((new java.io.FileOutputStream(file)));
							// Scaled to 200x200 before it is written as a quality-100 JPEG.
							bitmap2 = BitmapUtil.zoomImage(bitmap2, 200, 200);
							bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
							bos.close();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (bos != null)
								try {
									bos.close();
								} catch (IOException e) {
								}
						}
						files.add(file);
						fileNames.add("image");

						// The preview shows the scaled bitmap that was written, not the full-size
						// decode.
						imageViews[0].setImageBitmap(bitmap2);
					}
				}
				break;

			// Same steps as slot 0, writing task01.jpg and showing it in imageViews[1].
			case 1:
				if (data == null) {

				} else {
					path = data.getStringExtra("path");
					Bitmap b = BitmapFactory.decodeFile(path);
					if (b != null) {
						Bitmap bitmap2 = Bitmap.createBitmap(b);
						imageIndex.add(requestCode);
						file = new File(targetDir + java.io.File.separator + "task01" + ".jpg");
						BufferedOutputStream bos = null;
						try {

							bos = new BufferedOutputStream((new java.io.FileOutputStream(file)));
							bitmap2 = BitmapUtil.zoomImage(bitmap2, 200, 200);
							bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
							bos.close();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (bos != null)
								try {
									bos.close();
								} catch (IOException e) {
								}
						}
						files.add(file);
						fileNames.add("image");

						imageViews[1].setImageBitmap(bitmap2);
					}
				}
				break;
			// Same steps as slot 0, writing task02.jpg and showing it in imageViews[2].
			case 2:
				if (data == null) {

				} else {
					path = data.getStringExtra("path");
					Bitmap b = BitmapFactory.decodeFile(path);
					if (b != null) {
						Bitmap bitmap2 = Bitmap.createBitmap(b);
						imageIndex.add(requestCode);
						file = new File(targetDir + java.io.File.separator + "task02" + ".jpg");
						BufferedOutputStream bos = null;
						try {

							bos = new BufferedOutputStream((new java.io.FileOutputStream(file)));
							bitmap2 = BitmapUtil.zoomImage(bitmap2, 200, 200);
							bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
							bos.close();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (bos != null)
								try {
									bos.close();
								} catch (IOException e) {
								}
						}
						files.add(file);
						fileNames.add("image");

						imageViews[2].setImageBitmap(bitmap2);
					}
				}
				break;
			// Same steps as slot 0, writing task03.jpg and showing it in imageViews[3].
			case 3:
				if (data == null) {

				} else {
					path = data.getStringExtra("path");
					Bitmap b = BitmapFactory.decodeFile(path);
					if (b != null) {
						Bitmap bitmap2 = Bitmap.createBitmap(b);
						imageIndex.add(requestCode);
						file = new File(targetDir + java.io.File.separator + "task03" + ".jpg");
						BufferedOutputStream bos = null;
						try {

							bos = new BufferedOutputStream((new java.io.FileOutputStream(file)));
							bitmap2 = BitmapUtil.zoomImage(bitmap2, 200, 200);
							bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
							bos.close();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (bos != null)
								try {
									bos.close();
								} catch (IOException e) {
								}
						}
						files.add(file);
						fileNames.add("image");

						imageViews[3].setImageBitmap(bitmap2);
					}
				}
				break;
			}

		}

	}

	/**
	 * Decodes a content Uri through the ContentResolver and returns null on any failure, including
	 * an unopenable stream.
	 */
	public Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * First submission: posts the task id, the reply text and every picked file to taskReply.app
	 * on a pool thread.
	 */
	private void taskReply() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/task/taskReply.app";

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password",
							DesUtil.encryptRandom(
									DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),
									"321cvcxa"));
					params.put("taskid", userTaskMapping.getTask().getId());
					params.put("replyContent", show_reply_task_student_submitlayout_examinecomment.getText().toString());

					if (files != null) {
						// A HashSet has no defined order, so the files are not sent in slot order.
						File[] fs = files.toArray(new File[files.size()]);
						String[] fns = new String[fs.length];
						for (int i = 0; i < fns.length; i++) {
							// Every file part uses the same field name "image".
							fns[i] = "image";
						}
						String str = new HTTPUtil(ShowTaskActivityStudent.this).toUploadFile(fs, fns, path, params,
								myApplication.getSessionId());

						// A body of exactly "1" means success and finishes the screen; any other
						// text is toasted. A null body throws inside the try and is only logged.
						if (str.equals("1")) {
							handler.sendEmptyMessage(100);
						} else {
							Message message = new Message();
							message.what = -1;
							message.getData().putString("value", str);
							handler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));

	}

	/**
	 * Revision: identifies the earlier reply by the mapping's id rather than the task id, and
	 * sends which slots were replaced.
	 */
	private void taskModify() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/task/modifyTaskReply.app";

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password",
							DesUtil.encryptRandom(
									DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),
									"321cvcxa"));
					// Serialized as a JSON array; picking slots 2 and 0 sends an array holding 0
					// and 2.
					params.put("imageIndex", gson.toJson(imageIndex));
					params.put("id", userTaskMapping.getId());

					params.put("replyContent", show_reply_task_student_submitlayout_examinecomment.getText().toString());

					if (files != null) {
						File[] fs = files.toArray(new File[files.size()]);
						// Same field name for every part as in taskReply, built with nCopies
						// instead of a loop.
						String[] fns = java.util.Collections.nCopies(fs.length, "image").toArray(new String[fs.length]);
						String str = new HTTPUtil(ShowTaskActivityStudent.this).toUploadFile(fs, fns, path, params,
								myApplication.getSessionId());

						// Result handling matches taskReply: "1" finishes with result 1, anything
						// else is shown as a toast.
						if (str.equals("1")) {
							handler.sendEmptyMessage(100);
						} else {
							Message message = new Message();
							message.what = -1;
							message.getData().putString("value", str);
							handler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));

	}

	public void next(View view) {
		// Asks for confirmation with the current alertSTR before any upload starts.
		new AlertDialog.Builder(this).setTitle(alertSTR)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null or empty reply means nothing was submitted yet, so taskReply
						// runs; a one-character reply already goes down the modify branch.
						if (ShowTaskActivityStudent.this.userTaskMapping.getReplyContent() == null
								|| ShowTaskActivityStudent.this.userTaskMapping.getReplyContent().length() < 1) {
							taskReply();
						} else {
							// This checks the task's own status, not the reply's; when it is 1,
							// confirming sends nothing.
							if (userTaskMapping.getTask().getStatus() != 1) {
								taskModify();
							}
						}
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

}
