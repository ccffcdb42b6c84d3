/*
 * Group chat built on ChatFragment's list, history and sending, with @-mention tracking added.
 * atMembers holds one entry per "@" in the input text, in text order, so the count of "@" before
 * the cursor picks a member's slot. Members arrive from AtPersonActivity or from onAtMessage. The
 * delete key removes or tags them, and sendText turns them into the at-name list before clearing
 * it.
 */
package com.lorletor.user.msgcenter.im;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.lorletor.user.jujk.famousteam.model.TeamDetail;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.helper.MessageSender;
import com.talbetix.imdemo.chat.AtPersonActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatGroupFragment extends ChatFragment implements View.OnKeyListener {

    @Override
    protected void checkVipStatus() {
        super.checkVipStatus();
        msgSenderView.enableAtMention();
        chatAdapter.setIsGroup();
        chatInputEditText = msgSenderView.getChatInputEditText();
        chatInputEditText.setOnKeyListener(this);
    }

    @Override
    public void onAtInput() {
        super.onAtInput();

        Intent intent = new Intent(context, AtPersonActivity.class);
        intent.putExtra("sessionItem", sessionItem);
        startActivityForResult(intent, REQUEST_AT_PERSON);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker still adds a member with an empty nickname tagged "del", so the "@"
        // already typed keeps a matching slot.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AT_PERSON:
                    insertAtMember(TTJSONUtil.convertJsonToCommonObj(data.getStringExtra("choose_person"), GroupInfo.Member.class));
                    break;
            }
        } else {
            if (requestCode == REQUEST_AT_PERSON) {
                GroupInfo.Member member = new GroupInfo.Member();
                member.setNickName("");
                member.setTag("del");
                insertAtMember(member);
            }
        }
    }

    @Override
    protected Map buildReadParams(MessageItem item) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("msgId", item.getMsgId());
        params.setParameter("from", item.getInfoEntity().getUserName());
        return params.getMap();
    }

    public void insertAtMember(GroupInfo.Member member) {
        if (member != null) {
            // The "@" typed before opening the picker is counted, so index - 1 is this mention's
            // slot: "@a hi @" with the cursor at 7 counts 2 and uses slot 1. Only the nickname and
            // a space are inserted.
            int position = chatInputEditText.getSelectionStart();
            int index = countAtMentions(msgSenderView.getText().substring(0, position));
            atMembers.add(Math.min(index - 1, atMembers.size()), member);

            StringBuilder builder = new StringBuilder(msgSenderView.getText());
            int curr = chatInputEditText.getSelectionStart();
            builder.insert(curr, member.getNickName() + " ");
            chatInputEditText.setText(builder.toString());
            chatInputEditText.setSelection(curr + member.getNickName().length() + 1);
        }
    }

    @Override
    protected void onAtMessage(MessageItem item) {
        super.onAtMessage(item);
        GroupInfo.Member member = new GroupInfo.Member();
        member.setNickName(item.getNickName());
        member.setUserName(item.getInfoEntity().getUserName());

        int position = chatInputEditText.getSelectionStart();
        int index = countAtMentions(msgSenderView.getText().substring(0, position));
        // Here the "@" is inserted along with the name, so the slot is the count itself; a name
        // "Li" at position 3 leaves the cursor at 3 + 1 + 2 + 1 = 7.
        atMembers.add(Math.min(index, atMembers.size()), member);

        StringBuilder builder = new StringBuilder(msgSenderView.getText());
        builder.insert(position, "@" + member.getNickName() + " ");
        chatInputEditText.setText(builder.toString());
        chatInputEditText.setSelection(position + 1 + member.getNickName().length() + 1);
    }

    @Override
    public void sendText(String text) {
        // "del"-tagged members become empty entries; others become "userName@nickName" only if
        // "@nickName" still appears in the text. Members matching neither are dropped.
        List<String> paramAtName = new ArrayList<>();
        if (!atMembers.isEmpty()) {
            for (GroupInfo.Member m : atMembers) {
                if (m.getTag() != null && m.getTag().equals("del")) {
                    paramAtName.add("");
                } else if (msgSenderView.getText().contains("@" + m.getNickName())) {
                    paramAtName.add(m.getUserName() + "@" + m.getNickName());
                }
            }
        }
        MessageItem item = MessageSender.getInstance().sendTextWithAt(text, oppositeName, paramAtName);
        appendMessage(item);
        atMembers.clear();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Looks at the text before the cursor. A lone "@" drops that slot's member. A full "@name"
        // removes the member and the whole mention and consumes the key. A partial name only tags
        // the member "del". Example: "hi @Li" with the cursor at 6 becomes "hi ", cursor 3.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {// 删除键
            int cursorPos = chatInputEditText.getSelectionStart();
            String text = msgSenderView.getText().substring(0, cursorPos);
            int atIndex = text.lastIndexOf("@");
            int index = countAtMentions(text);
            if (atIndex >= 0 && index > 0) {
                String newText = text.substring(atIndex);
                if (newText.equals("@")) {
                    if (atMembers.size() > index - 1) {
                        atMembers.remove(index - 1);
                    }
                } else {
                    if (atMembers.size() > index - 1) {
                        GroupInfo.Member m = atMembers.get(index - 1);
                        String mention = "@" + m.getNickName();
                        if (mention.equals(newText)) {
                            atMembers.remove(m);
                            StringBuilder builder = new StringBuilder(msgSenderView.getText());
                            String matchingString = builder.delete(atIndex, cursorPos).toString();
                            chatInputEditText.setText(matchingString);
                            int p = Math.min(atIndex, msgSenderView.getText().length());
                            chatInputEditText.setSelection(p);
                            return true;
                        } else if (mention.contains(newText)) {
                            m.setTag("del");
                        }
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_AT && event.getAction() == KeyEvent.ACTION_DOWN) {// @ 键
            onAtInput();
        }
        // Returning false lets the key delete one character normally.
        return false;
    }

    /**
     * Counts '@' characters; an empty string gives 0.
     */
    public static int countAtMentions(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            String s = str.substring(i, i + 1);
            if (s.equals("@")) {
                count++;
            }
        }
        return count;
    }

    public void bindTeamDoc(TeamDetail.TeamDoc doc) {
        GroupInfo inifo = new GroupInfo();
        inifo.setNickName(doc.staffName);

    }
}
