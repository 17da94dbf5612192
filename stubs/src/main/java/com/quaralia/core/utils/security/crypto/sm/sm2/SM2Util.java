package com.quaralia.core.utils.security.crypto.sm.sm2;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.utils.config.ConfigUtil;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

/**
 * Stand-in for the framework's SM2 cipher (Bouncy Castle's SM2 engine, C1C3C2 order, hex text).
 * The key pair comes from the settings sm2.publickey / sm2.privatekey (hex) if set, else from the
 * frame config rows SM2PublicKey / SM2PrivateKey, which the first use generates and stores, so
 * values encrypted before a restart can still be read.
 */
public class SM2Util
{
    static final ECDomainParameters DOMAIN;

    private static volatile String[] keys;

    static {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        DOMAIN = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
    }

    /** The key pair as hex: public key (04|x|y), private key. */
    static String[] keyPair() {
        if (keys == null) {
            synchronized (SM2Util.class) {
                if (keys == null) {
                    keys = loadKeys();
                }
            }
        }
        return keys;
    }

    private static String[] loadKeys() {
        String pub = ConfigUtil.getConfigValue("sm2.publickey");
        String pri = ConfigUtil.getConfigValue("sm2.privatekey");
        if (pub != null && pri != null) {
            return new String[] {pub, pri};
        }
        CommonDao dao = CommonDao.getInstance();
        String sql = "select configvalue from frame_config where configname = ?";
        if (dao.queryString(sql, "SM2PublicKey") == null) {
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            String newPub = Hex.toHexString(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false));
            String newPri = ((ECPrivateKeyParameters) pair.getPrivate()).getD().toString(16);
            String insert = "insert ignore into frame_config (configguid, configname, configvalue, description) values (?, ?, ?, ?)";
            dao.execute(insert, UUID.randomUUID().toString(), "SM2PrivateKey", newPri, "SM2 private key (hex)");
            dao.execute(insert, UUID.randomUUID().toString(), "SM2PublicKey", newPub, "SM2 public key (hex)");
        }
        return new String[] {dao.queryString(sql, "SM2PublicKey"), dao.queryString(sql, "SM2PrivateKey")};
    }

    /** Encrypts the text of a value with the public key; answers hex (04|C1|C3|C2). */
    public String encrypt(Object value) {
        byte[] data = String.valueOf(value).getBytes(StandardCharsets.UTF_8);
        ECPublicKeyParameters pub = new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(Hex.decode(keyPair()[0])), DOMAIN);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(pub, new SecureRandom()));
        try {
            return Hex.toHexString(engine.processBlock(data, 0, data.length));
        }
        catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts hex ciphertext made with the public key; fails on anything else but blank. */
    public String decrypt(String cipherHex) {
        return cipherHex == null || cipherHex.isEmpty() ? cipherHex : decrypt(cipherHex, keyPair()[1]);
    }

    static String decrypt(String cipherHex, String privateHex) {
        byte[] data = Hex.decode(cipherHex);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(privateHex, 16), DOMAIN));
        try {
            return new String(engine.processBlock(data, 0, data.length), StandardCharsets.UTF_8);
        }
        catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("not SM2 ciphertext of this key", e);
        }
    }
}
