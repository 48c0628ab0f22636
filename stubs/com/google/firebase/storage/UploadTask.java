// Stand-in for Firebase Storage's UploadTask (no storage server here): the finished copy of a file into the in-process byte store.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    public class TaskSnapshot {
        final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }
    }
}
