/*
 * Static helpers for decimal-exact money arithmetic, phone-number checks, dp-to-pixel conversion,
 * date formatting, week and day-range calculations on yyyy-MM-dd strings, storage checks and
 * QR-code bitmaps. The week helpers go through date2TimeStamp, so an unparsable date becomes time
 * 0 instead of an exception, while IsToday passes its ParseException on to the caller. Each call
 * builds its own SimpleDateFormat.
 */
package com.sysabex.pony.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 通用工具：金额运算、手机号校验、日期、尺寸换算、二维码
 */
public class CommonUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * 精确加法：金额按十进制相加，避免 0.1+0.2 这类二进制误差
     */
    public static double add(double v1, double v2) {
        // Double.toString gives the shortest decimal, "0.1", whereas new BigDecimal(0.1) would
        // keep the full binary expansion. That is why 0.1 + 0.2 yields 0.3 here.
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * 精确减法
     */
    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * 手机号校验：1开头、第二位3-9的11位数字
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
        // 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 剩余时间（毫秒）格式化为 分:秒，如 14:05
     */
    public static String timeStamp2Date(long millis) {
        long seconds = millis / 1000;
        // Minutes are not wrapped into hours: 3,600,000 ms gives "60:00", and 845,000 ms is 845 s,
        // which gives "14:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 日期字符串转毫秒时间戳；无法解析时返回0
     */
    public static long date2TimeStamp(String date, String format) {
        try {
            // Parsing uses the device's default time zone. A null or unparsable date is caught and
            // yields 0, the epoch.
            return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 用于显示的日期拼接，以“、”分隔
     */
    public static String appendDhStr(List<String> list) {
        return join(list, "、");
    }

    /**
     * 请求参数的日期拼接，以“,”分隔
     */
    public static String appendStr(ArrayList<String> list) {
        return join(list, ",");
    }

    private static String join(List<String> list, String separator) {
        // A separator goes before every item except the first. A null list gives "", and a null
        // item appends "null".
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
    }

    /**
     * 所在周的周一（yyyy-MM-dd）
     */
    public static String getWeekFirst(String date) {
        return weekDay(date, 0);
    }

    /**
     * 所在周的周日（yyyy-MM-dd）
     */
    public static String getWeekLast(String date) {
        return weekDay(date, 6);
    }

    /**
     * The day that lies daysAfterMonday after the Monday of the given date's week.
     */
    private static String weekDay(String date, int daysAfterMonday) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date2TimeStamp(date, DATE_PATTERN));
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and adding 5 mod 7 gives the days since
        // Monday: Monday 2→0, Wednesday 4→2, Sunday 1→6.
        int sinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // For a Wednesday, Monday is 0−2 = −2 days away and Sunday is 6−2 = +4 days away.
        calendar.add(Calendar.DAY_OF_MONTH, daysAfterMonday - sinceMonday);
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(calendar.getTime());
    }

    /**
     * 两个时间之间的每一天（含首尾），yyyy-MM-dd
     */
    public static List<String> betweenDays(long startTime, long endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        List<String> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // Each step adds one calendar day and keeps startTime's time of day. A start after the end
        // gives an empty list.
        while (calendar.getTimeInMillis() <= endTime) {
            days.add(sdf.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * 是否为今天或今天之后
     */
    public static boolean isAfterToday(String date) {
        // Zero-padded yyyy-MM-dd strings sort in date order, so a plain string compare works;
        // today itself counts as after.
        return date != null && date.compareTo(getCurrentDate()) >= 0;
    }

    /**
     * 消息时间：今天的显示 时:分，其余显示日期
     */
    public static String IsToday(String time) throws ParseException {
        // The input must match yyyy-MM-dd HH:mm:ss, or a ParseException reaches the caller.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        if (new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date).equals(getCurrentDate())) {
            return new SimpleDateFormat("HH:mm", Locale.US).format(date);
        }
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean checkExternalStorageState() {
        return hasSdcard();
    }

    public static byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is encoded as JPEG at quality 100, so any alpha channel is not kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * 生成黑白二维码图片（调用方都不传 logo）
     */
    public static Bitmap createImage(String text, int width, int height, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Adds a quiet border one module wide around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row at index y*width + x, which is the layout
                    // setPixels reads with a stride of width.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            // An encoding failure returns null, so callers must handle a missing bitmap.
            return null;
        }
    }
}
