/*
 * Compares two snapshots of session items for DiffUtil: a row's identity is its opposite name, and
 * its content is a set of displayed fields compared one by one. When contents differ,
 * getChangePayload packs only the changed values into a Bundle under the KEY_ constants, so a row
 * can be rebound in part instead of as a whole. Both lists are read by position and never modified
 * here, and a null list counts as empty when sizes are taken.
 */
package com.ixrelor.imkit.ui.session;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import com.ixrelor.imkit.entity.Drafts;
import com.ixrelor.imkit.entity.SessionItem;

import java.util.List;

public class SessionDiffCallback extends DiffUtil.Callback {
    /**
     * Bundle keys written by getChangePayload, each marking one changed field of a session row.
     */
    public static final String KEY_CONTENT = "key_content";

    public static final String KEY_EXTENSON = "key_extension";

    public static final String KEY_SESSION_NAME = "key_session_name";

    public static final String KEY_UNREAD_COUNT = "key_unread_count";

    public static final String KEY_STICK = "key_stick";

    public static final String KEY_AT_ME = "key_at_me";

    /**
     * Snapshots held by reference; every callback indexes into them by position, so they must not
     * change while a diff runs.
     */
    private List<SessionItem> oldData;

    private List<SessionItem> newData;

    public SessionDiffCallback(List<SessionItem> oldData, List<SessionItem> newData) {
        this.oldData = oldData;
        this.newData = newData;
    }

    @Override
    public int getOldListSize() {
        return oldData == null ? 0 : oldData.size();
    }

    @Override
    public int getNewListSize() {
        return newData == null ? 0 : newData.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        SessionItem oldItem = oldData.get(oldItemPosition);

        SessionItem newItem = newData.get(newItemPosition);

        // Rows match by opposite name alone, compared with equals, so the old item's opposite name
        // must not be null; two sessions with the same opposite name are treated as one row.
        if (oldItem.getOppositeName().equals(newItem.getOppositeName())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SessionItem oldItem = oldData.get(oldItemPosition);

        SessionItem newItem = newData.get(newItemPosition);

        // 消息内容是否相同
        boolean isContentSame = stringSame(oldItem.getContent(), newItem.getContent());

        // 信息状态是否相同
        boolean isStatusSame = stringSame(oldItem.getExtension(), newItem.getExtension());

        // 会话名称是否相同
        boolean isNameSame = stringSame(oldItem.getNickName(), newItem.getNickName());

        // 未读数量是否相同
        boolean isUnreadSame = oldItem.getUnread() == newItem.getUnread();

        // 会话标签内容是否相同
        boolean isTagSame = stringSame(oldItem.getTag(), newItem.getTag());

        // 置顶是否相同
        boolean isStickSame = oldItem.getStick() == newItem.getStick();

        // At(有人@我)是否相同
        boolean isAtMeSame = oldItem.isHasAtMe() == newItem.isHasAtMe();

        // 草稿内容是否相同
        boolean isDraftsSame = false;

        // Drafts count as equal when both are absent, or when both exist with equal content and
        // status; one present and one absent is a change. Draft content is compared with equals,
        // so it must be non-null on the old side.
        Drafts oldDrafts = oldItem.getDrafts();

        Drafts newDrafts = newItem.getDrafts();

        if (oldDrafts == null && newDrafts == null) {
            isDraftsSame = true;
        } else if (oldDrafts != null && newDrafts != null) {
            isDraftsSame = oldDrafts.getDrafftsContent().equals(newDrafts.getDrafftsContent())
                    && oldDrafts.getStatus() == newDrafts.getStatus();
        } else {
            isDraftsSame = false;
        }

        // Every field must match for the row to be left alone; a single difference makes DiffUtil
        // ask getChangePayload what changed.
        return isContentSame && isStatusSame && isNameSame && isUnreadSame && isTagSame && isAtMeSame
                && isStickSame && isDraftsSame;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        SessionItem oldItem = oldData.get(oldItemPosition);

        SessionItem newItem = newData.get(newItemPosition);

        // Only changed fields go into the Bundle, each under its KEY_ constant with the new value;
        // for example, an unread count going from 2 to 5 yields just KEY_UNREAD_COUNT = 5.
        Bundle payload = new Bundle();

        // 消息内容是否相同
        String content1 = oldItem.getContent();

        String content2 = newItem.getContent();

        if (!stringSame(content1, content2)) {
            payload.putString(KEY_CONTENT, content2);
        }

        // 信息状态是否相同
        String extension1 = oldItem.getExtension();

        String extension2 = newItem.getExtension();

        if (!stringSame(extension1, extension2)) {
            payload.putString(KEY_EXTENSON, extension2);
        }

        // 会话名称是否相同
        String name1 = oldItem.getNickName();

        String name2 = newItem.getNickName();

        if (!stringSame(name1, name2)) {
            payload.putString(KEY_SESSION_NAME, name2);
        }

        // 未读数量是否相同
        boolean isUnreadSame = oldItem.getUnread() == newItem.getUnread();

        if (!isUnreadSame) {
            payload.putInt(KEY_UNREAD_COUNT, newItem.getUnread());
        }

        // 置顶是否相同
        boolean isStickSame = oldItem.getStick() == newItem.getStick();

        if (!isStickSame) {
            payload.putInt(KEY_STICK, newItem.getStick());
        }

        // At-me and draft presence share one flag: a change in either puts KEY_AT_ME = true, which
        // carries only the fact of a change and no new value.
        boolean isSame = oldItem.isHasAtMe() == newItem.isHasAtMe() && oldItem.isHasDrafts() == newItem.isHasDrafts();

        if (!isSame) {
            payload.putBoolean(KEY_AT_ME, true);
        }

        // An empty Bundle becomes null, which DiffUtil passes on as no payload. This happens when
        // only the tag, or only the draft content or status, differs, because those are compared
        // in areContentsTheSame but not here.
        if (payload.size() == 0) {
            return null;
        } else {
            return payload;
        }
    }


    /**
     * Null-aware string equality: two nulls are equal, a single null is not, and otherwise equals
     * decides.
     */
    private boolean stringSame(String string1, String string2) {
        return string1 == null && string2 == null || string1 != null && string2 != null && string1.equals(string2);
    }

}
