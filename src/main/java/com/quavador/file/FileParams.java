/*
 * Recognition parameters plus the raw audio bytes that StartTask sends to the engine.
 */
package com.quavador.file;

import com.quavador.param.ASRParams;

public class FileParams extends ASRParams {
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	
}
