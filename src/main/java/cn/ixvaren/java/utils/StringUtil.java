/*
 * Gathers stateless string helpers: emptiness checks, MD5 and hex conversions, checks and
 * clean-ups for Chinese mobile numbers, negative ids taken from the clock, and display text for
 * counts, sizes, durations and shortened strings. toMD5String16 slices the output of toMD5String.
 * The number helpers share the optional +86 prefix pattern, and the short genEllipticalString
 * overload delegates to the full one.
 */
package cn.ixvaren.java.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static final String FILTER_CN_REGION_CODE_NUMBER = "^((\\+{0,1}86){0,1})";

    public static final String DEFAULT_ELLIP = "...";

    /**
     * 判断一个字符串是否为空
     *
     * @param s 字符串
     * @return true/false
     */
    public static boolean isEmpty(String s) {
        // Treats null, the literal text "null" and whitespace-only text as empty.
        if (s == null || s.equals("null") || s.trim().length() <= 0) return true;
        return false;
    }

    public static String toMD5String(String str) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        byte[] strTemp = str.getBytes();
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The shift runs on the byte promoted to int, so & 0xf keeps just the high nibble,
                // even for negative bytes. Each of the 16 digest bytes yields two lowercase hex
                // characters, 32 in all.
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(buf);
        } catch (NoSuchAlgorithmException e1) {
            throw new RuntimeException(e1);
        }
    }

    public static String toMD5String16(String str) {
        // Keeps the middle 16 of the 32 hex characters, at positions 8 to 23.
        return toMD5String(str).substring(8, 24);
    }

    public static String trim(String content) {
        content = content.trim();
        Pattern pattern = Pattern
                .compile("(\r\n|\r|\n|\n\r)");
        Matcher matcher = pattern.matcher(content);
        return matcher.replaceAll(" ");
    }

    public static boolean verifyPhoneNumber(String phoneNumberString) {
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$"); // 验证手机号
        Matcher m = p.matcher(phoneNumberString);
        return m.matches();
    }

    // 字符串转十六进制
    public static String bin2hex(String bin) {
        char[] digital = "0123456789ABCDEF".toCharArray();
        StringBuffer sb = new StringBuffer("");
        // Writes each default-charset byte of the text as two uppercase hex digits, high nibble
        // first.
        byte[] bs = bin.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(digital[bit]);
            bit = bs[i] & 0x0f;
            sb.append(digital[bit]);
        }
        return sb.toString();
    }

    // 将十六进制转换为二进制
    public static String hex2bin(String hex) {
        String digital = "0123456789ABCDEF";
        char[] hex2char = hex.toCharArray();
        byte[] bytes = new byte[hex.length() / 2];
        int temp;
        for (int i = 0; i < bytes.length; i++) {
            // Reads uppercase digit pairs in the form bin2hex writes them. Because the array is
            // sized by length / 2, a trailing odd character is left out.
            temp = digital.indexOf(hex2char[2 * i]) * 16;
            temp += digital.indexOf(hex2char[2 * i + 1]);
            bytes[i] = (byte) (temp & 0xff);
        }
        return new String(bytes);
    }

    // 字节转换为十六进制
    public static String byte2hex(byte[] bytes) {
        String result = "";
        for (byte aByte : bytes) {
            String tmp = Integer.toHexString(aByte & 0xFF);
            if (tmp.length() == 1) {
                result += "0" + tmp;
            } else {
                result += tmp;
            }
        }
        return result.toUpperCase(Locale.getDefault());
    }

    // 十六进制(字节)转换为二进制
    public static byte[] hex2byte(byte[] b) {
        if ((b.length % 2) != 0)
            throw new IllegalArgumentException("长度不是偶数");

        byte[] b2 = new byte[b.length / 2];

        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

    public static int genMinusUniqueId() {
        // Drops the first four digits of the millisecond clock so the rest fits an int, then
        // negates. A 13-digit clock value leaves 9 digits, which is at most 999999999.
        return -Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(4));
    }

    public static long genMinusUniqueLongId() {
        return -System.currentTimeMillis();
    }

    public static boolean isUrl(String source) {
        if (source == null) return false;

        return (source.startsWith("http://") || source.startsWith("https://"));
    }

    public static String filterNonNumericCharacter(String source) {
        return source.replaceAll("\\D", "");
    }

    public static String filterBlankCharacter(String source) {
        if (source != null) {
            // \s* matches any run of whitespace, so all spaces, tabs and line breaks are removed.
            // A null source returns an empty string.
            final Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(source);
            source = m.replaceAll("");
        } else
            source = "";
        return source;
    }

    /**
     * Used with String.matches, so the whole string must fit: an optional +86 or 86, then 1 and
     * ten more digits.
     */
    public static final String CN_MOBILE_NUMBER_PATTEN = "^((\\+{0,1}86){0,1})1[0-9]{10}";

    /**
     * 验证是否是中国手机号码
     *
     * @param source 待验证号码，带+86 的非验证号码
     * @return true/false, 格式是否正确
     */
    public static boolean isCNMobileNumber(String source) {
        return source.matches(CN_MOBILE_NUMBER_PATTEN);
    }

    /**
     * 过滤中国地区代码号码
     *
     * @param source 可能带+86地区代码的号码
     * @return 去掉地区代码后的号码
     */
    public static String filterCNRegionCode(String source) {
        String result;
        // Removes only a leading "+86" or "86", so "+8612345678901" becomes "12345678901". A plain
        // number that begins with 86 loses those digits too.
        result = source.replaceAll(FILTER_CN_REGION_CODE_NUMBER, "");
        return result;
    }

    public static String genNewMsgCountString(int count) {
        String number;
        if (count != 0) {
            // Zero gives an empty string and anything over 99 gives "99+"; negative counts are
            // printed as they are.
            if (count > 99)
                number = "99+";
            else
                number = count + "";
        } else
            number = "";

        return number;
    }

    public static String genNewMsgCountStringMax99(int count) {
        String number;
        if (count != 0) {
            if (count > 99)
                number = "99";
            else
                number = count + "";
        } else
            number = "";

        return number;
    }

    public static boolean isPhpTime(long timeString) {
        return String.valueOf(timeString).length() == 10;
    }


    // 文件大小
    public static final int UNIT = 1024;

    public static String getFileSize(long size) {
        // 如果字节数少于1024，则直接以B为单位，否则先除于1024，后3位因太少无意义
        long tera = (long) (size / Math.pow(UNIT, 4));
        if (tera > 0) {
            return tera + "T";
        }
        long giga = (long) (size / Math.pow(UNIT, 3));
        if (giga > 0) {
            return giga + "G";
        }
        long mega = (long) (size / Math.pow(UNIT, 2));
        if (mega > 0) {
            return mega + "M";
        }
        if (size / UNIT > 0) {
            return (size / UNIT) + "K";
        } else {
            return size + "B";
        }
    }

    public static String genTimeString(long duration) {
        long hours = duration / 3600;
        // duration is in seconds. For example, 3725 gives hours 1 written "01:", minutes 2 and
        // seconds 5, so "01:02:05". Under an hour there is no hour field, so 65 gives "01:05".
        String hoursStr = hours > 0 ? (hours < 10 ? "0" + hours + ":" : hours + ":") : "";
        long minutes = (duration - hours * 3600) / 60;
        long seconds = duration % 60;

        return hoursStr + (minutes >= 10 ? "" : "0") + minutes + ":" + (seconds >= 10 ? "" : "0") + seconds;
    }

    public static String genEllipticalString(String source, int maxLength) {
        return genEllipticalString(source, maxLength, EllipMode.END, null);
    }

    public static String genEllipticalString(String source, int maxLength, EllipMode type, String ellipString) {
        String callbackString = null;

        // Text that is null or no longer than maxLength comes back unchanged. A null ellipString
        // uses "...".
        if (source != null && source.length() > maxLength) {
            if (ellipString == null) ellipString = DEFAULT_ELLIP;

            int sourceLen = source.length();
            int ellipLen = sourceLen - maxLength;
            switch (type) {
                case START:
                    callbackString = ellipString + source.substring(sourceLen - maxLength);
                    break;
                case MIDDLE:
                    // For "abcdefghij" with maxLength 6, ellipLen is 4 and the cut starts at 5 - 2
                    // = 3, giving "abc...hij". END gives "abcdef..." and START gives "...efghij",
                    // so the ellipsis is added on top of maxLength.
                    int startEllipIndex = sourceLen / 2 - ellipLen / 2;
                    callbackString = source.substring(0, startEllipIndex)
                            + ellipString
                            + source.substring(startEllipIndex + ellipLen);
                    break;
                case END:
                    callbackString = source.substring(0, maxLength) + ellipString;
                    break;
            }
        } else
            callbackString = source;

        return callbackString;
    }

    public enum EllipMode {
        START, MIDDLE, END
    }
}
