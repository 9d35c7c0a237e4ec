/*
 * Photo item of a vCard, holding the image bytes, a length and a primary flag, with getters only.
 */
package unnamed;

import java.util.Arrays;

public class PhotoData extends VCardItem {

	private byte[] data;
	private int length;
	private int isPrimary;

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return length;
	}

	public int getIsPrimary() {
		return isPrimary;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PhotoData)) {
			return false;
		}
		PhotoData photo = (PhotoData) o;
		// Two photos are equal when their byte contents match element by element; length and the
		// primary flag play no part.
		return Arrays.equals(data, photo.data);
	}
}
