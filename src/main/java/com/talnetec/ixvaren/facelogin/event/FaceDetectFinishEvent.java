/*
 * Event with no state; its type alone carries the meaning.
 */
package com.talnetec.ixvaren.facelogin.event;

public class FaceDetectFinishEvent {
	
	public FaceDetectFinishEvent() {
		
	}
}
