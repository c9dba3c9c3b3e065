package com.cyvitra.app.compts.http.net.resp;

import java.util.LinkedHashMap;

/**
 * The global data of the page, kept as the server sends it: key to value.
 */
public class HtmlInfoResp extends LinkedHashMap<String, Object> {
}
