/*
 * Buffers request and response lines separately, each append adding a trailing newline, then
 * writes each buffer as one error-level entry under the OPHttpClient tag, so output appears only
 * in debug mode.
 */
package cn.ixvaren.centerplatform.utils.http;

import cn.ixvaren.centerplatform.utils.OPLogUtil;

/**
 * 收集一次请求的请求与应答信息，整段输出到日志
 */
class OPHttpClientLogger {

    private static final String TAG = "OPHttpClient";

    private final StringBuilder requestMessage = new StringBuilder();
    private final StringBuilder responseMessage = new StringBuilder();

    void appendRequestMessage(String message) {
        requestMessage.append(message).append('\n');
    }

    void appendResponseMessage(String message) {
        responseMessage.append(message).append('\n');
    }

    void logRequestMessage() {
        OPLogUtil.e(TAG, "REQUEST\n" + requestMessage);
    }

    void logResponseMessage() {
        OPLogUtil.e(TAG, "RESPONSE\n" + responseMessage);
    }
}
