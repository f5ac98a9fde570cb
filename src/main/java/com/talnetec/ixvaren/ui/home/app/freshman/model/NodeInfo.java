/*
 * Gson model of one freshman check-in step, as returned by genQrCode and by self-help scans. It
 * carries the step status, a QR code with its refresh interval, the goods handed out, and the
 * scanned student. Nested static classes model the goods with their images and the student with
 * key/value properties. Only status and its description can be changed after parsing, through
 * setters.
 */
package com.talnetec.ixvaren.ui.home.app.freshman.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.model.BaseModel;

import java.util.List;

/**
 * 新生报到流程中的一个环节。status：0 未完成（出示二维码），1 已完成，2 工作人员已确认、待学生确认领取物品；
 * type 不为 0 的环节发放物品，需学生确认领取。自助办理时 newStudent 为所扫二维码的学生。
 */
public class NodeInfo extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("node_id")
    private String nodeId;
    private String name;
    private int type;
    private int status;
    @SerializedName("node_status_description")
    private String nodeStatusDescription;
    @SerializedName("qr_code")
    private String qrCode;
    /**
     * This is a primitive int, so it is 0 when the JSON omits the key.
     */
    @SerializedName("qr_code_refresh_frequency")
    private int qrCodeRefreshFrequency;
    /**
     * Gson leaves this null when the reply has no goods key, so callers must check for null before
     * iterating.
     */
    @SerializedName("goods")
    private List<FreshmanGoods> goodsList;
    @SerializedName("new_student")
    private NewStudent newStudent;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes the status only in memory; nothing here tells the server.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getNodeStatusDescription() {
        return nodeStatusDescription;
    }

    public void setNodeStatusDescription(String nodeStatusDescription) {
        this.nodeStatusDescription = nodeStatusDescription;
    }

    public String getQrCode() {
        return qrCode;
    }

    /**
     * 二维码的刷新间隔（秒）
     */
    public int getQrCodeRefreshFrequency() {
        return qrCodeRefreshFrequency;
    }

    public List<FreshmanGoods> getGoodsList() {
        return goodsList;
    }

    public NewStudent getNewStudent() {
        return newStudent;
    }

    /**
     * 环节发放的一种物品；单价、数量按服务器给的文字显示
     */
    public static class FreshmanGoods extends BaseModel {
        private static final long serialVersionUID = 1L;

        private String name;
        private String price;
        private String property;
        private String num;
        @SerializedName("images")
        private List<GoodsImage> imageList;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getProperty() {
            return property;
        }

        public String getNum() {
            return num;
        }

        public List<GoodsImage> getImageList() {
            return imageList;
        }

        /**
         * The JSON images array holds objects with a url field, not plain strings, so each entry
         * is wrapped in this class.
         */
        public static class GoodsImage extends BaseModel {
            private static final long serialVersionUID = 1L;

            private String url;

            public String getUrl() {
                return url;
            }
        }
    }

    /**
     * 新生的头像、姓名和各项信息（学院、专业等）
     */
    public static class NewStudent extends BaseModel {
        private static final long serialVersionUID = 1L;

        private String avatar;
        private String name;
        private List<PropertyBean> property;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public List<PropertyBean> getProperty() {
            return property;
        }

        /**
         * One label and value pair, such as a college or a major, taken straight from the server.
         */
        public static class PropertyBean extends BaseModel {
            private static final long serialVersionUID = 1L;

            private String key;
            private String value;

            public String getKey() {
                return key;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
