package com.Belsanix.speedtestlib;

/**
 * Receives a speed test's reports as it runs: speeds in bits per second, progress in percent.
 */
public interface ProgressReportListener {

    void reportCurrentDownloadSpeed(long bits);

    void reportCurrentUploadSpeed(long bits);

    void reportCurrentDownloadProgress(long percentage);

    void reportCurrentUploadPercentage(long percentage);
}
