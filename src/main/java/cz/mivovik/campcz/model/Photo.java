/*
 * Identifies a photo either by its integer id or by a local `File`. Each constructor sets only one
 * of these and leaves the other null.
 */
package cz.mivovik.campcz.model;

import java.io.File;

public class Photo {
    private Integer id;
    private File localFile;

    public Photo(Integer id) {
        this.id = id;
    }

    public Photo(File localFile) {
        this.localFile = localFile;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

}
