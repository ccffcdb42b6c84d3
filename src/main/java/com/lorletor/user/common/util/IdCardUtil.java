/*
 * Input checks and text conversions for forms: phone number, ID card number, names, nicknames and
 * password-like strings, plus masking, URL encoding, full-width to half-width conversion and
 * Unicode escaping. ID card helpers read fixed positions in the number: birth date at index 6 to
 * 13 (6 to 11 for 15 digits) and the gender digit at index 16. Every method is static and keeps no
 * state.
 */
package com.lorletor.user.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.lorletor.core.common.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdCardUtil
{
    /**
     * 获取输入框的文本去空格
     */
    public static String getTrimmedText(EditText aEditText)
    {
        return aEditText.getText().toString().trim();
    }

    public static String getText(EditText aEditText)
    {
        // Same result as getTrimmedText.
        return getTrimmedText(aEditText);
    }

    /**
     * 手机号码: 1开头的11位数字
     */
    public static boolean isMobile(String mobile)
    {
        // Exactly 11 digits with a leading 1 and a second digit from 3 to 9; null returns false.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * 身份证号码: 15位数字, 或18位(前17位数字, 出生日期有效, 末位校验码正确)
     */
    public static boolean isValidIdCard(String idCard)
    {
        // Accepts 15 digits, or 17 digits followed by a digit or X in either case; everything
        // else, including null, fails here.
        if (idCard == null || !idCard.matches("\\d{15}|\\d{17}[\\dXx]"))
        {
            return false;
        }
        // A 15-digit number holds a two-digit year, so "19" is prefixed to form yyyyMMdd; chars 6
        // to 13 of "xxxxxx19900307xxxx" give "19900307".
        String birthday = idCard.length() == 15 ? "19" + idCard.substring(6, 12) : idCard.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as month 13 or February 30 instead of
        // rolling them over.
        format.setLenient(false);
        try
        {
            format.parse(birthday);
        }
        catch (ParseException e)
        {
            return false;
        }
        // 15-digit numbers carry no check character, so a valid date is enough.
        if (idCard.length() == 15)
        {
            return true;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++)
        {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        // The weighted sum of the first 17 digits modulo 11 indexes the check table; a remainder
        // of 2 gives 'X', and the comparison ignores the case of the last char.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    /**
     * URL编码(UTF-8)
     */
    public static String urlEncode(String str)
    {
        try
        {
            return URLEncoder.encode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported by Java, so this fallback that returns the input unencoded
            // is not expected to run.
            return str;
        }
    }

    public static boolean checkChineseName(Context context, String str)// 验证姓名是否合法
    {
        // Two to ten characters from the basic CJK ideograph range; a failed match also shows a
        // toast, and a null str throws.
        String reg = "[\u4e00-\u9fa5]{2,10}";
        boolean bool = str.matches(reg);
        if (!bool)
        {
            ToastUtil.show("请输入长度在2-10之间的中文姓名!");
        }
        return bool;
    }

    /**
     * 校验字符串的长度和数字的组合；
     * @param str
     * @return
     */
    public static boolean isAlphanumericLength(String str)
    {
        // Six to sixteen ASCII letters or digits and nothing else.
        String reg = "[a-zA-Z0-9]{6,16}";
        return str.matches(reg);
    }

    /**
     * 判断字符串是否是数字
     * @param value
     * @return
     */
    public static boolean isLongNumber(String value)
    {
        boolean isNumberCurrency = false;
        // Needs at least 8 chars that Long.parseLong accepts, so a leading sign counts and more
        // than 19 digits overflows and fails.
        if (!TextUtils.isEmpty(value) && value.length() >= 8)
        {
            try
            {
                Long.parseLong(value);
                isNumberCurrency = true;
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return isNumberCurrency;
    }

    /**
     * 验证输入的昵称的合法性；
     * 只能是不超过6个汉字或者不超过12个英文字母
     * @param str
     * @return
     */
    public static boolean isValidNickname(String str)
    {
        // Both patterns allow zero length, so an empty nickname passes; mixing ideographs and
        // letters fails both.
        String reg = "[\u4e00-\u9fa5]{0,6}";
        String reg1 = "[a-zA-Z]{0,12}";
        return str.matches(reg) || str.matches(reg1);
    }

    public static boolean isAlwaysValid(String str)
    {
        return true;
    }
    
    /**
     * 身份证号***显示
     * @param idCard
     * @return
     */
    public static String maskIdCard(String idCard)
    {
        String strIdCard = "";
        try
        {
        	// Keeps the first 3 chars and everything from index 15 on; input shorter than 15 chars
        	// throws and yields "".
        	strIdCard = idCard.substring(0, 3);
            strIdCard += "******";
            strIdCard += idCard.substring(15);
        }
        catch (Exception e)
        {
        	strIdCard = "";
            e.printStackTrace();
        }
        
        return strIdCard;
    }

    public static String maskPhone(String phone)
    {
        // Keeps the first 3 and the chars from index 7 on; input shorter than 7 chars throws
        // StringIndexOutOfBoundsException.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 根据身份证号获取出生日期 yyyy-MM-dd
     * @param idCard
     * @return
     */
    public static String getBirthDateFromIdCard(String idCard)
    {
        String birthDate = "";
        // Only 18-char numbers are read; shorter ones, including 15-digit numbers, give "".
        if (idCard != null && idCard.length() >= 18)
        {
            try
            {
                String year = idCard.substring(6, 10);
                String month = idCard.substring(10, 12);
                String day = idCard.substring(12, 14);
                birthDate = year + "-" + month + "-" + day;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return birthDate;
    }

    /**
     * 根据身份证号获取性别
     * @param idCard
     * @return 1.男 2.女
     */
    public static String getGenderFromIdCard(String idCard)
    {
        String gender = null;
        if (idCard != null && idCard.length() >= 18)
        {
            // Reads the three digits at index 14 to 16; only the parity of the last one matters,
            // odd for "1" and even for "2". Non-digits there throw NumberFormatException, and
            // short input returns null.
            int genderNum = Integer.parseInt(idCard.substring(14, 17));
            gender = genderNum%2 == 0 ? "2" : "1";
        }
        return gender;
    }
    
    /**
     * 全角转半角的转换方法
     * @param QJstr
     * @return
     */
    public static String toHalfWidth(String QJstr)
    {  
        char[] cNormal;
        String strOut = "";  
          
        cNormal = QJstr.toCharArray();  
        int i = 0 ;
        for(i = 0 ; i < cNormal.length ; i ++)
        {  
            // 全角的空格直接转成半角  
            if (cNormal[i] == 12288)  
            {  
                cNormal[i] = (char) 32;  
                  
            }
            // 其他全角字符减去65248转为半角
            else if (cNormal[i] > 65280 && cNormal[i] < 65375 )
            {  
                cNormal[i] = (char) (cNormal[i] - 65248); 
            }  
        }
        strOut = new String(cNormal);  
          
        return strOut;  
    } 
    
    /**
     *  全角标点替换为半角并去除『』
     */
    public static String normalizePunctuation(String scanText)
    {  
    	String regex = null;
        // These chars have no special meaning in a regex, so each replaceAll is a plain literal
        // replacement.
        scanText = scanText.replaceAll("【", "[");
        scanText = scanText.replaceAll("】", "]");
        scanText = scanText.replaceAll("！", "!");
        scanText = scanText.replaceAll("：", ":");
        
        regex = "[『』]";  
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(scanText);  
        
        // Removes both corner brackets, then trims outer whitespace.
        return m.replaceAll("").trim();  
    } 

    public static String toUnicodeEscape(String strWord)
    {
        char chars[] = strWord.toCharArray();
        String strConvert = "";
        int i = 0;
        do {
            if(i >= chars.length)
                break;
	        strConvert = (new StringBuilder(String.valueOf(strConvert))).append("\\u").append(String.format("%04x", (int) chars[i])).toString();
            i++;
        } while(true);
        
        return strConvert;
    }
}
