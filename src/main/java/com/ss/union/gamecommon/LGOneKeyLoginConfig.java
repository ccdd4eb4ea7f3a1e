package com.ss.union.gamecommon;

/**
 * The game's credentials for the carriers' one-key login: China Mobile, China Unicom and China
 * Telecom.
 */
public class LGOneKeyLoginConfig {
    /**
     * China Mobile uses an id and a key; the other two carriers use a key and a secret.
     */
    public String mCMAppId;
    public String mCMAppKey;
    public String mCUAppKey;
    public String mCUAppSecret;
    public String mCTAppKey;
    public String mCTAppSecret;
}
