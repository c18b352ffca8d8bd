// Starts all the stand-ins for the app's servers on this machine (127.0.0.1), on the ports the
// app's Test server config names: API and web 18080, account 18081, upload (HTTPS) 18082,
// crash reports and logs 18083, NTP (UDP) 18123.
//   one command:   java -cp <classes and libraries> standins.Standins
//   in a test:     Standins s = Standins.start();
// HTTPS trust: the run gives -Djavax.net.ssl.trustStore=target/standins/trust.p12
// -Djavax.net.ssl.trustStorePassword=standins -Djavax.net.ssl.trustStoreType=PKCS12 (the build
// makes the store), and start() gives the JVM a default hostname verifier that checks the
// certificate's names, as Android's does.
package standins;

public final class Standins {
    public static final String HOST = "127.0.0.1";
    public static final int API_PORT = 18080, ACCOUNT_PORT = 18081, UPLOAD_PORT = 18082, REPORT_PORT = 18083, NTP_PORT = 18123;

    public final AccountServer account;
    public final UploadServer upload;
    public final ApiServer api;
    public final ReportServer reports;
    public final NtpServer ntp;

    private Standins() throws Exception {
        account = new AccountServer(HOST, ACCOUNT_PORT);
        upload = new UploadServer(HOST, UPLOAD_PORT);
        api = new ApiServer(HOST, API_PORT, account, upload);
        reports = new ReportServer(HOST, REPORT_PORT);
        ntp = new NtpServer(HOST, NTP_PORT);
        UploadServer.verifyHostnamesByCertificate();
    }

    /** All stand-ins on their ports. */
    public static Standins start() throws Exception {
        return new Standins();
    }

    public static void main(String[] args) throws Exception {
        // This JVM's own HTTPS (the proxy) trusts the stand-ins' certificate too.
        System.setProperty("javax.net.ssl.trustStore", UploadServer.TRUST_STORE.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", UploadServer.PASSWORD);
        Standins s = start();
        System.out.println("[standins] API and web http://" + HOST + ":" + s.api.port() + ", account http://" + HOST + ":"
                + s.account.port() + ", upload https://" + HOST + ":" + s.upload.port() + ", reports and logs http://"
                + HOST + ":" + s.reports.port() + ", NTP udp " + HOST + ":" + s.ntp.port());
        Thread.currentThread().join();
    }
}
