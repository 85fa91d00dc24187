/*
 * Receives init notices, recognition results and errors from FileEngine through its Handler.
 */
package com.quavador.file;

import com.quavador.AIEngine;
import com.quavador.AIError;
import com.quavador.AIResult;

public interface FileEngineListener extends AIEngine.OnInitListener {
	void onResults(AIResult results);
	void onError(AIError error);
}
