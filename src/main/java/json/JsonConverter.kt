package json

import com.google.gson.Gson
import kotlin.reflect.KClass

/** JSON text to be read as an object of a given class. */
class JsonConverter(val json: String) {
    companion object {
        @JvmStatic
        fun fromJson(converter: JsonConverter, type: KClass<*>): Any? = Gson().fromJson(converter.json, type.java)
    }
}
