// Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo.cropper), which can't be had: only the members the app uses.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
