/*
 * Timer task that reports a timeout error for the engine's current session through handleError,
 * which ignores it if delivery was already closed.
 */
package com.quavador.res;

import com.quavador.AIError;
import com.quavador.common.Log;

import java.util.TimerTask;

final class ResultTimeoutTask extends TimerTask {
    private ResEngine engine;
    ResultTimeoutTask(ResEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        engine.handleError(new AIError(70906, "等待结果超时", engine.sessionId));
        Log.d(engine.Tag, "wait timeout timer occureted");
    }
}
