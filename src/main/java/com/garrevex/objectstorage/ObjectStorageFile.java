package com.garrevex.objectstorage;

/**
 * One file to store: the filename becomes the object key and the content its body.
 */
public class ObjectStorageFile {

    private String filename;
    private byte[] fileContent;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }
}
