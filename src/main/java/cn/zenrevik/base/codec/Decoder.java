package cn.zenrevik.base.codec;

/**
 * An audio file decoder: load a file, then read it as 16-bit PCM until it is finished.
 */
public interface Decoder {
	int load(String pathFile);

	int getChannelNum();

	int getBitrate();

	int getSamplerate();

	int getDuration();

	int getCurrentPosition();

	void seekTo(int pos);

	int getSamplePerFrame();

	void release();

	boolean isReleased();

	int readSamples(float[] buf);

	int readSamples(short[] buf);

	int getStatus();

	boolean isFinished();

	String[] getFormats();
}
