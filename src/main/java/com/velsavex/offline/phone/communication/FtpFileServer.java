/*
 * Runs an embedded Apache FTP server as a bound Android service so other devices can fetch files
 * from the SD card root. A client binds, registers a listener through the binder, then asks it to
 * start the server. The start attempt records its outcome in shared fields and reports it to the
 * listener, and returnFtpResult replays that stored outcome later. The server stops when the
 * service is destroyed or when unbindService is called on this service's own Context.
 */
package com.velsavex.offline.phone.communication;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.velsavex.offline.phone.listener.OnFtpServerListener;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.FileUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public class FtpFileServer extends Service {

    private static final String TAG = "FtpServerService";

    /**
     * Non-null only while a server created by startFtpServer(String) is running. The binder checks
     * it to avoid a second start, and stopFtpServer clears it.
     */
    private FtpServer mFtpServer = null;

    private FtpServerBinder mBinder = new FtpServerBinder();
    private OnFtpServerListener ftpServerListener;
    /**
     * These three fields hold the outcome of the last start attempt, so a listener registered
     * after the start can still get the result through returnFtpResult. hasStart stays false until
     * the first attempt has finished.
     */
    private boolean hasStart = false;
    private boolean startResult = false;
    private Exception startException = null;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // Stops the server before teardown. stopFtpServer does nothing when no server is running.
        stopFtpServer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        FaceLog.d(TAG, "onBind ");
        // Every bind returns the same binder instance, so all bound clients share the single
        // listener slot.
        return mBinder;
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        stopFtpServer();
        super.unbindService(connection);
    }

    //将ip地址传入ftp启动方法

    class FtpServerBinder extends Binder {
        /**
         * Replaces any listener set earlier. Start and stop events go only to the latest one.
         */
        public void setFtpServerListener(OnFtpServerListener listener) {
            FtpFileServer.this.ftpServerListener = listener;
        }

        public void startFtpServer() {
            //获取ip
            hostIP = getLocalIpAddress();
            // The null check turns repeat calls into no-ops while a server runs. The IP is still
            // looked up on each call, and it is only written to the log.
            if (mFtpServer == null) {
                FtpFileServer.this.startFtpServer(hostIP);
            }
        }

        public void returnFtpResult() {
            FtpFileServer.this.returnFtpResult();
        }
    }

    private String hostIP = "";

    public void returnFtpResult() {
        // Replays the stored result only after a start attempt has completed and a listener is
        // set; otherwise it does nothing.
        if (hasStart && null != ftpServerListener) {
            ftpServerListener.onServerStartResult(startResult, startException);
        }
    }

    /**
     * Returns the first non-loopback address that passes isIPV4, in interface enumeration order.
     * It returns null if there is none or if enumeration throws. Upper-casing changes only the hex
     * letters of IPv6 text, and IPv6 text fails the IPv4 test anyway.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String hostAddress = inetAddress.getHostAddress().toUpperCase();
                        if (isIPV4(hostAddress)) {
                            return hostAddress;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断给定字符串是否为ipv4地址
     */
    public static boolean isIPV4(String ip) {
        if (null == ip || ip.length() == 0)
            return false;
        String[] array = ip.split("\\.");
        if (array.length != 4)
            return false;
        for (int i = 0; i < array.length; i++) {
            try {
                int num = Integer.parseInt(array[i]);
                if (num < 0 || num > 255) // 不是ip地址
                    return false;
            } catch (NumberFormatException nfe) {
                return false;
            }
        }
        return true;
    }


    //启动FTP服务
    private void startFtpServer(String ip) {
        // Builds the server with one user and one listener, then starts it. Any exception from
        // configuration or start falls into the catch and becomes a failed result rather than
        // propagating.
        try {
            FaceLog.d(TAG, "startFtpServer: ip=" + ip);
            FtpServerFactory serverFactory = new FtpServerFactory();
            BaseUser user = new BaseUser();
            user.setName(Constant.FTP_ACCOUNT); //用户名
            user.setPassword(Constant.FTP_PASSWORD);//密码
            user.setHomeDirectory(FileUtils.getSDPath());//根目录
            // Seconds a session may stay idle before the server drops it.
            user.setMaxIdleTime(120);

            //read only: the devices only fetch files
            List<Authority> authorities = new ArrayList<>();
            user.setAuthorities(authorities);

            // The user must be saved to the factory's user manager before createServer, or logins
            // with these credentials cannot succeed.
            serverFactory.getUserManager().save(user);

            ListenerFactory listenerFactory = new ListenerFactory();
            listenerFactory.setPort(Constant.DEFAULT_FTP_PORT);
            // A single listener on the configured port. The server accepts on every local
            // interface, not only on the looked-up IP.
            serverFactory.addListener("default", listenerFactory.createListener());

            mFtpServer = serverFactory.createServer();
            mFtpServer.start();
            FaceLog.d(TAG, "开启了FTP服务器  ip = " + ip);


            // The result is stored before the listener is notified, so a returnFtpResult made from
            // inside the callback already sees it.
            startResult = true;
            startException = null;
            if (null != ftpServerListener) {
                ftpServerListener.onServerStartResult(true, null);
            }


        } catch (Exception e) {
            e.printStackTrace();
            startResult = false;
            startException = e;
            if (null != ftpServerListener) {
                ftpServerListener.onServerStartResult(false, e);
            }
        }
        // Set after either branch, so returnFtpResult can report a failure as well as a success.
        hasStart = true;
    }


    private void stopFtpServer() {
        // The null check makes repeated stops harmless, and onServerStop fires only when a running
        // server was actually stopped.
        if (mFtpServer != null) {
            mFtpServer.stop();
            mFtpServer = null;
            FaceLog.d(TAG, "关闭了FTP服务器 ip = " + hostIP);
            if (null != ftpServerListener) {
                ftpServerListener.onServerStop();
            }
        }
    }


}
