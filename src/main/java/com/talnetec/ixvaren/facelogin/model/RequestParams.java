/*
 * Contract for supplying request data as text fields, file attachments and a JSON body.
 */
package com.talnetec.ixvaren.facelogin.model;

import java.io.File;
import java.util.Map;

public interface RequestParams {
    Map<String, String> getStringParams();

    Map<String, File> getFileParams();

    String getJsonParams();
}
