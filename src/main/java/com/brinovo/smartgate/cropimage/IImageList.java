/*
 * Describes an image collection that must also be Parcelable. It is opened against a
 * ContentResolver, then queried by position or Uri, can have entries removed by image or by index,
 * and is closed or deactivated afterwards.
 */
package com.brinovo.smartgate.cropimage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {

    // 删除指定的图片
    public boolean removeImage(IImage image);

    public boolean removeImageAt(int i);

    // 判断数据库是否获取到图片
    public boolean isEmpty();

    // 获取图片的个数
    public int getCount();

    // 获取操作的图片
    public IImage getImageAt(int i);

    // 获取uri得到图片
    public IImage getImageForUri(Uri uri);

    // 获取图片的索引
    public int getImageIndex(IImage image);

    public HashMap<String, String> getBucketIds();

    // 检查缩略图
    public void checkThumbnail(int index) throws IOException;

    // 获取相册来打开cursor
    void open(ContentResolver cr);

    // 关闭cursor
    public void close();

    // 取消激活
    public void deactivate();

}
