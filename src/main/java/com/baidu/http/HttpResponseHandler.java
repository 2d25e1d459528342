/*
 * Base callback for HttpClient. The constructor binds a ResponseMessageHandler to the main looper,
 * so the callbacks run on the main thread whatever thread made the request. Subclasses must
 * implement onSuccess and onFailure, while onStart, onResponseInfo and onFinish are optional
 * hooks.
 */
package com.baidu.http;

import android.os.Looper;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class HttpResponseHandler {
   ResponseMessageHandler handler;

   public HttpResponseHandler() {
      this.handler = new ResponseMessageHandler(Looper.getMainLooper(), this);
   }

   public void onStart() {
   }

   public void onResponseInfo(HttpResponseInfo responseInfo) {
   }

   public void handleResponse(HttpURLConnection connection) {
      try {
         // Only status codes 200–299 count as success; any other code goes to failure with "Bad
         // Response Code".
         if(connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) {
            String contentType = connection.getContentType();
            int contentLength = connection.getContentLength();
            HttpResponseInfo responseInfo = new HttpResponseInfo(contentType, contentLength);
            // The response info is sent before the body is read, so onResponseInfo arrives before
            // onSuccess.
            this.handler.sendMessage(Message.obtain(this.handler, 0, responseInfo));
            BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());
            byte[] body = this.readStream(stream);
            this.handler.sendMessage(Message.obtain(this.handler, 3, body));
         } else {
            this.handler.sendMessage(Message.obtain(this.handler, 4, "Bad Response Code"));
         }
      } catch (IOException e) {
         this.handler.sendMessage(Message.obtain(this.handler, 4, e.toString()));
      } finally {
         connection.disconnect();
         // The finish message is sent after success or failure, so onFinish comes last in this
         // method's sequence.
         this.handler.sendMessage(Message.obtain(this.handler, 2));
      }

   }

   /**
    * Reads 2048-byte chunks until read returns -1. It does not close the input stream.
    */
   protected byte[] readStream(InputStream stream) throws IOException {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[2048];

      while(true) {
         int read;
         if((read = stream.read(buffer, 0, buffer.length)) == -1) {
            output.flush();
            output.close();
            return output.toByteArray();
         }

         output.write(buffer, 0, read);
      }
   }

   public abstract void onSuccess(byte[] body);

   public abstract void onFailure(String error);

   public void onFinish() {
   }
}
