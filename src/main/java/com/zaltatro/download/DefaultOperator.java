/*
 * Implements the file-record store as a no-op, so nothing is ever saved. Inserts report a fixed
 * id, and updates and deletes always return false. Queries return null and the count is always 0,
 * so callers get consistent "nothing stored" answers.
 */
package com.zaltatro.download;

import java.util.HashMap;
import java.util.List;

public class DefaultOperator implements IOperator {
    @Override // com.zaltatro.download.IOperator
    public long insertFile(DownloadFile file) {
        // A constant id of 1 lets callers treat the insert as done even though the file is not
        // kept anywhere.
        return 1L;
    }

    @Override // com.zaltatro.download.IOperator
    public boolean updateFile(DownloadFile file) {
        return false;
    }

    @Override // com.zaltatro.download.IOperator
    public boolean updateFile(HashMap<String, Object> updateFileds, String selection, String[] selectionArgs) {
        return false;
    }

    @Override // com.zaltatro.download.IOperator
    public boolean deleteFile(long id) {
        return false;
    }

    @Override // com.zaltatro.download.IOperator
    public boolean deleteFile(String key) {
        return false;
    }

    @Override // com.zaltatro.download.IOperator
    public DownloadFile queryFile(long id) {
        // Null, not an empty object: callers must check for it before reading fields.
        return null;
    }

    @Override // com.zaltatro.download.IOperator
    public List<DownloadFile> queryFile(String selection, String[] selectionArgs) {
        // Returns null rather than an empty list, so callers must null-check before iterating.
        return null;
    }

    @Override // com.zaltatro.download.IOperator
    public List<DownloadFile> queryFile(String selection, String[] selectionArgs, String orderby) {
        return null;
    }

    @Override // com.zaltatro.download.IOperator
    public int getCount(String selection, String[] selectionArgs) {
        // Zero agrees with the queries, which never find a record.
        return 0;
    }
}
