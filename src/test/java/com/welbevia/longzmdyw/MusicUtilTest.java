/*
 * Checks MusicUtil's byte-level helpers on files built by hand in a temporary folder. Stripping
 * ID3 tags, swapping sample bytes, writing a WAV header and reading PCM back from a WAV are each
 * checked. file() writes the bytes to a fresh temporary file and returns its path. bytes() makes a
 * patterned buffer, so a shifted or truncated copy fails the comparison.
 */
package com.welbevia.longzmdyw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welbevia.editaudiolibrary.util.MusicUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MusicUtilTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String file(byte[] bytes) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        // Each value depends on its position. With seed 7, bytes 0, 1 and 2 are 1, 8 and 15, so an
        // output starting at the wrong offset differs.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * seed + 1);
        return b;
    }

    @Test
    public void fenLiDataStripsId3v2HeadAndId3v1Tail() throws Exception {
        byte[] audio = bytes(300, 7);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        mp3.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 2, 1}); // synchsafe size: 2 << 7 | 1 = 257
        // The 257-byte tag body follows the 10-byte header, so audio starts at byte 267.
        mp3.write(new byte[257]);
        mp3.write(audio);
        // An ID3v1 tail is 128 bytes at the very end, starting with "TAG".
        byte[] tag = new byte[128];
        tag[0] = 'T';
        tag[1] = 'A';
        tag[2] = 'G';
        mp3.write(tag);
        String out = new File(tmp.getRoot(), "out.mp3").getPath();
        MusicUtil.fenLiData(file(mp3.toByteArray()), out);
        assertArrayEquals(audio, Files.readAllBytes(Paths.get(out)));
        // A file with neither tag comes through unchanged.
        MusicUtil.fenLiData(file(audio), out);
        assertArrayEquals(audio, Files.readAllBytes(Paths.get(out)));
    }

    @Test
    public void bigtolittleSwapsEachSample() throws Exception {
        // The bytes within each pair are swapped and the odd fifth byte is dropped: {1,2,3,4,5}
        // gives {2,1,4,3}.
        String out = MusicUtil.bigtolittle(file(new byte[]{1, 2, 3, 4, 5}));
        assertArrayEquals(new byte[]{2, 1, 4, 3}, Files.readAllBytes(Paths.get(out)));
        new File(out).delete();
        // an empty recording gives an empty file (and returns)
        String empty = Executors.newSingleThreadExecutor().submit(() -> MusicUtil.bigtolittle(file(new byte[0])))
                .get(10, TimeUnit.SECONDS);
        assertEquals(0, new File(empty).length());
        new File(empty).delete();
    }

    @Test
    public void pcmToWavHeaderAndBackToPcm() throws Exception {
        byte[] pcm = bytes(1000, 13);
        String wav = new File(tmp.getRoot(), "a.wav").getPath();
        MusicUtil.convertPcm2Wav(file(pcm), wav, 44100, 2, 16);
        byte[] out = Files.readAllBytes(Paths.get(wav));
        ByteBuffer h = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(out, 0, 4));
        // RIFF size counts all bytes after its first 8: 36 more header bytes plus 1000 data bytes
        // gives 1036.
        assertEquals(1036, h.getInt(4));
        assertEquals("WAVEfmt ", new String(out, 8, 8));
        assertEquals(16, h.getInt(16));
        assertEquals(1, h.getShort(20));
        assertEquals(2, h.getShort(22));
        assertEquals(44100, h.getInt(24));
        // Byte rate is 44100 Hz × 2 channels × 16/8 bytes, which is 176400, and the block align is
        // 2 × 2, which is 4.
        assertEquals(176400, h.getInt(28));
        assertEquals(4, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(out, 36, 4));
        assertEquals(1000, h.getInt(40));
        assertArrayEquals(pcm, Arrays.copyOfRange(out, 44, out.length));
        // Reading the WAV back must give exactly the bytes after its 44-byte header.
        assertArrayEquals(pcm, MusicUtil.convertAudioFiles(wav));
        // 8-bit mono: one byte a sample
        ByteBuffer h8 = ByteBuffer.wrap(MusicUtil.getWaveHeader(100, 8000, 1, 8)).order(ByteOrder.LITTLE_ENDIAN);
        // 8000 Hz × 1 channel × 1 byte gives a byte rate of 8000 and a block align of 1.
        assertEquals(8000, h8.getInt(28));
        assertEquals(1, h8.getShort(32));
        assertEquals(8, h8.getShort(34));
    }
}
