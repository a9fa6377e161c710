/*
 * Maps cloud files to cache paths under "cloudchat" and moves them in 128 KB parts. loadFile
 * checks for duplicates by file name, then requestPart chains one TL_upload_getFile per part into
 * a ".temp" file, renames it once a short part ends the file and posts fileDidLoad or
 * fileDidFailedLoad with the name. Uploads read the whole file on the global queue. uploadPart
 * sends one TL_upload_saveFilePart at a time, each after the previous reply, and reports only to
 * the Discover delegate. There is one instance per account.
 */
package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/** Downloads files from the cloud in parts into a cache file per location, and uploads files in parts. */
public class FileLoader {

    /** Hears how an upload (or a load) goes; the Discover publisher is the one uploader here. */
    public interface FileLoaderDelegate {
        void fileUploadProgressChanged(String location, float progress, boolean isEncrypted);

        void fileDidUploaded(String location, TLRPC.InputFile inputFile, TLRPC.InputEncryptedFile inputEncryptedFile, byte[] key, byte[] iv, long totalFileSize);

        void fileDidFailedUpload(String location, boolean isEncrypted);

        void fileDidLoaded(String location, File finalFile, int type);

        void fileDidFailedLoad(String location, int canceled);

        void fileLoadProgressChanged(String location, float progress);
    }

    /**
     * Both directions use this size; a download part shorter than it marks the end of the file.
     */
    private static final int PART_SIZE = 128 * 1024;
    private static final SecureRandom random = new SecureRandom();
    /**
     * Read on network callbacks and the global queue; null means nobody hears Discover uploads.
     */
    private volatile FileLoaderDelegate discoverUploadDelegate;

    private final int currentAccount;
    /**
     * Names of downloads in flight, guarded by its own monitor; a name leaves only when its chain
     * of part requests ends.
     */
    private final HashSet<String> loadingFiles = new HashSet<>();
    /**
     * Parent objects by the reference number getFileReference gave out.
     */
    private final HashMap<Integer, Object> parentObjectReferences = new HashMap<>();
    private int lastReferenceId;

    private static final FileLoader[] Instance = new FileLoader[UserConfig.MAX_ACCOUNT_COUNT];

    public static FileLoader getInstance(int num) {
        FileLoader localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (FileLoader.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new FileLoader(num);
                }
            }
        }
        return localInstance;
    }

    public FileLoader(int instance) {
        currentAccount = instance;
    }

    /**
     * Creates the directory on each call if it is missing, so callers can write into it straight
     * away.
     */
    public static File getDirectory() {
        File dir = new File(ApplicationLoader.applicationContext.getCacheDir(), "cloudchat");
        dir.mkdirs();
        return dir;
    }

    /**
     * The document's own file_name wins, then the first filename attribute, then "" (never null).
     */
    public static String getDocumentFileName(TLRPC.Document document) {
        if (document.file_name != null && document.file_name.length() > 0) {
            return document.file_name;
        }
        for (TLRPC.DocumentAttribute attribute : document.attributes) {
            if (attribute instanceof TLRPC.TL_documentAttributeFilename) {
                return attribute.file_name;
            }
        }
        return "";
    }

    public static String getAttachFileName(TLObject attach) {
        if (attach instanceof TLRPC.Document) {
            TLRPC.Document document = (TLRPC.Document) attach;
            String name = getDocumentFileName(document);
            int dot = name.lastIndexOf('.');
            // The name is dc id, id and the extension after the last dot: dc 2, id 555 and
            // "report.pdf" give "2_555.pdf"; a name with no dot gives no extension.
            return document.dc_id + "_" + document.id + (dot >= 0 ? name.substring(dot) : "");
        } else if (attach instanceof TLRPC.FileLocation) {
            TLRPC.FileLocation location = (TLRPC.FileLocation) attach;
            // Photo locations are always named with ".jpg".
            return location.volume_id + "_" + location.local_id + ".jpg";
        }
        // Any other object gets "", which loadFile refuses to load.
        return "";
    }

    public static File getPathToAttach(TLObject attach) {
        return new File(getDirectory(), getAttachFileName(attach));
    }

    /** Keeps the object that asked for a stream and returns the reference the stream names it by. */
    public synchronized int getFileReference(Object parentObject) {
        // Pre-increment, so references start at 1 and 0 never names a parent.
        int reference = ++lastReferenceId;
        parentObjectReferences.put(reference, parentObject);
        return reference;
    }

    public void setDiscoverUploadDelegate(FileLoaderDelegate delegate) {
        discoverUploadDelegate = delegate;
    }

    /**
     * Reads the file and sends it to the cloud part by part (TL_upload_saveFilePart) off the
     * caller's thread; a Discover upload reports its progress and the uploaded InputFile (or the
     * failure) to the Discover upload delegate.
     */
    public void uploadFile(final String location, boolean encrypted, boolean small, int estimatedSize, int type, final boolean discover) {
        Utilities.globalQueue.postRunnable(() -> {
            byte[] data;
            try {
                data = Files.readAllBytes(new File(location).toPath());
            } catch (Exception e) {
                FileLog.e(e);
                // Only Discover uploads have a listener; any other upload fails silently.
                FileLoaderDelegate delegate = discover ? discoverUploadDelegate : null;
                if (delegate != null) {
                    delegate.fileDidFailedUpload(location, false);
                }
                return;
            }
            TLRPC.TL_inputFile inputFile = new TLRPC.TL_inputFile();
            // The server groups the parts under this random id, so every part of one upload
            // carries it.
            inputFile.id = random.nextLong();
            // Ceiling division with at least one part: 300,000 bytes gives (300,000 + 131,071) /
            // 131,072 = 3 parts, and an empty file is sent as one empty part.
            inputFile.parts = Math.max(1, (data.length + PART_SIZE - 1) / PART_SIZE);
            inputFile.name = new File(location).getName();
            uploadPart(location, data, inputFile, 0, discover);
        });
    }

    private void uploadPart(String location, byte[] data, TLRPC.TL_inputFile inputFile, int part, boolean discover) {
        TLRPC.TL_upload_saveFilePart req = new TLRPC.TL_upload_saveFilePart();
        req.file_id = inputFile.id;
        req.file_part = part;
        // Part n covers bytes from n × 131,072 to the next boundary or the file end; for 300,000
        // bytes, part 2 is bytes 262,144 to 300,000.
        req.bytes = Arrays.copyOfRange(data, part * PART_SIZE, Math.min(data.length, (part + 1) * PART_SIZE));
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            FileLoaderDelegate delegate = discover ? discoverUploadDelegate : null;
            if (error != null) {
                if (delegate != null) {
                    delegate.fileDidFailedUpload(location, false);
                }
            } else if (part + 1 < inputFile.parts) {
                if (delegate != null) {
                    // Progress counts finished parts: after part 0 of 3 it is 1/3.
                    delegate.fileUploadProgressChanged(location, (part + 1) / (float) inputFile.parts, false);
                }
                uploadPart(location, data, inputFile, part + 1, discover);
            } else if (delegate != null) {
                delegate.fileUploadProgressChanged(location, 1.0f, false);
                // totalFileSize is the byte length read; inputFile carries the id, part count and
                // name the server joins the parts by.
                delegate.fileDidUploaded(location, inputFile, null, null, null, data.length);
            }
        });
    }

    public void loadFile(TLObject location, Object parentObject, int priority, int cacheType) {
        String name = getAttachFileName(location);
        File file = getPathToAttach(location);
        synchronized (loadingFiles) {
            // Returns when the file is already cached, when the object has no cache name, or when
            // the same name is already loading. The add both checks and claims the name under the
            // lock, so two callers cannot start the same download.
            if (file.exists() || name.length() == 0 || !loadingFiles.add(name)) {
                return;
            }
        }
        TLRPC.InputFileLocation inputLocation;
        if (location instanceof TLRPC.Document) {
            TLRPC.Document document = (TLRPC.Document) location;
            inputLocation = new TLRPC.TL_inputDocumentFileLocation();
            inputLocation.id = document.id;
            inputLocation.access_hash = document.access_hash;
        } else {
            TLRPC.FileLocation fileLocation = (TLRPC.FileLocation) location;
            inputLocation = new TLRPC.TL_inputFileLocation();
            inputLocation.volume_id = fileLocation.volume_id;
            inputLocation.local_id = fileLocation.local_id;
            inputLocation.secret = fileLocation.secret;
        }
        File tempFile = new File(getDirectory(), name + ".temp");
        // Parts are appended to the temp file, so a leftover from an earlier attempt is removed
        // first.
        tempFile.delete();
        requestPart(inputLocation, 0, name, tempFile, file);
    }

    private void requestPart(TLRPC.InputFileLocation location, int offset, String name, File tempFile, File file) {
        TLRPC.TL_upload_getFile req = new TLRPC.TL_upload_getFile();
        req.location = location;
        req.offset = offset;
        req.limit = PART_SIZE;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            boolean done = true;
            if (error == null) {
                byte[] bytes = ((TLRPC.TL_upload_file) response).bytes;
                // Append mode puts each part after the previous one.
                try (FileOutputStream stream = new FileOutputStream(tempFile, true)) {
                    stream.write(bytes);
                    // A full part means more may follow. A 300,000-byte file comes as parts at
                    // offsets 0, 131,072 and 262,144, the last only 37,856 bytes long; a file of
                    // exactly 262,144 bytes ends with an empty third part.
                    if (bytes.length == PART_SIZE) {
                        done = false;
                        requestPart(location, offset + bytes.length, name, tempFile, file);
                    } else {
                        // Only a complete file gets the cache name, so a later file.exists() means
                        // the download finished.
                        tempFile.renameTo(file);
                    }
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
            // done stays true on an error, on a write failure and at the end; only the hop to the
            // next part keeps the name claimed.
            if (done) {
                synchronized (loadingFiles) {
                    loadingFiles.remove(name);
                }
                // Success is judged by whether the renamed file exists, so request errors and
                // failed renames both post fileDidFailedLoad.
                final boolean loaded = file.exists();
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(loaded ? NotificationCenter.fileDidLoad : NotificationCenter.fileDidFailedLoad, name));
            }
        });
    }
}
