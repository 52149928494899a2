/*
 * Contract for showing either a decoded bitmap or a drawable resource id in an ImageView.
 */
package com.lanneno.imageloader.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 1、获取网络图片 （获取到的时候，可以进行相应的优化 ，然后就调用该接口 ） 
 * 2、加载本地图片
 */
public interface BitmapDisplayer
{
    void display(Bitmap bitmap, ImageView imageView);
    void display(int resId, ImageView imageView);
}
