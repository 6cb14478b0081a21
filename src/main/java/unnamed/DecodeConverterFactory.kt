package unnamed

import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Converter for the API: the replies are plain JSON, read with Gson. ResponseBody and RequestBody
 * stay with Retrofit's built-in converters, which it always asks first.
 */
object DecodeConverterFactory {
    @JvmStatic
    fun create(): Converter.Factory = GsonConverterFactory.create()
}
