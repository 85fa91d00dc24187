/*
 * Local config with module type 1 whose constructor seeds defaults: return mode 1, wav cache off
 * and a 16k sample rate, and a later setter call overwrites the matching key. The stop-audio flag
 * stays a Java field and never enters the JSON.
 */
package com.quavador.localservice;

import com.quavador.AISampleRate;
import com.quavador.common.JSONUtil;

public class LocalWakeupConfig extends BaseLocalConfig {

    public static final String KEY_USE_WAV_CACHE = "useWavCache";
    public static final int USE_WAV_CACHE = 1;
    public static final int NOT_USE_WAV_CACHE = 0;

    public static final String KEY_WAKE_UP_RET_MODE = "wakeupRetMode";
    public static final int WAKE_UP_RET_MODE_1 = 1;
    public static final int WAKE_UP_RET_MODE_2 = 2;

    private boolean stopAudioOnWakeUpSuccess = true;

    public LocalWakeupConfig() {
        super(1);

        setWakeUpRetMode(WAKE_UP_RET_MODE_1);
        // Only this line writes useWavCache, so in this class it stays NOT_USE_WAV_CACHE.
        JSONUtil.putQuietly(config, KEY_USE_WAV_CACHE, NOT_USE_WAV_CACHE);
        setSampleRate(AISampleRate.SAMPLE_RATE_16K);
    }

    public boolean isStopAudioOnWakeUpSuccess() {
        return stopAudioOnWakeUpSuccess;
    }

    public void setNetBinFile(String fn) {
        JSONUtil.putQuietly(config, "netBinFile", fn);
    }

    public void setSampleRate(AISampleRate rate) {
        // Stores the rate's numeric value, not the enum, so the JSON holds a plain number.
        JSONUtil.putQuietly(config, "sampleRate", rate.getValue());
    }

    public void setStopAudioOnWakeUpSuccess(boolean stopAudioOnWakeUpSuccess) {

        this.stopAudioOnWakeUpSuccess = stopAudioOnWakeUpSuccess;
    }

    /**
     * Sets the wake-up result return mode, {@link #WAKE_UP_RET_MODE_1} (default)
     * or {@link #WAKE_UP_RET_MODE_2}.
     * @param wakeupRetMode mode
     */
    public void setWakeUpRetMode(int wakeupRetMode) {
        JSONUtil.putQuietly(config, KEY_WAKE_UP_RET_MODE, wakeupRetMode);
    }
}
