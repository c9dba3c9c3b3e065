package com.cyvitra.app.compts.http.log;

/**
 * Log verbosity. Each later constant prints everything the earlier one does, plus more.
 */
public enum Level {

    NONE,           //打印都不打印

    BASIC,          //请求/响应行

    HEADERS,        //请求/响应行 + 头

    BODY          //所有
}
