package com.norvania.dpaysdk.ui;

public class WidthConverter {

    /**
     * Turns full-width ASCII forms (U+FF01 to U+FF5E) and the ideographic space into their
     * half-width characters; other characters stay.
     */
    public static String toHalfWidth(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }
}
