package cn.dradaria.neopush.protocol.model;

/**
 * Flag byte of one published message; its low two bits are the QoS (0, 1 or 2).
 */
public class Flag {

    public int Qos;

    public Flag(byte flag) {
        Qos = flag & 0x03;
    }
}
