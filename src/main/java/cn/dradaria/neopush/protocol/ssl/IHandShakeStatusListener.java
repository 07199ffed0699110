package cn.dradaria.neopush.protocol.ssl;

import javax.net.ssl.SSLEngineResult;

/**
 * Told each handshake status that SSLHandler reaches; NOT_HANDSHAKING means the session is ready.
 */
public interface IHandShakeStatusListener {

    void onHandShakeStatus(SSLEngineResult.HandshakeStatus status);
}
