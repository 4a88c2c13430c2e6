/*
 * Fetches background categories from a Backendless REST data table with Volley, keeps the raw JSON
 * text in a static field, then parses it off the main thread and builds a category list view.
 * start records the activity and context and resets the name and SKU lists before sending the
 * request. The response callback hands the text to an AsyncTask whose background step fills both
 * lists from the JSON rows. Its post-execute step then passes the lists to CategoryListView.
 */
package com.dorvinia.photomixer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundLoader {
    String appId = "YOUR_BACKENDLESS_APP_ID";
    String restKey = "YOUR_BACKENDLESS_REST_KEY";
    /**
     * Built once, when the instance is created, from serverUrl and the two key fields; the query
     * asks for at most 100 rows, ordered by their Order column ascending.
     */
    String backgroundsUrl = serverUrl() + appId + "/" + restKey
                            + "/data/Backgrounds?pageSize=100&sortBy=Order%20asc";

    Activity activity;
    Context context;
    /**
     * Static, so the last response from any instance stays readable through getBackgroundJson, and
     * setBackgroundJson can replace it.
     */
    public static String backgroundJson;

    /**
     * Parallel lists: position i in categoryNames and categorySkus comes from the same JSON row.
     */
    ArrayList<String> categoryNames;
    ArrayList<String> categorySkus;

    CategoryListView categoryView;

    /**
     * The Backendless address, read here alone; the system property backendless.url points it at
     * another server.
     */
    static String serverUrl() {
        return System.getProperty("backendless.url", "https://api.backendless.com/");
    }

    public static String getBackgroundJson() {
        return backgroundJson;
    }

    public void start(Activity activity, Context context) {
        categoryNames = new ArrayList<>();
        categorySkus = new ArrayList<>();

        this.context = context;
        this.activity = activity;

        requestBackgrounds();
    }

    private void requestBackgrounds() {
        // The queue serves this one request; its threads stop once the answer is in.
        final RequestQueue queue = Volley.newRequestQueue(context);
        StringRequest stringRequest =
                new StringRequest(Request.Method.GET, backgroundsUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Stopping the queue ends its worker threads; the answer text
                                // itself is kept in the static field.
                                queue.stop();
                                backgroundJson = response;

                                if (backgroundJson != null)
                                    new BackgroundParseTask().execute(backgroundJson);

                                Log.i("Background response", backgroundJson);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Log.i("Background response", "Failed to get Background response");
                    }
                });

        queue.add(stringRequest);
    }

    public static void setBackgroundJson(String backgroundJson) {
        BackgroundLoader.backgroundJson = backgroundJson;
    }

    class BackgroundParseTask extends AsyncTask<String, String, Void> {
        @Override
        protected Void doInBackground(String... params) {
            backgroundJson = params[0];
            if (null != backgroundJson) {
                try {
                    // The body must be a top-level JSON array; any other shape throws
                    // JSONException and no rows are added.
                    JSONArray jArray = new JSONArray(backgroundJson);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobject = jArray.getJSONObject(i);
                        // optString gives an empty string for a missing key, so every row still
                        // adds one entry to each list and the two lists stay the same length.
                        categoryNames.add(jobject.optString("CategoryName"));
                        categorySkus.add(jobject.optString("SKUs"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread; with zero categories no view is built.
            if (categoryNames.size() > 0) {
                categoryView = new CategoryListView();
                categoryView.initCategories(activity, context, categoryNames, categorySkus);
            }
        }
    }
}
