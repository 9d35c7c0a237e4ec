/*
 * Mutable result of a request: return code, description, record id, timestamp, comment, MD5
 * string, payload bytes and size, filled in through setters.
 */
package unnamed;

public class ResponseData {
	/**
	 * Starts at -1 until setRetcode is called; rcdid likewise starts at -1 until setRcdid is
	 * called.
	 */
	private int retcode = -1;
	private String desc;
	private int rcdid = -1;
	private long timestamp;
	private String comment;
	private String md5Data;
	private byte[] data;
	private long size;

	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getDesc() {
		return desc;
	}

	public void setRcdid(int rcdid) {
		this.rcdid = rcdid;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getMd5Data() {
		return md5Data;
	}

	public void setMd5Data(String md5data) {
		this.md5Data = md5data;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public String toString() {
		// The payload bytes are left out of the text; only their recorded size is printed.
		return "ResponseData [retcode=" + retcode + ", desc=" + desc
				+ ", rcdid=" + rcdid + ", timestamp=" + timestamp
				+ ", comment=" + comment + ", md5Data=" + md5Data + ", size="
				+ size + "]";
	}
}
