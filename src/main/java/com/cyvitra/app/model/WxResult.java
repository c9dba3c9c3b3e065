package com.cyvitra.app.model;

/**
 * A WeChat answer as the entry activities post it: the command type, its errCode and, for a login,
 * the auth code.
 */
public class WxResult {
    /** WXPayEntryActivity posts every pay answer with this type. */
    public static final int WX_PAY_RESULT = 3;

    private int type;
    private int errCode;
    private String code;

    public WxResult(int type, int errCode, String code) {
        this.type = type;
        this.errCode = errCode;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getCode() {
        return code;
    }
}
