package com.bravimex.camera.core;

import java.io.File;

/**
 * Plain holder for one saved picture and its file name; both fields stay null until set.
 */
public class Failure {
    private File file; // the failure image file
    private String name; // the name of the image file

    /**
     * Method that sets the Failure image file
     * @param picFile the image file
     */
    public void setFile(File picFile) {
        file = picFile;
    }

    /**
     * Method that sets the name of the picture
     * @param picName the name of the file
     */
    public void setName(String picName) {
        name = picName;
    }

    public File getFile() {
        return file;
    }

    /**
     * Method that retrieves the name of the Failure image
     * @return the name of the image
     */
    public String getName() {
        return name;
    }
}
