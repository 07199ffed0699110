/*
 * Turns one received frame into a typed server message. The type read from the first header byte
 * picks the class; its constructor copies the frame, and its parser then reads the body. A type
 * with no class here still yields a message that carries only the header, so callers always get an
 * object and can branch on getMessageType.
 */
package cn.dradaria.neopush.protocol.model;

import cn.dradaria.neopush.protocol.model.message.ActiveAck;
import cn.dradaria.neopush.protocol.model.message.ConnectAck;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.neopush.protocol.model.message.SettingMsg;
import cn.dradaria.neopush.protocol.model.message.SubScribeMsg;

import java.nio.ByteBuffer;

/**
 * Turns one received frame into its parsed message, chosen by the type in header byte 0.
 */
public class MessageFactory {

    /**
     * Never null: PINGRESP and types without a parser come back as a message that only carries
     * its header.
     */
    public static ServerMessage getServerMessage(ByteBuffer frame) {
        ServerMessage message;
        // The type is the top six bits of byte 0. The & 0xFF stops a negative byte from
        // sign-extending before the shift: 0xC4 gives 196 >> 2 = 49, where the raw byte would give
        // -15.
        switch ((frame.get(0) & 0xFF) >> 2) {
            case MessageHeader.CONNACK:
                message = new ConnectAck(frame);
                break;
            case MessageHeader.SETDEVICEACK:
                message = new SettingMsg.SetDeviceAck(frame);
                break;
            case MessageHeader.PUBLISH:
                message = new PublishMsg.Publish(frame);
                break;
            case MessageHeader.PUBREL:
                message = new PublishMsg.PubRel(frame);
                break;
            case MessageHeader.GETSUBACK:
                message = new SubScribeMsg.GetSubAck(frame);
                break;
            case MessageHeader.SUBACK:
                message = new SubScribeMsg.SubAck(frame);
                break;
            case MessageHeader.UNSUBACK:
                message = new SubScribeMsg.UnSubAck(frame);
                break;
            case MessageHeader.SETALIASACK:
                message = new SettingMsg.SetAliasAck(frame);
                break;
            case MessageHeader.REGACK:
                message = new RegisterMsg.RegAck(frame);
                break;
            case MessageHeader.UNREGACK:
                message = new RegisterMsg.UnRegAck(frame);
                break;
            case MessageHeader.ACTIVEACK:
                message = new ActiveAck(frame);
                break;
            // An unknown type is not dropped: it is passed on with its copied frame and header, so
            // callers can still read its type and length.
            default:
                message = new HeaderOnly(frame);
                break;
        }
        // Parsing runs only after the constructor has copied the frame, so the parser reads the
        // copy, and every returned message already has its body fields set.
        message.parser();
        return message;
    }

    /**
     * Keeps the copied frame and header; its parser reads nothing.
     */
    private static class HeaderOnly extends ServerMessage {

        HeaderOnly(ByteBuffer frame) {
            super(frame);
        }

        @Override
        public void parser() {
        }
    }
}
