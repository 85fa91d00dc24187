/*
 * Builds an M4A from a recorded raw PCM voice file, either mixed over a decoded AAC song or
 * processed on its own, and reports progress and integer status codes along the way. exportMix is
 * the entry point. It calls decodeAndMixToFile when an AAC path is given and mixRawToFile
 * otherwise; either one writes 16-bit PCM to an intermediate ".mix" file, which encodeToAac then
 * encodes. The static AudioChannels.channelCount is shared state: the mix step sets it and the
 * encoder reads it, so mixing must run before encoding. Volumes and offset are instance fields
 * read during mixing, so they must be set before exportMix.
 */
package cn.zenrevik.sing.logic;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.text.TextUtils;

import cn.zenrevik.base.codec.AACToM4A;
import cn.zenrevik.base.codec.Decoder;
import cn.zenrevik.base.codec.NativeAACDecoder;
import cn.zenrevik.base.codec.NativeAACEncoder;
import cn.zenrevik.sing.base.utils.ByteShortConverter;
import cn.zenrevik.sing.base.utils.FileUtils;
import cn.zenrevik.sing.service.media.AudioChannels;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * 音频处理逻辑，简单的混音，编码等功能。
 *
 */
public class AudioLogic 
{
	// 音频的提取/处理进度监听。
	public static interface ProcessListener
	{
		/**
		 * step is 1 while decoding or mixing, 3 while encoding and 4 once the export is finished.
		 * In the lead-in path, total is -1 when no cap is set.
		 */
		void onProcess(int step, int current, int total);
	}
	
	/**
	 * Passed to the mixer as the voice delta; accompVolume is passed as the song delta.
	 */
	private float voiceVolume = 1.0f;
	private float accompVolume = 1.0f;
	/**
	 * Negative values skip the start of the raw voice. Values of 30 or more first write that much
	 * decoded song on its own. Values from 0 to 29 change nothing.
	 */
	private int offsetMs = 0;
	private ProcessListener progressListener;
	/**
	 * Zero or below means no cap; otherwise msToBytes turns it into an output byte limit.
	 */
	private long maxDurationMs = -1;	// 限制混音的最大长度。
	
	public AudioLogic()
	{
	}

	/**
	 * Decodes the song, resamples it to 44100 Hz when needed, mixes each block with the matching
	 * raw voice bytes and appends the result to outFile. Returns 0, the decoder status if loading
	 * fails, or a catch-block code. minExportSize only scales the progress total.
	 */
	private int decodeAndMixToFile(String aacFile, String rawFile, String outFile, long minExportSize)
	{
    	// 存放解码后PCM输出的文件。
    	File f = new File(outFile);
    	if (f != null) {
    		f.delete();
    	}
    	
    	RandomAccessFile inn = null;
    	int result = -1;		// 返回的结果码。0表示成功，否则为对应的错误码。-95:没有插入sd卡;-94:sd卡空间不足。
    	FileOutputStream os = null;
    	Decoder decoder = null;
    	AudioPostprocessMixer mixer = null; 
    	LibSamplerateNative resampler = null;
    	
    	byte[] decodedBuffer = null;
    	long writeLength = 0;
    	
    	try {
	    	// A RandomAccessFile is used so that a negative offset can seek into the voice data.
	    	inn = new RandomAccessFile(rawFile, "r");
	    	os = new FileOutputStream(outFile);
	    	
	        // 语音混音
	    	mixer = new AudioPostprocessMixer();
	        // The result is not checked. If the native init fails, mixProcess returns -1 without
	        // touching buf, so the song is written unmixed.
	        mixer.initialize(44100, 2);	        
	        
	        // 解码并拼接
	        int flag = -1;
	        decoder = new NativeAACDecoder();
	        flag = decoder.load(aacFile);
	        // This is assigned before the status check, so even a failed load leaves the decoder's
	        // channel count for encodeToAac.
	        AudioChannels.channelCount = decoder.getChannelNum();
	        if (flag != 0) {
	            result = decoder.getStatus();
	        	return result;
	        }
	        
	        // 计算合适的缓冲区大小。
	        short[] samples = new short[AudioTrack.getMinBufferSize(44100, 
	                AudioFormat.CHANNEL_OUT_MONO, 
	                AudioFormat.ENCODING_PCM_16BIT) << 2];
	        
	        long maxSize = -1;
	        if (maxDurationMs > 0) {
	        	// For example, 60000 ms in stereo gives 60000*44100*2/500 = 10,584,000 bytes.
	        	maxSize = msToBytes((int)maxDurationMs, 44100, AudioChannels.channelCount);
	        }
	        
	        int len = 0;
	    
	        // 整体偏移量：小于零时跳过原始文件的开头部分；不小于30ms时先单独写出对应时长的解码数据。
	        if (offsetMs < 0) {
	        	// Uses one channel at 44100 Hz. For example, -50 ms gives 4410 bytes, which is
	        	// rounded down to 4408, a multiple of 4.
	        	int skip = msToBytes(-offsetMs, 44100, 1);
	        	if(skip % 4 != 0)
	        		skip = (skip/4)*4;// skip 对齐到4的整数倍
	        	if(skip>=0)
	        		inn.seek(skip);
	        } else if (offsetMs >= 30) {
	        	// For example, a 250 ms offset on a 44100 Hz stereo song gives stepLen 8820 shorts
	        	// and maxLen 22050 shorts.
	        	int stepMs = offsetMs < 100 ? offsetMs : 100;
	        	int stepLen = msToBytes(stepMs, decoder.getSamplerate(), AudioChannels.channelCount) / 2;
	        	int maxLen = msToBytes(offsetMs, decoder.getSamplerate(), AudioChannels.channelCount) / 2;
	        	short[] offsetSamples = new short[stepLen];
	        	int count = 0;
	        	// The test is <=, so with full reads the example runs three times (26460 shorts)
	        	// and can pass the offset by up to one step.
	        	while (count <= maxLen) {
	        		len = decoder.readSamples(offsetSamples);
	        		count += len;
	        		if (decoder.getSamplerate() != 44100) {
	        			// The resampler is created once and kept for the main loop, which only
	        			// builds one if it is still null.
	        			if (decodedBuffer == null) {
	        				double sr = 44100.0 / decoder.getSamplerate();
	        				int decodedLength;
	        				if (sr > 1) {
	        					// When upsampling, room is ratio × input plus 100 spare samples; a
	        					// 22050 Hz song doubles. When downsampling, the input length is
	        					// enough.
	        					decodedLength = (int)(offsetSamples.length * sr + 100);
	        				} 
	        				else {
	        					decodedLength = offsetSamples.length;
	        				}
	        				decodedBuffer = new byte[2 * decodedLength];
	    		        	resampler  = new LibSamplerateNative(); 
	    			        resampler.init(AudioChannels.channelCount, 2, decoder.getSamplerate(), 44100);  
	        			} 
	        			int decodedBytes = resampler.processToBytes(offsetSamples, len, decodedBuffer, decodedBuffer.length); 
	        			writeLength += decodedBytes;
	        			
	        			if (decodedBytes > 0) {
	        	        	if (maxSize > 0 && writeLength > maxSize) {
	        	        		// writeLength already includes this chunk. The part before the cap
	        	        		// is the chunk length minus the overshoot (writeLength -
	        	        		// maxSize), clamped to the chunk length.
	        	        		int lt = Math.abs(decodedBytes - ((int)(writeLength - maxSize)));
	        	        		// For example, with maxSize 1000, 900 bytes already written and a
	        	        		// 400-byte chunk: writeLength is 1300, the overshoot is 300, and
	        	        		// 100 bytes are written.
	        	        		decodedBytes = lt > decodedBytes ? decodedBytes : lt;
	        		        	os.write(decodedBuffer, 0, decodedBytes);
	                        }
	        				else {
	        		        	os.write(decodedBuffer, 0, decodedBytes);
	        				}
	        			}
	        		}
	        		else {
	        			// Song data already at 44100 Hz is written straight through as bytes.
	        			byte[] buff = ByteShortConverter.shortsToBytes(offsetSamples, 0, len);
	        			writeLength += buff.length;
	                	if (maxSize > 0 && writeLength > maxSize) {
	                		int lt = Math.abs(buff.length - ((int)(writeLength - maxSize)));
	                		lt = lt > buff.length ? buff.length : lt;
	                		os.write(buff, 0, lt);
	                	}
	                	else {
	                		os.write(buff, 0, buff.length);
	                	}
	        		}
	        		notifyProgress(1, (int)writeLength, (int)maxSize);
	        		if (maxSize > 0 && writeLength >= maxSize) {
	        			// The finally block still releases the decoder, mixer and resampler and
	        			// closes both files.
	        			return 0;	// 达到最大长度之后，直接结束。
	        		}
	        	}
	        } 
	        
	        // 根据重采样比例确定缓冲区大小。
	        int size = samples.length * 2;
	        if (decoder.getSamplerate() != 44100) {
	        	double sr = 44100.0 / decoder.getSamplerate();
	        	int decodedLength;
	        	if (sr > 1) {
	        		decodedLength = (int)(samples.length * sr + 100);
	        	} 
	        	else {
	        		decodedLength = samples.length;
	        	}
	        	// voice must hold the largest raw read: bufLength bytes for stereo, or 2*bufLength for
	        	// mono.
	        	if (decodedLength * 2 >size) {
	        		size = decodedLength * 2;
	        	}
	        	// Replaces the smaller lead-in buffer but keeps any existing resampler, so its
	        	// state carries over.
	        	decodedBuffer = new byte[decodedLength * 2];
		        if (resampler == null) {
		        	resampler  = new LibSamplerateNative(); 
			        resampler.init(AudioChannels.channelCount, 2, decoder.getSamplerate(), 44100);  
		        }
	        }
	        
	        byte[] voice = new byte[size];
	        
        	// 下面是正常的解码、混音。
	        while (!decoder.isFinished()) {
	        	// Returns the number of shorts decoded; 0 falls through to the next isFinished
	        	// check.
	        	len = decoder.readSamples(samples); 
	        	if (len > 0) {
	        		int bufLength = len;
	        		short[] buf = samples;
	        		
			        if (decoder.getSamplerate() != 44100) {
			        	int decodedBytes = resampler.processToBytes(samples, len, decodedBuffer, decodedBuffer.length);
			        	
			        	if (decodedBytes <= 0) {
			        		// No raw read happens in this case, so the voice position stays in
			        		// step with the song that was actually produced.
			        		continue;
			        	}
			        	bufLength = decodedBytes / 2;
			        	buf = ByteShortConverter.bytesToShorts(decodedBuffer, 0, decodedBytes);
			        }
			        
			        // 单声道和双声道的数据长度不一样。
			        int mixLength = bufLength * 2;
			        if (AudioChannels.channelCount == 2) {
			        	mixLength = bufLength;
			        }

	        		// 从原始文件中读取数据，进行混音
	        		int rl = inn.read(voice, 0, mixLength);
	        		if (rl == -1) {
	        			// When the voice ends, the export ends even if the song goes on.
	        			break;
	        		}
	        		if (rl < mixLength) {
	        			// Zero-padding the short last read means the mixer always gets mixLength
	        			// bytes.
	        			fillBytes(voice, rl, mixLength, (byte)0);// 不足部分补零。
	        			rl = mixLength;
	        		}
	        		
		            // mixProcess writes the mix back into buf in place, which is why buf is what
		            // gets written.
		            if (mixer != null) {
		            	// 执行混音
		                mixer.mixProcess(1, this.voiceVolume, voice, 0, rl, AudioChannels.channelCount, 
		                		this.accompVolume, buf, 0, bufLength, 2);
		            }
		            
		            byte[] buff = ByteShortConverter.shortsToBytes(buf, 0, bufLength);
        			writeLength += buff.length;
                	// Same truncation as in the lead-in; the break still ends with result 0.
                	if (maxSize > 0 && writeLength > maxSize) {
                		int lt = Math.abs(buff.length - ((int)(writeLength - maxSize)));
                		lt = lt > buff.length ? buff.length : lt;
                		os.write(buff, 0, lt);
                		break; 	// 达到最大长度之后，退出。
                	}
                	else {
                		os.write(buff, 0, buff.length);
                	}
	                
	                // The total is (raw length + 2000) × 2.
	                notifyProgress(1, (int)writeLength, (int)minExportSize * 2);
	        	}
        	}

            result = 0;	// 表明混音解码过程成功。
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
            
            result = -91;
            if (!FileUtils.isExternalStorageMounted()) {
            	result = -95;
			} 
            else if (FileUtils.getExternalTotalSize() <= 1800L) {
            	result = -94;
			}
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
       	
        	result = -101;
        	if (!FileUtils.isExternalStorageMounted()) {
        		result = -95;
			}
        	else if (FileUtils.getExternalTotalSize() <= 1800L) {
        		result = -94;
			}
        } catch (IOException e) {
            e.printStackTrace();
            
            result = -102;
            if (!FileUtils.isExternalStorageMounted()) {
				result = -95;
			} 
            else if(FileUtils.getExternalAvailableSize() <= 1800L) {
				result = -94;
			}
        } finally  {
	        if (decoder != null) {
	        	decoder.release();
	        }
	        if (mixer != null) {
		        mixer.close();
	        }
	        if (resampler != null) {
	        	resampler.release();
	        }
	        if (os != null) {
	        	try {
	        		os.close();
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	}
	        }
	        if (inn != null) {
		        try {
					inn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
        }
        
		return result;
	}
	
	/**
	 * 渲染录制的人声
	 */
	private int mixRawToFile(String rawFile, String destFile)
	{
		int result = -1;
		
		// The minimum AudioTrack buffer for 44.1 kHz mono 16-bit, times four.
		int bufferSizeInBytes = AudioTrack.getMinBufferSize(44100, 
                                      AudioFormat.CHANNEL_OUT_MONO, 
                                      AudioFormat.ENCODING_PCM_16BIT) << 2;

		// 按双声道处理。
		AudioChannels.channelCount = 2;

		AudioPostprocessMixer mixer = null;
		FileInputStream inn = null;
		FileOutputStream os = null;
		
		try 
		{
			byte[] buff = new byte[bufferSizeInBytes];
			byte[] writeBuff = new byte[bufferSizeInBytes * 2];
			
			File f = new File(rawFile);
			long rawSize = f.length();
			
			inn = new FileInputStream(rawFile);
			os = new FileOutputStream(destFile);

	        // 语音混音
	        mixer = new AudioPostprocessMixer();
	        mixer.initialize(44100, AudioChannels.channelCount);
	        
	        int len = 0;
	        int writeLength = 0;
			
	        // 单声道和双声道的数据长度不一样。
	        int mixLen = 0;
	        
            // 从原始文件中读取数据，进行处理
			while ((len = inn.read(buff)) != -1) {
				mixLen = len;
				// Always true after the assignment above. For example, 1024 raw bytes become 2048
				// output bytes, which is why writeBuff is twice as large.
				if (AudioChannels.channelCount == 2) {
					mixLen = len * 2;
		        }
				
	            mixer.processBuffers(1, this.voiceVolume, buff, 0, len, writeBuff, 0, mixLen, AudioChannels.channelCount);

	            // 写数据时要注意，buffer中的有效数据的字节大小。
	        	os.write(writeBuff, 0, mixLen);
	        	
        		// Counts input bytes, so progress ends at rawSize.
        		writeLength += len;
        		notifyProgress(1, writeLength, (int)rawSize);
			}
			
			result = 0;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			
			result = -91;
			if (!FileUtils.isExternalStorageMounted()) {
				result = -95;
			}
			else if (FileUtils.getExternalAvailableSize() <= 1800L) {
				result = -94;
			}
		} catch (IOException e) {
			e.printStackTrace();

			result = -102;
			if (!FileUtils.isExternalStorageMounted()) {
				result = -95;
			}
			else if (FileUtils.getExternalAvailableSize() <= 1800L) {
				result = -94;
			}
		} finally {
	        if (mixer != null) {
		        mixer.close();
	        }
	        if (os != null) {
	        	try {
	        		os.close();
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	}
	        }
	        if (inn != null) {
		        try {
		        	inn.close();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
	        }
		}
        
		return result;
	}
	
	/**
	 * Encodes at 128 kbit/s, 44100 Hz, 16-bit, using the shared channel count, into m4aFile +
	 * ".temp", then converts that file into m4aFile. If conversion throws, the temp file is
	 * renamed to m4aFile instead. Read errors propagate as IOException.
	 */
	public void encodeToAac(String pcmFile, String m4aFile) throws IOException 
    {   
		String destFile = m4aFile + ".temp";
		
		File file = new File(destFile); 
		if (file != null)
			file.delete();
		
		NativeAACEncoder encoder = new NativeAACEncoder();
		encoder.init(128000, AudioChannels.channelCount, 44100, 16, destFile);
		byte[] audio_sample = new byte[4096];
		FileInputStream fis = new FileInputStream(pcmFile);

    	int r = 0;
    	int rt = 0;
    	
    	while((r = fis.read(audio_sample)) > 0) {
    		rt += r;
			// A partial last read is cut to exactly r bytes so stale bytes from an earlier read
			// are not encoded.
			encoder.encode(r < audio_sample.length ? Arrays.copyOf(audio_sample, r) : audio_sample);

    		// Total is the bytes read so far plus what the stream reports as still
    		// available.
    		notifyProgress(3, rt, rt + fis.available());
		}
    	fis.close();
        encoder.uninit(); 
        
        File m4a = new File(m4aFile);
        // Removes any earlier output before converting or renaming.
        m4a.delete();
        
        try {
        	AACToM4A converter = new AACToM4A();
        	converter.convert(destFile, m4aFile);
        } catch(Throwable e) {
        	e.printStackTrace();
        	file.renameTo(m4a);
        } finally {
        	// After a rename the temp file no longer exists, so this only deletes after a
        	// successful conversion.
        	if (file.exists()) {
        		file.delete();
        	}
        }
    }

	/**
	 * Returns 0 on success, -98 if the raw file is missing, or a code from the mix step or
	 * encoding. The ".mix" file is deleted only after encoding succeeds.
	 */
	public int exportMix(String aacFile, String rawFile, String m4aFile) {
	    int result = -95;

	    File f = new File(rawFile);
	    if (!f.exists()) {
	    	result = -98;
	    	return result;
	    }

		// For example, a 1,000,000-byte raw file gives 1,002,000, which is used only as a progress
		// total.
		long minLengthOfExport = 2000L + f.length();

		String destFile = m4aFile + ".mix";
		
		// A null or empty path selects voice-only processing.
		if(!TextUtils.isEmpty(aacFile)) {
			try {
				// 解码当前选中歌曲并拼接、混音。
	    		result = decodeAndMixToFile(aacFile, rawFile, destFile, minLengthOfExport);
	    		if (result != 0)
	    			return result;
			} catch (Exception e) {
				e.printStackTrace();
		    	
				result = -97;
				if (!FileUtils.isExternalStorageMounted()) {
					result = -95;
				} 
				else if (FileUtils.getExternalAvailableSize() <= 1800L) {
					result = -94;
				}
				return result;
			}
		} else {
			result = mixRawToFile(rawFile, destFile);
			if (result != 0) {
				return result;
			}
		}
    	
		try {
	    	// 转码到AAC	    	
	    	encodeToAac(destFile, m4aFile);
		} catch (Exception e) {
			if (!FileUtils.isExternalStorageMounted()) {
				return -95;
			} 
			if (FileUtils.getExternalAvailableSize() <= 1800L) {
				return -94;
			}
			return -93;
	    } catch (NoSuchMethodError e) {
	    	return -92;
	    } catch (OutOfMemoryError e) {
	    	if (!FileUtils.isExternalStorageMounted()) {
				return -95;
			} 
			if (FileUtils.getExternalTotalSize() <= 1800L) {
				return -94;
			}
			return -91;
	    }
		
		File mixFile = new File(destFile);
		mixFile.delete();
		
		notifyProgress(4, 1, 1);
		result = 0;

		return result;
	}

	public void setProgressListener(ProcessListener progressListener) {
		this.progressListener = progressListener;
	}
	
	/**
	 * Without a listener, progress is dropped.
	 */
	protected void notifyProgress(int type, int progress, int total) {
		if (this.progressListener != null) {
			this.progressListener.onProcess(type, progress, total);
		}
	}

	/**
	 * 设置人声音量
	 * @param level
	 */
	public void setVoiceVolume(float level) {
		this.voiceVolume = level;
	}
	
	/**
	 * 设置伴奏音量
	 * @param level
	 */
	public void setAccompVolume(float level) {
		this.accompVolume = level;
	}
	
	/**
	 * 将毫秒时长换算为16位PCM数据的字节数：ms * samplerate * channelNum / 500
	 */
	public static int msToBytes(int ms, int samplerate, int channelNum) {
		// 16-bit PCM bytes = ms/1000 × rate × channels × 2. Long arithmetic keeps the product from
		// overflowing. For example, 100 ms at 44100 Hz stereo gives 17640.
		return (int)((long)ms * samplerate * channelNum / 500); 
	}
	
	/**
	 * 转换为对数刻度
	 * @param delta
	 */
	public static float toLogGain(int delta) {
		// The two pieces meet at 50: 49 gives log10(9.82) ≈ 0.992 and 50 gives 1; 0 gives 0 and
		// 100 gives 2. Deltas of -6 or less yield NaN.
		if (delta < 50) {
			return (float)Math.log10(1 + 0.18 * delta);
		}
		else {
			return (float)Math.log10(1.8 * delta - 80);
		}
	}
	
	public static void fillBytes(byte[] bs, int start, int end, byte c) {
		// Fills the half-open range [start, end) and does nothing when start >= end.
		for (; start < end; start++) {
			bs[start] = c;
		}
	}
}
