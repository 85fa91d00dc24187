package cn.zenrevik.sing.logic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into one file as raw 16-bit little-endian PCM, over
 * android.media.AudioRecord. start begins or goes on with the take, pause stops writing, stop
 * closes the file and release frees the microphone.
 */
public class AudioRecordJni {
	private final String path;
	private final int sampleRate;
	private final int channelConfig;
	private final int audioFormat;
	private final int bufferSize;
	private AudioRecord audioRecord;
	private FileOutputStream output;
	private Thread recordThread;
	private volatile boolean recording;

	/**
	 * The three flags are taken and not used.
	 * @param audioFormat an AudioFormat encoding, 2 being 16-bit PCM
	 * @param channelCount 1 for mono, 2 for stereo
	 * @param bufferSize bytes read from the microphone at a time
	 */
	public AudioRecordJni(String path, int sampleRate, int audioFormat, int channelCount,
			int bufferSize, boolean flag1, boolean flag2, boolean flag3) {
		this.path = path;
		this.sampleRate = sampleRate;
		this.audioFormat = audioFormat;
		this.channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO
				: AudioFormat.CHANNEL_IN_MONO;
		this.bufferSize = Math.max(bufferSize,
				AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat));
	}

	public synchronized void start() {
		if (recording) {
			return;
		}
		try {
			if (output == null) {
				output = new FileOutputStream(path, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (audioRecord == null) {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
					channelConfig, audioFormat, bufferSize);
		}
		audioRecord.startRecording();
		recording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeLoop(audioRecord, output);
			}
		}, "AudioRecordJni");
		recordThread.start();
	}

	private void writeLoop(AudioRecord recorder, FileOutputStream out) {
		byte[] buffer = new byte[bufferSize];
		try {
			while (recording) {
				int read = recorder.read(buffer, 0, buffer.length);
				if (read < 0) {
					break;
				}
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void pause() {
		if (!recording) {
			return;
		}
		recording = false;
		audioRecord.stop();
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recordThread = null;
	}

	public synchronized void stop() {
		pause();
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			output = null;
		}
	}

	public synchronized void release() {
		stop();
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
