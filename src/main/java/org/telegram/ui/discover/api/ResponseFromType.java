/*
 * Where a response came from: the server, local database, memory or files.
 */
package org.telegram.ui.discover.api;

public enum ResponseFromType {
    SERVICE,                // 来自服务器
    LOCAL_DB,               // 来自本地DB
    LOCAL_MEMORY,           // 来自本地内存
    LOCAL_FILES;            // 来自本地文件
}
