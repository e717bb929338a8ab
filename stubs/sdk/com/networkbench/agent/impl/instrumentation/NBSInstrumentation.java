/* Stand-in for the NetworkBench instrumentation (not the maker's code): it only measured, so the connection is returned as given. */
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {
	public static URLConnection openConnection(URLConnection connection) {
		return connection;
	}
}
