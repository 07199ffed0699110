package com.jdpaysdk.author.a;

/**
 * Stand-in for a JD Pay SDK internal value (the SDK is not served by any registry): an error as a
 * code and a message, as its error mapper hands it to request listeners.
 */
public class a_2 {

    private final String code;
    private final String message;

    public a_2(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String a() {
        return message;
    }

    public String b() {
        return code;
    }
}
