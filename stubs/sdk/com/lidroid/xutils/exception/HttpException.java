/* Stand-in for xUtils 2's HTTP error (not the maker's code): the failed status or I/O error as its message. */
package com.lidroid.xutils.exception;

/**
 * Has no exception code, unlike xUtils's getExceptionCode.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String msg) {
		super(msg);
	}
}
