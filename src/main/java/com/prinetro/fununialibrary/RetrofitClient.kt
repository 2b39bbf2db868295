/*
 * Lazily builds a single ApiService whose response bodies are all parsed by a lenient Gson
 * converter. That converter drops a byte-order mark, trims whitespace and skips any text before
 * the JSON starts.
 */
package com.prinetro.fununialibrary

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.Strictness
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

object RetrofitClient {

    private const val BASE_URL = "https://shop.example/student_api/"

    private val gson: Gson = GsonBuilder()
        .setStrictness(Strictness.LENIENT)
        .create()

    /**
     * This factory returns LenientBody for every type, so it is the only converter used for
     * response bodies.
     */
    private object LenientJson : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> {
            return LenientBody(type)
        }
    }

    private class LenientBody(private val type: Type) : Converter<ResponseBody, Any> {
        override fun convert(body: ResponseBody): Any {
            val raw = body.string()
                .removePrefix("\uFEFF")
                .trim()
            // Skip any leading noise before the first JSON object or array
            val start = raw.indexOfFirst { it == '{' || it == '[' }
            // For example, "ok\n{\"a\":1}" becomes "{\"a\":1}". If there is no brace or bracket,
            // the trimmed text goes to Gson unchanged.
            val json = if (start >= 0) raw.substring(start) else raw
            return gson.fromJson(json, type)
        }
    }

    /**
     * Built on first access, using the synchronized default mode of lazy.
     */
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(LenientJson)
            .build()
            .create(ApiService::class.java)
    }
}
