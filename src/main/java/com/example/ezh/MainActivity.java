/*
 * Runs the app's main screen: a bottom menu of four tabs, each of which swaps a fragment into
 * R.id.content, choosing per tab the fragment that matches the current user's type. onCreate and
 * onStart look up the "cg_user" user in myApplication. If there is one, success() starts the
 * background services. If not, getSettingInfo() from MyActivity is called, and the runnable passed
 * to setSuccessRunnable later calls success() and opens the first tab once. Menu taps reach
 * next(View) with the tab index in the view's tag, and clearSelection keeps the highlighted tab in
 * step with the fragment shown.
 */
package com.example.ezh;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ezh.Fragment.NO1Fragment;
import com.example.ezh.Fragment.NO2Fragment;
import com.example.ezh.Fragment.NO3FragmentS;
import com.example.ezh.Fragment.NO3FragmentT;
import com.example.ezh.Fragment.NO4Fragment;
import com.example.ezh.service.MyService;
import com.example.ezh.service.PushService;
import com.example.ezh.user.ShowUserInfoActivity;

public class MainActivity extends MyActivity{
    
    // Tab fragments, indexed by tab and then by user type
    private Fragment fragments[][] = {
            {new NO1Fragment(), new NO1Fragment()},
            {new NO2Fragment(), new NO2Fragment()},
            {new NO3FragmentS(), new NO3FragmentT()},
            {new NO4Fragment(), new NO4Fragment()},
    };
    // Tab icons: { selected, unselected }
    private int menuPictureResources[][] = {
            { R.drawable.icon_news_pre, R.drawable.icon_news },
            { R.drawable.icon_addresslist_pre, R.drawable.icon_addresslist },
            { R.drawable.icon_mine_pre, R.drawable.icon_mine },
            { R.drawable.icon_resource_pre, R.drawable.icon_resource },
    };
    
    /**
     * Makes the success runnable open tab 0 only the first time it runs, so later runs don't reset
     * the tab the user is on.
     */
    private boolean isInit = false;
    
    /**
     * The platform FragmentManager, because the tab fragments are android.app.Fragment. It must be
     * set before the first setTabSelection call.
     */
    private FragmentManager fragmentManager;
    
    // Tab menu
    private LinearLayout menu_container;

    /**
     * Must run after setContentView, because clearSelection walks menu_container to recolour the
     * tabs.
     */
    private void initView() {
        menu_container = (LinearLayout) findViewById(R.id.menu_container);
        
        
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_main);
        initView();
        // Assigned before the setTabSelection at the end of onCreate, which would otherwise fail
        // inside its try block and show nothing.
        fragmentManager = getFragmentManager();
        setSuccessRunnable(new Runnable() {
			@Override
			public void run() {
				success();
				if(!isInit){
					isInit = true;
					setTabSelection(0);
				}
			}
		});
        // the home tab loads with the user: here only when one is known, else after login or auto-login
        if(myApplication.getUser("cg_user") != null)
            setTabSelection(0);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Re-selects the home tab when launched with isLogin=true. The extra is removed from the
        // activity's own intent, so later onStart calls, such as returning from another screen,
        // don't reset the tab again.
        if(getIntent().getBooleanExtra("isLogin", false)){
            setTabSelection(0);
            getIntent().removeExtra("isLogin");
        }
        if(myApplication.getUser("cg_user") == null){
            getSettingInfo();
        }else{
            Log.i("控制台", "~~"+myApplication.getUser("cg_user").getAccount());
            // success() runs on every start while a user is known. startService on a service that
            // is already running delivers another start command rather than creating a second
            // instance.
            success();
        }
        
    }
    
   

    /**
     * MyService is always started here, but PushService only when a "cg_user" user exists.
     */
    private void success() {
        Log.i("控制台", "登录成功" + myApplication.getUser("cg_user").getAccount());
        Intent serviceIntent = new Intent(this, MyService.class);
        startService(serviceIntent);
        if(myApplication.getUser("cg_user") != null)
            startService(new Intent(this, PushService.class));
    }


    /**
     * Role is 0 with no user, otherwise the user's type. Tab 3 with no user calls getSettingInfo()
     * and leaves both the highlight and the content unchanged. Any exception, such as an index of
     * 4 overflowing fragments, is printed and the tab stays as it was.
     */
    private synchronized void setTabSelection(int index) {
        try {
            int role = 0;
            if(myApplication.getUser("cg_user") == null){
                role = 0;
            }else{
                role = myApplication.getUser("cg_user").getType();
            }
            if(index == 3 && myApplication.getUser("cg_user") == null){
                getSettingInfo();
            }else{
                if(fragments[index].length <= role){
                    role = 0;
                }
                clearSelection(index); // highlight the selected tab
                // Skips the transaction when that fragment is already on screen. Otherwise replace
                // drops whatever fragment R.id.content held. commit is asynchronous, so the swap
                // appears on a later frame.
                if (!fragments[index][role].isAdded()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content, fragments[index][role]);
                    transaction.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects each menu child to be a RelativeLayout whose first child is a LinearLayout holding
     * the ImageView at 0 and the TextView at 1. Child i uses row i of menuPictureResources: column
     * 0 and blue for the selected tab, column 1 and grey for the rest. A layout mismatch throws,
     * is printed, and leaves the tabs partly recoloured.
     */
    private void clearSelection(int index) {
        try {
            for (int i = 0; i < menu_container.getChildCount(); i++) {
                LinearLayout tab = (LinearLayout)((RelativeLayout)menu_container.getChildAt(i)).getChildAt(0);
                TextView tv = (TextView) tab.getChildAt(1);
                ImageView iv = (ImageView) tab.getChildAt(0);
    
                if(i == index){
                    iv.setImageDrawable(getResources().getDrawable(menuPictureResources[i][0]));
                    tv.setTextColor(Color.parseColor("#459BE8"));
                }else{
                    iv.setImageDrawable(getResources().getDrawable(menuPictureResources[i][1]));
                    tv.setTextColor(Color.parseColor("#929292"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void next(View view) {
        // The tag must be a decimal string such as "2". A non-numeric tag throws
        // NumberFormatException here, outside setTabSelection's catch.
        int index = Integer.parseInt(view.getTag().toString());
        setTabSelection(index);
    }
    
    // confirm before exiting on back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 means holding Back opens one dialog rather than many.
        // Returning true consumes the key, so the activity closes only through the positive
        // button, and the negative button just dismisses the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("系统提示")
                    .setMessage("确定要退出吗？")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    finish();
                                }
                            })
                    .setNegativeButton("取消",
                             new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                }
                            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showUserInfo(View view){
        startActivity(new Intent(this, ShowUserInfoActivity.class));
    }
    
    public void gotoMessageRecord(View view){
        startActivity(new Intent(this, MessageRecordActivity.class));
    }
    
}
