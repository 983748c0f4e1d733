/*
 * Turns a string into its 64-character lowercase hex SHA-256 digest.
 */
package de.ixtebex.hoerimit.common.util;

import org.apache.commons.codec.digest.DigestUtils;

public class PasswordEncoder {
    public String encode(String source) {
        return DigestUtils.sha256Hex(source);
    }
}
