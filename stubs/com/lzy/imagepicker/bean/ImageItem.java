package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** Stand-in for ImagePicker's ImageItem (not the real library): one picked image file. */
public class ImageItem implements Serializable {
    public String path;
}
