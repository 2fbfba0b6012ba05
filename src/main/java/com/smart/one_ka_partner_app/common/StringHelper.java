/*
 * Static text helpers that reformat a date string between two SimpleDateFormat patterns,
 * title-case words and hex-encode bytes.
 */
package com.smart.one_ka_partner_app.common;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class StringHelper {
    private static final String TAG = "StringHelper";

    public static String parseDate(String inputFormat, String outputFormat, String date) {
        // A fresh formatter is built on each call, so no SimpleDateFormat is shared between
        // threads; unparseable input is logged and returns an empty string instead of throwing.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputFormat);
        try {
            return outputDateFormat.format(inputDateFormat.parse(date));
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
            return "";
        }
    }

    public static String capWords(String value) {
        StringBuilder sb = new StringBuilder();
        // Splitting on single spaces keeps an empty word for each repeated space, and capitalize
        // returns empty words unchanged, so "hELLO  world" becomes "Hello  World" with both spaces
        // kept.
        String[] words = value.split(" ");
        int length = words.length;
        for (int i = 0; i < length; i++) {
            sb.append(capitalize(words[i]));
            if (i < words.length - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public static String capitalize(String value) {
        if (value.isEmpty()) {
            return value;
        }
        return value.substring(0, 1).toUpperCase() + value.substring(1).toLowerCase();
    }

    // Lower-case hex encoding, high nibble first.
    private static String convertToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // The mask undoes sign extension: byte 0xAF widens to 0xFFFFFFAF, >>>4 gives
            // 0x0FFFFFFA, and &15 leaves 10, written as 'a'.
            int nibble = (b >>> 4) & 15;
            int pass = 0;
            // Two passes per byte, high nibble then low; values 0-9 add 48 to give '0'-'9', and
            // 10-15 add 87 to give 'a'-'f'.
            while (true) {
                if (nibble >= 0 && nibble <= 9) {
                    nibble += 48;
                } else {
                    nibble += 97;
                    nibble -= 10;
                }
                sb.append((char) nibble);
                int lowNibble = b & 15;
                int nextPass = pass + 1;
                if (pass >= 1) {
                    break;
                }
                pass = nextPass;
                nibble = lowNibble;
            }
        }
        return sb.toString();
    }
}
