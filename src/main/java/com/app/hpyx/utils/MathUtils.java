/*
 * Static string checks for integer text and Alipay accounts, plus full-width to half-width
 * conversion.
 */
package com.app.hpyx.utils;

/**
 * 字符串校验与转换工具类
 */
public class MathUtils {

    /**
     * 是否为整数。null 返回 false
     */
    public static boolean isInteger(String str) {
        // Accepts an optional leading minus and any number of digits, so "007" and values beyond
        // long range both pass.
        return str != null && str.matches("^-?\\d+$");
    }

    /**
     * 支付宝账号：手机号或邮箱
     */
    public static boolean checkAlipay(String account) {
        // The phone form is 1 and exactly ten more digits. A null account throws
        // NullPointerException.
        return account.matches("^1\\d{10}$") || account.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * 全角转半角
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                // Full-width U+FF01 to U+FF5E map to ASCII 0x21 to 0x7E; e.g. full-width A
                // (0xFF21) minus 0xFEE0 gives 0x41, 'A'.
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }
}
