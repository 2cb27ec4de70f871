/*
 * Carries one HTTPS call's inputs to HttpsUtils, which reads the package-private fields directly:
 * the domain for the Host header and the certificate check, the server IP and optional port for
 * the URL, the path, a CRLF-separated header block and an optional body.
 */
package com.ixnefen.ps_native;

import android.text.TextUtils;

public class HttpsRequest {
    String domain;
    String server_ip;
    int port;
    String uri;
    String UserHeader;
    byte[] body;
    String UserAgent;
    String contentType;

    /**
     * Only the domain is checked, so a request built with the no-argument constructor has a null
     * domain, fails here, and makes httpsRequest return -1.
     */
    public static boolean isValid(HttpsRequest httpsRequest) {
        return !TextUtils.isEmpty(httpsRequest.domain);
    }

    @Override
    public String toString() {
        // The body appears only as true or false for non-empty, which keeps raw bytes out of log
        // lines.
        return "HttpsRequest{"
                +"domain='"
                +domain
                +'\''
                +", server_ip='"
                +server_ip
                +'\''
                +", port="
                +port
                +", uri='"
                +uri
                +'\''
                +", UserHeader='"
                +UserHeader
                +'\''
                +", body="
                +(body != null && body.length > 0)
                + ", UserAgent='"
                + UserAgent
                + '\''
                + ", contentType='"
                + contentType
                + '\''
                + '}';
    }

    public HttpsRequest(
            String p_domain,
            String p_server_ip,
            int p_port,
            String p_uri,
            String p_userHeader,
            String p_UserAgent,
            String p_contentType,
            byte[] p_body) {
        domain = p_domain;
        server_ip = p_server_ip;
        port = p_port;
        uri = p_uri;
        UserHeader = p_userHeader;
        body = p_body;
        UserAgent = p_UserAgent;
        contentType = p_contentType;
    }

    public HttpsRequest() {}
}
