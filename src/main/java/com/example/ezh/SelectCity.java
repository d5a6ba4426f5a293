/*
 * Lets the user pick a province, then a city, from lists stored as JSON string resources, and
 * returns both names to the caller. initHAT parses the resources off the UI thread and sends
 * message 0. The handler then fills the province spinner, and each province selection rebuilds the
 * city spinner from that province's children. next reads the text both spinners show and finishes
 * with them as extras.
 */
package com.example.ezh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ezh.entity.view.HatCity;
import com.example.ezh.entity.view.HatProvince;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * "省份城市" 选择
 */
public class SelectCity extends MyActivity {

	/**所有省份*/
	private String[] all_province;
	/**
	 * Parsed province entries; entry i must describe the same province as all_province[i], because
	 * the spinner shows all_province but the chosen index is looked up here. Empty until the
	 * background parse replaces it.
	 */
	private List<HatProvince> provinces;
	/**省份 选择框*/
	private Spinner province;
	/**市 选择框*/
	private Spinner city;
	
/******************************    系统     ******************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		province = (Spinner)this.findViewById(R.id.bbk_province);
		city = (Spinner)this.findViewById(R.id.bbk_city);
		provinces= new ArrayList<HatProvince>();
		initHAT();
	}
	
/******************************    初始化     ******************************************/
	/**
	 * 处理省份数据
	 * 划分省份和城市
	 */
	private void initHAT() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					all_province=gson.fromJson(getResources().getString(R.string.hat_province), String[].class);
					provinces=gson.fromJson(getResources().getString(R.string.hat_json), new TypeToken<List<HatProvince>>(){}.getType());
					// Message 0 is sent only after both fields are assigned; if parsing throws, no
					// message is sent and both spinners stay empty.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

/******************************    处理类     ******************************************/
	/**
	 * 消息处理类
	 */
private Handler handler = new Handler() {
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0://更新 省份spinner 控件，选中省份后更新城市spinner
				final String []mItems = SelectCity.this.all_province;
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(SelectCity.this, android.R.layout.simple_spinner_item, mItems);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				province.setAdapter(adapter);
				province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						List<HatCity> children = provinces.get(pos).getChildren();
						// City names are copied in children order, so a city spinner position
						// matches that province's children list.
						String []mItems=new String[children.size()];
						int index=0;
						for (HatCity hatCity : children) {
							mItems[index]=hatCity.getCity();
							index++;
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(SelectCity.this, android.R.layout.simple_spinner_item, mItems);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						city.setAdapter(adapter);
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				break;
		}
	};
};

/******************************    页面控制     ******************************************/
	/**
	 * 	返回主页面
	 * @param view
	 */
	public void next(View view) {
		// Reads the TextView each spinner currently shows, so both must have a selection; the
		// result code is this screen's layout id.
		Intent intent=new Intent();
		intent.putExtra("province", ((TextView)province.getSelectedView()).getText().toString());
		intent.putExtra("city", ((TextView)city.getSelectedView()).getText().toString());
		setResult(R.layout.activity_select_city, intent);
		this.finish();
		
	}
}
