/*
 * Restores characters that the server sends as marker sequences, then decodes the result as Base64
 * into UTF-8 text.
 */
package com.ralrovex.tcsp.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class StrReplaceToBase64Util {


    /**
     * These are regex patterns, not literal text, hence the escapes. Pattern i is replaced with
     * replaceSymbol[i], so the two arrays must keep the same length and order.
     */
    final private static String[] specialSymbol = {"\\@\\`1\\^1\\@", //+
            "\\@\\`2\\^1\\@",  //&
            "\\@\\`3\\^1\\@",   //#
            "\\@\\`4\\^1\\@",  ///
            "\\@\\`5\\^1\\@",  //=
            "\\@\\%601\\%5E1\\@", //+
            "\\@\\%602\\%5E1\\@",  //&
            "\\@\\%603\\^1\\@",   //#
            "\\@\\%604\\%5E1\\@",  ///
            "\\@\\%605\\%5E1\\@", //=

    };//5个特殊字符

    static String[] replaceSymbol = new String[]{
            "+",
            "&",
            "#",
            "/",
            "=",
            "+",
            "&",
            "#",
            "/",
            "=",
    };

    /**
     * On input that is not valid Base64, the exception is printed and the text after symbol
     * replacement is returned undecoded.
     */
    public static String decodeBase64Code(String str) {

        String afterReplace = strReplace(str);
        String decodedString = afterReplace;
        try {

            decodedString = new String(Base64.decode(afterReplace, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return decodedString;
    }

    @SuppressWarnings("null")
    private static String strReplace(String str) {

        // Replacements run in array order, each one on the string already rewritten by the earlier
        // ones.
        for (int i = 0; i < specialSymbol.length; i++) {
            str = str.replaceAll(specialSymbol[i], replaceSymbol[i]);
            Log.d("test", "xxxxxxxx");
        }
        return str;

    }

}
