/*
 * Resolves a host name by sending a plain-text UDP query to a lookup service and parsing its
 * line-based reply into an address plus an optional proxy setting. The single shared instance
 * keeps every parsed result in an in-memory map keyed by host with no expiry. Failures return null
 * and are not cached, so the next call retries; two concurrent misses for one host both query.
 */
package cn.zenrevik.sing.utils;

import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

public final class DnsResolver {

	public static class DnsResult {
		public DnsResult(String ip, boolean enableProxy, String proxy) {
			this.address = ip;
			this.proxy = enableProxy;
			this.proxyAddress = proxy;
		}

		public String address;

		public boolean proxy;

		public String proxyAddress;
	}

	private static DnsResolver instance = new DnsResolver();

	public static DnsResolver getInstance() {
		return instance;
	}

	/**
	 * Asks the lookup service at the address of the settings dnsresolver.host and dnsresolver.port
	 * (Java system properties).
	 */
	public DnsResult resolve(String host) {

		DnsResult result = getCached(host);

		if (result != null) {
			return result;
		}

		InetAddress address;
		try {
			address = InetAddress.getByName(System.getProperty("dnsresolver.host", "203.0.113.13"));
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			return null;
		}

		DatagramSocket socket;
		try {
			socket = new DatagramSocket();
			// Ten-second receive timeout; a timeout lands in the catch below and returns null.
			socket.setSoTimeout(10000);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Request body is "dnslookup\n" followed by the host and a newline.
		StringBuilder sb = new StringBuilder();
		sb.append("dnslookup\n");
		sb.append(host).append("\n");

		String text = sb.toString();

		DatagramPacket packet = new DatagramPacket(text.getBytes(),
				text.length(), address, Integer.getInteger("dnsresolver.port", 443));

		byte[] buffer = new byte[1024];

		DatagramPacket response = new DatagramPacket(buffer, buffer.length);

		try {
			socket.send(packet);

			socket.receive(response);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			socket.disconnect();
			socket.close();
		}

		String body = new String(response.getData(), 0, response.getLength());

		if (TextUtils.isEmpty(body))
			return null;

		String ip = "";
		String proxy = "";
		boolean enableProxy = false;
		// Any reply containing "ignore" yields an empty address and no proxy, and that result is
		// still cached. Otherwise reply "A\nproxy on\nB" gives address "A", proxy true,
		// proxyAddress "B"; a one-line reply sets only the address.
		if (!body.contains("ignore")) {
			String[] bodyArray = body.split("\n");
			if (bodyArray.length > 0) {
				ip = bodyArray[0];
			}

			if (bodyArray.length > 2) {
				enableProxy = bodyArray[1].contains("proxy");
				proxy = bodyArray[2];
			}
		}

		result = new DnsResult(ip, enableProxy, proxy);

		putCached(host, result);
		return result;
	}

	/**
	 * Touched only through the synchronized accessors below.
	 */
	private HashMap<String, DnsResult> hostCache = new HashMap<String, DnsResolver.DnsResult>();

	private synchronized DnsResult getCached(String host) {
		return hostCache.get(host);
	}

	private synchronized void putCached(String host, DnsResult result) {
		hostCache.put(host, result);
	}

}
