/*
 * Turns the time since the last clean into a formatted junk size that grows with the gap and is
 * scaled by a random factor.
 */
package com.lorvaria.wifi.utils;

import com.lorvaria.wifi.junkclean.business.JunkCleanModel;

import java.util.Random;

public class DataSimulateUtil {

    /**
     * 获取垃圾文件大小 的随机数据
     */
    public static String getJunkSize(){
        // 根据上次清理时间计算 垃圾大小
        long time = JunkCleanModel.getLastCleanTime();
        // 两次之间间隔时间
        long dTime = System.currentTimeMillis()-time;
        // 增长速度 每10分钟增加1M
        long incrementSize = dTime/(1000*60*10)*(1024*1024);
        // 最大文件 约205M
        long maxFile = 214748364L;
        incrementSize= incrementSize>maxFile?maxFile:incrementSize;
        // A gap under ten minutes, or a clean time in the future, gives 0 or less and falls back
        // to 1 MiB; a 25-minute gap gives 25 / 10 = 2 MiB.
        incrementSize=incrementSize<=0?(1*1024*1024):incrementSize;

        Random random = new Random();
        // nextInt(10) yields 0 to 9, so the result can be zero bytes; with 2 MiB and a draw of 3,
        // the size is 6 MiB.
        int randomSize = random.nextInt(10);
        return FileUtil.computeFileSize(incrementSize*randomSize);
    }
}
