package com.example.idachuappone;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;

import stubserver.StubServer;

/**
 * Test harness: starts the backend stand-in (stubserver.StubServer) once, points the JVM's http and
 * https proxy at it, and lets the background network threads and the main looper settle.
 */
public final class Harness {
	private static StubServer server;
	/** While set, plain http finds no proxy, so only https requests reach the stand-in. */
	private static boolean httpsOnly;

	private Harness() {
	}

	/** The device's geocoder: names the city of any fix (the framework shadow answers per instance). */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality(city);
			List<Address> l = new ArrayList<Address>();
			l.add(a);
			return l;
		}
	}

	/** Starts the stand-in once (idempotent) and routes http(s) through its proxy. */
	public static synchronized void start() {
		if (server == null) {
			if (System.getProperty("javax.net.ssl.trustStore") == null) {
				System.setProperty("javax.net.ssl.trustStore", new File("target/stub-server.jks").getAbsolutePath());
				System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			}
			try {
				server = new StubServer();
			} catch (IOException e) {
				throw new IllegalStateException("stub server did not start", e);
			}
		}
		String port = String.valueOf(server.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", httpsOnly ? "1" : port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
	}

	/** Lets only https requests through (on) or both again (off). */
	public static void httpsOnly(boolean on) {
		httpsOnly = on;
		// Calling start() applies the new http port at once, since the ports are only written
		// there.
		start();
	}

	/** A dead network: every request of the app fails to connect until start() (which settle() calls). */
	public static void offline() {
		// Port 1 refuses every connection; the next start() or settle() writes the real port back.
		System.setProperty("http.proxyPort", "1");
		System.setProperty("https.proxyPort", "1");
	}

	/** The running stand-in, for tests that read what the server now holds. */
	public static StubServer server() {
		start();
		return server;
	}

	/**
	 * Idles the main looper until no request of the app is running and none has been in flight for about 200 ms and the looper is
	 * idle; gives up after about 15 s.
	 */
	public static void settle() {
		start();
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		long seen = -1;
		int quiet = 0;
		// 1500 rounds of a 10 ms sleep make the ~15 s limit, and 20 quiet rounds in a row make the
		// ~200 ms of calm.
		for (int i = 0; i < 1500 && quiet < 20; i++) {
			looper.idle();
			long count = server.requestCount();
			// Any running request, any request in flight or a changed request count resets the
			// quiet run to zero.
			quiet = HttpUtils.running() == 0 && server.inFlight() == 0 && count == seen && looper.isIdle() ? quiet + 1 : 0;
			seen = count;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so the caller still sees it, and settling stops
				// early.
				Thread.currentThread().interrupt();
				return;
			}
		}
		// A last idle runs what the final round posted to the looper.
		looper.idle();
	}
}
