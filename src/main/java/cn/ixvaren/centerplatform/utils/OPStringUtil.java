/*
 * Static string helpers: emptiness and format checks, MD5 and hex conversions, phone-number
 * filters, counts and durations as short display text, and truncation with an ellipsis. The
 * methods share no state; each uses only its arguments, plus the clock for the id generators. The
 * two-argument genEllipticalString delegates to the four-argument form with END and "...".
 */
package cn.ixvaren.centerplatform.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OPStringUtil {

    public static final int UNIT = 1024;

    /**
     * 判断一个字符串是否为null或空值
     *
     * @param str
     *            字符串
     * @return 如果str='' Or str=null Or str='null',返回true; 否则返回false
     */
    public static boolean isEmpty(String str) {
        // Null is tested first so equals and trim are never called on null; the literal "null"
        // (case-sensitive) and whitespace-only strings count as empty.
        return str == null || str.equals("null") || str.trim().length() <= 0;
    }

    /**
     * MD5 摘要
     */
    public static String toMD5String(final String s) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it.
            byte[] bytes = s.getBytes();

            digest.update(bytes);

            byte[] md = digest.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The byte is sign-extended to int before the shift, so the mask is what keeps
                // only the high nibble; byte 0xAB yields 'a' then 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }

            return new String(str);
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String toMD5String16(String s) {
        String md5 = toMD5String(s);
        // Characters 8 to 23 of the 32-character hex digest, its middle 16.
        return md5.substring(8, 24);
    }


    /**
     * 压缩回车，去掉回车等特殊字符
     */
    public static String trim(String value) {
        value = value.trim();
        // The ends are trimmed before replacing, so only inner line breaks become spaces; "\r\n"
        // comes first so a CRLF pair becomes a single space.
        Pattern p = Pattern.compile("(\r\n|\r|\n|\n\r)");
        Matcher m = p.matcher(value);
        value = m.replaceAll(" ");
        return value;
    }

    /**
     * 验证手机号码
     */
    public static boolean verifyPhoneNumber(String value) {
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(value);
        return m.matches();
    }

    /**
     * 二进转换
     */
    public static String bin2hex(String bin) {
        char[] digital = "0123456789ABCDEF".toCharArray();
        StringBuffer sb = new StringBuffer("");
        byte[] bs = bin.getBytes();
        for (int i = 0; i < bs.length; i++) {
            // Masking with 0xF0 before shifting gives 0 to 15 even for negative bytes; output is
            // uppercase, two characters per byte of the default-charset encoding.
            sb.append(digital[(bs[i] & 0x0f0) >> 4]);
            sb.append(digital[bs[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 二进转换
     */
    public static String hex2bin(String hex) {
        char[] src = hex.toCharArray();
        // A trailing odd character is ignored; each pair is read as high*16+low from its index in
        // the uppercase digit table.
        int size = hex.length() / 2;
        byte[] ret = new byte[size];
        for (int i = 0; i < size; i++) {
            ret[i] = (byte) ("0123456789ABCDEF".indexOf(src[i * 2])
                    * 16 + "0123456789ABCDEF".indexOf(src[i * 2 + 1]));
        }
        return new String(ret);
    }

    /**
     * 二进转十六进转换
     */
    public static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF keeps values 0 to 255, and one-digit results get a leading zero,
            // so 10 becomes "0a" and then "0A".
            stmp = Integer.toHexString(b[n] & 0xFF);
            hs = (stmp.length() == 1) ? hs + "0" + stmp : hs + stmp;
        }
        return hs.toUpperCase(Locale.getDefault());
    }

    /**
     * 十六进制字符数据转为二进制数据
     */
    public static byte[] hex2byte(byte[] b) {
        byte[] bb;
        // Odd lengths are rejected before allocation; each ASCII pair is parsed base 16, so "7F"
        // gives 127 and "FF" gives 255, stored as byte -1.
        if ((b.length % 2) != 0)
            throw new IllegalArgumentException("长度不是偶数");
        bb = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            bb[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return bb;
    }

    /**
     * 生成唯一的id 取时间戳的后面的999999999 然后转为负数
     */
    public static int genMinusUniqueId() {
        // Drops the first four digits of the millisecond count; for a 13-digit count,
        // 1234567890123 becomes 567890123 and the result is -567890123.
        int index = Integer.parseInt(String.valueOf(System.currentTimeMillis())
                .substring(4));
        return -index;
    }

    /**
     *
     * 生成当前时间的负数的long id
     */
    public static long genMinusUniqueLongId() {

        return -System.currentTimeMillis();
    }

    public static boolean isUrl(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        }
        return false;
    }

    /**
     * 过滤非数字的字符; 过滤掉所有非数字字符,包括空格、逗号、冒号, e.g. filterNonNumericCharacter("123, ")
     * return "123";
     */
    public static String filterNonNumericCharacter(String inputString) {
        // Every non-digit goes, including signs and decimal points, so "-1.5" becomes "15".
        return inputString.replaceAll("\\D", "");
    }

    /**
     * 移除空白字符串
     */
    public static String filterBlankCharacter(String inputString){
        if(inputString != null){
            // The \s* alternative already covers tab, CR and LF, and it removes every whitespace
            // run.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(inputString);
            return m.replaceAll("");
        }else{
            return "";
        }
    }

    /**
     * String.matches needs the whole string to match: an optional "86" or "+86", then "1" and ten
     * more digits.
     */
    public static final String CN_MOBILE_NUMBER_PATTEN = "^((\\+{0,1}86){0,1})1[0-9]{10}";
    public static boolean isCNMobileNumber(String phoneNumber) {
        return phoneNumber.matches(CN_MOBILE_NUMBER_PATTEN); // 判断是否是中国大陆手机号码
    }

    /**
     * Anchored at the start, so only a leading "86" or "+86" is removed, even when those digits
     * belong to the number itself.
     */
    public static final String FILTER_CN_REGION_CODE_NUMBER = "^((\\+{0,1}86){0,1})"; // 过滤掉86、+86
    public static String filterCNRegionCode(String phoneNumber){
        return phoneNumber.replaceAll(FILTER_CN_REGION_CODE_NUMBER, "");
    }

    // ==========================
    // string format
    // ==========================

    /**
     * 根据数量计算新消息文案
     * */
    public static String genNewMsgCountString(int msgCount) {
        // Zero gives empty text and values above 99 give "99+"; negatives come back as they are,
        // so -3 gives "-3".
        if (msgCount != 0) {
            if (msgCount > 99) {
                return "99+";
            } else {
                return msgCount + "";
            }
        } else {
            return "";
        }
    }

    /**
     * 根据数量计算新消息文案 最大为99
     */
    public static String genNewMsgCountStringMax99(int msgCount) {
        // Same as genNewMsgCountString, but the cap is "99" without the plus.
        if (msgCount != 0) {
            if (msgCount > 99) {
                return "99";
            } else {
                return msgCount + "";
            }
        } else {
            return "";
        }
    }

    /**
     * 是否php的时间 php的时间是以秒为单位的，Android的是以毫秒为单位的
     */
    public static boolean isPhpTime(long phpTime) {
        String timeString = String.valueOf(phpTime);
        // Decided only by digit count: 1500000000 (10 digits) gives true and 1500000000000 (13
        // digits) gives false.
        if (timeString.length() == 10) {
            return true;
        }else {
            return false;
        }
    }

    public static String getFileSize(long size) {
        long unit = 1024;
        double sizeDouble = size;
        // Units are tried largest first and the value is truncated: 1536 gives "1K", 3145728 gives
        // "3M", 1023 gives "1023B", and negatives fall through to bytes.
        long sizeT = (long) (sizeDouble / Math.pow(unit, 4));
        if (sizeT > 0) {
            return sizeT + "T";
        }

        long sizeG = (long) (sizeDouble / Math.pow(unit, 3));
        if (sizeG > 0) {
            return sizeG + "G";
        }

        long sizeM = (long) (sizeDouble / Math.pow(unit, 2));
        if (sizeM > 0) {
            return sizeM + "M";
        }

        long sizeK = size / unit;
        if (sizeK > 0) {
            return sizeK + "K";
        }
        else {
            return size + "B";
        }

    }

    public static String genTimeString(long seconds){
        long minutes = 0;
        long temp = 0;
        long hours = 0;
        String text = "";
        String hoursString;

        // The hours part appears only from one hour up: 3725 gives "01:02:05" and 125 gives
        // "02:05"; 100 or more hours print in full.
        hours = seconds / 3600;
        if(hours > 0){
            if(hours < 10){
                hoursString = "0" + hours + ":";
            }else {
                hoursString = hours + ":";
            }
            text += hoursString;
        }

        minutes = (seconds - hours * 3600) / 60;
        text += (minutes >= 10) ? minutes : ("0" + minutes);

        text += ":";

        temp = seconds % 60;
        text += (temp >= 10) ? temp : ("0" + temp);
        return text;
    }

    public static final String DEFAULT_ELLIP = "...";

    // 省略模式
    public static enum EllipMode {
        START, MIDDLE, END
    }

    /**
     * 生成字符串省略字符串
     * <p>
     * 生成一个中间有省略字符，最大长度为maxLength的字符串
     * <p>
     * 注： 1.以省略模式为{@link EllipMode#START}为例，输入为（"短裤绅士",3,
     * EllipMode.Start,null）, 则输出结果为“...裤绅士”。 2， 默认省略字符串为“...”
     * e.g.
     * {@link OPStringUtil#genEllipticalString(String, int)}
     *
     * @param text
     *            输入文本
     * @param maxLength
     *            字符串的最大长度
     * @param mode
     *            省略生成模式
     * @param ellip
     *            省略字符
     *
     * @return 生成字符串省略字符串
     *
     */
    public static String genEllipticalString(String text, int maxLength,
                                             EllipMode mode, String ellip) {
        // Null or short text comes back unchanged; otherwise the result is maxLength characters of
        // text plus ellip, so it is longer than maxLength by the length of ellip.
        if ((text != null) && (text.length() > maxLength)) {
            String ellipString = null;
            ellip = (ellip == null) ? DEFAULT_ELLIP : ellip;
            int textLen = text.length();
            switch (mode) {
                case START:
                    // START keeps the last maxLength characters.
                    ellipString = ellip + text.substring(textLen - maxLength);
                    break;
                case MIDDLE: {
                    // MIDDLE cuts textLen - maxLength characters around the centre: with length 10
                    // and maxLength 6, divisionLen is 4 and the start is 3, so characters 0-2 and
                    // 7-9 are kept.
                    int divisionLen = (textLen - maxLength);
                    int startSubStringIndex = (textLen / 2 - divisionLen / 2);
                    ellipString = text.substring(0, startSubStringIndex) + ellip
                            + text.substring(startSubStringIndex + divisionLen);

                    break;
                }
                case END:
                    // END keeps the first maxLength characters.
                    ellipString = text.substring(0, maxLength) + ellip;
                    break;
            }
            return ellipString;
        } else {
            return text;
        }
    }

    /**
     * 生成字符串省略字符串
     * <p>
     * 默认“...”字符股在最后面
     *
     * e.g. {@link OPStringUtil#genEllipticalString(String, int, EllipMode, String)}
     *
     * @param text
     *            输入文本
     * @param maxLength
     *            字符串的最大长度
     *
     * @return 生成字符串省略字符串
     *
     */
    public static String genEllipticalString(String text, int maxLength) {
        return genEllipticalString(text, maxLength, EllipMode.END, null);
    }
}
