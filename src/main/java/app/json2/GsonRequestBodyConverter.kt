/*
 * Serializes a value with the given Gson TypeAdapter into an in-memory buffer as UTF-8 JSON and
 * wraps the resulting bytes, tagged with a JSON media type, as a SourceBody.
 */
package app.json2

import app.buffer.Buffer2
import app.buffer.BufferOutputStream
import app.converter.Converter
import app.io.SourceBody
import app.mediatype.MediaTypeFactory
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.OutputStreamWriter
import java.nio.charset.Charset

class GsonRequestBodyConverter<T>(
    val gson: Gson,
    val adapter: TypeAdapter<T>
) : Converter<T, SourceBody> {
    companion object {
        val CONTENT_TYPE = MediaTypeFactory.parse("application/json; charset=UTF-8")
        val UTF_8 = Charset.forName("UTF-8")
    }
    override fun convert(value: T): SourceBody {
        val buff = Buffer2()
        val buffout = BufferOutputStream(buff)
        val writer = OutputStreamWriter(buffout,UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter,value)
        // Closing flushes the writer chain into the buffer; reading the bytes before this could
        // miss buffered output.
        jsonWriter.close()
        val byteString=buff.readByteString(buff.size)
        return SourceBody(CONTENT_TYPE,byteString,1)
    }
}
