/*
 * Holds one message entirely as text, including send_time, which is kept exactly as set with no
 * date parsing, so ordering by time needs parsing or a sortable format. It is Serializable, so it
 * can be passed as an Intent or Bundle extra.
 */
package com.evrivel.dualmode.bean;

import java.io.Serializable;

/**
 * 消息(也存入本地数据库)
 */
public class MessageBean implements Serializable {

	private String message_id;
	private String title;
	private String content;
	private String send_time;
	private String cover;

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
