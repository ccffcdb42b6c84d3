/*
 * Serializable bean describing one file by id, name, CRC, MD5 digest and type; Gson reads the name
 * from the JSON key "file". equals and hashCode both use all five fields, so two entries match
 * only when every field matches.
 */
package com.pingan.bank.apps.epay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Bean reflects a file entry.
 * 
 */
public class FileEntry implements Serializable {

	/**
	 * Fixed version id; changing it makes previously serialized entries fail to deserialize.
	 */
	private static final long serialVersionUID = 0x00000001L;

	private String id;
	@SerializedName(value = "file")
	private String name;
	private long crc;
	private String md5;
	private String type;

	public long getCrc() {
		return crc;
	}

	public void setCrc(long crc) {
		this.crc = crc;
	}

	public String getName() {
		return name;
	}

	public void setName(String pFile) {
		name = pFile;
	}

	public String getId() {
		return id;
	}

	public void setId(String frontId) {
		this.id = frontId;

	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String pMd5) {
		this.md5 = pMd5;
	}

	public String getType() {
		return type;
	}

	public void setType(String pType) {
		this.type = pType;
	}

	/**
	 * Every setter changes this hash, so set all fields before using an entry as a HashMap key or
	 * HashSet member.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit crc into an int by XORing its high and low halves; for crc 0x100000001
		// both halves are 1, so this term is 0.
		result = prime * result + (int) (crc ^ (crc >>> 32));
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((md5 == null) ? 0 : md5.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a FileEntry even when all
		// fields are identical.
		if (getClass() != obj.getClass())
			return false;
		FileEntry other = (FileEntry) obj;
		if (crc != other.crc)
			return false;
		// Two null ids count as equal; the same null rule applies to md5, name and type below.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (md5 == null) {
			if (other.md5 != null)
				return false;
		} else if (!md5.equals(other.md5))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

}
