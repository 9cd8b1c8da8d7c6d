package com.brirelio.service;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Message identifiers: the prefix, the creation second and six random hexadecimal digits, e.g.
 * {@code CT-20250314093012-4F1A2B}. Unique enough for files created by hand, and within the
 * 35 characters of {@code MsgId} for prefixes up to 13 characters.
 */
public final class MessageIdGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private MessageIdGenerator() {
    }

    public static String generate(String prefix) {
        return prefix + "-" + LocalDateTime.now().format(STAMP) + "-" + String.format("%06X", RANDOM.nextInt(1 << 24));
    }
}
