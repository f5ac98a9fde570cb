package cn.ixvaren.centerplatform.web.js.dsbridge;

/**
 * 以 DSBridge 注入网页的 api 对象，网页以 "namespace.方法名" 调用
 */
public abstract class BaseOPDsJavascriptInterface {

    public abstract String getNamespace();
}
