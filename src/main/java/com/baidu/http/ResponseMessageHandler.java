/*
 * Passes messages from HttpClient and HttpResponseHandler to the target's callbacks on this
 * handler's looper. The message code chooses the callback, and message.obj must have the type that
 * callback expects.
 */
package com.baidu.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.util.Logger;

public class ResponseMessageHandler extends Handler {
   HttpResponseHandler target;

   public ResponseMessageHandler(Looper looper, HttpResponseHandler httpResponseHandler) {
      super(looper);
      this.target = httpResponseHandler;
   }

   // what: 0 response info, 1 start, 2 finish, 3 success body, 4 failure message
   @Override
   public void handleMessage(Message message) {
      switch(message.what) {
      case 0:
         this.target.onResponseInfo((HttpResponseInfo)message.obj);
         return;
      case 1:
         this.target.onStart();
         return;
      case 2:
         this.target.onFinish();
         return;
      case 3:
         this.target.onSuccess((byte[]) message.obj);
         return;
      // Case 4 has no return, but it falls only into the empty default. Codes outside 0–4 are
      // ignored.
      case 4:
         Logger.log("http", "onFailure: " + message.obj);
         this.target.onFailure((String)message.obj);
      default:
      }
   }
}
