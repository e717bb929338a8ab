/* Stand-in for xUtils 2's request parameters (not the maker's code): headers and body fields. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Only collects parameters in public fields; xUtils 2's RequestParams also builds the request body
 * through getEntity.
 */
public class RequestParams {
	public final Map<String, Header> headers = new LinkedHashMap<String, Header>();
	public final List<String[]> body = new ArrayList<String[]>();
	public final Map<String, File> files = new LinkedHashMap<String, File>();

	public void setHeader(String name, String value) {
		headers.put(name, new BasicHeader(name, value));
	}

	public void setHeaders(List<Header> list) {
		for (Header h : list) {
			headers.put(h.getName(), h);
		}
	}

	public void addBodyParameter(String name, String value) {
		body.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}
}
