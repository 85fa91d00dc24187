/*
 * Runs one resource request at a time on an AIEngine and reports results and errors to a
 * ResListener through a Handler. start claims the starting flag and sends the serialized params;
 * for type 1 it also arms a Timer that raises a timeout error. callback turns native replies into
 * AIResult objects and cancels that timer on terminal replies. The active flag lets only the first
 * error through and blocks results after it, while starting is cleared whenever sendRecordLog
 * runs, which reopens start.
 */
package com.quavador.res;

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
import java.util.Map.Entry;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ResEngine extends AIEngineCallback {

    /**
     * Public so ResultTimeoutTask can tag its log line with it.
     */
    public final String Tag = ResEngine.class.getName();
    private AIEngine engine;
    /**
     * Package-private so the timeout task can attach the current session id to its error.
     */
    String sessionId;
    /**
     * Maps session id to the Timer armed for it; entries are removed when a terminal reply arrives
     * or on cancel.
     */
    private Map timers = new HashMap();
    /**
     * True while errors and results may still be delivered; handleError flips it to false once,
     * and start sets it back.
     */
    private AtomicBoolean active = new AtomicBoolean(true);

    /**
     * Set by start and cleared in sendRecordLog; while it is set, further start calls return null.
     */
    private AtomicBoolean starting = new AtomicBoolean(false);
    ResListener listener;
    private ResParams params;

    /** Delivers errors (what = 1) and results (what = 2) to the listener. */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    listener.onError((AIError) msg.obj);
                    break;
                case 2:
                    listener.onResults((AIResult) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private ResEngine(AIEngine engine) {
        this.engine = engine;
    }

    private AIResult createResult(int type, int resultType, String sessionId, byte[] data) {
        AIResult aiResult = new AIResult();
        aiResult.setTimestamp(System.currentTimeMillis());
        aiResult.setResponseType(type);
        aiResult.setRecordId(sessionId);
        aiResult.setResultType(resultType);

        // Binary payloads are passed on as the raw byte array and JSON payloads are decoded as
        // UTF-8 text; any other result type leaves the result object unset.
        if (resultType == SUB_CB_TYPE_BINARY) {
            aiResult.setResultObject(data);
            aiResult.setResultClass(data.getClass());
        } else if (resultType == SUB_CB_TYPE_JSON) {
            String json = Util.newUTF8String(data);
            aiResult.setResultObject(json);
            aiResult.setResultClass(json.getClass());

        }

        Log.d(Tag, aiResult.toString());

        return aiResult;
    }

    void handleError(AIError error) {

        // compareAndSet makes this body run at most once per activation, so when a timeout races a
        // native error, only one of them is reported.
        if (active.compareAndSet(true, false)) {
            sendRecordLog(sessionId, error);

            // A null error, as passed by cancel, deactivates delivery and logs without notifying
            // the listener.
            if (error != null) {
                Log.w(Tag, "ResEngine.onError():" + error.toString());
                Message.obtain(handler,1, error).sendToTarget();
            }

        }
    }

    private void dispatchResult(AIResult result) {
        if (active.get()) {
            Message.obtain(handler,2, result).sendToTarget();
        }
    }

    private void cancelTimer(String sessionId) {
        Timer timer = (Timer) this.timers.get(sessionId);
        if (timer != null) {
            timer.cancel();
            timer.purge();
            this.timers.remove(sessionId);

            Log.i(Tag, "cancel timer");
        }
    }

    private void sendRecordLog(String sessionId, AIError error) {
        // Logging is skipped before any start, when disabled or offline, but starting is cleared
        // in every case.
        if (params != null && (engine.isLogEnable())
                && (Util.isOnline(AIEngineConfig.getContext()))) {
            JSONObject jsonObject = new JSONObject();
            String appkey = params.getAppKey();
            String userId = params.getUserId();

            JSONUtil.putQuietly(jsonObject, "applicationId", appkey);
            JSONUtil.putQuietly(jsonObject, "userId", userId);
            JSONUtil.putQuietly(jsonObject, "recordId", sessionId);
            JSONUtil.putQuietly(jsonObject, "logType", QuavaDorSDK.LOG_TYPE_RECORD);
            if (error == null) {
                JSONUtil.putQuietly(jsonObject, "logEvent", QuavaDorSDK.LOG_EVENT_RECORD_FINISH);
            } else {
                JSONUtil.putQuietly(jsonObject, "logEvent", QuavaDorSDK.LOG_EVENT_ERR);
                JSONUtil.putQuietly(jsonObject, "error", error.toString());
            }

            engine.sendLog(jsonObject, false);
        }

        starting.set(false);
    }

    /**Creates a resource engine; VAD is disabled on the given config.<br/>
     *
     * @param listener listener
     * @param config config
     * @return the resource engine
     */
    public static ResEngine createEngine(ResListener listener,
                                         AIEngineConfig config) {
        config.setVadEnable(false);

        AIEngine engine = new AIEngine(config);
        ResEngine resEngine = new ResEngine(engine);

        resEngine.setResListener(listener);
        // The same listener is registered on this wrapper and also handed to the engine's init.
        engine.init(AIEngineConfig.getContext(), listener);

        return resEngine;
    }

    @Override
    protected void callback(int type, int resultType, String sessionId,
                            byte[] data) {
        Log.i(Tag, "[cbType = " + type + ", subCbType = " + resultType + ", recordId = "
                + sessionId + ", data.length() = " + data.length + "]");

        // Plain responses are interim results; finish and grammar replies are marked last, and
        // they also stop the timer and log the record.
        if (type == CB_TYPE_RESPONSE) {
            AIResult result = createResult(type, resultType, sessionId, data);
            dispatchResult(result);
        } else if ((type == CB_TYPE_RESP_FINISH)
                || (type == CB_TYPE_RESP_GRAMMAR)) {

            cancelTimer(sessionId);
            // This also clears starting, so start can be called again while the result is still
            // being delivered.
            sendRecordLog(sessionId, null);

            AIResult result = createResult(type, resultType, sessionId, data);
            result.setLast(true);
            dispatchResult(result);
        } else if (type == CB_TYPE_ERR_REP) {
            // Only JSON error payloads are reported; a binary error reply is ignored, and its
            // timer is left running.
            if (resultType == SUB_CB_TYPE_JSON) {
                cancelTimer(sessionId);

                if (active.get()) {
                    handleError(new AIError(Util.newUTF8String(data), sessionId));
                }
            }
        } else if ((type == CB_TYPE_PERF_REP)
                && (resultType == SUB_CB_TYPE_JSON)) {
            cancelTimer(sessionId);
            Log.d(Tag, Util.newUTF8String(data));
        }
    }

    public void cancel() {
        engine.cancel();

        // Every pending timer is stopped, not only the one for the current session.
        Iterator<Entry<Object, Timer>> iterator = this.timers.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Timer timer = iterator.next().getValue();

            timer.cancel();
            timer.purge();
        }
        this.timers.clear();

        Log.d(Tag, "timer cancel & cleared");

        // Passing null closes delivery and clears starting without an onError call, provided no
        // error was handled earlier.
        handleError(null);
    }

    public void release() {
        cancel();
        engine.destroy();
    }

    public void setResListener(ResListener listener) {
        this.listener = listener;
    }

    /**Starts a request.
     *
     * @return sessionId, or null if the engine is busy or could not be started
     */
    public String start(ResParams params) {

        // Atomic claim: a second start made before the first one finishes, fails or is cancelled
        // returns null without touching the engine.
        if (!starting.compareAndSet(false, true)) {
            Log.w(Tag, "资源引擎已经启动，请取消上一次操作后重新开始!");
            return null;
        }
        active.set(true);
        this.params = params;

        // The placeholder user id is replaced by the device's user id before the params are
        // serialized.
        if (this.params.getUserId().equals("unknown_user_id")) {
            this.params.setUserId(Util.getUserId(AIEngineConfig.getContext()));
        }

        String strParams = this.params.toString();
        Log.i(Tag, "Params:\t" + strParams);

        String sessionId = engine.start(strParams, this);

        if (sessionId == null) {
            // handleError here clears starting, so a failed start does not block the next one.
            handleError(new AIError(70902, "无法启动语音引擎!"));
            return null;
        }

        this.sessionId = sessionId;
        // stop follows start at once, with nothing fed to the engine in between.
        engine.stop();

        if (this.params.getType() == 1) {
            Timer timer = new Timer();
            Log.d(Tag, "start timer");
            // The timeout is the two HTTP timeouts plus 2, times 1000 because Timer takes
            // milliseconds; for example, 10 and 20 give (10 + 20 + 2) * 1000 = 32000 ms.
            long timeout = (engine.getAIEngineConfig().getHttpConnectTimeout()
                    + engine.getAIEngineConfig().getHttpTransferTimeout()
                    + 2)
                    * 1000;

            Log.d(Tag, "delay time=" + timeout + "ms");

            timer.schedule(new ResultTimeoutTask(this), timeout);
            // Keyed by session id so that callback and cancelTimer can find and stop it.
            timers.put(sessionId, timer);
        }

        return this.sessionId;
    }
}
