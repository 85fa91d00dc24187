/*
 * Runs in the background after FileEngine.start: it sends the stored audio to the AIEngine, stops
 * it, and for type 1 arms a timeout. With default timeouts the delay is (5 + 15 + 2) × 1000 =
 * 22000 ms.
 */
package com.quavador.file;

import android.os.AsyncTask;
import android.os.Message;

import com.quavador.AIError;
import com.quavador.common.Log;

import java.util.Timer;

final class StartTask extends AsyncTask {
	
	private FileEngine engine;
	
	StartTask(FileEngine engine) {
		this.engine = engine;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		try {
			if(engine.params.getData().length > 0) {
				engine.engine.perform(2, engine.params.getData());
				engine.engine.stop();
			}
			if(engine.params.getType() == 1) {
				Timer t = new Timer();
				Log.d(engine.Tag, "start timer");
				
				long timerdelay = (engine.engine.getAIEngineConfig().getHttpConnectTimeout()+engine.engine.getAIEngineConfig().getHttpTransferTimeout() + 2) * 1000;
				Log.d(engine.Tag, "delay time=" + timerdelay + "ms");
				t.schedule(new TimeoutTask(engine), timerdelay);
				engine.timers.put(engine.recordId, t);
			}
		} catch (Exception e) {
			// Failures here bypass notifyError and post error 70909 straight to the handler.
			Message.obtain(engine.handler, 1, new AIError(70909, "未知错误")).sendToTarget();;
		}
		return null;
	}
	
}
