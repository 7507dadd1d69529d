package com.lzy.imagepicker.view;

/** Stand-in for ImagePicker's crop view (not the real library): only its crop shape constants. */
public class CropImageView {

    public enum Style { RECTANGLE }
}
