/*
 * Gson-mapped data holders for platform calls: a version number, a created order, an
 * anti-indulgence stop flag, init configuration and a login verification result. Fields annotated
 * with @SerializedName map snake_case JSON keys, while the others match by field name. InitEntity
 * turns itself into InitData, mapping a log-level string to a numeric analysis type.
 * LoginVerifyEntity flattens itself into a key/value map, merging extra JSON strings, or converts
 * into UserData.
 */
package com.torvinor.module.platform;

import android.text.TextUtils;

import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.module.platform.data.InitData;
import com.torvinor.module.platform.data.UserData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface PlatformApiServer {

    /**
     * Classes nested in an interface are implicitly public and static, so each can be created
     * without an enclosing instance.
     */
    class VersionEntity {
        private int version;

        public VersionEntity(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }
    }


    class CreateOrderEntity {
        @Expose
        @SerializedName("order_no")
        private String orderNo;

        private String currency;

        private String amount;

        @Expose
        @SerializedName("foreign_serial")
        private String foreignSerial;

        @SerializedName("encode_order")
        private String encodeOrder;
        private String account;

        public String getOrderNo() {
            return orderNo;
        }

        public String getCurrency() {
            return currency;
        }

        public String getAmount() {
            return amount;
        }

        public String getForeignSerial() {
            return foreignSerial;
        }

        public String getEncodeOrder() {
            return encodeOrder;
        }

        public String getAccount() {
            return account;
        }

    }

    class AntiIndulgenceEntity {
        private boolean stop;

        public AntiIndulgenceEntity() {
        }

        public boolean isStop() {
            return stop;
        }
    }

    class InitEntity {

        @Expose
        @SerializedName("announce_url")
        private String announceUrl = "";

        @Expose
        @SerializedName("push_alias_type")
        private int pushAliasType = 1;

        private boolean protocol;

        public boolean isProtocol() {
            return protocol;
        }

        @Expose
        @SerializedName("qr_enabled")
        private boolean qrEnabled;

        @Expose
        @SerializedName("log_level")
        private String analysisLogLevel;

        public boolean isQrEnabled() {
            return qrEnabled;
        }

        public String getAnnounceUrl() {
            return announceUrl;
        }

        public String getAnalysisLogLevel() {
            return analysisLogLevel;
        }

        public int getPushAliasType() {
            return pushAliasType;
        }

        /**
         * Only protocol, qrEnabled and the derived analysis type are copied; announceUrl and
         * pushAliasType stay on this entity.
         */
        public InitData toInitData() {
            InitData initData = new InitData();
            initData.setProtocol(protocol);
            initData.setQrEnabled(qrEnabled);

            int type = 1;
            // Case-sensitive mapping: "WARNING" gives 3, "ERROR" gives 2, and anything else,
            // including null or "warning", keeps 1; the constant comes first so a null level
            // cannot throw.
            if ("WARNING".equals(analysisLogLevel)) {
                type = 3;
            } else if ("ERROR".equals(analysisLogLevel)) {
                type = 2;
            }
            initData.setAnalysisType(type);
            return initData;
        }
    }

    public class LoginVerifyEntity {

        @Expose
        @SerializedName("combo_id")
        long comboId;

        @Expose
        @SerializedName("open_id")
        String openId;

        @Expose
        @SerializedName("combo_token")
        String comboToken;

        String data;

        @SerializedName("account_type")
        int accountType;

        boolean heartbeat = false;

        /**
         * Later puts overwrite earlier ones, so keys from sdkVerifyInfoData win over keys from
         * data, which win over the fixed fields. For example, data {"open_id":"b"} replaces
         * openId. If data is not valid JSON, the outer catch returns only the six fixed entries;
         * if only sdkVerifyInfoData is invalid, the inner catch keeps everything merged before it.
         */
        public Map<String, Object> toMap(String sdkVerifyInfoData) {
            Map<String, Object> map = new HashMap<>();
            try {
                map.put("combo_id", comboId);
                map.put("open_id", openId);
                map.put("combo_token", comboToken);
                map.put("device_id", InfoModuleHandler.Companion.getInstance().getDeviceId());
                map.put("channel_id", InfoModuleHandler.Companion.getInstance().getChannelId());
                map.put("app_id", InfoModuleHandler.Companion.getInstance().getAppId());
                if(!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                        String key = it.next();
                        map.put(key, jsonObject.get(key));
                    }
                }
                if (!TextUtils.isEmpty(sdkVerifyInfoData)) {
                    try {
                        JSONObject obj = new JSONObject(sdkVerifyInfoData);
                        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                            String key = it.next();
                            map.put(key, obj.get(key));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return map;
        }

        public Map<String, Object> toMap() {
            // Passing null skips the second merge, since the isEmpty check treats null as empty.
            return toMap(null);
        }

        public void setComboId(long comboId) {
            this.comboId = comboId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getOpenId() {
            return openId;
        }

        public String getComboToken() {
            return comboToken;
        }

        public int getAccountType() {
            return accountType;
        }

        public void setComboToken(String comboToken) {
            this.comboToken = comboToken;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * No setter exists, so this is true only when deserialization set heartbeat; otherwise it
         * stays false.
         */
        public boolean needHeart() {
            return heartbeat;
        }

        /**
         * Copies the raw data string unparsed and, unlike toMap, adds no device, channel or app
         * ids.
         */
        public UserData toUserData() {
            UserData userData = new UserData();
            userData.setComboId(comboId);
            userData.setOpenId(openId);
            userData.setToken(comboToken);
            userData.setData(data);
            userData.setHeartBeat(heartbeat);
            userData.setAccountType(accountType);
            return userData;
        }
    }
}
