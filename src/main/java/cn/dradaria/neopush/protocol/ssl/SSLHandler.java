/*
 * Runs TLS over a SocketChannel by moving bytes between the channel and an SSLEngine: it performs
 * the handshake, decrypts incoming records into a caller's buffer and encrypts outgoing data.
 * Build.VERSION.SDK_INT picks one of two paths. At KITKAT and below it uses doHandshake(channel,
 * engine), read and write, which keep netRecvBuffer in fill mode. Newer platforms use
 * doHandshake(boolean), readAndUnwarp and wrapAndWrite, which keep netRecvBuffer in read mode. The
 * buffers and handShakeDone are shared by both paths, and most methods synchronize on the
 * instance. The constructor starts the handshake, and doRead and doWrite each run doHandshake,
 * which loops until the engine reports FINISHED or NOT_HANDSHAKING.
 */
package cn.dradaria.neopush.protocol.ssl;

import android.os.Build;

import cn.dradaria.neopush.commons.NeoLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;

public class SSLHandler {
    /**
     * Encrypts and decrypts for this connection; doHandshake(boolean), readAndUnwarp,
     * wrapAndWrite, doRead, doWrite and stop all use this instance rather than a parameter.
     */
    private SSLEngine sslEngine;
    /**
     * Ciphertext from wrap waiting to be written; it starts at the session's packet buffer size,
     * and the KITKAT path may replace it with a larger buffer.
     */
    private ByteBuffer netSendBuffer = null;
    /**
     * Ciphertext read from the channel waiting to be unwrapped; bytes of a record that is only
     * partly received stay here between calls.
     */
    private ByteBuffer netRecvBuffer = null;
    /**
     * Staging copy of the caller's plaintext in write(); its capacity is the application buffer
     * size, so a larger plain makes put throw BufferOverflowException.
     */
    private ByteBuffer myAppBuffer = null;
    private SocketChannel channel;
    private IHandShakeStatusListener statusListener;
    /**
     * Cleared when a handshake starts and set when its loop ends; readAndUnwarp checks it so that
     * an empty read after the handshake returns 0.
     */
    private boolean handShakeDone = false; // 握手完成了没

    /**
     * Buffers are sized from the engine's session, and beginHandshake moves the engine into a
     * handshake state without sending anything; the first doHandshake call then performs the
     * exchange over the channel.
     */
    public SSLHandler(SSLEngine sslEngine,SocketChannel channel, IHandShakeStatusListener statusListener) throws SSLException {
        this.sslEngine = sslEngine;
        this.channel = channel;
        this.statusListener = statusListener;
        this.netSendBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());
        this.netRecvBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());
        // readAndUnwarp keeps netRecvBuffer in read mode; it starts empty.
        this.netRecvBuffer.flip();
        this.myAppBuffer = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
        this.sslEngine.beginHandshake();
    }

    /**
     * Writes what wrap put in netSendBuffer and returns the byte count, or a negative channel
     * result. compact leaves the buffer in fill mode with any unsent bytes at the front, ready for
     * the next wrap.
     */
    private synchronized int flush() throws IOException {
        netSendBuffer.flip();
        int bytes_sent = 0;
        while (netSendBuffer.hasRemaining()) {
            int num = channel.write(netSendBuffer);
            if (num < 0) {
                bytes_sent = num;
                break;
            }
            bytes_sent += num;
        }
        netSendBuffer.compact();
        return bytes_sent;
    }

    /**
     * Decrypts one TLS record into plain without clearing it, so the return value counts any bytes
     * plain already held. netRecvBuffer stays in read mode between calls: what a read brought
     * beyond the record unwrapped, or the start of a record still arriving, waits there.
     */
    private synchronized int readAndUnwarp(ByteBuffer plain) throws IOException {
        SSLEngineResult.Status engine_status = SSLEngineResult.Status.OK;
        if (!channel.isOpen()) {
            NeoLog.e("jdoe", "channel is not open ");
            return -1;
        }

        // Leftover ciphertext is unwrapped before the channel is read again.
        boolean needRead = !netRecvBuffer.hasRemaining();
        int nBytes = 0;
        do {
            if (needRead) {
                // compact keeps the bytes not unwrapped yet in front of the ones read now.
                netRecvBuffer.compact();
                nBytes = (channel.read(netRecvBuffer));
                if (nBytes == -1) {
                    NeoLog.e("jdoe", "readAndUnwarp read netRecvBuffer -1 " + channel.isConnected());
                    return nBytes;
                }
                netRecvBuffer.flip();
            }
            SSLEngineResult result = sslEngine.unwrap(netRecvBuffer, plain);
            engine_status = result.getStatus();
            // After the handshake, a read that brings nothing returns 0 after one unwrap.
            if (needRead && nBytes == 0 && handShakeDone) {
                return 0;
            }
            // Example: if netRecvBuffer holds 20 bytes of a 300-byte record, unwrap underflows,
            // needRead is set, and the next pass compacts those 20 bytes to the front, appends the
            // new read and flips before unwrapping again.
            if (engine_status == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                needRead = true;
            } else if (engine_status == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                // plain is full; the caller gets what was decoded, and the rest stays buffered.
                break;
            } else if (engine_status == SSLEngineResult.Status.CLOSED) {
                // After the flip, plain is in read mode over whatever was decoded before the
                // close.
                plain.flip();
                NeoLog.e("jdoe", "status close ");
                return -1;
            } else if (engine_status == SSLEngineResult.Status.OK) {
                break;
            }
        } while (true);
        return plain.position();
    }

    /**
     * Encrypts from plain's position, flushing whenever netSendBuffer fills up. The return value
     * counts only the bytes written by the final flush, not those flushed inside the overflow
     * loop. During the handshake plain is empty, so wrap produces only handshake messages.
     */
    private synchronized int wrapAndWrite(ByteBuffer plain) throws IOException {
        netSendBuffer.clear();
        // 实际上是加密动作
        SSLEngineResult.Status status;
        do {
            SSLEngineResult result = sslEngine.wrap(plain, netSendBuffer);
            status = result.getStatus();
            if (status == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                flush();
            }
        } while (status == SSLEngineResult.Status.BUFFER_OVERFLOW);

        // A CLOSED status throws before the final flush, so ciphertext produced by that wrap is
        // not written here.
        if (status == SSLEngineResult.Status.CLOSED) {
            throw new IOException("SSLEngine Closed");
        }
        return flush();
    }

    /**
     * closeOutbound makes the engine ask to wrap a close message; the channel-based handshake loop
     * then writes it before the socket is closed.
     */
    protected void closeConnection(final SocketChannel socketChannel, final SSLEngine engine) throws IOException {
        engine.closeOutbound();
        doHandshake(socketChannel, engine);
        socketChannel.close();
    }

    /**
     * API 19 and below use the channel-based handshake, newer platforms the buffered one.
     */
    protected synchronized void doHandshake() throws IOException {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            doHandshake(this.channel, this.sslEngine);
        } else {
            doHandshake(true);
        }
    }

    /**
     * plain is allocated only when a handshake is under way, because the loop body runs only then.
     * Each step re-reads the status from the engine and reports it to the listener.
     * SSLEngine.getHandshakeStatus reports NOT_HANDSHAKING rather than FINISHED once done, so that
     * is the status that ends the loop.
     */
    protected synchronized void doHandshake(boolean needRead) throws IOException {
        handShakeDone = false;
        HandshakeStatus initialHSStatus = sslEngine.getHandshakeStatus();
        ByteBuffer plain = null;
        if (initialHSStatus != HandshakeStatus.FINISHED
                && initialHSStatus != HandshakeStatus.NOT_HANDSHAKING) {
            plain = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
        }
        HandshakeStatus handshakeStatus = initialHSStatus;
        while (handshakeStatus != HandshakeStatus.FINISHED
                && handshakeStatus != HandshakeStatus.NOT_HANDSHAKING) {
            if (handshakeStatus == HandshakeStatus.NEED_TASK) {
                NeoLog.i("asmith", "NEED_TASK");
                // Tasks go to a new single-thread executor and the loop does not wait for them;
                // the status read at the end of the pass decides whether another pass is needed.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Runnable task;
                while ((task = sslEngine.getDelegatedTask()) != null) {
                    executor.execute(task);
                }
                executor.shutdown();
            } else if (handshakeStatus == HandshakeStatus.NEED_WRAP) {
                NeoLog.i("asmith", "NEED_WRAP");
                // clear followed by flip leaves position and limit at 0, so wrap reads no
                // application data.
                plain.clear();
                plain.flip();
                if (wrapAndWrite(plain) < 0) {
                    throw new IOException("SSLHandshake failed when need wrap");
                }
            } else if (handshakeStatus == HandshakeStatus.NEED_UNWRAP) {
                NeoLog.i("asmith", "NEED_UNWRAP");
                // Any application data unwrapped during the handshake lands in this local buffer
                // and is dropped when the method returns.
                plain.clear();
                if (readAndUnwarp(plain) < 0) {
                    throw new IOException("SSLHandshake failed when need unwrap");
                }
            }
            handshakeStatus = sslEngine.getHandshakeStatus();
            this.statusListener.onHandShakeStatus(handshakeStatus);
        }
        handShakeDone = true;
    }

    /**
     * Channel-based handshake used at KITKAT and below and by closeConnection. It returns false
     * when the engine is closed in both directions at end of stream, or when a CLOSED unwrap finds
     * outbound already done; otherwise it returns true after the loop. packetBufferSize actually
     * holds the application buffer size here.
     */
    protected synchronized boolean doHandshake(SocketChannel socketChannel, SSLEngine engine) throws IOException {
        handShakeDone = false;

        // -------------init-----------------------
        SSLEngineResult result;
        HandshakeStatus initialHSStatus = engine.getHandshakeStatus();

        int packetBufferSize = engine.getSession().getApplicationBufferSize();
        ByteBuffer plain = null;
        ByteBuffer peerNetData = null;
        if (initialHSStatus != HandshakeStatus.FINISHED
                && initialHSStatus != HandshakeStatus.NOT_HANDSHAKING) {
            plain = ByteBuffer.allocate(packetBufferSize);
            peerNetData = ByteBuffer.allocate(packetBufferSize);

            // Both buffers are switched to fill mode, which this path expects; the newer path had
            // left netRecvBuffer in read mode.
            netSendBuffer.clear();
            netRecvBuffer.clear();
        }
        // ---------------------finish init-----------

        // Process handshaking message
        HandshakeStatus handshakeStatus = initialHSStatus;
        while ((handshakeStatus != HandshakeStatus.FINISHED
                && handshakeStatus != HandshakeStatus.NOT_HANDSHAKING)) {
            switch (handshakeStatus) {
                case NEED_UNWRAP:
                    // At end of stream, an engine still open is closed in both directions, so the
                    // next pass sees NEED_WRAP and tries to send a close message.
                    if (socketChannel.read(netRecvBuffer) < 0) {
                        if (engine.isInboundDone() && engine.isOutboundDone()) {
                            return false;
                        }

                        try {
                            engine.closeInbound();
                        } catch (SSLException e) {
                            NeoLog.e(
                                    "This engine was forced to close inbound, without having received the proper SSL/TLS close notification message from the peer, due to end of stream.");
                        }
                        engine.closeOutbound();
                        // After closeOutbound the engine will be set to
                        // WRAP state,
                        // in order to try to send a close message to the
                        // peer.
                    } else {
                        netRecvBuffer.flip();
                        try {
                            result = engine.unwrap(netRecvBuffer, peerNetData);
                            // compact returns netRecvBuffer to fill mode and keeps any unconsumed
                            // partial record for the next read.
                            netRecvBuffer.compact();
                            handshakeStatus = result.getHandshakeStatus();
                        } catch (SSLException sslException) {
                            NeoLog.e(
                                    "A problem was encountered while processing the data that caused the SSLEngine to abort. Will try to properly close connection...");
                            engine.closeOutbound();
                            handshakeStatus = engine.getHandshakeStatus();
                            // This break leaves only the outer switch; the status set above is
                            // replaced by the engine's status read after the switch.
                            break;
                        }
                        switch (result.getStatus()) {
                            case OK:
                                break;
                            case BUFFER_OVERFLOW:
                                // Will occur when peerNetData's buffer is
                                // not large enough to hold the unwrapped data.
                                peerNetData = enlargeApplicationBuffer(engine, peerNetData);
                                break;
                            case BUFFER_UNDERFLOW:
                                // Will occur either when no data was sent,
                                // or when only part of a TLS messge was sent
                                // (likely because the socket channel is
                                // configured to be non blocking and only part
                                // of the bytes sent made it here).
                                // netRecvBuffer is enlarged if it is too small.
                                netRecvBuffer = handleBufferUnderflow(engine, netRecvBuffer);
                                break;
                            case CLOSED:
                                if (engine.isOutboundDone()) {
                                    return false;
                                } else {
                                    engine.closeOutbound();
                                    handshakeStatus = engine.getHandshakeStatus();
                                    break;
                                }
                            default:
                                throw new IllegalStateException(
                                        "Invalid SSL status: " + result.getStatus());
                        }
                    }
                    break;
                case NEED_WRAP:
                    // Empty the local network packet buffer.
                    netSendBuffer.clear();

                    try {
                        // plain has position 0 and limit equal to its capacity, since it is never
                        // flipped in this method.
                        result = engine.wrap(plain, netSendBuffer);
                        handshakeStatus = result.getHandshakeStatus();
                    } catch (SSLException e) {
                        NeoLog.e(
                                "A problem was encountered while processing the data that caused the SSLEngine to abort. Will try to properly close connection...");
                        engine.closeOutbound();
                        handshakeStatus = engine.getHandshakeStatus();
                        break;
                    }
                    switch (result.getStatus()) {
                        case OK:
                            netSendBuffer.flip();
                            // Send the handshaking data to peer
                            while (netSendBuffer.hasRemaining()) {
                                // Loops until every handshake byte has gone to the channel, so on
                                // a non-blocking channel this repeats while write returns 0.
                                socketChannel.write(netSendBuffer);
                            }
                            break;
                        case BUFFER_OVERFLOW:
                            // Will occur if there is not enough space in
                            // netSendBuffer to write all the data
                            // that would be generated by the method wrap.
                            netSendBuffer = enlargePacketBuffer(engine, netSendBuffer);
                            break;
                        case BUFFER_UNDERFLOW:
                            throw new SSLException(
                                    "Buffer underflow occured after a wrap. I don't think we should ever get here.");
                        case CLOSED:
                            try {
                                netSendBuffer.flip();
                                while (netSendBuffer.hasRemaining()) {
                                    socketChannel.write(netSendBuffer);
                                }
                                // At this point the handshake status will
                                // probably be NEED_UNWRAP so we make sure that
                                // netRecvBuffer is clear to read.
                                netRecvBuffer.clear();
                            } catch (Exception e) {
                                NeoLog.e(
                                        "Failed to send server's CLOSE message due to socket channel's failure.");
                                handshakeStatus = engine.getHandshakeStatus();
                            }
                            break;
                        default:
                            throw new IllegalStateException(
                                    "Invalid SSL status: " + result.getStatus());
                    }
                    break;
                case NEED_TASK:
                    Runnable task;
                    // Tasks run on the calling thread, so their results are visible to the status
                    // read after the switch.
                    while ((task = engine.getDelegatedTask()) != null) {
                        task.run();
                    }
                    handshakeStatus = engine.getHandshakeStatus();
                    break;
                case FINISHED:
                    break;
                case NOT_HANDSHAKING:
                    break;
                default:
                    throw new IllegalStateException("Invalid SSL status: " + handshakeStatus);
            }
            // Every case falls through to this re-read, so the status reported and tested is
            // always the engine's own, not the one from the last result.
            handshakeStatus = engine.getHandshakeStatus();
            statusListener.onHandShakeStatus(handshakeStatus);
        }
        handShakeDone = true;
        return true;
    }

    /**
     * Sleeps 100 ms before taking the lock. An interrupt is printed, and the thread's
     * interrupt flag is set again. Any negative result is reported as -1. The handshake call
     * afterwards lets the engine continue a handshake started by the peer.
     */
    public int doRead(ByteBuffer plain) throws IOException {
        try {
            Thread.currentThread().sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if(read(this.channel, this.sslEngine, plain)<0){
                    return -1;
                }
            } else{
                if( readAndUnwarp(plain) < 0){
                    return -1;
                }
            }
            // Lets the engine finish any handshake the peer started during the read before the
            // caller goes on.
            doHandshake();
        }
        // On the KITKAT path read clears plain first, so this is the bytes from this call; on the
        // newer path it also counts bytes plain already held.
        return plain.position();
    }

    /**
     * The handshake runs first so application data is never wrapped before it ends. The return is
     * plain.remaining() taken before encrypting: for 5000 bytes the newer path loops until plain
     * is drained and returns 5000, or -1 if a wrapAndWrite call writes nothing or fails.
     */
    public synchronized int doWrite(ByteBuffer plain) throws IOException {
        doHandshake();
        int bytes_sent;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            bytes_sent = plain.remaining();

            while (plain.remaining() > 0) {
                int remain = wrapAndWrite(plain);
                if (remain <= 0) {
                    bytes_sent = -1;
                    break;
                }
            }
        } else {
            bytes_sent = plain.remaining();
            // Encrypt and send message
            this.write(this.channel, this.sslEngine, plain);
        }
        return bytes_sent;
    }

    protected ByteBuffer enlargeApplicationBuffer(final SSLEngine engine, final ByteBuffer buffer) {
        return enlargeBuffer(buffer, engine.getSession().getApplicationBufferSize());
    }

    /**
     * Returns a new, empty buffer, and the caller must copy any content it needs. Example: with
     * capacity 16709 and a proposed size of 16709 the proposal is not larger, so the result has
     * capacity 33418.
     */
    protected ByteBuffer enlargeBuffer(final ByteBuffer buffer, final int sessionProposedCapacity) {
        if (sessionProposedCapacity > buffer.capacity()) {
            return ByteBuffer.allocate(sessionProposedCapacity);
        } else {
            return ByteBuffer.allocate(buffer.capacity() * 2);
        }
    }

    protected ByteBuffer enlargePacketBuffer(final SSLEngine engine, final ByteBuffer buffer) {
        return enlargeBuffer(buffer, engine.getSession().getPacketBufferSize());
    }

    /**
     * Keeps the buffer when the session's packet size is below its limit. Otherwise it enlarges it
     * and copies it: the buffer is in fill mode after the compact at the call site, so flip
     * exposes the bytes read so far for put.
     */
    protected ByteBuffer handleBufferUnderflow(final SSLEngine engine,
                                               final ByteBuffer buffer) {
        if (engine.getSession().getPacketBufferSize() < buffer.limit()) {
            return buffer;
        } else {
            final ByteBuffer replaceBuffer = enlargePacketBuffer(engine, buffer);
            buffer.flip();
            replaceBuffer.put(buffer);
            return replaceBuffer;
        }
    }

    /**
     * closeInbound throws when the peer ended the stream without a close message; that is logged,
     * and closeConnection still sends this side's close message and closes the channel.
     */
    protected void handleEndOfStream(final SocketChannel socketChannel, final SSLEngine engine)
            throws IOException {
        try {
            engine.closeInbound();
        } catch (final Exception e) {
            NeoLog.e(
                    "This engine was forced to close inbound, without having received the proper SSL/TLS close notification message from the peer, due to end of stream.");
        }
        closeConnection(socketChannel, engine);

    }

    /**
     * KITKAT-path read that clears plain, then unwraps every complete record in netRecvBuffer. It
     * returns the decoded byte count, 0 when the channel gave nothing, -1 at end of stream or on
     * CLOSED, and -2 when plain cannot hold a record. Leftover ciphertext is unwrapped only after
     * a read returns at least one byte.
     */
    protected synchronized int read(final SocketChannel socketChannel, final SSLEngine engine,
                                    final ByteBuffer plain) throws IOException {

        // netRecvBuffer stays in fill mode between calls, so bytes not yet unwrapped are kept.
        int bytesRead = socketChannel.read(netRecvBuffer);
        if (bytesRead > 0) {
            netRecvBuffer.flip();
            plain.clear();
            while (netRecvBuffer.hasRemaining()) {
                final SSLEngineResult unwrap = engine.unwrap(netRecvBuffer, plain);
                SSLEngineResult.Status status = unwrap.getStatus();
                switch (status) {
                    case OK:
                        NeoLog.i("asmith", "OK");
                        break;
                    case BUFFER_OVERFLOW:
                        // Could attempt to drain the peerAppData buffer
                        // and retry the operation.
                        netRecvBuffer.compact();
                        return -2;
                    case BUFFER_UNDERFLOW:
                        // Underflow means the rest of the record has not arrived; compact keeps
                        // its start and the bytes decoded so far are returned.
                        netRecvBuffer.compact();
                        return plain.position();
                    case CLOSED:
                        closeConnection(socketChannel, engine);
                        return -1;
                    default:
                        throw new IllegalStateException(
                                "Invalid SSL status: " + unwrap.getStatus());
                }
            }
            // Every byte was consumed, so compact only resets netRecvBuffer to an empty fill-mode
            // buffer.
            netRecvBuffer.compact();
        } else if (bytesRead < 0) {
            handleEndOfStream(socketChannel, engine);
            return -1;
        } else if (bytesRead == 0) {
            return 0;
        }
        NeoLog.i("asmith", "peerAppData position " + plain.position());
        return plain.position();
    }

    /**
     * Only marks the outbound side closed, and nothing is written here; the close message comes
     * out of a later wrap, for example in the next doHandshake.
     */
    public void stop() {
        sslEngine.closeOutbound();
    }

    /**
     * put drains the caller's plain into myAppBuffer, so plain has nothing remaining afterwards.
     * Each pass wraps part of myAppBuffer into a cleared netSendBuffer and writes all of it before
     * the next pass.
     */
    protected synchronized void write(final SocketChannel socketChannel, final SSLEngine engine,
                                      final ByteBuffer plain) throws IOException {
        myAppBuffer.clear();
        myAppBuffer.put(plain);
        myAppBuffer.flip();
        while (myAppBuffer.hasRemaining()) {
            // A single wrap call may not consume all of the message,
            // so larger messages take several passes.
            netSendBuffer.clear();
            final SSLEngineResult result = engine.wrap(myAppBuffer, netSendBuffer);
            switch (result.getStatus()) {
                case OK:
                    netSendBuffer.flip();
                    // Send the encrypted data to the peer
                    while (netSendBuffer.hasRemaining()) {
                        socketChannel.write(netSendBuffer);
                    }
                    NeoLog.d("Message sent to the server: ");
                    break;
                case BUFFER_OVERFLOW:
                    // Will occur when netSendBuffer is not large enough to hold all the data.
                    netSendBuffer = enlargePacketBuffer(engine, netSendBuffer);
                    break;
                case BUFFER_UNDERFLOW:
                    throw new SSLException(
                            "Buffer underflow occured after a wrap. I don't think we should ever get here.");
                case CLOSED:
                    // Any part of the message not yet wrapped is abandoned when the connection is
                    // closed.
                    closeConnection(socketChannel, engine);
                    return;
                default:
                    throw new IllegalStateException("Invalid SSL status: " + result.getStatus());
            }
        }
    }

}
