/*
 * Holds text-to-speech request parameters on top of ResParams, with audio settings whose type
 * defaults to mp3. The setRefText method stores the text and also writes it into the inherited
 * jsonObject, while toJSON adds the audio settings to the parent's JSON.
 */
package com.quavador.tts;

import com.quavador.common.JSONUtil;
import com.quavador.param.AudioParams;
import com.quavador.res.ResParams;

import org.json.JSONObject;

/**
 * @Description TTS待合成参数
 */
public class TTSParams extends ResParams {

	/**
	 * 中文合成内核
	 */
	public static final String CORE_TYPE_CN_SENT = "cn.sent.syn";

	/**
	 * 英文合成内核
	 */
	public static final String CORE_TYPE_EN = "en.syn";
	
	/**
	 * TTS服务器支持的音频格式
	 */
	public static final String TTS_AUDIO_TYPE = "mp3";

	// 默认audioParams
	private AudioParams audioParams = new AudioParams();
	
	private String refText;

	public TTSParams() {
		super();
		audioParams.setType(TTS_AUDIO_TYPE);
	}

	/**
	 * 获取音频格式
	 * 
	 * @return  音频格式
	 */
	public String getAudioType() {
		return audioParams.getType();
	}
	
	public AudioParams getAudioParams() {
		// Returns the live object, so a caller's changes, including the type, show in getAudioType
		// and toJSON.
		return audioParams;
	}

	public String getRefText() {
		return refText;
	}

	public void setRefText(String refText) {
		this.refText = refText;
		JSONUtil.putQuietly(jsonObject, "refText", refText);
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = super.toJSON();
		// The audio settings are built fresh on each call and nested under "audio".
		JSONUtil.putQuietly(json, "audio", audioParams.toJSON());
		return json;
	}

}
