/*
 * Holds two strings, imgname and img, set once by the constructor and only read afterwards through
 * getters.
 */
package com.galmevan.phpcabsdriver;

public class Driver {
    private String imgname, img;

    public Driver(String imgname, String img) {
        this.imgname = imgname;
        this.img = img;
    }

    public String getImgname() {
        return imgname;
    }

    public String getImg() {
        return img;
    }
}
