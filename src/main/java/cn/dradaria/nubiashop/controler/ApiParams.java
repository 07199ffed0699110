/*
 * String-to-string parameter map whose with method puts an entry and returns the map itself, so
 * calls can be chained.
 */
package cn.dradaria.nubiashop.controler;

import java.util.HashMap;

public class ApiParams extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public ApiParams with(String Key, String Value) {
		put(Key, Value);
		return this;
	};

}
