/*
 * Encrypts backup bytes with AES-256-GCM under a key derived from the password with
 * PBKDF2-HMAC-SHA256. The result is an envelope made of a plaintext header followed by ciphertext
 * and tag. The header is passed in as additional authenticated data, so changing any header byte
 * makes decryption fail. decrypt parses the header with readHeader, derives the key again from the
 * stored salt and iteration count, and decrypts the rest of the envelope. Derived key bytes are
 * zeroed after use.
 */
package com.brirelio.pro.collections.backup;

import com.brirelio.service.i18n.ServiceText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** Password based authenticated encryption for encrypted backups. */
public final class BackupCrypto {

    /**
     * readHeader rejects both newer and older versions, each with its own message.
     */
    public static final int FORMAT_VERSION = 1;
    /**
     * A suggested count for callers; encrypt accepts any value from 1 to MAX_ITERATIONS.
     */
    public static final int DEFAULT_ITERATIONS = 600_000;
    /**
     * Checked first by readHeader so that a file which is not a backup gets its own error.
     */
    static final byte[] MAGIC = "SEPABAK1".getBytes(StandardCharsets.US_ASCII);

    /**
     * Enforced both when encrypting and when parsing, which caps the key-derivation cost a stored
     * header can demand.
     */
    static final int MAX_ITERATIONS = 10_000_000;
    /**
     * Algorithm identifier bytes written into the header; 1 is the only value readHeader accepts.
     */
    static final int KDF_PBKDF2_HMAC_SHA256 = 1;
    static final int CIPHER_AES_256_GCM = 1;
    static final int SALT_BYTES = 16;
    static final int NONCE_BYTES = 12;
    private static final int KEY_BITS = 256;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private BackupCrypto() {
    }

    /**
     * A fresh salt and nonce on every call mean the same password and plaintext give different
     * envelopes. It throws IllegalArgumentException for an empty password or an out-of-range
     * iteration count, and IOException if the cipher fails.
     */
    public static byte[] encrypt(byte[] plaintext, char[] password, int iterations)
            throws IOException {
        requirePassword(password);
        if (iterations < 1 || iterations > MAX_ITERATIONS) {
            throw new IllegalArgumentException("Unsupported iteration count " + iterations);
        }
        byte[] salt = random(SALT_BYTES);
        byte[] nonce = random(NONCE_BYTES);
        byte[] header = header(iterations, salt, nonce);
        byte[] key = deriveKey(password, salt, iterations);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(TAG_BITS, nonce));
            cipher.updateAAD(header);
            byte[] ciphertext = cipher.doFinal(plaintext);
            // copyOf makes the header longer with zero bytes, then arraycopy fills them with the
            // ciphertext, which ends with the 16-byte tag.
            byte[] envelope = Arrays.copyOf(header, header.length + ciphertext.length);
            System.arraycopy(ciphertext, 0, envelope, header.length, ciphertext.length);
            return envelope;
        } catch (GeneralSecurityException e) {
            throw new IOException(ServiceText.t("backup.crypto.encryptFailed"), e);
        } finally {
            // The key is cleared on both success and failure.
            Arrays.fill(key, (byte) 0);
        }
    }

    /**
     * Structural problems raise BackupFormatException before any key is derived. Every cipher
     * failure, including a wrong password, becomes BackupAuthenticationException, so a wrong
     * password and tampered data look the same.
     */
    public static byte[] decrypt(byte[] envelope, char[] password) throws IOException {
        requirePassword(password);
        Header header = readHeader(envelope);
        byte[] key = deriveKey(password, header.salt, header.iterations);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(TAG_BITS, header.nonce));
            // Exactly the header bytes are authenticated, matching what encrypt supplied.
            cipher.updateAAD(envelope, 0, header.length);
            return cipher.doFinal(envelope, header.length, envelope.length - header.length);
        } catch (AEADBadTagException e) {
            throw new BackupAuthenticationException();
        } catch (GeneralSecurityException e) {
            throw new BackupAuthenticationException();
        } finally {
            Arrays.fill(key, (byte) 0);
        }
    }

    public static Header readHeader(byte[] envelope) throws BackupFormatException {
        if (envelope.length < MAGIC.length
                || !Arrays.equals(Arrays.copyOf(envelope, MAGIC.length), MAGIC)) {
            throw new BackupFormatException(ServiceText.t("backup.crypto.notBackup"));
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(envelope));
            in.skipBytes(MAGIC.length);
            int version = in.readUnsignedShort();
            if (version > FORMAT_VERSION) {
                throw new BackupFormatException(
                        ServiceText.t("backup.crypto.newerFormat", String.valueOf(version)));
            }
            if (version != FORMAT_VERSION) {
                throw new BackupFormatException(
                        ServiceText.t("backup.crypto.unsupportedFormat", String.valueOf(version)));
            }
            int kdf = in.readUnsignedByte();
            int iterations = in.readInt();
            byte[] salt = new byte[in.readUnsignedByte()];
            in.readFully(salt);
            int cipher = in.readUnsignedByte();
            byte[] nonce = new byte[in.readUnsignedByte()];
            in.readFully(nonce);
            if (kdf != KDF_PBKDF2_HMAC_SHA256 || cipher != CIPHER_AES_256_GCM
                    || iterations < 1 || iterations > MAX_ITERATIONS
                    || salt.length != SALT_BYTES || nonce.length != NONCE_BYTES) {
                throw new BackupFormatException(ServiceText.t("backup.crypto.headerDamaged"));
            }
            // The bytes consumed so far equal the total minus what the stream still has available;
            // with the current layout this is 46.
            int length = envelope.length - in.available();
            // At least a full authentication tag must follow the header.
            if (envelope.length - length < (TAG_BITS / Byte.SIZE)) {
                throw new BackupFormatException(ServiceText.t("backup.crypto.incomplete"));
            }
            return new Header(version, iterations, salt, nonce, length);
        } catch (BackupFormatException e) {
            throw e;
        } catch (IOException e) {
            // An EOFException from reading a truncated header lands here and is reported as
            // incomplete.
            throw new BackupFormatException(ServiceText.t("backup.crypto.incomplete"));
        }
    }

    /**
     * Produces a 256-bit key. clearPassword wipes only the spec's copy of the password, not the
     * caller's array.
     */
    static byte[] deriveKey(char[] password, byte[] salt, int iterations) throws IOException {
        PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, KEY_BITS);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IOException(ServiceText.t("backup.crypto.keyFailed"), e);
        } finally {
            spec.clearPassword();
        }
    }

    /**
     * MessageDigest.isEqual compares the two keys in time that does not depend on where they
     * differ.
     */
    static boolean matches(char[] password, byte[] salt, int iterations, byte[] expected)
            throws IOException {
        byte[] actual = deriveKey(password, salt, iterations);
        try {
            return MessageDigest.isEqual(actual, expected);
        } finally {
            Arrays.fill(actual, (byte) 0);
        }
    }

    static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * Layout: magic (8), version (2), kdf (1), iterations (4), salt length (1), salt (16), cipher
     * (1), nonce length (1), nonce (12), for 46 bytes in total. readHeader must read the fields in
     * this same order.
     */
    private static byte[] header(int iterations, byte[] salt, byte[] nonce) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(MAGIC);
        out.writeShort(FORMAT_VERSION);
        out.writeByte(KDF_PBKDF2_HMAC_SHA256);
        out.writeInt(iterations);
        out.writeByte(salt.length);
        out.write(salt);
        out.writeByte(CIPHER_AES_256_GCM);
        out.writeByte(nonce.length);
        out.write(nonce);
        out.flush();
        return bytes.toByteArray();
    }

    private static void requirePassword(char[] password) {
        if (password == null || password.length == 0) {
            throw new IllegalArgumentException(ServiceText.t("backup.crypto.passwordRequired"));
        }
    }

    /**
     * getSalt and getNonce return clones, so callers cannot change the parsed values; decrypt
     * reads the fields directly.
     */
    public static final class Header {
        private final int version;
        private final int iterations;
        private final byte[] salt;
        private final byte[] nonce;
        private final int length;

        Header(int version, int iterations, byte[] salt, byte[] nonce, int length) {
            this.version = version;
            this.iterations = iterations;
            this.salt = salt;
            this.nonce = nonce;
            this.length = length;
        }

        public int getVersion() {
            return version;
        }

        public int getIterations() {
            return iterations;
        }

        public byte[] getSalt() {
            return salt.clone();
        }

        public byte[] getNonce() {
            return nonce.clone();
        }

        public int getLength() {
            return length;
        }
    }
}
