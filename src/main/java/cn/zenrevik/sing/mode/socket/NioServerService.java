/*
 * Runs a non-blocking TCP server on port 8384 inside an Android bound service and links its
 * clients with the EventBus. Binding registers the service on the default bus and starts a thread
 * that binds the port and runs the selector loop. Accepted clients are kept in clients, greeted
 * with a cmd 101 response and registered for reads. Each request is decoded and sent through
 * handler, which posts it on the bus, replacing commands of 2001 or more with a 203 marker while
 * App.playScreenOpen is false. onEvent takes Message events from the bus and replies to one client
 * or broadcasts. Every write runs on its own short-lived thread.
 */
package cn.zenrevik.sing.mode.socket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.sing.tv.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NioServerService extends Service implements Runnable {

  /**
   * Created by bindServer on the server thread and closed by closeServer from onDestroy.
   */
  private ServerSocketChannel serverChannel;
  private Selector selector;
  /**
   * Copy-on-write, so broadcast iterates a snapshot while the selector thread and sender threads
   * add or drop channels.
   */
  private List<SocketChannel> clients = new CopyOnWriteArrayList<SocketChannel>();
  private EventBus eventBus;

  /**
   * Moves each request off the selector thread onto the handler's looper before it is posted on
   * the EventBus.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (!App.playScreenOpen) {
        if (msg.what >= 2001) {
          // 演唱界面未打开时拒绝2001以上的指令
          Message newMessage = new Message();
          newMessage.what = msg.what;
          // Keeps the client channel at index 0 and puts 203 at index 1; onEvent sees that value
          // and answers only that client. For example, cmd 2005 with the screen closed gets a
          // reply with cmd 2005 and result 203.
          newMessage.obj = new Object[] { 
              ((Object[])msg.obj)[0],
              203
          };
          EventBus.getDefault().post(newMessage);
          return;
        }
      }
      EventBus.getDefault().post(msg);
    }
  };

  /**
   * 接收事件并将响应发送给客户端
   *
   * @param msg
   */
  @Subscribe
  public void onEvent(Message msg) {
    // Only the 203 marker stops here; other commands of 2001 or more go on to the switch, which
    // answers only the codes it lists.
    if (msg.what >= 2001) {
      Object[] objArray = (Object[]) msg.obj;
      if(objArray[1] != null
          && 203 == (int)objArray[1]) {
        ResponseMessage response =
            buildResponse(msg.what, 203, System.currentTimeMillis(), null);
        sendAsync(((SocketChannel)objArray[0]), response);
        return;
      }
    }

    switch (msg.what) {
      case 105:
      // payload[1] becomes the response data, which MessageCodec.encode casts to a list for these
      // two commands.
      case 112: {
        Object[] payload = (Object[]) msg.obj;

        ResponseMessage responseMessage =
            buildResponse(msg.what, 201,
                System.currentTimeMillis(), payload[1]);
        broadcast(responseMessage);
        break;
      }
      case 122:
      case 212:
      case 213:
        broadcast(buildResponse(msg.what, 201,
            System.currentTimeMillis(), null));
        break;

      case 208:
      case 209:
      case 210:
      case 211:
        broadcast(buildResponse(msg.what, 201,
            System.currentTimeMillis(), null));
        break;

      // Other codes, including cmd 0 from an empty read, get no response.
      default:
        break;
    }
  }

  private void broadcast(ResponseMessage message) {
    for (SocketChannel channel : clients) {
      if (channel.isOpen()) {
        // Closed channels are skipped; each open one gets its own sender thread, so clients
        // receive the message in no fixed order.
        sendAsync(channel, message);
      }
    }
  }

  // 异步发送响应至客户端
  private void sendAsync(final SocketChannel channel, final ResponseMessage responseMessage) {
    new Thread(new Runnable() {
      @Override public void run() {
        try {
          // The 10485760 argument is passed as packageSize; writeResponse sizes its buffer from
          // the encoded text instead.
          NioServerService.this.writeResponse(channel, 10485760, responseMessage);
        } catch (IOException e) {
          e.printStackTrace();
          // A failed write drops the client, removing it from clients and closing its channel.
          dropClient(channel);
        }
      }
    }).start();
  }

  public class LocalBinder extends Binder {
  }

  private LocalBinder binder = new LocalBinder();

  @Override
  public IBinder onBind(Intent intent) {
    Log.e("SocketConnectService", "onBind");
    // The server starts on bind, not in onCreate or onStartCommand, so a started but unbound
    // service opens no port.
    eventBus = EventBus.getDefault();
    eventBus.register(this);
    startServerThread();
    return binder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    super.onUnbind(intent);
    Log.e("SocketConnectService", "onUnbind");
    // Returning false means onRebind is not called when a client binds again.
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.e("SocketConnectService", "onCreate");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.e("SocketConnectService", "onStartCommand");
    return super.onStartCommand(intent, flags, startId);
  }

  private void startServerThread() {
    new Thread(this).start();
  }

  @Override public void onDestroy() {
    Log.e("SocketConnectService", "onDestroy");
    if (eventBus != null) {
      eventBus.unregister(this);
    }
    closeServer();
    stopSelf();

    super.onDestroy();
  }

  @Override public void run() {
    Log.d("SocketConnectService", "server service running");
    bindServer(8384);
    // runSelectLoop does nothing if Selector.open failed and left selector null.
    runSelectLoop();
  }

  private void bindServer(int port) {
    try {
      serverChannel = ServerSocketChannel.open();
      selector = Selector.open();
      serverChannel.configureBlocking(false);
      ServerSocket socket = serverChannel.socket();
      // Address reuse must be set before bind so the port can be bound again soon after the
      // previous server closed.
      socket.setReuseAddress(true);
      socket.bind(new InetSocketAddress(port));
      serverChannel.register(selector, SelectionKey.OP_ACCEPT);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void closeServer() {
    if (serverChannel != null) {
      try {
        serverChannel.close();
        serverChannel.socket().close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if (selector != null) {
      try {
        selector.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private void runSelectLoop() {
    try {
      if (selector != null) {
        // The loop runs while select reports ready keys; a return of 0 ends it and the server
        // thread.
        while (selector.select() > 0) {
          Set<SelectionKey> keys = selector.selectedKeys();
          Iterator<SelectionKey> keysIt = keys.iterator();
          while (keysIt.hasNext()) {
            SelectionKey key = keysIt.next();
            // Removing the key from the selected set stops it from being handled again in the next
            // round.
            keysIt.remove();
            if (key.isValid()) {
              dispatchKey(key);
            }
          }
        }
      }
    } catch (IOException ex) {
      closeServer();
    }
  }

  /**
   * The flags are checked one after another; if readClient dropped the client, its key is
   * cancelled and the next check throws CancelledKeyException, which is caught here.
   */
  private void dispatchKey(SelectionKey key) {
    try {
      if (key.isAcceptable()) {
        acceptClient(key);
      }
      if (key.isReadable()) {
        readClient(key);
      }
      if (key.isWritable()) {
        writeClient(key);
      }
    } catch (CancelledKeyException ex) {
      key.cancel();
    }
  }

  private void sendMessage(int cmd, Object[] obj) {
    Message message = handler.obtainMessage();
    message.what = cmd;
    message.obj = obj;
    handler.sendMessage(message);
  }

  /**
   * Order: store the channel, report cmd 205 with the remote address, switch to non-blocking,
   * write a cmd 101 / result 205 greeting, then register for reads. If any step throws
   * IOException, only this client is dropped and the listener keeps running.
   */
  private void acceptClient(SelectionKey key) {
    SocketChannel clientChannel = null;
    try {
      ServerSocketChannel serverChannel = (ServerSocketChannel) key.channel();
      clientChannel = serverChannel.accept();
      clients.add(clientChannel);

      sendMessage(205, new Object[] {
          clientChannel,
          clientChannel.socket().getRemoteSocketAddress().toString() });

      clientChannel.configureBlocking(false);

      writeResponse(clientChannel, 10485760, buildResponse(101,
          205,
          System.currentTimeMillis(), null));

      clientChannel.register(key.selector(), SelectionKey.OP_READ);
      Log.d("SocketConnectService",
          "accept client address: " + clientChannel.socket().getRemoteSocketAddress());
    } catch (IOException e) {
      // 关闭出错的客户端连接并移出列表，保留服务端的监听
      if (clientChannel != null) {
        dropClient(clientChannel);
      }
    }
  }

  private void readClient(SelectionKey key) {
    SocketChannel socketChannel = (SocketChannel) key.channel();

    // A null result means the read failed and the client was already dropped.
    RequestMessage requestMessage = readRequest(socketChannel, 1024);
    if (requestMessage != null) {
      Log.d("SocketConnectService", requestMessage.toString());
      // Handlers receive an Object[] of {channel, data, extraMessage}; index 0 is what the 203
      // path and sendAsync use to reply.
      sendMessage(requestMessage.cmd, new Object[]{
          socketChannel,
          requestMessage.data,
          requestMessage.extraMessage
      });
    }
  }

  private void writeClient(SelectionKey key) {

  }

  private ResponseMessage buildResponse(int what, int code, long time, Object obj) {
    ResponseMessage responseMessage = new ResponseMessage();
    responseMessage.cmd = what;
    responseMessage.result = code;
    responseMessage.time = time;
    responseMessage.data = obj;
    return responseMessage;
  }

  /**
   * Reads 1024-byte chunks until read returns 0, then decodes everything gathered as one message.
   * A 2500-byte request reads 1024, 1024 and 452 bytes, then 0, and 2500 bytes are decoded.
   */
  private RequestMessage readRequest(SocketChannel channel, final int bufferSize) {
    RequestMessage requestMessage = new RequestMessage();
    String content = null;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
    try {
      while (true) {
        int size = channel.read(buffer);
        if (size > 0) {
          buffer.flip();
          // Copies exactly size bytes, because the buffer may hold fewer than its capacity.
          byte[] data = new byte[size];
          buffer.get(data);
          bos.write(data);
          buffer.clear();
        } else if (size == -1) {
          // End of stream leaves requestMessage as the empty object made above, with cmd 0, which
          // readClient still forwards.
          dropClient(channel);
          break;
        } else {
          byte[] bytes = bos.toByteArray();
          // Uses the platform default charset, which is UTF-8 on Android.
          content = new String(bytes);
          requestMessage = MessageCodec.decode(content);
          Log.d("SocketConnectService", requestMessage.toString());
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      requestMessage = null; // 当读取出错时，设置为null
      dropClient(channel); // 连接已断开（如被重置），不再读取
    } finally {
      try {
        bos.close();
      } catch (Exception e) {
        // ignore;
      }
    }
    return requestMessage;
  }

  // 关闭断开的客户端并移出列表
  private void dropClient(SocketChannel channel) {
    // Closing the channel also cancels its selection key, so the selector stops reporting it.
    clients.remove(channel);
    try {
      channel.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void writeResponse(SocketChannel channel, final int packageSize,
      ResponseMessage response) throws IOException {

    String content = MessageCodec.encode(response);
    if (!TextUtils.isEmpty(content)) {
      byte[] bytes = content.getBytes();
      // The buffer has 10 spare bytes, but flip sets the limit to the JSON length, so only the
      // JSON is sent, with no delimiter or length prefix: 40 bytes of JSON give a 50-byte buffer
      // and 40 bytes sent.
      int total = bytes.length + 10;
      ByteBuffer buffer = ByteBuffer.allocate(total);
      int bytesRemaining = buffer.limit();
      buffer.clear();
      buffer.put(bytes);
      buffer.flip();
      int bytesCount = 0;
      // a non-blocking write takes only what the socket buffer holds: write until all is sent
      synchronized (channel) {
        while (buffer.hasRemaining()) {
          bytesCount += channel.write(buffer);
        }
      }
      // Once the loop ends, bytesCount equals bytes.length.
      Log.d("SocketConnectService", "bytes Count:" + bytesCount);
    }
  }
}
