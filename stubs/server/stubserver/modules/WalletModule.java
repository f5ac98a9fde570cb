package stubserver.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

/**
 * The wallet ("WalletApi"): each user's balance in table "wallets" (user_id, balance), the pay
 * code last given to a user in "pay_codes" (user_id, code, time), payments in
 * "wallet_transactions", the gesture password as the user row's "wallet_password" (user_info
 * answers it). Collect codes and gesture passwords come 3DES-encoded with the app's key
 * (util/Des3Util); des3Decode reads them (the scan module decodes collect codes with it).
 */
public final class WalletModule {

    private static final String DES3_KEY = "ixvaren-wallet-des3-key!";
    private static final Random RANDOM = new Random();

    private WalletModule() {
    }

    public static void register(StubServer s) {
        // a new pay code replaces the user's previous one: first digit 1~9, then 8 digits of seconds
        // since the start of the year, then that number plus seconds / digit sum plus the user id
        s.api("WalletApi", "barcode", req -> {
            int uid = req.userId();
            Calendar start = Calendar.getInstance();
            start.set(start.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
            start.set(Calendar.MILLISECOND, 0);
            long seconds = (System.currentTimeMillis() - start.getTimeInMillis()) / 1000;
            JsonObject old = req.store.find("pay_codes", "user_id", uid);
            String code;
            do { // a refresh within the same second still gives a new code
                String head = (RANDOM.nextInt(9) + 1) + String.format("%08d", seconds);
                int seed = 0;
                for (char c : head.toCharArray()) {
                    seed += c - '0';
                }
                code = head + (Long.parseLong(head) + seconds / seed + uid);
            } while (old != null && code.equals(old.get("code").getAsString()));
            if (old != null) {
                req.store.remove("pay_codes", old.get("id").getAsInt());
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", uid);
            row.addProperty("code", code);
            row.addProperty("time", System.currentTimeMillis() / 1000);
            req.store.insert("pay_codes", row);
            return code;
        });

        s.api("WalletApi", "pay", req -> {
            JsonObject payer = req.user();
            String payerCode = MyModule.codeOf(payer);
            if (req.get("pay_user_code") != null && !req.get("pay_user_code").equals(payerCode)) {
                throw new ApiError("付款人不是当前用户");
            }
            JsonObject receiver = MyModule.userByCode(req.store, req.require("rec_user_code"));
            if (receiver == null) {
                throw new ApiError("00001", "收款人不存在");
            }
            if (receiver.get("id").getAsInt() == payer.get("id").getAsInt()) {
                throw new ApiError("不能向自己付款");
            }
            BigDecimal money;
            try {
                money = new BigDecimal(req.require("transaction_money"));
            } catch (NumberFormatException e) {
                throw new ApiError("金额不正确");
            }
            if (money.signum() <= 0) {
                throw new ApiError("金额不正确");
            }
            JsonObject from = wallet(req.store, payer.get("id").getAsInt());
            JsonObject to = wallet(req.store, receiver.get("id").getAsInt());
            BigDecimal balance = from.get("balance").getAsBigDecimal();
            if (balance.compareTo(money) < 0) {
                throw new ApiError("余额不足");
            }
            from.addProperty("balance", balance.subtract(money));
            to.addProperty("balance", to.get("balance").getAsBigDecimal().add(money));
            JsonObject t = new JsonObject();
            t.addProperty("pay_user_id", payer.get("id").getAsInt());
            t.addProperty("rec_user_id", receiver.get("id").getAsInt());
            t.addProperty("consumption_code", req.require("consumption_code"));
            t.addProperty("transaction_money", money);
            t.addProperty("pay_type", req.get("pay_type"));
            t.addProperty("terminal_type", req.get("terminal_type"));
            t.addProperty("time", System.currentTimeMillis() / 1000);
            req.store.insert("wallet_transactions", t);
            return null;
        });

        // changing a set password needs the old one; the first one is set without
        s.api("WalletApi", "set_gesture_pwd", req -> {
            JsonObject user = req.user();
            String newPwd = req.require("new_pwd");
            if (des3Decode(newPwd) == null) {
                throw new ApiError("手势密码格式不正确");
            }
            JsonElement current = user.get("wallet_password");
            if (current != null && !current.isJsonNull() && !current.getAsString().isEmpty()
                    && !current.getAsString().equals(req.get("old_pwd"))) {
                throw new ApiError("原手势密码不正确");
            }
            user.addProperty("wallet_password", newPwd);
            return null;
        });
    }

    /** The user's wallet row, made with balance 0 if the user has none. */
    private static JsonObject wallet(Store store, int uid) {
        JsonObject w = store.find("wallets", "user_id", uid);
        if (w == null) {
            w = new JsonObject();
            w.addProperty("user_id", uid);
            w.addProperty("balance", BigDecimal.ZERO);
            store.insert("wallets", w);
        }
        return w;
    }

    /** The plain text of a 3DES-encoded (Base64) text of the app, or null if it is not one. */
    public static String des3Decode(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES3_KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
