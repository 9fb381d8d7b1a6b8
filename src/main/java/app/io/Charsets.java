/*
 * Gives the package one shared name for the UTF-8 charset.
 */
package app.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class Charsets {
    static final Charset UTF_8 = StandardCharsets.UTF_8;
}
