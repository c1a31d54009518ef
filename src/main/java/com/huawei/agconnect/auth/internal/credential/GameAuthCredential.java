package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.AuthBaseRequest;
import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * to give values for requied
 */
public class GameAuthCredential extends AbstractSimpleAuthCredential {
    private String token;
    private String playerId;
    private String displayName;
    private String imageUrl;
    private int playerLevel;
    private String timestamp;
    /**
     * hw game service OpenId
     */
    private String openId;
    /**
     * hw game service UnionId
     */
    private String unionId;
    /**
     * hw game service accessToken
     */
    private String accessToken;
    /**
     * the sign of hw game service openId
     */
    private String openIdSign;


    /**
     * build the extra data, or null on a JSON error
     *
     * @param builder AuthBaseRequest
     */
    private String buildExtraData(AuthBaseRequest builder) {
        // Keys are sent in this fixed set; null string fields leave their keys out, while
        // playerLevel is always present.
        try {
            JSONObject jsonObject = new JSONObject();
            // appId and cpId come from the request itself, so the builder must already carry them
            // when this runs.
            jsonObject.put("appId", builder.getAppId());
            jsonObject.put("cpId", builder.getCpId());
            jsonObject.put("ts", timestamp);
            jsonObject.put("playerId", playerId);
            jsonObject.put("playerLevel", playerLevel);
            jsonObject.put("displayName", displayName);
            jsonObject.put("imageUrl", imageUrl);
            jsonObject.put("openId", openId);
            jsonObject.put("unionId", unionId);
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("openIdSign", openIdSign);
            return jsonObject.toString();
        } catch (JSONException e) {
            // On a JSON error the extra data becomes null rather than partial.
            return null;
        }
    }

    /**
     * to give SignInRequestBuilder values for requied
     *
     * @param builder SignInRequestBuilder
     */
    @Override
    public void fillRequest(SignInRequestBuilder builder) {
        builder.setProvider(5);
        builder.setToken(token);
        // Extra data is set only when the builder is an AuthBaseRequest; otherwise only provider
        // and token are sent.
        if (builder instanceof AuthBaseRequest) {
            builder.setExtraData(buildExtraData((AuthBaseRequest) builder));
        }
    }

    /**
     * to give AuthRequest values for requied
     *
     * @param builder AuthRequest
     */
    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(5);
        builder.setToken(token);
        builder.setExtraData(buildExtraData(builder));
    }

    /**
     * construct GameAuthCredential with params
     *
     * @param token       token
     * @param playerId    playerId
     * @param displayName displayName
     * @param imageUrl    imageUrl
     * @param playerLevel playerLevel
     * @param timestamp   timestamp
     */
    public GameAuthCredential(String token, String playerId, String displayName, String imageUrl, int playerLevel, String timestamp, boolean isAgreedPolicy, String openId, String unionId, String accessToken, String openIdSign) {
        this.token = token;
        this.playerId = playerId;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
        this.playerLevel = playerLevel;
        this.timestamp = timestamp;
        // isAgreedPolicy decides persistence for this credential.
        persistent = isAgreedPolicy;
        this.openId = openId;
        this.unionId = unionId;
        this.accessToken = accessToken;
        this.openIdSign = openIdSign;
    }

    /**
     * get provider
     *
     * @return provider
     */
    @Override
    public int getProvider() {
        return 5;
    }
}
