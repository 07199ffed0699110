package cn.dradaria.neopush.protocol;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Output stream into a ByteBuffer that a client message is encoded into: clear, write the frame,
 * flip, then drain getBuffer(). The buffer grows up to the given maximum; a frame that would need
 * more is refused.
 */
public class ByteBufferOutputStream extends OutputStream {

    private final int mMaxSize;
    private ByteBuffer mBuffer;

    public ByteBufferOutputStream(int initialSize, int maxSize) {
        mBuffer = ByteBuffer.allocate(initialSize);
        mMaxSize = maxSize;
    }

    public ByteBuffer getBuffer() {
        return mBuffer;
    }

    public void clear() {
        mBuffer.clear();
    }

    public void flip() {
        mBuffer.flip();
    }

    /**
     * Writes the low 8 bits of b, as one byte.
     */
    @Override
    public void write(int b) {
        ensureRoom(1);
        mBuffer.put((byte) b);
    }

    @Override
    public void write(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        ensureRoom(length);
        mBuffer.put(bytes, offset, length);
    }

    /**
     * Writes the 8 bytes of value, most significant first.
     */
    public void write(long value) {
        ensureRoom(8);
        mBuffer.putLong(value);
    }

    private void ensureRoom(int count) {
        if (mBuffer.remaining() >= count) {
            return;
        }
        int needed = mBuffer.position() + count;
        if (needed > mMaxSize) {
            throw new NeoPushException("message exceeds " + mMaxSize + " bytes");
        }
        ByteBuffer bigger = ByteBuffer.allocate(Math.min(Math.max(needed, mBuffer.capacity() * 2), mMaxSize));
        mBuffer.flip();
        bigger.put(mBuffer);
        mBuffer = bigger;
    }
}
