/*
 * Parses the style once, off the main thread, into a static JSONObject that getStyle hands out,
 * and then reports success or failure to the listener on the main thread. Readers such as the
 * banner fall back on their own defaults for any missing key.
 */
package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.StreamToStringConverter;

import org.json.JSONObject;

/** Parses the SDK style file dorlebex_style.json and keeps the result for the banner. */
public class AssetUtil {

    /**
     * Starts empty, so getStyle before a successful parse returns {}; a failed parse keeps the
     * previous value.
     */
    private static JSONObject sStyle = new JSONObject();

    public static JSONObject getStyle() {
        return sStyle;
    }

    /**
     * The context is not used; AsyncTask.execute has to be called on the main thread.
     */
    public static void parseStyleAsync(Context context, ParserAsyncTask.IOnStyleParseListener listener) {
        new ParserAsyncTask(listener).execute();
    }

    public static class ParserAsyncTask extends AsyncTask<Void, Void, Boolean> {

        public interface IOnStyleParseListener {
            void onParseFinished(boolean isFinished);
        }

        private final IOnStyleParseListener mListener;

        ParserAsyncTask(IOnStyleParseListener listener) {
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The file is read from the class path, not from Android assets; a missing
                // resource gives a null stream, whose NullPointerException the catch turns into
                // false.
                sStyle = new JSONObject(StreamToStringConverter.readStream(
                        AssetUtil.class.getClassLoader().getResourceAsStream("dorlebex_style.json"), null, false));
                return true;
            } catch (Exception e) {
                SDKLogger.printErrorLog("AssetUtil", "Error when trying to parse the style: " + e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isFinished) {
            mListener.onParseFinished(isFinished);
        }
    }
}
