/*
 * Describes the HTTP request for one function call: annotated fields supply the clientId and
 * accessToken headers, the URL and the body sent with the request.
 */
package com.huawei.agconnect.function.internal.backend;

import com.huawei.agconnect.common.api.BaseRequest;
import com.huawei.agconnect.https.annotation.Body;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Url;

import com.huawei.agconnect.function.internal.util.ServicePathBuilder;

import java.text.MessageFormat;

/**
 * 函数请求实体类
 *
 */
public class FunctionRequest extends BaseRequest {

    private static final String URL_FORMAT = "/agc/apigw/wisefunction/functions/{0}/{1}";

    @Header(value = "clientId")
    private String clientId;

    @Header(value = "accessToken")
    private String functionAccessToken;

    @Url
    private String url;

    @Body
    private Object body;

    public FunctionRequest(String cpId, String productId, String functionName) {
        this.setSdkServiceName("agconnect-function");
        this.setSdkVersion("1.9.1.300");
        clientId = this.getHeaderClientId();

        // MessageFormat fills {0} with the service path built from the two identifiers and {1}
        // with the function name, so a function named hello gives a path ending in
        // /functions/<service path>/hello.
        url = "http://localhost" + MessageFormat.format(URL_FORMAT, ServicePathBuilder.build(cpId, productId),
                functionName);
    }

    public String getClientId() {
        return clientId;
    }

    public String getFunctionAccessToken() {
        return functionAccessToken;
    }

    @Override
    public void setAccessToken(String accessToken) {
        super.setAccessToken(accessToken);
        this.functionAccessToken = accessToken;
    }

    public <T> void setBody(T body) {
        this.body = body;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
