/*
 * Serializable wrapper around a list of FileEntry items. getFiles returns the field as it is, with
 * no copy and no null check.
 */
package com.pingan.bank.apps.epay.model;

import java.io.Serializable;
import java.util.List;

/**
 * 安装包文件校验清单（assets/file 解码后的 JSON）
 */
public class FileCRC implements Serializable {

	private List<FileEntry> files;

	public List<FileEntry> getFiles() {
		return files;
	}
}
