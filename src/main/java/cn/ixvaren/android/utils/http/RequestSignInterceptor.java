/*
 * Adds a "client-sign" header to GET requests that have query parameters and to POST requests with
 * a FormBody. Parameters are sorted by name and joined as name=value&, with key=VERIFY_SIGN_KEY
 * appended. That string is hashed by MD5Util and the result is upper-cased. Every other request
 * passes through unchanged.
 */
package cn.ixvaren.android.utils.http;

import cn.ixvaren.java.utils.Hex;
import cn.ixvaren.java.utils.MD5Util;
import cn.ixvaren.java.utils.StringUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求加签
 */
public class RequestSignInterceptor implements Interceptor {

    /**
     * Appended as the last key= pair of every string that gets signed.
     */
    private static final String VERIFY_SIGN_KEY = "YOUR_SIGN_KEY";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        //get加签
        String full_sign_key = "";
        // queryParameterNames is a set, so a repeated name is signed once with its first value.
        // "?b=2&a=1" is signed as "a=1&b=2&key=…". A URL with no query leaves the string empty,
        // and no header is added.
        if ("GET".equals(request.method())) {
            HttpUrl httpUrl = request.url();
            List<String> list = new ArrayList<String>(httpUrl.queryParameterNames());
            Collections.sort(list);
            if (list.size() > 0) {
                for (String param : list) {
                    full_sign_key += param + "=" + httpUrl.queryParameter(param) + "&";
                }
                full_sign_key = full_sign_key + "key=" + VERIFY_SIGN_KEY;
            }

        } else if ("POST".equals(request.method()) && request.body() instanceof FormBody) {
            FormBody formBody = (FormBody) request.body();
            HashMap<String, String> params = new HashMap<>();
            for (int i = 0; i < formBody.size(); i++) {
                // Names stay URL-encoded while values are decoded with URLDecoder's
                // single-argument form. Because a HashMap is used, a repeated name keeps only its
                // last value.
                params.put(formBody.encodedName(i), URLDecoder.decode(formBody.encodedValue(i)));
            }

            ArrayList<String> list = new ArrayList<>(params.keySet());
            //获取键值对列表，并按参数名称升序排列
            Collections.sort(list);
            for (String key : list) {
                full_sign_key += key + "=" + params.get(key) + "&";
            }

            //POST参数加签
            full_sign_key = full_sign_key + "key=" + VERIFY_SIGN_KEY;
        }

        //请求头里添加 sign
        if (!StringUtil.isEmpty(full_sign_key)) {
            // addHeader appends, so a client-sign header already on the request is kept next to
            // the new one.
            String client_sign = MD5Util.md5(full_sign_key);
            Request requestAddSign = request.newBuilder().addHeader("client-sign", client_sign.toUpperCase()).build();
            return chain.proceed(requestAddSign);
        } else {
            return chain.proceed(request);
        }
    }

    /**
     * Returns the hex digest of data's bytes, encoded with the platform default charset, using the
     * "SHA" algorithm, which is SHA-1. intercept does not call it.
     */
    public String sha1(String data) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return Hex.encodeHexString(md.digest(data.getBytes()));
    }
}
