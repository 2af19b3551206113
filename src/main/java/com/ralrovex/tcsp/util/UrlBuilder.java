package com.ralrovex.tcsp.util;

import com.ralrovex.tcsp.info.Constants;

public class UrlBuilder {
    public static String getImageUrl(String tid, String rid, String filename) {
        String url = "";
        url = String.format(Constants.IMAGE_ADDRESS, tid, rid, filename);
        return url;
    }
}
