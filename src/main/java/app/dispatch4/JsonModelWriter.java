package app.dispatch4;

import com.google.gson.Gson;

/** Turns a model object into plain JSON values: String, Number, Boolean, List or Map. */
public final class JsonModelWriter {

    private JsonModelWriter() {
    }

    public static Object toJavaObject(Object value) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(value), Object.class);
    }
}
