/*
 * Stand-in for the Tiny image compressor's file callback (com.zxy.tiny.callback.FileCallback).
 */
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile, Throwable t);
}
