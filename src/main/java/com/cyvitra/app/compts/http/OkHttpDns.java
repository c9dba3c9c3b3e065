package com.cyvitra.app.compts.http;

import com.cyvitra.app.compts.log.LogUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {

    private static final String TAG = OkHttpDns.class.getSimpleName();

    // Resolves the API host to a fixed address; all other hosts go through system DNS.
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Logs every hostname OkHttp resolves.
        LogUtils.i(TAG, hostname);
        if ("api.host.example".equals(hostname)) {
            // An IP literal is parsed directly, with no DNS query.
            return Arrays.asList(InetAddress.getAllByName("203.0.113.10"));
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
