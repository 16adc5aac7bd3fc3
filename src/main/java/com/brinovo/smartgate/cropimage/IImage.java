package com.brinovo.smartgate.cropimage;

/**
 * 图片列表（IImageList）中的一张图片
 */
public interface IImage {
}
