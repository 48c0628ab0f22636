// Stand-in for Firebase Storage's StorageReference (no storage server here): a path in the in-process byte store.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("pathString must not be null");
        StringBuilder joined = new StringBuilder();
        for (String segment : (path + "/" + pathString).split("/")) {
            if (segment.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(storage, joined.toString());
    }

    /** Copies a local file (file:// Uri) into the store right away; the returned task is already finished. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        try {
            if (path.isEmpty()) throw new IllegalArgumentException("Cannot upload to the root of the bucket");
            if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
                throw new IOException("Only file:// Uris can be read here: " + uri);
            }
            byte[] bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
            storage.objects.put(path, bytes);
            task.source.setResult(task.new TaskSnapshot(bytes.length));
        } catch (Exception e) {
            task.source.setException(e);
        }
        return task;
    }

    /**
     * Completes before returning, while the real call asks the storage server and resolves later.
     */
    public Task<Uri> getDownloadUrl() {
        if (!storage.objects.containsKey(path)) {
            return Tasks.forException(new FileNotFoundException("Nothing stored at " + path));
        }
        return Tasks.forResult(Uri.parse(storage.downloadUrl(path)));
    }

    /** Writes the stored bytes into the destination file; fails when nothing is stored at this path. */
    public FileDownloadTask getFile(File destinationFile) {
        // The bytes are written before the method returns, so listeners added afterwards see a
        // finished task, while a real download runs in the background.
        FileDownloadTask task = new FileDownloadTask();
        byte[] bytes = storage.objects.get(path);
        try {
            if (bytes == null) throw new FileNotFoundException("Nothing stored at " + path);
            Files.write(destinationFile.toPath(), bytes);
            task.source.setResult(task.new TaskSnapshot(bytes.length));
        } catch (Exception e) {
            task.source.setException(e);
        }
        return task;
    }
}
