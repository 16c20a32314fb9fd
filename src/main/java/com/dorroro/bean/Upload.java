/*
 * Pairs a local file path with a deletion flag. The no-argument constructor leaves the path null
 * and the flag false.
 */
package com.dorroro.bean;

public class Upload {
    public Upload() {
    }

    public Upload(String path) {
        this.filePath = path;
    }

    public boolean isDelete;
    public String filePath;
}
