/*
 * Declares stream-based encoding and decoding of bytes or a String, each writing its output to an
 * OutputStream and returning an int.
 */
package com.altalix.secure.util.encoders;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder
{
    int encode(byte[] data, int off, int length, OutputStream out)
        throws IOException;

    int decode(byte[] data, int off, int length, OutputStream out)
        throws IOException;

    int decode(String data, OutputStream out)
        throws IOException;
}
