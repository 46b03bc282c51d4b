/*
 * Checks that IoUtil.readAll returns the exact text of a stream encoded in the default charset.
 */
package com.pelnefen.game.base.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

public class IoUtilTest {

    @Test
    public void aCharacterAcrossTheBufferEdgeStaysWhole() {
        // When é encodes as two bytes, the leading "a" puts every é at an odd offset, so an
        // even-sized buffer boundary splits one.
        StringBuilder text = new StringBuilder("a");
        for (int i = 0; i < 3000; i++) {
            text.append('é');
        }
        byte[] bytes = text.toString().getBytes(Charset.defaultCharset());
        assertEquals(text.toString(), IoUtil.readAll(new ByteArrayInputStream(bytes)));
    }
}
