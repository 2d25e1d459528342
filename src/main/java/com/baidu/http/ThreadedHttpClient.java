/*
 * Runs each post on a cached thread pool so the caller does not block. Callbacks still reach the
 * main thread through the response handler's looper.
 */
package com.baidu.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadedHttpClient extends HttpClient {
   ExecutorService executor = Executors.newCachedThreadPool();

   public ThreadedHttpClient(String url) {
      super(url);
   }

   @Override
   public void post(final Map<String, String> params, final HttpResponseHandler responseHandler) {
      this.executor.execute(new Runnable() {
         @Override
         public void run() {
            ThreadedHttpClient.this.request(HttpMethod.POST, params, responseHandler);
         }
      });
   }
}
