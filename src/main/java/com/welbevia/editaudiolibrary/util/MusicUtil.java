/*
 * Converts audio files between formats with stream and random-access file I/O. It can strip ID3v2
 * and ID3v1 tags from an MP3, swap 16-bit PCM from little-endian to big-endian, wrap raw PCM in a
 * 44-byte WAV header, and read a WAV back into the bytes after its header. getWaveHeader builds
 * the header that convertPcm2Wav writes. InputStreamToByte calls readWaveHeader first so that the
 * stream is already past the header, and both header paths use little-endian fields. Every method
 * is static and no state is shared between calls.
 */
package com.welbevia.editaudiolibrary.util;

import android.util.Log;

import com.welbevia.utillibrary.AppLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * <p>描述：工具类</p>
 */
public class MusicUtil {
    public MusicUtil() {
    }

    /**
     * 去掉mp3文件的ID3v2头和ID3v1尾(TAG)，写到新文件
     */
    public static String fenLiData(String oldPartName, String newPartName) throws IOException {
        // The intermediate file sits next to the source with "01" appended to its name; it holds
        // the audio with the ID3v2 header removed and is deleted once the final file is written.
        File oldfile = new File(oldPartName);
        File newFileName2 = new File(oldPartName + "01");
        File newFileName3 = new File(newPartName);
        RandomAccessFile accessFile = new RandomAccessFile(oldfile, "rw");
        FileOutputStream fos = new FileOutputStream(newFileName2);
        byte[] c3 = new byte[3];
        accessFile.read(c3);
        String fsc3 = new String(c3);
        int size;
        byte[] bufer;
        // An ID3v2 tag starts with the three ASCII bytes "ID3" and a 10-byte header whose bytes 6
        // to 9 hold the tag body size.
        if (fsc3.equals("ID3")) {
            accessFile.seek(6L);
            bufer = new byte[4];
            accessFile.read(bufer);

            // ID3v2 标签长度为 synchsafe 整数，每字节只用低7位
            int cl1 = (bufer[0] & 127) << 21;
            int cl2 = (bufer[1] & 127) << 14;
            size = (bufer[2] & 127) << 7;
            int cl4 = bufer[3] & 127;
            int audiosize = cl1 + cl2 + size + cl4;
            // The 10-byte header is not counted in the size, so copying resumes after it; for size
            // bytes 00 00 02 01 the size is 2<<7 + 1 = 257 and the audio starts at offset 267.
            accessFile.seek(audiosize + 10);
            byte[] flush = new byte[4096];

            int len;
            while ((len = accessFile.read(flush)) != -1) {
                fos.write(flush, 0, len);
            }

            fos.close();
            accessFile.close();
        } else {
            // Without an ID3v2 header the whole file is copied unchanged into the intermediate
            // file.
            accessFile.seek(0L);
            byte[] flush = new byte[4096];

            int len;
            while ((len = accessFile.read(flush)) != -1) {
                fos.write(flush, 0, len);
            }

            fos.close();
            accessFile.close();
        }

        RandomAccessFile accessFile2 = new RandomAccessFile(newFileName2, "rw");
        byte[] c31 = new byte[3];
        // An ID3v1 tag takes exactly the last 128 bytes of the file and starts with "TAG".
        accessFile2.seek(accessFile2.length() - 128L);
        accessFile2.read(c31);
        fsc3 = new String(c31);
        if (!fsc3.equals("TAG")) {
            FileOutputStream fos1 = new FileOutputStream(newFileName3);
            accessFile2.seek(0L);
            byte[] flush = new byte[4096];

            int len;
            while ((len = accessFile2.read(flush)) != -1) {
                fos1.write(flush, 0, len);
            }

            accessFile2.close();
            fos1.close();
        } else {
            FileOutputStream fos2 = new FileOutputStream(newFileName3);
            accessFile2.seek(0L);
            // The whole body before the 128-byte trailer is read into one array and written in a
            // single call.
            size = (int) (accessFile2.length() - 128L);
            bufer = new byte[size];
            accessFile2.read(bufer);
            fos2.write(bufer);
            accessFile2.close();
            fos2.close();
        }

        if (newFileName2.exists()) {
            newFileName2.delete();
        }

        // The path returned is the cleaned file at newPartName.
        return newFileName3.getAbsolutePath();
    }

    /**
     * 将小端pcm数据转成大端写入临时文件
     */
    public static String bigtolittle(String patname) throws IOException {
        InputStream in = new FileInputStream(patname);
        // available() is used as the total byte count of the file.
        byte[] rawdata = new byte[in.available()];

        int count;
        for (int c = rawdata.length; c > 0; c -= count) {
            count = in.read(rawdata, 0, rawdata.length);
            if (count == -1) {
                break;
            }
        }
        in.close();

        int l = rawdata.length;

        ByteBuffer bb = ByteBuffer.wrap(rawdata, 0, l);
        // Each pair of input bytes is read as one little-endian 16-bit sample; with l / 2 samples,
        // an odd last byte is dropped.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer sb = bb.asShortBuffer();
        short[] rdata = new short[l / 2];
        sb.get(rdata, 0, rdata.length);
        // With a null suffix, createTempFile names the file "pcm…tmp" in the default temporary
        // directory.
        File file = File.createTempFile("pcm", null);
        String path = file.getPath();
        FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bfos = new BufferedOutputStream(fos);
        DataOutputStream dos = new DataOutputStream(bfos);

        for (int i = 0; i < rdata.length; ++i) {
            // DataOutputStream writes shorts high byte first, so each sample's two bytes are
            // swapped: input 34 12 becomes sample 0x1234 and is written as 12 34.
            dos.writeShort(rdata[i]);
        }

        dos.close();
        Log.d("gg", "bigtolittle: =" + rdata.length);
        return path;
    }

    /**
     * 将pcm转成wav文件
     *
     * @param rate        采样率 hz
     * @param channel     声道
     * @param EncodeBit   编码位数
     */
    public static void convertPcm2Wav(String inFilename, String outFilename, int rate, int channel, int EncodeBit) {

        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen = 0;
        byte[] data = new byte[1024];
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            // The data size must be known before any audio is copied because it goes into the
            // header that precedes the audio.
            totalAudioLen = in.getChannel().size();

            writeWaveFileHeader(out, totalAudioLen, rate, channel, EncodeBit);
            int len;
            while ((len = in.read(data)) > 0) {
                out.write(data, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 写入wav头信息
     *
     * @param totalAudioLen pcm文件的大小
     * @param rate          采样率hz
     * @param channel       声道
     * @param EncodeBit     编码位数
     */
    private static void writeWaveFileHeader(FileOutputStream out, long totalAudioLen, int rate, int channel, int EncodeBit) throws IOException {
        byte[] header = getWaveHeader(totalAudioLen, rate, channel, EncodeBit);
        // The header is always exactly 44 bytes.
        out.write(header, 0, 44);
    }

    /**
     * Builds a canonical 44-byte PCM WAV header in little-endian order. For 44100 Hz, 2 channels
     * and 16 bits, the byte rate is 44100*16*2/8 = 176400 and the block align is 2*16/8 = 4.
     */
    public static byte[] getWaveHeader(long totalAudioLen, int rate,
                                       int channel, int EncodeBit)
            throws IOException {

        // The RIFF size counts every byte after the first 8, which is the audio plus the other 36
        // header bytes.
        long totalDataLen = totalAudioLen + 44 - 8;
        long longSampleRate = rate;
        //声道数
        int channels = channel;
        //每秒的字节数
        long byteRate = rate * EncodeBit * channel / 8;

        //wav头固定44字节
        byte[] header = new byte[44];


        //RIFF
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';

        //文件尺寸
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);

        //WAVE
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        //fmt chunk
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';

        // 16 is the length of the fmt chunk body for plain PCM.
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        //WAV类别值(pcm为1)
        header[20] = 1;
        header[21] = 0;
        //声道
        header[22] = (byte) channels;
        // Only one byte is used for the channel count; the high byte is always zero, so channel
        // must be under 256.
        header[23] = 0;
        //采样频率
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        //字节率
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        //块对齐 采样一次占几个字节
        header[32] = (byte) (channels * EncodeBit / 8);
        // Block align is stored in one byte with the high byte zero.
        header[33] = 0;
        //一个取样的数据位数
        header[34] = (byte) EncodeBit;
        header[35] = 0;
        //数据标记符
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';

        //整个数据的大小
        header[40] = (byte) (totalAudioLen & 0xff);
        // Only the low 32 bits of the PCM length are stored, matching the 4-byte data-size field.
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        return header;
    }

    /**
     * 将 byte[]保存到文件.
     */
    public static void writeBytesToFile(byte[] audioBytes, String filePath) {
        // An existing file at filePath is overwritten, and the stream is closed by
        // try-with-resources even when write fails.
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            fos.write(audioBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将wav转成pcm
     */
    public static byte[] convertAudioFiles(String filename) {
        // If any step fails, this empty array is returned.
        byte pcmbyte[] = new byte[]{};
        try {
            FileInputStream fis = new FileInputStream(filename);
            byte[] sWavbyte = InputStreamToByte(fis);
            // The log line holds the entire byte array, one entry per byte.
            AppLog.i("sWavbyte==" + Arrays.toString(sWavbyte));

            // The result is a copy of the whole array returned by InputStreamToByte, which already
            // excludes the header.
            pcmbyte = Arrays.copyOfRange(sWavbyte, 0, sWavbyte.length);
            AppLog.i("pcmbyte==" + Arrays.toString(pcmbyte));

            IOUtils.closeQuietly(fis);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return pcmbyte ;
    }

    /**
     * 将输入流转换成byte[]（先读过wav头）
     */
    private static byte[] InputStreamToByte(FileInputStream is) throws IOException {

        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        // The size is the whole file including its header, so the read buffer is larger than the
        // data that remains.
        long size = is.getChannel().size();
        // Reading the header first leaves the stream at the first byte of sample data; its return
        // value is not kept.
        readWaveHeader(is);
        AppLog.d("long size===" + size);

        byte[] bufferin = null;//文件内容的byte[]
        if (size <= Integer.MAX_VALUE) {
            bufferin = new byte[(int) size];
        } else {
            bufferin = new byte[8];
            for (int i = 0; i < 8; i++) {
                bufferin[i] = (byte) ((size >> (8 * (8 - (i + 1)))) & 0xFF);
            }
        }


        int count = 0;
        // Bytes are read until end of stream, so anything after the data chunk, such as extra
        // chunks, is included.
        while ((count = is.read(bufferin)) != -1) {
            bytestream.write(bufferin, 0, count);
        }

        byte[] bufferlast = bytestream.toByteArray();
        IOUtils.closeQuietly(bytestream);

        return bufferlast;
    }

    /**
     * Reads the header field by field, assuming the canonical layout: RIFF, WAVE, a 16-byte fmt
     * body, then the data chunk directly after it, 44 bytes in all. It returns the size from the
     * data chunk header.
     */
    private static int readWaveHeader(FileInputStream fin) throws IOException {
        byte[] buffer = new byte[4];
        byte[] buffer2 = new byte[2];
        String chunkID = "";
        int chunkSize = 0;
        String format = "";
        String subChunkID = "";
        int subChunkSize = 0;
        short audioFormat = 0;
        short numChannels = 0;
        int sampleRate = 0;
        int byteRate = 0;
        short blockAlign = 0;
        short bitsPerSample = 0;
        String dataChunkID = "";
        int dataChunkSize = 0;

        // Each byte is cast to char, so a stream that ends early adds the character for -1
        // (0xFFFF) rather than failing.
        chunkID = chunkID + (char) fin.read();
        chunkID = chunkID + (char) fin.read();
        chunkID = chunkID + (char) fin.read();
        chunkID = chunkID + (char) fin.read();
        AppLog.i("Read file chunkID:" + chunkID);

        // Numeric fields are read into shared 4- and 2-byte buffers and decoded as little-endian.
        fin.read(buffer);
        chunkSize = byteArrayToInt(buffer);
        AppLog.i("Read file chunkSize:" + chunkSize);

        format = format + (char) fin.read();
        format = format + (char) fin.read();
        format = format + (char) fin.read();
        format = format + (char) fin.read();
        AppLog.i("Read file format:" + format);

        // fmt chunk
        subChunkID = subChunkID + (char) fin.read();
        subChunkID = subChunkID + (char) fin.read();
        subChunkID = subChunkID + (char) fin.read();
        subChunkID = subChunkID + (char) fin.read();
        AppLog.i("Read fmt chunkID:" + subChunkID);

        fin.read(buffer);
        subChunkSize = byteArrayToInt(buffer);
        AppLog.i("Read fmt chunkSize:" + subChunkSize);

        fin.read(buffer2);
        audioFormat = byteArrayToShort(buffer2);
        AppLog.i("Read audioFormat:" + audioFormat);

        fin.read(buffer2);
        numChannels = byteArrayToShort(buffer2);
        AppLog.i("Read channel number:" + numChannels);

        fin.read(buffer);
        sampleRate = byteArrayToInt(buffer);
        AppLog.i("Read samplerate:" + sampleRate);

        fin.read(buffer);
        byteRate = byteArrayToInt(buffer);
        AppLog.i("Read byterate:" + byteRate);

        fin.read(buffer2);
        blockAlign = byteArrayToShort(buffer2);
        AppLog.i("Read blockalign:" + blockAlign);

        fin.read(buffer2);
        bitsPerSample = byteArrayToShort(buffer2);
        AppLog.i("Read bitspersample:" + bitsPerSample);

        // data chunk
        dataChunkID = dataChunkID + (char) fin.read();
        dataChunkID = dataChunkID + (char) fin.read();
        dataChunkID = dataChunkID + (char) fin.read();
        dataChunkID = dataChunkID + (char) fin.read();
        AppLog.i("Read data chunkID:" + dataChunkID);

        fin.read(buffer);
        dataChunkSize = byteArrayToInt(buffer);
        AppLog.i("Read data chunkSize:" + dataChunkSize);
        AppLog.i("Read wav file success !");
        return dataChunkSize;
    }

    private static short byteArrayToShort(byte[] b) {
        // The two bytes are decoded low byte first, so 01 00 gives 1.
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    private static int byteArrayToInt(byte[] b) {
        // The four bytes are decoded low byte first, so 44 AC 00 00 gives 0xAC44 = 44100.
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
