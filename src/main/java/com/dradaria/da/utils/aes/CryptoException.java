/*
 * Unchecked exception for encryption and decryption failures; its four constructors pass an
 * optional message and cause to RuntimeException, so callers need not declare it.
 */
package com.dradaria.da.utils.aes;

/**
 * @Description:  加解密异常
 */
public class CryptoException extends RuntimeException {
    private static final long serialVersionUID = -5356341184035030569L;

    public CryptoException() {
        super();
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
