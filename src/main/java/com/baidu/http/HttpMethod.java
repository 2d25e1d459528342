/*
 * Selects the request method. HttpClient sends every value except GET as POST.
 */
package com.baidu.http;

public enum HttpMethod {
    GET,POST;
}
