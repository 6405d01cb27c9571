/*
 * Static accessors that read one named member of a Gson JsonObject and convert it to a Java type
 * without letting a missing member, a JSON null or a failed conversion escape as an exception.
 * Each method first applies the same presence test as isNotNull, then converts inside a try and
 * falls back to a fixed default: empty string, zero, false, null or an empty array. Dates and
 * Gson-mapped objects share the pattern yyyy.MM.dd HH:mm:ss.
 */
package hu.ralsaza.besttaxi.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonHelper {

	/**
	 * True only when the member exists and is not JSON null, so an explicit null value counts as
	 * absent.
	 */
	public static boolean isNotNull(JsonObject jsonObject, String name) {

		return ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE)));
	}

	public static String getString(JsonObject jsonObject, String name) {

		String string = "";

		try {

			string = ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE))) ? jsonObject.get(name).getAsString() : "";
		} catch (Exception e) {
		}

		return string;
	}

	public static int getInt(JsonObject jsonObject, String name) {

		int number = 0;

		try {

			// Gson truncates numbers, so 12.7 gives 12, while a string such as "12.7" fails
			// integer parsing and the catch leaves 0.
			number = ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE))) ? jsonObject.get(name).getAsInt() : 0;
		} catch (Exception e) {
		}

		return number;
	}

	public static long getLong(JsonObject jsonObject, String name) {

		long number = 0L;

		try {

			number = ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE))) ? jsonObject.get(name).getAsLong() : 0L;
		} catch (Exception e) {
		}

		return number;
	}

	/**
	 * Unlike getBoolean, this keeps absent apart from false by returning null when the member is
	 * missing, JSON null or not convertible.
	 */
	public static Boolean getBooleanObject(JsonObject jsonObject, String name) {

		Boolean bool = null;

		try {

			bool = ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE))) ? jsonObject.get(name).getAsBoolean() : null;
		} catch (Exception e) {
		}

		return bool;
	}

	public static boolean getBoolean(JsonObject jsonObject, String name) {

		boolean bool = false;

		try {

			bool = ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE))) ? jsonObject.get(name).getAsBoolean() : false;
		} catch (Exception e) {
		}

		return bool;
	}

	public static float getFloat(JsonObject jsonObject, String name) {

		float number = 0f;

		try {

			number = ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE))) ? jsonObject.get(name).getAsFloat() : 0f;
		} catch (Exception e) {
		}

		return number;
	}

	public static double getDouble(JsonObject jsonObject, String name) {

		double number = 0D;

		try {

			number = ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE))) ? jsonObject.get(name).getAsDouble() : 0D;
		} catch (Exception e) {
		}

		return number;
	}

	public static Date getDate(JsonObject jsonObject, String name) {

		SimpleDateFormat format = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");

		Date date = null;
		try {

			// A missing or null member, or text that does not fit the pattern, yields a fixed
			// fallback timestamp instead of null. Only ParseException is caught here, so other
			// failures propagate to the caller.
			date = ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE))) ? format.parse(jsonObject.get(name).getAsString()) : format.parse("1980.01.01 00:00:01");
		} catch (ParseException e) {
			try {

				// If even the fallback text fails to parse, date stays null.
				date = format.parse("1980.01.01 00:00:01");
			} catch (ParseException p) {

			}
		}

		return date;
	}

	public static int getJsonArrayLength(JsonObject jsonObject, String name) {

		int length = 0;

		try {

			// A member that is present but not an array makes getAsJsonArray throw, so the length
			// is 0.
			length = ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE))) ? jsonObject.get(name).getAsJsonArray().size() : 0;
		} catch (Exception e) {
		}

		return length;
	}

	public static JsonArray getJsonArray(JsonObject jsonObject, String name) {

		JsonArray jsonArray = new JsonArray();

		// The presence check sits outside the try, so only the array conversion is guarded, and a
		// non-array member yields a new empty array.
		if ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE))) {

			try {

				jsonArray = jsonObject.get(name).getAsJsonArray();
			} catch (Exception e) {

				jsonArray = new JsonArray();
			}
		}

		return jsonArray;
	}

	public static JsonObject getJsonObject(JsonObject jsonObject, String name) {

		// Stays null when the member is absent, JSON null or not an object, so callers must
		// null-check the result.
		JsonObject childObject = null;

		if ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE))) {

			try {

				childObject = jsonObject.get(name).getAsJsonObject();
			} catch (Exception e) {

			}
		}

		return childObject;
	}

	public static Object getObject(JsonObject jsonObject, String name, Class type) {

		Object obj = null;

		// A new Gson is built on each call with the same date pattern as getDate, so Date fields
		// inside the member parse the same way.
		Gson g = new GsonBuilder().setDateFormat("yyyy.MM.dd HH:mm:ss").create();

		try {

			// Returns null on absence or on any mapping failure. Because the Class parameter is
			// raw, callers cast the result themselves.
			obj = ((jsonObject.get(name) != null) && (!jsonObject.get(name).equals(JsonNull.INSTANCE))) ? g.fromJson(jsonObject.get(name), type) : null;
		} catch (Exception e) {
		}

		return obj;
	}
}
