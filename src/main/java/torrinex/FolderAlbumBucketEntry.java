/*
 * Holds one album bucket with its id, name, URL and status flag. Equality and hashing use only the
 * id, so entries with the same id match in hash-based collections.
 */
package torrinex;

public class FolderAlbumBucketEntry {
    public int bucketId;
    public String bucketName;

    public String bucketUrl = null;
    public boolean status = false;

    public FolderAlbumBucketEntry(int id, String name, String bucket) {
        this.bucketId = id;
        this.bucketName = ensureNotNull(name);
        this.bucketUrl = bucket;
    }

    /**
     * Leaves bucketId at 0, so all entries built this way equal each other and any id-0 entry.
     */
    public FolderAlbumBucketEntry(String bucket) {
        this.bucketUrl = bucket;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof FolderAlbumBucketEntry) {
            FolderAlbumBucketEntry that = (FolderAlbumBucketEntry) object;
            if (that.bucketId == this.bucketId) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Maps null to "" so the three-argument constructor never stores a null name.
     */
    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }
}
