/*
 * Shows a one-to-one chat with another user and lets the user send text, emoticons, photos and
 * files. The peer is resolved either from the server using an "account" extra or from a serialized
 * "tuser" extra, and then the current day's chat records are loaded. All network calls run on
 * ThreadExecutorUtil's pool and report back by posting numbered messages to one static Handler,
 * whose switch drives the UI on the main thread. Message 100 builds the views and starts the
 * record fetch and online check, 501 binds the list adapter, and 1 or 11 append an outgoing or
 * incoming line through update. The Handler is also registered with the application as the push
 * callback, and picker or camera results return through onActivityResult to be uploaded.
 */
package com.example.ezh.chat;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.SelectCountenanceActivity;
import com.example.ezh.Utils.BitmapUtil;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapterVariableTemplateChat;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgChatRecord;
import com.example.ezh.entity.CgUser;
import com.example.ezh.entity.view.PushContentContainer;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人聊天界面
 */
public class ChatActivity extends MyActivity {

    private EditText personalchat_edit;
    /**
     * Cache-directory path that getImage writes the scaled JPEG to before uploading it; set in
     * onCreate.
     */
    private static String imagePath = null;
    /**
     * Captured once in onCreate; getChatRecord sends it as yyyy-MM-dd, so the records fetched are
     * those for the day the screen was opened.
     */
    private Date date = null;
    private TextView tv_personalchat_name;
    /**
     * Record fields read by update and bound by initList, in order, to the head image, text and
     * type views; "type" is also the key that picks the row layout.
     */
    private static final String[] attributes = {"logoUrl", "content", "type"};
    /**
     * Rows shown by the list; after initList it is replaced by the adapter's own list, so rows
     * that update adds appear on notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    private ListView listview;
    private List<CgChatRecord> chatRecords;
    private MySimpleAdapterVariableTemplateChat adapter;
    /**
     * The chat partner; every request and outgoing message reads its id, account or name, so it
     * must be set before message 100 is handled.
     */
    private CgUser tuser = null;
    private TextView online_tag;
    private String account;
    /**
     * Static so it survives while the camera or picker is open; onActivityResult falls back to it
     * when a picture result carries no data URI.
     */
    private static Uri imageUri;
    /**
     * Request codes for startActivityForResult; the KITKAT variants are used on SDK 19 and above,
     * where a returned URI may be a document URI.
     */
    private final static int SELECT_PIC = 54;
    private final static int SELECT_FILE = 55;
    private final static int SELECT_PIC_KITKAT = 22;
    private final static int SELECT_FILE_KITKAT = 23;
    private final static long serialVersionUID = 1L;
    /**
     * Points imageUri at a file in the cache directory and warns when external storage is not
     * mounted; getPicFromCapture later replaces imageUri with a MediaStore URI.
     */
    private void initSelectImage() {
        imageUri = Uri.parse(getCacheDir().getPath() + "/chat_image" + ".jpg");    //图像存储路径
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(ChatActivity.this, "没有SD卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myApplication.getPushBackHandler() == handler) // 首页已取回的回调不清空
            myApplication.setPushBackHandler(null);
    }
    /**
     * 检查在线状态
     */
    private void checkOnline() {
        // Asks the server whether the peer is online; a reply of "0" posts 200 (hide online_tag),
        // "1" posts 201 (show it), and any other reply changes nothing.
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("account", myApplication.getUser("cg_user").getAccount());
                    // The stored password is decrypted with one fixed key and re-encrypted with
                    // another before being sent; every request in this class builds its
                    // credentials this way.
                    map.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    map.put("target", tuser.getId());
                    // files is allocated in onCreate before message 100 can be posted, so by the
                    // time this runs from the handler the request goes out.
                    if (files != null) {
                        String result = new HTTPUtil(ChatActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/group/checkOnline.app", map, "utf-8");
                        if (result.equals("0"))
                            handler.sendEmptyMessage(200);
                        else if (result.equals("1"))
                            handler.sendEmptyMessage(201);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Static, so a newer ChatActivity that calls initHandler replaces it for all instances;
     * onDestroy compares against it for that reason.
     */
    private static Handler handler;

    private void initHandler() {
        handler = new Handler() {
            // Runs on the main thread; background tasks only post message codes here, and every
            // view change happens in this switch.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        try {
                            // Outgoing message echo from selfSendMessage: shown with the current
                            // user's logo and type 1, which initList maps to the right-hand row
                            // layout, then the input box is cleared.
                            final PushContentContainer pushContentContainer = (PushContentContainer) msg.obj;
                            update(new CgChatRecord(pushContentContainer.getContent(),
                                    URLUtil.getDomainName() + myApplication.getUser("cg_user").getHeadImageUrlLOGO(), myApplication.getUser("cg_user").getName(), 1));
                            personalchat_edit.setText("");
                        } catch (Exception e) {
                        }
                        break;
                    // Reached once the peer is known, from onCreate or getData; views must be
                    // found before getChatRecord's reply triggers initList.
                    case 100:
                        initView();
                        getChatRecord();
                        initSelectImage();
                        checkOnline();
                        break;
                    case 11:
                        try {
                            // Incoming message: the logo URL is built from the sender's account,
                            // and type 0 selects the left-hand row layout.
                            PushContentContainer pushContentContainer = (PushContentContainer) msg.obj;
                            update(new CgChatRecord(pushContentContainer.getContent(), URLUtil.getDomainName() + "/image/getimg.app?url=/userLogo/" + pushContentContainer.getSource() + "_logo.png", pushContentContainer.getSourceName(), 0));
                            listview.setSelection(adapter.getCount() - 1);
                            personalchat_edit.setText("");
                        } catch (Exception e) {

                        }
                        break;
                    case 0:
                        finish();
                        break;
                    case 201:
                        online_tag.setVisibility(View.VISIBLE);
                        break;
                    case 200:
                        online_tag.setVisibility(View.GONE);
                        break;
                    case 501:
                        // Posted by getChatRecord after chatRecords is parsed; builds the adapter
                        // that update later relies on.
                        initList();
                        break;
                    case 502:
                        Toast.makeText(ChatActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
                        break;
                    case 999:
                        getChatRecord();
                        break;
                    case -99:
                        Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        break;
                    case -100:
                        Toast.makeText(ChatActivity.this, tuser.getName() + " 已下线", Toast.LENGTH_LONG).show();
                        break;
                    case -20:
                        Toast.makeText(ChatActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Makes the peer's name clickable so that a tap posts 3, which opens
                        // ChatRecordActivity for this peer.
                        tv_personalchat_name.setClickable(true);
                        tv_personalchat_name.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                handler.sendEmptyMessage(3);
                            }
                        });
                        break;
                    case 3:
                        startActivity(new Intent(ChatActivity.this, ChatRecordActivity.class).putExtra("tuser", tuser));
                        break;
                }
            }
        };
    }

    /**
     * Reads a property by reflection, trying the getter first. For example, "logoUrl" gives
     * "getLogoUrl", since subtracting 32 turns ASCII 'l' (108) into 'L' (76). If no public getter
     * exists it reads the field directly, and any other failure, such as no declared field of that
     * name, yields null.
     */
    private Object getValue(Object object, String attrName) {
        Object reObj = null;
        try {
            Field declaredField = object.getClass().getDeclaredField(attrName);
            boolean accessible = declaredField.isAccessible();
            // Access is opened only for the direct field read in the fallback and is restored to
            // its earlier value afterwards.
            declaredField.setAccessible(true);

            String attr = declaredField.getName();
            char[] cs = attr.toCharArray();
            if (cs[0] >= 'a' && cs[0] <= 'z') {
                cs[0] -= 32;
            }
            String getName = "get" + new String(cs, 0, cs.length);

            try {
                reObj = object.getClass().getMethod(getName).invoke(object);
            } catch (Exception e) {
                reObj = declaredField.get(object);
            }
            declaredField.setAccessible(accessible);
        } catch (Exception e) {
        }
        return reObj;
    }

    /**
     * Turns one record into a row keyed by field name for each entry in attributes, appends it to
     * data, refreshes the adapter and scrolls to the end. Any exception, including a null adapter
     * before initList has run, is caught and printed, so the row is not shown.
     */
    private void update(CgChatRecord chatRecord) {
        Object obj = null;
        try {
            // 通过反射读取 attributes 中的属性，作为一项加入列表
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            for (String attribute : attributes) {
                // Dotted names are walked one segment at a time through getValue; none of the
                // current attributes contain a dot, so all three take the else branch.
                if (attribute.indexOf(".") > 0) {
                    obj = chatRecord;
                    String[] values = attribute.split("\\W");
                    for (String value : values) {
                        obj = getValue(obj, value);

                    }
                    map.put(attribute, obj);
                } else {
                    Field field = chatRecord.getClass().getDeclaredField(attribute);
                    boolean accessible = field.isAccessible();
                    field.setAccessible(true);

                    String name = field.getName();
                    char[] cs = name.toCharArray();
                    if (cs[0] >= 'a' && cs[0] <= 'z') {
                        cs[0] -= 32;
                    }
                    String getName = "get" + new String(cs, 0, cs.length);
                    Method method = null;
                    try {
                        method = chatRecord.getClass().getMethod(getName);
                        obj = method.invoke(chatRecord);
                    } catch (Exception e) {
                        obj = field.get(chatRecord);
                    }

                    map.put(field.getName(), obj);
                    field.setAccessible(accessible);
                }

            }
            data.add(map);

            adapter.notifyDataSetChanged();
            // Posted so the selection is applied after the list has laid out the new row; setting
            // it right away could use the old count.
            listview.post(new Runnable() {

                @Override
                public void run() {
                    listview.setSelection(adapter.getCount() - 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Click handler for the send button: empty input posts -20, more than 250 characters shows a
     * toast, and nothing is sent until initList has created the adapter.
     */
    public void send(View v) {
        int len = personalchat_edit.getText().toString().length();
        if (len<1) {
            handler.sendEmptyMessage(-20);
            return;
        }
        if (len>250) {
            Toast.makeText(this, "内容过长！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(adapter!=null){
            send(personalchat_edit.getText().toString());
        }
    }

    /**
     * Posts the text to the push server's privateChat endpoint as type -1 from the current user to
     * tuser. The local echo through selfSendMessage happens whatever the reply, and an exception
     * posts -100 (peer offline toast).
     */
    private void send(final String content) {
        ThreadExecutorUtil.getPool().execute(
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            PushContentContainer pushContentContainer = new PushContentContainer();
                            pushContentContainer.setSource(myApplication.getUser("cg_user").getAccount());
                            pushContentContainer.setSourceName(myApplication.getUser("cg_user").getName());
                            pushContentContainer.setTarget(tuser.getAccount());
                            pushContentContainer.setTargetName(tuser.getName());
                            pushContentContainer.setType(-1);
                            pushContentContainer.setContent(content);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("account", myApplication.getUser("cg_user").getAccount());
                            map.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),
                                    "00001111"), "321cvcxa"));
                            map.put("source", pushContentContainer.getSource());
                            map.put("sourceName", pushContentContainer.getSourceName());
                            map.put("target", pushContentContainer.getTarget());
                            map.put("targetName", pushContentContainer.getTargetName());
                            map.put("type", pushContentContainer.getType());
                            map.put("content", pushContentContainer.getContent());
                            String result = new HTTPUtil(getBaseContext()).sendPOSTRequestAutoSession(URLUtil.getPushName() + "/push/privateChat", map, "utf-8");
                            // Any reply other than "1" posts 201, which shows online_tag.
                            if(!result.equals("1"))
                                handler.sendEmptyMessage(201);
                            selfSendMessage(pushContentContainer);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-100);
                        }
                    }
                })
        );
    }

    /**
     * Used when the screen is opened with an account: fetches that user, stores it in tuser, and
     * posts 100 only if the JSON parses, so a failed lookup leaves the screen without views.
     */
    private void getData() {
        ThreadExecutorUtil.getPool().execute(
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String path = URLUtil.getDomainName() + "/user/getUserByAccount.app";
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("account", myApplication.getUser("cg_user").getAccount());
                            map.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                            map.put("userAccount", account);
                            // The signature is computed over the map as filled so far, so it must
                            // be added after every other parameter.
                            map.put("sign", Signature.getSignatureByDES(map));
                            String result = new HTTPUtil(ChatActivity.this).sendPOSTRequestAutoSession(path, map, "utf-8");
                            try {
                                tuser = gson.fromJson(result,  CgUser.class);
                                handler.sendEmptyMessage(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
        );

    }

    private void loadData() {
        // Alternative to getData: the peer is passed in directly as a serialized CgUser.
        tuser = (CgUser) getIntent().getSerializableExtra("tuser");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        date = new Date();
        imagePath = getCacheDir().getPath() + "/chat_image.jpg";
        // The order matters: files and the handler must exist before getData or loadData, because
        // both paths end by posting to the handler.
        setSelfThis(this);
        files = new File[1];
        setContentView(R.layout.activity_chat);
        online_tag=(TextView)findViewById(R.id.online_tag);
        initHandler();
        account = getIntent().getStringExtra("account");
        if (account != null && account.length() > 0)
            getData();
        else {
            loadData();
            handler.sendEmptyMessage(100);
        }
        // Registers this screen's handler with the application so code holding it can post into
        // this chat.
        myApplication.setPushBackHandler(handler);
    }

    /**
     * Re-encodes the chosen picture as a JPEG at imagePath and uploads it. Images taller than 512
     * pixels are scaled to a height of 512 with the aspect ratio kept: for example, 1024×2048
     * gives a rate of 0.5 and becomes 256×512. An undecodable file returns without uploading.
     */
    private void getImage(String fileUrl) {
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeFile(fileUrl);
        if (bitmap == null)
            return;
        bitmap = Bitmap.createBitmap(bitmap);
        double width = bitmap.getWidth(), height = bitmap.getHeight();
        double rate = width / height;
        File f = new File(imagePath);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(f));
            if (bitmap.getHeight() > 512)
                bitmap = BitmapUtil.zoomImage(bitmap, 512 * rate, 512d);
            // Quality 100 keeps the scaled pixels as intact as JPEG allows; only the resize
            // reduces the size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
        // files[0] is set even if writing failed, so the upload uses whatever is at imagePath.
        files[0] = f;
        uploadpic();
    }

    private File[] files;

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Skips everything when the emoticon picker returned no intent or an empty value;
        // otherwise a non-empty emoticon is sent with an "<e>" prefix, and the RESULT_OK switch
        // below handles the picker codes.
        if (!(requestCode == R.layout.activity_select_countenance && (intent == null || intent.getStringExtra("value").equals("")))) {
            if (requestCode == R.layout.activity_select_countenance) {
                String value = "<e>" + intent.getStringExtra("value");
                send(value);
            }
            if (resultCode == RESULT_OK) {
                switch (requestCode) {

                    case SELECT_FILE:
                        if (intent == null || intent.getData() == null) {
                            return;
                        }
                        Uri mImageCaptureUri = intent.getData();
                        String fileUrl = URLUtil.Uri2String(this, mImageCaptureUri);
                        // The chosen file is uploaded only if it exists and is not empty;
                        // otherwise a "file not found" toast is shown.
                        files[0] = new File(fileUrl);
                        if (files[0].exists() && files[0].length() > 0) {
                            uploadfile();
                        } else
                            Toast.makeText(this, "文件未找到", Toast.LENGTH_SHORT).show();
                        break;
                    case SELECT_PIC:
                        if (intent == null || intent.getData() == null)
                            intent = new Intent().setData(imageUri);
                        mImageCaptureUri = intent.getData();
                        fileUrl = URLUtil.Uri2String(this, mImageCaptureUri);
                        getImage(fileUrl);
                        break;
                    case SELECT_PIC_KITKAT:
                        if (intent == null || intent.getData() == null)
                            intent = new Intent().setData(imageUri);
                        mImageCaptureUri = intent.getData();
                        // Non-document URIs are resolved with getPath, and document URIs with
                        // Uri2String.
                        if (!DocumentsContract.isDocumentUri(this, mImageCaptureUri))
                            fileUrl = URLUtil.getPath(this, mImageCaptureUri);
                        else
                            fileUrl = URLUtil.Uri2String(this, mImageCaptureUri);
                        getImage(fileUrl);
                        break;
                    case SELECT_FILE_KITKAT:

                        if (intent == null || intent.getData() == null) {
                            return;
                        }
                        mImageCaptureUri = intent.getData();
                        if (!DocumentsContract.isDocumentUri(this, mImageCaptureUri))
                            fileUrl = URLUtil.getPath(this, mImageCaptureUri);
                        else
                            fileUrl = URLUtil.Uri2String(this, mImageCaptureUri);
                        if (files == null)
                            files = new File[1];
                        files[0] = new File(fileUrl);
                        if (files[0].exists() && files[0].length() > 0) {
                            uploadfile();
                        } else
                            Toast.makeText(this, "文件未找到", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Binds chatRecords to the list. Rows use layouts chosen by the "type" value: 0 is left, 1 is
     * right and 2 is the file row. Afterwards data is taken from the adapter so that update
     * appends to the list the adapter shows.
     */
    private void initList() {
        tv_personalchat_name.setText(tuser.getName());
        try {
            Map<Object, Integer> map2 = new HashMap<Object, Integer>();
            map2.put(0, R.layout.item_layout_chat_left);
            map2.put(1, R.layout.item_layout_chat_right);
            map2.put(2, R.layout.item_layout_chat_file);
            adapter = new SimpleAdapterUtil().getbindAdapterCacheChat(this, chatRecords, listview, R.layout.item_layout_chat_left, new int[]{R.id.chat_head_image, R.id.tv_chat_text, R.id.tv_chat_type}, attributes, "type", map2);
            listview.setAdapter(adapter);
            // Raw cast: the adapter's list is reused as the row list, which has the same shape of
            // maps.
            data = (List<HashMap<String, Object>>) (List) adapter.getData();
            listview.post(new Runnable() {

                @Override
                public void run() {
                    listview.setSelection(adapter.getCount() - 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.listview_personalchat);
        tv_personalchat_name = (TextView) findViewById(R.id.tv_personalchat_name);
        personalchat_edit = (EditText) findViewById(R.id.personalchat_edit);

    }


    /**
     * 获取聊天记录
     */
    private void getChatRecord() {
        // Fetches the current day's records with tuser as the other party and posts 501 to bind
        // them. If the reply is not valid JSON, the raw reply is posted under code -1 in the
        // "value" extra.
        ThreadExecutorUtil.getPool().execute(
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String path = URLUtil.getDomainName() + "/chat/getChatRecord.app";
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("account", myApplication.getUser("cg_user").getAccount());
                            map.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                            map.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date));
                            map.put("tuserId", tuser.getId());
                            map.put("sign", Signature.getSignatureByDES(map));
                            String result = new HTTPUtil(ChatActivity.this).sendPOSTRequestAutoSession(path, map, "utf-8");
                            try {
                                chatRecords = gson.fromJson(result, new TypeToken<List<CgChatRecord>>() {
                                }.getType());
                                handler.sendEmptyMessage(501);
                            } catch (Exception e) {
                                Message msg = new Message();
                                msg.what = -1;
                                msg.getData().putString("value", result);
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
        );

    }

    /**
     * Uploads files[0] as multipart field "file" with the session id. A reply containing "<img>"
     * is shown locally as the user's own message, with the reply itself as the content; any other
     * reply is posted as code -1.
     */
    private void uploadpic() {

        ThreadExecutorUtil.getPool().execute(
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String requestURL = URLUtil.getPushName() + "/push/uploadImage.app";
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("account", myApplication.getUser("cg_user").getAccount());
                            params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                            params.put("targetUserId", tuser.getId());
                            if (files != null) {
                                String result;
                                // Runs on a pool thread, so the blocking upload does not hold up
                                // the UI.
                                result = HTTPUtil.toUploadFile(files, new String[]{"file"}, requestURL, params, myApplication.getSessionId());
                                if (result.indexOf("<img>") < 0) {
                                    Message msg = new Message();
                                    msg.what = -1;
                                    msg.getData().putString("value", result);
                                    handler.sendMessage(msg);
                                } else {
                                    PushContentContainer pushContentContainer = new PushContentContainer();
                                    pushContentContainer.setSource(myApplication.getUser("cg_user").getAccount());
                                    pushContentContainer.setSourceName(myApplication.getUser("cg_user").getName());
                                    pushContentContainer.setTarget(tuser.getAccount());
                                    pushContentContainer.setTargetName(tuser.getName());
                                    pushContentContainer.setType(-1);
                                    pushContentContainer.setContent(result);
                                    selfSendMessage(pushContentContainer);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
        );

    }

    /**
     * Uploads files[0] like uploadpic but to the file endpoint, and posts 502 (success toast)
     * instead of echoing a message.
     */
    private void uploadfile() {

        ThreadExecutorUtil.getPool().execute(
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String requestURL = URLUtil.getPushName() + "/push/uploadFile.app";
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("account", myApplication.getUser("cg_user").getAccount());
                            params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                            params.put("targetUserId", tuser.getId());
                            if (files != null) {
                                String result;
                                result = HTTPUtil.toUploadFile(files, new String[]{"file"}, requestURL, params, myApplication.getSessionId());
                                if (result.indexOf("< file>") < 0) {
                                    Message msg = new Message();
                                    msg.what = -1;
                                    msg.getData().putString("value", result);
                                    handler.sendMessage(msg);
                                } else {
                                    handler.sendEmptyMessage(502);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
        );
    }

    /**
     * Routes a sent message through the handler so that update runs on the main thread; this is
     * needed because it is called from pool threads.
     */
    private void selfSendMessage(PushContentContainer pushContentContainer) {
        Message msg = handler.obtainMessage(1);
        msg.obj = pushContentContainer;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Creates a new MediaStore image entry, stores its URI in imageUri and has the camera write
     * there; the result comes back under SELECT_PIC or SELECT_PIC_KITKAT depending on SDK level.
     */
    public void getPicFromCapture(View view) {
        try {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "testing");
            values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (Build.VERSION.SDK_INT >= 19)
                startActivityForResult(i, SELECT_PIC_KITKAT);
            else
                startActivityForResult(i, SELECT_PIC);
        } catch (Exception e) {
            Toast.makeText(this, "打开相机错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a JPEG picker; its result is scaled and uploaded by getImage.
     */
    public void getPicFromContent(View view) {
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/jpeg");
            if (Build.VERSION.SDK_INT >= 19)
                startActivityForResult(i, SELECT_PIC_KITKAT);
            else
                startActivityForResult(i, SELECT_PIC);
        } catch (Exception e) {
            Toast.makeText(this, "打开相册错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a picker for any file type; its result is uploaded unchanged by uploadfile.
     */
    public void getFile(View view) {
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (Build.VERSION.SDK_INT >= 19)
                startActivityForResult(i, SELECT_FILE_KITKAT);
            else
                startActivityForResult(i, SELECT_FILE);
        } catch (Exception e) {
            Toast.makeText(this, "打开文件选择器出现错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the picker's layout id as the request code, which onActivityResult checks to recognise
     * the emoticon result.
     */
    public void gotoSelectCountenance(View view) {
        startActivityForResult(new Intent(ChatActivity.this, SelectCountenanceActivity.class), R.layout.activity_select_countenance);
    }
}
