/*
 * Builds the JSON bodies of the console's replies from any object through one shared Gson. Null
 * values are kept, so data:null still appears, and dates are written as yyyy-MM-dd HH:mm:ss.
 */
package cn.talbevo.platform.task.visual.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

/**
 * 功能描述：
 * *.do 的 JSON 应答，如 {"success":true,"data":...} 或 {"success":false,"message":"...","data":null}
 */
public class Result {
	/**
	 * Gson instances are thread-safe, so one static copy serves every request.
	 */
	private static final Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public static String ok(Object data) {
		JsonObject result = new JsonObject();
		result.addProperty("success", true);
		result.add("data", gson.toJsonTree(data));
		return gson.toJson(result);
	}

	public static String error(String message, Object data) {
		JsonObject result = new JsonObject();
		result.addProperty("success", false);
		result.addProperty("message", message);
		result.add("data", gson.toJsonTree(data));
		return gson.toJson(result);
	}
}
