package examples;

import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.ValidateCredentialsTransaction;
import com.pelvaro.wing.core.xmlclient.types.XmlClientException;

/**
 * Validates a user's credentials against a running XML service and prints the result.
 * <pre>
 * java -cp target/classes:target/test-classes examples.ValidateCredentialsExample \
 *     TRANSPORT HOST PORT DOMAIN USER PASSWORD [SSLRELAYPORT]
 * </pre>
 * TRANSPORT is HTTP, HTTPS or SSL (HTTPS through the SSL relay at HOST:SSLRELAYPORT).
 * Against the stand-in XML service, try: HTTP localhost 8080 EXAMPLE alice Alice-pw1
 */
public class ValidateCredentialsExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 6 || args.length > 7) {
            System.err.println("usage: ValidateCredentialsExample TRANSPORT HOST PORT DOMAIN USER PASSWORD [SSLRELAYPORT]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[2]);
        int relayPort = args.length > 6 ? Integer.parseInt(args[6]) : 0;

        // 10 s network timeout, up to 3 attempts per request, no socket pooling
        IOConfig ioConfig = new IOConfig(10000, 3, false, 0, new StaticEnvironmentAdaptor());
        MPSService service = new MPSService(new MPSConnectionConfig(args[0], args[1], port,
                "/scripts/wpnbr.dll", "/scripts/CtxIntegrated/wpnbr.dll", "/scripts/ctxadmin/ctxadmin.dll",
                relayPort, false));
        UserDomainPasswordCredentials token = new UserDomainPasswordCredentials(args[4], args[3], args[5]);

        ValidateCredentialsTransaction transaction = new ValidateCredentialsTransaction(ioConfig, token, service);
        transaction.setDesiredInfo("user-identity");
        int status = 0;
        try {
            transaction.Transact();
            System.out.println("valid: " + transaction.getUserNameSAM() + ", SID " + transaction.getUserSID());
            System.out.println("days until password expiry: " + transaction.getDaysUntilPasswordExpiry());
            System.out.println("show password expiry warning: " + transaction.getShowPasswordExpiryWarning());
        } catch (XmlClientException e) {
            System.out.println("not valid: " + e.getErrorId() + " (" + e.getClass().getSimpleName() + ")");
            status = 1;
        } finally {
            ioConfig.dispose();
        }
        System.exit(status);
    }
}
