/*
 * Wraps URLEncoder.encode without the checked exception: null passes through, and an unsupported
 * charset becomes IllegalArgumentException.
 */
package com.eltenix.core.utils.encoding;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** URLEncoder without the checked exception; null stays null. */
public final class UrlEncoder {
    public static String encode(String value, String charset) {
        try {
            return value == null ? null : URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
