/*
 * A LitePal row describing a peer or a group. Code sets most profile fields, while receiveMode and
 * memberList have getters only. The nested Member type is its own row, one per group member, and
 * serializes itself to JSON so it can travel as text. The extension is kept as raw JSON and parsed
 * on demand into whatever type the caller passes.
 */
package com.ixrelor.imkit.entity;

import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 好友或群聊会话的资料(/api/session 的 data), 数据库中一行; memberList 只随JSON带来, 成员另存为 Member.
 */
public class GroupInfo extends DataSupport {

    private String userName;
    private String nickName;
    private String avatar;
    private String tag;
    private String type;
    /**
     * Raw JSON text; SessionItem.creatSessionItem copies it when the session's own extension is
     * missing.
     */
    private String extension;
    /**
     * Relation data is stored as JSON text, not as a typed object.
     */
    private String relationInfoJson;
    /**
     * Only a setter exists, so this class writes the value but never reads it back.
     */
    private long modified;
    private int receiveMode;
    private List<Member> memberList;

    /**
     * extension(JSON) 转换为实体
     */
    public <T> T getExtensionEntity(Class<T> clazz) {
        // Nothing is cached, so each call parses the stored JSON text again.
        return TTJSONUtil.convertJsonToCommonObj(extension, clazz);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getRelationInfoJson() {
        return relationInfoJson;
    }

    public void setRelationInfoJson(String relationInfoJson) {
        this.relationInfoJson = relationInfoJson;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public int getReceiveMode() {
        return receiveMode;
    }

    public List<Member> getMemberList() {
        return memberList;
    }

    /**
     * 群成员, 数据库中一行; toString() 为JSON(选人页面以此传回成员)
     */
    public static class Member extends DataSupport {

        /**
         * A member carries the same profile fields as GroupInfo itself: user name, nick name,
         * avatar, tag, type and extension.
         */
        private String userName;
        private String nickName;
        private String avatar;
        private String tag;
        private String type;
        private String extension;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        @Override
        public String toString() {
            // The JSON form lets a member be passed as a plain string and parsed back into a
            // Member.
            return TTJSONUtil.convertObjToJson(this);
        }
    }
}
