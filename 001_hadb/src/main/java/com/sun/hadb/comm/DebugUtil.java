/*
 * Formats byte arrays as text hex dumps for debugging. Each line of sixteen bytes shows an
 * eight-digit hex offset, the bytes as two-digit hex, then a character column. getHex32, getHex16
 * and getHex8 each build their digits by splitting the value down to nibbles, which getHex4
 * converts.
 */
package com.sun.hadb.comm;

public class DebugUtil {

    public static String getHex(byte[] arr) {
        StringBuffer sb = new StringBuffer();

        // A 20-byte array gives two lines; the second holds 4 bytes plus 12 three-space pads,
        // which keep its character column aligned.
        int linelen = 16;
        for (int i = 0; i < arr.length; i += linelen) {
            sb.append(getHex32(i));
            sb.append(' ');
            for (int j = 0; j < linelen; ++j) {
                if (i + j < arr.length) {
                    int a = arr[i + j];
                    // Bytes are signed in Java, so negatives are shifted to 0..255: -1 becomes 255
                    // and prints "FF".
                    if (a < 0)
                        a += 256;
                    sb.append(getHex8(a));
                    sb.append(' ');
                } else {
                    sb.append("   ");
                }
            }
            sb.append("  ");
            for (int j = 0; j < linelen; ++j) {
                if (i + j < arr.length) {
                    int a = arr[i + j];
                    if (a < 0)
                        a += 256;
                    sb.append(getCharacter(a));
                } else {
                    sb.append(" ");
                }
            }

            sb.append('\n');
        }

        return sb.toString();
    }

    /**
     * Only the low 16 bits appear: 0x12345 gives "2345".
     */
    public static String getHex16(int i) {
        return new StringBuffer().append(getHex8(i >> 8)).append(getHex8(i))
                .toString();
    }

    /**
     * getHex4 masks each shift down to a nibble, so higher bits drop: 0x1AB gives "AB".
     */
    public static String getHex8(int i) {
        return new StringBuffer().append("").append(getHex4(i >> 4)).append(
                getHex4(i)).toString();
    }

    /**
     * Example: offset 0x12345 gives "00012345".
     */
    public static String getHex32(long i) {
        return new StringBuffer().append(getHex16((int) (i >> 16))).append(
                getHex16((int) (i & 0x0000FFFF))).toString();
    }

    public static char getHex4(int i) {
        char c;
        // The mask limits the switch to 0..15, so the default branch is never taken.
        switch (i & 0x0F) {
        case 0:
            c = '0';
            break;
        case 1:
            c = '1';
            break;
        case 2:
            c = '2';
            break;
        case 3:
            c = '3';
            break;
        case 4:
            c = '4';
            break;
        case 5:
            c = '5';
            break;
        case 6:
            c = '6';
            break;
        case 7:
            c = '7';
            break;
        case 8:
            c = '8';
            break;
        case 9:
            c = '9';
            break;
        case 10:
            c = 'A';
            break;
        case 11:
            c = 'B';
            break;
        case 12:
            c = 'C';
            break;
        case 13:
            c = 'D';
            break;
        case 14:
            c = 'E';
            break;
        case 15:
            c = 'F';
            break;
        default:
            c = 'X';
            break;
        }
        return c;
    }

    /**
     * Only letters are printed as they are; digits, spaces and punctuation become '.'. Values
     * 128..255 are Latin-1, so 0xE9 prints as a lowercase letter.
     */
    public static char getCharacter(int a) {
        char c = (char) a;
        switch (Character.getType(c)) {
        case Character.UPPERCASE_LETTER:
        case Character.LOWERCASE_LETTER:
        case Character.LETTER_NUMBER:
            break;
        default:
            c = '.';
            break;
        }

        return c;
    }

} // end of DebugUtil class
