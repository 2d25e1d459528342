/*
 * Holds the content type and length of a 2xx response. Without constructor arguments they default
 * to null and -1.
 */
package com.baidu.http;

public class HttpResponseInfo {
   private String contentType = null;
   private int contentLength = -1;

   public HttpResponseInfo() {
   }

   public HttpResponseInfo(String contentType, int contentLength) {
      this.contentType = contentType;
      this.contentLength = contentLength;
   }

   public String getContentType() {
      return this.contentType;
   }

   public int getContentLength() {
      return this.contentLength;
   }
}
