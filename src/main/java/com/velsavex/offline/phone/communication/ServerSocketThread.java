/*
 * Serves one accepted TCP client on its own thread. It reads raw chunks, reassembles frames
 * bounded by 0xEE 0xEE and 0xFF 0xFF, verifies a 16-bit byte-sum checksum, then verifies an MD5
 * field inside the JSON payload. The first message that passes both checks sets the client's
 * device ID and fires onTcpConnect. Every verified message goes to onDataReceive, and end of
 * stream, a read error or 12 idle seconds end the thread with onTcpDisconnect. TcpHelper owns
 * these threads and writes frames to them through send.
 */
package com.velsavex.offline.phone.communication;

import android.text.TextUtils;

import com.velsavex.offline.phone.listener.OnSourceStateListener;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class ServerSocketThread extends Thread {
    private static final String TAG = "ServerSocketThread";
    private Socket socket = null;
    private String deviceID = "";
    private InputStream is = null;
    private OutputStream os = null;
    private OnSourceStateListener mListener;
    /**
     * Holds a frame whose head has arrived but whose tail has not. It is null when no partial
     * frame is pending.
     */
    private byte[] cacheData;

    ServerSocketThread(Socket socket, OnSourceStateListener listener) {
        this.socket = socket;
        mListener = listener;
        FaceLog.d(TAG, "ServerSocketThread:检测到新的客户端联入,ip:" + socket.getInetAddress().toString());
        try {
            os = socket.getOutputStream();
            is = socket.getInputStream();
            // A read that waits 12 seconds throws SocketTimeoutException, an IOException, which
            // ends the loop. So a client that sends nothing for 12 s is disconnected.
            socket.setSoTimeout(1000 * 12);
            // The thread starts itself on construction. If getting the streams throws, it is never
            // started.
            start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getDeviceID() {
        return deviceID;
    }

    public Socket getSocket() {
        return socket;
    }

    //发送信息
    public void send(byte[] data) {
        try {
            FaceLog.d(TAG, "send: length=" + data.length);
            // Writes synchronously on the caller's thread, and errors are only logged. TcpHelper
            // calls this from its single worker thread, which keeps frames from different sends
            // from interleaving.
            if (socket != null && !socket.isClosed()) {
                os = socket.getOutputStream();
                os.write(data);
                FaceLog.d(TAG, "send tcp complete");
            }
        } catch (Exception e) {
            e.printStackTrace();
            FaceLog.d(TAG, "send tcp error");
        }
    }


    public void release() {
        try {
            FaceLog.d(TAG, "release");
            // Closing the socket makes the blocked read in run throw, which ends that loop.
            os.close();
            is.close();
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void run() {
        // Each pass reads one chunk of at most 2048 bytes. The bytes are classified by their frame
        // markers rather than by readSize.
        while (!socket.isClosed() && !socket.isInputShutdown()) {
            try {
                byte[] buffer = new byte[2048];
                int readSize = is.read(buffer);
                FaceLog.d(TAG, "run: readSize=" + readSize);
                if (readSize != -1) {
                    int validLength = 0;
                    // Length is taken as one past the last nonzero byte of the fresh zero-filled
                    // buffer. For example, if index 9 is the last nonzero byte, length is 10. The
                    // scan stops above index 0, so an all-zero buffer still gives length 1.
                    for (int i = buffer.length - 1; i > 0; i--) {
                        if (buffer[i] != 0) {
                            validLength = i;
                            break;
                        }
                    }
                    int length = validLength + 1;
                    FaceLog.d(TAG, "startReceive: length=" + length);
                    final byte[] data = new byte[length];
                    System.arraycopy(buffer, 0, data, 0, length);

                    String msg = new String(data, StandardCharsets.UTF_8).trim();
                    FaceLog.d(TAG, "startBodyReceiver 22 : data=" + msg + "  " + data[0] + "  " + (data[0] == (byte) 0xee) + "  " + (data[length - 1] == (byte) 0xff) + "  " + data[length - 1]);
                    // A chunk that starts with EE EE and ends with FF FF holds a whole frame and
                    // is checked at once.
                    if (length > 1 && data[0] == (byte) 0xee && data[1] == (byte) 0xee && data[length - 2] == (byte) 0xff && data[length - 1] == (byte) 0xff) {
                        //包裹完整的数据包
                        FaceLog.d(TAG, "startReceive: full data");
                        dealData(data);
                    } else if (length > 1 && data[0] == (byte) 0xee && data[1] == (byte) 0xee) {
                        // A head-only chunk starts a new pending frame and discards any earlier
                        // unfinished one.
                        FaceLog.d(TAG, "startReceive: head data");
                        cacheData = new byte[length];
                        System.arraycopy(data, 0, cacheData, 0, length);
                    } else if (length > 1 && data[length - 2] == (byte) 0xff && data[length - 1] == (byte) 0xff) {
                        // A tail chunk completes the pending frame. Without a pending head it is
                        // dropped.
                        FaceLog.d(TAG, "startReceive: end data");
                        if (cacheData != null) {
                            byte[] temp = new byte[cacheData.length + length];
                            System.arraycopy(cacheData, 0, temp, 0, cacheData.length);
                            System.arraycopy(data, 0, temp, cacheData.length, length);
                            dealData(temp);
                            cacheData = null;
                        }
                    } else {
                        // A chunk with neither marker is appended to the pending frame, or dropped
                        // if no head has arrived.
                        FaceLog.d(TAG, "startReceive: middle data");
                        if (cacheData != null) {
                            byte[] temp = new byte[cacheData.length + length];
                            System.arraycopy(cacheData, 0, temp, 0, cacheData.length);
                            System.arraycopy(data, 0, temp, cacheData.length, length);
                            cacheData = temp;
                        }
                    }
                } else {
                    // read returned -1, meaning the peer closed its side. The thread reports the
                    // disconnect and exits here, skipping the code after the loop.
                    release();
                    FaceLog.i(TAG, "run: 断开连接");
                    mListener.onTcpDisconnect(socket.getInetAddress().toString().replace("/", ""), deviceID);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Also reached by the 12 s read timeout and by reads on a socket closed through
                // release.
                break;
            }
        }
        // The peer address is reported without the leading slash that InetAddress.toString adds.
        // deviceID is still empty if no message was ever verified.
        mListener.onTcpDisconnect(socket.getInetAddress().toString().replace("/", ""), deviceID);
        release();
        FaceLog.i(TAG, "run: 断开连接");
    }

    private void dealData(byte[] data) {
        long checkSum = 0;
        int dataCheckLength = data.length;
        // Frame layout is EE EE, payload, high sum byte, low sum byte, FF FF. The loop sums
        // payload bytes at indices 2 to length-5. For example, payload "AB" (0x41, 0x42) gives a
        // sum of 0x83, and the frame EE EE 41 42 00 83 FF FF passes.
        for (int i = 2; i < dataCheckLength - 4; i++) {
            checkSum = checkSum + (data[i] & 0xff);
        }
        byte[] sumBuffer = new byte[8];
        for (int i = 0; i < 8; i++) {
            sumBuffer[i] = (byte) ((checkSum >> (i * 8)) & 0xff);
        }
        StringUtils.printByte(sumBuffer);
        FaceLog.d(TAG, "startBodyReceiver: data check sum = sumBuffer[1] : " + sumBuffer[1] + "   sumBuffer[0] : " + sumBuffer[0] + "  data[length - 4] : " + data[dataCheckLength - 4] + "  data[length - 3] : " + data[dataCheckLength - 3] + "  " + (data[dataCheckLength - 4] == sumBuffer[1] && data[dataCheckLength - 3] == sumBuffer[0]));
        // Only the low 16 bits of the sum are compared, so longer payloads wrap around. A mismatch
        // drops the frame with no reply.
        if (data[dataCheckLength - 4] == sumBuffer[1] && data[dataCheckLength - 3] == sumBuffer[0]) {
            // Copies out only the payload, which is the frame length minus 6 bytes.
            byte[] temp = new byte[data.length - 6];
            System.arraycopy(data, 2, temp, 0, temp.length);
            String msg = new String(temp, StandardCharsets.UTF_8).trim();
            FaceLog.d(TAG, "startBodyReceiver: data=" + msg);
            try {
                JSONObject jsonObject = new JSONObject(msg);
                String commandId = jsonObject.optString("command_id");
                String dataText = jsonObject.optString("data");
                String check = jsonObject.optString("check");
                // The check field must equal the MD5 of a fixed key followed by command_id and
                // data, compared case-insensitively. Any other JSON fields are not covered by it.
                String dataMd5 = StringUtils.md5("YOUR_SECRET_KEY" + commandId + dataText);
                if (!dataMd5.equalsIgnoreCase(check)) {
                    FaceLog.e(TAG, "onDataReceive: check md5 failed");
                    return;
                }
                // The device ID is taken from the first verified message only, so onTcpConnect
                // fires once per connection.
                if (TextUtils.isEmpty(deviceID)) {
                    deviceID = jsonObject.optString("device_id");
                    mListener.onTcpConnect(socket.getInetAddress().toString().replace("/", ""), deviceID);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // A JSON parse error also returns early, so only payloads that parse and verify reach
            // the listener.
            mListener.onDataReceive(msg);
        }
    }

}
