package host.shadows;

import net.sourceforge.jaad.SampleBuffer;
import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.adts.ADTSDemultiplexer;
import net.sourceforge.jaad.mp4.MP4Container;
import net.sourceforge.jaad.mp4.MP4InputStream;
import net.sourceforge.jaad.mp4.api.AudioTrack;
import net.sourceforge.jaad.mp4.api.Movie;
import net.sourceforge.jaad.mp4.api.Track;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

import cn.zenrevik.base.codec.NativeAACDecoder;

/**
 * Stand-in for the native library kwsingaac behind NativeAACDecoder: decodes an AAC file (ADTS, or
 * the AAC track of an MP4/M4A) to interleaved 16-bit PCM with JAAD (javasound-aac). Positions are
 * in ms, the duration in whole seconds.
 */
@Implements(NativeAACDecoder.class)
public class ShadowNativeAACDecoder {
    /** getStatus after a file that can't be opened or isn't AAC. */
    static final int STATUS_OPEN_FAILED = -1;

    private int status;
    private String path;
    private InputStream adtsInput;
    private ADTSDemultiplexer adts;
    private RandomAccessFile mp4Input;
    private Track mp4Track;
    private Decoder decoder;
    private final SampleBuffer sampleBuffer = new SampleBuffer();
    private int sampleRate;
    private int channels;
    private int durationSeconds;
    private long framesRead;
    private short[] pending = new short[0];
    private int pendingPos;
    private boolean endOfStream;

    @Implementation
    protected int getStatus() {
        return status;
    }

    @Implementation
    protected long openFile(String file) {
        path = file;
        try {
            if (!openAt(0)) {
                closeStreams();
                status = STATUS_OPEN_FAILED;
                return 0;
            }
            if (mp4Track == null) {
                durationSeconds = (int) (countAdtsFrames() * 1024L / sampleRate);
            }
            status = 0;
            return 1;
        } catch (Exception e) {
            closeStreams();
            status = STATUS_OPEN_FAILED;
            return 0;
        }
    }

    /**
     * Opens the file and skips to the given frame (a frame being one sample per channel).
     */
    private boolean openAt(long frame) throws IOException {
        closeStreams();
        sampleBuffer.setBigEndian(false);
        pending = new short[0];
        pendingPos = 0;
        endOfStream = false;
        if (isMp4()) {
            mp4Input = new RandomAccessFile(path, "r");
            Movie movie = new MP4Container(MP4InputStream.open(mp4Input)).getMovie();
            List<Track> tracks = movie.getTracks(AudioTrack.AudioCodec.AAC);
            if (tracks.isEmpty()) {
                return false;
            }
            mp4Track = tracks.get(0);
            decoder = Decoder.create(mp4Track.getDecoderSpecificInfo().getData());
            sampleRate = ((AudioTrack) mp4Track).getSampleRate();
            channels = ((AudioTrack) mp4Track).getChannelCount();
            durationSeconds = (int) movie.getDuration();
            if (frame > 0) {
                mp4Track.seek((double) frame / sampleRate);
            }
        } else {
            adtsInput = new BufferedInputStream(new FileInputStream(path));
            adts = new ADTSDemultiplexer(adtsInput);
            decoder = Decoder.create(adts.getDecoderInfo());
            sampleRate = adts.getSampleFrequency();
            channels = adts.getChannelCount();
            for (long skipped = 0; skipped + 1024 <= frame; skipped += 1024) {
                adts.readNextFrame();
            }
        }
        framesRead = frame / 1024 * 1024;
        return true;
    }

    private boolean isMp4() throws IOException {
        byte[] head = new byte[8];
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            file.readFully(head);
        } finally {
            file.close();
        }
        return head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p';
    }

    private long countAdtsFrames() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        long count = 0;
        try {
            ADTSDemultiplexer counter = new ADTSDemultiplexer(in);
            while (true) {
                counter.readNextFrame();
                count++;
            }
        } catch (IOException end) {
            return count;
        } finally {
            in.close();
        }
    }

    /**
     * Decodes the next AAC frame into pending; false at the end of the stream.
     */
    private boolean decodeNext() {
        try {
            byte[] frame;
            if (mp4Track != null) {
                if (!mp4Track.hasMoreFrames()) {
                    return false;
                }
                frame = mp4Track.readNextFrame().getData();
            } else {
                frame = adts.readNextFrame();
            }
            decoder.decodeFrame(frame, sampleBuffer);
        } catch (IOException end) {
            return false;
        }
        byte[] data = sampleBuffer.getData();
        pending = new short[data.length / 2];
        for (int i = 0; i < pending.length; i++) {
            pending[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        pendingPos = 0;
        return true;
    }

    @Implementation
    protected int readSamples(long obj, short[] buf, int len) {
        int filled = 0;
        while (filled < len && !endOfStream) {
            if (pendingPos == pending.length && !decodeNext()) {
                endOfStream = true;
                break;
            }
            int n = Math.min(len - filled, pending.length - pendingPos);
            System.arraycopy(pending, pendingPos, buf, filled, n);
            pendingPos += n;
            filled += n;
        }
        framesRead += filled / channels;
        return filled;
    }

    @Implementation
    protected int getChannelNum(long obj) {
        return channels;
    }

    @Implementation
    protected int getSamplerate(long obj) {
        return sampleRate;
    }

    @Implementation
    protected int getDuration(long obj) {
        return durationSeconds;
    }

    @Implementation
    protected int getCurrentPosition(long obj) {
        return (int) (framesRead * 1000 / sampleRate);
    }

    @Implementation
    protected int seekTo(long obj, int pos) {
        try {
            openAt((long) pos * sampleRate / 1000);
            return 0;
        } catch (IOException e) {
            endOfStream = true;
            return -1;
        }
    }

    @Implementation
    protected int isReadFinished(long obj) {
        return endOfStream ? 1 : 0;
    }

    @Implementation
    protected void closeFile(long obj) {
        closeStreams();
    }

    private void closeStreams() {
        try {
            if (adtsInput != null) {
                adtsInput.close();
            }
            if (mp4Input != null) {
                mp4Input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        adtsInput = null;
        adts = null;
        mp4Input = null;
        mp4Track = null;
    }
}
