/*
 * Html.TagHandler that turns table markup into plain text: a closing td or th adds a space, a
 * closing tr a newline, and other tags add nothing.
 */
package com.ralrovex.tcsp.util;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Html 中 Android 不认识的表格标签：每个单元格后空一格，每行结束换行。
 */
public class ConTagHandler implements Html.TagHandler {

	public ConTagHandler(Context context) {
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (opening) {
			return;
		}
		// Compared case-insensitively, so TD and td act the same.
		if (tag.equalsIgnoreCase("td") || tag.equalsIgnoreCase("th")) {
			output.append(' ');
		} else if (tag.equalsIgnoreCase("tr")) {
			output.append('\n');
		}
	}
}
