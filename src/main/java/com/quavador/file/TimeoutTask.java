/*
 * Fires on the Timer thread when neither a finish nor an error report arrived in time, and reports
 * error 70906 with the record id through notifyError.
 */
package com.quavador.file;

import com.quavador.AIError;
import com.quavador.common.Log;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	
	private FileEngine engine;
	
	TimeoutTask(FileEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public final void run() {
		engine.notifyError(new AIError(70906, "等待结果超时", engine.recordId));
		Log.d(engine.Tag, "wait timeout timer occureted");
	}
}
