/*
 * Builds a new tree with the same shape as a Gson object or array, replacing every JSON null at
 * any depth with an empty-string primitive. jsonObjectReplacer and jsonArrayReplacer recurse into
 * each other through jsonElementReplacer, and primitives pass through as they are.
 */
package hu.ralsaza.besttaxi.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class JsonReplacer
{
	public JsonObject jsonObjectReplacer(JsonObject o) {
		JsonObject ob = new JsonObject();
		
		for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
			ob.add(entry.getKey(), jsonElementReplacer(entry.getValue()));
		}
		
		return ob;
	}
	
	public JsonArray jsonArrayReplacer(JsonArray o) {
		JsonArray ob = new JsonArray();
		
		for (JsonElement entry : o) {
			ob.add(jsonElementReplacer(entry));
		}
		
		return ob;
	}
	
	private JsonElement jsonElementReplacer(JsonElement o) {
		if (o.isJsonObject()) {
			o = jsonObjectReplacer(o.getAsJsonObject());
		} else if (o.isJsonPrimitive() ){
			o = o.getAsJsonPrimitive() ;
		} else if (o.isJsonNull() ){
			// A throwaway object is used only to obtain the empty-string primitive that
			// addProperty creates.
			JsonObject oo = new JsonObject() ;
			oo.addProperty("temp", "") ;
			o = oo.get("temp") ;
		} else if (o.isJsonArray()) {
			o = jsonArrayReplacer(o.getAsJsonArray());
		}
		
		return o ;
	}
}
