/*
 * Contract for turning a response string into a typed model, with failures reported as FaceError.
 */
package com.talnetec.ixvaren.facelogin.parser;

import com.talnetec.ixvaren.facelogin.exception.FaceError;

public interface Parser<T> {
    T parse(String obj) throws FaceError;
}
