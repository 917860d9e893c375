// Stand-in for the Facebook SDK's HttpMethod: the methods a Graph API request can use.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
