/*
 * Event holding one reason string, fixed at construction and only readable.
 */
package com.talnetec.ixvaren.facelogin.event;

public class FaceReDetectEvent {

	private String reason;

	public FaceReDetectEvent(String reason) {
		super();
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}
}
