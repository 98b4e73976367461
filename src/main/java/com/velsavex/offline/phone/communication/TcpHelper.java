/*
 * Runs a TCP server for client devices and keeps the list of their connection threads. init starts
 * a handler loop that tries every 6 s to bind the server socket through a single-thread executor;
 * that task then starts an accept thread. Each accepted socket becomes a ServerSocketThread, and a
 * new connection from an address already in the list replaces the old one. sendData frames a
 * message and sends it through the same executor, a second 5 s handler loop drops closed
 * connections, and the count and ID queries filter connections against the BindDevice table. The
 * socketThreads lock guards the list against the accept thread, the executor and the handler
 * thread.
 */
package com.velsavex.offline.phone.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.listener.OnSourceStateListener;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * TCP连接管理类
 */
public class TcpHelper {
    private static final String TAG = "TcpHelper";

    private static final int INIT_TCP = 100;
    private static final int CHECK_TCP_CLIENT = 102;
    /**
     * INIT_TCP_DELAY is the period of the rebind check, and CHECK_TCP_INTERVAL is the period of
     * the closed-connection sweep, both in milliseconds.
     */
    private static final int INIT_TCP_DELAY = 6 * 1000;
    private static final int CHECK_TCP_INTERVAL = 5 * 1000;


    private Context mContext;
    private CustomHandler mHandler;
    private ExecutorService mTcpPool;
    private Future<?> mTcpFuture;
    private ServerSocket mServerSocket;
    private Thread mReceiveThread;
    private OnSourceStateListener mListener;
    /**
     * Shared by the accept thread, the executor and the handler thread, so every access is made
     * while holding its monitor.
     */
    private final List<ServerSocketThread> socketThreads = new ArrayList<>();


    public TcpHelper(Context context) {
        this.mContext = context;
        // Handler's no-argument constructor binds to the Looper of the constructing thread, so
        // TcpHelper must be created on a thread that has one, such as the main thread.
        this.mHandler = new CustomHandler(this);
    }

    /**
     * Must run before sendData, which submits to mTcpPool. The single-thread pool runs bind tasks
     * and send tasks one at a time, in order.
     */
    public void init() {
        mTcpPool = Executors.newSingleThreadExecutor();
        initTCP();
        mHandler.sendEmptyMessageDelayed(CHECK_TCP_CLIENT, CHECK_TCP_INTERVAL);
    }

    public void setDataReceiveListener(OnSourceStateListener listener) {
        this.mListener = listener;
    }

    /**
     * Removing all messages stops both handler loops. Closing the server socket makes a blocked
     * accept throw, and the accept loop condition then fails.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiveThread != null && mReceiveThread.isAlive()) {
            mReceiveThread.interrupt();
        }
        try {
            mServerSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (socketThreads) {
            // Only threads still running have their sockets released. The list itself is left as
            // it is.
            for (ServerSocketThread serverSocketThread : socketThreads) {
                if (serverSocketThread != null && serverSocketThread.isAlive() && !serverSocketThread.isInterrupted()) {
                    serverSocketThread.release();
                }
            }
        }
    }

    /**
     * True once a bind has succeeded and until the server socket is closed. It does not reflect
     * whether any client is connected.
     */
    public boolean isConnect() {
        return mServerSocket != null && !mServerSocket.isClosed();
    }


    /**
     * Reposts itself first, so it acts as a watchdog every 6 s. A new bind task is submitted only
     * when there is no open server socket and no earlier task is still pending. Because sendData
     * also stores its task in mTcpFuture, a queued send delays a rebind.
     */
    private void initTCP() {
        mHandler.sendEmptyMessageDelayed(INIT_TCP, INIT_TCP_DELAY);
        if ((mServerSocket == null || mServerSocket.isClosed()) && (mTcpFuture == null || mTcpFuture.isDone())) {
            mTcpFuture = mTcpPool.submit(() -> {
                try {
                    FaceLog.d(TAG, "initTCP ");
                    if (mServerSocket != null && !mServerSocket.isClosed()) {
                        mServerSocket.close();
                    }
                    // Binds the fixed port on all interfaces. If the port is still in use, the
                    // exception is logged and the next 6 s check tries again.
                    mServerSocket = new ServerSocket(Constant.DEFAULT_TCP_PORT);
                    startReceive();
                } catch (Exception e) {
                    FaceLog.e(TAG, "initTCP: failed", e);
                }
            });
        }
    }

    private void startReceive() {
        boolean doStart = false;
        // A new accept thread is created only when none is alive, so a rebind after the socket
        // closes gets a fresh accept loop.
        if (mServerSocket != null && (mReceiveThread == null || mReceiveThread.isInterrupted() || !mReceiveThread.isAlive())) {
            doStart = true;
            mReceiveThread = new Thread(() -> {
                while (mReceiveThread != null && !mReceiveThread.isInterrupted()
                        && mServerSocket != null && !mServerSocket.isClosed()) {
                    try {
                        // Blocks until a client connects. The exception thrown on close is caught,
                        // and the loop condition then ends the loop.
                        Socket socket = mServerSocket.accept();
                        if (socket != null) {
                            String ip = socket.getInetAddress().toString();
                            FaceLog.d(TAG, "startReceive: " + ip);
                            synchronized (socketThreads) {
                                for (int i = 0; i < socketThreads.size(); i++) {
                                    ServerSocketThread socketThread = socketThreads.get(i);
                                    // Matching is by remote address text only. A reconnect from
                                    // the same device address releases the old connection, and i--
                                    // keeps the index on the element that slid into the removed
                                    // slot.
                                    if (socketThread != null && socketThread.getSocket().getInetAddress().toString().equalsIgnoreCase(ip)) {
                                        FaceLog.d(TAG, "remove same client " + socketThread.getDeviceID());
                                        //重复创建TCP，关闭之前创建的
                                        socketThread.release();
                                        socketThreads.remove(i);
                                        i--;
                                    }
                                }
                                // The new ServerSocketThread starts reading at once, using the
                                // listener set at this moment.
                                socketThreads.add(new ServerSocketThread(socket, mListener));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (doStart) {
            try {
                mReceiveThread.start();
            } catch (Exception e) {
                // If start fails, the reference is cleared so the next startReceive creates a new
                // thread.
                if (mReceiveThread != null) {
                    mReceiveThread.interrupt();
                    mReceiveThread = null;
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据设备ID发送信息
     *
     * @param deviceId 设备ID
     * @param message  信息内容
     */
    public void sendData(String deviceId, String message) {
        // Runs on the executor, so sends are serialized, and the 200 ms sleep at the end spaces
        // consecutive frames apart. Errors from individual sockets are only logged inside send.
        mTcpFuture = mTcpPool.submit(() -> {
            final byte[] data = message.getBytes(StandardCharsets.UTF_8);
            // Builds the frame read by ServerSocketThread.dealData. For example, "AB" becomes EE
            // EE 41 42 00 83 FF FF: 2 header bytes, the payload, the sum high byte, the sum low
            // byte, and 2 tail bytes.
            byte[] temp = new byte[data.length + 6];
            System.arraycopy(data, 0, temp, 2, data.length);
            temp[0] = (byte) 0xee;
            temp[1] = (byte) 0xee;
            temp[temp.length - 1] = (byte) 0xff;
            temp[temp.length - 2] = (byte) 0xff;
            long checkSum = 0;
            for (byte aData : data) {
                checkSum = checkSum + (aData & 0xff);
            }
            byte[] sumBuffer = new byte[8];
            for (int i = 0; i < 8; i++) {
                sumBuffer[i] = (byte) ((checkSum >> (i * 8)) & 0xff);
            }
            StringUtils.printByte(sumBuffer);
            temp[temp.length - 3] = sumBuffer[0];
            temp[temp.length - 4] = sumBuffer[1];


            FaceLog.d(TAG, "socketThreads.size()=" + socketThreads.size());
            synchronized (socketThreads) {
                for (ServerSocketThread socketThread : socketThreads) {
                    FaceLog.d(TAG, "thread id:" + socketThread.getDeviceID() + "  send id:" + deviceId);
                    // Only connections whose verified device ID equals deviceId, ignoring case,
                    // receive the frame. A connection that has not sent a verified message yet has
                    // an empty ID.
                    if (socketThread != null && socketThread.isAlive() && !socketThread.isInterrupted() && socketThread.getDeviceID().equalsIgnoreCase(deviceId)) {
                        //如果有deviceID的话 ,只发送给特定设备ID
                        FaceLog.d(TAG, "begin send " + socketThread.getSocket().getInetAddress().toString());
                        FaceLog.d(TAG, "data:" + message);
                        socketThread.send(temp);
                    }
                }
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * 获取tcp连接数量
     *
     * @return 已绑定设备的在线连接数
     */
    public int getActiveClient() {
        // Drops closed connections as it counts. count tallies open connections whose device ID is
        // absent from the BindDevice table.
        int count = 0;
        synchronized (socketThreads) {
            for (int i = 0; i < socketThreads.size(); i++) {
                ServerSocketThread socketThread = socketThreads.get(i);
                if (null == socketThread.getSocket() || socketThread.getSocket().isClosed()) {
                    FaceLog.d(TAG, "remove closed client " + socketThread.getDeviceID());
                    socketThread.release();
                    socketThreads.remove(i);
                    i--;
                } else {
                    long contains = DaoUtils.getInstance()
                            .getDaoSession()
                            .getBindDeviceDao()
                            .queryBuilder()
                            .where(BindDeviceDao.Properties.DeviceID.eq(socketThread.getDeviceID()))
                            .count();
                    if (contains <= 0) {
                        count++;
                    }
                }
            }
        }
        // The list now holds only open connections, so this returns the ones whose device is
        // bound. For example, 3 open connections with 1 unbound give 2.
        return socketThreads.size() - count;
    }

    /**
     * Returns the device IDs of open connections that are in the BindDevice table, in list order.
     * Closed connections are skipped but not removed here.
     */
    public List<String> getActiveDeviceIdList() {
        List<String> deviceIdList = new ArrayList<>();
        synchronized (socketThreads) {
            for (int i = 0; i < socketThreads.size(); i++) {
                ServerSocketThread socketThread = socketThreads.get(i);
                boolean contains = DaoUtils.getInstance()
                        .getDaoSession()
                        .getBindDeviceDao()
                        .queryBuilder()
                        .where(BindDeviceDao.Properties.DeviceID.eq(socketThread.getDeviceID()))
                        .count() > 0;
                if (contains && socketThread.getSocket() != null && !socketThread.getSocket().isClosed()) {
                    deviceIdList.add(socketThread.getDeviceID());
                }
            }
        }
        return deviceIdList;
    }

    private static class CustomHandler extends Handler {
        /**
         * The weak reference lets TcpHelper be collected while messages are still queued. Messages
         * that arrive after that are ignored.
         */
        private final WeakReference<TcpHelper> mTarget;

        private CustomHandler(TcpHelper target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TcpHelper target = mTarget.get();
            if (target != null) {
                switch (msg.what) {
                    case INIT_TCP:
                        // Clears queued duplicates before running, so only one INIT_TCP is pending
                        // once initTCP reposts it.
                        removeMessages(INIT_TCP);
                        target.initTCP();
                        break;
                    case CHECK_TCP_CLIENT:
                        removeMessages(CHECK_TCP_CLIENT);
                        FaceLog.d(TAG, "check connect");
                        synchronized (target.socketThreads) {
                            for (int i = 0; i < target.socketThreads.size(); i++) {
                                ServerSocketThread socketThread = target.socketThreads.get(i);
                                // Runs the same closed-connection sweep as getActiveClient,
                                // without the table lookup.
                                if (null == socketThread.getSocket() || socketThread.getSocket().isClosed()) {
                                    FaceLog.d(TAG, "remove closed client " + socketThread.getDeviceID());
                                    socketThread.release();
                                    target.socketThreads.remove(i);
                                    i--;
                                }
                            }
                        }
                        // Reposting here keeps the sweep running every 5 s until onDestroy removes
                        // all messages.
                        sendEmptyMessageDelayed(CHECK_TCP_CLIENT, CHECK_TCP_INTERVAL);
                        break;
                }
            }
        }
    }
}
