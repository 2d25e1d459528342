/*
 * Decodes the success body with a charset, UTF-8 by default, and passes the text to onSuccessText.
 * An unsupported charset name sends the error to onFailure instead.
 */
package com.baidu.http;

import com.baidu.util.Logger;

import java.io.UnsupportedEncodingException;

public abstract class TextHttpResponseHandler extends HttpResponseHandler {
   private String charset = null;

   public TextHttpResponseHandler() {
      this("utf-8");
   }

   public TextHttpResponseHandler(String charset) {
      this.charset = charset;
   }

   public abstract void onSuccessText(String text);

   @Override
   public void onSuccess(byte[] body) {
      try {
         String text = new String(body, this.charset);
         Logger.log("http", "onSuccess: " + text);
         this.onSuccessText(text);
      } catch (UnsupportedEncodingException e) {
         Logger.log("http", "onFailure: " + e.toString());
         // onFailure is called directly on the current thread, not through a message.
         this.onFailure(e.toString());
      }

   }
}
