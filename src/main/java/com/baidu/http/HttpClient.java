/*
 * Sends one HTTP request to a fixed URL on the calling thread and reports progress through the
 * HttpResponseHandler's message handler. It sends message 1 (start) itself and message 4 on
 * IOException, and leaves response info, body and finish messages to handleResponse. POST bodies
 * are UTF-8 form-encoded from a parameter map, while GET sends no parameters. The headers map
 * starts empty and is applied to every connection.
 */
package com.baidu.http;

import android.os.Message;

import com.baidu.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class HttpClient {
   private String url = null;
   private URL connectionUrl = null;
   private Map<String, String> headers = null;
   /**
    * Both timeouts are in milliseconds, so 8 seconds each.
    */
   private int connectTimeout = 8000;
   private int readTimeout = 8000;

   public HttpClient(String url) {
      this.url = url;
      this.headers = new HashMap<String, String>();
   }

   private HttpURLConnection applyHeaders(HttpURLConnection connection) {
      Iterator<Entry<String, String>> iterator = this.headers.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry<String, String> entry = iterator.next();
         connection.setRequestProperty(entry.getKey(), entry.getValue());
      }

      return connection;
   }

   /**
    * A null map gives an empty body. A null value is written as the text "null", and {a:"x y"}
    * encodes to "a=x+y".
    */
   private byte[] encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
      if(params == null) {
         Logger.log("http", "params: is null");
         return new byte[0];
      } else {
         String query;
         StringBuilder builder = new StringBuilder();

         // The update clause appends "&" after every entry, including the last, which is why it is
         // trimmed below.
         for(Iterator<Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext(); builder.append("&")) {
            Entry<String, String> entry = iterator.next();
            builder.append(URLEncoder.encode(entry.getKey(), "utf-8"));
            builder.append("=");
            String value = entry.getValue();
            if(value == null) {
               value = "null";
            } else {
               value = URLEncoder.encode(value, "utf-8");
            }

            builder.append(value);
         }

         // drop the trailing "&"
         if(builder.length() > 0) {
            query = builder.substring(0, builder.length() - 1);
         } else {
            query = builder.toString();
         }

         // Only the keys are logged, not the values.
         Logger.log("http", "params: " + params.keySet());
         return query.getBytes("utf-8");
      }
   }

   public void request(HttpMethod httpMethod, Map<String, String> params, HttpResponseHandler responseHandler) {
      HttpURLConnection connection = null;

      try {
         // The start message goes out before the URL is parsed, so a bad URL still gives onStart
         // and then a failure, because MalformedURLException is an IOException.
         responseHandler.handler.sendMessage(Message.obtain(responseHandler.handler, 1));
         this.connectionUrl = new URL(this.url);
         connection = (HttpURLConnection)this.connectionUrl.openConnection();
         connection.setConnectTimeout(this.connectTimeout);
         connection.setReadTimeout(this.readTimeout);
         this.applyHeaders(connection);
         Logger.log("http", "url: " + this.url);
         // Any value other than GET, including null, is sent as POST.
         if (httpMethod == HttpMethod.GET) {
            connection.setRequestMethod("GET");
         } else {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            byte[] body = this.encodeParams(params);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length counts encoded bytes, not characters.
            connection.setRequestProperty("Content-Length", Integer.toString(body.length));
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body);
            outputStream.flush();
            outputStream.close();
         }

         // If an exception is thrown before this call, only the failure message is sent, with no
         // finish message.
         responseHandler.handleResponse(connection);
      } catch (IOException e) {
         Logger.log("http", "url: " + this.url + " IOException: " + e.toString());
         responseHandler.handler.sendMessage(Message.obtain(responseHandler.handler, 4, e.toString()));
      } finally {
         if(connection != null) {
            connection.disconnect();
         }

      }

   }

   /**
    * Blocks the caller until the response is fully handled.
    */
   public void post(Map<String, String> params, HttpResponseHandler responseHandler) {
      this.request(HttpMethod.POST, params, responseHandler);
   }
}
