/* Stand-in for xUtils 2's request methods (not the maker's code). */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only two methods; xUtils also has PUT, DELETE and more.
		 */
		GET, POST
	}
}
