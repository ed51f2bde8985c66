package com.valrora.request;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Both createSocket overrides take sockets from the class's own TLS context. That context's only
 * trust manager is TrustAllManager, not the truststore handed to super. Host names are checked with
 * super's hostname verifier.
 */
public class TrustAllSocketFactory extends SSLSocketFactory {
    SSLContext sslContext;

    public TrustAllSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        this.sslContext = SSLContext.getInstance("TLS");
        TrustManager tm = new TrustAllManager(this);
        // No key managers are given, and null selects the default random source.
        this.sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory()
                .createSocket(socket, host, port, autoClose);
        // A layered socket is checked against the host name as the library's own factory does.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
