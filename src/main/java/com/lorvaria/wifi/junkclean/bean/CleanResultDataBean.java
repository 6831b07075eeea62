package com.lorvaria.wifi.junkclean.bean;

/**
 * 清理结果页的数据
 */
public class CleanResultDataBean {
    /**
     * Immutable: all four values are fixed by the constructor and only read afterwards.
     */
    private final long fileSize;
    private final long lastCleanTime;
    private final boolean isOnekeyClean;
    /**
     * Passed through unchanged; this class gives the number no meaning of its own.
     */
    private final int operationAfterCompletion;

    public CleanResultDataBean(long fileSize, long lastCleanTime, boolean isOnekeyClean, int operationAfterCompletion) {
        this.fileSize = fileSize;
        this.lastCleanTime = lastCleanTime;
        this.isOnekeyClean = isOnekeyClean;
        this.operationAfterCompletion = operationAfterCompletion;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getLastCleanTime() {
        return lastCleanTime;
    }

    public boolean isOnekeyClean() {
        return isOnekeyClean;
    }

    public int getOperationAfterCompletion() {
        return operationAfterCompletion;
    }
}
