package cn.zenrevik.sing.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SlashHighlighter {
	/**
	 * Colors the text before the first '/' orange; the slash and everything after it keep their
	 * color. Text without a slash is colored whole.
	 */
	public static SpannableStringBuilder colorBeforeSlash(String str) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffaa01"));
		int start = 0;
		int end = str.indexOf("/");
		if (end < 0) end = str.length();
		spannableStringBuilder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableStringBuilder;
	}
}
