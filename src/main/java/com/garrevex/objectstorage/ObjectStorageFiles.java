/*
 * Holds the list of files that ObjectService.uploadFile sends in one call; the constructor starts
 * it empty so callers can add to the returned list directly.
 */
package com.garrevex.objectstorage;

import java.util.ArrayList;
import java.util.List;

public class ObjectStorageFiles {

    private List<ObjectStorageFile> objectStorageFiles;

    public ObjectStorageFiles() {
        objectStorageFiles = new ArrayList<ObjectStorageFile>();
    }

    public List<ObjectStorageFile> getObjectStorageFiles() {
        return objectStorageFiles;
    }

    public void setObjectStorageFiles(List<ObjectStorageFile> objectStorageFiles) {
        this.objectStorageFiles = objectStorageFiles;
    }
}
