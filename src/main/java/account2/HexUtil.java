/*
 * Converts bytes to lowercase hex and back, two characters per byte with the high nibble first.
 */
package account2;

@SuppressWarnings("unused")
abstract class HexUtil {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String toHex(byte[] buf) {
		if (buf == null)
			return null;
		StringBuilder result = new StringBuilder(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			byte value = buf[i];
			// The 0xf0 mask drops sign extension, so byte -1 becomes 'f' then 'f'.
			result.append(HEX_DIGITS[(value & 0xf0) >> 4])
					.append(HEX_DIGITS[value & 0x0f]);
		}
		return result.toString();
	}

	public static byte[] fromHex(String data) {
		if (data == null)
			return null;
		// An odd trailing character is ignored: "a5f" gives the single byte 0xa5.
		byte[] result = new byte[data.length() / 2];
		for (int i = 0, charIndex = 0; i < result.length; i++, charIndex += 2) {
			int h = Character.digit(data.charAt(charIndex), 16);
			h = (byte) (h & 0x0f);
			h = h << 4;

			int l = Character.digit(data.charAt(charIndex + 1), 16);
			l = (byte) (l & 0x0f);

			result[i] = (byte) (h | l);
		}
		return result;
	}
}
