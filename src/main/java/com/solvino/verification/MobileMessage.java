/*
 * Calls an SMS verification service over blocking form-encoded POSTs built from SMS_URL. sendMsg
 * posts a phone number to "send", and checkMsg posts the number and code to "verify". post returns
 * the raw response body, and result reads it as JSON, mapping code 200 to "success" and anything
 * else to the service's message. Network errors and replies that are not JSON reach the caller as
 * exceptions.
 */
package com.solvino.verification;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 短信验证码:发送验证码、校验验证码(阻塞请求,需在子线程调用)
 */
public class MobileMessage {

    /**
     * 短信验证服务地址,由 MyApplicantion 启动时设置
     */
    public static String SMS_URL;

    private static final String CHARSET = "UTF-8";
    private static final int TIMEOUT = 10 * 1000;
    private static final int CODE_OK = 200;

    /**
     * 向手机号发送验证码
     * @param phone 手机号
     * @return 成功返回"success",否则返回服务返回的错误信息
     */
    public static String sendMsg(String phone) throws IOException, JSONException {
        String body = "mobile=" + URLEncoder.encode(phone, CHARSET);
        // SMS_URL is joined to the path without a separator, so it must end in "/": a base ending
        // in "/sms/" gives ".../sms/send".
        return result(post(SMS_URL + "send", body));
    }

    /**
     * 校验验证码
     * @param phone 手机号
     * @param code 验证码
     * @return 成功返回"success",否则返回服务返回的错误信息
     */
    public static String checkMsg(String phone, String code) throws IOException, JSONException {
        // Both values are URL-encoded, so a '+' or '&' in them arrives intact.
        String body = "mobile=" + URLEncoder.encode(phone, CHARSET)
                + "&code=" + URLEncoder.encode(code, CHARSET);
        return result(post(SMS_URL + "verify", body));
    }

    private static String result(String json) throws JSONException {
        JSONObject replyJson = new JSONObject(json);
        // optInt gives 0 when "code" is missing or not numeric, so such replies count as failure.
        if (replyJson.optInt("code") == CODE_OK) {
            return "success";
        }
        // When there is no msg, the code is returned as text: {"code":500} returns "500", and a
        // reply with neither field returns "null".
        return replyJson.optString("msg", String.valueOf(replyJson.opt("code")));
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            byte[] data = body.getBytes(CHARSET);
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            // For status 400 and above the error stream is read, so the service's error JSON still
            // reaches result. If there is none, an IOException carrying the status is thrown.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            try {
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // Decoding happens after all bytes are read, so multibyte characters split across 1 KB
            // reads stay intact.
            return bytes.toString(CHARSET);
        } finally {
            conn.disconnect();
        }
    }
}
