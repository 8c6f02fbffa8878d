package cn.com.talvevo.ida.util.pki.util;

import java.io.ByteArrayOutputStream;

/**
 * Collects the input of a step-wise operation (init/update/final) that works on the whole data at
 * once, such as SM2 encryption or a signature.
 */
public class SymmBuffer extends ByteArrayOutputStream {

    public SymmBuffer() {
    }

    public void append(byte[] data) {
        if (data != null) {
            write(data, 0, data.length);
        }
    }
}
