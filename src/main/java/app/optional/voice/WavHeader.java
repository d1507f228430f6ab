/*
 * Holds the fields of a 44-byte canonical WAV header and writes them in order, with ints and
 * shorts little-endian and the four-letter ids as one byte per char. Callers fill in the numbers;
 * nothing here derives one field from another.
 */
package app.optional.voice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WavHeader {

    public final char[] RIFF_ID = {'R', 'I', 'F', 'F'};  // RIFF / WAV标准标识符
    /**
     * RIFF expects the byte count after this field, which is 36 plus dataLength for this 44-byte
     * header.
     */
    public int fileLength;                                // 文件总长度
    public char[] WAVE_ID = {'W', 'A', 'V', 'E'};         // WAV标准标识符
    public char[] FMT_ID = {'f', 'm', 't', ' '};          // 格式块标识
    public int fmtChunkSize;                              // 格式块长度
    public short audioFormat;                             // 格式类别（1=不压缩/PCM脉冲编码调制）
    public short numChannels;                             // 声道数目（1=单声道/MONO，2=双声道/STEREO）
    public int sampleRate;                                // 采样率(每秒样本数), 表示每个通道的播放速度
    /**
     * For PCM this equals sampleRate * blockAlign: 16000 Hz with 2 channels of 16 bits gives
     * 64000.
     */
    public int byteRate;                                  // 波形声音中的数据传输速率,其值为:通道数*每秒数据位数*每样本的数据位数/8
    public short blockAlign;                              // 数据块对齐(DATA数据块长度)（每个采样需要的字节数 = 通道数 * 每次采样得到的样本位数 / 8）
    public short bitsPerSample;                           // WAVE文件的采样大小
    public char[] DATA_ID = {'d', 'a', 't', 'a'};         // 数据标识符
    public int dataLength;                                // 采样数据总数,即数据总大小-44

    /**
     * Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after the
     * finally.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeChars(out, RIFF_ID);
            writeInt(out, fileLength);
            writeChars(out, WAVE_ID);
            writeChars(out, FMT_ID);
            writeInt(out, fmtChunkSize);
            writeShort(out, audioFormat);
            writeShort(out, numChannels);
            writeInt(out, sampleRate);
            writeInt(out, byteRate);
            writeShort(out, blockAlign);
            writeShort(out, bitsPerSample);
            writeChars(out, DATA_ID);
            writeInt(out, dataLength);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(out);
        }

        return out.toByteArray();
    }

    /**
     * Low byte first: 0x0102 is written as 02 01.
     */
    private void writeShort(ByteArrayOutputStream out, int val) throws IOException {
        byte[] b = new byte[2];
        b[1] = (byte) ((val << 16) >> 24);
        b[0] = (byte) ((val << 24) >> 24);
        out.write(b);
    }

    /**
     * Lowest byte first: 16000 (0x3E80) is written as 80 3E 00 00.
     */
    private void writeInt(ByteArrayOutputStream out, int val) throws IOException {
        byte[] b = new byte[4];
        b[3] = (byte) (val >> 24);
        b[2] = (byte) ((val << 8) >> 24);
        b[1] = (byte) ((val << 16) >> 24);
        b[0] = (byte) ((val << 24) >> 24);
        out.write(b);
    }

    /**
     * Only each char's low byte is written, so the ids must be ASCII.
     */
    private void writeChars(ByteArrayOutputStream out, char[] ids) {
        for (int i = 0; i < ids.length; i++) {
            out.write(ids[i]);
        }
    }
}
