package com.pelvovel.repository.net.core.jsonConverter

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.pelvovel.repository.bean.base.NormalResponseB

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Gson converter for the server envelope {"status": "..", "info": "..", "data": ..}.
 *
 * The observers compare status as a string and force-unwrap info, so the envelope is read
 * leniently: status may come as a number, a missing info reads as "", and a "data" whose shape
 * does not fit the declared type is dropped when the status is not a success ("1", "2", "11"),
 * so the failure still reaches onFailure with its status and info. For a success, a JSON object
 * or array sent where a String is declared is handed over as its JSON text; any other mismatch
 * fails the request as a parse error.
 */
class WMGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        private val SUCCESS_STATUS = setOf("1", "2", "11")
        private val JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")

        fun create(): WMGsonConverterFactory = WMGsonConverterFactory(GsonBuilder().disableHtmlEscaping().create())
    }

    override fun responseBodyConverter(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // use closes the body even when parsing throws.
        return Converter<ResponseBody, Any?> { body ->
            body.use { convertResponse(it.string(), type) }
        }
    }

    override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<Annotation>,
            methodAnnotations: Array<Annotation>,
            retrofit: Retrofit
    ): Converter<*, RequestBody> {
        // The adapter is looked up once per converter, not once per request.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<Any?, RequestBody> { value ->
            @Suppress("UNCHECKED_CAST")
            RequestBody.create(JSON_MEDIA_TYPE, (adapter as com.google.gson.TypeAdapter<Any?>).toJson(value))
        }
    }

    private fun convertResponse(text: String, type: Type): Any? {
        val tree: JsonElement = JsonParser().parse(text)
        // An empty body parses to JsonNull. It is reported as a syntax error rather than delivered
        // as null.
        if (tree.isJsonNull) {
            throw JsonSyntaxException("empty response body")
        }
        // Types outside NormalResponseB, and envelopes that are not objects, go to Gson unchanged.
        if (!isEnvelope(type) || !tree.isJsonObject) {
            return gson.fromJson<Any?>(tree, type)
        }
        val envelope = tree.asJsonObject
        val status = envelope.get("status")
        if (status == null || status.isJsonNull) {
            throw JsonSyntaxException("response without status")
        }
        val info = envelope.get("info")
        if (info == null || info.isJsonNull) {
            envelope.addProperty("info", "")
        }
        val data = envelope.get("data")
        // Only when the declared data type is exactly String. For example, data {"a":1} becomes
        // the string "{\"a\":1}". Primitive data is left as it is.
        if (data != null && !data.isJsonPrimitive && !data.isJsonNull && dataType(type) == String::class.java) {
            envelope.add("data", JsonPrimitive(data.toString()))
        }
        return try {
            gson.fromJson<Any?>(envelope, type)
        } catch (e: JsonParseException) {
            // A status that is an object or array never matches, so it is handled as a failure.
            if (status.isJsonPrimitive && status.asString in SUCCESS_STATUS) {
                throw e
            }
            // The parse is retried without data. If the rest of the envelope still fails, this
            // second exception propagates.
            envelope.remove("data")
            gson.fromJson<Any?>(envelope, type)
        }
    }

    private fun isEnvelope(type: Type): Boolean {
        val raw = if (type is ParameterizedType) type.rawType else type
        return raw is Class<*> && NormalResponseB::class.java.isAssignableFrom(raw)
    }

    /**
     * This is null for a raw envelope type, and then the String rewrite above never applies.
     */
    private fun dataType(type: Type): Type? =
            (type as? ParameterizedType)?.actualTypeArguments?.firstOrNull()
}
