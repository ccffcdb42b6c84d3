/*
 * Shows face codes in message text as inline images. The three arrays are parallel: FACE_NAMES[i]
 * is drawn with FACE_IMAGES[i], and FACE_CHARS[i] is its Unicode form. getExpressionString scans
 * the plain text for each code and sets an ImageSpan over every occurrence, sized in dp and
 * converted to px through TTDensityUtil.
 */
package com.ixrelor.imkit.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ixrelor.imkit.R;

/**
 * 表情: 消息文字中的表情代码(如 [微笑]) 显示为图片
 */
public class ParseEmojiMsgUtil {

    /**
     * 表情代码, 对应的图片和 unicode 表情
     */
    public static final String[] FACE_NAMES = {"[微笑]", "[大笑]", "[难过]", "[生气]", "[惊讶]", "[爱心]", "[点赞]", "[再见]"};
    /**
     * Must keep the same length and order as FACE_NAMES, because the loop indexes this array by
     * the name's position.
     */
    public static final int[] FACE_IMAGES = {R.drawable.im_face_0, R.drawable.im_face_1, R.drawable.im_face_2,
            R.drawable.im_face_3, R.drawable.im_face_4, R.drawable.im_face_5, R.drawable.im_face_6, R.drawable.im_face_7};
    public static final String[] FACE_CHARS = {"\uD83D\uDE0A", "\uD83D\uDE04", "\uD83D\uDE22", "\uD83D\uDE20",
            "\uD83D\uDE2E", "\u2764", "\uD83D\uDC4D", "\uD83D\uDC4B"};

    private static final int FACE_SIZE = 20;

    public static SpannableString getExpressionString(Context context, String text) {
        return getExpressionString(context, new SpannableString(text == null ? "" : text), FACE_SIZE);
    }

    /**
     * @param size 表情图片的大小(dp)
     */
    public static SpannableString getExpressionString(Context context, SpannableString text, int size) {
        String str = text.toString();
        int px = TTDensityUtil.dip2px(context, size);
        for (int i = 0; i < FACE_NAMES.length; i++) {
            int start = str.indexOf(FACE_NAMES[i]);
            // Each search restarts after the end of the previous match, so "[微笑][微笑]" gets spans
            // over 0–4 and 4–8. Every match loads its own drawable and bounds it to px by px.
            while (start >= 0) {
                Drawable drawable = context.getResources().getDrawable(FACE_IMAGES[i]);
                drawable.setBounds(0, 0, px, px);
                text.setSpan(new ImageSpan(drawable), start, start + FACE_NAMES[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = str.indexOf(FACE_NAMES[i], start + FACE_NAMES[i].length());
            }
        }
        return text;
    }

    /**
     * 输入框中的表情图片下面就是表情代码, 发送的是代码文字
     */
    public static String convertDraToMsg(Editable editable, Context context) {
        // toString drops the ImageSpans and leaves the underlying code text.
        return editable.toString();
    }
}
