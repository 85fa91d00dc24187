/*
 * Runs a non-blocking TCP server on port 8384 inside an Android service and relays traffic between
 * socket clients and the rest of the app. Binding the service registers it on the default EventBus
 * and starts a background thread that opens the server channel and loops on a selector, accepting
 * clients and decoding their requests. Each new connection and each decoded request is posted to
 * the handler as a Message whose obj is an Object array starting with the client channel. Replies
 * come back through onEvent and are sent on fresh threads, either to one client or to every open
 * channel in the clients list.
 */
package cn.zenrevik.sing.tv.socket;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NioServerService extends Service implements Runnable {
	private EventBus eventBus;
	private ServerSocketChannel serverChannel;
	private Selector selector;
	/**
	 * Every accepted channel is appended here and removed only when its own accept step fails;
	 * broadcast skips entries that are no longer open.
	 */
	private List clients = new ArrayList();
	private Handler handler = new ServiceHandler(this);
	private ServiceBinder binder = new ServiceBinder(this);

	/**
	 * Chooses a reply from msg.what: codes 208 to 211 broadcast a status-201 packet to all
	 * clients, while 105, 212 and 213 answer only the channel in objs[0], and 105 also carries
	 * objs[1] as the body. Other codes produce no reply.
	 */
	public void onEvent(Message msg){
		//响应消息处理
		int what = msg.what;
		// For codes of 2001 and above, a second array element equal to 203 skips the switch and
		// echoes status 203 to the sender; for example, what 2005 with flag 203 never reaches the
		// cases below.
		if(what>=2001){
			Object[] objs = (Object[]) msg.obj;
			Object flag = objs[1];
			if(flag!=null){
				int code = (Integer)flag;
				if(203==code){
					ResponsePacket response = buildPacket(what,203,System.currentTimeMillis(),null);
					sendResponse((SocketChannel)objs[0], response);
					return;
				}
			}
		}
		switch (msg.what) {
			case 208:
				broadcast(buildPacket(what,201,System.currentTimeMillis(),null));
				break;
			case 209:
				broadcast(buildPacket(what,201,System.currentTimeMillis(),null));
				break;
			case 210:
				broadcast(buildPacket(what,201,System.currentTimeMillis(),null));
				break;
			case 211:
				broadcast(buildPacket(what,201,System.currentTimeMillis(),null));
				break;
			case 212:{
				Object[] objs = (Object[]) msg.obj;
				ResponsePacket response = buildPacket(what,201,System.currentTimeMillis(),null);
				sendResponse((SocketChannel)objs[0], response);
			}
			break;
			case 105:{
				Object[] objs = (Object[]) msg.obj;
				ResponsePacket response = buildPacket(what,201,System.currentTimeMillis(),objs[1]);
				sendResponse((SocketChannel)objs[0], response);
			}
			break;
			case 213:{
				Object[] objs = (Object[]) msg.obj;
				ResponsePacket response = buildPacket(what,201,System.currentTimeMillis(),null);
				sendResponse((SocketChannel)objs[0], response);
			}
			break;
			default:
				break;
		}
	}
	private void broadcast(ResponsePacket response){
		for(Iterator iterator = clients.iterator();iterator.hasNext();){
			SocketChannel sChannel = (SocketChannel)iterator.next();
			if(sChannel.isOpen()){
				sendResponse(sChannel,response);
			}
		}
	}
	/**
	 * Each response is handed to its own new thread, so the caller does not wait for the send.
	 */
	private void sendResponse(SocketChannel sChannel,ResponsePacket response){
		new Thread(new ResponseSender(this,sChannel,response)).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("SocketConnectService", "onBind");
		//注册观察者
    	eventBus = EventBus.getDefault();
    	eventBus.register(this);
    	
    	startListening();
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		Log.e("SocketConnectService", "onUnbind");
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
	
	private void startListening(){
		new Thread(this).start();
	}
	@Override
	public void onDestroy() {
		Log.e("SocketConnectService", "onDestroy");
		//注销观察者
		if(null!=eventBus)
			eventBus.unregister(this);
				
		// Releases the listening channel and selector that bindServer opened.
		closeServer();
		stopSelf();
		super.onDestroy();
	}

	@Override
	public void run() {
		Log.d("SocketConnectService", "server service running");
		bindServer(8384);
		selectLoop();
	}

	/**
	 * Opens the channel and selector, enables address reuse, binds to all interfaces and registers
	 * for accepts. An IOException is only printed; if it happens before the selector is opened,
	 * selector stays null and selectLoop returns at once.
	 */
	private void bindServer(int port) {
		try {
			serverChannel = ServerSocketChannel.open();
			selector = Selector.open();
			serverChannel.configureBlocking(false);
			ServerSocket serverSocket = serverChannel.socket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(port));
			serverChannel.register(selector,SelectionKey.OP_ACCEPT);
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

	private void selectLoop() {
		try {
			if (selector != null) {
				// The loop continues only while select reports ready keys; a select that returns
				// 0, such as after a wakeup, ends it. An IOException closes the whole server.
				while (selector.select() > 0) {
					Iterator<SelectionKey> selectionKeys = selector.selectedKeys().iterator();
					while (selectionKeys.hasNext()) {
						SelectionKey key = selectionKeys.next();
						// Removing the key from the selected set is required, or the same key
						// would be handled again on the next pass.
						selectionKeys.remove();

						if (key.isValid()) {
							dispatchKey(key);
						}
					}
				}
			}
		} catch (IOException e) {
			closeServer();
		}
	}
	
	/**
	 * One key can be ready for several operations, so the checks are independent rather than
	 * else-if; a key cancelled during dispatch is cancelled again and dropped.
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
		} catch (CancelledKeyException e) {
			key.cancel();
		}
	}
	//发送消息给UI线程
	private void postMessage(int what, Object[] objs) {
		// Wraps the code and argument array in a Message taken from the handler's pool and queues
		// it on that handler.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = objs;
		handler.sendMessage(msg);
	}
	private void acceptClient(SelectionKey key) {
		SocketChannel sChannel = null;
		try {
			ServerSocketChannel ssChannel = (ServerSocketChannel) key.channel();
			sChannel = ssChannel.accept();
			clients.add(sChannel);
			
			SocketAddress address = sChannel.socket().getRemoteSocketAddress();
			// Code 205 tells listeners a client joined, with its remote address text as the second
			// element.
			postMessage(205,new Object[]{sChannel,address.toString()});
			
			sChannel.configureBlocking(false);
			// The greeting packet with what 101 and status 205 is written on this thread after
			// switching to non-blocking and before the channel is registered for reads.
			writeResponse(sChannel, 10485760,buildPacket(101,205,System.currentTimeMillis(),null));
			sChannel.register(key.selector(),SelectionKey.OP_READ);
			Log.d("SocketConnectService", "accept client address: " + sChannel.socket().getRemoteSocketAddress());
		} catch (IOException e) {
			try {
				// 只关闭出错的客户端连接，保留服务端的监听
				if (sChannel != null) {
					clients.remove(sChannel);
					sChannel.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

	}
	private void readClient(SelectionKey key) {
		SocketChannel sChannel = (SocketChannel) key.channel();
		// Reads in 1024-byte chunks; a null result from a failed read posts nothing.
		RequestPacket packet = readRequest(sChannel,1024);
		if (packet != null) {
			Log.d("SocketConnectService", packet.toString());
			//发送消息给UI线程
			postMessage(packet.what,new Object[]{sChannel,packet.data,packet.extra1,packet.extra2});
		}
	}
	
	private void writeClient(SelectionKey key) {

	}
	private ResponsePacket buildPacket(int what,int status,long timestamp,Object body){
		ResponsePacket packet = new ResponsePacket();
		packet.what = what;
		packet.status = status;
		packet.timestamp = timestamp;
		packet.body = body;
		return packet;
	}
	/**
	 * Drains everything currently readable into one byte stream, then decodes it as a single
	 * request once read returns 0. For example, 2500 waiting bytes arrive as chunks of 1024, 1024
	 * and 452 before the empty read triggers decoding. End of stream closes the channel, and any
	 * exception yields null.
	 */
	private RequestPacket readRequest(SocketChannel channel,int msg_size){
		RequestPacket packet = new RequestPacket();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// 准备缓冲区，用于存放读取出来的数据
		ByteBuffer buffer = ByteBuffer.allocate(msg_size);
		try {
			while (true) {
				int len = channel.read(buffer);
				if (len > 0) {
					// flip()
					// 在读取模式和写入模式之间进行切换。flip()将缓冲区准备为一个数据传递操作（读取或写入）的开始。如果从缓冲区读取包含四个元素的数据，然后调用flip()，那么做好了重新读取在缓冲区中被写入的四个数据单元的准备
					buffer.flip();
					byte bufBytes[] = new byte[len];
					buffer.get(bufBytes);
					outputStream.write(bufBytes);
					// clear()
					// 准备缓冲区以便将数据再次读取到缓冲区中。
					// 当调用clear()时，限制被设置为容量位置被设置为0，标记删除。
					buffer.clear();
				} else if (len == -1) {
					// 如果客户端SocketChannel通道关闭，
					channel.close();
					channel.socket().close();
					break;
				} else {
					byte bufBytes[] = outputStream.toByteArray();
					// The bytes become text using the platform default charset before PacketCodec
					// parses them.
					String requestData = new String(bufBytes);
					packet = PacketCodec.decode(requestData);
					Log.d("SocketConnectService", packet.toString());
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			packet = null;
		} finally {
			try {
				outputStream.close();
			} catch (Exception ex) {
				// ignore
			}
		}
			
		return packet;
	}
	/**
	 * Encodes the packet to text and sends its bytes with one write call; an empty encoding sends
	 * nothing. The buffer is 10 bytes larger than the message, but flip limits the write to the
	 * message bytes only.
	 */
	final void writeResponse(SocketChannel channel, int msg_size,ResponsePacket packet) throws IOException {
		String responseData = PacketCodec.encode(packet);
		if(!TextUtils.isEmpty(responseData)){
			byte[] messageBytes = responseData.getBytes();
			ByteBuffer byteBuffer = ByteBuffer.allocate(messageBytes.length + 10);
			byteBuffer.limit();
			byteBuffer.clear();
			byteBuffer.put(messageBytes);
			byteBuffer.flip();
			int byteCount = channel.write(byteBuffer);
			Log.d("SocketConnectService","bytes Count:"+byteCount);
		}
		
	}
	
}
