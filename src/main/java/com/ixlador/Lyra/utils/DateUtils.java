package com.ixlador.Lyra.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static final String DEFAULT_YEAR_MONTH_DAY_TIME = "yyyyMMddHHmmss";
    public static final String DEFAULT_YEAR_MONTH = "yyyyMM";
    public static final String DEFAULT_DATE = "yyyyMMdd";
    public static final String DEFAULT_TIME = "HHmmss";
    public static final String DEFAULT_MONTH_DAY = "MMdd";
    public static final String DEFAULT_HOUR = "H";
    public static final String DEFAULT_DATETIME_HYPHEN_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_DATETIME_HYPHEN_FORMAT_LONG = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String formatTime(String time) {
        Date date = new Date(Long.parseLong(time));// 由毫秒时间戳创建时间对象
        SimpleDateFormat df = new SimpleDateFormat(DEFAULT_DATETIME_HYPHEN_FORMAT);// 设置时间的显示格式
        return df.format(date);
    }
    /**
     * 获取系统当前日期／时间
     *
     * @param pattern 日期格式
     * @return 格式化后的当前时间
     */
    public static String getSystemCurrentDate(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = new Date();
        String currentDate = format.format(date);
        return currentDate;
    }

    /**
     * @param preTime 之前的时间
     * @param nowTime 现在的时间
     * @return 是否更新
     */
    public static boolean getTimeDiffer(String preTime, String nowTime) {
        boolean isDifferent = true;
        if (StringUtils.isNullOrEmpty(preTime) || StringUtils.isNullOrEmpty(nowTime))
            return isDifferent;
        Date preDate = null;
        Date nowDate = null;
        // Both values must be millisecond timestamps, or parseLong throws NumberFormatException.
        preDate = new Date(Long.parseLong(preTime));
        nowDate = new Date(Long.parseLong(nowTime));
        // 60秒内如果当前找回的数据和之前存在数据不超过一分钟 即不认为是更新
        if (getTimeDelta(nowDate, preDate) <= 60)
            isDifferent = false;
        return isDifferent;
    }

    /**
     * 字符转Date, 解析失败返回null
     *
     * @return Date
     */
    public static Date parseDateByPattern(String dateStr, String dateFormat) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 比较时间, 返回相差的秒数
     *
     * @param date1
     * @param date2
     * @return
     */
    public static long getTimeDelta(Date date1, Date date2) {
        // Difference in whole seconds; integer division truncates toward zero, so 1999 ms gives 1
        // and -1999 ms gives -1.
        long secondsDelta = (date1.getTime() - date2.getTime()) / 1000;

        // The result is the absolute value of the difference, so argument order does not matter.
        if (secondsDelta > 0) {
            return (int) secondsDelta;
        } else {
            return Math.abs(secondsDelta);
        }
    }


    /**
     * 现在距离某个时间过了多少天
     *
     * @param date1
     * @param date2
     * @return
     */
    public static long getDaysBetween(long date1, long date2) {
        long result = 1;
        try {

        //ms
        long timeDelta = (date1 - date2) / 1000;

        long secondsDelta;
        if (timeDelta > 0) {
            secondsDelta = (int) timeDelta;
        } else {
            secondsDelta = Math.abs(timeDelta);
        }
        // Example: 90000 seconds gives days 1, and since that is over 86400 the result is 2; any
        // nonzero gap up to one day gives 1, and a gap of zero gives 0.
        long days = secondsDelta / (24*60*60);
        Log.d("tt","days"+days);
            Log.d("tt", "secondsDelta"+secondsDelta);
            if (secondsDelta > 24 * 60 * 60)
            {
            result = days + 1;
        }
        else if(secondsDelta<=24 * 60 * 60&&secondsDelta>0){
            result=1;
        }
        else{
            result = 0;
        }
        }
        catch (Exception e){

        }
        return result;
    }


    /**
     * 格式化时间的方法(yyyy-MM-dd HH:mm:ss)
     *
     * @param nowTime 时间, type 1 为 yyyy-MM-dd HH:mm:ss 字符串, 其他为毫秒时间戳
     * @return 格式化后的时间
     */
    public static String formatTime(String nowTime, int type) {
        String time;
        Date preDate = null;

        int amPm = judgeTimeAMPM(nowTime, type);
        SimpleDateFormat df = new SimpleDateFormat(DEFAULT_DATETIME_HYPHEN_FORMAT);// 设置时间的显示格式
        if (type == 1) {
            try {
                // On a parse failure preDate stays null and the formatting below throws.
                preDate = df.parse(nowTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            preDate = new Date(Long.parseLong(nowTime));// 由毫秒时间戳创建时间对象
        }
        Date nowDate = new Date(System.currentTimeMillis());
        // Seconds since local midnight now; a given time further back than that is from an
        // earlier day.
        long todaySeconds = ((nowDate.getTime() + TimeZone.getDefault().getOffset(nowDate.getTime())) % (1000 * 3600 * 24)) / 1000;
        // Whole hours between now and the given time; for example, 50 hours or more shows the
        // month and day.
        long diffTime = getTimeDelta(nowDate, preDate) / 3600; // 去小时差

        SimpleDateFormat monthFormatter = new SimpleDateFormat("MM月dd日");
        SimpleDateFormat hourFormatter = new SimpleDateFormat("HH:mm");// 设置时间的显示格式
        String monthTime = monthFormatter.format(preDate);
        String hourTime = hourFormatter.format(preDate);
        if (diffTime >= 48) { // 超过48H 则时间精准到日
            if (amPm == 0) {
                time = monthTime + " 上午" + hourTime;
            } else {
                time = monthTime + " 下午" + hourTime;
            }
        } else {
            // If more time has passed than since midnight today, the given time belongs to an
            // earlier day, so it is shown as yesterday.
            if (getTimeDelta(nowDate, preDate) > todaySeconds) { // 去大时差 如果取小时差 小于现在的时间, 则用 昨天
                if (amPm == 0) {
                    time = "昨天 上午" + hourTime;
                } else {
                    time = "昨天 下午" + hourTime;
                }

            } else {
                if (amPm == 0) {
                    time = "上午" + hourTime;
                } else {
                    time = "下午" + hourTime;
                }
            }

        }

        return time;

    }

    /**
     * 判断是否上午, 上午返回0, 下午返回1
     *
     * @param time
     * @param type 1 时间类型是 yyyy-MM-dd HH:mm:ss, 2 毫秒时间戳
     */
    private static int judgeTimeAMPM(String time, int type) {
        int amPm = 0;
        Calendar mCalendar = Calendar.getInstance();

        if (type == 1) {
            // A parse failure returns null here, so getTime throws NullPointerException.
            Date date1 = parseDateByPattern(time, DEFAULT_DATETIME_HYPHEN_FORMAT);
            long time1 = date1.getTime();
            mCalendar.setTimeInMillis(time1);
        } else {
            mCalendar.setTimeInMillis(Long.parseLong(time));
        }

        // AM_PM is 0 for AM and 1 for PM, in the default time zone.
        amPm = mCalendar.get(Calendar.AM_PM);

        if (amPm == 0) {
            return 0;
        } else {
            return 1;
        }

    }

}
