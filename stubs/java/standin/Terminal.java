package standin;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for a face-recognition / temperature terminal (a device is not rebuilt). It speaks the
 * phone's protocol from its own 127.0.0.x address: answers the UDP scan, connects back over TCP,
 * frames and checks messages as the phone does, and answers each command from the state it keeps
 * (what the phone sent it, plus what a run gives it before start). It fetches files from the
 * phone's FTP server when told to (16).
 */
public class Terminal {

    /** The key of each direction, as the phone's code has it. */
    public static final String TO_PHONE_KEY = "YOUR_SECRET_KEY";
    public static final String FROM_PHONE_KEY = "CHECK_KEY_PLACEHOLDER";
    public static final String UDP_KEY = "<check_key>";
    private static final int UDP_PORT = 20166;
    private static final int TCP_PORT = 20167;
    private static final int FTP_PORT = 20168;
    private static final long KEEP_ALIVE_MS = 5000;
    private static final long FRAME_GAP_MS = 150;
    /** How long the device takes to work out an answer. */
    private static final long REPLY_DELAY_MS = 100;

    public final String deviceId;
    public final int deviceType;
    public final String address;

    public volatile String managerId = "";
    public volatile String password = "123456";
    public volatile boolean hasOldData;
    public volatile boolean needOfflineFile;
    public volatile String deviceName = "";
    public volatile String permission = "";
    public volatile int tempMode = 2;
    public volatile boolean allowVisitor;
    public volatile int version = 1;
    public volatile String versionName = "1.0.0";
    public volatile JSONObject attendanceSetting;

    /** Departments, visitors, users (by id) and detection logs, in the phone's field names. */
    public final List<JSONObject> departments = new CopyOnWriteArrayList<>();
    public final List<JSONObject> visitors = new CopyOnWriteArrayList<>();
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    /** Cards that will be swiped, one for each card request (39). */
    public final Queue<String> cardsToSwipe = new ConcurrentLinkedQueue<>();
    /** Every checked message the phone sent, once answered, and the files fetched over FTP by name. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> fetched = new ConcurrentHashMap<>();
    public final AtomicInteger acks = new AtomicInteger();

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Random random = new Random();
    private volatile DatagramSocket udp;
    private volatile Socket tcp;
    private volatile String phoneHost = "127.0.0.1";
    private volatile boolean running;

    public Terminal(String deviceId, int deviceType, String address) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.address = address;
    }

    // ---------------------------------------------------------------- what a run gives it

    public Terminal department(String id, String name) {
        departments.add(json("department_id", id, "department_name", name));
        return this;
    }

    public Terminal user(String id, String name, String departmentId, String departmentName, String picBase64) {
        JSONObject user = json("user_id", id, "user_name", name, "department_id", departmentId, "user_department", departmentName,
                "end_time", 0L, "last_update_time", 1L, "last_pic_update_time", 1L, "pic_base64", picBase64);
        put(user, "ic_cards", new JSONArray());
        users.put(id, user);
        return this;
    }

    public Terminal visitor(String id, String name, String code, long endTime) {
        visitors.add(json("visitor_id", id, "visitor_name", name, "visitor_code", code, "end_time", endTime,
                "add_time", System.currentTimeMillis(), "visitor_reason", "", "visitor_target", ""));
        return this;
    }

    public JSONObject log(String logId, String userId, long time, double temp) {
        JSONObject user = users.get(userId);
        JSONObject log = json("detect_log_id", logId, "detect_device_id", deviceId, "detect_cost_time", 300L, "detect_time", time,
                "user_id", userId, "user_name", user == null ? "" : user.optString("user_name"),
                "user_department_id", user == null ? "" : user.optString("department_id"),
                "user_department_name", user == null ? "" : user.optString("user_department"),
                "visitor_code", "", "pic_base64", user == null ? "" : user.optString("pic_base64"), "temp", temp, "ic_card", "");
        logs.add(log);
        return log;
    }

    // ---------------------------------------------------------------- life cycle

    public Terminal start() throws IOException {
        running = true;
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(InetAddress.getByName(address), UDP_PORT));
        Thread thread = new Thread(this::receiveUdp, "terminal-udp-" + deviceId);
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() {
        running = false;
        close(udp);
        close(tcp);
        sender.shutdownNow();
        try {
            sender.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    public boolean isConnected() {
        Socket socket = tcp;
        return socket != null && !socket.isClosed();
    }

    /** Opens the TCP link to the phone, if there is none, and says who it is. */
    public synchronized void connect() {
        if (!running || isConnected()) {
            return;
        }
        try {
            Socket socket = new Socket();
            socket.bind(new InetSocketAddress(InetAddress.getByName(address), 0));
            socket.connect(new InetSocketAddress(InetAddress.getByName(phoneHost), TCP_PORT), 3000);
            tcp = socket;
            // Said and waited for, so the phone knows the link before the scan reply.
            send(1, new JSONObject());
            sender.submit(() -> null).get();
            Thread reader = new Thread(() -> receiveTcp(socket), "terminal-tcp-" + deviceId);
            reader.setDaemon(true);
            reader.start();
            Thread keepAlive = new Thread(() -> {
                while (running && !socket.isClosed()) {
                    sleep(KEEP_ALIVE_MS);
                    send(1, new JSONObject());
                }
            }, "terminal-alive-" + deviceId);
            keepAlive.setDaemon(true);
            keepAlive.start();
        } catch (Exception e) {
            tcp = null;
        }
    }

    public void disconnect() {
        close(tcp);
    }

    // ---------------------------------------------------------------- framing and checks

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** EE EE, the payload, its byte sum in two bytes (high first), FF FF. */
    static byte[] frame(String payload) {
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[data.length + 6];
        frame[0] = (byte) 0xEE;
        frame[1] = (byte) 0xEE;
        System.arraycopy(data, 0, frame, 2, data.length);
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        frame[frame.length - 4] = (byte) (sum >> 8);
        frame[frame.length - 3] = (byte) sum;
        frame[frame.length - 2] = (byte) 0xFF;
        frame[frame.length - 1] = (byte) 0xFF;
        return frame;
    }

    /** The payload of a frame lying at buffer[start, end), or null when the sum does not match. */
    static String unframe(byte[] buffer, int start, int end) {
        if (end - start < 6 || buffer[start] != (byte) 0xEE || buffer[start + 1] != (byte) 0xEE
                || buffer[end - 2] != (byte) 0xFF || buffer[end - 1] != (byte) 0xFF) {
            return null;
        }
        int sum = 0;
        for (int i = start + 2; i < end - 4; i++) {
            sum += buffer[i] & 0xFF;
        }
        if (buffer[end - 4] != (byte) (sum >> 8) || buffer[end - 3] != (byte) sum) {
            return null;
        }
        return new String(buffer, start + 2, end - start - 6, StandardCharsets.UTF_8);
    }

    private String message(int command, JSONObject data, String key) {
        JSONObject message = new JSONObject();
        put(message, "device_id", deviceId);
        if (command != 17) {
            put(message, "manager_id", managerId);
        }
        put(message, "command_type", command);
        String commandId = Long.toHexString(random.nextLong());
        put(message, "command_id", commandId);
        put(message, "data", data);
        put(message, "check", md5(key + commandId + data.toString()));
        return message.toString();
    }

    /** Sends a framed message over TCP, leaving a gap after it as the phone needs. */
    public void send(int command, JSONObject data) {
        sendFrame(frame(message(command, data, TO_PHONE_KEY)));
    }

    /** Sends a framed message whose check is wrong. */
    public void sendWithWrongCheck(int command, JSONObject data) {
        sendFrame(frame(message(command, data, "wrong key")));
    }

    private void sendFrame(byte[] frame) {
        if (sender.isShutdown()) {
            return;
        }
        sender.execute(() -> {
            Socket socket = tcp;
            if (socket == null || socket.isClosed()) {
                return;
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close(socket);
            }
            sleep(FRAME_GAP_MS);
        });
    }

    /** Pushes a detection log the device has just made (15). */
    public void pushLog(JSONObject log) {
        if (!logs.contains(log)) {
            logs.add(log);
        }
        send(15, log);
    }

    public List<JSONObject> received(int command) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : received) {
            if (message.optInt("command_type") == command) {
                found.add(message);
            }
        }
        return found;
    }

    private void receiveUdp() {
        byte[] buffer = new byte[4096];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String text = unframe(buffer, 0, packet.getLength());
                boolean framed = text != null;
                if (!framed) {
                    text = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
                }
                JSONObject message = new JSONObject(text);
                JSONObject data = message.optJSONObject("data");
                if (message.optInt("command_type") != 1 || data == null
                        || !md5(UDP_KEY + message.optString("command_id") + data.toString()).equalsIgnoreCase(message.optString("check"))) {
                    continue;
                }
                phoneHost = packet.getAddress().getHostAddress();
                if (framed && !message.has("device_id")) {
                    connect();
                    answerScan(message.optString("manager_id"), packet);
                } else if (!framed && deviceId.equalsIgnoreCase(message.optString("device_id"))) {
                    connect();
                }
            } catch (Exception e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void answerScan(String phoneManager, DatagramPacket packet) throws IOException {
        JSONObject data = json("device_id", deviceId, "device_type", deviceType, "has_old_data", hasOldData,
                "need_offline_file", needOfflineFile);
        String reported = managerId;
        managerId = managerId.equalsIgnoreCase(phoneManager) ? managerId : "";
        String text = message(2, data, UDP_KEY);
        managerId = reported;
        byte[] frame = frame(text);
        udp.send(new DatagramPacket(frame, frame.length, packet.getSocketAddress()));
    }

    private void receiveTcp(Socket socket) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            InputStream in = socket.getInputStream();
            int read;
            while ((read = in.read(buffer)) != -1) {
                pending.write(buffer, 0, read);
                byte[] bytes = pending.toByteArray();
                int consumed = 0;
                for (int end = 6; end <= bytes.length; end++) {
                    String text = unframe(bytes, consumed, end);
                    if (text != null) {
                        handle(new JSONObject(text));
                        consumed = end;
                        end = consumed + 5;
                    }
                }
                pending.reset();
                pending.write(bytes, consumed, bytes.length - consumed);
            }
        } catch (Exception e) {
            // the link is gone
        } finally {
            close(socket);
        }
    }

    // ---------------------------------------------------------------- commands

    private void handle(JSONObject message) {
        JSONObject data = message.optJSONObject("data");
        if (data == null || !md5(FROM_PHONE_KEY + message.optString("command_id") + data.toString())
                .equalsIgnoreCase(message.optString("check"))) {
            return;
        }
        sleep(REPLY_DELAY_MS);
        answer(message.optInt("command_type"), data);
        received.add(message);
    }

    private void answer(int command, JSONObject data) {
        switch (command) {
            case 3:
                send(4, json("device_id", deviceId, "device_name", deviceName, "device_type", deviceType, "device_version", version,
                        "device_version_name", versionName, "device_user_count", users.size(), "device_visotor_count", visitors.size(),
                        "detect_log_count", logs.size()));
                break;
            case 5:
                syncUsers(data);
                break;
            case 7:
                send(8, json("user_id", data.optString("user_id"), "import_result", storePhoto(data) ? 0 : 1));
                break;
            case 9:
                JSONArray ids = new JSONArray();
                for (JSONObject log : logs) {
                    ids.put(log.optString("detect_log_id"));
                }
                send(10, json("detect_log_ids", ids));
                break;
            case 11:
                JSONArray wanted = data.optJSONArray("need_log_ids");
                for (JSONObject log : logs) {
                    if (wanted != null && wanted.toString().contains("\"" + log.optString("detect_log_id") + "\"")) {
                        send(12, log);
                    }
                }
                break;
            case 13:
                visitors.clear();
                addAll(visitors, data.optJSONArray("visitors"));
                send(14, json("import_visitor_result", 0));
                break;
            case 16:
                Thread ftp = new Thread(() -> fetch(data), "terminal-ftp-" + deviceId);
                ftp.setDaemon(true);
                ftp.start();
                break;
            case 18:
                acks.incrementAndGet();
                break;
            case 19:
                boolean right = password.equals(data.optString("old_password"));
                if (right) {
                    password = data.optString("new_password");
                }
                send(19, json("result", right ? 0 : -1));
                break;
            case 20:
                send(20, new JSONObject());
                managerId = "";
                break;
            case 21:
                deviceName = data.optString("device_name");
                permission = data.optString("device_permission");
                tempMode = data.optInt("temp_mode");
                allowVisitor = data.optBoolean("allow_visitor");
                send(21, json("result", 0));
                break;
            case 23:
                bind(data);
                break;
            case 25:
                send(26, json("departments", new JSONArray(departments)));
                break;
            case 27:
                send(28, json("visitors", new JSONArray(visitors)));
                break;
            case 29:
                sendUsers();
                break;
            case 31:
                departments.clear();
                addAll(departments, data.optJSONArray("departments"));
                send(31, json("import_classify_result", 0));
                break;
            case 38:
                send(38, json("result", 0));
                if (data.optInt("update_type") == 1) {
                    users.remove(data.optString("user_id"));
                } else if (data.has("user_id")) {
                    upsertUser(data);
                    // Tells the phone it has loaded the user's cards.
                    send(7, json("user_id", data.optString("user_id")));
                }
                break;
            case 39:
                String card = cardsToSwipe.poll();
                if (card != null) {
                    send(39, json("result", cardIsBound(card) ? -2 : 0, "card_id", card));
                }
                break;
            case 40:
                attendanceSetting = data;
                send(40, new JSONObject());
                break;
            case 41:
                send(41, json("attendance_overview", Attendance.overview(this, data)));
                break;
            case 42:
                send(42, json("attendance_detail", Attendance.detail(this, data)));
                break;
            case 43:
                attendanceSetting = null;
                send(43, json("result", 0));
                break;
            case 44:
                send(45, Attendance.restoredSetting(attendanceSetting));
                break;
            default:
                break;
        }
    }

    private void bind(JSONObject data) {
        String phoneManager = data.optString("manager_id");
        if (!managerId.isEmpty() && !managerId.equalsIgnoreCase(phoneManager)) {
            send(17, new JSONObject());
            return;
        }
        managerId = phoneManager;
        if (!data.optBoolean("need_restore_data")) {
            departments.clear();
            visitors.clear();
            users.clear();
            logs.clear();
            attendanceSetting = null;
        }
        hasOldData = false;
        send(24, new JSONObject());
    }

    private void sendUsers() {
        List<JSONObject> all = new ArrayList<>(users.values());
        if (all.isEmpty()) {
            send(30, json("is_empty", true));
            return;
        }
        for (int i = 0; i < all.size(); i++) {
            JSONObject user = copy(all.get(i));
            put(user, "is_last_item", i == all.size() - 1);
            send(30, user);
        }
    }

    private void syncUsers(JSONObject data) {
        JSONArray list = data.optJSONArray("users");
        JSONArray need = new JSONArray();
        List<String> ids = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject user = list.optJSONObject(i);
            String id = user.optString("user_id");
            ids.add(id);
            JSONObject held = users.get(id);
            if (held == null || held.optString("pic_base64").isEmpty()
                    || held.optLong("last_pic_update_time") < user.optLong("last_pic_update_time")) {
                need.put(id);
            }
            upsertUser(user);
        }
        users.keySet().retainAll(ids);
        send(6, json("need_update_users", need, "sum_count", users.size()));
    }

    private void upsertUser(JSONObject user) {
        JSONObject held = users.get(user.optString("user_id"));
        JSONObject stored = copy(user);
        if (held != null && held.has("pic_base64")) {
            put(stored, "pic_base64", held.optString("pic_base64"));
            put(stored, "last_pic_update_time", held.optLong("last_pic_update_time"));
        } else {
            stored.remove("last_pic_update_time");
        }
        stored.remove("manager_id");
        stored.remove("sync_time");
        stored.remove("update_type");
        users.put(user.optString("user_id"), stored);
    }

    /** Keeps the photo when it is a JPEG or PNG image. */
    private boolean storePhoto(JSONObject data) {
        JSONObject user = users.get(data.optString("user_id"));
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(data.optString("pic_base64"));
        } catch (IllegalArgumentException e) {
            return false;
        }
        boolean jpeg = image.length > 3 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8;
        boolean png = image.length > 8 && Arrays.equals(Arrays.copyOf(image, 4), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        if (user == null || !(jpeg || png)) {
            return false;
        }
        put(user, "pic_base64", data.optString("pic_base64"));
        put(user, "last_pic_update_time", data.optLong("last_pic_update_time"));
        return true;
    }

    private boolean cardIsBound(String card) {
        for (JSONObject user : users.values()) {
            JSONArray cards = user.optJSONArray("ic_cards");
            for (int i = 0; cards != null && i < cards.length(); i++) {
                if (card.equals(cards.optJSONObject(i).optString("card_id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Logs in to the phone's FTP server and fetches the named file; a firmware file (type 1) reports 22. */
    private void fetch(JSONObject data) {
        boolean firmware = data.optInt("file_type") == 1;
        FTPClient client = new FTPClient();
        try {
            client.connect(phoneHost, FTP_PORT);
            boolean ok = client.login(data.optString("ftp_account"), data.optString("ftp_password"));
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            if (ok) {
                client.enterLocalPassiveMode();
                client.setFileType(FTP.BINARY_FILE_TYPE);
                ok = client.retrieveFile(data.optString("ftp_file_name"), file);
            }
            client.logout();
            if (ok) {
                fetched.put(data.optString("ftp_file_name"), file.toByteArray());
            }
            if (firmware) {
                for (int progress = 0; ok && progress <= 100; progress += 50) {
                    report(progress, progress == 100);
                }
                if (!ok) {
                    report(0, false);
                }
            }
        } catch (IOException e) {
            if (firmware) {
                report(0, false);
            }
        } finally {
            try {
                client.disconnect();
            } catch (IOException ignored) {
                // done anyway
            }
        }
    }

    private void report(int progress, boolean done) {
        send(22, json("download_progress", progress, "download_result", done));
    }

    // ---------------------------------------------------------------- JSON helpers

    static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            put(object, (String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void addAll(List<JSONObject> list, JSONArray array) {
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
    }
}
