package ar.com.tellevex.radiolibertad.proxy.request;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Reads an abstract model type as its concrete subclass. The JSON object names the subclass in
 * its "Type" member by simple class name (e.g. "Columnista"), looked up in the package of the
 * declared type.
 */
public class AbstractDeserializer<T> implements JsonDeserializer<T> {
	
	private static final String TYPE = "Type";
	
	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		String className = json.getAsJsonObject().get(TYPE).getAsString();
		try {
			String declared = TypeToken.get(typeOfT).getRawType().getName();
			Class<?> type = Class.forName(declared.substring(0, declared.lastIndexOf('.') + 1) + className);
			return context.deserialize(json, type);
		} catch (ClassNotFoundException e) {
			throw new JsonParseException(e);
		}
	}
}
