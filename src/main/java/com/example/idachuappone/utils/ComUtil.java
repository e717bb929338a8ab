/*
 * Static helpers used across the app. They cover a spinning progress dialog, age from a birth year
 * or birth date, the distance between two "lng,lat" strings shown as meters or kilometres, and
 * reformatting of date strings. They also parse date strings into epoch milliseconds. Most parse
 * failures give back the input string unchanged, -1 or 0 rather than throwing. getAgeYear and
 * getTwoSum, however, can throw on malformed numbers.
 */
package com.example.idachuappone.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.example.idachuappone.R;
import com.example.idachuappone.cook.action.CookAction;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ComUtil {
	
	//创建自定义菊花对话框 
	public static Dialog createCusProgressSmallBlackBgDialog(Context con){
		View loadingdialog = LayoutInflater.from(con).inflate(R.layout.view_cus_progress_small_black_bg_dialog, null);
		final ImageView img_dg = (ImageView) loadingdialog.findViewById(R.id.img_dg);
		//加载动画
		final Animation animation = AnimationUtils.loadAnimation(con, R.anim.cus_dialog_progress_rotate);
		// A linear interpolator keeps the spin speed constant instead of easing in and out on
		// every turn.
		animation.setInterpolator(new LinearInterpolator());
		//创建Dialog
		Dialog tempDialog = new Dialog(con, R.style.cusProgressDialog);
		//创建布局
		tempDialog.setContentView(loadingdialog);
		//设置触屏Dialog之外不取消Dialog
		tempDialog.setCanceledOnTouchOutside(false);
		//对话框设置监听
		tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				//开始动画
				img_dg.startAnimation(animation);
			}
		});
		
		tempDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				//清除动画
				img_dg.clearAnimation();
			}
		});
		return tempDialog;
	}
	
	

	/**
	 * 根据年份得到年龄
	 * @param str
	 * @return
	 */
	public static int getAgeYear(String str){
		int age = -1;
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		int year = calendar.get(java.util.Calendar.YEAR);
		age = year - Integer.parseInt(str);
		return age;
	}
	
	/**
	 * 根据生日得到年龄
	 * @param str
	 * @return
	 */
	
	public static int getAge(String str) {
        int age = -1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA); // 输入日期的格式
            Date birthDay = sdf.parse(str); // 出生日期
            Calendar cal = Calendar.getInstance();// 取得系统日期:
            if (!cal.getTime().before(birthDay)) { // 出生日期晚于当前时间，无法计算
                int yearNow = cal.get(Calendar.YEAR); // 当前年份
                int monthNow = cal.get(Calendar.MONTH); // 当前月份
                int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); // 当前日期
                cal.setTime(birthDay);
                int yearBirth = cal.get(Calendar.YEAR);
                int monthBirth = cal.get(Calendar.MONTH);
                int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
                age = yearNow - yearBirth; // 计算整岁数
                // Subtract one year when this year's birthday has not come yet. Example: born in
                // month 5 on day 20 and today is month 5 day 10, so the year difference is reduced
                // by one. An earlier month also subtracts one.
                if (monthNow <= monthBirth) {
                    if (monthNow == monthBirth) {
                        if (dayOfMonthNow < dayOfMonthBirth)
                            age--;// 当前日期在生日之前，年龄减一
                    } else {
                        age--;// 当前月份在生日之前，年龄减一
                    }
                }
            }
        } catch (ParseException e) {
        }
        return age;
    }

	//通过两个坐标求离有多远 距离格式转换
	public static String getTwoSum(String loc1,String loc2){
		
		String loc="无法获取地址";
		
		if(loc1!=null&&loc1.trim().length()>0){
			if(loc2!=null&&loc2.trim().length()>0){
				
				String[] loc1s=loc1.split(",");
				String[] loc2s=loc2.split(",");
				
				double  locsum =  ComUtil.getDistance(Double.valueOf(loc1s[0]), Double.valueOf(loc1s[1]),Double.valueOf(loc2s[0]), Double.valueOf(loc2s[1]));
				String sums="";
				if(locsum<1000){
					// getDistance returns whole meters, so "523.0" is cut at the dot to "523" and
					// shown as "523M".
					if((locsum+"").lastIndexOf(".")>0){
						int dotIndex=(locsum+"").lastIndexOf(".");
						sums=(locsum+"").substring(0,dotIndex);
					}
					loc=sums+"M";
				}else{
					// From 1000 m up, the value is shown in kilometres with two decimals; for
					// example, 1534 gives "1.53KM".
					loc=ComUtil.FormatDistance((locsum/1000)+"")+"KM";
				}
			}else{
				loc="无法获取地址";
			}
		}else{
			//没有定位 无法获取地址
			loc="无法获取地址";
		}
		return loc;
	}
	public static String FormatDistance(String str){
		DecimalFormat df = new DecimalFormat("0.00");
		// Building the BigDecimal from the printed text keeps the digits as written, such as
		// "1.534", before rounding to two places.
		BigDecimal bigD = new BigDecimal(str);
		return df.format(bigD);
	}
	//获取距离
	public static double  getDistance(double longitude1,double  latitude1,double longitude2,double  latitude2){
        double  Lat1 = rad(latitude1);
        double  Lat2 = rad(latitude2);
        double  latDiff = Lat1 - Lat2;
        double  lngDiff = rad(longitude1) - rad(longitude2);
         double  distance =  2  * Math.asin(Math.sqrt(Math.pow(Math.sin(latDiff/ 2 ), 2 ) +Math.cos(Lat1)*Math.cos(Lat2)*Math.pow( Math.sin(lngDiff/ 2 ), 2 )));
        distance =distance* 6378137.0 ;// 取WGS84标准参考椭球中的地球长半径(单位:m)
         // Math.round returns a long and 10000 is an int, so the division is integer division and
         // the result is truncated to whole meters. For example, 523.7 m becomes 523.0.
         distance = Math.round(distance* 10000 )/ 10000 ;
         return  distance;
    }
    private static  double  rad( double  d) { 
        return  d * Math.PI / 180.0 ; 
    }
	
    /**
     * 格式化日期显示
     * @param strDate
     * @return
     */
    public static String FormatCalenderTime3(String strDate) {
		String nowDate = strDate;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.CHINA);
			Date dt = sdf.parse(strDate);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
			nowDate = sdf2.format(dt);
		}catch(Exception e){
		
		}
		return nowDate;
	}
    /**
     * Converts "yyyy-MM-dd HH:mm" to "MM月dd日 HH:mm", inserting CookAction's label for the date
     * part when it is non-empty. Any exception, including input without a space, returns the input
     * unchanged.
     */
    public static String FormatCalenderTime4(String strDate) {
		String nowDate = strDate;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
			Date dt = sdf.parse(strDate);
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 HH:mm",Locale.CHINA);
			nowDate = sdf2.format(dt);
			
			CookAction cookAction = new CookAction();
			String dayLabel = cookAction.getTimeDay(strDate.substring(0, strDate.indexOf(" ")));
			if(dayLabel.length()>0){
				// The formatted text has a single space, so this yields "MM月dd日 (label) HH:mm".
				nowDate = nowDate.replace(" ", " ("+dayLabel+") ");
			}
		}catch(Exception e){
			nowDate = strDate;
		}
		return nowDate;
	}
    
    /**
     * 格式化日期显示
     * @param strDate
     * @return
     */
    public static String FormatCalenderTime2(String strDate) {
		String nowDate = strDate;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
			Date dt = sdf.parse(strDate);

			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			nowDate = sdf2.format(dt);

			int year = Calendar.getInstance().get(Calendar.YEAR);		
			if(nowDate.startsWith(year+"")){
				nowDate = nowDate.substring(nowDate.indexOf("-")+1);
			}
		}catch(Exception e){
		
		}
		return nowDate;
	}
    
    /**
     * 格式化日期显示
     * @param strDate
     * @return
     */
    public static String FormatCalenderTime1(String strDate) {
		String nowDate = strDate;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
			Date dt = sdf.parse(strDate);

			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);			
			int week = cal.get(Calendar.DAY_OF_WEEK);			
			String weekStr="";
			// Calendar numbers the days Sunday = 1 through Saturday = 7, which is why case 1 maps
			// to Sunday.
			switch (week) {
			case 7:
				weekStr="周六";
				break;
			case 6:
				weekStr="周五";
				break;
			case 5:
				weekStr="周四";
				break;
			case 4:
				weekStr="周三";
				break;
			case 3:
				weekStr="周二";
				break;
			case 2:
				weekStr="周一";
				break;
			case 1:
				weekStr="周日";
				break;
			default:
				break;
			}
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
			nowDate  = sdf2.format(dt);
			cal.setTime(new Date());
			
			// Replaces the space with the weekday in full-width brackets, giving
			// "yyyy-MM-dd（周X）HH:mm".
			nowDate = nowDate.substring(0,nowDate.indexOf(" ")) + "（" + weekStr + "）" + nowDate.substring(nowDate.indexOf(" ")+ 1);
		}catch(Exception e){
		
		}
		return nowDate;
	}

    /**
     * A return value of 0 means parsing failed, which callers cannot tell apart from the epoch
     * itself.
     */
    public static long getDateLong(String date){
		// HH is the 0–23 hour, as in the other methods; this and getDateLong1 use the default
		// locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d = null;
		try{
			d = sdf.parse(date);
		}catch (Exception e) {
			e.printStackTrace();
			return 0l;
		}
		return d.getTime();
	}
    /**
     * Gives midnight at the start of that day in the default time zone, or 0 if the text does not
     * parse.
     */
    public static long getDateLong1(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try{
			d = sdf.parse(date);
		}catch (Exception e) {
			e.printStackTrace();
			return 0l;
		}
		return d.getTime();
	}
    
}
