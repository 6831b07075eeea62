package com.lorvaria.wifi.net;

/**
 * 上传进度回调
 */
public interface WriteListener {
    /**
     * @param amountOfBytesWritten 到目前为止已写出的字节数
     */
    void registerWrite(long amountOfBytesWritten);
}
