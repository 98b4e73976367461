/*
 * Binds one UDP socket on a fixed port, receives framed datagrams on its own thread, rebuilds
 * frames that were split over several datagrams, checks them and passes the JSON text to the
 * listener. A frame is 0xEE 0xEE, then a UTF-8 payload, two checksum bytes and 0xFF 0xFF; sendData
 * builds frames and dealData checks them. Socket creation and all sends run on a single-thread
 * executor, and a Handler re-runs initUDP every six seconds so that a closed or never-bound socket
 * is bound again. Call init before any send method, since init creates the executor, and call
 * onDestroy to stop the retry loop and close the socket.
 */
package com.velsavex.offline.phone.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velsavex.offline.phone.listener.OnSourceStateListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class UdpHelper {
    private static final String TAG = "UdpHelper";
    /**
     * Message code for the handler. Each delivery calls initUDP, which posts the next one, so the
     * retries form a loop.
     */
    private static final int INIT_UDP = 100;
    /**
     * udp绑定失败后，一段时间后再次重连
     */
    private static final int INIT_UDP_DELAY = 1000 * 6;
    private OnSourceStateListener mListener;
    /**
     * Shared by the executor thread, which creates it and sends on it, and by the receive thread.
     * A null or closed value is what makes the next retry bind again.
     */
    private DatagramSocket mClient;
    /**
     * Has a single worker, so binding, sends and the tasks queued by scanDevice and
     * sendConnectRequest run one at a time in the order they were submitted.
     */
    private ExecutorService mUdpPool;
    /**
     * Holds the last submitted task, and initUDP submits no bind while it is unfinished.
     * scanDevice and sendConnectRequest also overwrite it, so a pending send can push a rebind
     * back to the next retry.
     */
    private Future<?> mUdpFuture;
    private Context mContext;
    private Thread mReceiveThread;
    private CustomHandler mHandler;
    /**
     * Holds a partial frame. A head packet sets it, middle packets grow it, and an end packet uses
     * it and clears it. Null means no frame is in progress.
     */
    private byte[] cacheData;//udp分包缓存数据池

    public UdpHelper(Context context) {
        mContext = context;
        // The Handler is created with the Looper of the thread running this constructor, so that
        // thread must have one, as the main thread does.
        mHandler = new CustomHandler(this);
    }


    public void init() {
        mUdpPool = Executors.newSingleThreadExecutor();
        initUDP();
    }

    public void onDestroy() {
        // Clears the pending INIT_UDP retry first, so the loop cannot reopen the socket after it
        // is closed below.
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiveThread != null && mReceiveThread.isAlive()) {
            mReceiveThread.interrupt();
        }
        try {
            // Closing also unblocks a receive call waiting on the receive thread, which then
            // throws and leaves its loop. If the socket was never created this throws, and the
            // exception is caught.
            mClient.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDataReceiveListener(OnSourceStateListener listener) {
        this.mListener = listener;
    }

    private void initUDP() {
        // Posted on every call, whether or not a bind happens, so this repeats every six seconds
        // until onDestroy removes it.
        mHandler.sendEmptyMessageDelayed(INIT_UDP, INIT_UDP_DELAY);
        if (mClient == null || mClient.isClosed()) {
            if (mUdpFuture == null || mUdpFuture.isDone()) {
                mUdpFuture = mUdpPool.submit(() -> {
                    try {
                        FaceLog.d(TAG, "initUDP");
                        // Checked again on the worker, because the socket may have changed between
                        // submission and execution.
                        if (mClient == null || mClient.isClosed()) {
                            // Created unbound (null address) so that SO_REUSEADDR can be set
                            // before bind; the option only takes effect if set before binding.
                            mClient = new MulticastSocket(null);
                            mClient.setReuseAddress(true);
                            SocketAddress address = new InetSocketAddress(Constant.DEFAULT_UDP_PORT);
                            mClient.bind(address);
                            // Runs on the executor thread right after a successful bind. If bind
                            // throws, no receive thread starts and the next retry tries again.
                            startReceive();
                        }
                    } catch (Exception e) {
                        FaceLog.e(TAG, "initUDP: failed", e);
                    }
                });
            }
        }
    }

    private void startReceive() {
        FaceLog.d(TAG, "mClient is null " + (mClient == null));
        if (mClient != null) {
            FaceLog.d(TAG, "mClient is isClosed " + mClient.isClosed());
        }
        // A new thread starts only for an open socket and only when no live receive thread exists,
        // so repeated calls do not start duplicates.
        boolean doStart = (mClient != null && !mClient.isClosed())
                && (mReceiveThread == null || mReceiveThread.isInterrupted() || !mReceiveThread.isAlive());
        if (doStart) {
            mReceiveThread = new Thread(() -> {
                while (true) {
                    // The loop stops when onDestroy has interrupted this thread or when the socket
                    // has been closed.
                    if (mReceiveThread == null || mReceiveThread.isInterrupted()) {
                        break;
                    }
                    if (mClient == null || mClient.isClosed()) {
                        break;
                    }
                    try {
                        //收到的udp包最大长度不能超过2048
                        byte[] bytes = new byte[2048];
                        DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
                        mClient.receive(packet);
                        int packetLength = 0;
                        // The length comes from the buffer, not from the packet: the scan finds
                        // the last non-zero byte and stops before index 0. For a 10-byte frame
                        // ending in 0xFF 0xFF, the scan stops at i = 9 and the length becomes 10.
                        // If no byte after index 0 is non-zero, the length becomes 1.
                        for (int i = bytes.length - 1; i > 0; i--) {
                            if (bytes[i] != 0) {
                                packetLength = i;
                                break;
                            }
                        }
                        packetLength++;
                        FaceLog.d(TAG, "startReceive: length=" + packetLength);
                        byte[] data = new byte[packetLength];
                        System.arraycopy(bytes, 0, data, 0, packetLength);
                        StringUtils.printByte(data);
                        // -18 and -1 are the signed byte values of 0xEE and 0xFF. A packet with
                        // both header and trailer is a whole frame that arrived in one datagram.
                        if (data[0] == -18 && data[1] == -18 && (data[data.length - 2] == -1 && data[data.length - 1] == -1)) {
                            FaceLog.d(TAG, "startReceive: full data");
                            dealData(data);
                        } else if (data[0] == -18 && data[1] == -18 && !(data[data.length - 2] == -1 && data[data.length - 1] == -1)) {
                            FaceLog.d(TAG, "startReceive: head data");
                            //head数据
                            cacheData = new byte[data.length];
                            System.arraycopy(data, 0, cacheData, 0, data.length);
                        } else if (cacheData == null) {
                            FaceLog.d(TAG, "startReceive: no head data");
                        } else if (!(data[0] == -18 && data[1] == -18) && (data[data.length - 2] == -1 && data[data.length - 1] == -1)) {
                            FaceLog.d(TAG, "startReceive: end data");
                            byte[] mergeData = new byte[cacheData.length + data.length];
                            System.arraycopy(cacheData, 0, mergeData, 0, cacheData.length);
                            System.arraycopy(data, 0, mergeData, cacheData.length, data.length);
                            dealData(mergeData);
                            cacheData = null;
                        } else {
                            FaceLog.d(TAG, "startReceive: middle data");
                            byte[] mergeData = new byte[cacheData.length + data.length];
                            System.arraycopy(cacheData, 0, mergeData, 0, cacheData.length);
                            System.arraycopy(data, 0, mergeData, cacheData.length, data.length);
                            cacheData = mergeData;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure closes the socket and ends this thread. The INIT_UDP retry
                        // then binds again, and startReceive starts a new thread.
                        try {
                            if (mReceiveThread != null && !mReceiveThread.isInterrupted()) {
                                mReceiveThread.interrupt();
                                mReceiveThread = null;
                            }
                            mClient.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        break;
                    }
                }
            });
            try {
                // If start fails, the field is cleared so that a later startReceive can create a
                // new thread.
                mReceiveThread.start();
            } catch (Exception e) {
                if (mReceiveThread != null) {
                    mReceiveThread.interrupt();
                    mReceiveThread = null;
                }
                e.printStackTrace();
            }
        }
    }

    public void sendData(final String data, final String ip, final int port) {
        mUdpPool.submit(() -> {
                    try {
                        byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
                        // The six extra bytes are two header bytes, two checksum bytes and two
                        // trailer bytes; the payload is copied in at index 2. Example: payload
                        // "AB" (0x41 0x42) sums to 131 = 0x83, giving EE EE 41 42 00 83 FF FF.
                        byte[] sendBytes = new byte[dataBytes.length + 6];
                        System.arraycopy(dataBytes, 0, sendBytes, 2, dataBytes.length);
                        sendBytes[0] = (byte) 0xEE;
                        sendBytes[1] = (byte) 0xEE;
                        sendBytes[sendBytes.length - 1] = (byte) 0xFF;
                        sendBytes[sendBytes.length - 2] = (byte) 0xFF;
                        long sum = 0; //校验和
                        // Adds the bytes as unsigned values into a long, so the sum cannot
                        // overflow for any datagram size. Only its low two bytes are sent.
                        for (byte dataByte : dataBytes) {
                            sum += dataByte & 0xFF;
                        }
                        FaceLog.d(TAG, "sendData: sum=" + sum + " data : " + data);
                        byte[] sumBytes = new byte[8];
                        for (int k = 0; k < 8; k++) {
                            sumBytes[k] = (byte) ((sum >> (8 * k)) & 0xFFL);
                        }
                        StringUtils.printByte(sumBytes);
                        // The lowest checksum byte goes just before the trailer and the next byte
                        // before it, which is the order dealData checks.
                        sendBytes[sendBytes.length - 3] = sumBytes[0];
                        sendBytes[sendBytes.length - 4] = sumBytes[1];
                        InetAddress inetAddress = InetAddress.getByName(ip);
                        DatagramPacket sendPacket = new DatagramPacket(sendBytes, sendBytes.length, inetAddress, port);
                        // Sends from the bound receive socket, so the datagram leaves from the
                        // listening port. If the socket is null or closed, the exception is caught
                        // and this frame is not sent.
                        mClient.send(sendPacket);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        );

    }

    /**
     * 扫描设备
     */

    public void scanDevice(String managerId) {
        // Builds the scan request on the worker and hands it to sendData, which queues the framed
        // send as a further task behind this one.
        mUdpFuture = mUdpPool.submit(() -> {
            try {
                JSONObject sendData = new JSONObject();
                sendData.put("manager_id", managerId);
                sendData.put("command_type", CommandType.TYPE_SCAN);
                sendData.put("command_id", StringUtils.getRandomString(16));
                JSONObject commonData = new JSONObject();
                commonData.put("phone_type", 2);
                commonData.put("target_device_type", "");
                sendData.put("data", commonData);
                // The check field is the MD5 of a fixed key prefix, the command_id and the JSON
                // text of the data object; dealData computes the same value again when a frame
                // arrives.
                sendData.put("check", StringUtils.md5("<check_key>" + sendData.optString("command_id") + sendData.optJSONObject("data").toString()));
                sendData(sendData.toString(), Constant.SCAN_ADDRESS, Constant.DEFAULT_UDP_PORT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void sendConnectRequest(String managerId, String deviceId, String ip) {
        mUdpFuture = mUdpPool.submit(() -> {
            try {
                JSONObject sendPair = new JSONObject();
                sendPair.put("manager_id", managerId);
                sendPair.put("device_id", deviceId);
                sendPair.put("command_type", CommandType.TYPE_SCAN);
                sendPair.put("command_id", StringUtils.getRandomString(16));
                sendPair.put("data", new JSONObject());
                sendPair.put("check", StringUtils.md5("<check_key>" + sendPair.optString("command_id") + sendPair.optJSONObject("data").toString()));
                InetAddress addr = InetAddress.getByName(ip);
                // Sent as bare UTF-8 JSON, without the header, checksum and trailer that sendData
                // adds, straight to the given IP on the default port.
                byte[] sendByte = sendPair.toString().getBytes(StandardCharsets.UTF_8);
                DatagramPacket dp = new DatagramPacket(sendByte, sendByte.length, addr, Constant.DEFAULT_UDP_PORT);
                FaceLog.d(TAG, "sendConnectRequest: " + sendPair.toString());
                mClient.send(dp);
                StringUtils.printByte(sendByte);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void dealData(byte[] data) {
        long sum = 0;
        // Adds the bytes between the two-byte header and the last four bytes (checksum and
        // trailer), which are the same payload bytes that sendData summed.
        for (int i = 2; i < data.length - 4; i++) {
            sum += data[i] & 0xFF;
        }
        byte[] sumBytes = new byte[8];
        for (int k = 0; k < 8; k++) {
            sumBytes[k] = (byte) ((sum >> (8 * k)) & 0xFFL);
        }
        StringUtils.printByte(sumBytes);
        // Compares only the low two bytes of the checksum. A frame that does not match is dropped
        // without a log entry.
        if (data[data.length - 4] == sumBytes[1] && data[data.length - 3] == sumBytes[0]) {
            byte[] messageData = new byte[data.length - 6];
            // The payload is the frame minus its six framing bytes, starting at index 2. trim
            // removes surrounding whitespace before the JSON is parsed.
            System.arraycopy(data, 2, messageData, 0, messageData.length);
            String messageDataString = new String(messageData, StandardCharsets.UTF_8).trim();
            FaceLog.d(TAG, "startBodyReceiver: data=" + messageDataString);
            try {
                JSONObject json = new JSONObject(messageDataString);
                // Computes the check field again from command_id and the data object. A mismatch,
                // JSON that cannot be parsed, or a missing data object (whose toString call then
                // throws) ends processing here, and the listener is not told.
                if (!StringUtils.md5("<check_key>" + json.optString("command_id") + json.optJSONObject("data").toString()).equalsIgnoreCase(json.optString("check"))) {
                    FaceLog.e(TAG, "onDataReceive: check md5 failed");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Runs on the receive thread. setDataReceiveListener must have been called before the
            // first valid frame arrives.
            mListener.onDataReceive(messageDataString);
        }
    }


    /**
     * Holds the UdpHelper only through a weak reference, so a pending retry does not keep a
     * discarded instance alive. Once that instance has been collected, messages are ignored.
     */
    private static class CustomHandler extends Handler {
        private final WeakReference<UdpHelper> mTarget;

        private CustomHandler(UdpHelper udpHelper) {
            mTarget = new WeakReference<>(udpHelper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UdpHelper udpHelper = mTarget.get();
            if (udpHelper != null) {
                if (msg.what == INIT_UDP) {
                    // Removes any extra queued retries before initUDP posts the next one, so only
                    // one message stays pending.
                    removeMessages(INIT_UDP);
                    udpHelper.initUDP();
                }
            }
        }
    }


}
