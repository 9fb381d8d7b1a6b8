/*
 * Acts as the video cache's FileNameGenerator, and the name depends only on the URL's UTF-8 bytes.
 */
package helper;

import com.danikula.videocache.file.FileNameGenerator;
import com.dp.status.video.AppUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names the video cache's files: the MD5 of the URL plus the URL's extension, so one URL always
 * maps to one file.
 */
public class CacheFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // Sign 1 makes BigInteger read the 16 digest bytes as positive, and %032x zero-pads
            // them, so a digest that starts with 0x00 still gives 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest)) + AppUtils.getFileExtension(url);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected, and it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
