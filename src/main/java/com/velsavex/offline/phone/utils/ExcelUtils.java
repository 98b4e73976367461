/*
 * Exports detection logs (user name, department and formatted time) either as a comma-separated
 * text file or into an .xls workbook via jxl. The workbook path needs two calls in order:
 * initExcel creates the file with a header row and builds the cell formats, then
 * writeObjListToExcel reopens the file and writes one row per log below the header. The formats
 * are shared static fields set only by format(), which only initExcel calls. The style of the data
 * rows therefore depends on initExcel having run earlier in the process.
 */
package com.velsavex.offline.phone.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.DetectLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelUtils {

    /**
     * Filled by format(); null until it first runs.
     */
    private static WritableFont arial14font = null;
    private static WritableCellFormat arial14format = null;
    private static WritableFont arial10font = null;
    private static WritableCellFormat arial10format = null;
    private static WritableFont arial10PlainFont = null;
    private static WritableCellFormat arial10PlainFormat = null;

    private final static String UTF8_ENCODING = "UTF-8";

    /**
     * 导出数据为CSV文件
     *
     * @param list      数据源
     * @param fileName  CSV文件名
     */
    public static void exportToCSV(String fileName, Context ctx,List<DetectLog> list) {


        // Header labels come from string resources, so the header follows the app language while
        // the rows hold raw log values.
        String[] title = {
                ctx.getString(R.string.detect_log_name),
                ctx.getString(R.string.detect_log_department),
                ctx.getString(R.string.detect_log_time),
                };
        File file = null;
        BufferedWriter bw = null;

        // The file goes straight into the external storage root under fileName, and FileWriter
        // replaces any existing file of that name.
        File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录

        file = new File(sdCardDir, fileName);

        try {
            // list must be non-null; its size is read before the file is opened.
            int rowSize = list.size();

            int columnSize = title.length;
            // 构建输出流
            FileWriter fw = new FileWriter(file);

            bw = new BufferedWriter(fw);
            // An empty list still leaves an empty file, with no header, created by the FileWriter
            // above.
            if (rowSize > 0) {
                // 写标题
                for (int i = 0; i < columnSize; i++) {
                    // Cells are joined with commas and no trailing comma: titles a, b and c give
                    // a,b,c.
                    if (i != columnSize - 1)
                        bw.write(title[i] + ",");
                    else
                        bw.write(title[i]);
                }
                bw.newLine();

                // 写内容
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                for (int i = 0; i < rowSize; i++) {
                    String info = "正在导出第" + (i + 1) + "条";
                    Log.v("导出数据", info);

                    DetectLog detectLog = list.get(i);
                    // Time is getMillTime() read as epoch milliseconds and formatted in the
                    // device's default time zone.
                    String[] row = {detectLog.getUserName(), detectLog.getDepartmentName(),
                            dateFormat.format(new Date(detectLog.getMillTime()))};
                    for (int j = 0; j < columnSize; j++) {
                        if (j != columnSize - 1)
                            bw.write(row[j] + ",");
                        else
                            bw.write(row[j]);
                    }
                    bw.newLine();
                }
            }

            // 将缓存中的数据写入到文件中
            bw.flush();
            Log.v("导出数据", "导出完毕！");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedWriter also closes the wrapped FileWriter; if the FileWriter
            // constructor threw, bw is still null and nothing is closed.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置excel单元格样式
     */
    private static void format() {
        // A WriteException part way leaves the formats built so far in place and the rest at their
        // previous values.
        try {
            // 标题样式
            arial14font = new WritableFont(WritableFont.ARIAL, 14,
                    WritableFont.BOLD);// 字体、大小、加粗
            arial14font.setColour(Colour.LIGHT_BLUE);//颜色
            arial14format = new WritableCellFormat(arial14font);
            arial14format.setAlignment(Alignment.CENTRE);//对齐方式
            arial14format.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
            arial14format.setBackground(Colour.VERY_LIGHT_YELLOW);//背景

            // 表格标题
            arial10font = new WritableFont(WritableFont.ARIAL, 10,
                    WritableFont.BOLD);
            arial10format = new WritableCellFormat(arial10font);
            arial10format.setAlignment(Alignment.CENTRE);
            arial10format.setBorder(Border.ALL, BorderLineStyle.THIN);
            arial10format.setBackground(Colour.GRAY_25);

            // 表格数据
            arial10PlainFont = new WritableFont(WritableFont.ARIAL, 10);
            // arial10PlainFont is 10-point regular Arial; this format styles the data rows.
            arial10PlainFormat = new WritableCellFormat(arial10PlainFont);
            arial10PlainFormat.setAlignment(Alignment.CENTRE);//单元格水平居中
            arial10PlainFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Excel
     *
     * @param fileName
     * @param colName
     */
    public static void initExcel(String fileName, String sheetName, String[] colName) {
        // Rebuilds every shared format on each call, before the file check, so even for an
        // existing file the formats become available to writeObjListToExcel.
        format();

        WritableWorkbook workbook = null;
        try {
            File file = new File(fileName);

            // An existing file is left untouched: no header is rewritten and earlier data stays.
            if (!file.exists()) {
                file.createNewFile();
                workbook = Workbook.createWorkbook(file);//创建工作簿

                // 创建sheet
                WritableSheet sheet = workbook.createSheet(sheetName, 0);//添加一个工作表
                // 设置excel标题
                sheet.addCell(new Label(0, 0, fileName, arial14format));

                // 设置excel的表头
                for (int col = 0; col < colName.length; col++) {
                    sheet.addCell(new Label(col, 0, colName[col], arial10format));
                }

                sheet.setRowView(0, 340); //设置行高

                // jxl saves the sheet only on write(); close() in finally then releases the file.
                workbook.write();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 将数据写入Excel
     *
     * @param list     数据源
     * @param fileName 文件名称
     */
    public static <T> void writeObjListToExcel(List<T> list, String fileName, Context ctx) {
        // Uses the same timestamp pattern as the CSV export.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // A null or empty list does nothing, and the file stays as initExcel left it.
        if (list != null && list.size() > 0) {
            WritableWorkbook wwb = null;
            InputStream inputStream = null;

            try {
                //获取文件的指定工作表 默认的第一个
                WorkbookSettings ws = new WorkbookSettings();
                ws.setEncoding(UTF8_ENCODING);
                inputStream = new FileInputStream(new File(fileName));

                Workbook workbook = null;
                // Reads the whole existing workbook into memory; createWorkbook(file, workbook)
                // then makes a writable copy aimed at the same file.
                workbook = Workbook.getWorkbook(inputStream);//耗费内存
                wwb = Workbook.createWorkbook(new File(fileName), workbook);

                //读取第一张工作表
                WritableSheet ws0 = wwb.getSheet(0);

                //获得行数
                int rows = list.size();

                for (int row = 0; row < rows; row++) {
                    // Elements must be DetectLog despite the generic parameter; any other type
                    // throws ClassCastException, which is caught and printed below.
                    DetectLog detectLog = (DetectLog) list.get(row);
                    List<String> data = new ArrayList<>();
                    data.add(detectLog.getUserName());
                    data.add(detectLog.getDepartmentName());
                    data.add(dateFormat.format(new Date(detectLog.getMillTime())));

                    for (int col = 0; col < data.size(); col++) {
                        // 将生成的单元格添加到工作表中
                        ws0.addCell(new Label(col, row + 1, data.get(col), arial10PlainFormat));
                        // Width is length + 8 up to four characters, else length + 5: "Tom" gives
                        // 11, "Engineering" gives 16. Each row resets the width, so the last row's
                        // values decide it.
                        if (data.get(col).length() <= 4)
                            ws0.setColumnView(col, data.get(col).length() + 8); //根据内容自动设置列宽
                        else
                            ws0.setColumnView(col, data.get(col).length() + 5); //根据内容自动设置列宽
                    }
                    ws0.setRowView(row + 1, 350); //设置行高
                }

                // Writes the copy before closing the source workbook; wwb itself is closed in
                // finally.
                wwb.write();
                workbook.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (wwb != null) {
                    try {
                        wwb.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The input stream is closed after wwb, in finally, on success and on failure
                // alike.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


}
