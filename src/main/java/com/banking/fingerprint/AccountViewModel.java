package com.banking.fingerprint;

/**
 * One fingerprint result: the Base64 cipher text and IV of an enrolment, the decrypted text of a
 * verification, or the message and code of an error, with its result type.
 */
public final class AccountViewModel {
    public String cipherText;
    public String plainText;
    public String iv;
    public FingerprintResultType resultType;
    public String message;
    public int code;

    public AccountViewModel(String cipherText, String plainText, String iv,
                            FingerprintResultType resultType, String message, int code) {
        this.cipherText = cipherText;
        this.plainText = plainText;
        this.iv = iv;
        this.resultType = resultType;
        this.message = message;
        this.code = code;
    }
}
