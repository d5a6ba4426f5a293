/*
 * Runs a group chat screen. It gets the group from an intent extra, or fetches it from the server
 * by id, then loads that day's group chat records into a ListView whose adapter picks a left,
 * right or file row layout from each record's type. Text, emoji, images and files are sent or
 * uploaded on ThreadExecutorUtil pool threads. Results return to the UI thread through one static
 * Handler as numeric message codes. That handler is also registered with the application as the
 * push callback, so rows are appended only after initList has built the adapter.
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
import com.example.ezh.entity.CgGroupChatRecord;
import com.example.ezh.entity.CgGroupTemp;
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
 * Uses myApplication, gson and setSelfThis, which this class does not declare and so are inherited
 * from MyActivity; every request reads the logged-in user through
 * myApplication.getUser("cg_user").
 */
public class GroupChatActivity extends MyActivity {
    /**
     * Cache-dir path of the JPEG that getImage writes the scaled picture to before uploading it;
     * it is set in onCreate before any picker can return.
     */
    private static String imagePath;
    private List<CgGroupChatRecord> groupChatRecords;
    private CgGroupTemp groupTemp;
    private MySimpleAdapterVariableTemplateChat adapter;
    /**
     * Rows shown in the list; initList replaces this with the adapter's own list so that rows
     * added by update appear on screen.
     */
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    /**
     * Record properties read by update and bound in this order to the head image, text and type
     * views; "type" also selects the row layout, and a name containing a dot would be walked as a
     * path of nested fields.
     */
    private static final String[] attributes = new String[]{"logoUrl", "content", "type"};
    private EditText personalchat_edit;
    private ListView listview;
    private static final long serialVersionUID = 1L;
    private TextView tv_personalchat_name;
    private String id;
    /**
     * Request codes for the pickers; the KITKAT codes are used when the SDK level is 19 or higher,
     * and onActivityResult resolves their URIs differently.
     */
    private static final int SELECT_PIC_KITKAT = 22;
    private static final int SELECT_FILE_KITKAT = 23;
    private static final int SELECT_PIC = 54;
    private static final int SELECT_FILE = 55;

    private void initSelectImage() {
        // Fallback picture URI used by onActivityResult when a picker result has no data URI;
        // getPicFromCapture overwrites it with a MediaStore URI.
        imageUri = Uri.parse(getCacheDir().getPath() + "/chat_image.jpg");
        // A missing SD card only produces a toast; the screen carries on.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static so the camera's output URI is still here when the result arrives, because the camera
     * may return no data of its own.
     */
    private static Uri imageUri;

    public void onDestroy() {
        super.onDestroy();
        // The application may already hold another screen's callback; it is cleared only while it
        // is still this handler.
        if (myApplication.getPushBackHandler() == handler) // 首页已取回的回调不清空
            myApplication.setPushBackHandler(null);
    }

    /**
     * Shared by every background task to reach the UI thread; codes are 1 own message, 11 incoming
     * message, 501 build list, 502 upload toast, 100 and 999 load records, 2 clickable title, 3
     * open history, 0 finish, -99 and -20 errors.
     */
    private static Handler handler;
    private Date date;

    private void initHandler() {
        // Built without a Looper argument, so it binds to the looper of the thread running
        // initHandler, which is the main thread when called from onCreate.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        try {
                            // The sender's own message: selfSendMessage puts the container in obj,
                            // and the row takes the user's logo and name with type 1, the
                            // right-hand layout.
                            PushContentContainer pushContentContainer = (PushContentContainer) msg.obj;
                            update(new CgChatRecord(pushContentContainer.getContent(), URLUtil.getDomainName() + myApplication.getUser("cg_user").getHeadImageUrlLOGO(),
                                    myApplication.getUser("cg_user").getName(), 1));
                            personalchat_edit.setText("");
                        } catch (Exception e) {

                        }
                        break;
                    case 501:
                        initList();
                        break;
                    case 502:
                        Toast.makeText(GroupChatActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
                        break;
                    case 999:
                        getChatRecord();
                        break;
                    case 100:
                        getChatRecord();
                        initSelectImage();
                        break;
                    case 11:
                        try {
                            PushContentContainer pushContentContainer = (PushContentContainer) msg.obj;
                            // A message from another member: the logo URL is built from the source
                            // account, and type 0 selects the left-hand layout.
                            update(new CgChatRecord(pushContentContainer.getContent(), URLUtil.getDomainName() + "/image/getimg.app?url=/userLogo/" + pushContentContainer.getSource() + "_logo.png",
                                    pushContentContainer.getSourceName(), 0));
                            listview.setSelection(adapter.getCount() - 1);
                            personalchat_edit.setText("");
                        } catch (Exception e) {

                        }
                        break;
                    case 2:
                        // Makes the title tappable; a tap goes through message 3 so the activity
                        // starts from the handler.
                        tv_personalchat_name.setClickable(true);
                        tv_personalchat_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handler.sendEmptyMessage(3);
                            }
                        });
                        break;
                    case 3:
                        // Opens the history screen for this group, flagged as a group so it does
                        // not treat it as a one-to-one chat.
                        startActivity(new Intent(GroupChatActivity.this, ChatRecordActivity.class).putExtra("groupTemp", groupTemp).putExtra("isGroup", true));
                        break;
                    case 0:
                        // Sent by getData when the server reports that the group no longer exists.
                        finish();
                        break;
                    case -99:
                        Toast.makeText(GroupChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        break;
                    case -20:
                        Toast.makeText(GroupChatActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * Reads a declared field by reflection. It first calls the public getter named "get" plus the
     * capitalised field name (field "logoUrl" becomes "getLogoUrl") and reads the field directly
     * only if that call fails. getDeclaredField sees only fields of the object's own class, so an
     * inherited field or any other failure yields null.
     */
    private Object getValue(Object value, String field) {
        try {
            Field classField = value.getClass().getDeclaredField(field);
            boolean isAccess = classField.isAccessible();
            classField.setAccessible(true);
            Object o = null;
            char[] cs = classField.getName().toCharArray();
            // Only an ASCII lowercase first letter is capitalised, by subtracting 32: 'l' (108)
            // becomes 'L' (76).
            if (cs[0] >= 'a' && cs[0] <= 'z') {
                cs[0] -= 32;
            }
            String mn = "get" + String.valueOf(cs);
            try {
                Method method = value.getClass().getMethod(mn);
                o = method.invoke(value);
            } catch (Exception e) {
                o = classField.get(value);
            }
            // Restores the original accessibility flag after the read.
            classField.setAccessible(isAccess);
            return o;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns one CgChatRecord into a row keyed by the attributes names, appends it to data,
     * notifies the adapter and scrolls to the bottom. A dotted name such as "user.name" is split
     * on non-word characters and walked through getValue, giving null when any step misses. A
     * plain name uses the same getter-then-field logic inline, but a missing field throws to the
     * outer catch and drops the whole row.
     */
    private void update(CgChatRecord chatRecord) {
        try {
            LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>();
            for (String attname : attributes) {
                if (attname.indexOf(".") > 0) {
                    Object tempValue = chatRecord;
                    String[] attnameArrays = attname.split("\\W");
                    for (String s : attnameArrays) {
                        tempValue = getValue(tempValue, s);
                    }
                    item.put(attname, tempValue);
                } else {
                    Field field = chatRecord.getClass().getDeclaredField(attname); //attname是要获取的属性的名字
                    boolean isAccess = field.isAccessible();
                    field.setAccessible(true);
                    Object o = null;
                    char[] cs = field.getName().toCharArray();
                    if (cs[0] >= 'a' && cs[0] <= 'z') {
                        cs[0] -= 32;
                    }
                    String mn = "get" + String.valueOf(cs);
                    try {
                        Method method = chatRecord.getClass().getMethod(mn);
                        o = method.invoke(chatRecord);
                    } catch (Exception e) {
                        o = field.get(chatRecord);
                    }
                    // Keyed by the field's name, which equals attname because getDeclaredField
                    // looked it up by that name.
                    item.put(field.getName(), o);
                    field.setAccessible(isAccess);
                }
            }
            // Relies on initList having run, so that data is the adapter's own list and adapter is
            // non-null.
            this.data.add(item);
            adapter.notifyDataSetChanged();
            // Posted so the scroll runs after the ListView has handled the data change;
            // adapter.getCount() - 1 is then the new last row.
            listview.post(new Runnable() {
                @Override
                public void run() {
                    listview.setSelection(adapter.getCount() - 1);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Click handler for the send button. Empty input triggers message -20, and more than 250
     * characters gives a toast: 250 are accepted, 251 rejected. Otherwise the text is sent only
     * once the adapter exists, which means the record list has loaded.
     */
    public void send(View view) {
        if (personalchat_edit.getText().toString().length() < 1) {
            handler.sendEmptyMessage(-20);
        } else {
            if (personalchat_edit.getText().toString().length() > 250) {
                Toast.makeText(this, "内容过长！", Toast.LENGTH_SHORT).show();
            } else {
                if (adapter != null) {
                    send(personalchat_edit.getText().toString());
                }
            }
        }
    }

    /**
     * On a pool thread, fills a type -2 container with the user as source and the group as target,
     * then POSTs those fields with account and password to the push server's /push/grouptemp. A
     * body of exactly "1" echoes the message locally through selfSendMessage; any other body posts
     * -99. Unlike the domain-server requests, this one carries no sign parameter.
     */
    private void send(final String content) {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PushContentContainer pushContentContainer = new PushContentContainer();
                    pushContentContainer.setSource(myApplication.getUser("cg_user").getAccount());
                    pushContentContainer.setSourceName(myApplication.getUser("cg_user").getName());
                    pushContentContainer.setTarget(groupTemp.getId());
                    pushContentContainer.setTargetName(groupTemp.getName());
                    pushContentContainer.setType(-2);
                    pushContentContainer.setContent(content);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    // The stored password is decrypted with DesUtil under one key and re-encrypted
                    // under another before sending; every request here repeats this conversion.
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    params.put("source", pushContentContainer.getSource());
                    params.put("sourceName", pushContentContainer.getSourceName());
                    params.put("target", pushContentContainer.getTarget());
                    params.put("targetName", pushContentContainer.getTargetName());
                    params.put("type", pushContentContainer.getType());
                    params.put("content", pushContentContainer.getContent());

                    String response = new HTTPUtil(getBaseContext()).sendPOSTRequestAutoSession(URLUtil.getPushName() + "/push/grouptemp", params, "utf-8");
                    if (!response.equals("1")) {
                        handler.sendEmptyMessage(-99);
                    } else {
                        selfSendMessage(pushContentContainer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any picker result can call getImage, which writes to this path.
        imagePath = getCacheDir().getPath() + "/chat_image.jpg";
        setSelfThis(this);
        // Single-slot holder filled by getImage and the file pickers before an upload starts.
        files = new File[1];
        setContentView(R.layout.activity_chat);
        groupTemp = (CgGroupTemp) getIntent().getSerializableExtra("groupTemp");
        // The handler must exist before getData runs or message 100 is sent, since both go through
        // it.
        initHandler();
        initView();
        id = getIntent().getStringExtra("id");
        // With a non-empty "id" extra the group is fetched from the server; otherwise the
        // serialized extra is used and records load at once through message 100.
        if (id != null && id.length() > 0) {
            getData();
        } else {
            loadData();
            handler.sendEmptyMessage(100);
        }


        // From here on the application delivers pushes to this handler; onDestroy undoes this.
        myApplication.setPushBackHandler(handler);
    }

    /**
     * On a pool thread, POSTs account, password, id and a signature to /group/getGroupTemp.app and
     * parses the reply into groupTemp. It then posts 100 to load the records, followed by 1 when
     * getIsexist() is 1, or 0 to close the screen. A parse failure is only printed.
     */
    private void getData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = URLUtil.getDomainName() + "/group/getGroupTemp.app";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    params.put("id", id);
                    // Added after the other parameters so that the signature covers account,
                    // password and id.
                    params.put("sign", Signature.getSignatureByDES(params));
                    String response = new HTTPUtil(GroupChatActivity.this).sendPOSTRequestAutoSession(path, params, "utf-8");
                    try {
                        // groupTemp is replaced on the worker thread; the main thread reads it
                        // only after handling message 100.
                        groupTemp = gson.fromJson(response, CgGroupTemp.class);
                        handler.sendEmptyMessage(100);
                        if (groupTemp.getIsexist() == 1) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    private void loadData() {
        // Reads the same extra onCreate already read; this is the path taken when no id is given.
        groupTemp = (CgGroupTemp) getIntent().getSerializableExtra("groupTemp");
    }


    /**
     * Decodes the picked image from a file path (decodeFile gives null if it cannot, and then
     * nothing happens). An image taller than 512 px is scaled to height 512 with width 512 times
     * width/height, so 1000x2000 gives ratio 0.5 and becomes 256x512. A wide but short image such
     * as 2000x400 stays as it is. The result is written as JPEG to imagePath and uploaded.
     */
    private void getImage(final String url) {

        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeFile(url);
        if (bitmap != null) {
            bitmap = Bitmap.createBitmap(bitmap);
            double w = bitmap.getWidth();
            double h = bitmap.getHeight();
            double wh = w / h;
            File file = new File(imagePath);
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                if (bitmap.getHeight() > 512)
                    bitmap = BitmapUtil.zoomImage(bitmap, 512 * wh, 512);

                // Quality 100, so the size drops only through scaling.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bos != null)
                        bos.close();
                } catch (IOException e) {

                }
            }
            // Passes the cached file to uploadpic through the shared files slot.
            files[0] = file;
            uploadpic();
        }
    }

    /**
     * Shared between the UI thread, which fills files[0], and the upload threads, which read it
     * when the pool runs them.
     */
    private File[] files;

    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == R.layout.activity_select_countenance && data != null && data.getStringExtra("value").length() > 0) {
            // Emoji are sent as ordinary text marked by the "<e>" prefix; this path skips the
            // 250-character check in send(View).
            String value = "<e>" + data.getStringExtra("value");
            send(value);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Uses the result's data URI, or falls back to imageUri when the camera returned
                // none. A non-document URI is resolved with URLUtil.getPath and a
                // DocumentsContract URI with Uri2String; the path goes to getImage.
                case SELECT_PIC_KITKAT: {//4.4及以上版本
                    Uri uri = null;
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    } else {
                        uri = imageUri;
                    }
                    String urlSTR = "";
                    if (!DocumentsContract.isDocumentUri(this, uri)) {
                        urlSTR = URLUtil.getPath(this, uri);
                    } else {
                        urlSTR = URLUtil.Uri2String(this, uri);
                    }
                    getImage(urlSTR);
                    break;
                }
                // On versions below 19, every picture URI is resolved with Uri2String alone.
                case SELECT_PIC: {//4.4以下的
                    Uri uri = null;
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    } else {
                        uri = imageUri;
                    }
                    String urlSTR = URLUtil.Uri2String(this, uri);
                    getImage(urlSTR);
                    break;
                }
                // Files need a data URI, and the resolved file must exist and be non-empty before
                // uploadfile runs; otherwise a "file not found" toast is shown.
                case SELECT_FILE_KITKAT: {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        String urlSTR = "";
                        if (!DocumentsContract.isDocumentUri(this, uri)) {
                            urlSTR = URLUtil.getPath(this, uri);
                        } else {
                            urlSTR = URLUtil.Uri2String(this, uri);
                        }
                        if (files == null) {
                            files = new File[1];
                        }
                        files[0] = new File(urlSTR);
                        if (files[0].exists() && files[0].length() > 0) {
                            uploadfile();
                        } else {
                            Toast.makeText(this, "文件未找到", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                // Same flow as the KITKAT branch, resolving the URI only with Uri2String.
                case SELECT_FILE: {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        String urlSTR = URLUtil.Uri2String(this, uri);
                        files[0] = new File(urlSTR);
                        if (files[0].exists() && files[0].length() > 0) {
                            uploadfile();
                        } else {
                            Toast.makeText(this, "文件未找到", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sets the title and maps type values 0, 1 and 2 to the left, right and file row layouts. It
     * builds the adapter from groupChatRecords, binding attributes to the three view ids, adopts
     * the adapter's data list as this.data, then scrolls to the last row after layout.
     */
    private void initList() {
        tv_personalchat_name.setText(groupTemp.getName());
        try {
            // type值对应的条目布局
            Map<Object, Integer> map = new HashMap<>();
            map.put(0, R.layout.item_layout_chat_left);
            map.put(1, R.layout.item_layout_chat_right);
            map.put(2, R.layout.item_layout_chat_file);

            // groupChatRecords is what getChatRecord parsed; the left layout is passed as the
            // default row layout.
            adapter = new SimpleAdapterUtil().getbindAdapterCacheChat(this, groupChatRecords, listview,
                    R.layout.item_layout_chat_left,
                    new int[]{R.id.chat_head_image, R.id.tv_chat_text, R.id.tv_chat_type},
                    attributes, "type", map);
            listview.setAdapter(adapter);
            // Cast through a raw List so that update appends rows to the same list the adapter
            // renders.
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
        // Runs after setContentView, since findViewById searches the inflated layout.
        this.listview = (ListView) findViewById(R.id.listview_personalchat);
        this.tv_personalchat_name = (TextView) findViewById(R.id.tv_personalchat_name);
        this.personalchat_edit = (EditText) findViewById(R.id.personalchat_edit);
    }

    /**
     * Fetches the group's records for one day. The date is fixed to the current time on the first
     * call, so later calls (messages 100 and 999) ask for the same yyyy-MM-dd day. The Gson list
     * is parsed with a TypeToken; success posts 501, and a parse failure posts a message with what
     * -1 carrying the raw reply under "value".
     */
    private void getChatRecord() {
        if (date == null) {
            date = new Date();
        }
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = URLUtil.getDomainName() + "/chat/getGroupChatRecord.app";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    params.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date));
                    params.put("groupId", groupTemp.getId());
                    // Computed last so that the signature covers account, password, date and
                    // groupId.
                    params.put("sign", Signature.getSignatureByDES(params));
                    String response = new HTTPUtil(GroupChatActivity.this).sendPOSTRequestAutoSession(path, params, "utf-8");
                    try {
                        groupChatRecords = gson.fromJson(response, new TypeToken<List<CgGroupChatRecord>>() {
                        }.getType());
                        handler.sendEmptyMessage(501);
                    } catch (Exception e) {
                        Message message = new Message();
                        message.what = -1;
                        message.getData().putString("value", response);
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Uploads files[0] as multipart field "file" to /push/uploadImage.app with account, password,
     * group id and the session id. A reply containing "<img>" counts as success and becomes the
     * content of a type -2 message echoed locally through selfSendMessage, not sent through send.
     * Any other reply posts what -1 with the reply attached.
     */
    private void uploadpic() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = URLUtil.getPushName() + "/push/uploadImage.app";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    params.put("targetGroupId", groupTemp.getId());
                    if (files != null) {
                        String response = null;
                        response = HTTPUtil.toUploadFile(files, new String[]{"file"}, path,
                                params, myApplication.getSessionId());
                        if (response.indexOf("<img>") < 0) {
                            Message message = new Message();
                            message.what = -1;
                            message.getData().putString("value", response);
                            handler.sendMessage(message);
                        } else {
                            PushContentContainer pushContentContainer = new PushContentContainer();
                            pushContentContainer.setSource(myApplication.getUser("cg_user").getAccount());
                            pushContentContainer.setSourceName(myApplication.getUser("cg_user").getName());
                            pushContentContainer.setTarget(groupTemp.getId());
                            pushContentContainer.setTargetName(groupTemp.getName());
                            pushContentContainer.setType(-2);
                            pushContentContainer.setContent(response);
                            selfSendMessage(pushContentContainer);
                        }
                    }
                } catch (
                        Exception e)

                {
                    e.printStackTrace();
                }

            }
        }));
    }

    /**
     * Same upload to /push/uploadFile.app; a reply containing the "< file>" marker posts 502 for a
     * success toast and adds no chat row, and any other reply posts what -1 with the reply.
     */
    private void uploadfile() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = URLUtil.getPushName() + "/push/uploadFile.app";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    params.put("targetGroupId", groupTemp.getId());
                    if (files != null) {
                        String response = null;
                        response = HTTPUtil.toUploadFile(files, new String[]{"file"}, path,
                                params, myApplication.getSessionId());
                        if (response.indexOf("< file>") < 0) {
                            Message message = new Message();
                            message.what = -1;
                            message.getData().putString("value", response);
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(502);
                        }
                    }
                } catch (
                        Exception e)

                {
                    e.printStackTrace();
                }

            }
        }));
    }


    /**
     * Callable from worker threads: it wraps the container in a what-1 message so the UI thread
     * appends the sender's own row and clears the input.
     */
    private void selfSendMessage(PushContentContainer pushContentContainer) {
        Message message = handler.obtainMessage(1);
        message.obj = pushContentContainer;
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Inserts an empty MediaStore image entry (fixed name, description and JPEG type) to obtain a
     * URI and passes it as EXTRA_OUTPUT so the camera writes there. Storing it in imageUri lets
     * onActivityResult fall back to it when the result has no data; the request code depends on
     * SDK 19.
     */
    public void getPicFromCapture(View v) {//调用系统照相机
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "testing");
            values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (Build.VERSION.SDK_INT >= 19) {
                startActivityForResult(intent, SELECT_PIC_KITKAT);
            } else {
                startActivityForResult(intent, SELECT_PIC);
            }
        } catch (Exception e) {
            Toast.makeText(this, "打开相机错误", Toast.LENGTH_LONG).show();
        }
    }

    public void getPicFromContent(View v) {//直接从相册获取
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Limits the gallery picker to JPEG, matching the JPEG path that getImage decodes and
            // re-encodes.
            intent.setType("image/jpeg");
            if (Build.VERSION.SDK_INT >= 19) {
                startActivityForResult(intent, SELECT_PIC_KITKAT);
            } else {
                startActivityForResult(intent, SELECT_PIC);
            }
        } catch (Exception e) {
            Toast.makeText(this, "打开相册错误", Toast.LENGTH_LONG).show();
        }
    }

    public void getFile(View v) {
        try {
            Intent intent;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type is allowed; the result goes to uploadfile without scaling.
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (Build.VERSION.SDK_INT >= 19) {
                startActivityForResult(intent, SELECT_FILE_KITKAT);
            } else {
                startActivityForResult(intent, SELECT_FILE);
            }
        } catch (Exception e) {
            Toast.makeText(this, "打开文件选择器出现错误", Toast.LENGTH_LONG).show();
        }
    }

    public void gotoSelectCountenance(View view) {
        // The layout id doubles as the request code, and onActivityResult matches the emoji result
        // on that same value.
        startActivityForResult(new Intent(this, SelectCountenanceActivity.class), R.layout.activity_select_countenance);
    }
}
