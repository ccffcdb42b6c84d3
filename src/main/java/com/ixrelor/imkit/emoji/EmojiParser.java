/*
 * A lazy singleton that rewrites text by replacing each FACE_CHARS entry with the FACE_NAMES entry
 * at the same index.
 */
package com.ixrelor.imkit.emoji;

import android.content.Context;

import com.ixrelor.imkit.util.ParseEmojiMsgUtil;

/**
 * 把文字中的 unicode 表情换成表情代码, 以便显示为表情图片
 */
public class EmojiParser {

    private static EmojiParser instance;

    private EmojiParser() {
    }

    /**
     * The context argument is not used.
     */
    public static synchronized EmojiParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiParser();
        }
        return instance;
    }

    public String parseEmoji(String text) {
        if (text == null) return null;
        // Replacements run in array order over the whole string, and each index reads both arrays,
        // so FACE_NAMES must be at least as long as FACE_CHARS.
        for (int i = 0; i < ParseEmojiMsgUtil.FACE_CHARS.length; i++) {
            text = text.replace(ParseEmojiMsgUtil.FACE_CHARS[i], ParseEmojiMsgUtil.FACE_NAMES[i]);
        }
        return text;
    }
}
