package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in terminal's attendance (see Terminal): computed from the detection logs and users it
 * holds against the setting it was sent (40). A working day with no log is an absence; the first
 * log of the day is the punch-in, the last one the punch-out; one log alone is a missed punch.
 */
final class Attendance {

    private Attendance() {
    }

    static JSONObject restoredSetting(JSONObject setting) {
        if (setting == null) {
            return Terminal.json("result", -1);
        }
        return Terminal.json("result", 0, "attendance_device", setting.optString("attendance_device"),
                "attendance_morning_time", setting.optString("attendance_morning_time"),
                "attendance_afternoon_time", setting.optString("attendance_afternoon_time"),
                "attendance_days", join(setting.optJSONArray("attendance_days")),
                "attendance_departments", join(setting.optJSONArray("attendance_departments")));
    }

    private static String join(JSONArray array) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; array != null && i < array.length(); i++) {
            text.append(i == 0 ? "" : ",").append(array.opt(i));
        }
        return text.toString();
    }

    static JSONArray overview(Terminal terminal, JSONObject request) {
        JSONArray overview = new JSONArray();
        for (JSONObject user : users(terminal, request)) {
            int present = 0;
            int absent = 0;
            int late = 0;
            int early = 0;
            int missed = 0;
            String month = "";
            for (JSONObject day : days(terminal, user, request)) {
                month = day.optString("attendance_date").substring(0, 7);
                if (day.optBoolean("is_day_off")) {
                    continue;
                }
                if (day.optBoolean("is_absence")) {
                    absent++;
                    continue;
                }
                present++;
                late += day.optInt("attendance_late_time") > 0 ? 1 : 0;
                early += day.optInt("attendance_early_leave") > 0 ? 1 : 0;
                missed += day.optString("attendance_afternoon").isEmpty() ? 1 : 0;
            }
            overview.put(Terminal.json("device_id", terminal.deviceId, "user_id", user.optString("user_id"),
                    "user_name", user.optString("user_name"), "user_department_id", user.optString("department_id"),
                    "user_department_name", user.optString("user_department"), "attendance_date", month,
                    "attendance_day", present, "absence_day", absent, "late_day", late, "leave_early_day", early,
                    "missed_attendance", missed));
        }
        return overview;
    }

    static JSONArray detail(Terminal terminal, JSONObject request) {
        JSONArray detail = new JSONArray();
        String only = request.optString("user_id");
        for (JSONObject user : users(terminal, request)) {
            if (only.isEmpty() || only.equals(user.optString("user_id"))) {
                for (JSONObject day : days(terminal, user, request)) {
                    detail.put(day);
                }
            }
        }
        return detail;
    }

    /** The users of the configured departments; none without a setting. */
    private static List<JSONObject> users(Terminal terminal, JSONObject request) {
        List<JSONObject> users = new ArrayList<>();
        JSONObject setting = terminal.attendanceSetting;
        if (setting == null) {
            return users;
        }
        String departments = setting.optJSONArray("attendance_departments") == null ? "" : setting.optJSONArray("attendance_departments").toString();
        for (JSONObject user : terminal.users.values()) {
            if (departments.contains("\"" + user.optString("department_id") + "\"")) {
                users.add(user);
            }
        }
        return users;
    }

    /** One row per day of the requested month (the current one by default) up to today. */
    private static List<JSONObject> days(Terminal terminal, JSONObject user, JSONObject request) {
        JSONObject setting = terminal.attendanceSetting;
        Calendar day = Calendar.getInstance();
        long now = day.getTimeInMillis();
        int year = request.optInt("attendance_year", day.get(Calendar.YEAR));
        int month = request.optInt("attendance_month", day.get(Calendar.MONTH) + 1);
        day.clear();
        day.set(year, month - 1, 1);
        int morning = minutes(setting.optString("attendance_morning_time"));
        int afternoon = minutes(setting.optString("attendance_afternoon_time"));
        String workdays = setting.optJSONArray("attendance_days") == null ? "" : setting.optJSONArray("attendance_days").toString();
        List<JSONObject> rows = new ArrayList<>();
        while (day.get(Calendar.MONTH) == month - 1 && day.getTimeInMillis() <= now) {
            long start = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            Calendar local = Calendar.getInstance();
            local.setTimeInMillis(start);
            int weekday = (local.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            long first = Long.MAX_VALUE;
            long last = Long.MIN_VALUE;
            for (JSONObject log : terminal.logs) {
                long time = log.optLong("detect_time");
                if (user.optString("user_id").equals(log.optString("user_id")) && time >= start && time < day.getTimeInMillis()) {
                    first = Math.min(first, time);
                    last = Math.max(last, time);
                }
            }
            boolean dayOff = !workdays.contains(String.valueOf(weekday));
            boolean absent = !dayOff && first == Long.MAX_VALUE;
            boolean single = first == last;
            int lateMinutes = absent || dayOff ? 0 : Math.max(0, minutes(first) - morning);
            int earlyMinutes = absent || dayOff || single ? 0 : Math.max(0, afternoon - minutes(last));
            rows.add(Terminal.json("device_id", terminal.deviceId, "user_id", user.optString("user_id"),
                    "user_name", user.optString("user_name"), "is_absence", absent, "attendance_early_leave", earlyMinutes,
                    "attendance_late_time", lateMinutes, "attendance_morning", absent || dayOff ? "" : time(first),
                    "attendance_afternoon", absent || dayOff || single ? "" : time(last), "attendance_date", Terminal.day(start),
                    "is_day_off", dayOff));
        }
        return rows;
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return parts.length < 2 ? 0 : Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    private static int minutes(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static String time(long time) {
        return String.format(Locale.US, "%02d:%02d", minutes(time) / 60, minutes(time) % 60);
    }
}
