package unnamed;

/**
 * Base for vCard items; dataId stays 0 until set.
 */
abstract public class VCardItem {

	private long dataId;

	public long getDataId() {
		return dataId;
	}

	public void setDataId(long dataId) {
		this.dataId = dataId;
	}

}
