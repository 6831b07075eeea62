package com.lorvaria.wifi.setting.sort;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母：按GB2312一级汉字（按拼音排列）的区位码区间查首字母，
 * 其他字符原样保留，例如"微信"得到"WX"，"京东"得到"JD"
 */
public class CharacterParser {

    /** 各首字母在GB2312中的起始区位码，最后一项为一级汉字的结束位置 */
    private static final int[] CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * 23 letters for 24 codes, because the last code only ends the range. This keeps CODES[i+1] in
     * range. I, U and V are left out since no pinyin syllable starts with them.
     */
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static CharacterParser sInstance;

    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    public String getSelling(String chs) {
        if (chs == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // ASCII characters are kept as they are, including their case.
            sb.append(c < 0x80 ? c : firstLetter(c));
        }
        return sb.toString();
    }

    private char firstLetter(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        // A character GB2312 cannot encode becomes a single replacement byte and is returned
        // unchanged.
        if (bytes.length == 2) {
            // e.g. bytes 0xB0 0xA1 give (176-160)*100 + (161-160) = 1601, which is CODES[0], so
            // the letter is 'A'.
            int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
            for (int i = 0; i < LETTERS.length(); i++) {
                if (code >= CODES[i] && code < CODES[i + 1]) {
                    return LETTERS.charAt(i);
                }
            }
        }
        // Codes outside 1601..5589, such as symbols and level-2 hanzi, are kept unchanged.
        return c;
    }
}
