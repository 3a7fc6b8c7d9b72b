/*
 * Declares block-based conversion between byte arrays, reporting encoded and decoded block sizes
 * separately.
 */
package com.altalix.secure.util.encoders;

public interface Translator
{
    int getEncodedBlockSize();

    int encode(byte[] in, int inOff, int length, byte[] out, int outOff);

    int getDecodedBlockSize();

    int decode(byte[] in, int inOff, int length, byte[] out, int outOff);
}
