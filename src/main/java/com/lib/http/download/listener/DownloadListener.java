/*
 * Callbacks for a download's progress, its saved file, or its failure.
 */
package com.lib.http.download.listener;

import java.io.File;

public interface DownloadListener {

    void onSuccess(File file);

    void update(long current, long total);

    void onFailure(Throwable e);
}
