/*
 * Static helpers for form input, display text, number parsing and date checks. Most string methods
 * return an empty string or zero for null instead of throwing. On a NumberFormatException the
 * parsing helpers return the input, an empty string or zero. isToday and isYesterday parse through
 * getDateFormat, which keeps one yyyy-MM-dd formatter per thread in DateLocal.
 */
package com.solvino.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * 数据工具类
 */
public class DataUtil
{
	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own, created lazily by
	 * getDateFormat.
	 */
	private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<SimpleDateFormat>();// 每个线程各自一份
	//viewIsNull:验证控件是否为空
	@SuppressWarnings("deprecation")
	public static boolean viewIsNull(EditText edt,String text,Context context){
		// Whitespace-only input counts as empty; the method then returns true after showing a
		// toast that names the field.
		String input = edt.getText().toString().trim();
		if (input.equals(""))
		{
			Toast.makeText(context, text+"不能为空！", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	//输出参数测试
	public static String formatParams(List<NameValuePair>params){
		if(params!=null){
			// List text such as [x, y] becomes ?x&y, a query-string view of the parameters.
			return params.toString().replace("[", "?").replace(", ", "&").replace("]", "");
		}else{
			return "";
		}
	}
	//空处理
	public static String dealNull(String text){
		if(text==null){
			return "";
		}else if(text.equals("null")){
			return "";
		}else return text;
	}
	//数组查找
	public static int indexOf(String[] items,String item){
		for(int i=0;i<items.length;i++){
			// Elements must be non-null; a missing item gives -1.
			if(items[i].equals(item))
				return i;
		}
		return -1;
	}
	//*染色
	public static void changeColor(String source,TextView textView){
		if(source.startsWith("*")){
			SpannableStringBuilder styled = new SpannableStringBuilder(source);
			// Only the first character, the asterisk, is colored red.
			styled.setSpan(new ForegroundColorSpan(Color.RED), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(styled);
		}else textView.setText(source);
	}
	//取得当前时间
	/**
	 * yyyy-MM-dd形式：
	 * yyyy-MM-dd HH:mm:ss形式：
	 * **/
	public static String getPresentTime(String pattern){
		// A new formatter is built on each call, so any pattern can be used.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(new Date(System.currentTimeMillis()));
	}

	//格式化日期
	public static String fomartTime(String time){
		if(time!=null){
			if(time.contains("-")){
				// Keeps the first 10 characters, the yyyy-MM-dd part; shorter input throws.
				return time.substring(0,10);
			}else {
				StringBuilder builder=new StringBuilder(time.substring(0, 8));
				// Inserting at 6 before 4 keeps offset 6 valid, so yyyyMMdd becomes yyyy-MM-dd.
				// The input needs at least 8 characters.
				builder.insert(6, "-");
				builder.insert(4, "-");
				return builder.toString();
			}
		}else return "";

	}
	//格式化日期精确到分
	public static String fomartTimeMinute(String time){
		if(time!=null){
			if(time.contains("-")){
				// yyyy-MM-dd HH:mm:ss is trimmed to yyyy-MM-dd HH:mm; the input needs at least 16
				// characters.
				return time.substring(0,16);
			}else {
				return time;
			}
		}else return "";
	}
	//格式化时间
	public static String fomartTime(int time){
		// Pads single digits for clock display: 5 gives 05, and 12 stays 12.
		if(time<10){
			return "0"+String.valueOf(time);
		}else return String.valueOf(time);
	}
	//去空处理，取得字符串(nullt to "")
	public static String removeNull(String s){
		if(s!=null){
			if(s.equals("null")){
				return "";
			}else return s;
		}else return "";
	}
	//格式化字符串（DoubleType）
	public static String formatString(String s,String form) {
		if(s!=null) {
			try {
				Double d = Double.parseDouble(s);
				// form is a DecimalFormat pattern; with 0.00, 3.14159 gives 3.14.
				DecimalFormat df = new DecimalFormat(form);
				return df.format(d);
			} catch (NumberFormatException e) {
				return s;
			}
		}else return "";
	}
	//格式化字符串、变为百分比值
	public static String percentString(String s) {
		if(s!=null) {
			try {
				Double d = Double.parseDouble(s);
				// 50 becomes 0.5; the result is Double text, so 100 gives 1.0.
				d/=100;
				return String.valueOf(d);
			} catch (NumberFormatException e) {
				return s;
			}
		}else return "";
	}
	//压缩百分比
	public static String zoomString(String s,double times){
		if(s!=null) {
			try {
				Double d = Double.parseDouble(s);
				// 250 with times 10 gives 25.0; times 0 gives Infinity or NaN, not an exception.
				d = d / times;
				return String.valueOf(d);
			} catch (NumberFormatException e) {
				return s;
			}
		}else return "";
	}

	/**
	 * 除去非法温度
	 * @param s 温度值
	 * @param form DecimalFormat 格式串
	 * @return 格式化后的温度
	 */
	public static String formatTemperature(String s,String form) {
		if(s!=null) {
			try {
				Double d = Double.parseDouble(s);
				// Values outside -50 to 100 give an empty string, as unparsable text does; the
				// bounds themselves pass.
				if(d<-50||d>100){
					return "";
				}else {
					DecimalFormat df = new DecimalFormat(form);
					return df.format(d);
				}
			} catch (NumberFormatException e) {
				return "";
			}
		}else return "";
	}
	/**
	 * 除去非法湿度
	 * @param s 湿度值
	 * @param form DecimalFormat 格式串
	 * @return 格式化后的湿度
	 */
	public static String formatHumidity(String s,String form) {
		if(s!=null) {
			try {
				Double d = Double.parseDouble(s);
				// Humidity must lie within 0 to 100 inclusive.
				if(d<0||d>100){
					return "";
				}else {
					DecimalFormat df = new DecimalFormat(form);
					return df.format(d);
				}
			} catch (NumberFormatException e) {
				return "";
			}
		}else return "";
	}
	//获得String中的数字（DoubleType）
	public static double stringToDouble(String s){
		if(s!=null){
			StringBuilder builder=new StringBuilder(s);
			// Walking backwards lets deleteCharAt remove characters without shifting those still
			// to visit. Digits, dots and minus signs survive: 12.5kg gives 12.5, while text with
			// two dots fails to parse and gives 0.0.
			for(int i=builder.length()-1;i>=0;i--){
				char c = builder.charAt(i);
				if(!Character.isDigit(c)&&c!='.'&&c!='-'){
					builder.deleteCharAt(i);
				}
			}
			try {
				return Double.parseDouble(builder.toString());
			} catch (NumberFormatException e) {
				return 0.0;
			}
		}else return 0.0;
	}
	//获得String中的All数字（IntType）
	public static int stringToInt(String s){
		if(s!=null){
			StringBuilder builder=new StringBuilder(s);
			for(int i=builder.length()-1;i>=0;i--){
				char c = builder.charAt(i);
				// Dots are dropped too, so 1.5 reads as 15.
				if(!Character.isDigit(c)&&c!='-'){
					builder.deleteCharAt(i);
				}
			}
			try {
				return Integer.parseInt(builder.toString());
			} catch (NumberFormatException e) {
				return 0;
			}
		}else return 0;
	}
	//获得数字
	public static String formatString(String s){
		if(s!=null){
			StringBuilder builder=new StringBuilder(s);
			for(int i=builder.length()-1;i>=0;i--){
				char c = builder.charAt(i);
				// Keeps only digits and dots, dropping minus signs: -3.2 gives 3.2.
				if(!Character.isDigit(c)&&c!='.'){
					builder.deleteCharAt(i);
				}
			}
			return builder.toString();
		}else return "";
	}
	//测试短息字符串是否有效
	public static boolean messageIsFull(String masssage,Context context){
		// True only for non-null, non-empty text.
		if(masssage!=null&&!masssage.equals("")){
			return true;
		}
		return false;
	}
	/*判断时间是否为今天(此处取得String的时间，自行选取去测试)*/
	public static boolean isToday(String source) throws ParseException{
		boolean sameDay = false;
		Calendar pre = Calendar.getInstance();
		Date predate = new Date(System.currentTimeMillis());
		pre.setTime(predate);

		Calendar cal = Calendar.getInstance();
		// Parses the leading yyyy-MM-dd part; text that does not match throws ParseException to
		// the caller.
		Date date = getDateFormat().parse(source);
		cal.setTime(date);

		// The same year and the same day of year mean the same calendar day in the default time
		// zone.
		if ( cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR)))
		{
			int diffDay = cal.get(Calendar.DAY_OF_YEAR) - 	pre.get(Calendar.DAY_OF_YEAR);


			if (diffDay == 0) {
				sameDay = true;
			}

		}
		return sameDay;
	}
	/*判断时间是否为昨天*/
	public static boolean isYesterday(String source) throws ParseException{
		boolean sameDay = false;
		Calendar pre = Calendar.getInstance();
		Date predate = new Date(System.currentTimeMillis());
		pre.setTime(predate);
		// 退回一天，跨年时年份也随之变化
		pre.add(Calendar.DAY_OF_YEAR, -1);

		Calendar cal = Calendar.getInstance();
		Date date = getDateFormat().parse(source);
		cal.setTime(date);

		if ( cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR)))
		{
			int diffDay = cal.get(Calendar.DAY_OF_YEAR) - 	pre.get(Calendar.DAY_OF_YEAR);


			// A zero difference means source falls on yesterday's date; the time of day is
			// ignored.
			if (diffDay == 0) {
				sameDay = true;
			}

		}
		return sameDay;
	}

	public static SimpleDateFormat getDateFormat() {
		// The first call on each thread creates the formatter; later calls reuse it.
		if (DateLocal.get() == null) {
			DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
		}
		return DateLocal.get();
	}
}
