/*
 * Keeps one long-lived socket open to the push server, reads JSON push messages from it, and turns
 * each into an Android notification plus an entry in a per-day message log. onStartCommand calls
 * init, which builds the Gson instance and a main-thread Handler, registers that Handler with the
 * application, and asks for a heartbeat thread. Every five seconds the heartbeat thread checks the
 * socket and calls an HTTP heartbeat. It posts -98 when the socket is closed or the reply is not
 * "1", and the handler then starts a fresh reader thread that connects, sends a handshake and
 * parses the stream. The reader posts typed messages back to the handler, which does all
 * notification and file work on the main thread. The fields socket, thread and isRun are shared by
 * the main, reader and heartbeat threads.
 */
package com.example.ezh.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.example.ezh.Application.MyApplication;
import com.example.ezh.PersonalCenter.MyFriendRequestActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.PropertiesUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.attendance.MyAttendanceStudentActivity;
import com.example.ezh.attendance.ShowRollCallActivity;
import com.example.ezh.chat.ChatActivity;
import com.example.ezh.chat.GroupChatActivity;
import com.example.ezh.contactsbook.ContactsPersonalHomeActivity;
import com.example.ezh.curriculum.ShowCurriculumActivity;
import com.example.ezh.entity.CgGroupCurriculumMapping;
import com.example.ezh.entity.CgLeave;
import com.example.ezh.entity.CgNotice;
import com.example.ezh.entity.CgTask;
import com.example.ezh.entity.CgUserFriend;
import com.example.ezh.entity.view.HomeData;
import com.example.ezh.entity.view.PushContentContainer;
import com.example.ezh.leave.StudentLeaveActivity;
import com.example.ezh.leave.leaveActivity;
import com.example.ezh.notice.ShowNoticeActivity;
import com.example.ezh.task.ShowTaskActivityStudent;
import com.example.ezh.task.ShowTaskActivityTeacher;
import com.google.gson.Gson;
import com.google.gson.JsonStreamParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class PushService extends Service {
	/**
	 * Set in init; supplies the logged-in user, the notification settings and the group blacklist,
	 * and receives the live socket and this service's handler.
	 */
	private MyApplication myApplication;

	/**
	 * Created lazily in updateMessageModelData with pattern yyyyMMdd, so one log file is written
	 * per calendar day.
	 */
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Formats the receive time (month-day hour:minute:second) that is stored with each log entry
	 * and shown in the geofence text.
	 */
	private SimpleDateFormat MMddHHmmss;

	/**
	 * Static and replaced on every init call; the reader and heartbeat threads post through
	 * whichever instance is current when they send.
	 */
	private static Handler handler;

	private Gson gson;

	/**
	 * The current reader thread. startReadPush compares it with Thread.currentThread() so that a
	 * reader already replaced by a newer one does not ask for another reconnect.
	 */
	private Thread thread;
	private Socket socket;

	/**
	 * Kept so startSendHeartbeat can tell whether a heartbeat loop is still alive before starting
	 * another.
	 */
	private Thread heartbeatThread;
	/**
	 * Run gate read by both worker loops. The handler clears it while reconnecting, resetting or
	 * shutting down, and sets it again before new work starts.
	 */
	private boolean isRun = true;

	/**
	 * Body of each reader thread. It opens a new socket, sends the handshake and then stays
	 * blocked inside startReadPush until the stream ends or fails.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			try {
				Log.i("控制台", "...服务器连接中..." + URLUtil.getPushHost() + ":" + URLUtil.getPushPort());

				// Closes the previous socket before replacing the field, so the old reader's
				// blocked read fails instead of lingering on a connection nobody tracks.
				if (socket != null) {
					if (socket.isConnected()) {
						socket.close();
					}
				}

				// Blocking connect. If it throws, the catch below only prints, and the field still
				// holds the old, closed socket, so the heartbeat's closed check is what triggers
				// the next attempt.
				socket = new Socket(URLUtil.getPushHost(), URLUtil.getPushPort());

				if (socket.isConnected()) {
					// Publishes the socket so other parts of the app can reach the live
					// connection; -98 and -999 reset it to null.
					myApplication.setPushSocket(socket);
					Log.i("控制台", "-------------服务器连接成功-------------" + URLUtil.getPushHost() + ":" + URLUtil.getPushPort());

					InputStream is = socket.getInputStream();
					OutputStream outs = socket.getOutputStream();

					BufferedInputStream bis = new BufferedInputStream(is);// 创建一个新的缓冲输入流
					BufferedOutputStream bos = new BufferedOutputStream(outs);// 创建一个新的缓冲输出流

					// Handshake: a PushContentContainer built from the account is sent as UTF-8
					// JSON and flushed before any reading, so the server can tie this connection
					// to the user first.
					bos.write(new Gson().toJson(
							new PushContentContainer(myApplication
									.getUser("cg_user").getAccount())).getBytes("UTF-8"));
					bos.flush();

					startReadPush(bis);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Heartbeat loop. It stops once isRun is false at the top of an iteration, or when an
	 * exception such as an interrupt during the sleep escapes the body.
	 */
	private Runnable heartbeatRunnable = new Runnable() {
		public void run() {
			try {
				while (isRun) {
					boolean isSuccess = true;
					// Socket通道
					if (socket != null) {
						// A closed or never-connected socket triggers a toast (-97) and a
						// reconnect (-98). isSuccess then skips the HTTP heartbeat for this round.
						if (socket.isClosed() || !socket.isConnected()) {
							Log.i("控制台", "通道关闭，即将重连");
							// 长连接通道关闭
							handler.sendEmptyMessage(-97);
							handler.sendEmptyMessage(-98);
							isSuccess = false;
						}
					}

					// The HTTP heartbeat runs only while a user is logged in; without one the loop
					// just sleeps and checks again.
					if (isSuccess && myApplication.getUser("cg_user") != null) {
						HashMap<String, Object> paramsPOST = new HashMap<String, Object>();
						paramsPOST.put("account", myApplication
								.getUser("cg_user").getAccount());
						// The stored password is decrypted with one key and re-encrypted with
						// another before sending. getTask and getNotice repeat the same
						// transformation.
						paramsPOST.put(
										"password",
										DesUtil.encryptRandom(
														DesUtil.decryptRandom(
																myApplication
																		.getUser(
																				"cg_user")
																		.getPassword(),
																"00001111"),
														"321cvcxa"));

						String returnSTR = null;
						try {
							HTTPUtil httpUtil = new HTTPUtil(getApplicationContext());
							httpUtil.setShowLoadingDialog(false);
							// Any failure here leaves returnSTR null, which the check below treats
							// like a wrong reply.
							returnSTR = httpUtil.sendPOSTRequestAutoSession(
											URLUtil.getPushName() + "/push/heartbeat",
									paramsPOST, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Only the exact string "1" counts as success. Null, an empty reply or any
						// other text makes the handler rebuild the connection.
						if (!"1".equals(returnSTR)) {
							Log.i("控制台", "返回错误信息！" + returnSTR);
							handler.sendEmptyMessage(-98);
						} else {
							Log.i("控制台", "-------------连接成功---------------");

						}
					}
					// Fixes the check period at five seconds, which bounds how long a dropped
					// connection goes unnoticed.
					Thread.sleep(5 * 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the reader thread and returns only when the stream ends or reading fails. Each
	 * complete JSON value becomes one message to the handler, and values that do not match a known
	 * type are ignored.
	 */
	private void startReadPush(BufferedInputStream bis) {
		try {
			if (isRun) { // 服务器关闭连接（流到头）时关掉 socket、读线程结束，由心跳见到后重连，不再空转
				// 一次读到的可能是半条或几条推送：逐条取出完整的 JSON
				JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(bis, "UTF-8"));
				String str;
				// hasNext blocks until a whole JSON value has arrived. It returns false at end of
				// stream, and malformed input throws into the catch below.
				while (parser.hasNext()) {
					// toString re-serialises the parsed element, so a bare numeric 1 from the
					// server compares equal to "1" below and is skipped.
					str = parser.next().toString();
					Log.i("push", str.length() + "");
					if (str.length() > 0) {
						// Checked again for each value, so pushes that arrive while isRun is false
						// are dropped rather than queued.
						if(isRun){
							if (!str.equals("1")) {
								Log.i("push","推送信息：" + str);
								PushContentContainer contentContainer = gson.fromJson(str, PushContentContainer.class);
								// The type code chosen here becomes msg.what, so the cases must
								// match the handler's switch. Types with no case fall through to
								// default and are discarded.
								switch (contentContainer.getType()) {
								case 0:
									// A synchronous HTTP fetch on the reader thread: no further
									// pushes are parsed until it returns or fails.
									CgNotice notice = getNotice(contentContainer.getContent());
			
									// Case 0 and case 10 send the container in the message bundle
									// and the fetched entity in obj; the handler reads both.
									Message message = new Message();
									try{
										Bundle bundle = message.getData();
										bundle.putSerializable("contentContainer",contentContainer);
										message.setData(bundle);
									}catch(Exception e){
										
									}
									message.getData().putSerializable("contentContainer",contentContainer);
									message.obj = notice;
									message.what = contentContainer.getType();// 通知公告提醒
									if (notice != null) // 取不到公告（网络或解析出错）时不提醒，免得处理时崩溃
										handler.sendMessage(message);
									break;
								case 10:
									// Same pattern as case 0: the task is fetched over HTTP on
									// this thread and the push is dropped when the fetch returns
									// null.
									CgTask task = getTask(contentContainer.getContent());
			
									Message message1 = new Message();
									try{
										Bundle bundle = message1.getData();
										bundle.putSerializable("contentContainer",contentContainer);
										message1.setData(bundle);
									}catch(Exception e){
										
									}
									message1.getData().putSerializable("contentContainer",contentContainer);
									message1.obj = task;
									message1.what = contentContainer.getType();// 任务提醒
									if (task != null) // 取不到任务（网络或解析出错）时不提醒，免得处理时崩溃
										handler.sendMessage(message1);
									
									break;
								case -1:
			
									message = new Message();
									message.what = -1;
									message.obj = contentContainer;
									handler.sendMessage(message);
			
									break;
								case -2:
									// Group messages whose target group id is in the application's
									// blacklist are dropped before they reach the handler.
									if (!myApplication
											.getBlacklist_groupId()
											.contains(
													contentContainer
															.getTarget())) {
											message = new Message();
											message.what = -2;
											message.obj = contentContainer;
											handler.sendMessage(message);
									}
									break;
								case -3:
									message = new Message();
									message.what = -3;
									message.obj = contentContainer;
									handler.sendMessage(message);
									break;
								// The handler closes the socket and stops the service for this
								// type.
								case -999:
									message = new Message();
									message.what = -999;
									message.obj = contentContainer;
									handler.sendMessage(message);
			
									break;
								case 20:
									// 学生离开安全范围
									message = new Message();
									message.what = 20;
									message.obj = contentContainer;
									handler.sendMessage(message);
									break;
								case 30:
									// 老师点名提醒
									message = new Message();
									message.what = 30;
									message.obj = contentContainer;
									handler.sendMessage(message);
									break;
								case 40:
									// 发布新课表
									message = new Message();
									message.what = 40;
									message.obj = contentContainer;
									handler.sendMessage(message);
									break;
								case 50:
									// 学生请假，发送给老师
									message = new Message();
									message.what = 50;
									message.obj = contentContainer;
									handler.sendMessage(message);
									break;
								case 51:
									// 审核假条通过，发送给学生
									message = new Message();
									message.what = 51;
									message.obj = contentContainer;
									handler.sendMessage(message);
									break;
								case 52:
									// 假条被拒绝，发送给学生
									message = new Message();
									message.what = 52;
									message.obj = contentContainer;
									handler.sendMessage(message);
									break;
								case 31:
			
									message = new Message();
									message.what = 31;
									message.obj = contentContainer;
									handler.sendMessage(message);
									break;
								case 1000:// 好友申请
									Log.i("控制台","1000");
									message = new Message();
									message.what = 1000;
									message.obj = contentContainer;
									handler.sendMessage(message);
									break;
								default:
			
									break;
								}
							}
						}
					}
				}
				// Reached only at end of stream. Closing the socket's stream also closes the
				// socket, so the next heartbeat sees it closed.
				bis.close();
			}

		} catch (Exception e) {
			// Besides network errors, this also catches the SocketException raised when the
			// handler closes the socket under a blocked read.
			Log.i("控制台", "错误！" + e.getMessage() + " " + e.toString() + " "+ e.getLocalizedMessage());
			// 只有仍在用的读线程才重连：-98、-999 关闭旧连接时，旧读线程不再重连
			if (isRun && thread == Thread.currentThread())
				handler.sendEmptyMessage(-98);
		}
	}

	/**
	 * Fetches one task by id with a signed POST. It returns null on any exception, including a
	 * signing failure or a response Gson cannot parse, and the reader then drops the push.
	 */
	private CgTask getTask(String id) {
		HashMap<String, Object> paramsPOST = new HashMap<String, Object>();
		paramsPOST.put("taskid", id);
		paramsPOST.put("account", myApplication.getUser("cg_user").getAccount());
		paramsPOST.put("password", DesUtil.encryptRandom(
								DesUtil.decryptRandom(myApplication
										.getUser("cg_user").getPassword(),
										"00001111"), "321cvcxa"));

		CgTask task = null;
		try {
			// The signature is computed over the map as it stands, so it must be added after
			// taskid, account and password are in place.
			paramsPOST.put("sign", Signature.getSignatureByDES(paramsPOST));
			HTTPUtil httpUtil = new HTTPUtil(getApplicationContext());
			httpUtil.setShowLoadingDialog(false);
			String str = httpUtil.sendPOSTRequestAutoSession(URLUtil
					.getDomainname() + "/group/getTaskById.app", paramsPOST, "utf-8");

			task = gson.fromJson(str, CgTask.class);
		} catch (Exception e) {
		}
		return task;
	}

	/**
	 * Same request shape as getTask, for a notice. If signing throws, the request is still sent
	 * without a sign entry, and a null result makes the reader drop the push.
	 */
	private CgNotice getNotice(String id) {
		CgNotice notice = null;
		HashMap<String, Object> paramsPOST = new HashMap<String, Object>();
		paramsPOST.put("noticeId", id);
		paramsPOST.put("account", myApplication.getUser("cg_user").getAccount());
		paramsPOST.put(
				"password",
				DesUtil.encryptRandom(
						DesUtil.decryptRandom(
								myApplication.getUser("cg_user").getPassword(),
								"00001111"), "321cvcxa"));

		try {
			paramsPOST.put("sign", Signature.getSignatureByDES(paramsPOST));
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			HTTPUtil httpUtil = new HTTPUtil(getApplicationContext());
			httpUtil.setShowLoadingDialog(false);
			String str = httpUtil.sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/notice/getNoticeById.app", paramsPOST,
							"utf-8");

			notice = gson.fromJson(str, CgNotice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return notice;
	}

	// 开始发送心跳包
	private void startSendHeartbeat() {
		// Runs the check on a pool thread but posts -96, so the heartbeat Thread object is created
		// and started from the handler on the main thread.
		ThreadExecutorUtil.getPool().execute(new Runnable() {
			public void run() {
				// 心跳还在就不重启：先前停它的那几秒 isRun 为 false，读线程会丢掉到达的推送
				if (heartbeatThread == null || !heartbeatThread.isAlive()) {
					// Must be true before the loop starts; after -99 or -999 left it false, a new
					// heartbeat would otherwise exit on its first check.
					isRun = true;
					handler.sendEmptyMessage(-96);
				}
			}
		});
	}

	/**
	 * The Handler is built without a Looper argument, so it binds to the thread calling init:
	 * onStartCommand and the -99 case both run on the main thread. Positive codes are push types
	 * forwarded by the reader; negative codes control the connection and the service.
	 */
	private void initHandler() {
		// Handler处理
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent intent = null;

				switch (msg.what) {
				// Friend request: the container content is parsed as a CgUserFriend, and the
				// sender's name is used in both the notification and the log entry.
				case 1000:// 好友申请
					Log.i("控制台","好友申请");
					PushContentContainer contentContainer = (PushContentContainer) msg.obj;
					
					CgUserFriend userFriend = gson.fromJson(contentContainer.getContent(), CgUserFriend.class);

					// The notification is built only when push receipt is enabled, but the log
					// entry below is written either way, as in every content case.
					if (myApplication.isPushReceive()) {
						intent = new Intent(PushService.this, MyFriendRequestActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Each pending intent gets a random request code from 0 to 999, so intents
						// with different extras are less likely to reuse an existing
						// PendingIntent.
						PendingIntent contentIntent = PendingIntent.getActivity(PushService.this, (int) (Math.random()*1000), intent, 0);

						NotificationManager mNotificationManager 
							= (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this)
							.setContentIntent(contentIntent)
							.setTicker("通知") 
							.setContentTitle("您有新的好友申请需要处理")
							.setContentText("来自："+userFriend.getSelfUser().getName())
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.logo)
							.setWhen(System.currentTimeMillis());
							
						// The sound and vibration settings map to notification defaults. When both
						// are off, no defaults are set and the notification is silent and still.
						if (myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 既要震动也要铃声
							builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
						} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
							// 只有铃声
							builder.setDefaults(Notification.DEFAULT_SOUND);
						} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 只有震动
							builder.setDefaults(Notification.DEFAULT_VIBRATE);
						}
						Notification notification = builder.build();
						// Every case posts with notification id 0, so each new notification
						// replaces the one currently shown instead of stacking.
						mNotificationManager.notify(0, notification);
					}
					updateMessageModelData(new HomeData("来自："+userFriend.getSelfUser().getName(), "",
							"您有新的好友申请需要处理", MMddHHmmss.format(new Date()), contentContainer));
					break;
				case 0:// 通知公告提醒
					// The reader only sends this message when the notice fetch succeeded, so
					// notice is non-null here.
					contentContainer = (PushContentContainer) msg.getData().getSerializable("contentContainer");
					CgNotice notice = (CgNotice) msg.obj;// 服务器端访问获得的数据

					if (myApplication.isPushReceive()) {
						String noticeTitle = notice.getTitle();
						intent = new Intent(PushService.this,
								ShowNoticeActivity.class);
						// The target screen gets only the notice id; a missing or empty title
						// falls back to a fixed heading.
						intent.putExtra("id", notice.getId());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent contentIntent = PendingIntent.getActivity(
								PushService.this, (int) (Math.random() * 1000),
								intent, 0);

						NotificationManager mNotificationManager = (NotificationManager) PushService.this
								.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this) 
							.setContentIntent(contentIntent)
							.setTicker("公告通知")
							.setContentTitle((noticeTitle == null || noticeTitle
									.length() < 1) ? "公告通知" : noticeTitle)
							.setContentText(notice.getNoticeContentBrief())
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.logo)
							.setWhen(System.currentTimeMillis());
						if (myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 既要震动也要铃声
							builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
						} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
							// 只有铃声
							builder.setDefaults(Notification.DEFAULT_SOUND);
						} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 只有震动
							builder.setDefaults(Notification.DEFAULT_VIBRATE);
						}
						Notification notification = builder.build();
						mNotificationManager.notify(0, notification);
						}
					
						updateMessageModelData(new HomeData(
								notice.getNoticeContentBrief(), "", notice
										.getTitle(), MMddHHmmss
										.format(new Date()),contentContainer));

					break;
				case 10:// 任务提醒
					contentContainer = (PushContentContainer) msg.getData().getSerializable("contentContainer");
					CgTask task = (CgTask) msg.obj;// 服务器端访问获得的数据

					// User type 1 opens the teacher task screen and any other type opens the
					// student one. The intent is built even when notifications are off.
					if (myApplication.getUser("cg_user").getType() != 1) {
						intent = new Intent(PushService.this,
								ShowTaskActivityStudent.class);
					} else if (myApplication.getUser("cg_user").getType() == 1) {
						intent = new Intent(PushService.this,
								ShowTaskActivityTeacher.class);
					}
					
					intent.putExtra("task", task);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent contentIntent = PendingIntent.getActivity(PushService.this, (int) (Math.random() * 1000), intent, 0);

					if (myApplication.isPushReceive()) {
						NotificationManager mNotificationManager = (NotificationManager) PushService.this
								.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this)
							.setContentIntent(contentIntent)
							.setTicker("任务通知")
							.setContentTitle(((task.getName() == null || task.getName().length() < 1) ? "任务通知" : task.getName()))
							.setContentText("点击查看")
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.logo)
							.setWhen(System.currentTimeMillis());
						if (myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 既要震动也要铃声
							builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
						} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
							// 只有铃声
							builder.setDefaults(Notification.DEFAULT_SOUND);
						} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 只有震动
							builder.setDefaults(Notification.DEFAULT_VIBRATE);
						}
						Notification notification = builder.build();
						mNotificationManager.notify(0, notification);
					}
					updateMessageModelData(new HomeData(
							task.getContent(), "", task.getName(),
							MMddHHmmss.format(new Date()),contentContainer));
					
					break;
				case -2:// 群聊消息
					// The application's push-back handler, when set, is pinged for every group
					// message, including the user's own.
					if (myApplication.getPushBackHandler() != null) {
						myApplication.getPushBackHandler().sendEmptyMessage(
								MyApplication.getPushbackhandlertag());
					}

					contentContainer = (PushContentContainer) msg.obj;
					//如果自己发送的消息
					if(myApplication.getUser("cg_user").getAccount().equals(contentContainer.getSource())){
					}else{

						if (myApplication.isPushReceive()) {
							intent = new Intent(PushService.this,
									GroupChatActivity.class);
							intent.putExtra("id", contentContainer.getTarget());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							contentIntent = PendingIntent.getActivity(PushService.this,
									(int) (Math.random() * 1000), intent, 0);

							NotificationManager mNotificationManager = (NotificationManager) PushService.this
									.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
							NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this)
							.setContentIntent(contentIntent)
							.setTicker(contentContainer.getTargetName())
							.setContentTitle(contentContainer.getTargetName())
							.setContentText(contentContainer.getSource()+":"+contentContainer.getContent())
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.logo)
							.setWhen(System.currentTimeMillis());
							if (myApplication.isPushVoice() && myApplication.isPushShock()) {
								// 既要震动也要铃声
								builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
							} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
								// 只有铃声
								builder.setDefaults(Notification.DEFAULT_SOUND);
							} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
								// 只有震动
								builder.setDefaults(Notification.DEFAULT_VIBRATE);
							}
							Notification notification = builder.build();
							mNotificationManager.notify(0, notification);
						}
						// The log entry's second field is an avatar URL built from the sender's
						// account on the domain from URLUtil.
						updateMessageModelData(new HomeData(
								contentContainer.getContent(), URLUtil
										.getDomainName()
										+ "/image/getimg.app?url=/userLogo/"
										+ contentContainer.getSource()
										+ "_logo.png", contentContainer
										.getSourceName()
										+ ":", MMddHHmmss.format(new Date()),contentContainer));
					}
					break;
				case -1:// 单聊消息
					// Same flow as group chat, except that the notification opens the one-to-one
					// chat keyed by the sender's account.
					if (myApplication.getPushBackHandler() != null) {
						myApplication.getPushBackHandler().sendEmptyMessage(
								MyApplication.getPushbackhandlertag());
					}

					contentContainer = (PushContentContainer) msg.obj;
					//如果自己发送的消息
					if(myApplication.getUser("cg_user").getAccount().equals(contentContainer.getSource())){
					}else{

						if (myApplication.isPushReceive()) {
							intent = new Intent(PushService.this,
									ChatActivity.class);
							intent.putExtra("account", contentContainer.getSource());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							contentIntent = PendingIntent.getActivity(PushService.this,
									(int) (Math.random() * 1000), intent, 0);

							NotificationManager mNotificationManager = (NotificationManager) PushService.this
									.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
							NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this) 
							.setContentIntent(contentIntent)
							.setTicker("信息")
							.setContentTitle(contentContainer.getSource()+":")
							.setContentText(contentContainer.getContent())
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.logo)
							.setWhen(System.currentTimeMillis());
							if (myApplication.isPushVoice() && myApplication.isPushShock()) {
								// 既要震动也要铃声
								builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
							} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
								// 只有铃声
								builder.setDefaults(Notification.DEFAULT_SOUND);
							} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
								// 只有震动
								builder.setDefaults(Notification.DEFAULT_VIBRATE);
							}
							Notification notification = builder.build();
							mNotificationManager.notify(0, notification);
						}

						updateMessageModelData(new HomeData(
								contentContainer.getContent(), URLUtil
										.getDomainName()
										+ "/image/getimg.app?url=/userLogo/"
										+ contentContainer.getSource()
										+ "_logo.png", contentContainer
										.getSourceName()
										+ ":", MMddHHmmss.format(new Date()),contentContainer));
					}
					break;
				case 20:// 离开安全范围警告
					contentContainer = (PushContentContainer) msg.obj;// 服务器端访问获得的数据

					if (myApplication.isPushReceive()) {
						intent = new Intent(PushService.this,
								ContactsPersonalHomeActivity.class);
						intent.putExtra("account", contentContainer.getSource());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						contentIntent = PendingIntent.getActivity(PushService.this,
								(int) (Math.random() * 1000), intent, 0);

						NotificationManager mNotificationManager = (NotificationManager) PushService.this
								.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this)
						.setContentIntent(contentIntent)
						.setTicker("信息")
						.setContentTitle("电子围栏警告")
						.setContentText(contentContainer.getSourceName()+"离开安全范围! 时间:"+MMddHHmmss.format(new Date()))
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.logo)
						.setWhen(System.currentTimeMillis());
						if (myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 既要震动也要铃声
							builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
						} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
							// 只有铃声
							builder.setDefaults(Notification.DEFAULT_SOUND);
						} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 只有震动
							builder.setDefaults(Notification.DEFAULT_VIBRATE);
						}
						Notification notification = builder.build();
						mNotificationManager.notify(0, notification);
					}

					updateMessageModelData(new HomeData(contentContainer
							.getSourceName()+"离开安全范围! 时间:"+MMddHHmmss.format(new Date()), "",
							"电子围栏警告:", MMddHHmmss.format(new Date()),contentContainer));
					break;
				case 30:// 老师点名提醒
					contentContainer = (PushContentContainer) msg.obj;// 服务器端访问获得的数据

					if (myApplication.isPushReceive()) {
						// This is the only case that checks for a logged-in user. Type 0 opens the
						// student attendance screen, and any other type opens the roll-call screen
						// with the same content id.
						if (myApplication.getUser("cg_user") != null) {
							if (myApplication.getUser("cg_user").getType() == 0) {
								intent = new Intent(PushService.this,
										MyAttendanceStudentActivity.class);
								intent.putExtra("id", contentContainer.getContent());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								contentIntent = PendingIntent.getActivity(PushService.this,
										(int) (Math.random() * 1000), intent, 0);

								NotificationManager mNotificationManager = (NotificationManager) PushService.this
										.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
								NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this)
								.setContentIntent(contentIntent)
								.setTicker("信息")
								.setContentTitle("点名已发起！")
								.setContentText("点击查看")
								.setAutoCancel(true)
								.setSmallIcon(R.drawable.logo)
								.setWhen(System.currentTimeMillis());
								if (myApplication.isPushVoice() && myApplication.isPushShock()) {
									// 既要震动也要铃声
									builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
								} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
									// 只有铃声
									builder.setDefaults(Notification.DEFAULT_SOUND);
								} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
									// 只有震动
									builder.setDefaults(Notification.DEFAULT_VIBRATE);
								}
								Notification notification = builder.build();
								mNotificationManager.notify(0, notification);
							} else {
								intent = new Intent(PushService.this,
										ShowRollCallActivity.class);
								intent.putExtra("id", contentContainer.getContent());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								contentIntent = PendingIntent.getActivity(PushService.this,
										(int) (Math.random() * 1000), intent, 0);

								NotificationManager mNotificationManager = (NotificationManager) PushService.this
										.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
								NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this) 
								.setContentIntent(contentIntent)
								.setTicker("信息")
								.setContentTitle("点名已发起！")
								.setContentText("点击查看")
								.setAutoCancel(true)
								.setSmallIcon(R.drawable.logo)
								.setWhen(System.currentTimeMillis());
								if (myApplication.isPushVoice() && myApplication.isPushShock()) {
									// 既要震动也要铃声
									builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
								} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
									// 只有铃声
									builder.setDefaults(Notification.DEFAULT_SOUND);
								} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
									// 只有震动
									builder.setDefaults(Notification.DEFAULT_VIBRATE);
								}
								Notification notification = builder.build();
								mNotificationManager.notify(0, notification);
							}
						}
					}

					// Written even when no user is logged in or notifications are off.
					updateMessageModelData(new HomeData("点击查看", "",
							"点名已发起！", MMddHHmmss.format(new Date()),contentContainer));
					break;
				case 40:// 选课信息通知提醒
					contentContainer = (PushContentContainer) msg.obj;// 服务器端访问获得的数据
					// The content is parsed once for the title and parsed again for the intent
					// extra.
					CgGroupCurriculumMapping groupCurriculumMapping = gson.fromJson(contentContainer.getContent(), CgGroupCurriculumMapping.class);
					
					if (myApplication.isPushReceive()) {
						intent = new Intent(PushService.this,
								ShowCurriculumActivity.class);
						intent.putExtra("groupCurriculumMapping", gson.fromJson(contentContainer.getContent(), CgGroupCurriculumMapping.class));  
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						contentIntent = PendingIntent.getActivity(PushService.this,
								(int) (Math.random() * 1000), intent, 0);

						NotificationManager mNotificationManager = (NotificationManager) PushService.this
								.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this)
						.setContentIntent(contentIntent)
						.setTicker("通知")
						.setContentTitle("课程："+ groupCurriculumMapping.getCurriculum().getCurriculumName())
						.setContentText("信息已更新，请点击查看")
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.logo)
						.setWhen(System.currentTimeMillis());
						if (myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 既要震动也要铃声
							builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
						} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
							// 只有铃声
							builder.setDefaults(Notification.DEFAULT_SOUND);
						} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 只有震动
							builder.setDefaults(Notification.DEFAULT_VIBRATE);
						}
						Notification notification = builder.build();
						mNotificationManager.notify(0, notification);
					}

					updateMessageModelData(new HomeData("信息已更新，请点击查看", "", "课程："+ groupCurriculumMapping.getCurriculum().getCurriculumName(), MMddHHmmss.format(new Date()),contentContainer));
					break;
				case 50:// 收到学生请假条（老师端）
					contentContainer = (PushContentContainer) msg.obj;// 服务器端访问获得的数据

					CgLeave leave = gson.fromJson(contentContainer.getContent(), CgLeave.class);
					
					if (myApplication.isPushReceive()) {
						// Cases 50 to 52 share one flow: type 1 users open the teacher leave list
						// and others the student list. Only the text differs between them.
						intent = new Intent(PushService.this, myApplication.getUser("cg_user").getType() == 1 ? leaveActivity.class : StudentLeaveActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						contentIntent = PendingIntent.getActivity(PushService.this,
								(int) (Math.random() * 1000), intent, 0);

						NotificationManager mNotificationManager = (NotificationManager) PushService.this
								.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this)
						.setContentIntent(contentIntent)
						.setTicker("通知")
						.setContentTitle(leave.getUser().getName()+"：" + leave.getReason())
						.setContentText("您有新的请假需要处理")
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.logo)
						.setWhen(System.currentTimeMillis());
						if (myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 既要震动也要铃声
							builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
						} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
							// 只有铃声
							builder.setDefaults(Notification.DEFAULT_SOUND);
						} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 只有震动
							builder.setDefaults(Notification.DEFAULT_VIBRATE);
						}
						Notification notification = builder.build();
						mNotificationManager.notify(0, notification);
					}

					updateMessageModelData(new HomeData("您有新的请假需要处理", "", leave.getUser().getName()+"：" + leave.getReason(), MMddHHmmss.format(new Date()),contentContainer));
					break;
				case 51:// 审核假条通过，发送给学生
					contentContainer = (PushContentContainer) msg.obj;// 服务器端访问获得的数据
					leave = gson.fromJson(contentContainer.getContent(), CgLeave.class);
					if (myApplication.isPushReceive()) {
						intent = new Intent(PushService.this, myApplication.getUser("cg_user").getType() == 1 ? leaveActivity.class : StudentLeaveActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						contentIntent = PendingIntent.getActivity(PushService.this,
								(int) (Math.random() * 1000), intent, 0);

						NotificationManager mNotificationManager = (NotificationManager) PushService.this
								.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this)
						.setContentIntent(contentIntent)
						.setTicker("通知")
						.setContentTitle(leave.getUser().getName()+"：" + leave.getReason())
						.setContentText("您的请假已审核通过")
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.logo)
						.setWhen(System.currentTimeMillis());
						if (myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 既要震动也要铃声
							builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
						} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
							// 只有铃声
							builder.setDefaults(Notification.DEFAULT_SOUND);
						} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 只有震动
							builder.setDefaults(Notification.DEFAULT_VIBRATE);
						}
						Notification notification = builder.build();
						mNotificationManager.notify(0, notification);
					}

					updateMessageModelData(new HomeData("您的请假已审核通过", "", leave.getUser().getName()+"：" + leave.getReason(), MMddHHmmss.format(new Date()),contentContainer));
					break;
				case 52:// 假条被拒绝，发送给学生
					contentContainer = (PushContentContainer) msg.obj;// 服务器端访问获得的数据
					leave = gson.fromJson(contentContainer.getContent(), CgLeave.class);
					if (myApplication.isPushReceive()) {
						intent = new Intent(PushService.this, myApplication.getUser("cg_user").getType() == 1 ? leaveActivity.class : StudentLeaveActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						contentIntent = PendingIntent.getActivity(PushService.this,
								(int) (Math.random() * 1000), intent, 0);

						NotificationManager mNotificationManager = (NotificationManager) PushService.this
								.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this)
						.setContentIntent(contentIntent)
						.setTicker("通知")
						.setContentTitle(leave.getUser().getName()+"：" + leave.getReason())
						.setContentText("您的请假申请已被拒绝")
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.logo)
						.setWhen(System.currentTimeMillis());
						if (myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 既要震动也要铃声
							builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
						} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
							// 只有铃声
							builder.setDefaults(Notification.DEFAULT_SOUND);
						} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
							// 只有震动
							builder.setDefaults(Notification.DEFAULT_VIBRATE);
						}
						Notification notification = builder.build();
						mNotificationManager.notify(0, notification);
					}

					updateMessageModelData(new HomeData("您的请假申请已被拒绝", "", leave.getUser().getName()+"：" + leave.getReason(), MMddHHmmss.format(new Date()),contentContainer));
					break;
				// Reset: stops the current loops, closes the socket and reruns init. That rebuilds
				// the handler, and the heartbeat then reconnects once it sees the closed socket.
				case -99:
					// 关闭推送服务，启动推送服务
					Log.i("控制台", "-99 重置service");
					isRun = false;
					if (socket != null) {
						if (!socket.isClosed()) {
							try {
								socket.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					init();
					break;
				case -98:
					// 推送服务连接
					isRun = false;
					Log.i("控制台", "-98 尝试连接推送服务器！");

					// Closing the socket is what unblocks the old reader's read; an interrupt
					// alone does not end a blocked socket read.
					if (socket != null) {
						if (socket.isConnected()) {
							try {
								socket.close();
							} catch (Exception e) {
							}
						}
					}

					// Cleared right away so nothing in the app uses the old socket during the
					// reconnect.
					myApplication.setPushSocket(null);

					if (thread != null) {
						if (!thread.isInterrupted()) {
							thread.interrupt();
							thread = null;
						}
					}

					thread = new Thread(runnable);
					// Set before start so the new reader's loop checks pass. The old reader has
					// already been replaced in thread, so its failure does not post another -98.
					isRun = true;
					thread.start();// 开始读数据

					Log.i("控制台", "-----------------------------" + isRun);

					break;
				case -97:
					Toast.makeText(PushService.this, "服务器端断开连接，正在尝试重连...",
							Toast.LENGTH_SHORT).show();
					break;
				case -96:
					// Posted only from startSendHeartbeat after it finds no live heartbeat thread.
					heartbeatThread = new Thread(heartbeatRunnable);
					heartbeatThread.start();// 开始发送心跳包
					break;
				// Another login for this account: everything shuts down. The heartbeat loop ends
				// on its next isRun check, and this notification has no tap action.
				case -999:// 账号在别处登陆
					isRun = false;
					if (socket != null) {
						if (!socket.isClosed()) {
							try {
								socket.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					myApplication.setPushSocket(null);

					Toast.makeText(PushService.this, "账号在别处登陆！", Toast.LENGTH_LONG).show();

					NotificationManager mNotificationManager = (NotificationManager) PushService.this
							.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder builder =  new NotificationCompat.Builder(PushService.this)
					.setTicker("警告")
					.setContentTitle("警告")
					.setContentText("账号在别处登陆")
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.logo)
					.setWhen(System.currentTimeMillis() );
					if (myApplication.isPushVoice() && myApplication.isPushShock()) {
						// 既要震动也要铃声
						builder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE);
					} else if (myApplication.isPushVoice() && !myApplication.isPushShock()) {
						// 只有铃声
						builder.setDefaults(Notification.DEFAULT_SOUND);
					} else if (!myApplication.isPushVoice() && myApplication.isPushShock()) {
						// 只有震动
						builder.setDefaults(Notification.DEFAULT_VIBRATE);
					}
					Notification notification = builder.build();
					mNotificationManager.notify(0, notification);
					
					Intent stopIntent = new Intent(PushService.this, PushService.class);
					stopService(stopIntent);
					break;
				// Skipped while a user is still logged in. A null socket is absorbed by the empty
				// catch.
				case -100:// 退出登录：关闭长链接（仍有登录用户时不关）
					if (myApplication.getUser("cg_user") == null) {
						isRun = false;
						try {
							socket.close();
						} catch (Exception e) {
						}
						myApplication.setPushSocket(null);
						stopSelf();
					}
					break;
				case -101:// 显示提示信息
					// Shows whatever text the sender put in the bundle under "value".
					String str = msg.getData().getString("value");

					Toast.makeText(PushService.this, str, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		// Registering the handler lets other code holding the application post control codes to
		// this service.
		myApplication.setPushHandler(handler);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and runs only through start commands.
		return null;
	}

	/**
	 * Runs on every start command and on -99. Each call replaces gson and the handler, but the
	 * heartbeat is restarted only when none is alive.
	 */
	private void init() {
		Log.i("控制台", "init");
		myApplication = (MyApplication) getApplication();

		if (MMddHHmmss == null) {
			MMddHHmmss = new SimpleDateFormat("MM-dd HH:mm:ss");
		}

		gson = new Gson();
		initHandler();// 初始化处理器
		startSendHeartbeat();// 监测是否掉线，若掉线则需要重新连接
	}

	/**
	 * Read-modify-write of the day's log file: the stored JSON list is loaded, the new entry goes
	 * first, and the whole list is written back. For the first entry of a day the file starts
	 * empty and holds one item.
	 */
	private void updateMessageModelData(HomeData newData) {
		try {
			if (simpleDateFormat == null) {
				simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			}
			List<HomeData> homeDatas = new ArrayList<HomeData>();

			// The file name is "messagemodel", the eight-digit date and ".properties", so each day
			// gets its own list.
			Properties prop = PropertiesUtil.getNetConfigProperties(this,
					"messagemodel" + simpleDateFormat.format(new Date())
							+ ".properties");
			if (prop == null) {
				prop = new Properties();
			}

			if (prop.get("data") != null) {
				homeDatas = gson.fromJson(prop.get("data").toString(),
						new TypeToken<List<HomeData>>() {
						}.getType());
			}

			// Gson returns null for empty or "null" JSON, so the list is recreated before use.
			if (homeDatas == null) {
				homeDatas = new ArrayList<HomeData>();
			}

			// Both branches put the entry at the front, keeping the list newest-first.
			if (homeDatas.size() > 0) {
				homeDatas.add(0, newData);
			} else {
				homeDatas.add(newData);
			}

			prop.put("data", gson.toJson(homeDatas));

			try {
				PropertiesUtil.writeConfiguration(this, "messagemodel"
						+ simpleDateFormat.format(new Date()) + ".properties",
						prop);
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.i("控制台", "写入成功" + gson.toJson(homeDatas));
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("控制台", "写入失败" + e.toString());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		init();
		// START_NOT_STICKY: if the system kills the service, it is not recreated until something
		// starts it again.
		return Service.START_NOT_STICKY;
	}
}
