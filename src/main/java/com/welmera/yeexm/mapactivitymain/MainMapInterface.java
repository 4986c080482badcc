/*
 * Common calls the main map screen makes, whichever map library is in use.
 */
package com.welmera.yeexm.mapactivitymain;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Class: MainMapInterface <br>
 * Description: 主地图接口类<br>
 */
public interface MainMapInterface {
    void setMyLocation(double latitude, double longitude);

    void setMyGeocode(TextView textView, ImageView v, double latitude, double longitude);
}
