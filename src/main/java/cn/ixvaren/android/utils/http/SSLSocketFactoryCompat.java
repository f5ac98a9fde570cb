/*
 * Wraps the socket factory of a TLS SSLContext built on one given trust manager. Every socket that
 * factory creates goes through enableTls, which turns on each TLS protocol the socket supports.
 * Queries for cipher suites go to the wrapped factory unchanged. Sockets that are not SSLSockets
 * come back untouched.
 */
package cn.ixvaren.android.utils.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSLSocketFactory for Android below 5.0, whose sockets support TLS 1.1 and 1.2 but don't enable
 * them: every socket it creates has all supported TLS versions enabled.
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {
    /**
     * Built once in the constructor; every override forwards to it.
     */
    private final SSLSocketFactory delegate;

    public SSLSocketFactoryCompat(X509TrustManager trustManager) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider use its default.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        delegate = sslContext.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Keeps the supported protocols whose names start with TLS, e.g. TLSv1, TLSv1.1 and TLSv1.2,
     * and drops SSLv3. The order given by getSupportedProtocols is kept.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (protocol.startsWith("TLS")) protocols.add(protocol);
            }
            // When none qualify, the socket's enabled protocols are left as they were.
            if (!protocols.isEmpty()) {
                sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
            }
        }
        return socket;
    }
}
