/*
 * Contract for encoding a request map in place and decoding a reply body with a key and IV.
 */
package account2;

import java.util.Map;

interface ParamCodec {
	void encodeParms(Map<String, Object> params, String key, String iv);

	String decodeOuput(String resultBody, String key, String iv);
}
