/*
 * Runs speech recognition on an in-memory audio buffer through an AIEngine and sends results and
 * errors to a FileEngineListener through a Handler. start claims the started flag and passes the
 * params JSON to AIEngine.start. It then runs a StartTask, which feeds in the audio and may arm a
 * TimeoutTask timer keyed by record id. The engine answers through callback, which posts results
 * and cancels the timer. The active flag lets only the first error, timeout or cancel of a run go
 * through notifyError.
 */
package com.quavador.file;

import android.os.Handler;
import android.os.Message;

import com.quavador.AIEngine;
import com.quavador.AIEngineCallback;
import com.quavador.AIEngineConfig;
import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.QuavaDorSDK;
import com.quavador.common.JSONUtil;
import com.quavador.common.Log;
import com.quavador.common.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FileEngine extends AIEngineCallback{
	public final String Tag = FileEngine.class.getName();
	
	String recordId;
	/**
	 * Maps each record id to its timeout Timer; StartTask fills it, and cancelTimer and cancel
	 * empty it.
	 */
	Map timers = new HashMap();
	FileParams params;
	FileEngineListener listener;
	private StartTask startTask = new StartTask(this);
	AIEngine engine;
	private AtomicBoolean active = new AtomicBoolean(true);
	/**
	 * start sets this flag and sendRecordLog clears it, so a second start is refused until the run
	 * finishes, fails or is cancelled.
	 */
	private AtomicBoolean started = new AtomicBoolean(false);
	
	/**
	 * The Handler is created without a Looper, so listener calls run on the thread that built this
	 * FileEngine. Message what 1 carries an AIError and what 2 carries an AIResult.
	 */
	Handler handler = new Handler() {
		
		@Override
		public final void handleMessage(Message msg) {
			if (listener != null) {
				switch (msg.what) {
				case 1:
					listener.onError((AIError) msg.obj);
					break;
				case 2:
					listener.onResults((AIResult) msg.obj);
					break;
				}
			}
		}
	};
	
	private FileEngine(AIEngine engine) {
		this.engine = engine;
	}
	
	private AIResult buildResult(int cbType, int cbStatus, String paramsJson, byte[] cbData) {
		AIResult result = new AIResult();
		result.setTimestamp(System.currentTimeMillis());
		result.setResponseType(cbType);
		// The callback's third argument holds the record id, as the log line in callback shows.
		result.setRecordId(paramsJson);
		result.setResultType(cbStatus);
		
		// cbStatus is the sub type: binary keeps the raw bytes, JSON decodes them as UTF-8, and
		// any other sub type leaves the result object unset.
		if (cbStatus == SUB_CB_TYPE_BINARY) {
			result.setResultObject(cbData);
			result.setResultClass(cbData.getClass());
		} else if (cbStatus == SUB_CB_TYPE_JSON) {
			String o = Util.newUTF8String(cbData);
			result.setResultObject(o);
			result.setResultClass(o.getClass());
		}
		Log.d(Tag, result.toString());
		return result;
	}
	
	void notifyError(AIError error) {
		// compareAndSet lets only the first caller in each run log and notify; later errors,
		// timeouts or cancels are dropped.
		if(active.compareAndSet(true, false)) {
			sendRecordLog(recordId, error);
			if (error != null) {
				Log.w(Tag, "ResEngine.onError():"+error.toString());
				Message.obtain(handler, 1, error).sendToTarget();
			}
		} 
	}
	
	private void postResult(AIResult result) {
		if(active.get()) {
			Message.obtain(handler, 2, result).sendToTarget();
		}
	}
	
	private void cancelTimer(String recordId) {
		Timer timer = (Timer) timers.get(recordId);
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timers.remove(recordId);
			Log.d(Tag, "cancel timer");
		}
	}
	
	private void sendRecordLog(String recordId, AIError error) {
		// The log goes out only when params exist, logging is on and the device is online, but
		// started is cleared in every case.
		if(params != null && engine.isLogEnable() && Util.isOnline(AIEngineConfig.getContext())) {
			JSONObject json = new JSONObject();
			String appKey = params.getAppKey();
			String userId = params.getUserId();
			JSONUtil.putQuietly(json, "applicationId", appKey);
			JSONUtil.putQuietly(json, "userId", userId);
			JSONUtil.putQuietly(json, "recordId", recordId);
			JSONUtil.putQuietly(json, "logType", QuavaDorSDK.LOG_TYPE_RECORD);
			if(error == null) {
				JSONUtil.putQuietly(json, "logEvent", QuavaDorSDK.LOG_EVENT_RECORD_FINISH);
			} else {
				JSONUtil.putQuietly(json, "logEvent", QuavaDorSDK.LOG_EVENT_ERR);
				JSONUtil.putQuietly(json, "error", error.toString());
			}
			engine.sendLog(json, false);
		}
		started.set(false);
	}
	
	/**
	 * 创建一个FileEngine实例
	 * @param listener
	 * @param config
	 * @return
	 */
	public static FileEngine createEngine(FileEngineListener listener, AIEngineConfig config) {
		config.setVadEnable(false);
		AIEngine aiengine = new AIEngine(config);
		FileEngine engine = new FileEngine(aiengine);
		engine.listener = listener;
		aiengine.init(AIEngineConfig.getContext(), listener);
		return engine;
	} 

	@Override
	protected void callback(int cbType, int cbStatus, String paramsJson,
			byte[] cbData) {
		Log.d(Tag, "[cbType = " + cbType + ", subCbType = " + cbStatus + ", recordId = " + paramsJson + ", data.length() = " + cbData.length + "]");
		if (cbType == CB_TYPE_RESPONSE) {
			postResult(buildResult(cbType, cbStatus, paramsJson, cbData));
		} else if (cbType == CB_TYPE_RESP_FINISH) {
			cancelTimer(paramsJson);
			sendRecordLog(paramsJson, null);
			AIResult result = buildResult(cbType, cbStatus, paramsJson, cbData);
			result.setLast(true);
			postResult(result);
		} else if (cbType == CB_TYPE_ERR_REP) {
			if (cbStatus == SUB_CB_TYPE_JSON) {
				cancelTimer(paramsJson);
				if (active.get()) {
					notifyError(new AIError(Util.newUTF8String(cbData), paramsJson));
				}
			}
		}  else if (cbType == CB_TYPE_PERF_REP) {
			if (cbStatus == SUB_CB_TYPE_JSON) {
				cancelTimer(paramsJson);
	            Log.d(Tag, Util.newUTF8String(cbData));
			}
		} 	
	}
	
	/**
	 * 取消识别,停止线程
	 */
	public void cancel() {
		startTask.cancel(true);
		engine.cancel();
		for(Iterator itr = timers.entrySet().iterator(); itr.hasNext();) {
			Map.Entry entry = (Map.Entry) itr.next();
			Timer t = (Timer) entry.getValue();
			t.cancel();
			t.purge();
		}
		timers.clear();
		Log.d(Tag, "timer cancel & cleared");
		// With a null error, nothing is posted to the listener, but the run is deactivated and
		// started is cleared; any record log sent carries the finish event.
		notifyError(null);
	}


	/**
	 * 中止FileEngine实例
	 */
	public void release() {
		cancel();
		engine.destroy();
	}

	
	public String start(FileParams params) {
		String ret = null;
		if(!started.compareAndSet(false, true)) {
			Log.w(Tag, "文件引擎已经启动，请取消上一次操作后重新开始!");
			return ret;
		}
		
		active.set(true);
		
		this.params = params;
		if(this.params.getUserId().equals("unknown_user_id")) {
			this.params.setUserId(Util.getUserId(AIEngineConfig.getContext()));
		}
		
		String jsonString = this.params.toString();
		Log.i(Tag, "Params:\t" + jsonString);
		String id = engine.start(jsonString, this);
		if(id == null) {
			// Reporting through notifyError also clears started, so start can be called again.
			notifyError(new AIError(70902, "无法启动语音引擎!"));
		} else {
			recordId = id;
			startTask = (StartTask) new StartTask(this).execute(null);
			ret = recordId;
		}
		return ret;
	}
	
}
