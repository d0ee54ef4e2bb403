// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

/** One part of a multipart request. */
public class Upload {
    public String filename;
    public String contentType;
    public byte[] data;
}
