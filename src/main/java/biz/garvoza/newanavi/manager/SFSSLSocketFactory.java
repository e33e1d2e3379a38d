/*
 * Builds TLS 1.2 sockets for the Apache HTTP client from its own SSLContext instead of the
 * superclass's truststore-based one, and checks the host name on layered sockets.
 */
package biz.garvoza.newanavi.manager;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SFSSLSocketFactory extends SSLSocketFactory {

    /**
     * Created before the constructor body runs; its NoSuchAlgorithmException comes out through the
     * constructor's throws clause.
     */
    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

    public SFSSLSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Use the platform's default trust managers so server certificates are verified
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
        // Wraps the already connected socket, then the inherited hostname verifier checks the host
        // against the peer certificate and throws an IOException on a mismatch before the socket
        // is returned.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket, and no hostname check is made here.
        return sslContext.getSocketFactory().createSocket();
    }

}
