/*
 * Volley request that turns a response body into an instance of clazz using Gson. Volley calls
 * parseNetworkResponse on its worker thread, which decodes the bytes with the charset named in the
 * response headers, drops one leading newline, logs the text and parses it. On success Volley then
 * calls deliverResponse, which hands the typed result to listener. Encoding and JSON syntax
 * failures are wrapped as ParseError and reach errorListener instead.
 */
package com.lanvitix.SensorAlly.Api

import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.Response.ErrorListener
import com.android.volley.Response.Listener
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

open class JsonRequest<T>(method: Int,
                          url: String, val clazz: Class<T>,
                          private val headersMap: Map<String, String>? = null, val listener: Listener<T>,
                          errorListener: ErrorListener

) : Request<T>(method,
        url, errorListener) {
    protected val gson = Gson()

    init {
        Log.i("API", "New API Call to " + url)
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        // A non-null map is returned as it is, so any headers Volley would supply by default are
        // not merged in.
        return headersMap ?: super.getHeaders()
    }

    override fun deliverResponse(response: T) {
        listener.onResponse(response)
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {

        try {
            val json = String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers)))

            var jsonWithoutFirstCharacter = json
            // Only one leading newline is removed: "\n{}" becomes "{}", while "\n\n{}" keeps one
            // newline.
            if (json.startsWith("\n")) {
                jsonWithoutFirstCharacter = json.substring(1)
            }

            Log.i("Rides", jsonWithoutFirstCharacter)

            // Cache headers are parsed from the same response so Volley can cache the parsed
            // result.
            return Response.success(
                gson.fromJson(jsonWithoutFirstCharacter, clazz),
                HttpHeaderParser.parseCacheHeaders(response)
            )
        } catch (e: UnsupportedEncodingException) {
            return Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            return Response.error(ParseError(e))
        }

    }
}
