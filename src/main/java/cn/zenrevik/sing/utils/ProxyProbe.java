package cn.zenrevik.sing.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

public final class ProxyProbe {

	private static ProxyProbe instance = new ProxyProbe();

	public static ProxyProbe getInstance() {
		return instance;
	}

	/**
	 * Resolves the url's host; only a proxy address from DnsResolver is contacted, on port 80.
	 * The key sent is the setting proxyprobe.key (a Java system property).
	 * Returns null on any failure, success with null data for a bare "ok" or zero length,
	 * otherwise success with exactly the announced number of bytes.
	 */
	public ProbeResult probe(String url, byte[] body) {
		ProbeResult result = null;

		String host;
		try {
			host = new URL(url).getHost();
		} catch (MalformedURLException e) {
			return result;
		}

		DnsResolver.DnsResult dnsResult = DnsResolver.getInstance().resolve(host);
		if (dnsResult == null || !dnsResult.proxy) {
			// DNS解析失败或不是代理
			return result;
		}

		Socket socket;
		OutputStream os;
		InputStream is = null;
		try {
			socket = new Socket(dnsResult.proxyAddress, 80);
			// Each blocking read waits at most 10 s before throwing, which ends the probe with
			// null.
			socket.setSoTimeout(10000);
		} catch (Exception e) {
			return result;
		}

		try {
			is = socket.getInputStream();
			os = socket.getOutputStream();
		} catch (Exception e) {
			try {
				if (is != null) {
					is.close();
				}
				socket.close();
			} catch (Exception ignore) {
			}
			return result;
		}

		try {
			// Request lines: "pro" + P/G, client tag, key, url and, when a body is sent, its length and the body
			try {
				byte[] b = {'\n'};
				os.write("pro".getBytes());
				if (body != null) {
					os.write("P".getBytes());
				} else {
					os.write("G".getBytes());
				}
				os.write(b);
				os.write("KwTVapk".getBytes());
				os.write(b);
				os.write(System.getProperty("proxyprobe.key", "testtesttest").getBytes());
				os.write(b);
				os.write(url.getBytes());
				os.write(b);
				if (body != null) {
					os.write(String.valueOf(body.length).getBytes());
					os.write(b);
					os.write(body);
					os.write(b);
				}
				os.flush();
			} catch (Exception e) {
				return result;
			}

			// Response line: "ok", optionally followed by the length of the data that follows
			byte[] r = new byte[1];
			StringBuilder sb = new StringBuilder();
			try {
				// Reads one byte at a time up to the newline or end of stream, mapping each byte
				// straight to a char, so only a single-byte header line is read correctly.
				while (is.read(r) == 1 && r[0] != '\n') {
					sb.append(String.valueOf((char) r[0]));
				}
			} catch (Exception e) {
				return result;
			}
			String resStr = sb.toString().trim();
			if (!resStr.contains("ok")) {
				return result;
			}
			if (resStr.length() == 2) {
				result = new ProbeResult(true, null);
				return result;
			}
			int totalLength;
			try {
				// The length is the text after the first two characters, e.g. "ok1024" gives 1024.
				totalLength = Integer.valueOf(resStr.substring(2));
			} catch (Exception e) {
				return result;
			}
			if (totalLength < 0) {
				return result;
			}
			if (totalLength == 0) {
				result = new ProbeResult(true, null);
				return result;
			}
			// Initial capacity is capped at 8192 so a large announced length is not allocated up
			// front.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(totalLength, 8192));
			byte[] chunk = new byte[8192];
			int offset = 0;
			// Loops until exactly totalLength bytes are read; an early end of stream returns null
			// and drops the partial data.
			while (offset < totalLength) {
				int remain = totalLength - offset;
				int n;
				try {
					n = is.read(chunk, 0, Math.min(chunk.length, remain));
				} catch (Exception e) {
					return result;
				}
				if (n < 0) {
					return result;
				}
				buffer.write(chunk, 0, n);
				offset += n;
			}
			result = new ProbeResult(true, buffer.toByteArray());
		} finally {
			try {
				is.close();
				os.close();
			} catch (Exception ignore) {
			}
			// The socket is closed in its own try so this still runs when closing the streams
			// throws.
			try {
				socket.close();
			} catch (Exception ignore) {
			}
		}
		return result;
	}

	public static class ProbeResult {
		public boolean success;
		public byte[] data;

		public ProbeResult(boolean success, byte[] data) {
			this.success = success;
			this.data = data;
		}
	}
}
