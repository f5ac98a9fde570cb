/*
 * Event carrying the file path of a detected face image. The path can also be replaced later
 * through its setter.
 */
package com.talnetec.ixvaren.facelogin.event;

public class FaceDetectEvent {

	private String faceImagePath;
	public FaceDetectEvent(String faceImagePath) {
		super();
		this.faceImagePath = faceImagePath;
	}
	public String getFaceImagePath() {
		return faceImagePath;
	}
	public void setFaceImagePath(String faceImagePath) {
		this.faceImagePath = faceImagePath;
	}
	
}
