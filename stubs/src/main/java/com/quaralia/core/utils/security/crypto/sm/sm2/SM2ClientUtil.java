package com.quaralia.core.utils.security.crypto.sm.sm2;

import com.quaralia.core.utils.string.StringUtil;

/**
 * Stand-in for the framework's transport SM2 helper: the page gets the public key and encrypts
 * form values with it (hex C1C3C2, with or without the leading 04); decrypt reverses that. Uses
 * the key pair of {@link SM2Util}. Values the page did not encrypt (blank, or not ciphertext of
 * this key, such as a kafka principal the page copies into the login user) pass through unchanged.
 */
public class SM2ClientUtil
{
    private static final SM2ClientUtil INSTANCE = new SM2ClientUtil();

    public static SM2ClientUtil getInstance() {
        return INSTANCE;
    }

    public String getSm2PubKey() {
        return SM2Util.keyPair()[0];
    }

    public String decrypt(String cipherHex) {
        if (StringUtil.isBlank(cipherHex)) {
            return cipherHex;
        }
        String priv = SM2Util.keyPair()[1];
        for (String candidate : new String[] {cipherHex, "04" + cipherHex}) {
            try {
                return SM2Util.decrypt(candidate, priv);
            }
            catch (RuntimeException e) {
                // not this form of the ciphertext
            }
        }
        return cipherHex;
    }
}
