/*
 * Serializable holder for one system message's id, title, status and creation time, all kept as
 * strings, with plain getters and setters and no logic of its own.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;

/**
 * 系统消息
 */
public class SystemMessage implements Serializable {

	private String msgId;
	private String msgTitle;
	private String status;
	private String createTime;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
