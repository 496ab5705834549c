/*
 * Converts GSONInt to and from a bare JSON number for Gson, unwrapping it on write and wrapping
 * the parsed int on read.
 */
package model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GSONTypeAdapter implements JsonDeserializer<GSONInt>,
        JsonSerializer<GSONInt> {
    @Override
    public GSONInt deserialize(JsonElement json, Type typeOfT,
                               JsonDeserializationContext context) throws JsonParseException  {

        int value=0;
        // Only NumberFormatException is caught: a string primitive such as "12" becomes 12, while
        // "abc" leaves value at 0; other exceptions from getAsInt propagate to the caller.
        try{
            value = json.getAsInt();
        }catch(NumberFormatException e)
        {
        }
        return new GSONInt(value);
    }

    @Override
    public JsonElement serialize(GSONInt src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}
