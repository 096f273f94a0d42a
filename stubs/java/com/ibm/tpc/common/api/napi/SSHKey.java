// Stand-in for the storage server's SSH private key upload object (outside code not available here).
package com.ibm.tpc.common.api.napi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SSHKey {
    private String name;
    private byte[] key;

    /** Reads the key from a local file; the name is the file name. */
    public SSHKey(String localKeyPath) throws IOException {
        Path path = Paths.get(localKeyPath);
        this.name = String.valueOf(path.getFileName());
        this.key = Files.readAllBytes(path);
    }

    public SSHKey(String name, byte[] key) throws IOException {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public byte[] getKey() {
        return key;
    }
}
