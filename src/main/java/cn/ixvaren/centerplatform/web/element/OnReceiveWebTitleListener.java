/*
 * Callback that receives page titles from both the chrome client and the view client.
 */
package cn.ixvaren.centerplatform.web.element;

public interface OnReceiveWebTitleListener {
    void onReceiveWebTitle(String webTitle);
}
