// Stand-in for AndroidAudioConverter (cafe.adriel.androidaudioconverter, not served here): converts an
// audio file into a 16-bit PCM WAV beside it. MP3 is decoded with JLayer; a WAV is returned as it is.
// Like the library, conversion runs off the caller's thread and reports on the main thread.
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class AndroidAudioConverter {
    private File file;
    private AudioFormat format;
    private IConvertCallback callback;

    /** Conversion is available when the JLayer decoder can be loaded. */
    public static void load(Context context, ILoadCallback callback) {
        try {
            Class.forName("javazoom.jl.decoder.Decoder");
            callback.onSuccess();
        } catch (ClassNotFoundException e) {
            callback.onFailure(e);
        }
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File file) {
        this.file = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Any target but WAV fails here through onFailure, whereas the library converts to
                // its other formats, MP3 among them, with FFmpeg.
                if (format != AudioFormat.WAV) throw new UnsupportedOperationException("只支持转成 WAV: " + format);
                String name = file.getName();
                File out = file;
                // Any input whose name does not end in .wav is decoded as MP3 here, whereas the
                // library reads other input formats through FFmpeg.
                if (!name.toLowerCase().endsWith(".wav")) {
                    int dot = name.lastIndexOf('.');
                    out = new File(file.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".wav");
                    decodeMp3(file, out);
                }
                File converted = out;
                main.post(() -> callback.onSuccess(converted));
            } catch (Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        }).start();
    }

    /** MP3 -> 44-byte RIFF header + little-endian 16-bit samples at the decoder's rate and channels. */
    private static void decodeMp3(File in, File out) throws Exception {
        Bitstream bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(in)));
        Decoder decoder = new Decoder();
        int rate = 0, channels = 0;
        long dataLen = 0;
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            os.write(new byte[44]);
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                rate = samples.getSampleFrequency();
                channels = samples.getChannelCount();
                ByteBuffer bytes = ByteBuffer.allocate(samples.getBufferLength() * 2).order(ByteOrder.LITTLE_ENDIAN);
                bytes.asShortBuffer().put(samples.getBuffer(), 0, samples.getBufferLength());
                os.write(bytes.array());
                dataLen += bytes.capacity();
                bitstream.closeFrame();
            }
        } finally {
            bitstream.close();
        }
        if (channels == 0) {
            out.delete();
            throw new IOException("没有可解码的 MP3 帧: " + in);
        }
        try (RandomAccessFile raf = new RandomAccessFile(out, "rw")) {
            raf.write(wavHeader(dataLen, rate, channels));
        }
    }

    private static byte[] wavHeader(long dataLen, int rate, int channels) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + dataLen)).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt((int) dataLen);
        return b.array();
    }
}
