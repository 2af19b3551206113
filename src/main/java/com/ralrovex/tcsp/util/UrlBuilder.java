/*
 * Fills the three %s slots of Constants.IMAGE_ADDRESS with tid, rid and filename, in that order.
 */
package com.ralrovex.tcsp.util;

import com.ralrovex.tcsp.info.Constants;

public class UrlBuilder {
    public static String getImageUrl(String tid, String rid, String filename) {
        return String.format(Constants.IMAGE_ADDRESS, tid, rid, filename);
    }
}
