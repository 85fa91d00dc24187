/*
 * Plays a raw 16-bit PCM track through a stereo 44.1 kHz AudioTrack, reading it in step with a
 * decoder of a second file and handing both buffers to an AudioPostprocessMixer before each write.
 * prepare builds the track and the duration, and play starts the track and a worker thread running
 * decodeLoop. pause and stop end that thread by clearing playThread and changing state, which the
 * loop checks on each pass. seekTo and play leave requests in pendingSeekMs and flushNeeded, and
 * the loop applies them under the object lock.
 */
package cn.zenrevik.sing.service.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import cn.zenrevik.base.codec.Decoder;
import cn.zenrevik.base.codec.NativeAACDecoder;
import cn.zenrevik.sing.base.utils.FileUtils;
import cn.zenrevik.sing.logic.AudioPostprocessMixer;
import cn.zenrevik.sing.logic.LibSamplerateNative;
import cn.zenrevik.sing.service.media.OnStateChangedListener.PlaybackState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DecodeRawPlayer
  extends Player
{
  private final String logTag = "DecodeRawPlayer";
  public AudioTrack audioTrack;
  /**
   * Set on the first prepare to four times the AudioTrack minimum; decodeLoop uses a quarter of it
   * as its chunk size in samples.
   */
  protected int bufferSize = 0;
  protected int bytePosition = 0;
  /**
   * Millisecond shift between the two files, applied on each seek: a negative value moves the raw
   * read later and a positive one moves it earlier.
   */
  protected int seekOffset = 0;
  protected int outChannels = 2;
  private volatile Thread playThread;
  private String decodePath;
  protected AudioPostprocessMixer postprocessMixer;
  protected boolean flushNeeded = false;
  protected volatile float volume = 1.0F;
  protected volatile float gain = 1.0F;
  
  /**
   * -1 means no seek is pending; any other value is a target in ms that the loop has not yet
   * applied.
   */
  protected volatile int pendingSeekMs = -1;
  protected long currentPositionMs = 0L;
  
  private int seekBytes = 0;
  
  protected long limitMs;
  private int startOffset = 0;
  private int totalDuration;
  private String rawPath;
  
  public DecodeRawPlayer(long timeLimitMs, int reserved, int start)
  {
    startOffset = start;
    postprocessMixer = new AudioPostprocessMixer();
    postprocessMixer.initialize(44100, outChannels);
    limitMs = timeLimitMs;
  }
  
  public void setDecodePath(String path)
  {
    decodePath = path;
  }
  
  /**
   * Returns 0 without touching anything when paused or complete, so a resume keeps the track and
   * position; a caught exception also yields 0.
   */
  public int prepare(String path)
  {
    if ((state == PlaybackState.Pause) || (state == PlaybackState.Complete)) {
      return 0;
    }
    try
    {
      rawPath = path;
      if (bufferSize <= 0) {
        // An error code from getMinBufferSize stays negative after the shift and is returned by
        // the check below.
        bufferSize = (AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) << 2);
      }
      if (bufferSize < 0) {
        return bufferSize;
      }
      audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
      bytePosition = 0;
      // The raw file is taken as mono, so 88200 bytes give 500 * 88200 / 44100 = 1000 ms.
      totalDuration = bytesToMs((int)FileUtils.getFileLength(path), 1);
      if ((limitMs > 0L) && (totalDuration > limitMs)) {
        totalDuration = ((int)limitMs);
      }
      return 0;
    }
    catch (Exception e) {}
    return 0;
  }
  
  public synchronized int play()
  {
    if (state == PlaybackState.Active) {
      return -1;
    }
    try
    {
      if (audioTrack == null) {
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
      }
      if (audioTrack == null) {
        return -1;
      }
      audioTrack.play();
      // Makes the loop re-seek both files to currentPositionMs and flush the track before its
      // first read, so a resume continues where the decoder stopped.
      flushNeeded = true;
      if (state == PlaybackState.Stop) {
        // stop closed the mixer
        postprocessMixer.initialize(44100, outChannels);
      }
      dispatchState(PlaybackState.Active);
      if (playThread == null)
      {
        playThread = new Thread(new Runnable()
        {
          public void run()
          {
            decodeLoop(rawPath, decodePath);
          }
        });
        playThread.setName("ThreadAudioTrack");
      }
      playThread.start();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return -1;
    }
    return 0;
  }
  
  public int pause()
  {
    if ((audioTrack != null) && (state == PlaybackState.Active))
    {
      audioTrack.pause();
      // Only drops the reference; the running thread exits once it sees the Pause state or
      // another thread in its place.
      clearThread();
      dispatchState(PlaybackState.Pause);
      return 0;
    }
    return -1;
  }
  
  public void stop()
  {
    // Does nothing without a track, before any state is set, or when already stopped. The loop may
    // still be mid-chunk, and it tests for a null track before each write.
    if ((audioTrack != null) && (state != null) && (state != PlaybackState.Stop))
    {
      clearThread();
      audioTrack.flush();
      audioTrack.stop();
      audioTrack.release();
      audioTrack = null;
      if (postprocessMixer != null) {
        postprocessMixer.close();
      }
      dispatchState(PlaybackState.Stop);
    }
  }
  
  public void release()
  {
    if (audioTrack != null)
    {
      audioTrack.release();
      audioTrack = null;
    }
  }
  
  public int getDuration()
  {
    return totalDuration;
  }
  
  /**
   * Rounds down to a whole 100 ms, so 1299 becomes 1200, and is ignored without a track; the loop
   * applies it on its next pass.
   */
  public void seekTo(int seekToMs)
  {
    if (audioTrack != null) {
      synchronized (this)
      {
        pendingSeekMs = seekToMs / 100 * 100;
      }
    }
  }
  
  @Override
  protected void dispatchPosition(final long newPosition)
  {
    currentPositionMs = newPosition;
    if (positionListener != null) {
      handler.post(new Runnable()
      {
        public void run()
        {
          positionListener.onPositionChanged(newPosition);
        }
      });
    }
  }
  
  protected void clearThread()
  {
    playThread = null;
  }
  
  protected void decodeLoop(String playTrackPath, String decodePath)
  {
    RandomAccessFile accessfile = null;
    int inputBufferSize = bufferSize / 4;
    Decoder decoder = null;
    LibSamplerateNative resampler = null;
    
    long totalFileLength = 0L;
    try
    {
      int rawChannels = 1;
      int targetMs = 0;
      
      int writeBufferSize = inputBufferSize * 2;
      short[] decodedData = new short[inputBufferSize];
      decoder = new NativeAACDecoder();
      
      if (decoder == null) {
        return;
      }
      // A load failure returns here, but the finally block still releases the decoder and, if
      // still Active, reports Pause.
      if (decoder.load(decodePath) != 0) {
        return;
      }
      int limitBytes = msToBytes(totalDuration, rawChannels);
      
      accessfile = new RandomAccessFile(new File(playTrackPath), "r");
      
      totalFileLength = accessfile.length();
      
      AudioChannels.channelCount = decoder.getChannelNum();
      
      short[] resampledDataBuffer = null;
      // Resampling is set up only for rates other than 44.1 kHz. With 1024-sample chunks at 22050
      // Hz the ratio is 2.0, so the output needs 2 * 1024 + 100 = 2148 samples and the raw buffer
      // grows to 4296 bytes; downsampling keeps the input size.
      if (decoder.getSamplerate() != 44100)
      {
        double ratio = 44100.0D / decoder.getSamplerate();
        int outputSamples = (ratio > 1.0D) ? (int)(ratio * inputBufferSize + 100.0D) : inputBufferSize;
        if (outputSamples > inputBufferSize) {
          writeBufferSize = outputSamples * 2;
        }
        resampledDataBuffer = new short[outputSamples];
        
        resampler = new LibSamplerateNative();
        resampler.init(AudioChannels.channelCount, 2, decoder.getSamplerate(), 44100);
      }
      byte[] inBuffer = new byte[writeBufferSize];
      int readEnd = 0;
      while ((state == PlaybackState.Active) && (playThread == Thread.currentThread()))
      {
        synchronized (this)
        {
          if ((flushNeeded) || (pendingSeekMs > -1))
          {
            targetMs = pendingSeekMs > -1 ? pendingSeekMs : (int)currentPositionMs;
            
            // Example: targetMs 1000 with seekOffset -200 gives 88200 + 17640 = 105840 bytes into
            // the raw file.
            int absSeekOffset = (seekOffset < 0 ? -seekOffset : seekOffset);
            
            int offsetBytes = msToBytes(absSeekOffset, rawChannels);
            int targetbytes = msToBytes(targetMs, rawChannels);
            if (seekOffset < 0) {
              targetbytes += offsetBytes;
            } else {
              targetbytes -= offsetBytes;
            }
            // Round up to a 4-byte boundary
            if (targetbytes % 4 != 0) {
              targetbytes = (targetbytes / 4 + 1) * 4;
            }
            bytePosition = targetbytes;
            
            seekBytes = msToBytes(targetMs, AudioChannels.channelCount);
            // A positive seekOffset larger than the target gives a negative position. The loop
            // then sleeps 50 ms while holding the lock and retries, and because the request stays
            // pending it repeats until a new seek or a state change.
            if (bytePosition < 0)
            {
              Thread.sleep(50L);
              continue;
            }
            else if (bytePosition >= totalFileLength)
            {
              bytePosition = 0;
              dispatchState(PlaybackState.Complete);
              break;
            }
            else
            {
              // The raw file moves to the shifted byte offset while the decoder gets the unshifted
              // time, so seekOffset sets the alignment between them; flushing drops audio queued
              // from the old position.
              accessfile.seek(bytePosition);
              if (!decoder.isFinished()) {
                decoder.seekTo(targetMs);
              }
              audioTrack.flush();
              flushNeeded = false;
              pendingSeekMs = -1;
            }
          }
        }
        // This path and the two completion paths below reset both positions, so the flush on the
        // next play seeks back to the start.
        if (decoder.isFinished())
        {
          bytePosition = 0;
          currentPositionMs = 0L;
          dispatchState(PlaybackState.Complete);
          break;
        }
        else
        {
          // readSamples fills decodedData and returns a count of 16-bit samples; the resampler's
          // return is taken as bytes and halved to samples.
          int numSamples = decoder.readSamples(decodedData);
          
          int readSizeInByte = numSamples * 2;
          
          short[] outData = null;
          if (decoder.getSamplerate() != 44100)
          {
            readSizeInByte = resampler.processToShorts(decodedData, numSamples, resampledDataBuffer, resampledDataBuffer.length);
            numSamples = readSizeInByte / 2;
            outData = resampledDataBuffer;
          }
          else
          {
            readSizeInByte = numSamples * 2;
            outData = decodedData;
          }
          // Stereo decodes consume half as many bytes of the raw track
          if (AudioChannels.channelCount == 2) {
            readSizeInByte /= 2;
          }
          
          readEnd = bytePosition + readSizeInByte;
          // Past the limit (counted in the raw file, so from any resume or seek) the last chunk is
          // trimmed to end exactly on it; an empty chunk ends playback.
          if ((limitMs > 0L) && (readEnd > limitBytes))
          {
            // Example: bytePosition 88000 and 1024 bytes against a limit of 88200 give readEnd
            // 89024, which is trimmed by 824 to 200.
            readSizeInByte -= readEnd - limitBytes;
            if (readSizeInByte <= 0)
            {
              bytePosition = 0;
              currentPositionMs = 0L;
              dispatchState(PlaybackState.Complete);
              break;
            }
          }
          int readBytes = accessfile.read(inBuffer, 0, readSizeInByte);
          if (readBytes == -1)
          {
            bytePosition = 0;
            currentPositionMs = 0L;
            dispatchState(PlaybackState.Complete);
            break;
          }
          if (audioTrack == null) {
            break;
          }
          // Volume and gain are read fresh for each chunk, so setVolume and setGain take effect on
          // the next one.
          postprocessMixer.mixProcess(1, volume, inBuffer, 0, readBytes, AudioChannels.channelCount, gain, outData, 0, numSamples, outChannels);
          
          audioTrack.write(outData, 0, readBytes);
          
          // Advances by the bytes actually read; position is derived from this raw offset as mono,
          // while currentPositionMs comes from the decoder.
          bytePosition += readBytes;
          
          position = bytesToMs(bytePosition, 1);
          
          currentPositionMs = decoder.getCurrentPosition();
          // Held back while a seek is pending, so listeners do not see the old position after
          // asking for a new one.
          if (pendingSeekMs == -1) {
            dispatchPosition(currentPositionMs);
          }
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Runs on every exit, including pause, stop and errors, so the native decoder, resampler and
      // file are always freed. A loop that ended on an error, still Active, reports Pause, so play
      // starts it again.
      if (decoder != null) {
        decoder.release();
      }
      if (resampler != null) {
        resampler.release();
      }
      if (accessfile != null) {
        try
        {
          accessfile.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      // Only the thread still named in playThread clears it, so a newer thread started by play is
      // left running.
      if (playThread == Thread.currentThread())
      {
        clearThread();
        if (state == PlaybackState.Active) {
          dispatchState(PlaybackState.Pause);
        }
      }
    }
  }
  
  // Byte count of 16-bit PCM at 44.1 kHz to milliseconds
  public int bytesToMs(int sizeInBytes, int channelCount)
  {
    // Long arithmetic avoids int overflow, and the result truncates: 176400 bytes at 2 channels
    // give 500 * 176400 / 88200 = 1000 ms.
    return (int)(500L * sizeInBytes / (44100 * channelCount));
  }
  
  // Milliseconds to byte count of 16-bit PCM at 44.1 kHz
  public int msToBytes(int timeMs, int channelCount)
  {
    return (int)(timeMs * 44100L * channelCount / 500L);
  }
  
  public void setVolume(float volume)
  {
    this.volume = volume;
  }
  
  public void setGain(float gain)
  {
    this.gain = gain;
  }
}
