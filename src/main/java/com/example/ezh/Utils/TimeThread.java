/*
 * Watchdog thread: once started, it wakes every frequency milliseconds and, if more than outtime
 * ms have passed since run began, sends one message to errohandler holding a text under the key
 * "value", then ends its loop. Set the handler before start; calling setRunbool(false) stops the
 * loop at its next check without a message.
 */
package com.example.ezh.Utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 线程计时类
 */
public class TimeThread extends Thread {
    private boolean runbool = true;//循环标志
    private int outtime = 10000;//超时时间
    private long starttime;//启动时间
    private long basetime;//基准时间
    private Handler errohandler;//错误处理器
    private int frequency = 200;//更新频率

    /**
     * 运行
     */
    public void run() {
        starttime = System.currentTimeMillis();
        while (runbool) {
            // basetime is only refreshed after a sleep, so with the defaults 200 and 10000 the
            // message goes out after about 51 sleeps, when 10200 > 10000; an interrupted sleep
            // skips that refresh.
            if ((basetime - starttime) > outtime) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("value", "系统无响应");
                msg.setData(data);
                errohandler.sendMessage(msg);
                runbool = false;
            }
            try {
                Thread.sleep(frequency);
                basetime = System.currentTimeMillis();
            } catch (InterruptedException e) {
            }
        }
    }

    public int getOuttime() {
        return outtime;
    }

    public void setOuttime(int outtime) {
        this.outtime = outtime;
    }

    public void setRunbool(boolean runbool) {
        this.runbool = runbool;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getBasetime() {
        return basetime;
    }

    public void setBasetime(long basetime) {
        this.basetime = basetime;
    }

    public Handler getErrohandler() {
        return errohandler;
    }

    public void setErrohandler(Handler errohandler) {
        this.errohandler = errohandler;
    }

    public boolean isRunbool() {
        return runbool;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
