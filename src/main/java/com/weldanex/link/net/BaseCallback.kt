package com.weldanex.link.net

import com.weldanex.link.bean.CodeResponse
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Receives one request's outcome on the main thread. The reply body is parsed into T, which is
 * read from the subclass's type argument. onSuccess(Response, T) hands on to onSuccess(Response,
 * Any), so a caller may override either.
 */
abstract class BaseCallback<T : CodeResponse> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    /** Runs before the request is sent, to add headers such as the bearer token. */
    open fun onRequestBefore(builder: Request.Builder) {}

    open fun onSuccess(response: Response, t: T) {
        onSuccess(response, t as Any)
    }

    open fun onSuccess(response: Response, t: Any) {}

    /** Any status other than 2xx and 401. */
    open fun onError(response: Response, code: Int) {}

    /** HTTP 401: the token is missing or no longer valid. */
    open fun onTokenExpire(response: Response, code: Int) {}

    /** The request did not reach the server or its reply could not be read. */
    open fun onFailure(request: Request, e: IOException) {}
}
