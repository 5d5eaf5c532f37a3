/*
 * Converts the error body of a failed Retrofit response into an APIError with the shared client's
 * converter. A null result, or any read or conversion failure, yields an empty APIError, so
 * callers never get null.
 */
package com.prisanix.common;

import com.prisanix.common.retrofit.Apiclient;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Reads the error body of a failed Retrofit call.
 */
public class ErrorUtils {
    public static APIError parseError(Response<?> response) {
        Converter<ResponseBody, APIError> converter =
                Apiclient.getApiClient().responseBodyConverter(APIError.class, new Annotation[0]);
        try {
            APIError error = converter.convert(response.errorBody());
            return error != null ? error : new APIError();
        } catch (IOException | RuntimeException e) {
            return new APIError();
        }
    }
}
