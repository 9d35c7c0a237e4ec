/*
 * Decodes little-endian byte arrays into ints. The padded variant widens arrays shorter than four
 * bytes by sign-extending from the last byte before decoding.
 */
package unnamed;

public class ByteConverter {
	public static int bytesToInt(byte[] bytes) {
		int val = 0;
		
		final int length = bytes.length;		
		for (int i = 0; i < length; ++i) {
			// Byte i fills bits 8i to 8i+7, so {0x34, 0x12} gives 0x1234.
			val += (((int) (bytes[i] & 0xff)) << (i * 8));
		}
		
		return val;
	}
	
	public static int bytesToIntPadded(byte[] bytes) {
		int val = 0;
		
		final int length = bytes.length;
		if (length >= 4) {
			val = bytesToInt(bytes);
		} else {
			byte[] tmpBytes = new byte[4];
			// The last byte is the most significant, so its sign picks the fill: {0xFE, 0xFF} pads
			// to -2. The array must be non-empty.
			if (bytes[length - 1] < 0) {
				// 负数padding
				for (int i = length; i < 4; ++i) {
					tmpBytes[i] = (byte)0xff;
				}
			} else {
				// 正数padding
				for (int i = length; i < 4; ++i) {
					tmpBytes[i] = 0;
				}
			}
			
			for (int i = 0; i < length; ++i) {
				tmpBytes[i] = bytes[i];
			}
			
			val = bytesToInt(tmpBytes);
		}
		
		return val;
	}
}
