/*
 * Shows the details of one practice station whose id comes from the launching Intent. onCreate
 * builds the handler and collects the tagged views before getData starts a worker thread. The
 * worker POSTs the id with the user's account, a re-encrypted password and a signature, then
 * parses the JSON reply into practiceStation. It sends message 1 so the handler binds the fields
 * to the views on the main thread. Each button passes the current practiceStation to another
 * screen; until the reply arrives, that object holds only the id.
 */
package com.example.ezh.PersonalCenter.PracticeStation;

import com.example.ezh.Utils.URLUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.attendance.CheckWorkAttendanceActivity;
import com.example.ezh.entity.CgPracticeStation;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowPracticeStation extends MyActivity {

    /**
     * Created on the main thread, so messages from the worker run here: 1 binds the data and -2
     * shows a failure toast.
     */
    private Handler handler;
    private TextView show_practice_station_name;
    private TextView show_practice_station_usercount;
    private TextView show_practice_station_address;
    private TextView show_practice_station_info;
    /**
     * Starts as a placeholder holding only the id, and is replaced wholesale by the parsed server
     * object on the worker thread.
     */
    private CgPracticeStation practiceStation;
    private Context self;
    /**
     * The views that bindData fills; initView adds them in a fixed order.
     */
    private ArrayList<View> views;

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        bindData();
                        break;
                    // Any other code, such as the -1 sent from the finally block, matches no case
                    // and is ignored.
                    case -2:
                        Toast.makeText(ShowPracticeStation.this, "查询失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_show_practice_station);
        self = this;
        String id = getIntent().getStringExtra("id");
        practiceStation =  new CgPracticeStation();
        practiceStation.setId(id);

        // The handler and the views must exist before getData runs, because the worker posts to
        // the handler and bindData reads the views.
        initHandler();
        initView();
        getData();
        LinearLayout show_practice_station_hidelayout = (LinearLayout) findViewById(R.id.show_practice_station_hidelayout);
        // Only users of type 1 see this layout; every other type has it removed.
        if(myApplication.getUser("cg_user").getType()!=1){
            show_practice_station_hidelayout.setVisibility(View.GONE);
        }else {
            show_practice_station_hidelayout.setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            public void run() {
                try {
                    //创建待传递的参数
                    String path = URLUtil.getDomainName() + "/practiceStation/getPracticeStationById.app";
                    //POST方式提交数据
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("id", practiceStation.getId());
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    // The signature is computed after the other three entries are added, so it
                    // covers id, account and password. The stored password is decrypted with one
                    // key and encrypted again with another before it is sent.
                    params.put("sign", Signature.getSignatureByDES(params));

                    //传递参数
                    String response = new HTTPUtil(ShowPracticeStation.this).sendPOSTRequestAutoSession(path, params, "utf-8");
                    try {
                        //将接收到的JSON数据解析成对象（使用Gson需设置对象变量与JSON字段名相同）
                        practiceStation = gson.fromJson(response, CgPracticeStation.class);
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        // Only a parse failure reaches this toast; a network failure goes to the
                        // outer catch and only prints a stack trace.
                        handler.sendEmptyMessage(-2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(-1);
                }
            }
        }));
    }

    /**
     * 加载实训站数据。
     */
    private void bindData() {
        try {
            // Exceptions from binding are only printed, so the views keep whatever text they
            // showed before.
            new SimpleAdapterUtil().bindViewByTag(this, practiceStation, views, "data.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void userlist(View view) {
        // Passing the object as an extra relies on it being Serializable, and the user list screen
        // reads it back with getSerializableExtra.
        startActivity(new Intent(ShowPracticeStation.this, ShowPracticeStationUser.class).putExtra("practiceStation", practiceStation));
    }

    public void attendance(View view) {
        startActivity(new Intent(ShowPracticeStation.this, ShowPracticeStationUserAttendance.class).putExtra("practiceStation", practiceStation));
    }

    public void location(View view) {
        // Before the fetch returns, latitude and longitude are null, so a tap does nothing and no
        // map opens.
        if (practiceStation.getLatitude() == null || practiceStation.getLongitude() == null) {
            return;// 实习点的位置还没有加载到
        }
        LatLng currentPt = new LatLng(Double.valueOf(practiceStation.getLatitude()), Double.valueOf(practiceStation.getLongitude()));
        startActivity(new Intent(ShowPracticeStation.this, ShowPracticeStationLocation.class).putExtra("currentPt", currentPt).putExtra("practiceStation", practiceStation));
    }

    private void initView() {
        views = new ArrayList<View>();
        views.add(findViewById(R.id.show_practice_station_name));
        views.add(findViewById(R.id.show_practice_station_address));
        views.add(findViewById(R.id.show_practice_station_usercount));
        views.add(findViewById(R.id.show_practice_station_info));
        // The area view has no field of its own and is reached only through this list.
        views.add(findViewById(R.id.show_practice_station_area));
    }

    public void gotoCheckWorkAttendance(View view) {
        startActivity(new Intent(this, CheckWorkAttendanceActivity.class).putExtra("practiceStation", practiceStation));
    }
}
