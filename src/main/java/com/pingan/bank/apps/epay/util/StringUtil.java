/*
 * Text helpers for UI strings and money amounts: colour spans over HTML-decoded text, stream and
 * string conversion, masking and simple format checks. formatDecimal and formatAmount read the
 * digits as a count of minor units and insert a decimal point. formatAmountFixed first pads or
 * trims a decimal string so that this reading keeps its value.
 */
package com.pingan.bank.apps.epay.util;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * HTML is decoded first, so the regex runs on the visible text, and each match gets its own
	 * colour span.
	 */
	public static SpannableString highlightMatches(String str, String pattern,
			int color) {
		// 将字符串中的html符号转换为正常的字符串
		str = Html.fromHtml(str).toString();

		SpannableString ss = new SpannableString(str);
		Pattern p = Pattern.compile(pattern);
		Matcher matcher = p.matcher(ss);
		while (matcher.find()) {
			ss.setSpan(new ForegroundColorSpan(color), matcher.start(),
					matcher.end(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		return ss;
	}

	/**
	 * 把从下标5开始到结尾的字符串用颜色color 渲染
	 */
	public static SpannableString highlightFrom(String str, int color) {
		// 将字符串中的html符号转换为正常的字符串
		str = Html.fromHtml(str).toString();

		// The span starts at the fixed index 5, so decoded text shorter than five characters makes
		// setSpan throw.
		SpannableString ss = new SpannableString(str);
		// 高亮字符串
		ss.setSpan(new ForegroundColorSpan(color), 5, str.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static String readStream(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		for (String s = reader.readLine(); s != null; s = reader.readLine()) {
			// Line breaks are dropped; each line is re-encoded in the platform charset and then
			// decoded as UTF-8.
			sb.append(new String(s.getBytes(), "UTF-8"));
		}
		return sb.toString();
	}

	public static InputStream toInputStream(String string) {
		return new ByteArrayInputStream(string.getBytes());
	}
	
	/**
	 * Any commas or point in the input are removed and the digits are read as minor units: "12345"
	 * with decimal 2 gives "123.45", and "1.5" gives "0.15". Empty, "null" or "0" become ten zeros
	 * and so "0.00".
	 */
	public static String formatDecimal(String amt, int decimal){
		if(TextUtils.isEmpty(amt) || "null".equalsIgnoreCase(amt) || "0".equalsIgnoreCase(amt))
		{
			amt = "0000000000";
		}
		if(amt.length() < decimal){
			amt = "00000000" + amt;
		}
		if(amt.contains(",")){
			amt = amt.replaceAll(",", "");
		}
		if(amt.contains(".")){
			amt = amt.replaceAll("\\.", "");
		}
		StringBuilder sb = new StringBuilder(amt);
		if(sb.length() >= decimal){
			BigDecimal bam = new BigDecimal(sb.insert(sb.length() - decimal, ".").toString()); 
			amt = bam.toPlainString();
		}
		return amt;
	}

	public static String formatAmount(String amt,int decimal,boolean showGroups){
		if(TextUtils.isEmpty(amt) || "null".equalsIgnoreCase(amt) || "0".equalsIgnoreCase(amt))
		{
			amt = "0000000000";
		}
		
		if(amt.length() < decimal){
			amt = "00000000" + amt;
		}
		
		if(amt.contains(",")){
			amt = amt.replaceAll(",", "");
		}
		
		// Every hyphen is stripped, and the sign is restored only after grouping.
		boolean isminus = false;
		if(amt.startsWith("-")){
			isminus = true;
			amt = amt.replaceAll("-", "");
		}
		
		if(amt.contains(".")){
			amt = amt.replaceAll("\\.", "");
		}
		StringBuilder sb = new StringBuilder(amt);
		if(sb.length() >= decimal){
			BigDecimal bam = new BigDecimal(sb.insert(sb.length() - decimal, ".").toString()); 
			sb.delete(0, sb.length());
			sb.append(bam.toPlainString());
			// The digits are reversed so grouping counts from the units side: the fraction and
			// point move to sb2 first, then the integer digits follow in threes, each with a
			// comma. For "1234567" with decimal 2, sb2 holds "76.543,21", which reverses to
			// "12,345.67".
			sb.reverse();
			StringBuilder sb2 = new StringBuilder();
			if(decimal>0){
				sb2.append(sb.subSequence(0, decimal + 1));
				sb.delete(0, decimal + 1);
				
			}

			int mod  = sb.length() % 3;
			int loop = mod==0?(sb.length()/3):(sb.length()/3+1);
			if(showGroups){
				for(int i=0; i<loop; i++){
					sb2.append(sb.subSequence(i*3, (i+1)*3 > sb.length() ? sb.length() : (i+1)*3)).append(",");
				}
			}else{
				// A comma is appended here too, so the deleteCharAt below removes exactly one
				// trailing comma in both branches.
				sb2.append(sb).append(",");
			}
			
			sb2.deleteCharAt(sb2.length() - 1);
			if(isminus){
				amt = sb2.reverse().insert(0, "-").toString();
			}else{
				amt = sb2.reverse().toString();
			}
		}
		return amt;
	}
	
	/**
	 * The fraction is padded or cut to exactly decimal digits before formatAmount drops the point:
	 * "12.5" with 2 becomes "12.50", and "12.345" is cut to "12.34", not rounded.
	 */
	public static String formatAmountFixed(String amt,int decimal,boolean showGroups){
		if(TextUtils.isEmpty(amt) || "null".equals(amt)){
			amt = "";
		}
		int d = 0;
		if(amt.contains(".")){
			d = amt.split("\\.")[1].length();
		}
		
		for(int i=d; i<decimal; i++){
			amt += "0";
		}
		
		for(int i=d; i>decimal; i--){
			amt = amt.substring(0, amt.length() - 1); 
		}
		
		return StringUtil.formatAmount(amt, decimal, showGroups);
	}
	
	/**
	 * Keeps the first start and last end characters and stars the rest: "13812345678" with 3 and 4
	 * gives "138****5678". Out-of-range indexes throw inside the try, so "**" is returned.
	 */
	public static String maskText(String text, int start, int end){
		if(TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text) || "0".equalsIgnoreCase(text)){
			return "**";
		}
		String out = "**";
		try{
			StringBuilder sb = new StringBuilder();
			sb.append(text.substring(0, start));
			for(int i=0; i<text.length() - start - end; i++){
				sb.append("*");
			}
			sb.append(text.substring(text.length() - end, text.length()));
			
			out = sb.toString();
		}catch(Exception e){
			
		}
		return out;
	}
	
	public static boolean isMobileNumber(String input){
		// matches() needs the whole input: 11 digits beginning 13, 14, 15 or 18.
		Pattern pattern = Pattern.compile("^(14|13|15|18)[0-9]{9}$");
		return pattern.matcher(input).matches();
	}
	
	public static boolean isBankCardNumber(String input){
		// Exactly 16 digits, since matches() checks the whole string.
		Pattern pattern = Pattern.compile("[0-9]{16}");
		return pattern.matcher(input).matches();
	}
}
