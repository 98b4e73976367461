/*
 * Bottom popup that lets the user pick a start date and an end date on year, month and day wheels,
 * then exports the detection logs in that range. The wheels offer only the previous and current
 * month, or December of last year and January when the current month is January, and the current
 * month's days stop at today. The start and end fields store wheel positions, not calendar values,
 * and isStartTime decides which set a wheel change writes to. Confirm turns the stored positions
 * back into dates, rejects a start that is not before the end, queries records by MillTime, writes
 * them to a file under Constant.FILE_PATH, renames it to .csv, and dismisses.
 */
package com.velsavex.offline.phone.main.function.log;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.DetectLog;
import com.velsavex.offline.phone.greendao.gen.DetectLogDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.ExcelUtils;
import com.velsavex.offline.phone.utils.FaceLog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Description 导出某段时间显示的对话框
 */
public class PopOutputTime extends PopupWindow {

    private static final String TAG = "PopOutputTime";

    private Context mContext;

    // 标记开始时间和显示
    private boolean isStartTime = true;

    // 开始时间
    private int startYear = 0;
    private int startMonth = 0;
    private int startDay = 0;

    // 结束时间
    private int endYear = 0;
    private int endMonth = 0;
    private int endDay = 0;

    // 数据源
    private final List<Integer> year = new ArrayList<>();
    private final List<Integer> month = new ArrayList<>();
    private final List<Integer> day = new ArrayList<>();

    /**
     * Description 构造函数
     *
     * @param context 上下文
     */
    public PopOutputTime(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_output_time, null);

        WheelPicker wheelYear = view.findViewById(R.id.wheel_output_year);
        WheelPicker wheelMonth = view.findViewById(R.id.wheel_output_month);
        WheelPicker wheelDay = view.findViewById(R.id.wheel_output_day);

        TextView txtConfirm = view.findViewById(R.id.txt_output_confirm);
        TextView txtStartTime = view.findViewById(R.id.txt_output_start);
        TextView txtEndTime = view.findViewById(R.id.txt_output_end);
        ImageView imgClose = view.findViewById(R.id.img_output_close);

        // 默认显示的为开始时间
        txtStartTime.setSelected(true);
        txtEndTime.setSelected(false);

        // 关闭按钮
        imgClose.setOnClickListener(v -> dismiss());
        // 开始时间
        txtStartTime.setOnClickListener(v -> {
            txtStartTime.setSelected(true);
            txtEndTime.setSelected(false);
            isStartTime = true;
            // Moves the wheels to the stored start positions so they show the start date again
            // when switching back from the end date.
            wheelYear.setSelectedItemPosition(startYear);
            wheelMonth.setSelectedItemPosition(startMonth);
            wheelDay.setSelectedItemPosition(startDay);
        });
        // 结束时间
        txtEndTime.setOnClickListener(v -> {
            txtEndTime.setSelected(true);
            txtStartTime.setSelected(false);
            isStartTime = false;
            wheelYear.setSelectedItemPosition(endYear);
            wheelMonth.setSelectedItemPosition(endMonth);
            wheelDay.setSelectedItemPosition(endDay);
        });
        // 确定输出
        txtConfirm.setOnClickListener(v -> {
            // 拼接输出时间
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.SIMPLIFIED_CHINESE);
            // Both values default to the current time and are kept if parsing throws.
            Date start = new Date();
            Date end = new Date();
            try {
                // The range runs from 00:00 of the start day to 23:59 of the end day. Choosing the
                // same day for both gives 86,340,000 ms. Parsing uses the default time zone. Every
                // day list starts at 1, so a stored day position p is day p + 1 of its own month.
                String startTime = year.get(startYear) + "-" + month.get(startMonth) + "-" + (startDay + 1) + " 00:00";
                String endTime = year.get(endYear) + "-" + month.get(endMonth) + "-" + (endDay + 1) + " 23:59";
                start = simpleDateFormat.parse(startTime);
                end = simpleDateFormat.parse(endTime);
                FaceLog.e(TAG, "startTime=" + startTime + "  endTime=" + endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long startTimeMills = start.getTime();
            long endTimeMills = end.getTime();

            FaceLog.e(TAG, "startTime=" + startTimeMills + "  endTime=" + endTimeMills);

            // 开始时间和结束时间相比较
            if (startTimeMills >= endTimeMills) {
                //时间选择不对
                ToastUtils.show(mContext.getString(R.string.detect_time_error));
                return;
            }

            // 1.
            // 获取sd卡相应目录，生成Excel文件
            // 2.
            // 查询对应时间的详细数据,输出到excel中
            // 3.关闭对话框
            File filePath = new File(Constant.FILE_PATH);

            if (!filePath.exists()) {
                // Creates the export directory and any missing parents.
                filePath.mkdirs();
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Both names are built from the current time to the second with the same pattern, so
            // they share the timestamp and differ only in suffix.
            String excelFileName =  "/" + format.format(new Date(System.currentTimeMillis())) + ".xls";
            String csvFileName =  "/" + format.format(new Date(System.currentTimeMillis())) + ".csv";


            // The only filter is MillTime, with inclusive bounds at both ends; records from every
            // manager in that range are included.
            List<DetectLog> detectLogList = DaoUtils.getInstance().getDaoSession().getDetectLogDao().queryBuilder()
                    .where(DetectLogDao.Properties.MillTime.ge(startTimeMills),
                            DetectLogDao.Properties.MillTime.le(endTimeMills))
                    .orderDesc(DetectLogDao.Properties.MillTime).list();
            for (DetectLog detectLog : detectLogList) {
                FaceLog.e(TAG, "detectLog" + detectLog.toString());
            }
            FaceLog.d(TAG, "output list=" + detectLogList.size());
            // When no rows match, only a message is shown and no file is written.
            if (detectLogList.size() > 0) {
                String filePathName = Constant.FILE_PATH + excelFileName;
                // 表头
                String[] title = new String[3];
                title[0] = context.getString(R.string.detect_log_name);
                title[1] = context.getString(R.string.detect_log_department);
                title[2] = context.getString(R.string.detect_log_time);
                // The file is set up with the title and the three header cells first, then the
                // rows are written to the same path.
                ExcelUtils.initExcel(filePathName, context.getString(R.string.detect_log_title), title);
                ExcelUtils.writeObjListToExcel(detectLogList, filePathName, context);
                File file = new File(filePathName);
                // 重命名为csv后缀
                if (file.exists()) {
                    // The success message appears only when the rename returns true.
                    boolean success = file.renameTo(new File(Constant.FILE_PATH + csvFileName));
                    if (success) {
                        ToastUtils.show(mContext.getString(R.string.detect_output_complete));
                    }
                }
            } else {
                ToastUtils.show("无数据");
            }

            // Reached on every path except a rejected range, which returns early and leaves the
            // popup open for another choice.
            dismiss();
        });

        // 时间数据源获取（以当前时间显示为准）
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // 获取年份
        if (currentMonth >= 2) {
            year.add(currentYear);
            month.add(currentMonth - 1);  //上一月
            month.add(currentMonth);
        } else {
            year.add(currentYear - 1);
            year.add(currentYear);
            month.add(currentMonth);
        }

        // 获取日期
        getDateList(day, currentDay);

        wheelYear.setData(year);
        wheelMonth.setData(month);
        wheelDay.setData(day);

        // 选择年份
        wheelYear.setOnItemSelectedListener((picker, data, position) -> {
            if (isStartTime) {
                startYear = position;
            } else {
                endYear = position;
            }
            // 判断选择的是否是当前年份
            if ((int) data == currentYear) {
                if (year.size() > 1) {
                    //恢复
                    month.clear();
                    month.add(1);
                    wheelMonth.setData(month);
                }
            } else if ((int) data == currentYear - 1) {
                if (year.size() > 1) {
                    //恢复
                    month.clear();
                    month.add(12);
                    wheelMonth.setData(month);
                }
            }
        });

        // 选择月
        wheelMonth.setOnItemSelectedListener((picker, data, position) -> {
            if (isStartTime) {
                startMonth = position;
            } else {
                endMonth = position;
            }
            // The current month offers days up to today; other months get their full length, with
            // February checked against the year the year wheel shows.
            if ((int) data == currentMonth) {
                day.clear();
                // 获取到这个月了，1号到当前时间
                for (int i = 1; i <= currentDay; i++) {
                    day.add(i);
                }
            } else if ((int) data == 1 || (int) data == 3 || (int) data == 5 || (int) data == 7 || (int) data == 8 || (int) data == 10 || (int) data == 12) {
                day.clear();
                for (int i = 1; i < 32; i++) {
                    day.add(i);
                }
            } else if ((int) data == 4 || (int) data == 6 || (int) data == 9 || (int) data == 11) {
                day.clear();
                for (int i = 1; i < 31; i++) {
                    day.add(i);
                }
            } else if ((int) data == 2) {
                // Reads the year wheel's own position rather than startYear or endYear.
                int yearPosition = wheelYear.getCurrentItemPosition();
                if (isLeapYear(year.get(yearPosition))) {
                    day.clear();
                    for (int i = 1; i < 30; i++) {
                        day.add(i);
                    }
                } else {
                    day.clear();
                    for (int i = 1; i < 29; i++) {
                        day.add(i);
                    }
                }
            }
            wheelDay.setData(day);
        });

        // 选择日
        wheelDay.setOnItemSelectedListener((picker, data, position) -> {
            if (isStartTime) {
                startDay = position;
            } else {
                endDay = position;
            }
        });

        // 恢复默认
        if (day.size() > 0) {
            wheelDay.setSelectedItemPosition(day.size() - 1, false);
        }

        if (month.size() > 0) {
            wheelMonth.setSelectedItemPosition(month.size() - 1, false);
        }

        startMonth = month.size() - 1;
        startDay = day.size() - 1;

        endMonth = month.size() - 1;
        endDay = day.size() - 1;

        // 设置布局信息
        setContentView(view);
        // 设置高度
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, mContext.getResources().getDisplayMetrics()));
        // 设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置焦点可点击
        setFocusable(true);
        // 设置动画
        setAnimationStyle(R.style.pop_anim);
    }

    /**
     * Description 判断是否是闰年
     *
     * @param year 年份判断
     */
    private boolean isLeapYear(int year) {
        // Divisible by 4 but not by 100, or divisible by 400: 2000 is a leap year and 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * 获取每一个月的天数
     *
     * @param days       最后的天数
     * @param lastDay 需要显示的天数
     */
    private void getDateList(List<Integer> days, int lastDay) {
        // Fills 1..lastDay. A value of zero or less leaves the list empty.
        days.clear();
        // For example, lastDay 3 gives 1, 2, 3.
        for (int i = 1; i <= lastDay; i++) {
            days.add(i);
        }
    }

}
