/*
 * Holds app identifiers, a client token, a primary domain URL with its HTTPS port, and a backup
 * domain URL with its port. Each getter and setter reads or writes one field with no checks, and
 * the constructor sets every string to empty and both ports to 0.
 */
package com.huawei.agconnect.cloud.database;

class AppInfo {
    private String mAppId;

    private String mProductId;

    private String mClientId;

    private String mClientToken;

    private String mDomainURL;

    private int mHttpsPort;

    /**
     * Backup endpoint, stored apart from mDomainURL and mHttpsPort; nothing in this class chooses
     * between the two.
     */
    private String mBackDomainURL;

    private int mBackHttpsPort;

    public String getAppId() {
        return mAppId;
    }

    public String getBackDomainURL() {
        return mBackDomainURL;
    }

    public int getBackHttpsPort() {
        return mBackHttpsPort;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getClientToken() {
        return mClientToken;
    }

    public String getDomainURL() {
        return mDomainURL;
    }

    public int getHttpsPort() {
        return mHttpsPort;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public void setBackDomainURL(String mBackDomainURL) {
        this.mBackDomainURL = mBackDomainURL;
    }

    public void setBackHttpsPort(int mBackHttpsPort) {
        this.mBackHttpsPort = mBackHttpsPort;
    }

    public void setClientId(String mClientId) {
        this.mClientId = mClientId;
    }

    public void setClientToken(String mClientToken) {
        this.mClientToken = mClientToken;
    }

    public void setDomainURL(String mDomainURL) {
        this.mDomainURL = mDomainURL;
    }

    public void setHttpsPort(int mHttpsPort) {
        this.mHttpsPort = mHttpsPort;
    }

    public void setProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    /**
     * Starting strings as empty rather than null means getters return non-null strings until a
     * setter stores null.
     */
    public AppInfo() {
        this.mAppId = "";
        this.mProductId = "";
        this.mClientId = "";
        this.mClientToken = "";
        this.mDomainURL = "";
        // Port 0 stays until a setter runs, and setters accept any int without a range check.
        this.mHttpsPort = 0;
        this.mBackDomainURL = "";
        this.mBackHttpsPort = 0;
    }
}
