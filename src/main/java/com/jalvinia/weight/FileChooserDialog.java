/*
 * Browses the file system one folder at a time in a list dialog, opening a new dialog for each
 * folder tapped and passing a tapped file to the activity that built it. The Builder's generic
 * bound forces the activity to also be a FileCallback, which the private constructor relies on
 * when it casts. show() creates the chooser and opens its start folder.
 */
package com.jalvinia.weight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择文件：lists a folder ("..", its sub-folders, then its files); tapping a folder opens it,
 * tapping a file hands it to the activity's FileCallback.
 */
public class FileChooserDialog {

    public interface FileCallback {
        void onFileSelection(@NonNull FileChooserDialog dialog, @NonNull File file);
    }

    private final Activity activity;
    private final FileCallback callback;
    private File folder;
    private AlertDialog dialog;

    private FileChooserDialog(Builder builder) {
        activity = builder.activity;
        // Cannot fail, because the Builder only accepts an activity that implements FileCallback.
        callback = (FileCallback) builder.activity;
        folder = new File(builder.initialPath);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Rebuilds the list for dir and shows a fresh dialog; entries and names are parallel lists, so
     * the tapped index picks the File from entries.
     */
    private void open(File dir) {
        folder = dir;
        final List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // The filesystem root has no parent, so it lists no up entry.
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            names.add("...");
        }
        // listFiles gives null for an unreadable path or a non-folder, leaving only the up entry;
        // Arrays.sort orders the files by path.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory() && !f.isHidden()) {
                    entries.add(f);
                    names.add(f.getName() + "/");
                }
            }
            for (File f : files) {
                if (f.isFile() && !f.isHidden()) {
                    entries.add(f);
                    names.add(f.getName());
                }
            }
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(dir.getAbsolutePath())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Folders, including the up entry, open in place; tapping a list item also
                        // dismisses the current dialog.
                        File chosen = entries.get(which);
                        if (chosen.isDirectory()) {
                            open(chosen);
                        } else {
                            callback.onFileSelection(FileChooserDialog.this, chosen);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Start folder when initialPath is never called or is given null.
         */
        private String initialPath = "/";

        public <T extends Activity & FileCallback> Builder(@NonNull T activity) {
            this.activity = activity;
        }

        public Builder initialPath(String path) {
            if (path != null) {
                initialPath = path;
            }
            return this;
        }

        public FileChooserDialog show() {
            FileChooserDialog chooser = new FileChooserDialog(this);
            chooser.open(chooser.folder);
            return chooser;
        }
    }
}
