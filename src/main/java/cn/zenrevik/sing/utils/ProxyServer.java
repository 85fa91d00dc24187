/*
 * A loopback HTTP proxy that lets a player stream a remote video while the video is cached to
 * disk. startProxy starts a thread that hands the listener the cached file's Uri when the final
 * file exists. Otherwise that thread gives the listener the source URL rewritten to a local port
 * and then accepts connections. Each accepted socket gets a ProxyConnection on its own thread,
 * which reads the player's GET, repeats it upstream, returns the headers and serves bytes already
 * in the temp file. It then streams the rest from the network while extending that file. A stream
 * that completes with caching on is renamed to the final file and recorded with LocalMtvHelper.
 */
package cn.zenrevik.sing.utils;

import android.net.Uri;

import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.mode.VideoCacheMgr;
import cn.zenrevik.sing.mode.song.VideoCacheCleaner;
import cn.zenrevik.sing.tv.bean.LocalMtv;
import cn.zenrevik.sing.tv.media.MediaInfo;
import cn.zenrevik.sing.tv.database.LocalMtvHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProxyServer implements MediaPlayerProxy {

    private OnNetworkProxyStateChangeListener listener;
    private String host;
    /**
     * Volatile because stopProxy closes it from another thread to unblock accept().
     */
    private volatile ServerSocket serverSocket = null;

    private String sourceUrl;

    private long startOffset = -1;

    private byte[] buffer = new byte[512 * 1024];
    /**
     * The most recent connection; each new connection closes this one's socket before replacing
     * it.
     */
    private ProxyConnection connectionHandler;
    /**
     * Both files come from VideoCacheMgr by rid: the temp file grows while streaming and is
     * renamed to the final file on success.
     */
    private File finalFile;
    private File tempFile;
    private int localPort;
    private volatile boolean running;

    private MediaInfo mvSource;
    private Thread proxyThread;
    /**
     * Starts false, so nothing is written to the temp file until setNeedCacheFile(true) is called.
     */
    private boolean needCacheFile;

    public ProxyServer(MediaInfo mvSource, OnNetworkProxyStateChangeListener listener) {
        this.mvSource = mvSource;
        this.sourceUrl = mvSource.url;
        this.listener = listener;
        finalFile = VideoCacheMgr.getVideoFile(mvSource.rid, false);
        tempFile = VideoCacheMgr.getKwDataFile(mvSource.rid);
        try {
            serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            localPort = serverSocket.getLocalPort();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        VideoCacheCleaner.getInstance().setCacheFiles(new File[] {finalFile, tempFile});
    }

    /**
     * Decodes the bytes with the platform charset and returns the text from the first startTag up
     * to, but not including, the next endTag. It returns null when either tag is absent. For
     * example, "xGET /a\r\n\r\nbody" with "GET " and "\r\n\r\n" yields "GET /a".
     */
    private String extractSegment(String startTag, String endTag, byte[] source) {
        String bufferString = new String(source);
        if (bufferString.contains(startTag) && bufferString.contains(endTag)) {
            int start = bufferString.indexOf(startTag, 0);
            int end = bufferString.indexOf(endTag, start);
            return bufferString.substring(start, end);
        }
        return null;
    }

    /**
     * Only the finished file counts as cached; a partial temp file still goes through the proxy.
     */
    private boolean isCacheMissing() {
        return !finalFile.exists();
    }

    @Override
    public void playbackError() {
    }

    @Override
    public void stopProxy() {
        // Clearing running and closing the socket makes a blocked accept() throw, which ends the
        // accept loop. A connection thread already streaming is not stopped here.
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turning caching off blocks the caller for up to 5 seconds, until a connection thread closes
     * its temp file; turning it on returns at once.
     */
    @Override
    public void setNeedCacheFile(boolean needCacheFile) {
        this.needCacheFile = needCacheFile;
        if (!needCacheFile) {
            synchronized (buffer) {
                try {
                    // The wait ends early when a connection closes its temp file and calls
                    // notifyAll, or after 5 seconds if none does.
                    buffer.wait(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void startProxy() {
        // Set before the thread starts so that acceptConnections enters its loop.
        running = true;
        proxyThread = new Thread() {
            @Override
            public void run() {
                if (isCacheMissing()) {
                    if (listener != null) {
                        URI uri = URI.create(sourceUrl);
                        host = uri.getHost();
                        String newUri;
                        if (uri.getPort() != -1) {
                            newUri = sourceUrl.replace(host + ":" + uri.getPort(), "127.0.0.1:" + localPort);
                        } else {
                            newUri = sourceUrl.replace(host, "127.0.0.1:" + localPort);
                        }
                        listener.onProxyUriCreated(Uri.parse(newUri), true, OnNetworkProxyStateChangeListener.ProxyMode.HTTPGET);
                    }
                    if (listener != null) {
                        listener.onProxyStarted(0, mvSource);
                    }
                    // Blocks this proxy thread until accept() fails.
                    acceptConnections();
                } else {
                    if (listener != null) {
                        // In the cached case no server loop runs; the player reads the file
                        // directly.
                        listener.onProxyUriCreated(Uri.fromFile(finalFile), false, OnNetworkProxyStateChangeListener.ProxyMode.HTTPGET);
                    }
                }
            }
        };
        proxyThread.start();
    }

    @Override
    public boolean isUriCreated() {
        return false;
    }

    /**
     * Each accepted socket gets its own thread, and a socket accepted after running turns false is
     * not handed off. The loop ends when accept() throws, which happens once stopProxy closes the
     * server socket.
     */
    private void acceptConnections() {
        try {
            while (running) {
                final Socket s = serverSocket.accept();
                Log2.info("HttpGetProxy", "..........localserver accept..........");
                if (running) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Closing the previous connection's socket makes its blocking
                                // reads and writes fail, so only the newest request keeps
                                // streaming.
                                if (connectionHandler != null) {
                                    connectionHandler.closeSocket();
                                }
                                Log2.info("HttpGetProxy", "......substarted...........");
                                connectionHandler = new ProxyConnection(s);
                                connectionHandler.run();
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                }
            }
        } catch (Exception e) {
            Log2.info("HttpGetProxy", "--------doProxy---exception----->");
        } finally {
            Log2.info("HttpGetProxy", "--------doProxy---finally----->");
        }
    }

    /**
     * Handles single proxy connection
     */
    private class ProxyConnection implements Runnable {

        /**
         * Volatile because closeSocket is called from the acceptor's thread while run() is using
         * the socket.
         */
        private volatile Socket socket = null;
        // Each connection reads into its own buffer; the proxy's buffer is the lock setNeedCacheFile waits on
        private byte[] buffer = new byte[512 * 1024];

        public ProxyConnection(Socket s) {
            this.socket = s;
        }

        /**
         * Copies every parsed header to the upstream connection, including the rewritten Host and
         * any Range, and skips null keys and values.
         */
        private void applyRequestHeaders(HttpURLConnection localConn, HttpHeaders request) {
            Map<String, String> headers = request.getHeaders();
            Set<String> set = headers.keySet();
            for (String key : set) {
                if (key != null) {
                    String value = headers.get(key);
                    if (value != null) {
                        localConn.setRequestProperty(key, value);
                    }
                }
            }
        }

        /**
         * getHeaderFields connects upstream and returns the response headers. Each field is
         * written as "Name: first value", with Content-Type forced to application/octet-stream.
         * The null-key entry, which HttpURLConnection uses for the status line, is written without
         * a name prefix. A blank line ends the block.
         */
        private String readResponseHeaders(HttpURLConnection localConn) {

            Map<String, List<String>> headerFields = localConn.getHeaderFields();
            Set<String> set = headerFields.keySet();
            StringBuffer response = new StringBuffer();
            for (String s : set) {
                List<String> strings = headerFields.get(s);
                if (strings.size() > 0) {
                    if (s != null) {
                        response.append(s).append(": ");
                    }
                    if (s != null && s.equals("Content-Type")) {
                        response.append("application/octet-stream");
                    } else {
                        response.append(strings.get(0));
                    }
                    response.append("\r\n");
                }
            }
            response.append("\r\n");
            return response.toString();
        }

        /**
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            InputStream rin = null;
            OutputStream rout = null;
            RandomAccessFile raf = null;
            boolean success = false;
            boolean contiguous = false;
            try {
                if (socket == null) {
                    return;
                }
                // Mode "rw" creates the temp file if it is missing; the same handle is used both
                // to serve cached bytes and to append new ones.
                raf = new RandomAccessFile(tempFile, "rw");
                rin = socket.getInputStream();
                rout = socket.getOutputStream();
                ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
                int read;
                String headerString;
                // Reads until the buffered bytes contain "GET " and a blank line, which means the
                // whole request head has arrived.
                while ((read = rin.read(buffer)) != -1) {
                    requestBuffer.write(buffer, 0, read);
                    headerString = new String(requestBuffer.toByteArray());
                    if (headerString.contains("GET ") && headerString.contains("\r\n\r\n")) {
                        break;
                    }
                }
                String headerBlock = extractSegment("GET ", "\r\n\r\n", requestBuffer.toByteArray());
                HttpHeaders request = new HttpHeaders();
                request.parseHeaders(headerBlock);
                request.setHeader("Host", host);
                // Reads the start from a "bytes=start-" Range header and gives 0 when there is
                // none. For example, "bytes=1048576-" gives 1048576.
                long localStart = request.getRangeStart();
                Log2.info("HttpGetProxy", "request==" + request + "------------" + localStart);
                // Always the original source URL; only the player's headers are forwarded, not its
                // request path.
                URL url = new URL(sourceUrl);
                HttpURLConnection localConn = (HttpURLConnection)url.openConnection();
                localConn.setRequestMethod("GET");
                localConn.setInstanceFollowRedirects(true);
                localConn.setConnectTimeout(3000);
                applyRequestHeaders(localConn, request);
                String response = readResponseHeaders(localConn);
                InputStream localIn = localConn.getInputStream();
                if (response != null) {
                    rout.write(response.getBytes());
                    // Taken when the temp file holds bytes past the requested start. For example,
                    // with 3 MB cached and a request from 1 MB, the file supplies 1 MB to 3 MB and
                    // localStart becomes 3 MB. A second upstream request with Range bytes=3145728-
                    // then supplies the rest.
                    if (tempFile.exists() && raf != null && raf.length() > 0 && raf.length() > localStart) {
                        raf.seek(localStart);
                        localStart = raf.length();
                        Log2.error("HttpGetProxy", "local  ++++++++++++++");
                        while ((read = raf.read(buffer)) != -1) {
                            rout.write(buffer, 0, read);
                        }
                        HttpURLConnection localConn2 = (HttpURLConnection)url.openConnection();
                        localConn2.setRequestMethod("GET");
                        localConn2.setInstanceFollowRedirects(true);
                        if (localStart > 0) {
                            request.setRangeStart(localStart);
                        }
                        applyRequestHeaders(localConn2, request);
                        Log2.info("HttpGetProxy", "request==" + request);
                        localIn = localConn2.getInputStream();
                    }
                    // Places the write position at localStart so that network bytes extend the
                    // file. When the request starts past the file's end, the position is left
                    // alone.
                    if (raf != null && raf.length() >= localStart) {
                        raf.seek(localStart);
                    }
                    Log2.error("HttpGetProxy", "net  ++++++++++++++");
                    while ((read = localIn.read(buffer)) != -1) {
                        rout.write(buffer, 0, read);
                        // Bytes are written only when the file already reaches localStart, so the
                        // cache never has a gap. A request that starts beyond the file's end is
                        // streamed without caching.
                        if (raf != null && raf.length() >= localStart) {
                            contiguous = true;
                        } else {
                            contiguous = false;
                        }
                        if (contiguous) {
                            if (needCacheFile) {
                                if (raf != null) {
                                    raf.write(buffer, 0, read);
                                }
                            } else {
                                // Caching not wanted: release the temp file, wake setNeedCacheFile and keep streaming
                                try {
                                    // After raf becomes null, later chunks find contiguous false
                                    // and are only forwarded to the player.
                                    raf.close();
                                    raf = null;
                                    synchronized (ProxyServer.this.buffer) {
                                        ProxyServer.this.buffer.notifyAll();
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // A download counts as complete only if the stream ended with the file still
                    // being extended and caching still wanted.
                    if (contiguous && needCacheFile) {
                        success = true;
                        Log2.info("HttpGetProxy", "-----------over----->");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log2.info("HttpGetProxy", "-------proxy run---exception----->");
            } finally {
                // The file is closed before any rename, so the rename sees all written bytes.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log2.info("HttpGetProxy", "-------proxy run---finally----->");
                if (success) {
                    // The temp file becomes the final file and is recorded with its rid, path and
                    // size. Then the listener and VideoCacheMgr are notified; errors in this step
                    // are only printed.
                    tempFile.renameTo(finalFile);
                    LocalMtv mtv = new LocalMtv();
                    mtv.setRid(mvSource.rid);
                    mtv.setMvFileName(finalFile.getAbsolutePath());
                    mtv.setFileSize(finalFile.length());
                    try {
                        LocalMtvHelper.save(mtv);
                        if (listener != null) {
                            listener.onProxyDownLoadSuccess(finalFile.length());
                        }
                        VideoCacheMgr.notifyFilesAdded();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only an empty temp file is deleted; partial data is kept so a later request
                    // can serve it from disk.
                    if (tempFile.exists() && tempFile.length() == 0) {
                        tempFile.delete();
                    }
                }
            }
        }

        /**
         * Nulls the field after closing so a second call does nothing, and swallows any exception.
         */
        void closeSocket() {
            try {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (Exception e) {
            }
        }
    }

}
