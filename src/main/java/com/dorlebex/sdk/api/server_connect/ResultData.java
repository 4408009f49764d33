/*
 * Pairs the server's success flag with its parsed payload, which may be null; SdkAPIManager builds
 * one for each init answer that parses as JSON.
 */
package com.dorlebex.sdk.api.server_connect;

public class ResultData<T> {

    public static class ResponseStatus {

        private final boolean mIsSuccessful;

        public ResponseStatus(boolean isSuccessful) {
            mIsSuccessful = isSuccessful;
        }

        public boolean getIsSuccessful() {
            return mIsSuccessful;
        }
    }

    private final ResponseStatus mResponseStatus;
    private final T mData;

    public ResultData(ResponseStatus responseStatus, T data) {
        mResponseStatus = responseStatus;
        mData = data;
    }

    public ResponseStatus getResponseStatus() {
        return mResponseStatus;
    }

    public T getData() {
        return mData;
    }
}
