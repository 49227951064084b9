/*
 * Sends form-encoded POST requests off the main thread and hands the parsed reply to a listener.
 * sendData stores the parameter map in a shared field and starts an AsyncTask. Its background step
 * runs POST, and its completion step turns the response text into a map with convertStringToMap
 * before calling the listener. POST reads the field rather than taking the map as an argument, so
 * every request on one instance uses whatever map sendData stored last. Any failure in POST
 * becomes the string "F", which the map conversion turns into a result and resultMsg error entry.
 */
package com.calratix.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection {

    /**
     * Null until sendData runs; if POST runs first, keySet throws, the catch logs it and POST
     * returns "F".
     */
    private Map paramMap = null;

    public String POST(String url){
        InputStream inputStream;
        String result;
        try{
            HttpClient httpclient = new DefaultHttpClient();
            HttpParams httpParams = httpclient.getParams();

            HttpPost httpPost = new HttpPost(url);
            Iterator keyIter = this.paramMap.keySet().iterator();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // Values go through String.valueOf, so a null value is sent as the text "null" and a
            // number as its decimal text; each pair is also set as a client parameter.
            while(keyIter.hasNext()) {
                String key = (String) keyIter.next();
                nameValuePairs.add(new BasicNameValuePair(key, String.valueOf(this.paramMap.get(key))));
                httpParams.setParameter(key, String.valueOf(this.paramMap.get(key)));
            }

            // Form-encodes the pairs as UTF-8, so a value "a b" under key id is sent as id=a+b.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            httpPost.setEntity(entity);
            httpPost.setHeader("Accept", "*/*");
            httpPost.setHeader(entity.getContentType());

            HttpResponse httpResponse = httpclient.execute(httpPost);

            inputStream = httpResponse.getEntity().getContent();

            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "F";

        } catch(Exception e) {
            // Network errors, bad URLs and missing parameters all end here and yield the sentinel
            // "F".
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            result = "F";
        }
        return result;
    }

    public Cookie getCookie(DefaultHttpClient httpClient){
        // Precondition: the cookie store holds at least one cookie, or get(0) throws
        // IndexOutOfBoundsException.
        return httpClient.getCookieStore().getCookies().get(0);
    }

    public void updateCookie(DefaultHttpClient httpClient){
        httpClient.getCookieStore();
    }

    public void sendData(AsyncTaskCompleteListener<Map> callback, String REST_URL, Map paramMap) {
        // Must be stored before execute, because the worker thread reads it through POST.
        this.paramMap = paramMap;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(callback);
        httpAsyncTask.execute(REST_URL);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the listener
     * is called on the main thread.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        private AsyncTaskCompleteListener<Map> callback;

        public HttpAsyncTask (AsyncTaskCompleteListener<Map> cb) {
            this.callback = cb;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL is used; any further arguments are ignored.
            return POST(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            callback.onTaskComplete(convertStringToMap(result));
        }
    }

    private String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader( inputStream));
        String line = "";
        String result = "";

        // Lines are joined with no separator, so the body's line breaks are dropped.
        while((line = bufferedReader.readLine()) != null)
            result += line;

        Log.d("result", result);
        if(!result.endsWith("}")){
            result += "}";

        }
        result += "}";
        inputStream.close();
        return result;
    }

    /**
     * Flattens a JSON object at most one level deep: values containing "[{" become lists, other
     * values containing "{" become maps, and the rest become strings. For
     * {"rows":[{"n":1},"x"],"ok":true} the result is rows -> [{n="1"}, "x"] and ok -> "true".
     */
    private Map convertStringToMap(String jsonString) {
        Map resultMap = new HashMap<String, String>();
        // Parsing "F" below throws JSONException, which is caught, so these two entries are all
        // the caller receives.
        if("F".equals(jsonString)){
            resultMap.put("result", jsonString);
            resultMap.put("resultMsg", "서버와의 통신 중에 오류가 발생하였습니다. 관리자에게 문의하세요.");
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if(jsonObject.getString(key).indexOf("[{")>-1){//json array
                    List listValue = new ArrayList();
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(key));
                    for (int i=0; i<jsonArray.length(); i++) {
                        if (jsonArray.getString(i).indexOf("{")>-1) {//json object
                            Map map = new HashMap();
                            JSONObject jsonArrObject = new JSONObject(jsonArray.getString(i));
                            Iterator<String> iterArr = jsonArrObject.keys();
                            while(iterArr.hasNext()) {
                                String k = iterArr.next();
                                // Inner values are read with getString, so anything nested deeper
                                // stays as its JSON text.
                                map.put(k, jsonArrObject.getString(k));
                            }
                            listValue.add(map);
                        } else {
                            listValue.add(jsonArray.getString(i));
                        }

                    }
                    resultMap.put(key, listValue);
                } else {
                    if(jsonObject.getString(key).indexOf("{")>-1){//json object
                        Map map = new HashMap();
                        JSONObject innerJsonObject = new JSONObject(jsonObject.getString(key));
                        Iterator<String> iterInner = innerJsonObject.keys();
                        while(iterInner.hasNext()){
                            String k = iterInner.next();
                            map.put(k, innerJsonObject.getString(k));
                        }
                        resultMap.put(key, map);
                    } else {
                        resultMap.put(key, jsonObject.getString(key));
                    }
                }
            }
            System.out.println(resultMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultMap;
    }
}
