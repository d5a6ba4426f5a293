/*
 * Sends one string over a new TCP connection and returns the first chunk of the reply. The socket
 * is kept in a static field so close() can reach it; send opens it and its finally block calls
 * close().
 */
package com.example.ezh.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * TCP连接工具类
 */
public class TCPClientUtil {
    /*socket通信对象*/
    private static Socket sock = null;

    /**
     * 关闭socket对象
     */
    public static final void close() throws Exception {
        sock.close();
    }

    /**
     * TCP通信
     *
     * @param sendMsg
     * @param ip
     * @param port
     */
    public static final String send(String sendMsg, String ip, int port) {
        if (sendMsg == null || sendMsg.length() < 0)
            sendMsg = " ";
        String returnstr = null;
        try {
            // 1.创建客户端Socket，指定服务器地址和端口
            InetAddress serverAddr = InetAddress.getByName(ip);
            sock = new Socket(serverAddr, port);
            // 2.获取输出流，向服务器端发送信息
            BufferedOutputStream bos = new BufferedOutputStream(
                    sock.getOutputStream());
            // 3.获取输入流，并读取服务器端的响应信息
            BufferedInputStream bis = new BufferedInputStream(
                    sock.getInputStream());
            // getBytes uses the platform default charset, and the reply is decoded the same way.
            byte[] sendbyte = sendMsg.getBytes();
            bos.write(sendbyte);
            bos.flush();
            byte[] buf = new byte[1024];
            // A single read of at most 1024 bytes: a longer reply, or one arriving in parts, is
            // cut to what this read returns; end of stream leaves null.
            int len = bis.read(buf);
            if (len != -1)
                returnstr = new String(buf, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                close();
            } catch (Exception e) {

            }
        }
        return returnstr;
    }
}
