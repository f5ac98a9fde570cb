/*
 * Adds nothing to ResponseResult and serves only as a distinct type.
 */
package com.talnetec.ixvaren.facelogin.model;

public class RegResult extends ResponseResult {
}
