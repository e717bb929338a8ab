/* Stand-in for xUtils 2's response (not the maker's code): result is the body. */
package com.lidroid.xutils.http;

/**
 * Holds only the body; xUtils also gives the statusCode.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
