package io.stub;

import java.io.OutputStream;

/**
 * write never touches the stream; every call ends in an exception.
 */
public class NullStreamWriter {

    // Always throws a NullPointerException.
    public void write(OutputStream stream) {
        throw null;
    }
}
