/*
 * Fetches the text of a PHP page with GET and parses it as a JSON object or a JSON array. Either
 * method returns null when the request or the parsing fails.
 */
package com.example.order2drink.Connection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class HTTPRequests {

    static JSONObject getJSON(String url, String data, Map<String,String> parameters){
        try{
            return new JSONObject(getPage(url, data, parameters));
        }catch (Exception ignored){
        }
        return null;
    }

    static JSONArray getJSONArray(String url, String data, Map<String,String> parameters){
        try{
            return new JSONArray(getPage(url, data, parameters));
        }catch (Exception ignored){
        }
        return null;
    }

    /** The text of the page data + ".php" under url, asked with the parameters. */
    private static String getPage(String url, String data, Map<String,String> parameters) throws Exception {
        StringBuilder parameterString = new StringBuilder();
        parameterString.append(url); //base url
        parameterString.append(data);
        parameterString.append(".php");
        parameterString.append("?");
        // Parameters are added in the map's key order. Values are URL-encoded as UTF-8, keys are
        // appended unencoded, and a null value becomes the text null.
        for(String key: parameters.keySet()){
            parameterString.append(key);
            parameterString.append("=");
            parameterString.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
            parameterString.append("&");
        }
        // Drops the last character, which is the & after the last parameter, or the ? itself when
        // the map is empty. With data "login" and one parameter code = "a b", the address ends in
        // login.php?code=a+b.
        parameterString.replace(parameterString.length() - 1, parameterString.length(), "");
        URL serverAddress = new URL(parameterString.toString());

        HttpURLConnection connection = (HttpURLConnection)serverAddress.openConnection();

        // Each line is stored with a newline appended, the last one included; the stream is read
        // with the platform default charset.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            StringBuilder buffer = new StringBuilder(1024);
            String line;
            while((line = reader.readLine()) != null){
                buffer.append(line);
                buffer.append("\n");
            }
            return buffer.toString();
        } finally {
            connection.disconnect();
        }
    }
}
