/*
 * Listener with one callback, which receives file rename events.
 */
package com.elrorio.inet.ftp;

import java.util.EventListener;

public interface FtpListener extends EventListener {

    void renameFile(FtpRenameFileEvent event);
}
