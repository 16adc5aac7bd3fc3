/*
 * Defines storage of download file records. Records are inserted with a returned id and deleted by
 * id or key. They are looked up by id or by a selection string with arguments, optionally ordered,
 * and the same selection form drives bulk updates and counts.
 */
package com.zaltatro.download;

import java.util.HashMap;
import java.util.List;

public interface IOperator {
    boolean deleteFile(long id);

    boolean deleteFile(String key);

    int getCount(String selection, String[] selectionArgs);

    long insertFile(DownloadFile file);

    DownloadFile queryFile(long id);

    List<DownloadFile> queryFile(String selection, String[] selectionArgs);

    List<DownloadFile> queryFile(String selection, String[] selectionArgs, String orderby);

    boolean updateFile(DownloadFile file);

    boolean updateFile(HashMap<String, Object> updateFileds, String selection, String[] selectionArgs);
}
