package cn.ixvaren.android.utils.http.model;

import java.io.File;
import java.net.URLConnection;

/**
 * A file part of a multipart upload: the file itself or its bytes, the file name, and the name of
 * the form field (formnames). The content type follows the file name.
 */
public class FormFile {
    private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    private File file;
    private byte[] fileData;
    private String fileName;
    private String formnames;
    private String contentType;

    public FormFile(byte[] fileData, String fileName, String formnames) {
        this.fileData = fileData;
        this.fileName = fileName;
        this.formnames = formnames;
        this.contentType = guessContentType(fileName);
    }

    public FormFile(File file, String formnames) {
        this.file = file;
        this.fileName = file.getName();
        this.formnames = formnames;
        this.contentType = guessContentType(fileName);
    }

    public File getFile() {
        return file;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFormnames() {
        return formnames;
    }

    public String getContentType() {
        return contentType;
    }

    private static String guessContentType(String fileName) {
        String type = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
        return type == null ? DEFAULT_CONTENT_TYPE : type;
    }
}
