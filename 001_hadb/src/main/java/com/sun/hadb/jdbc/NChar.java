package com.sun.hadb.jdbc;

/**
 * Provide a convenient way to make literal constants for wide
 * columns (NCHAR and NVARCHAR columns).
 * <p>
 * If used in string concatenation an explicit call must be made:
 * <pre><code>
 *      "select * from a.b where b = " + NChar.literal("एतद् वर्ण")
 * </code></pre>
 */
public final class NChar {

    /**
     * Returns the text as an <code>N'...'</code> literal. Characters
     * above 0xFF, backslash and single quote are written as a backslash
     * followed by four hex digits; all other characters are copied as is.
     * <pre><code>
     *      NChar.literal("it's")   gives   N'it\0027s'
     * </code></pre>
     */
    public static String literal(String uText) {
        int length = uText.length();

        // In the worst case each char becomes a backslash plus four hex digits, five per input
        // char; the prefix and the closing quote may still make the buffer grow.
        StringBuffer sb = new StringBuffer(length*5);

        sb.append("N'");
        char[] charArray = uText.toCharArray(); // clone
        int index = 0;
        while (index < length) {
            char charValue = charArray[index++];
            if ((charValue > 0xFF) || (charValue == '\\') || (charValue == '\''))
                {
                sb.append('\\');
                String hexValue = Integer.toHexString(charValue);
                // Pads to four digits: a quote, 0x27, gives "0027". A char is at most 0xFFFF, so
                // the hex never exceeds four digits.
                for (int i = 0; i < (4-hexValue.length()); i++)
                    sb.append('0');
                sb.append(hexValue);
            }
            else
                sb.append(charValue);
        }
        sb.append('\'');
        return sb.toString();
    }

    private NChar() {
    }
}
