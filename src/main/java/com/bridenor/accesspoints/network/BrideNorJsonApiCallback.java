/*
 * Callback base that gives subclasses a Gson parseData helper, which turns a JSON string into a
 * tree; malformed text makes Gson throw.
 */
package com.bridenor.accesspoints.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public abstract class BrideNorJsonApiCallback implements BrideNorHttpCallback {
	protected JsonElement parseData(String jsonStringData) {
		JsonParser parser=new JsonParser();
		JsonElement element=parser.parse(jsonStringData);
		return element;
	}
	
	@Override
	public abstract void method(BrideNorHttpRequest request, Object data);
}
