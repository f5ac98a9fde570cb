/*
 * Loads images into ImageViews through one lazily built Picasso instance. That instance uses an
 * OkHttp client that sets browser-like Accept and User-Agent headers, keeps a 100 MB HTTP disk
 * cache in the picture cache directory, and holds decoded bitmaps in a memory LRU sized from the
 * heap. Each loadImage overload checks its inputs, which also builds Picasso if needed. It then
 * picks a resource, file or URL source from the string's prefix, applies placeholder, error and
 * cache options, and starts the load into the view. Calling initPicasso early is optional.
 */
package cn.ixvaren.android.utils.image.load;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.ixvaren.android.utils.LogUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoadImageUtil {

    /**
     * Passed to loggingEnabled, so Picasso's logging stays off.
     */
    private static final boolean LOG_TAG = false;

    /**
     * 全局的 Picasso 实例
     */
    private static Picasso sPicassoInstance;
    public static String PREFIX_FILE = "file://";
    public static String PREFIX_DRAWABLE = "drawable://";

    public static void initPicasso(Context context) {
        // The null check keeps the build to a single run, because Picasso.setSingletonInstance
        // accepts only one instance per process.
        if (sPicassoInstance == null) {
            OkHttpClient.Builder builder = HttpUtil.getDefaultOkHttpClientBuilder();
            // Picasso 请求头拦截器
            Interceptor headerInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request().newBuilder()
                            .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                            .header("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.87 Safari/537.36")
                            .build();
                    return chain.proceed(request);
                }
            };
            builder.addInterceptor(headerInterceptor);
            // 配置 http 缓存目录
            File httpCacheDir = StorageUtil.getPicCacheDir();
            // 100*1024*1024 is 104,857,600 bytes of disk cache.
            Cache cache = new Cache(httpCacheDir, 100*1024*1024);    //max 100MB
            builder.cache(cache);
            // OkHttpClient
            OkHttpClient client = builder.build();
            // MemoryCache
            long maxMemory = Runtime.getRuntime().maxMemory();
            // The cap is 15% of the maximum heap, cast to int. For example, a 256 MB heap
            // (268,435,456 bytes) gives 40,265,318 bytes.
            LruCache memoryCache = new LruCache((int) (maxMemory*0.15f));

            // 创建 Picasso 实例
            Picasso.Builder builder1 = new Picasso.Builder(context.getApplicationContext());
            builder1.downloader(new OkHttp3Downloader(client));
            builder1.memoryCache(memoryCache);
            builder1.loggingEnabled(LOG_TAG);
            sPicassoInstance = builder1.build();
            Picasso.setSingletonInstance(sPicassoInstance);
        }
    }

    /**
     * Uses the memory cache but bypasses the HTTP disk cache, because noNetWorkCache defaults to
     * true.
     */
    public static void loadImage(Context context, String url, int placeHolderDrawable, int errorDrawable, ImageView target) {
        loadImage(context, url, placeHolderDrawable, errorDrawable, target, false, true);
    }

    public static void loadImage(Fragment fragment, String url, int placeHolderDrawable, int errorDrawable, ImageView target) {
        loadImage(fragment, url, placeHolderDrawable, errorDrawable, target, false, true);
    }

    public static void loadImage(Context context, String url, int placeHolderDrawable, int errorDrawable,
                                 ImageView target, boolean noMemoryCache, boolean noNetWorkCache) {

        // Bad input or a destroyed activity ends the call silently, without showing the error
        // drawable.
        if (!checkPreconditions(context, url, target)) return;

        RequestCreator requestCreator = getRequestCreator(url);

        // Null here only comes from a drawable id that is not a number.
        if (requestCreator == null) return;

        configureRequest(requestCreator, placeHolderDrawable, errorDrawable,
                noMemoryCache, noNetWorkCache);

        // into runs last, so every option is already set when the request starts.
        requestCreator.into(target);
    }

    public static void loadImage(Fragment fragment, String url, int placeHolderDrawable, int errordrawable,
                                 ImageView target, boolean noMemoryCache, boolean noNetWorkCache) {

        // A fragment that is not attached has no activity, so nothing is loaded.
        if (fragment == null || fragment.getActivity() == null) return;

        if (!checkPreconditions(fragment.getActivity(), url, target)) return;

        RequestCreator requestCreator = getRequestCreator(url);

        if (requestCreator == null) return;

        configureRequest(requestCreator, placeHolderDrawable, errordrawable,
                noMemoryCache, noNetWorkCache);

        requestCreator.into(target);
    }

    /**
     * Initialization comes before the input checks, so even a rejected call builds the Picasso
     * instance.
     */
    private static boolean checkPreconditions(Context context, String url, ImageView target) {
        if (sPicassoInstance == null) {
            initPicasso(context);
        }
        if (TextUtils.isEmpty(url) || target == null) return false;
        // isDestroyed exists only from API 17, so below that level destroyed activities still pass
        // this check.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                ((Activity)context).isDestroyed()) return false;
        return true;
    }

    private static RequestCreator getRequestCreator(String url) {
        if (url.startsWith(PREFIX_DRAWABLE)) {
            try {
                int id = Integer.parseInt(url.replace(PREFIX_DRAWABLE, ""));
                return sPicassoInstance.load(id);
            } catch (NumberFormatException e) {
                LogUtil.e("LOAD_IMAGE", "无效的drawable ID: " + url);
                return null;
            }
        } else if (url.startsWith(PREFIX_FILE)) {
            String filePath = url.replace(PREFIX_FILE, "");
            return sPicassoInstance.load(new File(filePath));
        }
        return sPicassoInstance.load(url);
    }

    private static void configureRequest(RequestCreator requestCreator, int placeHolderDrawable, int errorDrawable,
                                         boolean noMemoryCache, boolean noNetWorkCache) {

        // Zero means no placeholder. Any other value is used as a drawable id.
        if (placeHolderDrawable != 0) {
            requestCreator.placeholder(placeHolderDrawable);
        }

        if (errorDrawable != 0) {
            requestCreator.error(errorDrawable);
        }

        if (noMemoryCache) {
            // NO_CACHE skips reading from the memory cache, and NO_STORE skips writing the result
            // back to it.
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        } else {
            // default memory policy: read from and write to the memory cache
        }

        if (noNetWorkCache) {
            // NO_CACHE and NO_STORE make the request skip reading and writing the OkHttp disk
            // cache.
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
        } else {
            // default network policy: read from and write to the http cache
        }

        // Every request turns off the fade-in, so images appear in the view at once.
        requestCreator.noFade();

    }


}
