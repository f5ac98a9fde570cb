/*
 * Runs onExcute directly on the calling thread inside excute. Any exception is turned into a
 * code-0 result that is passed to the CompletionHandler. On success, onExcute must complete the
 * handler itself.
 */
package com.talnetec.ixvaren.dsbridge;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public abstract class JsBaseDataAsynTask {
    protected CompletionHandler handler;

    public JsBaseDataAsynTask(CompletionHandler handler) {
        this.handler = handler;
    }
    /**
     * Implementations reply through handler.complete when they succeed; excute only replies when
     * something throws.
     */
    public abstract void onExcute()throws ZYException, BizFailure, JSONException;
    public void excute(){
        try {
            onExcute();
        }catch (JSONException e) {
            // A JSONException yields the generic failure string rather than its own message.
            String resultMsg=BaseJsApi.buildResultMsg(0, App.getAppContext().getString(R.string.opreation_failure),"");
            try {
                // If even this result cannot be parsed, the JavaScript side receives no reply at
                // all.
                handler.complete(new JSONObject(resultMsg));
            } catch (JSONException ex) {
            }
        }catch (Exception e){
            // Other exceptions, including ZYException and BizFailure, pass their own message
            // through, which may be null.
            String resultMsg=BaseJsApi.buildResultMsg(0, e.getMessage(),"");
            try {
                handler.complete(new JSONObject(resultMsg));
            } catch (JSONException ex) {
            }
        }
    }

}
