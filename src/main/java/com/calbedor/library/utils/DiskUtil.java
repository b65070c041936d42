/*
 * Finds the device's storage volumes and reports their sizes, and offers helpers for free and
 * total space, size text, file lookup, recursive deletion and directory sizing.
 * getStorageDeviceInfoList zeroes the shared static counters and builds a StorageDeviceInfo list
 * in one of two ways. Below API 14 it parses the mount tables; otherwise it calls StorageManager's
 * getVolumeList through reflection. When that gives null it falls back to the single primary
 * external storage directory. Each builder increments mExternalSdCardCounts and
 * mInternalSdCardCounts while collecting volumes, then reads them to decide whether display names
 * get a numeric suffix, so the counters must be reset before each build.
 */
package com.calbedor.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

public class DiskUtil {

    private static final String SDCARD = "外置存储";
    private static final String INSERTEDSDCARD = "内置存储";
    /**
     * Class-wide state: each getStorageDeviceInfoList call replaces this list and zeroes both
     * counters before any builder runs.
     */
    private static List<StorageDeviceInfo> mStorageDeviceInfoList = null;
    /**
     * Number of volumes counted as removable in the current build; when it is exactly 1 the
     * removable label gets no number, otherwise each gets a 1-based suffix.
     */
    private static int mExternalSdCardCounts = 0;
    private static int mInternalSdCardCounts = 0;
    /**
     * Set at class load and set again by getStorageDeviceInfoList; getTotalSize and
     * getListByConfigFile read this field, while the other size methods read Build.VERSION.SDK_INT
     * directly.
     */
    private static int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Holder for one volume; the builders fill path, removeable, totalSize and displayName, while
     * availableSize and the two formatted fields are not assigned anywhere in this class.
     */
    static class StorageDeviceInfo {
        public String path;
        public boolean removeable;
        public long totalSize;
        public long availableSize;
        public String formatTotalSize;
        public String formatAvailableSize;
        public String displayName;
    }

    private DiskUtil() {
    }

    /**
     * Returns the labelled volume list for the current device, or null when every route fails and
     * primary external storage is not in the MEDIA_MOUNTED state.
     */
    public static List<StorageDeviceInfo> getStorageDeviceInfoList(final Context context) {
        SDK_VERSION = Build.VERSION.SDK_INT;
        // The builders only ever increment these counters, so stale values from an earlier call
        // would change the labels.
        mExternalSdCardCounts = 0;
        mInternalSdCardCounts = 0;
        mStorageDeviceInfoList = new ArrayList<StorageDeviceInfo>();
        // Below API 14 the list comes from parsing the mount tables; any exception there, such as
        // a missing or unreadable table, becomes null so the fallback below runs.
        if (SDK_VERSION < 14) {
            try {
                mStorageDeviceInfoList = getListByConfigFile();
            } catch (final Exception e) {
                mStorageDeviceInfoList = null;
            }
        } else {
            // Only these five reflection-related exceptions are turned into null here; anything
            // else thrown by the reflective calls reaches the caller.
            try {
                mStorageDeviceInfoList = getListByHiddenApi(context);
            } catch (IllegalArgumentException e) {
                mStorageDeviceInfoList = null;
            } catch (SecurityException e) {
                mStorageDeviceInfoList = null;
            } catch (NoSuchMethodException e) {
                mStorageDeviceInfoList = null;
            } catch (IllegalAccessException e) {
                mStorageDeviceInfoList = null;
            } catch (InvocationTargetException e) {
                mStorageDeviceInfoList = null;
            }
        }
        // Null covers both a caught exception and getVolumeList returning null.
        if (mStorageDeviceInfoList == null) {
            mStorageDeviceInfoList = getListByApi();
        }

        return mStorageDeviceInfoList;
    }

    /**
     * 直接读取外置存储
     */
    private static List<StorageDeviceInfo> getListByApi() {
        // Builds at most one entry from the primary external storage directory. That entry is
        // always counted in mExternalSdCardCounts, even though its label follows its own removable
        // flag.
        final List<StorageDeviceInfo> storageVolumeList;
        // Returns null rather than an empty list, so getStorageDeviceInfoList itself returns null
        // in this case.
        if (!isWritable()) { // 外置存储不存在或不可读，直接返回
            storageVolumeList = null;
        } else {
            storageVolumeList = new ArrayList<StorageDeviceInfo>();
            final StorageDeviceInfo storageItem = new StorageDeviceInfo();
            final String path = Environment.getExternalStorageDirectory().toString();
            storageItem.removeable = Environment.isExternalStorageRemovable();
            storageItem.path = path;
            storageItem.totalSize = getTotalSize(path);
            storageItem.displayName = storageItem.removeable ? SDCARD : INSERTEDSDCARD;
            storageVolumeList.add(storageItem);
            mExternalSdCardCounts++;
        }
        return storageVolumeList;
    }

    /**
     * Keeps only the reported volumes whose root exists, is a directory and is writable, fills in
     * their total size and counts them by removability, then labels them. For example, two
     * removable volumes and one fixed one become SDCARD+"1", SDCARD+"2" and plain INSERTEDSDCARD.
     */
    private static List<StorageDeviceInfo> getListByHiddenApi(final Context context)
            throws NoSuchMethodException, IllegalArgumentException, SecurityException,
            IllegalAccessException, InvocationTargetException {
        final List<StorageDeviceInfo> storageVolumeList = new ArrayList<StorageDeviceInfo>();
        final List<StorageDeviceInfo> volumeList = getStorageVolumeList(context);//此处可以获取内置储存和外置存储的path集合，尚未process
        if (volumeList == null) {
            return null;
        } else {
            final int length = volumeList.size();
            //自己处理list集合的情况,获取自己需要的内置和外置存储的对象
            for (int i = 0; i < length; i++) {
                final StorageDeviceInfo volume = volumeList.get(i);
                final String rootPath = volume.path;
                final File root = new File(rootPath);
                // Volumes that fail this test are neither counted nor numbered, so they leave no
                // gap in the suffixes.
                if (root.exists() && root.isDirectory() && root.canWrite()) {
                    volume.totalSize = getTotalSize(rootPath);
                    storageVolumeList.add(volume);
                    if (volume.removeable) {
                        mExternalSdCardCounts++;
                    } else {
                        mInternalSdCardCounts++;
                    } // end if
                } // end if
            } // end for
            // The suffixes follow list order and start at 1, separately for removable and
            // non-removable entries.
            int externalCounter = 1;
            int internalCounter = 1;
            DebugLog.d("-----mExternalSdCardCounts:" + mExternalSdCardCounts
                    + ",----mInternalSdCardCounts=" + mInternalSdCardCounts);

            for (StorageDeviceInfo storage : storageVolumeList) {
                if (storage.removeable) {
                    if (mExternalSdCardCounts == 1) {
                        storage.displayName = SDCARD;
                    } else {
                        storage.displayName = SDCARD + externalCounter;
                    } // end if
                    externalCounter++;
                } else {
                    if (mInternalSdCardCounts == 1) {
                        storage.displayName = INSERTEDSDCARD;
                    } else {
                        storage.displayName = INSERTEDSDCARD + internalCounter;
                    } // end if
                    internalCounter++;
                } // end if
            } // end for
        } // end if
        return storageVolumeList;
    }

    /**
     * Calls the StorageManager method getVolumeList by reflection. For each returned element it
     * then calls isRemovable and getPath, looked up on that element's own runtime class. The
     * result is a list holding only path and removeable, in the order the platform gave.
     */
    private static List<StorageDeviceInfo> getStorageVolumeList(final Context context)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException,
            SecurityException, NoSuchMethodException {
        final StorageManager mStorageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        final Method mMethodGetVolumes = mStorageManager.getClass().getMethod("getVolumeList");
        List<StorageDeviceInfo> volumeList = new ArrayList<StorageDeviceInfo>();
        // The reflective result is cast to Object[]; a null result makes this method return null,
        // which getListByHiddenApi passes on.
        final Object[] storageVolumeList = (Object[]) mMethodGetVolumes.invoke(mStorageManager);
        if (storageVolumeList == null) {

            return null;
        } else {
            final int length = storageVolumeList.length;
            for (int i = 0; i < length; i++) {
                final StorageDeviceInfo volume = new StorageDeviceInfo();
                final Object storageVolume = storageVolumeList[i];
                final Method methodIsRemovable = storageVolume.getClass().getMethod("isRemovable");
                final Method methodGetPath = storageVolume.getClass().getMethod("getPath");
                // The invoke result is unboxed from Boolean into the primitive field.
                volume.removeable = (Boolean) methodIsRemovable.invoke(storageVolume);
                volume.path = (String) methodGetPath.invoke(storageVolume);
                volumeList.add(volume);
            } // end for
        } // end if
        return volumeList;
    } // end method

    /**
     * getEntry from /proc/mounts and /system/etc/vold.fstab
     */

    private static List<StorageDeviceInfo> getListByConfigFile() throws IOException {
        // Gathers mount points that appear both in /proc/mounts and in /system/etc/vold.fstab and
        // drops any whose canonical path differs from the listed one. The remaining paths are then
        // sorted into internal and removable entries.
        final List<StorageDeviceInfo> storageVolumeList = new ArrayList<StorageDeviceInfo>();
        final List<String> mMounts = new ArrayList<String>(); // 保存/proc/mounts中的所有路径
        final List<String> mVold = new ArrayList<String>(); // 保存/system/etc/vold.fstab中的所有路径

        // The default path is seeded into both lists so it always survives the intersection, and
        // it stays at index 0. That position matters later, because index 0 is treated as internal
        // when there are several paths.
        if (SDK_VERSION < 16) {
            mMounts.add("/mnt/sdcard");
            mVold.add("/mnt/sdcard");
        } else {
            mMounts.add("/storage/sdcard0");
            mVold.add("/storage/sdcard0");
        } // end if

        final File mountFile = new File("/proc/mounts");
        if (mountFile.exists()) { // 解析/proc/mounts
            // Scanner on a File throws FileNotFoundException, an IOException, which this method
            // passes on, so the caller falls back to getListByApi.
            final Scanner scanner = new Scanner(mountFile);
            while (scanner.hasNext()) {
                final String line = scanner.nextLine();
                if (line.startsWith("/dev/block/vold/")) {
                    // A /proc/mounts line reads device, mount point, file system type and so on,
                    // separated by spaces; field 1 is the mount point.
                    final String[] lineElements = line.split(" ");
                    if (lineElements != null && lineElements.length > 1) {
                        final String element = lineElements[1];
                        // Both default paths are skipped here because one of them was already
                        // seeded, which keeps it from appearing twice.
                        if (!element.equals("/mnt/sdcard") && !element.equals("/storage/sdcard0")) {
                            mMounts.add(element);
                        } // end if
                    } // end if
                } // end if
            } // end while
            scanner.close();
        } // end if

        final File voldFile = new File("/system/etc/vold.fstab");
        if (voldFile.exists()) { // 解析/system/etc/vold.fstab
            final Scanner scanner = new Scanner(voldFile);

            while (scanner.hasNext()) {
                final String line = scanner.nextLine();
                if (line.startsWith("dev_mount")) {
                    // In a dev_mount line the mount point is the third space-separated field;
                    // anything from its first colon on is cut, so /mnt/x:y becomes /mnt/x.
                    final String[] lineElements = line.split(" ");

                    if (lineElements != null && lineElements.length > 2) {
                        String element = lineElements[2];

                        if (element.contains(":")) {
                            element = element.substring(0, element.indexOf(":"));
                        } // end if

                        if (!element.equals("/mnt/sdcard") && !element.equals("/storage/sdcard0")) {
                            mVold.add(element);
                        } // end if
                    } // end if
                } // end if
            } // end while
            scanner.close();
        } // end if

        // Keeps each /proc/mounts path only if vold.fstab lists it too. Empty strings skip the
        // check and so are kept.
        for (final Iterator<String> iterator = mMounts.iterator(); iterator.hasNext(); ) { // 两者对比，不相同的则移除
            final String mount = iterator.next();
            if (!TextUtils.isEmpty(mount)) {
                if (!mVold.contains(mount)) {
                    iterator.remove();
                } // end if
            } // end if
        } // end for

        mVold.clear();
        final List<String> storagePathList = new ArrayList<String>();

        for (final String mount : mMounts) {
            final File root = new File(mount);
            // getCanonicalPath resolves symbolic links and may throw IOException, which is passed
            // on. A path that resolves elsewhere is dropped, so a linked alias does not show up as
            // an extra volume.
            final String rootPath = root.getCanonicalPath();
            if (mount.equals(rootPath)) {
                storagePathList.add(mount);
            } // end if
        } // end for
        mMounts.clear();

        // With a single path, hasInternalSdcard decides whether it is internal or removable. With
        // several, index 0 is internal and the rest are removable. Any entry whose total size is 0
        // is dropped and not counted. For example, [/storage/sdcard0, /storage/sdcard1] gives one
        // internal and one removable entry, each labelled without a number.
        int storageCounts = storagePathList.size();
        for (int i = 0; i < storageCounts; i++) {

            final String path = storagePathList.get(i);
            if (storageCounts == 1) {
                final StorageDeviceInfo storageItem = new StorageDeviceInfo();
                if (hasInternalSdcard()) {
                    storageItem.path = path;
                    storageItem.totalSize = getTotalSize(path);
                    storageItem.removeable = false;
                    if (storageItem.totalSize > 0L) {
                        storageVolumeList.add(storageItem);
                        mInternalSdCardCounts++;
                    } // end if
                } else {
                    storageItem.path = path;
                    storageItem.removeable = true;
                    storageItem.totalSize = getTotalSize(path);
                    if (storageItem.totalSize > 0L) {
                        storageVolumeList.add(storageItem);
                        mExternalSdCardCounts++;
                    } // end if
                } // end if
            } else {
                final StorageDeviceInfo storageItem = new StorageDeviceInfo();
                if (i == 0) {
                    storageItem.path = path;
                    storageItem.removeable = false;
                    storageItem.totalSize = getTotalSize(path);
                    if (storageItem.totalSize > 0L) {
                        storageVolumeList.add(storageItem);
                        mInternalSdCardCounts++;
                    } // end if
                } else {
                    storageItem.path = path;
                    storageItem.removeable = true;
                    storageItem.totalSize = getTotalSize(path);
                    if (storageItem.totalSize > 0L) {
                        storageVolumeList.add(storageItem);
                        mExternalSdCardCounts++;
                    } // end if
                } // end if
            } // end if
        } // end for

        // Same labelling as getListByHiddenApi: no suffix when a kind has exactly one entry, else
        // 1-based numbers in list order.
        int externalCounter = 1;
        int internalCounter = 1;

        for (StorageDeviceInfo storage : storageVolumeList) {
            if (storage.removeable) {
                if (mExternalSdCardCounts == 1) {
                    storage.displayName = SDCARD;
                } else {
                    storage.displayName = SDCARD + externalCounter;
                } // end if
                externalCounter++;
            } else {
                if (mInternalSdCardCounts == 1) {
                    storage.displayName = INSERTEDSDCARD;
                } else {
                    storage.displayName = INSERTEDSDCARD + internalCounter;
                } // end if
                internalCounter++;
            } // end if
        } // end for

        return storageVolumeList;
    }

    /**
     * Total size in bytes is block size times block count, for example 4096 × 1,000,000 =
     * 4,096,000,000. A null path gives 0, and any exception, such as StatFs rejecting the path, is
     * logged and also gives 0.
     */
    @SuppressLint("NewApi")
    public static long getTotalSize(final String path) {
        if (path == null) {
            return 0L;
        }
        long totalSize = 0;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = 0;
            long blockCount = 0;
            // The long getters exist from API 18 on; earlier releases only have the int versions,
            // whose results are widened before multiplying.
            if (SDK_VERSION >= 18) {
                blockSize = statFs.getBlockSizeLong();
                blockCount = statFs.getBlockCountLong();
            } else {
                blockSize = statFs.getBlockSize();
                blockCount = statFs.getBlockCount();
            }
            totalSize = blockSize * blockCount;
        } catch (Exception e) {
            totalSize = 0L;
            DebugLog.d(e.getMessage());
        }
        return totalSize;
    }

    /**
     * Same calculation as getTotalSize, but with the blocks StatFs reports as available to
     * applications; a null path or any exception gives 0.
     */
    @SuppressLint("NewApi")
    public static long getAvailableSize(final String path) {
        if (path == null) {
            return 0L;
        }
        long availableSize = 0;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = 0;
            long availableBlocks = 0;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            } else {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            }
            availableSize = blockSize * availableBlocks;
        } catch (Exception e) {
            availableSize = 0;
            DebugLog.d(e.getMessage());
        }
        return availableSize;
    }

    /**
     * Picks a unit by powers of 1024 and formats with "#.00", which always shows two decimals. For
     * example, 1536 gives "1.50K", 1073741824 gives "1.00G", 512 gives "512.00B" and 0 gives "0B".
     * The decimal separator follows the default locale.
     */
    public static String formatSize(final long size) {
        String fileSizeString = null;
        final DecimalFormat df = new DecimalFormat("#.00");
        if (size >= 1024) {
            if (size < 1024 * 1024) {
                fileSizeString = df.format((double) size / 1024) + "K";
            } else {
                if (size < 1024 * 1024 * 1024) {
                    fileSizeString = df.format((double) size / (1024 * 1024)) + "M";
                } else {
                    // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so the divisor
                    // needs no long arithmetic.
                    fileSizeString = df.format((double) size / (1024 * 1024 * 1024)) + "G";
                } // end inner if else
            } // end outer if else
        } else {
            if (size == 0) {
                fileSizeString = size + "B";
            } else {
                fileSizeString = df.format((double) size) + "B";
            } // end if
        } // end if
        // The "#.00" pattern writes no integer digit for values below 1, so a result that starts
        // with '.' gets a leading 0.
        if (fileSizeString.charAt(0) == '.') {
            fileSizeString = "0" + fileSizeString;
        } // end if
        return fileSizeString;
    } // end method

    /**
     * True only from API 9 on, and only when primary external storage is not removable;
     * getListByConfigFile then treats a lone path as internal.
     */
    private static boolean hasInternalSdcard() {
        return Build.VERSION.SDK_INT >= 9 && !Environment.isExternalStorageRemovable();
    } // end method

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as not writable.
     */
    private static boolean isWritable() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state); // 只读也未想用
    } // end method

    /**
     * 判断指定文件夹中是否包含制定文件
     */
    public static boolean hasFile(final String path, final String photoName) {
        // Returns true if any entry in the directory has a name whose part before the first dot
        // equals photoName; for example, "a.b.jpg" is compared as "a". Directories are compared
        // too, and the scan continues after a match. The result is false whenever primary external
        // storage is not mounted, even if path lies elsewhere.
        boolean flag = false;
        if (externalStorageAvailable()) {
            final File dir = new File(path);
            if (dir.exists()) {
                final File photoFile[] = dir.listFiles();
                if (photoFile == null) {
                    return false;
                }
                for (int i = 0; i < photoFile.length; i++) {
                    String fileName = photoFile[i].getName().split("\\.")[0];
                    if (fileName.equals(photoName)) {
                        flag = true;
                    }
                }
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }// end method

    /**
     * 判断SDCard是否可用
     */
    public static boolean externalStorageAvailable() {
        // Same MEDIA_MOUNTED test as isWritable, made public.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }

    /**
     * 获取内置SD卡剩余空间
     */
    @SuppressLint("NewApi")
    public static long getAvailableInternalStorageSize() {
        // Measures the partition holding the data directory; any exception is logged and 0 is
        // returned.
        File path = Environment.getDataDirectory();
        try {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = 0;
            long availableBlocks = 0;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            return availableBlocks * blockSize;
        } catch (Exception e) {
            DebugLog.d(e.getMessage());
        }

        return 0;
    }

    /**
     * 获取内置SD卡总容量
     */
    @SuppressLint("NewApi")
    public static long getTotalInternalStorageSize() {
        // Total bytes of the data directory's partition, using the same API 18 split; any
        // exception gives 0.
        File path = Environment.getDataDirectory();
        try {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = 0;
            long totalBlocks = 0;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }
            return totalBlocks * blockSize;
        } catch (Exception e) {
            DebugLog.d(e.getMessage());
        }
        return 0;

    }


    /**
     * 获取外置SD卡剩余空间
     */
    @SuppressLint("NewApi")
    public static long getAvailableExternalStorageSize() {
        // Free bytes available to applications on the primary external storage directory; any
        // exception gives 0.
        File path = Environment.getExternalStorageDirectory();
        try {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = 0;
            long availableBlocks = 0;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            return availableBlocks * blockSize;
        } catch (Exception e) {
            DebugLog.d(e.getMessage());
        }

        return 0;
    }

    /**
     * 获取指定路径所在空间的剩余可用容量字节数
     *
     * @param path
     * @return 容量字节 SDCard可用空间，内部存储可用空间
     */
    @SuppressLint("NewApi")
    public static long getAvailableSizeForPath(final String path) {
        // Works for any path StatFs accepts; a path it rejects, null included, ends in the catch
        // block and returns 0.
        try {
            StatFs stat = new StatFs(path);
            long blockSize = 0;
            long availableBlocks = 0;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            return availableBlocks * blockSize;
        } catch (Exception e) {
            DebugLog.d(e.getMessage());
        }

        return 0;
    }

    /**
     * 获取外置SD卡总容量
     */
    @SuppressLint("NewApi")
    public static long getTotalExternalStorageSize() {
        // Total bytes of the primary external storage directory's partition; any exception gives
        // 0.
        File path = Environment.getExternalStorageDirectory();
        try {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = 0;
            long totalBlocks = 0;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }
            return totalBlocks * blockSize;
        } catch (Exception e) {
            DebugLog.d(e.getMessage());
        }
        return 0;

    }


    /*
     * 递归删除文件或目录
     */
    public static void deleteFile(final File file) {
        // Deletes depth-first, so each directory's children are gone before File.delete is tried
        // on the directory, which only removes empty directories. The delete results are ignored,
        // so a failure is silent.
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (final File child : files) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Adds up the lengths of all regular files beneath this directory, recursively. A plain file
     * or an unlistable directory gives 0, because listFiles returns null for them. For example, a
     * 100-byte file plus a subfolder holding 50 bytes totals 150.
     */
    public static long getFileSize(final File file) {
        long size = 0;
        final File flist[] = file.listFiles();
        if (flist == null) {
            size = 0;
        } else {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();

                }
            }
        }
        return size;
    }
}
