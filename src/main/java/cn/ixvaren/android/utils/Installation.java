/*
 * Caches the id in sID after the first call. synchronized lets only one thread at a time run this,
 * so only one UUID file is created. The file gets a fresh random UUID only if it is missing; its
 * whole content is then read back as UTF-8 and becomes the id.
 */
package cn.ixvaren.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * An id of this installation of the app: a random UUID, made on first use and kept in the app's
 * files until the app is uninstalled.
 */
public class Installation {
    private static final String INSTALLATION_FILE = "INSTALLATION";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static String sID;

    public static synchronized String id(Context context) {
        if (sID == null) {
            File file = new File(context.getFilesDir(), INSTALLATION_FILE);
            try {
                // An existing file is never rewritten, so the id stays the same across launches,
                // and the value always comes from the file rather than from a freshly made UUID.
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(UUID.randomUUID().toString().getBytes(UTF_8));
                    } finally {
                        out.close();
                    }
                }
                byte[] bytes = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                try {
                    int read = 0;
                    // read may return fewer bytes than asked, so this loops until the array is
                    // full or the stream ends.
                    while (read < bytes.length) {
                        int n = in.read(bytes, read, bytes.length - read);
                        if (n < 0) break;
                        read += n;
                    }
                } finally {
                    in.close();
                }
                sID = new String(bytes, UTF_8);
            } catch (IOException e) {
                // sID stays null on failure, so the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
