// Starts all the stand-ins for the app's servers on this machine (127.0.0.1), on the ports the
// app's Test server config names: API and web 18080, account 18081, upload (HTTPS) 18082,
// crash reports and logs 18083, NTP (UDP) 18123.
//   one command:   java -cp <classes and libraries> standins.Standins
//   in a test:     Standins s = Standins.start(); ... s.stop();
// HTTPS trust: the run gives -Djavax.net.ssl.trustStore=target/standins/trust.p12
// -Djavax.net.ssl.trustStorePassword=standins -Djavax.net.ssl.trustStoreType=PKCS12 (the store is
// made at the first start), and start() gives the JVM a default hostname verifier that checks the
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

    private Standins(int apiPort, int accountPort, int uploadPort, int reportPort, int ntpPort) throws Exception {
        account = new AccountServer(HOST, accountPort);
        upload = new UploadServer(HOST, uploadPort);
        api = new ApiServer(HOST, apiPort, account, upload);
        reports = new ReportServer(HOST, reportPort);
        ntp = new NtpServer(HOST, ntpPort);
        UploadServer.verifyHostnamesByCertificate();
    }

    /** All stand-ins on their default ports. */
    public static Standins start() throws Exception {
        return start(API_PORT, ACCOUNT_PORT, UPLOAD_PORT, REPORT_PORT, NTP_PORT);
    }

    /** All stand-ins on the given ports (0: any free port; port() of each tells which). */
    public static Standins start(int apiPort, int accountPort, int uploadPort, int reportPort, int ntpPort) throws Exception {
        return new Standins(apiPort, accountPort, uploadPort, reportPort, ntpPort);
    }

    public void stop() {
        ntp.stop();
        reports.stop();
        api.stop();
        upload.stop();
        account.stop();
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
