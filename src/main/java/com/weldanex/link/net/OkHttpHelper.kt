/*
 * get and post both build a request and hand it to send. send lets the callback add headers,
 * enqueues the request, then reads and parses the reply on OkHttp's thread, and posts exactly one
 * callback method to the main looper. The client, Gson and handler are created once with the
 * object and shared by every call.
 */
package com.weldanex.link.net

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.weldanex.link.bean.CodeResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

/**
 * Sends requests on OkHttp's threads and calls the callback on the main thread: 2xx parsed into
 * the callback's type to onSuccess, 401 to onTokenExpire, other statuses to onError, transport
 * failures to onFailure. The body is read before, so callbacks may read it again.
 */
object OkHttpHelper {
    private val client = OkHttpClient()
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun <T : CodeResponse> get(url: String, callback: BaseCallback<T>) {
        send(Request.Builder().url(url).get(), callback)
    }

    fun <T : CodeResponse> post(url: String, params: Map<String, Any?>, callback: BaseCallback<T>) {
        val form = FormBody.Builder()
        // Null values are dropped and the others are sent via toString. For example, mapOf("page"
        // to 2, "q" to null) posts only page=2.
        params.forEach { (key, value) -> if (value != null) form.add(key, value.toString()) }
        send(Request.Builder().url(url).post(form.build()), callback)
    }

    private fun <T : CodeResponse> send(builder: Request.Builder, callback: BaseCallback<T>) {
        // Runs before build, since headers added to the builder afterwards would not reach the
        // request.
        callback.onRequestBefore(builder)
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback.onFailure(call.request(), e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    response.body!!.string()
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                // string() above consumed and closed the original body. This copy keeps its
                // content type and lets callbacks read the body again, as LoginActivity's
                // toastError does.
                val read = response.newBuilder().body(body.toResponseBody(response.body!!.contentType())).build()
                val parsed: T? = if (read.isSuccessful) {
                    try {
                        // An empty 2xx body makes Gson return null, so such a reply falls through
                        // to onError with its 2xx code.
                        gson.fromJson<T>(body, callback.type)
                    } catch (e: RuntimeException) {
                        // A 2xx body that cannot be parsed into T is reported through onFailure,
                        // wrapped in an IOException.
                        onFailure(call, IOException(e))
                        return
                    }
                } else null
                mainHandler.post {
                    when {
                        parsed != null -> callback.onSuccess(read, parsed)
                        read.code == 401 -> callback.onTokenExpire(read, read.code)
                        else -> callback.onError(read, read.code)
                    }
                }
            }
        })
    }
}
