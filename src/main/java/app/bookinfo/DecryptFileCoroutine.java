/*
 * Decrypts a file with AES in CBC mode on a coroutine and returns the output file. The input holds
 * a 16-byte IV followed by ciphertext: the IV is read first, then the rest of the same stream
 * passes through a CipherInputStream and is copied to the output in 4096-byte chunks. Every stream
 * is closed on the way out, and any exception, checked or not, is rethrown to the caller.
 */
package app.bookinfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlinx.coroutines.CoroutineScope;

public final class DecryptFileCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final File output;
    public final File input;
    public final byte[] key;

    /**
     * The first File is the encrypted input and the second the destination, which FileOutputStream
     * creates or truncates.
     */
    public DecryptFileCoroutine(File file, File output, byte[] key, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.input = file;
        this.output = output;
        this.key = key;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new DecryptFileCoroutine(this.input, this.output, this.key, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((DecryptFileCoroutine) create(
                (CoroutineScope) p1, (kotlin.coroutines.Continuation) p2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        try {
            kotlin.ResultKt.throwOnFailure($result);
            timber.log.Timber.d("[DECRYPT] Starting decryption: input=" + this.input.getAbsolutePath() + ", output=" + this.output.getAbsolutePath());
            // The key must be a valid AES length of 16, 24 or 32 bytes, or cipher.init throws.
            SecretKeySpec aesKeySpec = new SecretKeySpec(this.key, "AES");
            try (InputStream fis = new BufferedInputStream(new FileInputStream(input), 4096)) {
                // The IV comes from the head of the same buffered stream, so the cipher stream
                // below starts right after it.
                byte[] iv = new byte[16];
                int ivRead = fis.read(iv);
                timber.log.Timber.d("[DECRYPT] Read IV bytes: " + ivRead + ", IV: " + java.util.Arrays.toString(iv));
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, aesKeySpec, ivSpec);
                try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(output), 4096)) {
                    // PKCS5 padding is stripped when the stream ends, so output is 1 to 16 bytes
                    // shorter than the ciphertext: a 16-byte IV plus 48 ciphertext bytes yield 32
                    // to 47 plaintext bytes.
                    try (InputStream cis = new CipherInputStream(fis, cipher)) {
                        byte[] buf = new byte[4096];
                        long totalRead = 0;
                        while (true) {
                            int len = cis.read(buf);
                            if (len == -1) {
                                break;
                            }
                            fos.write(buf, 0, len);
                            // Counts plaintext bytes written; the total is used only in the log.
                            totalRead += (long) len;
                        }
                        // Pushes the buffered tail to the file before the total is logged.
                        fos.flush();
                        timber.log.Timber.d("[DECRYPT] Finished writing decrypted data, total bytes: " + totalRead);
                    }
                }
            }
            timber.log.Timber.d("[DECRYPT] Decryption complete: output=" + output.getAbsolutePath());
            // The output file becomes the coroutine's result.
            return output;
        } catch (Throwable th) {
            // Any failure, such as an unreadable file or a rejected key, is rethrown unchanged.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
