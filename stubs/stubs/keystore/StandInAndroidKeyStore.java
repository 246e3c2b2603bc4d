// Stands in for the device's Android Keystore (the "AndroidKeyStore" security provider), which the
// Robolectric runtime doesn't have: its AES KeyGenerator makes a plain AES key for the alias of the
// KeyGenParameterSpec and keeps it in memory, and its KeyStore hands the kept keys out by alias.
// The keys are used by the JDK's own ciphers. The start example installs it with install()
// (StartExample.prepareDevice).
package stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class StandInAndroidKeyStore extends Provider {
    private static final String NAME = "AndroidKeyStore";
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    private StandInAndroidKeyStore() {
        super(NAME, "1.0", "Stand-in for the Android Keystore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Puts this provider in the place of any earlier one, with no keys. */
    public static void install() {
        Security.removeProvider(NAME);
        // Keys live only in memory, so install and each new process start with none, unlike the
        // real Android Keystore, which keeps its keys across restarts.
        KEYS.clear();
        Security.addProvider(new StandInAndroidKeyStore());
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private final SecureRandom random = new SecureRandom();
        private String alias;
        private int bits = 256;

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getKeySize() > 0) {
                bits = spec.getKeySize();
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            bits = keysize;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[bits / 8];
            random.nextBytes(bytes);
            // Here getEncoded() gives the key bytes, whereas a key from the real Android Keystore
            // gives null.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            if (alias != null) {
                KEYS.put(alias, key);
            }
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Gives the time of the call, not the key's creation time as the real Android Keystore
            // does.
            return KEYS.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Only keys made here are kept");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("No certificates are kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Does nothing here, whereas the real Android Keystore throws
         * UnsupportedOperationException when asked to store itself to a stream.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
