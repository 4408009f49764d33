package com.dorlebex.sdk.api.server_connect;

public interface ApiResultCallback<T> {

    /** No answer, or one that is not valid JSON. */
    void onFailed();

    void onServerResult(ResultData<?> resultData);
}
