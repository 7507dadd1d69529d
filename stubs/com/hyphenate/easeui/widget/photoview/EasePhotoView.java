package com.hyphenate.easeui.widget.photoview;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for EaseUI's zoomable photo view (not the real library): a plain ImageView. */
public class EasePhotoView extends ImageView {

    public EasePhotoView(Context context) {
        super(context);
    }
}
