// Stand-in for the CacheWebView library (not served by a registry): how the web cache answers.
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    /** As the server's cache headers say. */
    NORMAL,
    /** A cached copy is served without asking the server. */
    FORCE
}
