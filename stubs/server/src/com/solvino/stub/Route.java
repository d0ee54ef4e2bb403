// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

/**
 * One server call. A returned String is sent as is (JSON when it starts with { or [, HTML when it
 * starts with &lt;, else plain text); a byte[] is sent as a file; any other object is sent as JSON.
 */
public interface Route {
    Object handle(Req req) throws Exception;
}
