/*
 * Maps an ad image URL to a cache file and decides whether the ad should be shown. The file is
 * named by the MD5 of the URL plus a ".zy" suffix and lives in the "AD" child of the app's root
 * cache directory. checkNeedShowAD parses the ad config JSON stored in AppLocalCache and answers
 * true only when two things hold: the config's image file already exists on disk, and its id
 * followed by a comma is absent from the stored not-interested list.
 */
package com.talnetec.ixvaren.util;

import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.gson.GsonParseException;
import cn.ixvaren.android.utils.gson.GsonParseUtil;
import cn.ixvaren.java.utils.MD5Util;

import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.ADConfig;

import java.io.File;

public class ADUtil {

    /**
     * 获取AD图片本地缓存名字
     */
    public static String getADImageLocalNameByUrl(String url) {
        // The name depends only on the URL, so the same URL maps to the same file on every call,
        // and a different URL gets a different file.
        return MD5Util.md5(url) + ".zy";
    }

    /**
     * 获取AD图片缓存目录
     */
    public static File getADImageCacheDir() {
        return StorageUtil.getChildDirOfAppRootCache("AD");
    }

    /**
     * 获取AD图片本地缓存文件
     */
    public static File getADImageLocalFileByUrl(String url) {
        return new File(getADImageCacheDir(), getADImageLocalNameByUrl(url));
    }

    /**
     * 获取AD图片本地文件路径
     */
    public static String getADImageLocalPathByUrl(String url) {
        return getADImageLocalFileByUrl(url).getAbsolutePath();
    }

    /**
     * 检查指定AD图片是否被缓存了
     */
    public static boolean adImageHasCached(String url) {
        // A directory that happens to carry this name does not count as cached, which is why
        // isFile is checked as well as exists.
        File adImageFile = new File(getADImageLocalPathByUrl(url));
        if (adImageFile.exists() && adImageFile.isFile()) {
            return true;
        }

        return false;
    }

    /**
     * 检测ad图片是否需要显示出来，要求至少缓存了广告图片到本地、广告ID未包含在用户点击过不感兴趣的列表中
     */
    public static boolean checkNeedShowAD() {
        boolean isNeedShowAD = false;
        try {
            ADConfig adConfig = GsonParseUtil.parse(AppLocalCache.getADConfig(), ADConfig.class);
            // A null config leaves the result false, as does a parse failure caught below.
            if (adConfig != null) {
                if (adImageHasCached(adConfig.getImgUrl())) {
                    // The id is looked up with a trailing comma appended, e.g. id 7 is searched
                    // for as "7," in the not-interested list.
                    if (!AppLocalCache.getNoInterestingADList().contains((adConfig.getId() + ","))) {
                        isNeedShowAD = true;
                    }
                }
            }
        } catch (GsonParseException e) {
            // 如果解析错误，则不显示AD
        }
        return isNeedShowAD;
    }
}
